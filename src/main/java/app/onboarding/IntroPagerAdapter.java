/*
 * Exposes a list of fragments to the pager by position: p casts the element at the index to
 * Fragment, and c reports the list size.
 */
package app.onboarding;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.o_2;

import java.util.List;

public class IntroPagerAdapter
        extends o_2 {

    private List pages;

    public IntroPagerAdapter(@NonNull final FragmentManager fm, final List pages) {
        super(fm);

        this.pages = pages;
    }


    @Override
    public Fragment p(final int position) {
        return (Fragment) pages.get(position);
    }

    @Override
    public int c() {
        return pages.size();
    }
}

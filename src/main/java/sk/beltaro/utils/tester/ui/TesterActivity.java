/*
 * Hosts two tabs, Updates and Log, in a ViewPager linked to a TabLayout. onCreate inflates the
 * layout and builds a SectionsPagerAdapter. It registers an UpdatesFragment and a LogFragment with
 * their titles, in that order, then attaches the adapter to the pager and the pager to the tabs.
 */
package sk.beltaro.utils.tester.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ids.LayoutIds;
import app.ids.ViewIds;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class TesterActivity extends AppCompatActivity {
    private SectionsPagerAdapter adapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityTester);

        viewPager = (ViewPager) findViewById(ViewIds.viewPager);
        tabLayout = (TabLayout) findViewById(ViewIds.tabLayout);

        adapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // Passing this activity lets each fragment set its static prefs at construction.
        adapter.addFragment(new UpdatesFragment(this), "Updates");
        adapter.addFragment(new LogFragment(this), "Log");

        // The adapter must be filled before setAdapter and setupWithViewPager, which read the page
        // count and the titles from getPageTitle.
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * fragments and titles are parallel lists that addFragment keeps aligned, so position i gives
     * both a page and its tab title.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        private final List fragments = new ArrayList<>();
        private final List titles = new ArrayList<>();

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance registered in onCreate; an out-of-range position throws.
            return (Fragment) fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence)titles.get(position);
        }
    }

}

package sk.beltaro.utils.tester.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.q_2;
import androidx.viewpager.widget.ViewPager;

import app.ids.LayoutIds;
import app.ids.ViewIds;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts two tabs in a ViewPager: Updates first, then Log, in the order they are added.
 */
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

        // Both pages are added before the adapter is attached, so the pager and tabs see them from
        // the start.
        adapter = new SectionsPagerAdapter(D());
        adapter.addFragment(new UpdatesFragment(this), "Updates");
        adapter.addFragment(new LogFragment(this), "Log");

        viewPager.setAdapter(adapter);
        // setupWithViewPager builds the tabs from the pager's adapter, so it must come after
        // setAdapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * fragments and titles are parallel lists, written only by addFragment. They stay the same
     * length, so one position indexes both.
     */
    public class SectionsPagerAdapter extends q_2 {

        private final List fragments = new ArrayList<>();
        private final List titles = new ArrayList<>();

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment p(int position) {
            return (Fragment) fragments.get(position);
        }

        @Override
        public int c() {
            return fragments.size();
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence e(int position) {
            return (CharSequence)titles.get(position);
        }
    }

}

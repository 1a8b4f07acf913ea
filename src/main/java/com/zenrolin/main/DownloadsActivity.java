/*
 * Hosts two swipeable tabs, downloads and files, with a SmartTabLayout strip over a ViewPager fed
 * by TabPagerAdapter. The pager is held in a static field that the most recent onCreate
 * overwrites. showFragment stacks an extra fragment over R.id.fragmentContainer, and Back removes
 * it.
 */
package com.zenrolin.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import unnamed.DownloadFragment;
import unnamed.FileFragment;

public class DownloadsActivity extends AppCompatActivity {
    /**
     * Static, so it is reachable without an instance. It refers to the pager from the latest
     * onCreate.
     */
    public static ViewPager viewPager;
    /**
     * Returned by getCount. getItem and getPageTitle cover only positions 0 and 1.
     */
    public static int pageCount = 2;
    SmartTabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_bookmark_tab_layout);

        Toolbar myChildToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myChildToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        tabLayout = (SmartTabLayout) findViewById(R.id.viewpagertab);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The tab strip is bound before the pager has its adapter. The posted call binds it again
        // after this message, once the adapter from the next line is set.
        tabLayout.setViewPager(viewPager);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setViewPager(viewPager);
            }
        });

        int[] icons = {
                R.drawable.cancel,
                R.drawable.check
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The class name serves as both fragment tag and back-stack name. add leaves the current
     * content under the new fragment, and commit schedules the transaction rather than running it
     * at once.
     */
    public void showFragment(Fragment fragment) {
        String tag = fragment.getClass().getName();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fragmentContainer, fragment, tag);
        ft.addToBackStack(tag);
        ft.commit();
    }

    /**
     * FragmentPagerAdapter calls getItem only when the manager has no fragment for a position yet,
     * so each tab's fragment is created once and then reused.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new DownloadFragment();

                case 1:
                    return new FileFragment();
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Downloads";
                case 1:
                    return "File";
                default:
                    return null;

            }
        }
    }
}

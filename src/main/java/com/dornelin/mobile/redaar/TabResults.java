package com.dornelin.mobile.redaar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The results of a query in three tabs: the map (page 0), the threat page and the street list. The
 * pages live in Main's FragmentManager and stay alive together; they are removed with this view,
 * so a new result never brings back the pages of an old one.
 */
public class TabResults extends Fragment {

    /**
     * Replaced on each view creation and read statically from outside.
     */
    public static ViewPager viewPager;

    /**
     * Static, so Main can reach the current pages. They are replaced on each onCreateView and so
     * always belong to the newest result.
     */
    private static ThreatResults threat;
    private static StreetList streets;

    private Fragment[] pages;

    public static ThreatResults getThreat() {
        return threat;
    }

    public static StreetList getStreets() {
        return streets;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewPager = (ViewPager) inflater.inflate(R.layout.tabresults, container, false);
        threat = ThreatResults.newInstance(Main.queryResult, null);
        streets = StreetList.newInstance(Main.queryResult, null);
        pages = new Fragment[]{MapResults.newInstance(Main.queryResult, null, getActivity()), threat, streets};
        final int[] titles = {R.string.tab_map, R.string.tab_threat, R.string.tab_streets};
        // Keeps all three pages alive, so the threat page and street list exist for Main's "click"
        // updates even when off screen.
        viewPager.setOffscreenPageLimit(pages.length - 1);
        // Uses Main's manager and not the child manager. The pages are added beside this fragment,
        // so onDestroyView has to remove them itself.
        viewPager.setAdapter(new FragmentPagerAdapter(Main.fragmentManager) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        return viewPager;
    }

    @Override
    public void onDestroyView() {
        FragmentTransaction t = Main.fragmentManager.beginTransaction();
        for (Fragment page : pages) {
            // Only added pages can be removed; a page the pager never instantiated is skipped.
            if (page.isAdded()) t.remove(page);
        }
        // Removing the pages here keeps a later TabResults from finding these pages in the shared
        // manager.
        t.commit();
        super.onDestroyView();
    }
}

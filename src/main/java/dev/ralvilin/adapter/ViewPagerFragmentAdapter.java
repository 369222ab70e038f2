package dev.ralvilin.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;

import java.util.List;

/**
 * Pages over a fixed list of fragments, using the activity's fragment manager. getItem returns
 * the list's own fragment, so callers can reach a tab's fragment by its index.
 */
public class ViewPagerFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Held by reference. If the list changes after setAdapter, notifyDataSetChanged must be
     * called.
     */
    private List<Fragment> fragmentList;

    public ViewPagerFragmentAdapter(AppCompatActivity activity, List<Fragment> fragmentList) {
        super(activity.getSupportFragmentManager());
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        // A position past the list's end throws IndexOutOfBoundsException.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}

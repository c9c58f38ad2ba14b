/*
 * Shows a scrollable row of group tabs over a ViewPager with one page per group. Each page is a
 * GroupMemberFragment given the group's zero-based index. The page count lives in mGroupNum.
 * setGroupNum may run before or after the view exists. While an adapter is alive, it is told to
 * rebuild its pages.
 */
package net.torromex.smartclass.teacher.classcontrol.frags;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.classcontrol.frags.member.GroupMemberFragment;

/**
 * Group tabs of the roll call: one page per group with that group's members.
 */
public class StudentGroupFragment extends Fragment {

    private int mGroupNum;
    private SectionsPagerAdapter mSectionsPagerAdapter;

    public static StudentGroupFragment newInstance() {
        return new StudentGroupFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same tab + pager layout as the sign-in tabs.
        View view = inflater.inflate(R.layout.fragment_student_sign, container, false);
        // The pages are fragments nested in this one, so they go through the child fragment
        // manager.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPager.setAdapter(mSectionsPagerAdapter);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the view gone, setGroupNum must not notify an adapter whose pager has been
        // destroyed. onCreateView makes a new adapter, and that adapter reads mGroupNum again.
        mSectionsPagerAdapter = null;
    }

    /**
     * Sets how many group pages are shown; may be called before the view exists.
     */
    public void setGroupNum(int groupNum) {
        mGroupNum = groupNum;
        if (mSectionsPagerAdapter != null) {
            mSectionsPagerAdapter.notifyDataSetChanged();
        }
    }

    private class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The index counts from zero, matching the tab positions.
            return GroupMemberFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // This is zero until setGroupNum runs, so the pager starts with no pages.
            return mGroupNum;
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt when the number of groups changes.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles count groups from one; position 0 gives 第1组.
            return "第" + (position + 1) + "组";
        }
    }
}

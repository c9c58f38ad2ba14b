/*
 * Shows student sign-in lists as tabbed pages in a ViewPager, one each for the allSign, noSign and
 * signIn lists. An audit page appears only after setEnableAudit(true). onAttach creates all four
 * SignMemberFragment pages before calling the host RollCallActivity's setSignFragmentData, so any
 * setData call made there already finds them. setData hands each list to its page. After onDetach
 * drops every reference, setData does nothing.
 */
package net.torromex.smartclass.teacher.classcontrol.frags;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.classcontrol.RollCallActivity;
import net.torromex.smartclass.teacher.classcontrol.frags.member.SignMemberFragment;
import net.torromex.smartclass.teacher.net.bean.StudentInfo;

public class StudentSignFragment extends Fragment {

  private RollCallActivity mActivity;

  private SignMemberFragment mAllSignMemberFragment;
  private SignMemberFragment mNoSignMemberFragment;
  private SignMemberFragment mSignInMemberFragment;
  private SignMemberFragment mAuditMemberFragment;

  private TabLayout mTabLayout;
  private ViewPager mViewPager;

  private SectionsPagerAdapter mSectionsPagerAdapter;

  /**
   * Number of pages the adapter reports: 3 by default and 4 with audit enabled. The audit page
   * stays out of the pager until then.
   */
  private int tabCount = 3;

  public static StudentSignFragment newInstance() {
    StudentSignFragment fragment = new StudentSignFragment();
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host must be a RollCallActivity; any other host fails here with a ClassCastException.
    mActivity = (RollCallActivity)context;

    // All four pages are built even when audit is off, so setData can fill the audit page ahead of
    // time.
    mAllSignMemberFragment = SignMemberFragment.newInstance();
    mNoSignMemberFragment = SignMemberFragment.newInstance();
    mSignInMemberFragment = SignMemberFragment.newInstance();
    mAuditMemberFragment = SignMemberFragment.newInstance();

    mActivity.setSignFragmentData();
  }

  @Override
  public void onDetach() {
    super.onDetach();

    mAllSignMemberFragment = null;
    mNoSignMemberFragment = null;
    mSignInMemberFragment = null;
    mAuditMemberFragment = null;

    mTabLayout = null;
    mViewPager = null;

    mSectionsPagerAdapter = null;

    mActivity = null;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_student_sign, container, false);

    init(view);

    return view;
  }

  private void init(View root){

    // Using the child fragment manager ties the pages to this fragment's lifecycle rather than the
    // activity's.
    mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
    mTabLayout = (TabLayout)root.findViewById(R.id.tabs);

    // Set up the ViewPager with the sections adapter.
    mViewPager = (ViewPager) root.findViewById(R.id.viewpager);
    mViewPager.setAdapter(mSectionsPagerAdapter);

    // The tab strip takes its tabs and titles from the adapter's count and getPageTitle.
    mTabLayout.setupWithViewPager(mViewPager);
    mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
  }

  /**
   * Each list goes to the page at its parameter's position. The null checks cover calls made
   * before onAttach or after onDetach.
   */
  public void setData(ArrayList<StudentInfo> allSign, ArrayList<StudentInfo> noSign, ArrayList<StudentInfo> signIn, ArrayList<StudentInfo> audit){

    if(mAllSignMemberFragment != null) {
      mAllSignMemberFragment.setData(allSign);
    }

    if(mNoSignMemberFragment != null) {
      mNoSignMemberFragment.setData(noSign);
    }

    if(mSignInMemberFragment != null) {
      mSignInMemberFragment.setData(signIn);
    }
    if(mAuditMemberFragment != null){
      mAuditMemberFragment.setData(audit);
    }

  }

  public void setEnableAudit(boolean isAudit){
    if(isAudit){
      tabCount = 4;
    }else {
      tabCount = 3;
    }
    // Tells the pager to add or drop the fourth page. Before the view exists, the new count is
    // simply used once the adapter is created.
    if(mSectionsPagerAdapter!=null){
      mSectionsPagerAdapter.notifyDataSetChanged();
    }
  }

  private class SectionsPagerAdapter extends FragmentPagerAdapter {

    public SectionsPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {

      Fragment fragment = null;

      switch (position) {

        case 0:
          fragment = mAllSignMemberFragment;
          break;
        case 1:
          fragment = mNoSignMemberFragment;
          break;
        case 2:
          fragment = mSignInMemberFragment;
        break;
        case 3:
          fragment = mAuditMemberFragment;
          break;
      }

      return fragment;
    }

    @Override
    public int getCount() {

      return tabCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {

      String title = null;

      // Titles follow the same position order as getItem.
      switch (position) {

        case 0:
          title = getResources().getString(R.string.sign_all);
          break;
        case 1:
          title = getResources().getString(R.string.sign_no);
          break;
        case 2:
          title = getResources().getString(R.string.sign_in);
          break;
        case 3:
          title = getResources().getString(R.string.sign_audit);
          break;
      }
      return title;
    }
  }
}

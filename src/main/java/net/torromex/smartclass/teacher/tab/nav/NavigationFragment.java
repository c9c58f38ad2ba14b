package net.torromex.smartclass.teacher.tab.nav;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quamenix.info.libraryapi.RxEvent.RxManager;

import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.main.CourseReviewFragment;
import net.torromex.smartclass.teacher.main.MyStudyFragment;
import net.torromex.smartclass.teacher.main.SupervisionFragment;
import net.torromex.smartclass.teacher.main.UserCenterFragment;
import net.torromex.smartclass.teacher.net.lannet.LanServer;

import rx.functions.Action1;

/**
 * 主界面底部导航: my courses, interactive class, supervision (only for users with that role) and
 * the user center.
 */
public class NavigationFragment extends Fragment implements View.OnClickListener {

    private NavigationButton navMyStudy;
    private NavigationButton navCourseReview;
    private NavigationButton navSupervision;
    private NavigationButton navUserCenter;
    private Context context;
    private FragmentManager fragmentManager;
    private int containerId;
    private NavigationButton currentNavButton;
    private OnNavigationReselectListener onNavigationReselectListener;
    private RxManager mRxManager = new RxManager();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.main_nav_fragment, container, false);
        navMyStudy = (NavigationButton) root.findViewById(R.id.nav_item_my_study);
        navCourseReview = (NavigationButton) root.findViewById(R.id.nav_item_course_review);
        navSupervision = (NavigationButton) root.findViewById(R.id.nav_item_supervision);
        navUserCenter = (NavigationButton) root.findViewById(R.id.nav_item_user_center);
        navMyStudy.init(R.drawable.tab_wdkc, R.string.tab_title_my_study, MyStudyFragment.class);
        navCourseReview.init(R.drawable.tab_kchg, R.string.tab_title_course_review, CourseReviewFragment.class);
        navSupervision.init(R.drawable.tab_ddjx, R.string.tab_title_supervision_teaching, SupervisionFragment.class);
        navUserCenter.init(R.drawable.tab_grzx, R.string.tab_title_user_center, UserCenterFragment.class);
        navSupervision.setVisibility(LanServer.isSupportSupervisionTeaching ? View.VISIBLE : View.GONE);
        navMyStudy.setOnClickListener(this);
        navCourseReview.setOnClickListener(this);
        navSupervision.setOnClickListener(this);
        navUserCenter.setOnClickListener(this);
        // Asked to show the list of classes not yet begun: that list is the interactive class tab.
        mRxManager.on("lannet_event_course_notbeginlist", new Action1<Object>() {
            @Override
            public void call(Object o) {
                doSelect(navCourseReview);
            }
        });
        return root;
    }

    /**
     * Must run after onCreateView; selects the first tab.
     */
    public void setup(Context context, FragmentManager fragmentManager, int containerId,
                      OnNavigationReselectListener listener) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        this.onNavigationReselectListener = listener;
        clearOldFragment();
        doSelect(navMyStudy);
    }

    @Override
    public void onClick(View v) {
        if (v instanceof NavigationButton) {
            doSelect((NavigationButton) v);
        }
    }

    private void doSelect(NavigationButton nav) {
        NavigationButton oldNavButton = currentNavButton;
        if (oldNavButton != null) {
            if (oldNavButton == nav) {
                if (onNavigationReselectListener != null) {
                    onNavigationReselectListener.onReselect(nav);
                }
                return;
            }
            oldNavButton.setSelected(false);
        }
        nav.setSelected(true);
        doTabChanged(oldNavButton, nav);
        currentNavButton = nav;
    }

    /**
     * Removes panels left from an earlier instance of the activity, keeping only this bar.
     */
    @SuppressLint("RestrictedApi")
    private void clearOldFragment() {
        List<Fragment> fragmentList = fragmentManager.getFragments();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        boolean isNeedChange = false;
        for (Fragment fragment : fragmentList) {
            if (fragment != this && fragment != null) {
                ft.remove(fragment);
                isNeedChange = true;
            }
        }
        if (isNeedChange) {
            ft.commit();
        }
    }

    /**
     * A panel is created on its tab's first selection and afterwards only hidden and shown.
     */
    private void doTabChanged(NavigationButton oldTab, NavigationButton newTab) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (oldTab != null && oldTab.getFragment() != null) {
            ft.hide(oldTab.getFragment());
        }
        if (newTab.getFragment() == null) {
            Fragment fragment = Fragment.instantiate(context, newTab.getClx().getName(), null);
            ft.add(containerId, fragment, newTab.getTag());
            newTab.setFragment(fragment);
        } else {
            ft.show(newTab.getFragment());
        }
        ft.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRxManager.clear();
    }

    public interface OnNavigationReselectListener {
        void onReselect(NavigationButton navigationButton);
    }
}

/*
 * Binds the views of MyStudyFragment's layout to that fragment's fields, and clears them again.
 * inject looks up each required view by resource id in the source, casts it to the field's
 * declared type and assigns it to the target. reset sets the same nineteen fields back to null.
 * The fragment calls inject from onCreateView and reset from onDestroyView, so the two methods
 * must stay in step: a field bound in inject but not nulled in reset would keep pointing into a
 * torn-down layout.
 */
package net.torromex.smartclass.teacher.main;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welsania.libraryui.filter.DropDownMenu;

import net.torromex.smartclass.teacher.R;

/**
 * T is bounded by MyStudyFragment so the injector can write that class's package-private fields
 * directly, which is why it sits in the same package.
 */
public class MyStudyFragment$$ViewInjector<T extends MyStudyFragment> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup; each field takes its value before the next lookup
        // overwrites it.
        View view;
        view = finder.findRequiredView(source, R.id.head_layout, "field 'head_layout'");
        target.head_layout = (RelativeLayout) finder.castView(view, R.id.head_layout, "field 'head_layout'");

        view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
        target.tv_title = (TextView) finder.castView(view, R.id.tv_title, "field 'tv_title'");

        // The id bg_layout is bound to the field named layout, so the description names the field
        // and not the id.
        view = finder.findRequiredView(source, R.id.bg_layout, "field 'layout'");
        target.layout = (LinearLayout) finder.castView(view, R.id.bg_layout, "field 'layout'");

        // 筛选条
        view = finder.findRequiredView(source, R.id.dropDownMenu, "field 'dropDownMenu'");
        target.dropDownMenu = (DropDownMenu) finder.castView(view, R.id.dropDownMenu, "field 'dropDownMenu'");
        // The view with id mFilterContentView is the professional-course refresh control, so that
        // view in the layout must be a SwipeRefreshLayout or castView fails.
        view = finder.findRequiredView(source, R.id.mFilterContentView, "field 'swipeRefreshLayout'");
        target.swipeRefreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.mFilterContentView, "field 'swipeRefreshLayout'");
        view = finder.findRequiredView(source, R.id.swipe_refresh_widget_open, "field 'openSwipeRefreshLayout'");
        target.openSwipeRefreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.swipe_refresh_widget_open, "field 'openSwipeRefreshLayout'");

        view = finder.findRequiredView(source, R.id.btn_scan, "field 'btnScan'");
        target.btnScan = (ImageButton) finder.castView(view, R.id.btn_scan, "field 'btnScan'");

        // The clickable row around the scan button; the fragment hides it on tablets and opens the
        // camera when it is tapped.
        view = finder.findRequiredView(source, R.id.view_scan, "field 'rlScan'");
        target.rlScan = (RelativeLayout) finder.castView(view, R.id.view_scan, "field 'rlScan'");

        view = finder.findRequiredView(source, R.id.view_interaction, "field 'rlInteraction'");
        target.rlInteraction = (RelativeLayout) finder.castView(view, R.id.view_interaction, "field 'rlInteraction'");

        view = finder.findRequiredView(source, R.id.btn_interaction, "field 'btnInteraction'");
        target.btnInteraction = (ImageButton) finder.castView(view, R.id.btn_interaction, "field 'btnInteraction'");

        view = finder.findRequiredView(source, R.id.rv_top_tab_list, "field 'topTabList'");
        target.topTabList = (RecyclerView) finder.castView(view, R.id.rv_top_tab_list, "field 'topTabList'");

        // The professional-course panel: its container, search box, search icon and grid. The
        // fragment toggles the container's visibility against the open-course panel.
        view = finder.findRequiredView(source, R.id.rl_course_list, "field 'rlCourseList'");
        target.rlCourseList = (RelativeLayout) finder.castView(view, R.id.rl_course_list, "field 'rlCourseList'");
        view = finder.findRequiredView(source, R.id.et_course_name, "field 'etCourseName'");
        target.etCourseName = (EditText) finder.castView(view, R.id.et_course_name, "field 'etCourseName'");
        view = finder.findRequiredView(source, R.id.iv_course_search, "field 'btnCourseSearch'");
        target.btnCourseSearch = (ImageView) finder.castView(view, R.id.iv_course_search, "field 'btnCourseSearch'");
        view = finder.findRequiredView(source, R.id.rv_course_list, "field 'rvCourseList'");
        target.rvCourseList = (RecyclerView) finder.castView(view, R.id.rv_course_list, "field 'rvCourseList'");

        // Despite the rl prefix, this container is cast to LinearLayout because the fragment
        // declares it that way, so the layout must use a LinearLayout here.
        view = finder.findRequiredView(source, R.id.rl_open_course_list, "field 'rlOpenCourseList'");
        target.rlOpenCourseList = (LinearLayout) finder.castView(view, R.id.rl_open_course_list, "field 'rlOpenCourseList'");
        view = finder.findRequiredView(source, R.id.et_open_course_name, "field 'etOpenCourseName'");
        target.etOpenCourseName = (EditText) finder.castView(view, R.id.et_open_course_name, "field 'etOpenCourseName'");
        view = finder.findRequiredView(source, R.id.iv_open_course_search, "field 'btnOpenCourseSearch'");
        target.btnOpenCourseSearch = (ImageView) finder.castView(view, R.id.iv_open_course_search, "field 'btnOpenCourseSearch'");
        view = finder.findRequiredView(source, R.id.rv_open_course_list, "field 'rvOpenCourseList'");
        target.rvOpenCourseList = (RecyclerView) finder.castView(view, R.id.rv_open_course_list, "field 'rvOpenCourseList'");
    }

    @Override
    public void reset(T target) {
        target.head_layout = null;
        target.tv_title = null;
        target.layout = null;
        // 筛选条
        target.dropDownMenu = null;
        target.swipeRefreshLayout = null;
        target.openSwipeRefreshLayout = null;

        target.btnScan = null;

        target.rlScan = null;
        target.rlInteraction = null;
        target.btnInteraction = null;

        target.topTabList = null;

        target.rlCourseList = null;
        target.etCourseName = null;
        target.btnCourseSearch = null;
        target.rvCourseList = null;

        target.rlOpenCourseList = null;
        target.etOpenCourseName = null;
        target.btnOpenCourseSearch = null;
        target.rvOpenCourseList = null;
    }
}

/*
 * Binds the supervision screen's widgets to the matching fields of a SupervisionFragment and later
 * clears them. inject runs once per inflated layout, taking the layout root as source, and fills
 * all seventeen view fields. reset nulls the same seventeen fields. Each lookup goes through the
 * ButterKnife finder, so the fragment itself holds no lookup code.
 */
package net.torromex.smartclass.teacher.main;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welsania.libraryui.filter.DropDownMenu;

import net.torromex.smartclass.teacher.R;

/**
 * The type parameter accepts SupervisionFragment or a subclass, so the same injector also works on
 * subclasses. The fields it writes are package-private in SupervisionFragment, which is why the
 * injector lives in the same package.
 */
public class SupervisionFragment$$ViewInjector<T extends SupervisionFragment> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
      // A single scratch variable is reused for each lookup. Each lookup is followed at once by a
      // cast and an assignment to a field, so the order of pairs is free.
      View view;
      // findRequiredView means a missing ID in the layout is an error, not a null field. The
      // quoted text names the field in the finder's report if the lookup or the cast fails.
      view = finder.findRequiredView(source, R.id.rl_switch_tab, "field 'switchTab'");
      // castView checks the found view against the field's declared type. A layout change that
      // swaps the widget class shows up here rather than later as a ClassCastException in the
      // fragment.
      target.switchTab = (LinearLayout) finder.castView(view, R.id.rl_switch_tab, "field 'switchTab'");
      view = finder.findRequiredView(source, R.id.head_layout, "field 'head_layout'");
      target.head_layout = (RelativeLayout) finder.castView(view, R.id.head_layout, "field 'head_layout'");
      view = finder.findRequiredView(source, R.id.rl_left_tab, "field 'leftTab'");
      target.leftTab = (RelativeLayout) finder.castView(view, R.id.rl_left_tab, "field 'leftTab'");
      view = finder.findRequiredView(source, R.id.rl_right_tab, "field 'rightTab'");
      target.rightTab = (RelativeLayout) finder.castView(view, R.id.rl_right_tab, "field 'rightTab'");
      view = finder.findRequiredView(source, R.id.id_tv_tab_left, "field 'tvTabLeft'");
      target.tvTabLeft = (TextView) finder.castView(view, R.id.id_tv_tab_left, "field 'tvTabLeft'");
      view = finder.findRequiredView(source, R.id.id_tv_tab_right, "field 'tvTabRight'");
      target.tvTabRight = (TextView) finder.castView(view, R.id.id_tv_tab_right, "field 'tvTabRight'");
      view = finder.findRequiredView(source, R.id.et_room_name, "field 'etRoomName'");
      target.etRoomName = (EditText) finder.castView(view, R.id.et_room_name, "field 'etRoomName'");
      view = finder.findRequiredView(source, R.id.iv_search_room_name, "field 'ivSearchRoomName'");
      target.ivSearchRoomName = (ImageView) finder.castView(view, R.id.iv_search_room_name, "field 'ivSearchRoomName'");
      view = finder.findRequiredView(source, R.id.iv_clear_room_name, "field 'ivClearRoomName'");
      target.ivClearRoomName = (ImageView) finder.castView(view, R.id.iv_clear_room_name, "field 'ivClearRoomName'");
      view = finder.findRequiredView(source, R.id.live_drop_down_menu, "field 'liveDropDownMenu'");
      target.liveDropDownMenu = (DropDownMenu) finder.castView(view, R.id.live_drop_down_menu, "field 'liveDropDownMenu'");
      view = finder.findRequiredView(source, R.id.record_drop_down_menu, "field 'recordDropDownMenu'");
      target.recordDropDownMenu = (DropDownMenu) finder.castView(view, R.id.record_drop_down_menu, "field 'recordDropDownMenu'");
      view = finder.findRequiredView(source, R.id.rl_input_room_name, "field 'rlInputRoomName'");
      target.rlInputRoomName = (RelativeLayout) finder.castView(view, R.id.rl_input_room_name, "field 'rlInputRoomName'");
      view = finder.findRequiredView(source, R.id.live_swipe_refresh_widget, "field 'liveSwipeRefreshLayout'");
      target.liveSwipeRefreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.live_swipe_refresh_widget, "field 'liveSwipeRefreshLayout'");
      view = finder.findRequiredView(source, R.id.record_swipe_refresh_widget, "field 'recordSwipeRefreshLayout'");
      target.recordSwipeRefreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.record_swipe_refresh_widget, "field 'recordSwipeRefreshLayout'");
      view = finder.findRequiredView(source, R.id.rl_supervision_view_scan, "field 'rlScan'");
      target.rlScan = (RelativeLayout) finder.castView(view, R.id.rl_supervision_view_scan, "field 'rlScan'");
      view = finder.findRequiredView(source, R.id.live_course_list_view, "field 'rlLiveCourseList'");
      target.rlLiveCourseList = (RecyclerView) finder.castView(view, R.id.live_course_list_view, "field 'rlLiveCourseList'");
      view = finder.findRequiredView(source, R.id.record_course_list_view, "field 'rlRecordCourseList'");
      target.rlRecordCourseList = (RecyclerView) finder.castView(view, R.id.record_course_list_view, "field 'rlRecordCourseList'");
    }

    /**
     * Mirrors inject field for field. The fragment calls it through ButterKnife.reset in
     * onDestroy, after which every listed view reference is null.
     */
    @Override
    public void reset(T target) {
      target.switchTab = null;
      target.head_layout = null;
      target.leftTab = null;
      target.rightTab = null;
      target.tvTabLeft = null;
      target.tvTabRight = null;
      target.etRoomName = null;
      target.ivSearchRoomName = null;
      target.ivClearRoomName = null;
      target.liveDropDownMenu = null;
      target.recordDropDownMenu = null;
      target.rlInputRoomName = null;
      target.liveSwipeRefreshLayout = null;
      target.recordSwipeRefreshLayout = null;
      target.rlScan = null;
      target.rlLiveCourseList = null;
      target.rlRecordCourseList = null;
    }
}

/*
 * Binds the view fields of a CourseReviewFragment to views with matching ids inside a source, and
 * clears them again. inject looks up each id with the Finder's findRequiredView, then casts the
 * view to the field's type with castView. The quoted field name passed to both calls labels the
 * error raised when a view is missing or has the wrong type. reset nulls the same nine fields so
 * the fragment stops holding them. The fragment reaches these two methods through
 * ButterKnife.inject and ButterKnife.reset.
 */
package net.torromex.smartclass.teacher.main;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.torromex.smartclass.teacher.R;

public class CourseReviewFragment$$ViewInjector<T extends CourseReviewFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The bg_layout id goes into mContentView, the one field whose name does not follow its id.
    // The fragment later attaches its focus-taking touch listener to this field.
    view = finder.findRequiredView(source, R.id.bg_layout, "field 'mContentView'");
    target.mContentView = finder.castView(view, R.id.bg_layout, "field 'mContentView'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = finder.castView(view, R.id.tv_title, "field 'tv_title'");
    view = finder.findRequiredView(source, R.id.head_layout, "field 'head_layout'");
    target.head_layout = finder.castView(view, R.id.head_layout, "field 'head_layout'");
    view = finder.findRequiredView(source, R.id.btn_scan, "field 'btnScan'");
    target.btnScan = finder.castView(view, R.id.btn_scan, "field 'btnScan'");
    view = finder.findRequiredView(source, R.id.btn_interaction, "field 'btnInteraction'");
    target.btnInteraction = finder.castView(view, R.id.btn_interaction, "field 'btnInteraction'");
    view = finder.findRequiredView(source, R.id.view_scan, "field 'rlScan'");
    target.rlScan = finder.castView(view, R.id.view_scan, "field 'rlScan'");
    view = finder.findRequiredView(source, R.id.view_interaction, "field 'rlInteraction'");
    target.rlInteraction = finder.castView(view, R.id.view_interaction, "field 'rlInteraction'");
    view = finder.findRequiredView(source, R.id.mRefreshFilterContentView, "field 'mRefreshFilterContentView'");
    target.mRefreshFilterContentView = finder.castView(view, R.id.mRefreshFilterContentView, "field 'mRefreshFilterContentView'");
    view = finder.findRequiredView(source, R.id.rv_my_course_list, "field 'rvMyCourseList'");
    target.rvMyCourseList = finder.castView(view, R.id.rv_my_course_list, "field 'rvMyCourseList'");
  }

  /**
   * Clears every field that inject set, in the same order. After this call the fragment must be
   * injected again before its views are used.
   */
  @Override public void reset(T target) {
    target.mContentView = null;
    target.tv_title = null;
    target.head_layout = null;
    target.btnScan = null;
    target.btnInteraction = null;
    target.rlScan = null;
    target.rlInteraction = null;
    target.mRefreshFilterContentView = null;
    target.rvMyCourseList = null;
  }
}

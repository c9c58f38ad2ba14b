/*
 * Binds HomeworkFragment's refresh layout, background layout and homework list to the views with
 * those ids inside the inflated root passed as source. The lookup fails with the field name if a
 * view is missing.
 */
package net.torromex.smartclass.teacher.homework;

import android.view.View;

import butterknife.ButterKnife;

import net.torromex.smartclass.teacher.R;

public class HomeworkFragment$$ViewInjector<T extends net.torromex.smartclass.teacher.homework.HomeworkFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipe_refresh_widget, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipe_refresh_widget, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.bg_layout, "field 'layout'");
    target.layout = finder.castView(view, R.id.bg_layout, "field 'layout'");
    view = finder.findRequiredView(source, R.id.rv_homework_list, "field 'homeworkList'");
    target.homeworkList = finder.castView(view, R.id.rv_homework_list, "field 'homeworkList'");
  }

  /**
   * Nulls the three fields. The fragment calls this through ButterKnife.reset in onDestroyView, so
   * the fields stay null until the next inject.
   */
  @Override public void reset(T target) {
    target.swipeRefreshLayout = null;
    target.layout = null;
    target.homeworkList = null;
  }
}

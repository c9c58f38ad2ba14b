/*
 * Binds the five view fields of HomeworkDetailActivity to the views with matching ids, and clears
 * them again. inject looks up each id in the source through the finder, which fails with an error
 * naming the field if the view is absent. It then casts the view to the field's declared type.
 */
package net.torromex.smartclass.teacher.homework;

import android.view.View;

import butterknife.ButterKnife;

import net.torromex.smartclass.teacher.R;

public class HomeworkDetailActivity$$ViewInjector<T extends net.torromex.smartclass.teacher.homework.HomeworkDetailActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'title'");
    target.title = finder.castView(view, R.id.tv_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.tv_homework_titles, "field 'hwTitle'");
    target.hwTitle = finder.castView(view, R.id.tv_homework_titles, "field 'hwTitle'");
    view = finder.findRequiredView(source, R.id.tv_homework_do_last_time, "field 'hwLastTime'");
    target.hwLastTime = finder.castView(view, R.id.tv_homework_do_last_time, "field 'hwLastTime'");
    view = finder.findRequiredView(source, R.id.tv_homework_contents, "field 'hwContent'");
    target.hwContent = finder.castView(view, R.id.tv_homework_contents, "field 'hwContent'");
    view = finder.findRequiredView(source, R.id.ll_homework_attachments, "field 'llHomeworkAttachments'");
    target.llHomeworkAttachments = finder.castView(view, R.id.ll_homework_attachments, "field 'llHomeworkAttachments'");
  }

  /**
   * Nulls every bound field so the activity no longer holds its views. HomeworkDetailActivity
   * reaches this through ButterKnife.reset in onDestroy.
   */
  @Override public void reset(T target) {
    target.title = null;
    target.hwTitle = null;
    target.hwLastTime = null;
    target.hwContent = null;
    target.llHomeworkAttachments = null;
  }
}

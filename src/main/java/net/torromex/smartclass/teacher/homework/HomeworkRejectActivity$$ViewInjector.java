/*
 * Binds HomeworkRejectActivity's back icon, opinion input and commit button to their ids in the
 * activity's layout. A missing view fails with the field name, and reset clears the three fields
 * again.
 */
package net.torromex.smartclass.teacher.homework;

import android.view.View;

import butterknife.ButterKnife;

import net.torromex.smartclass.teacher.R;

public class HomeworkRejectActivity$$ViewInjector<T extends net.torromex.smartclass.teacher.homework.HomeworkRejectActivity> implements ButterKnife.Injector<T> {
  /**
   * findView attaches click listeners to back and commit right after this returns, so both views
   * must be bound here first.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.back, "field 'back'");
    target.back = finder.castView(view, R.id.back, "field 'back'");
    view = finder.findRequiredView(source, R.id.et_homework_opinion, "field 'homeworkOpinion'");
    target.homeworkOpinion = finder.castView(view, R.id.et_homework_opinion, "field 'homeworkOpinion'");
    view = finder.findRequiredView(source, R.id.tv_homework_opinion_commit, "field 'commit'");
    target.commit = finder.castView(view, R.id.tv_homework_opinion_commit, "field 'commit'");
  }

  @Override public void reset(T target) {
    target.back = null;
    target.homeworkOpinion = null;
    target.commit = null;
  }
}

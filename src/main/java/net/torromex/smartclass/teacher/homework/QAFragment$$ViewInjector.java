/*
 * Binds the QA fragment's swipe-refresh container and question RecyclerView from a view hierarchy
 * into its fields by id, and sets both references back to null on reset.
 */
package net.torromex.smartclass.teacher.homework;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import net.torromex.smartclass.teacher.R;

public class QAFragment$$ViewInjector<T extends net.torromex.smartclass.teacher.homework.QAFragment>
    implements ButterKnife.Injector<T> {

  @Override 
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent and uses the quoted description to name the
    // field in that error; castView then converts the view to the field's type.
    view = finder.findRequiredView(source, R.id.swipe_refresh_widget, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipe_refresh_widget, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.rv_question_list, "field 'questionList'");
    target.questionList = finder.castView(view, R.id.rv_question_list, "field 'questionList'");
  }

  @Override 
  public void reset(T target) {
    target.swipeRefreshLayout = null;
    target.questionList = null;
  }
}

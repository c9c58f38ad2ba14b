/*
 * Binds the question detail screen's title, swipe-refresh container, answer RecyclerView, answer
 * input and save button into the activity's fields by id, and sets all five back to null on reset.
 * The header views (icon, name, question title, content) are not bound here; the activity looks
 * them up itself in its separately inflated header layout.
 */
package net.torromex.smartclass.teacher.homework;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.torromex.smartclass.teacher.R;

public class QuestionDetailActivity$$ViewInjector<T extends net.torromex.smartclass.teacher.homework.QuestionDetailActivity>
    implements ButterKnife.Injector<T> {

  @Override 
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup fails when the id is missing from the layout and names the field from the quoted
    // text in that error; castView then converts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.tv_title, "field 'title'");
    target.title = finder.castView(view, R.id.tv_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.swipe_refresh_widget, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipe_refresh_widget, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.rv_answer_list, "field 'answerList'");
    target.answerList = finder.castView(view, R.id.rv_answer_list, "field 'answerList'");
    view = finder.findRequiredView(source, R.id.et_question_answer_content, "field 'answer'");
    target.answer = finder.castView(view, R.id.et_question_answer_content, "field 'answer'");
    view = finder.findRequiredView(source, R.id.tv_question_answer_save, "field 'answerSave'");
    target.answerSave = finder.castView(view, R.id.tv_question_answer_save, "field 'answerSave'");
  }

  @Override 
  public void reset(T target) {
    target.title = null;
    target.swipeRefreshLayout = null;
    target.answerList = null;
    target.answer = null;
    target.answerSave = null;
  }
}

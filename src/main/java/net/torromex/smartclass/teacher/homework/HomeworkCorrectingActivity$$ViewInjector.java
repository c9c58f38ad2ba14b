/*
 * Binds the homework grading screen's views into the activity's fields, and clears them again.
 * inject looks up each layout id in the source through the ButterKnife finder and casts the view
 * to the field's declared type. reset nulls the same fields. The activity calls inject from
 * findView, once its layout is set, and reset from onDestroy, so the fields hold views only
 * between those two calls.
 */
package net.torromex.smartclass.teacher.homework;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.homework.view.JWRichEditor;

/**
 * The type parameter lets one binder serve the activity or any subclass. The target fields are
 * package-private in the same package, so this class assigns them directly with no reflection.
 */
public class HomeworkCorrectingActivity$$ViewInjector<T extends net.torromex.smartclass.teacher.homework.HomeworkCorrectingActivity> implements ButterKnife.Injector<T> {
  /**
   * For each field, findRequiredView fails with the quoted field description if the id is missing
   * from the layout. castView then converts the plain View to the field's declared type, for
   * example R.id.right to the ImageView homeworkDetail. A layout change that drops an id or
   * changes a view's class therefore fails here, at injection time, rather than later at first
   * use.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'homeworkTitle'");
    target.homeworkTitle = finder.castView(view, R.id.tv_title, "field 'homeworkTitle'");
    view = finder.findRequiredView(source, R.id.right, "field 'homeworkDetail'");
    target.homeworkDetail = finder.castView(view, R.id.right, "field 'homeworkDetail'");
    view = finder.findRequiredView(source, R.id.go_back, "field 'goBack'");
    target.goBack = finder.castView(view, R.id.go_back, "field 'goBack'");
    view = finder.findRequiredView(source, R.id.tv_homework_student_name, "field 'studentName'");
    target.studentName = finder.castView(view, R.id.tv_homework_student_name, "field 'studentName'");
    view = finder.findRequiredView(source, R.id.tv_homework_student_number, "field 'studentNumber'");
    target.studentNumber = finder.castView(view, R.id.tv_homework_student_number, "field 'studentNumber'");
    view = finder.findRequiredView(source, R.id.tv_homework_student_grade, "field 'studentGrade'");
    target.studentGrade = finder.castView(view, R.id.tv_homework_student_grade, "field 'studentGrade'");
    view = finder.findRequiredView(source, R.id.tv_homework_contents, "field 'homeworkContents'");
    target.homeworkContents = finder.castView(view, R.id.tv_homework_contents, "field 'homeworkContents'");
    view = finder.findRequiredView(source, R.id.ll_homework_source_title, "field 'homeworkSourceTitle'");
    target.homeworkSourceTitle = finder.castView(view, R.id.ll_homework_source_title, "field 'homeworkSourceTitle'");
    view = finder.findRequiredView(source, R.id.rv_homework_source_list, "field 'homeworkSourceList'");
    target.homeworkSourceList = finder.castView(view, R.id.rv_homework_source_list, "field 'homeworkSourceList'");
    // The score id is bound to a TextView field. The activity fills it from a score picker dialog,
    // not from typing.
    view = finder.findRequiredView(source, R.id.et_homework_score, "field 'homeworkScore'");
    target.homeworkScore = finder.castView(view, R.id.et_homework_score, "field 'homeworkScore'");
    view = finder.findRequiredView(source, R.id.et_homework_comment, "field 'homeworkComment'");
    target.homeworkComment = finder.castView(view, R.id.et_homework_comment, "field 'homeworkComment'");
    // The comment editor is bound here, and the activity's initView looks it up again by the same
    // id before configuring it.
    view = finder.findRequiredView(source, R.id.et_homework_comments, "field 'homeworkComments'");
    target.homeworkComments = finder.castView(view, R.id.et_homework_comments, "field 'homeworkComments'");
    view = finder.findRequiredView(source, R.id.tv_homework_commit, "field 'homeworkCommit'");
    target.homeworkCommit = finder.castView(view, R.id.tv_homework_commit, "field 'homeworkCommit'");
    view = finder.findRequiredView(source, R.id.tv_homework_pre, "field 'homeworkPre'");
    target.homeworkPre = finder.castView(view, R.id.tv_homework_pre, "field 'homeworkPre'");
    view = finder.findRequiredView(source, R.id.ll_homework_attachments, "field 'llHomeworkAttachments'");
    target.llHomeworkAttachments = finder.castView(view, R.id.ll_homework_attachments, "field 'llHomeworkAttachments'");
  }

  /**
   * Every field set in inject is nulled here, so the activity drops its view references on
   * destroy. A field added to inject needs a matching line here.
   */
  @Override public void reset(T target) {
    target.homeworkTitle = null;
    target.homeworkDetail = null;
    target.goBack = null;
    target.studentName = null;
    target.studentNumber = null;
    target.studentGrade = null;
    target.homeworkContents = null;
    target.homeworkSourceTitle = null;
    target.homeworkSourceList = null;
    target.homeworkScore = null;
    target.homeworkComment = null;
    target.homeworkComments = null;
    target.homeworkCommit = null;
    target.homeworkPre = null;
    target.llHomeworkAttachments = null;
  }
}

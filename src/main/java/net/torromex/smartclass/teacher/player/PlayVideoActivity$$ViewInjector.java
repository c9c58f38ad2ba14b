/*
 * Binds thirteen views of the PlayVideoActivity layout to the matching fields of the activity by
 * resource ID, and can clear those fields again. Each lookup in inject goes through
 * findRequiredView, so a missing ID stops the binding with an error that names the field. castView
 * then converts the found View to the declared type of that field. reset sets every bound field
 * back to null, so the activity no longer holds references to its views.
 */
package net.torromex.smartclass.teacher.player;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.torromex.smartclass.teacher.R;

public class PlayVideoActivity$$ViewInjector<T extends net.torromex.smartclass.teacher.player.PlayVideoActivity> implements ButterKnife.Injector<T> {

  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup and holds the found view only until it is cast and
    // stored.
    View view;
    view = finder.findRequiredView(source, R.id.play_rootView, "field 'rootView'");
    // The quoted field name is used only to build the error message when the lookup or the cast
    // fails.
    target.rootView = finder.castView(view, R.id.play_rootView, "field 'rootView'");
    view = finder.findRequiredView(source, R.id.video_player, "field 'videoPlayer'");
    target.videoPlayer = finder.castView(view, R.id.video_player, "field 'videoPlayer'");
    view = finder.findRequiredView(source, R.id.head_layout, "field 'layoutHead'");
    target.layoutHead = finder.castView(view, R.id.head_layout, "field 'layoutHead'");
    view = finder.findRequiredView(source, R.id.head_view, "field 'head_view'");
    target.head_view = finder.castView(view, R.id.head_view, "field 'head_view'");
    view = finder.findRequiredView(source, R.id.btn_back, "field 'btnBack'");
    target.btnBack = finder.castView(view, R.id.btn_back, "field 'btnBack'");
    view = finder.findRequiredView(source, R.id.btn_layout, "field 'btnLayout'");
    target.btnLayout = finder.castView(view, R.id.btn_layout, "field 'btnLayout'");
    view = finder.findRequiredView(source, R.id.question_btn, "field 'question_btn'");
    target.question_btn = finder.castView(view, R.id.question_btn, "field 'question_btn'");
    view = finder.findRequiredView(source, R.id.notes_btn, "field 'notes_btn'");
    target.notes_btn = finder.castView(view, R.id.notes_btn, "field 'notes_btn'");
    view = finder.findRequiredView(source, R.id.menu_btn, "field 'menu_btn'");
    target.menu_btn = finder.castView(view, R.id.menu_btn, "field 'menu_btn'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.adapter_player_control, "field 'adapter_player_control'");
    target.adapter_player_control = finder.castView(view, R.id.adapter_player_control, "field 'adapter_player_control'");
    view = finder.findRequiredView(source, R.id.layout_transcoding, "field 'layout_transcoding'");
    target.layout_transcoding = finder.castView(view, R.id.layout_transcoding, "field 'layout_transcoding'");
    view = finder.findRequiredView(source, R.id.tv_error, "field 'tvError'");
    target.tvError = finder.castView(view, R.id.tv_error, "field 'tvError'");
  }

  /**
   * Runs through ButterKnife.reset in the activity's onDestroy. After that call, code must not
   * touch any of these fields, because they are null.
   */
  @Override public void reset(T target) {
    target.rootView = null;
    target.videoPlayer = null;
    target.layoutHead = null;
    target.head_view = null;
    target.btnBack = null;
    target.btnLayout = null;
    target.question_btn = null;
    target.notes_btn = null;
    target.menu_btn = null;
    target.tvTitle = null;
    target.adapter_player_control = null;
    target.layout_transcoding = null;
    target.tvError = null;
  }
}

/*
 * Binds the picker activity's views and click handlers from its layout onto fields and methods of
 * the target. Each view is looked up as required and cast to the field's type. Three clicks (send,
 * back, title) are wired through debouncing listeners that call the target's handler methods.
 * reset nulls the four view fields so the activity no longer holds them after teardown.
 */
package net.torromex.smartclass.teacher.vicescreen;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.torromex.smartclass.teacher.R;

public class MutiMediaPickerActivity$$ViewInjector<T extends MutiMediaPickerActivity> implements ButterKnife.Injector<T> {
  /**
   * The single view variable is reused for every lookup; each field is assigned right after its
   * own lookup and cast.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    // The send button serves both as the mTvSend field and as the onClickSend trigger, so one
    // lookup feeds both.
    view = (View) finder.findRequiredView(source, R.id.btn_send, "field 'mTvSend' and method 'onClickSend'");
    target.mTvSend = (TextView) finder.castView(view, R.id.btn_send, "field 'mTvSend'");
    // A debouncing listener drops rapid repeat taps, so one burst of taps calls the handler once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClickSend();
        }
      });
    view = (View) finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
    target.mTvTitle = (TextView) finder.castView(view, R.id.tv_title, "field 'mTvTitle'");
    view = (View) finder.findRequiredView(source, R.id.iv_arrow, "field 'mIvArrow'");
    target.mIvArrow = (ImageView) finder.castView(view, R.id.iv_arrow, "field 'mIvArrow'");
    // The back and title containers have no field; they are looked up only to attach their click
    // handlers.
    view = (View) finder.findRequiredView(source, R.id.view_head2_ll_return, "method 'onClickBack'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClickBack();
        }
      });
    view = (View) finder.findRequiredView(source, R.id.layout_title, "method 'onClickTitle'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClickTitle();
        }
      });
  }

  /**
   * Only the fields are cleared; the listeners stay on the views themselves.
   */
  @Override public void reset(T target) {
    target.mRecyclerView = null;
    target.mTvSend = null;
    target.mTvTitle = null;
    target.mIvArrow = null;
  }
}

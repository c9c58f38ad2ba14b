/*
 * Binds the close icon and the photo view of FeedbackPhotoActivity through ButterKnife. inject
 * looks up each required view by id in the source and stores it on the target. reset nulls both
 * fields, so the target no longer holds those views.
 */
package net.torromex.smartclass.teacher.usercenter;

import android.view.View;

import butterknife.ButterKnife;

import net.torromex.smartclass.teacher.R;

public class FeedbackPhotoActivity$$ViewInjector<T extends net.torromex.smartclass.teacher.usercenter.FeedbackPhotoActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.ic_close, "field 'closeIv'");
    target.closeIv = finder.castView(view, R.id.ic_close, "field 'closeIv'");
    view = (View) finder.findRequiredView(source, R.id.photo_drawee_view, "field 'mPhotoDraweeView'");
    target.mPhotoDraweeView = finder.castView(view, R.id.photo_drawee_view, "field 'mPhotoDraweeView'");
  }

  @Override public void reset(T target) {
    target.closeIv = null;
    target.mPhotoDraweeView = null;
  }
}

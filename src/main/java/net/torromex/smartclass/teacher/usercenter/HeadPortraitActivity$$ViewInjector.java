/*
 * Binds the background layer and the preview PhotoView of HeadPortraitActivity by id through
 * ButterKnife. Both lookups are required. mBglayout is stored as a plain View with no cast, and
 * reset nulls both fields.
 */
package net.torromex.smartclass.teacher.usercenter;

import android.view.View;

import butterknife.ButterKnife;

import net.torromex.smartclass.teacher.R;

public class HeadPortraitActivity$$ViewInjector<T extends net.torromex.smartclass.teacher.usercenter.HeadPortraitActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.mBglayout, "field 'mBglayout'");
    target.mBglayout = view;
    view = (View) finder.findRequiredView(source, R.id.preview_view, "field 'preview_view'");
    target.preview_view = finder.castView(view, R.id.preview_view, "field 'preview_view'");
  }

  @Override public void reset(T target) {
    target.mBglayout = null;
    target.preview_view = null;
  }
}

/*
 * Binds PhotoViewActivity's two view fields: inject looks up the pager and the page counter by id,
 * requiring each to exist and casting it to the field's type, and reset sets both fields back to
 * null.
 */
package net.torromex.smartclass.teacher.common;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.previewlibrary.wight.PhotoViewPager;

import net.torromex.smartclass.teacher.R;

public class PhotoViewActivity$$ViewInjector<T extends net.torromex.smartclass.teacher.common.PhotoViewActivity> implements ButterKnife.Injector<T>  {

  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
      View view;
    // findRequiredView fails when the id is not in the layout, and the quoted field name appears
    // in that error.
    view = (View) finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = (PhotoViewPager) finder.castView(view, R.id.view_pager, "field 'mViewPager'");
      view = (View) finder.findRequiredView(source, R.id.tv_num, "field 'tvNum'");
    target.tvNum = (TextView) finder.castView(view, R.id.tv_num, "field 'tvNum'");
  }

  @Override public void reset(T target) {
    target.mViewPager = null;
    target.tvNum = null;
  }
}

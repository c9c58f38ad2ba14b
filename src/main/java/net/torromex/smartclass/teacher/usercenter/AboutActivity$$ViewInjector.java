/*
 * Copies views from the inflated About layout into an AboutActivity's fields, and clears them
 * again later. inject looks up each id in source, and reset nulls the same four fields, so the two
 * lists must change together when a field is added.
 */
package net.torromex.smartclass.teacher.usercenter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.torromex.smartclass.teacher.R;

public class AboutActivity$$ViewInjector<T extends AboutActivity> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The back control is kept as a plain View, so unlike the others it needs no castView.
        view = (View) finder.findRequiredView(source, R.id.view_head2_ll_return, "field 'back'");
        target.back = view;
        view = (View) finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
        target.tvTitle = (TextView) finder.castView(view, R.id.tv_title, "field 'tvTitle'");
        view = (View) finder.findRequiredView(source, R.id.about_appversion, "field 'tvAppVersion'");
        target.tvAppVersion = (TextView) finder.castView(view, R.id.about_appversion, "field 'tvAppVersion'");
        view = (View) finder.findRequiredView(source, R.id.btn_update, "field 'btn_update'");
        target.btn_update = (Button) finder.castView(view, R.id.btn_update, "field 'btn_update'");
    }

    @Override
    public void reset(T target) {
        target.back = null;
        target.tvTitle = null;
        target.tvAppVersion = null;
        target.btn_update = null;
    }
}

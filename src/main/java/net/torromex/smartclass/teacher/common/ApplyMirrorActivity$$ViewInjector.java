/*
 * Binds the views of ApplyMirrorActivity's layout to its package-visible fields and clears them
 * again. inject looks up each id through the Finder and casts the view to the field's type, and
 * ButterKnife's Finder fails when a required view is absent. reset nulls the same six fields so
 * the activity drops its view references.
 */
package net.torromex.smartclass.teacher.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.torromex.smartclass.teacher.R;

/** ViewClass 注入代码 */
public class ApplyMirrorActivity$$ViewInjector<T extends net.torromex.smartclass.teacher.common.ApplyMirrorActivity> implements ButterKnife.Injector<T> {

    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // The quoted field description only appears in the Finder's error message when the id is
        // missing or has the wrong type.
        view = (View)finder.findRequiredView(source, R.id.btn_dialog_cancel, "field 'tvBtnCancel'");
        target.tvBtnCancel = (TextView)finder.castView(view, R.id.btn_dialog_cancel, "field 'tvBtnCancel'");

        view = (View)finder.findRequiredView(source, R.id.btn_dialog_sure, "field 'tvBtnConfirm'");
        target.tvBtnConfirm = (TextView)finder.castView(view, R.id.btn_dialog_sure, "field 'tvBtnConfirm'");

        view = (View)finder.findRequiredView(source, R.id.tv_content, "field 'tvContent'");
        target.tvContent = (TextView)finder.castView(view, R.id.tv_content, "field 'tvContent'");

        view = (View)finder.findRequiredView(source, R.id.iv_head, "field 'ivHead'");
        target.ivHead = (ImageView)finder.castView(view, R.id.iv_head, "field 'ivHead'");

        view = (View)finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
        target.tvName = (TextView)finder.castView(view, R.id.tv_name, "field 'tvName'");

        // line is stored as a plain View, so it needs no cast step.
        view = (View)finder.findRequiredView(source, R.id.line1, "field 'line'");
        target.line = view;
    }

    @Override
    public void reset(T target) {
        target.tvBtnCancel = null;
        target.tvBtnConfirm = null;
        target.tvContent = null;
        target.ivHead = null;
        target.tvName = null;
        target.line = null;
    }
}

/*
 * Binds the five view fields of PCLoginByQRCodeActivity to views found by id in the given source,
 * and clears them on reset. ButterKnife.inject in the activity's onCreate drives inject;
 * ButterKnife.reset in onDestroy drives reset.
 */
package net.torromex.smartclass.teacher.login;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.torromex.smartclass.teacher.R;

public class PCLoginByQRCodeActivity$$ViewInjector<T extends PCLoginByQRCodeActivity> implements ButterKnife.Injector<T> {

    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted field description when the id is absent, so a
        // layout lacking any of these ids stops injection there.
        view = finder.findRequiredView(source, R.id.btn_back, "field \'back\'");
        // The back field is a plain View, so it needs no cast.
        target.back = view;
        view = finder.findRequiredView(source, R.id.btn_pc_login, "field \'btn_pc_login\'");
        target.btn_pc_login = (Button) finder.castView(view, R.id.btn_pc_login, "field \'btn_pc_login\'");
        view = finder.findRequiredView(source, R.id.btn_pc_login_cancel, "field \'btn_pc_login_cancel\'");
        target.btn_pc_login_cancel = (TextView) finder.castView(view, R.id.btn_pc_login_cancel, "field \'btn_pc_login_cancel\'");
        view = finder.findRequiredView(source, R.id.ll_login, "field \'ll_login\'");
        target.ll_login = (LinearLayout) finder.castView(view, R.id.ll_login, "field \'ll_login\'");
        view = finder.findRequiredView(source, R.id.ll_error, "field \'ll_error\'");
        target.ll_error = (LinearLayout) finder.castView(view, R.id.ll_error, "field \'ll_error\'");
    }

    @Override
    public void reset(T target) {
        // Nulling every field drops references to the destroyed activity's views.
        target.back = null;
        target.btn_pc_login = null;
        target.btn_pc_login_cancel = null;
        target.ll_login = null;
        target.ll_error = null;
    }
}

/*
 * Binds the login screen's views to LoginActivity's fields and clears them again.
 * ButterKnife.inject uses inject to look up each view by its layout id and assign it, and
 * ButterKnife.reset uses reset to set the same twelve fields back to null. A field declared as a
 * plain View takes the found view directly. Every other field goes through castView, which casts
 * to the field's declared type.
 */
package net.torromex.smartclass.teacher.login;

import android.view.View;

import butterknife.ButterKnife;

import net.torromex.smartclass.teacher.R;

public class LoginActivity$$ViewInjector<T extends net.torromex.smartclass.teacher.login.LoginActivity> implements ButterKnife.Injector<T> {

  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup uses findRequiredView, so a layout without one of these ids makes ButterKnife
    // fail at inject time instead of leaving a field null. The quoted text names the field in that
    // error message.
    view = finder.findRequiredView(source, R.id.root, "field 'root'");
    target.root = view;
    view = finder.findRequiredView(source, R.id.layout_del_user, "field 'layoutDelUser'");
    target.layoutDelUser = finder.castView(view, R.id.layout_del_user, "field 'layoutDelUser'");
    view = finder.findRequiredView(source, R.id.layout_del_pwd, "field 'layoutDelPwd'");
    target.layoutDelPwd = finder.castView(view, R.id.layout_del_pwd, "field 'layoutDelPwd'");
    view = finder.findRequiredView(source, R.id.login_layout, "field 'layoutLogin'");
    target.layoutLogin = finder.castView(view, R.id.login_layout, "field 'layoutLogin'");
    view = finder.findRequiredView(source, R.id.iv_logo, "field 'ivIcon'");
    target.ivIcon = finder.castView(view, R.id.iv_logo, "field 'ivIcon'");
    view = finder.findRequiredView(source, R.id.login_ed_accout, "field 'edName'");
    target.edName = finder.castView(view, R.id.login_ed_accout, "field 'edName'");
    view = finder.findRequiredView(source, R.id.login_user_line, "field 'userBottomLine'");
    target.userBottomLine = view;
    view = finder.findRequiredView(source, R.id.login_ed_pwd, "field 'edPwd'");
    target.edPwd = finder.castView(view, R.id.login_ed_pwd, "field 'edPwd'");
    view = finder.findRequiredView(source, R.id.login_pwd_line, "field 'pwdBottomLine'");
    target.pwdBottomLine = view;
    view = finder.findRequiredView(source, R.id.tv_activation, "field 'tvActivation'");
    target.tvActivation = finder.castView(view, R.id.tv_activation, "field 'tvActivation'");
    view = finder.findRequiredView(source, R.id.tv_login, "field 'tvLogin'");
    target.tvLogin = finder.castView(view, R.id.tv_login, "field 'tvLogin'");
    view = finder.findRequiredView(source, R.id.tv_reset_password, "field 'tvReset'");
    target.tvReset = finder.castView(view, R.id.tv_reset_password, "field 'tvReset'");
  }

  @Override public void reset(T target) {
    // Nulls the same twelve fields that inject sets. LoginActivity calls it from onDestroy, after
    // it has already nulled root and ivIcon itself.
    target.root = null;
    target.layoutDelUser = null;
    target.layoutDelPwd = null;
    target.layoutLogin = null;
    target.ivIcon = null;
    target.edName = null;
    target.userBottomLine = null;
    target.edPwd = null;
    target.pwdBottomLine = null;
    target.tvActivation = null;
    target.tvLogin = null;
    target.tvReset = null;
  }
}

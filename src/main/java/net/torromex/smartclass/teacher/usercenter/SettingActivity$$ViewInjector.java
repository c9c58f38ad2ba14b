/*
 * Binds the settings screen's views to SettingActivity's fields and releases them again. inject
 * looks up each of eight ids in source through the finder, casts the view to the field's declared
 * type and assigns it. reset sets the same eight fields back to null, so the two methods must stay
 * in step when a field is added or removed.
 */
package net.torromex.smartclass.teacher.usercenter;

import android.view.View;

import butterknife.ButterKnife;

import net.torromex.smartclass.teacher.R;

public class SettingActivity$$ViewInjector<T extends SettingActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is what the finder reports if the id cannot be found, so it should
    // match the target field.
    view = (View) finder.findRequiredView(source, R.id.view_head2_ll_return, "field 'layoutBack'");
    target.layoutBack = (android.widget.RelativeLayout) finder.castView(view, R.id.view_head2_ll_return, "field 'layoutBack'");
    view = (View) finder.findRequiredView(source, R.id.setting_feedback, "field 'layoutFeedback'");
    target.layoutFeedback = (android.widget.RelativeLayout) finder.castView(view, R.id.setting_feedback, "field 'layoutFeedback'");
    view = (View) finder.findRequiredView(source, R.id.view_switch, "field 'viewSwitch'");
    target.viewSwitch = (android.widget.Switch) finder.castView(view, R.id.view_switch, "field 'viewSwitch'");
    view = (View) finder.findRequiredView(source, R.id.setting_about, "field 'btnAbout'");
    target.btnAbout = (android.widget.RelativeLayout) finder.castView(view, R.id.setting_about, "field 'btnAbout'");
    view = (View) finder.findRequiredView(source, R.id.setting_clean, "field 'btnClean'");
    target.btnClean = (android.widget.RelativeLayout) finder.castView(view, R.id.setting_clean, "field 'btnClean'");
    view = (View) finder.findRequiredView(source, R.id.tv_cache, "field 'tvCache'");
    target.tvCache = (android.widget.TextView) finder.castView(view, R.id.tv_cache, "field 'tvCache'");
    view = (View) finder.findRequiredView(source, R.id.setting_update, "field 'setting_update'");
    // setting_update is declared as a plain View, so it is assigned without a castView step.
    target.setting_update = view;
    view = (View) finder.findRequiredView(source, R.id.version_tv, "field 'version_tv'");
    target.version_tv = (android.widget.TextView) finder.castView(view, R.id.version_tv, "field 'version_tv'");
  }

  /**
   * Called through ButterKnife.reset in SettingActivity.onDestroy, so the activity stops holding
   * its views.
   */
  @Override public void reset(T target) {
    target.layoutBack = null;
    target.layoutFeedback = null;
    target.viewSwitch = null;
    target.btnAbout = null;
    target.btnClean = null;
    target.tvCache = null;
    target.setting_update = null;
    target.version_tv = null;
  }
}

/*
 * Binds the five widgets of SwitchMirrorOrientationActivity from its layout into the activity's
 * package-visible fields, and clears them again. inject looks each id up on the given source
 * through the Finder and casts the view to the field's type. reset nulls the same five fields.
 */
package net.torromex.smartclass.teacher.common;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.torromex.smartclass.teacher.R;

public class SwitchMirrorOrientationActivity$$ViewInjector<T extends SwitchMirrorOrientationActivity> implements ButterKnife.Injector<T> {
  /**
   * findRequiredView fails at once with the quoted field description when an id is missing from
   * the inflated layout. castView then casts to the declared field type, so a widget of another
   * type in the layout fails here instead of at first use.
   */
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dialog_switch_confirm, "field 'tvBtnConfirm'");
    target.tvBtnConfirm = finder.castView(view, R.id.dialog_switch_confirm, "field 'tvBtnConfirm'");
    view = finder.findRequiredView(source, R.id.rg_switch_screen_mode, "field 'rgSwitchMode'");
    target.rgSwitchMode = finder.castView(view, R.id.rg_switch_screen_mode, "field 'rgSwitchMode'");
    view = finder.findRequiredView(source, R.id.rb_vertical_mode, "field 'rbVerticalMode'");
    target.rbVerticalMode = finder.castView(view, R.id.rb_vertical_mode, "field 'rbVerticalMode'");
    view = finder.findRequiredView(source, R.id.rb_horizontal_mode, "field 'rbHorizontalMode'");
    target.rbHorizontalMode = finder.castView(view, R.id.rb_horizontal_mode, "field 'rbHorizontalMode'");
    view = finder.findRequiredView(source, R.id.cb_skip_select_mode, "field 'cbSkipSelectMode'");
    target.cbSkipSelectMode = finder.castView(view, R.id.cb_skip_select_mode, "field 'cbSkipSelectMode'");
  }

  /**
   * Reached from ButterKnife.reset in the activity's onDestroy, so the destroyed activity stops
   * holding its views through these fields.
   */
  public void reset(T target) {
    target.tvBtnConfirm = null;
    target.rgSwitchMode = null;
    target.rbVerticalMode = null;
    target.rbHorizontalMode = null;
    target.cbSkipSelectMode = null;
  }
}

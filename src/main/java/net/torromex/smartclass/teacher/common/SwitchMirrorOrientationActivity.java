/*
 * Screen for choosing between vertical and horizontal mirror modes and setting a skip-selection
 * flag, with both values kept in the app's ACache through CacheUtils. onCreate inflates the
 * layout, binds the widgets through the generated injector, wires the confirm button and then
 * calls initViewData. initViewData locks the screen orientation and restores the saved mode.
 * Checked-change listeners write each change to the cache as soon as it happens, so the confirm
 * button only has to finish the activity.
 */
package net.torromex.smartclass.teacher.common;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.quamenix.info.libraryapi.RxEvent.RxManager;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.utils.CacheUtils;

public class SwitchMirrorOrientationActivity extends Activity implements View.OnClickListener {

    @InjectView(R.id.dialog_switch_confirm)
    TextView tvBtnConfirm;
    @InjectView(R.id.rg_switch_screen_mode)
    RadioGroup rgSwitchMode;
    @InjectView(R.id.rb_vertical_mode)
    RadioButton rbVerticalMode;
    @InjectView(R.id.rb_horizontal_mode)
    RadioButton rbHorizontalMode;
    @InjectView(R.id.cb_skip_select_mode)
    CheckBox cbSkipSelectMode;
    //横竖屏模式判断
    private int orientation;
    public RxManager mRxManager = new RxManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.switch_mirror_orientation_activity);
        // Must run after setContentView so the ids resolve, and before registerEvents and
        // initViewData, which dereference the injected fields.
        ButterKnife.inject(this);
        registerEvents();
        initViewData();
    }

    public void registerEvents() {
        tvBtnConfirm.setOnClickListener(this);
    }

    public void initViewData() {
        // The caller passes the orientation as an int extra. When it is absent,
        // ORIENTATION_UNDEFINED results, and on a phone that falls into the portrait branch.
        orientation = getIntent().getIntExtra("orientation", Configuration.ORIENTATION_UNDEFINED);
        // Tablets are always locked to landscape, whatever the extra says.
        if (TeacherApplication.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // No cached entry (null) keeps the vertical default. Otherwise the Boolean that switchMode
        // stored is unboxed.
        Object modeObject = CacheUtils.getInstance().getACache().getAsObject(TeacherAppConstant.MIRROR_SCREEN_MODE);
        boolean isVertical = true;
        if (modeObject != null) {
            isVertical = (boolean) modeObject;
        }
        // The saved choice is checked before any listener is attached, so restoring it does not
        // write back to the cache.
        rgSwitchMode.check(isVertical ? R.id.rb_vertical_mode : R.id.rb_horizontal_mode);
        // Only this listener persists the mode. Within the RadioGroup, picking horizontal unchecks
        // vertical and fires this callback with false, so both choices reach the cache through it.
        rbVerticalMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchMode(isChecked);
            }
        });
        rbHorizontalMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        //是否跳过选择模式
        cbSkipSelectMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is rewritten on every toggle under IS_SKIP_SELECT_MIRROR_SCREEN.
                CacheUtils.getInstance().getACache().put(TeacherAppConstant.IS_SKIP_SELECT_MIRROR_SCREEN, isChecked);
            }
        });
    }


    /**
     * Stores true for vertical and false for horizontal under the same key that initViewData reads
     * back.
     */
    private void switchMode(boolean isVertical) {
        CacheUtils.getInstance().getACache().put(TeacherAppConstant.MIRROR_SCREEN_MODE, isVertical);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        // Only the confirm button is wired to this listener, and finishing is enough because every
        // choice is already cached.
        switch (v.getId()) {
            case R.id.dialog_switch_confirm:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulls the injected view fields through the generated reset.
        ButterKnife.reset(this);
    }
}

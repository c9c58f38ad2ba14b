/*
 * Offers three choices about shake feedback and starts or stops ShakeService to match. onCreate
 * binds the views, stops the service in registerEvents and fixes the orientation from an intent
 * extra. Going to feedback opens the screenshot graffiti screen on a fixed screenshot path.
 * Turning feedback off stores "0" under the screenshot switch key, posts a close event and leaves
 * the service stopped. A plain close restarts the service only when the feedback switch is on.
 */
package net.torromex.smartclass.teacher.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.quamenix.info.libraryapi.RxEvent.RxManager;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.screenshot.ScreenShotGraffitiActivity;
import net.torromex.smartclass.teacher.screenshot.ShakeService;
import net.torromex.smartclass.teacher.screenshot.graffiti.GraffitiParams;
import net.torromex.smartclass.teacher.utils.CacheUtils;
import net.torromex.smartclass.teacher.utils.ToastUtil;

public class FeedbackDialogActivity extends Activity implements View.OnClickListener {

    /**
     * Fixed location of the screenshot handed to the graffiti screen, under the external storage
     * root.
     */
    public String imgPath = Environment.getExternalStorageDirectory() + "/smartclass/img/";
    public String imgName = "screenshot.jpg";
    /**
     * Used to post "event_close_screenshot" when feedback is turned off.
     */
    public RxManager mRxManager = new RxManager();

    @InjectView(R.id.tv_to_feedback)
    TextView tvToFeedback;
    @InjectView(R.id.tv_close_feedback)
    TextView tvCloseFeedback;
    @InjectView(R.id.tv_close)
    TextView tvClose;
    private int orientation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_dialog);
        ButterKnife.inject(this);
        findView();
        initView();
        registerEvents();
        initViewData();

    }

    public void findView() {
    }


    public void initView() {

    }

    public void registerEvents() {
        tvToFeedback.setOnClickListener(this);
        tvCloseFeedback.setOnClickListener(this);
        tvClose.setOnClickListener(this);

        // The service stays stopped while this screen is open; only the close choice can restart
        // it.
        removeShakeService();


    }

    public void initViewData() {
        // Value 2 selects landscape; any other value, including the default 0 when the extra is
        // missing, selects portrait.
        orientation = getIntent().getIntExtra("orientation", 0);
        if (2 == orientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_to_feedback:
                Intent intent = new Intent(this, ScreenShotGraffitiActivity.class);
                GraffitiParams params = new GraffitiParams();
                // After starting the graffiti screen this finishes without restarting the shake
                // service.
                params.mImagePath = imgPath + imgName;
                intent.putExtra("key_graffiti_params", params);
                startActivity(intent);
                finish();
                break;
            case R.id.tv_close_feedback:
                // Persists the off setting as "0" before notifying listeners and stopping the
                // service.
                CacheUtils.getInstance().getACache().put(TeacherApplication.constant_screenshot_switch, "0");
                ToastUtil.showShort(FeedbackDialogActivity.this, "已经关闭摇一摇反馈");

                mRxManager.post("event_close_screenshot", "");
                removeShakeService();
                finish(); break;
            case R.id.tv_close:
                if (TeacherApplication.isFeedbackSwitch()) {
                    addShakeService();
                }
                finish();
                break;
        }

    }

    private void addShakeService() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ShakeService.class);
        startService(intent);
    }

    private void removeShakeService() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ShakeService.class);
        stopService(intent);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
    }
}

package net.torromex.smartclass.teacher.usercenter;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.vicescreen.SelectScreenHelper;

/**
 * Shown when the network dropped the mirror stream: the user restarts mirroring to the same
 * screen, or closes it for good.
 */
public class MirrorResetDialogActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mirror_reset_dialog);
        setFinishOnTouchOutside(false);
        // Configuration.ORIENTATION_LANDSCAPE (2) keeps the dialog in landscape like the screen
        // it was opened from.
        if (2 == getIntent().getIntExtra("orientation", 0)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        findViewById(R.id.tv_mirror_reset).setOnClickListener(this);
        findViewById(R.id.tv_mirror_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_mirror_reset) {
            SelectScreenHelper.jumpToFunctionActivity(this, "classroom_function_screen_sync");
        } else {
            // As when mirroring is quit: the screens are told, the server stops and shaking for
            // feedback works again.
            SelectScreenHelper.stopMirrorServer();
            TeacherApplication.startShakeService();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Only the two buttons close the dialog.
    }
}

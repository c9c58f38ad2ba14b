package net.torromex.smartclass.teacher.acp;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

/**
 * Invisible screen that shows the system permission request for Acp and hands the answer back.
 */
public class AcpActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    static final String EXTRA_PERMISSIONS = "acp_permissions";
    private static final int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a rotation the system request is still open, so it is not asked again.
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            // A cancelled request answers with empty arrays: then all that was asked counts as denied.
            Acp.onRequestResult(permissions.length == 0
                    ? getIntent().getStringArrayExtra(EXTRA_PERMISSIONS) : permissions, grantResults);
            finish();
        }
    }
}

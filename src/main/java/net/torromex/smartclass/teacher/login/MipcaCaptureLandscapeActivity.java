/*
 * Reuses the capture screen, setting isLandscape after base onCreate, before onResume opens the
 * camera.
 */
package net.torromex.smartclass.teacher.login;

import android.os.Bundle;

public class MipcaCaptureLandscapeActivity extends MipcaActivityCapture{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLandscape = true;
    }
}

/*
 * Gives FragmentActivity subclasses a lighter version of BaseActivity's lifecycle wiring, without
 * its network, analytics or dialog helpers. Each instance is registered with the library's
 * ActivityManager while alive, owns an RxManager cleared on destroy, and shows the competitive
 * dialog only when it is the resumed, most recently resumed instance. It also offers a helper that
 * hides the system bars.
 */
package net.torromex.smartclass.teacher.base;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.trello.rxlifecycle.components.support.RxFragmentActivity;
import com.quamenix.info.libraryapi.RxEvent.RxManager;

import net.torromex.smartclass.teacher.entity.CompetitiveInfo;
import net.torromex.smartclass.teacher.utils.Utils;

import rx.functions.Action1;

public abstract class BaseFragmentActivity extends RxFragmentActivity {

    protected RxManager mRxManager = new RxManager();
    private static BaseFragmentActivity lastActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.welsania.libraryutils.ActivityManager.getActivityManager().addActivity(this);
    }
private boolean isResume = false;
    private boolean isCompetitiveRegistered = false;
    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        lastActivity = this;
        // This guard keeps the handler from being added again on later resumes, which would show
        // duplicate dialogs.
        if (!isCompetitiveRegistered) {
        isCompetitiveRegistered = true;
        mRxManager.on("event_competitive_start", new Action1<Object>() {
            @Override
            public void call(Object result) {
                // Registered once, on the first resume; only the resumed, most recently resumed activity
                // shows the dialog; this lastActivity is separate from the one in BaseActivity.
                if(isResume && lastActivity == BaseFragmentActivity.this){
                    Utils.showCompetitiveDialog(getSupportFragmentManager(), "competitiveDialog", (CompetitiveInfo) result);
                }
            }
        });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        com.welsania.libraryutils.ActivityManager.getActivityManager().removeActivity(this);
        mRxManager.clear();
        // Clears the static reference only if no newer activity has replaced it.
        if (lastActivity == this) {
            lastActivity = null;
        }
    }

    /**
     * 隐藏虚拟按键、全屏显示
     */
    protected void hideBottomUIMenuAndFullScreen(){
        // API 12 to 18 hides the navigation and status bars without immersive mode, so any touch
        // brings them back. On API 11 and lower nothing is changed.
        if( Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19 ) {
                View v = this.getWindow().getDecorView();
                v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            // IMMERSIVE_STICKY lets a swipe show the bars for a short time, after which they hide
            // again.
            int uiOptions =  View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }

    }

}

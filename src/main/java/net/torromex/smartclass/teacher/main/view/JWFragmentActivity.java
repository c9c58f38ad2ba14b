/*
 * Base activity that links screens to the classroom's LAN server and mirror-reset dialog. On
 * create it registers a receiver for a mirror-disconnect broadcast, which it unregisters on
 * destroy. Each resume marks the activity as the most recent one in a static field shared by every
 * instance and copies the current configuration to LanServer. Each resume also fetches box info so
 * the LAN group can be joined. A competitive-start event shows its dialog only in the resumed,
 * most recent activity. An overlay-permission request reports its outcome in a toast.
 */
package net.torromex.smartclass.teacher.main.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.quamenix.info.libraryapi.RxEvent.RxManager;
import com.quamenix.info.libraryapi.net.bean.BoxInfoBean;

import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.entity.CompetitiveInfo;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.usercenter.MirrorResetDialogActivity;
import net.torromex.smartclass.teacher.utils.CacheUtils;
import net.torromex.smartclass.teacher.utils.ToastUtil;
import net.torromex.smartclass.teacher.utils.Utils;

import rx.functions.Action1;

public class JWFragmentActivity extends FragmentActivity {

    /**
     * Created with the activity, so the delayed mirror-reset launch runs on that thread's looper.
     */
    private Handler mHandler = new Handler();
    private static String MIRROR_NETWORK_DISCONNECT_ERROR = "mirror.rtsp.network.disconnect";
    private MirrorNetworkReceiver mirrorNetworkReceiver;

    //管理监听事件
    protected RxManager mRxManager = new RxManager();
    private boolean isResume;
    private boolean isCompetitiveRegistered = false;

    /**
     * Shared by every instance, including subclasses, so when several live activities hear the
     * same competitive event only the one that resumed last shows the dialog.
     */
    private static JWFragmentActivity lastActivity;

    private void addMirrorNetworkBroadcast() {
        mirrorNetworkReceiver = new MirrorNetworkReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MIRROR_NETWORK_DISCONNECT_ERROR);
        registerReceiver(mirrorNetworkReceiver, intentFilter);
    }


    private void removeMirrorNetworkBroadcast() {
        // The receiver is only set in onCreate, so this guard avoids unregistering when none was
        // registered.
        if (mirrorNetworkReceiver != null)
            unregisterReceiver(mirrorNetworkReceiver);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addMirrorNetworkBroadcast();

    }

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        lastActivity = this;
        LanServer.configuration = getResources().getConfiguration();
        checkBoxInfo();
        // The listener is added once, on the first resume, and stays through pauses, so the check
        // above decides whether it acts.
        if (!isCompetitiveRegistered) {
        isCompetitiveRegistered = true;
        mRxManager.on("event_competitive_start", new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (isResume && lastActivity == JWFragmentActivity.this)
                    Utils.showCompetitiveDialog(getSupportFragmentManager(), "competitiveDialog", (CompetitiveInfo) o);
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
        removeMirrorNetworkBroadcast();
        mRxManager.clear();
        // Cleared only if no newer activity has resumed since, so destroying an older screen
        // leaves the newer one's claim intact.
        if (lastActivity == this) {
            lastActivity = null;
        }
    }

    private void gotoOpenFloatPermission() {


        String androidSDK = android.os.Build.VERSION.SDK;
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        // The SDK string is parsed to an int, and the package URI is attached only below level 23.
        if (Integer.parseInt(androidSDK) < 23) {
            intent.setData(Uri.parse("package:" + getPackageName()));
        }
        // Request code 1 is the value onActivityResult tests for.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            try {
                // Blocks the calling thread for 500 ms before the permission is checked.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (Utils.checkFloatPermission(this)) {
                ToastUtil.showShort(this, "悬浮窗权限申请成功");
            } else {
                ToastUtil.showShort(this, "悬浮窗权限申请失败，不支持抢答功能！");
            }
        }
    }

    public class MirrorNetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (MIRROR_NETWORK_DISCONNECT_ERROR.equals(action)) {
                // Waits 2000 ms, then opens the reset dialog from the activity that received the
                // broadcast.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Configuration mConfiguration = getResources().getConfiguration(); //获取设置的配置信息
                        Intent ms = new Intent(JWFragmentActivity.this, MirrorResetDialogActivity.class);
                        // NEW_TASK is set on the intent before it is started here.
                        ms.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The current orientation is passed so the dialog receives the screen's
                        // orientation.
                        ms.putExtra("orientation", mConfiguration.orientation);
                        startActivity(ms);
                    }
                }, 2 * 1000);
            }
        }
    }


    public void checkBoxInfo() {
        // Runs only when no snapshot id is set and a school address exists. For example, an id of
        // 0 with an address sends the request, while an id of 5 skips it. Because onResume calls
        // this, the request repeats on every resume until an id is set.
        if (LanServer.mSnapshotId <= 0 && !TextUtils.isEmpty(TeacherApplication.getSchoolAddress())) {
            APIServiceManage.getInstance().getBoxInfo()
                    .subscribe(new Action1<BoxInfoBean>() {
                        @Override
                        public void call(BoxInfoBean mBoxInfoBean) {
                            if (mBoxInfoBean != null) {
                                // The bean is cached under "box_info". Then the socket address is
                                // stored in LanServer before both join calls run, so they see the
                                // new address.
                                CacheUtils.getInstance().getACache().put("box_info", mBoxInfoBean);
                                LanServer.SOCKET_URL = mBoxInfoBean.socketIOAddress;
                                LanServer.getInstance().joinGroup(JWFragmentActivity.this);
                                LanServer.getInstance().joinViceListGroup(JWFragmentActivity.this);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                        }
                    });
        }
    }

}

/*
 * Shows a status screen while a capture, named by the intent extra, is projected, and lets the
 * teacher toggle showing it on a secondary screen or end the projection. The toggle state lives in
 * the static LanServer.isOpenSecondaryScreen: local clicks flip it, socket messages overwrite it,
 * and setSecondaryScreen repaints the button text from it. Two socket listeners are registered in
 * init and removed in onDestroy. A close message finishes the screen, and the back key is
 * swallowed.
 */
package net.torromex.smartclass.teacher.classcontrol;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.socket.emitter.Emitter;

import java.util.HashMap;
import java.util.Map;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.base.BaseActivity;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlSwitchInfo;

public class ShootScreenActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;

    private TextView name_tv;
    private TextView show_other_btn;
    private TextView close_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_shoot_screen);
        // Translucent status bar on API 19 and above.
        if (Build.VERSION.SDK_INT > 18) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        init();
    }

    private void init() {
        name_tv = (TextView) findViewById(R.id.name_tv);
        show_other_btn = (TextView) findViewById(R.id.show_other_btn);
        close_btn = (TextView) findViewById(R.id.close_btn);

        show_other_btn.setOnClickListener(this);
        close_btn.setOnClickListener(this);

        String name = getIntent().getStringExtra("name");
        name_tv.setText(name + "拍摄投屏中...");
        // The secondary-screen toggle is hidden when LanServer reports no secondary screen.
        if (!LanServer.haveSecondaryScreen) {
            show_other_btn.setVisibility(View.GONE);
        }
        // Sets the text from whatever state LanServer already holds, before any message arrives.
        setSecondaryScreen();
        LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_SWITCH_SECONDARY_SCREEN, secondaryScreenSwitchListener);
        LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_CLOSE_SHOOT_SCREEN, controlListener);
    }

    private Emitter.Listener controlListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Any close message finishes the screen; its payload is only logged. finish is posted
            // through name_tv so it runs on the UI thread.
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_CLOSE_SHOOT_SCREEN, args[0].toString());
            name_tv.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        // Removes both listeners that init added.
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_SWITCH_SECONDARY_SCREEN,
                secondaryScreenSwitchListener);
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_CLOSE_SHOOT_SCREEN, controlListener);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == show_other_btn) {
            // Flips the shared static flag, sends the new value as open, then refreshes the text
            // locally without waiting for a reply.
            LanServer.isOpenSecondaryScreen = !LanServer.isOpenSecondaryScreen;
            Map<String, Boolean> dataMap = new HashMap<String, Boolean>();
            if (LanServer.isOpenSecondaryScreen) {
                dataMap.put("open", true);
            } else {
                dataMap.put("open", false);
            }
            LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_SWITCH_SECONDARY_SCREEN, dataMap);
            setSecondaryScreen();
        } else if (v == close_btn) {
            Map<String, String> dataMap = new HashMap<String, String>();
            // Sends close with an empty name, then finishes locally.
            dataMap.put("name", "");
            LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_CLOSE_SHOOT_SCREEN, dataMap);
            finish();
        }
    }

    private void setSecondaryScreen() {
        if (LanServer.isOpenSecondaryScreen) {
            show_other_btn.setText("取消副屏展示");
        } else {
            show_other_btn.setText("展示到副屏");
        }
    }

    private Emitter.Listener secondaryScreenSwitchListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_SWITCH_SECONDARY_SCREEN,
                    args[0].toString());
            Gson gson = new GsonBuilder().create();
            ControlSwitchInfo info = gson.fromJson(args[0].toString(), ControlSwitchInfo.class);
            // The flag is set directly in the callback; only the text update is posted to the UI
            // thread.
            LanServer.isOpenSecondaryScreen = info.open;
            show_other_btn.post(new Runnable() {
                @Override
                public void run() {
                    setSecondaryScreen();
                }
            });
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so in this class the screen closes only through the close
        // button or a close message.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Asks the user to accept or refuse a screenshot request from the person passed in the "name"
 * extra, in a dialog that pops in with a scale and fade. Either button sends {"show": true/false}
 * on EVENT_AGREE_SHOOT_SCREEN through LanServer; accepting also opens ShootScreenActivity with the
 * same name, and refusing just closes. The same event arriving from the other side is handled too:
 * true opens ShootScreenActivity and false closes the dialog. agreeScreenListener is registered in
 * init and removed in onDestroy.
 */
package net.torromex.smartclass.teacher.common;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.socket.emitter.Emitter;

import java.util.HashMap;
import java.util.Map;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.base.BaseActivity;
import net.torromex.smartclass.teacher.classcontrol.ShootScreenActivity;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlShootScreenInfo;

/**
 * Description:截屏dialog
 */

public class ShootScreenDialogActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private View layout_bg;
    private TextView tv_name;
    private View sure_btn;
    private View cancel_btn;
    private View view_layout;
    private String applyName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
        setContentView(R.layout.activity_shoot_screen_dialog);
        // FLAG_TRANSLUCENT_STATUS exists from API 19 onward, hence the check for SDK_INT above 18.
        if(Build.VERSION.SDK_INT > 18){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        init();
    }

    private void init(){
        layout_bg=findViewById(R.id.layout_bg);
        tv_name=(TextView) findViewById(R.id.tv_name);
        sure_btn=findViewById(R.id.sure_btn);
        cancel_btn=findViewById(R.id.cancel_btn);
        sure_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
        view_layout = findViewById(R.id.view_layout);
        applyName = getIntent().getStringExtra("name");
        tv_name.setText(applyName);

        // The dialog grows from half size to full and fades in from transparent over 300 ms,
        // slowing toward the end.
        AnimatorSet scale = new AnimatorSet();
        scale.playTogether(ObjectAnimator.ofFloat(view_layout, "scaleX", 0.5f, 1f),  //x轴的缩放
                ObjectAnimator.ofFloat(view_layout, "scaleY", 0.5f, 1f),   //y轴的缩放
                ObjectAnimator.ofFloat(view_layout, "alpha", 0f, 1f));  //透明度
        scale.setInterpolator(new DecelerateInterpolator());
        scale.setDuration(300);
        scale.start();

        // Registered only after the views and applyName are set, because the listener uses
        // layout_bg and applyName.
        LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_AGREE_SHOOT_SCREEN,agreeScreenListener);
    }

    /**
     * Handles an answer arriving on EVENT_AGREE_SHOOT_SCREEN; args[0] holds JSON text, of which
     * only the show flag is read.
     */
    private Emitter.Listener agreeScreenListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_AGREE_SHOOT_SCREEN, args[0].toString());
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            final ControlShootScreenInfo info = gson.fromJson(args[0].toString(), ControlShootScreenInfo.class);
            if(info.show){
                // Both branches post through layout_bg so that starting the next screen and
                // finishing run on the UI thread, whatever thread called the listener.
                layout_bg.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent =new Intent(mContext, ShootScreenActivity.class);
                        intent.putExtra("name", applyName);
                        startActivity(intent);
                        finish();
                    }
                });
            }else{
                layout_bg.post(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Views are compared by reference with the two stored buttons; a click from any other view
        // does nothing.
        if(v==sure_btn){
            Map<String,Boolean> dataMap = new HashMap<>();
            dataMap.put("show",true);
            LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_AGREE_SHOOT_SCREEN,dataMap);
            Intent intent =new Intent(mContext, ShootScreenActivity.class);
            intent.putExtra("name", applyName);
            startActivity(intent);
            finish();
        }else if(v==cancel_btn){
            Map<String,Boolean> dataMap = new HashMap<>();
            dataMap.put("show",false);
            LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_AGREE_SHOOT_SCREEN,dataMap);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Removed before the base teardown so that an answer arriving later does not reach a
        // destroyed activity.
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_AGREE_SHOOT_SCREEN,agreeScreenListener);
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Every close path, whether a button or an incoming message, hides the background before
        // the activity finishes.
        layout_bg.setVisibility(View.GONE);
        super.finish();
    }
}

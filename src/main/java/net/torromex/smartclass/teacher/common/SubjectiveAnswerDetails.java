/*
 * Shows one student's subjective answer, with name, head image and text taken from intent extras,
 * as a dialog that expands from the tapped row. doAnimator waits for the dialog to be measured,
 * optionally places layout_bg at the row's Y and slides it back, then startAnimator drives
 * setInterpolate from 0 to 1 to grow the dialog and move its inner blocks. Afterwards the compact
 * scroll view is swapped for the full one and the close button appears. Closing sends open=false
 * for this snapshotContentId over LanServer. Incoming EVENT_SUBJECTIVE_ANSWER_SHOW messages pass
 * from showListen through mRxManager to a handler that closes the screen only when the id matches
 * and open is false.
 */
package net.torromex.smartclass.teacher.common;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nineoldandroids.animation.ObjectAnimator;

import io.socket.emitter.Emitter;

import java.util.HashMap;
import java.util.Map;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.RxEvent.EventConfig;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.base.BaseActivity;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.net.lannet.SocketIoRspListener;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlSubjectiveShow;
import net.torromex.smartclass.teacher.utils.ImageUtil;
import net.torromex.smartclass.teacher.utils.ScreenUtil;

import rx.functions.Action1;

public class SubjectiveAnswerDetails extends BaseActivity {
    private Context mContext;
    private View layout_bg;
    private View dialog_layout;
    private View close_btn;
    private View student_info_layout;
    private TextView tv_content;
    private TextView tv_content2;
    private ImageView head_iv;
    private TextView name_tv;
    private ScrollView scrollview;
    private ScrollView scrollview2;
    private View black_layout;
    /**
     * Screen Y of the tapped row, from the "itemY" extra; -1 or 0 skips the slide-in, so only the
     * resize runs.
     */
    private int itemY;
    private ObjectAnimator mAnimator;
    private long snapshotContentId;
    private boolean startAnimator = false;
    /**
     * Duration in ms of both the slide and the resize; the layout changes that follow the resize
     * wait animatorTime + 100.
     */
    private int animatorTime = 350;
    private ViewGroup.LayoutParams bglp;
    private ViewGroup.MarginLayoutParams conlp;
    private ViewGroup.MarginLayoutParams infolp;
    /**
     * Pixel sizes derived by multiplying dip2px(this, 10); if that returns 20, then dp_20 is 40,
     * dp_30 is 60 and dp_90 is 180.
     */
    private int dp_10,dp_20,dp_30,dp_90;

    /**
     * Leaves the view untouched when its layout params carry no margins; otherwise it sets all
     * four margins and requests a new layout pass.
     */
    public void setViewMarginLayoutParams(View mView, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        if (mView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
            p.setMargins(marginLeft, marginTop, marginRight, marginBottom);
            mView.requestLayout();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
        setContentView(R.layout.feedback_info_dialog_layout);
        init();
        // init must run first because close_btn is cast here. When isTablet() is false, the window
        // goes full-screen without a translucent status bar; otherwise the status bar stays
        // translucent and the close button is pinned to the parent's bottom.
        if(!TeacherApplication.isTablet()){
            if(Build.VERSION.SDK_INT > 18){
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else{
            if(Build.VERSION.SDK_INT > 18){
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) close_btn.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            close_btn.setLayoutParams(layoutParams);
        }
    }

    private void init() {
        dp_10=ScreenUtil.dip2px(this,10);
        dp_20=dp_10*2;
        dp_30=dp_10*3;
        dp_90=dp_10*9;
        black_layout = findViewById(R.id.black_layout);
        layout_bg = findViewById(R.id.layout_bg);
        student_info_layout = findViewById(R.id.student_info_layout);
        dialog_layout = findViewById(R.id.dialog_layout);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_content2 = (TextView) findViewById(R.id.tv_content2);
        head_iv = (ImageView) findViewById(R.id.head_iv);
        name_tv = (TextView) findViewById(R.id.name_tv);
        scrollview = (ScrollView) findViewById(R.id.scrollview);
        scrollview2 = (ScrollView) findViewById(R.id.scrollview2);
        close_btn = findViewById(R.id.close_btn);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports over LanServer that this snapshot's answer is closed, sending index -1,
                // before leaving.
                Map<String, Object> dataMap = new HashMap<>();
                dataMap.put("snapshotContentId", snapshotContentId);
                dataMap.put("open", false);
                dataMap.put("index", -1);
                LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_SUBJECTIVE_ANSWER_SHOW, dataMap);
                finish();
            }
        });
        Intent intent = getIntent();
        name_tv.setText(intent.getStringExtra("name"));
        String content = intent.getStringExtra("content");
        tv_content.setText(content);
        tv_content2.setText(content);
        ImageUtil.loadHeadImg(head_iv, intent.getStringExtra("headImageUrl"));
        itemY = intent.getIntExtra("itemY", -1);
        // -1 when the extra is absent; incoming messages are matched against this id.
        snapshotContentId = intent.getLongExtra("snapshotContentId", -1);

        // Kept invisible, though still laid out, until doAnimator sees a measured width, so the
        // dialog is not shown in its final place before the slide.
        layout_bg.setVisibility(View.INVISIBLE);
        // Receives the raw JSON string relayed by showListen.
        mRxManager.on(EventConfig.EVENT_SUBJECTIVE_ANSWER_SHOW_RX, new Action1<Object>() {
            @Override
            public void call(Object args) {
                LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_SUBJECTIVE_ANSWER_SHOW, (String) args);
                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.create();
                final ControlSubjectiveShow info = gson.fromJson((String) args, ControlSubjectiveShow.class);
                // Messages for other snapshots are ignored, and a matching one with open true
                // leaves the screen as it is.
                if (info.snapshotContentId == snapshotContentId) {
                    layout_bg.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!info.open) {
                                finish();
                            }
                        }
                    });
                }
            }
        });
        // The Rx handler is set up before showListen is registered, so relayed messages already
        // have a receiver.
        doAnimator();
        addListener();
    }

    @Override
    public void finish() {
        layout_bg.setVisibility(View.GONE);
        black_layout.setVisibility(View.GONE);
        super.finish();
    }

    /**
     * Forwards each EVENT_SUBJECTIVE_ANSWER_SHOW payload to mRxManager instead of handling it
     * here; the handler set up in init parses the payload and acts on it.
     */
    private Emitter.Listener showListen = new SocketIoRspListener(LanServer.EVENT_SUBJECTIVE_ANSWER_SHOW) {
        @Override
        public void callBack(String args) {
            mRxManager.post(EventConfig.EVENT_SUBJECTIVE_ANSWER_SHOW_RX, args);
        }
    };

    @Override
    protected void onDestroy() {
        // Unregistered before the base teardown so that no message is forwarded after destruction.
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_SUBJECTIVE_ANSWER_SHOW, showListen);
        super.onDestroy();
    }

    private void addListener() {
        LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_SUBJECTIVE_ANSWER_SHOW, showListen);
    }

    private void doAnimator() {
        // The width is 0 until the first layout pass; the else branch polls every 50 ms until the
        // dialog has been measured.
        if (dialog_layout.getWidth() > 0) {
            layout_bg.setVisibility(View.VISIBLE);
            black_layout.setVisibility(View.VISIBLE);
            if (itemY > 0) {
                int[] location = new int[2];
                layout_bg.getLocationOnScreen(location);
                int y = location[1];
                // Distance from the dialog's top to the row, less 30 dp: with itemY 800, a screen
                // top of 200 and 30 dp equal to 60 px, moveY is 540.
                final int moveY = itemY - (y + ScreenUtil.dip2px(mContext, 30));
                AnimatorSet translationIn = new AnimatorSet();
                translationIn.playTogether(
                        android.animation.ObjectAnimator.ofFloat(layout_bg, "translationY", moveY, moveY)
                );
                // Zero duration from moveY to moveY places the dialog over the row at once, before
                // the delayed slide back to 0.
                translationIn.setDuration(0);
                translationIn.start();
                layout_bg.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AnimatorSet translationIn = new AnimatorSet();
                        translationIn.playTogether(
                                android.animation.ObjectAnimator.ofFloat(layout_bg, "translationY", moveY, 0)
                        );
                        translationIn.setInterpolator(new DecelerateInterpolator());
                        translationIn.setDuration(animatorTime);
                        translationIn.start();
                    }
                }, 350);
                // Fires at the same 350 ms as the slide, so the resize runs while the dialog moves
                // up.
                layout_bg.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startAnimator();
                    }
                }, 350);
            } else {
                // Without a row position there is no slide, and the resize starts after 650 ms.
                layout_bg.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startAnimator();
                    }
                }, 650);
            }
        } else {
            // 布局尚未完成测量，稍后重试
            dialog_layout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doAnimator();
                }
            }, 50);
        }
    }

    /**
     * Start and end values for setInterpolate; the start values are read from the current layout
     * in startAnimator, which also sets the end values.
     */
    private int bgH = 0;
    private int bgW = 0;
    private int bgEndH = 0;
    private int bgEndW = 0;
    private int infoLM = 0;
    private int infoEndLM = 0;
    private int infoTM = 0;
    private int infoEndTM = 0;
    private int conLM = 0;
    private int conEndLM = 0;
    private int conTM = 0;
    private int conEndTM = 0;
    private float tSize = 0;
    private float tEndSize = 0;

    /**
     * mAnimator calls this on each frame through the property name "interpolate", so it must keep
     * this name and stay public. Each value moves linearly: with bgW 300, bgEndW 1120 and
     * interpolate 0.5, the width is 710. bglp, infolp and conlp must already be set by
     * startAnimator.
     */
    public void setInterpolate(float interpolate) {
        bglp.width = (int) (bgW + (bgEndW - bgW) * interpolate);
        bglp.height = (int) (bgH + (bgEndH - bgH) * interpolate);
        dialog_layout.setLayoutParams(bglp);

        infolp.leftMargin = (int) (infoLM + (infoEndLM - infoLM) * interpolate);
        infolp.topMargin = (int) (infoTM + (infoEndTM - infoTM) * interpolate);
        student_info_layout.setLayoutParams(infolp);

        conlp.leftMargin = (int) (conLM + (conEndLM - conLM) * interpolate);
        conlp.topMargin = (int) (conTM + (conEndTM - conTM) * interpolate);
    }

    private void startAnimator() {
        // The dialog's final size is 560 × 360 dp.
        bgEndH = ScreenUtil.dip2px(mContext, 360);
        bgEndW = ScreenUtil.dip2px(mContext, 560);
        tEndSize = ScreenUtil.dip2px(mContext, 18);
        // Cancels a resize that is still running so that two animators do not write the same
        // layout params.
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
        // Start values come from the dialog as it is currently laid out, so the growth begins from
        // its compact size.
        bglp = dialog_layout.getLayoutParams();
        bgH = dialog_layout.getHeight();
        bgW = dialog_layout.getWidth();

        conlp = (ViewGroup.MarginLayoutParams) tv_content.getLayoutParams();
        conLM = conlp.leftMargin;
        conEndLM = ScreenUtil.dip2px(mContext, 45);
        conTM = conlp.topMargin;
        conEndTM = ScreenUtil.dip2px(mContext, 70);

        infolp = (ViewGroup.MarginLayoutParams) student_info_layout.getLayoutParams();
        infoLM = infolp.leftMargin;
        // Centres the info block in the dialog's current width and ends its top margin at 0: a 600
        // px dialog with a 200 px block gives 200.
        infoEndLM = (dialog_layout.getWidth() - student_info_layout.getWidth()) / 2;
        infoEndTM = 0;
        infoTM = infolp.topMargin;

        mAnimator = ObjectAnimator.ofFloat(SubjectiveAnswerDetails.this, "interpolate", 0f, 1f);
        mAnimator.setDuration(animatorTime);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.start();
        // Runs 100 ms after the resize ends, when setInterpolate has already written its final
        // values.
        layout_bg.postDelayed(new Runnable() {
            @Override
            public void run() {
                // When isTablet() is false, this switches to full-screen, centres the info block,
                // sets layout_bg's side margins to 90 dp and puts a 30 dp close button at the top
                // right; otherwise it only centres the block.
                if (!TeacherApplication.isTablet()) {
                    if (Build.VERSION.SDK_INT > 18) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    }
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);

                    RelativeLayout.LayoutParams imgParams= (RelativeLayout.LayoutParams)
                            student_info_layout.getLayoutParams();
                    imgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    student_info_layout.setLayoutParams(imgParams);

                    setViewMarginLayoutParams(close_btn,0,dp_20,dp_90/2,0);
                    setViewMarginLayoutParams(layout_bg,dp_90,dp_20,dp_90,0);

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) close_btn.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams.width=dp_30;
                    layoutParams.height=dp_30;
                    close_btn.setLayoutParams(layoutParams);
                } else {
                    RelativeLayout.LayoutParams imgParams= (RelativeLayout.LayoutParams)
                            student_info_layout.getLayoutParams();
                    imgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    student_info_layout.setLayoutParams(imgParams);
                }
                // The long-form scroll view replaces the compact one, and the close button appears
                // only now that the dialog is at full size.
                scrollview.setVisibility(View.GONE);
                scrollview2.setVisibility(View.VISIBLE);
                close_btn.setVisibility(View.VISIBLE);
            }
        }, animatorTime + 100);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the screen closes only through the close button or a matching
        // remote message.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Shows one student's subjective answer, optionally after a random-draw animation. onCreate reads
 * the answer list and the chosen answer from the intent; init binds views, loads the answer into a
 * read-only rich editor and registers for LAN show events. onResume then either plays the draw or
 * goes straight to the answer. The draw runs on mHandler using count, lastIndex and maxIndex: it
 * flashes random names, lands on the chosen answer and cross-fades to the answer panel. The screen
 * closes on the close button, a matching show event with open false, or the
 * subjective_answer_close bus event.
 */
package net.torromex.smartclass.teacher.common;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nineoldandroids.animation.ValueAnimator;
import com.welsania.libraryutils.ScreenUtil;

import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import jp.wasabeef.richeditor.RichEditor;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.RxEvent.EventConfig;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.base.BaseActivity;
import net.torromex.smartclass.teacher.classcontrol.adapter.AnswerList;
import net.torromex.smartclass.teacher.homework.view.JWRichEditor;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.net.lannet.SocketIoRspListener;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlSubjectiveShow;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ExamSubmitAnswer;
import net.torromex.smartclass.teacher.utils.HtmlFilterUtil;
import net.torromex.smartclass.teacher.utils.ImageUtil;

import rx.functions.Action1;

public class NewSubjectiveAnswerDetails extends BaseActivity implements View.OnClickListener {
    private Context mContext;

    /**
     * This is the number of draw ticks left. Each tick swaps the shown name, the last tick shows
     * the chosen answer, and at 0 the answer panel fades in.
     */
    private int count = 10;//抽取答案的时间
    private final static int MSG_REFRESH_USER_INFO = 121;
    private final static int MSG_SHOW_EXTRACT_ANSWER = 123;

    /**
     * maxIndex is the answerList size and serves as the random bound. lastIndex is the entry
     * currently on the draw panel; it starts at 0 because init shows answerList.get(0).
     */
    private int maxIndex = 1;
    private int lastIndex = 0;

    private RelativeLayout rlExtractUser;
    private RelativeLayout rlExtractAnswer;
    private TextView extractName;
    private ImageView extractIcon;
    private ImageView closeBtn;

    private List<ExamSubmitAnswer> answerList = new ArrayList<>();
    private ExamSubmitAnswer answer;

    private ValueAnimator valueAnimator;

    /**
     * Copied from the chosen answer's questionId; it is compared with incoming show events and
     * sent in the close message.
     */
    private long snapshotContentId;

    private boolean isShowAnswer = false;
    private boolean isFromExamLib = false;

    private ImageView ivSelectIcon;
    private TextView tvSelectName;
    private JWRichEditor tvSubjectAnswer;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.new_feedback_info_dialog_layout);

        AnswerList answerLists = (AnswerList) getIntent().getSerializableExtra("answerLists");
        answer = (ExamSubmitAnswer) getIntent().getSerializableExtra("answer");
        isShowAnswer = getIntent().getBooleanExtra("isShowAnswer", false);
        isFromExamLib = getIntent().getBooleanExtra("isFromExamLib", false);

        if (answerLists != null && answerLists.answerList != null && answerLists.answerList.size() > 0) {
            answerList.addAll(answerLists.answerList);
        }
        // Without a chosen answer nothing can be shown, so the activity closes before init touches
        // any view.
        if (answer == null) {
            this.finish();
            return;
        }
        snapshotContentId = answer.questionId;
        // Guarantees at least one entry, so maxIndex is at least 1 for Random.nextInt and init can
        // read answerList.get(0).
        if (answerList.size() <= 0) {
            answerList.add(answer);
        }
        maxIndex = answerList.size();
        init();
        // When isTablet is false, the window goes fullscreen and the method returns early, keeping
        // the layout's own sizes. Only the tablet path gets the translucent status bar and the
        // enlarged margins and sizes below.
        if(!TeacherApplication.isTablet()){
        if (Build.VERSION.SDK_INT > 18) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            return;
        }
        if (Build.VERSION.SDK_INT > 18) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlExtractAnswer.getLayoutParams();
        params.topMargin = ScreenUtil.dip2px(mContext,80);
        params.leftMargin = ScreenUtil.dip2px(mContext,150);
        params.rightMargin = ScreenUtil.dip2px(mContext,150);
        params.bottomMargin = ScreenUtil.dip2px(mContext,120);
        rlExtractAnswer.setLayoutParams(params);

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) rlExtractUser.getLayoutParams();
        params2.width = ScreenUtil.dip2px(mContext,305);
        params2.height = ScreenUtil.dip2px(mContext,252);
        rlExtractUser.setLayoutParams(params2);

        LinearLayout.LayoutParams extractIconParams = (LinearLayout.LayoutParams) extractIcon.getLayoutParams();
        extractIconParams.width = ScreenUtil.dip2px(mContext, 50);
        extractIconParams.height = ScreenUtil.dip2px(mContext, 50);
        extractIcon.setLayoutParams(extractIconParams);

        extractName.setTextSize(28);
    }

    /**
     * 设置布局距离
     *
     * @param mView
     * @param marginLeft
     * @param marginTop
     * @param marginRight
     * @param marginBottom
     */
    public void setViewMarginLayoutParams(View mView, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        // Does nothing when the view's layout params carry no margins.
        if (mView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
            p.setMargins(marginLeft, marginTop, marginRight, marginBottom);
            mView.requestLayout();
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_REFRESH_USER_INFO) {
                // Ticks with count above 1 pick a random entry. For example, with 3 answers and
                // lastIndex 2, a draw of 2 is bumped past the end and wraps to 0, so the name
                // visibly changes. With a single answer every draw is 0, which equals lastIndex,
                // so the name never changes.
                if (count > 1) {
                    int index = random.nextInt(maxIndex);
                    if (index == lastIndex) {
                        if (index < maxIndex - 1) {
                            index += 1;
                        } else {
                            index = 0;
                        }
                    }
                    if (index >= maxIndex) {
                        index = maxIndex - 1;
                    }
                    if (lastIndex != index) {
                        lastIndex = index;
                        ImageUtil.loadHeadImg(extractIcon, answerList.get(index).headImageUrl);
                        extractName.setText(answerList.get(index).name);
                    }
                } else {
                    // The final tick (count 1) always lands on the chosen answer, whatever the
                    // random ticks showed.
                    ImageUtil.loadHeadImg(extractIcon, answer.headImageUrl);
                    extractName.setText(answer.name);
                }
                // Starting from count 10, this gives nine random ticks and one final tick 333 ms
                // apart, then the answer panel 500 ms after the last tick.
                count--;
                if (count <= 0) {
                    mHandler.sendEmptyMessageDelayed(MSG_SHOW_EXTRACT_ANSWER, 500);
                } else {
                    mHandler.sendEmptyMessageDelayed(MSG_REFRESH_USER_INFO, 333);
                }
            } else if (msg.what == MSG_SHOW_EXTRACT_ANSWER) {//显示当前抽中答案的时候
                startAnimator();
            }
        }
    };
    private Random random = new Random();


    /**
     * The socket listener only forwards the raw JSON string to the Rx bus; the subscription in
     * init parses it and acts on it.
     */
    private Emitter.Listener showListen = new SocketIoRspListener(LanServer.EVENT_SUBJECTIVE_ANSWER_SHOW) {
        @Override
        public void callBack(String args) {
            mRxManager.post(EventConfig.EVENT_SUBJECTIVE_ANSWER_SHOW_RX, args);
        }
    };

    private void init() {
        rlExtractUser = (RelativeLayout) findViewById(R.id.rl_extract_answer);
        extractIcon = (ImageView) findViewById(R.id.iv_extract_icon);
        extractName = (TextView) findViewById(R.id.tv_extract_name);

        rlExtractAnswer = (RelativeLayout) findViewById(R.id.rl_extract_answer_view);
        ivSelectIcon = (ImageView) findViewById(R.id.head_iv);
        tvSelectName = (TextView) findViewById(R.id.name_tv);
        closeBtn = (ImageView) findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(this);

        tvSubjectAnswer = (JWRichEditor) findViewById(R.id.jwre_answer_content);

        // Disabling both the editor and its input makes the rich editor a read-only display of the
        // answer HTML.
        tvSubjectAnswer.setEditorFontSize(13);
        tvSubjectAnswer.setTextColor(0xff091930);
        tvSubjectAnswer.setEnabled(false);
        tvSubjectAnswer.setInputEnabled(false);
        tvSubjectAnswer.setJWWebViewClient();
        tvSubjectAnswer.setOnInitialLoadListener(new RichEditor.AfterInitialLoadListener() {
            @Override
            public void onAfterInitialLoad(boolean isReady) {
                synchronized (NewSubjectiveAnswerDetails.this) {
                }
            }
        });

        // Any post of this event on the bus closes the screen, whatever its payload.
        mRxManager.on("subjective_answer_close", new Action1<Object>() {
            @Override
            public void call(Object o) {
                finish();
                return;
            }
        });
        mRxManager.on(EventConfig.EVENT_SUBJECTIVE_ANSWER_SHOW_RX, new Action1<Object>() {
            @Override
            public void call(Object args) {
                LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_SUBJECTIVE_ANSWER_SHOW, (String) args);

                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();
                final ControlSubjectiveShow info = gson.fromJson((String) args, ControlSubjectiveShow.class);
                // Events for other questions are ignored. finish is posted to the close button so
                // that it runs on the UI thread.
                if (info.snapshotContentId == snapshotContentId) {
                    closeBtn.post(new Runnable() {
                        @Override
                        public void run() {
                            // An event with open true for the same question leaves the screen
                            // open.
                            if (!info.open) {
                                finish();
                            }
                        }
                    });
                }
            }
        });
        // The draw panel starts on the first list entry, matching the initial lastIndex of 0.
        ImageUtil.loadHeadImg(extractIcon, answerList.get(0).headImageUrl);
        extractName.setText(answerList.get(0).name);

        ImageUtil.loadHeadImg(ivSelectIcon, answer.headImageUrl);
        tvSelectName.setText(answer.name);
        tvSubjectAnswer.setHtml(HtmlFilterUtil.getNewContent(answer.content, 50));
        // showListen is held in a field so that the same instance can be unregistered in
        // onDestroy.
        LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_SUBJECTIVE_ANSWER_SHOW, showListen);

        initAnimator();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An answer that has already been drawn skips the draw: the draw panel is hidden and the
        // cross-fade shows the answer panel at once.
        if (isShowAnswer) {//如果是已经抽取的答案唱就显示答案
            rlExtractUser.setVisibility(View.GONE);
            startAnimator();
        } else {
            // The pending-message check keeps a resume from starting a second tick chain. A count
            // of 0 means the draw has already finished, so it is not replayed.
            if (count > 0 && !mHandler.hasMessages(MSG_REFRESH_USER_INFO)) {//如果需要抽取发中的答案人 就显示抽取的dialog 反之亦然
                mHandler.sendEmptyMessageDelayed(MSG_REFRESH_USER_INFO, 360);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removing pending ticks stops the handler from touching views or starting the animator
        // after destruction. The socket listener is detached using the same instance registered in
        // init.
        mHandler.removeMessages(MSG_REFRESH_USER_INFO);
        mHandler.removeMessages(MSG_SHOW_EXTRACT_ANSWER);
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_SUBJECTIVE_ANSWER_SHOW, showListen);
        super.onDestroy();
    }

    private void initAnimator() {
        // Animates from 0 to 1 over 360 ms, once. For example, at 0.25 the draw panel has alpha
        // 0.75 and the answer panel 0.25; at 1 the draw panel is set to GONE.
        valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimator.setDuration(360);
        valueAnimator.setRepeatCount(0);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float currentValue = (Float) animation.getAnimatedValue();
                if (currentValue < 1) {
                    rlExtractUser.setAlpha(1-currentValue);
                    rlExtractAnswer.setAlpha(currentValue);
                    rlExtractAnswer.setVisibility(View.VISIBLE);
                } else {
                    rlExtractAnswer.setAlpha(1);
                    rlExtractUser.setVisibility(View.GONE);
                    rlExtractAnswer.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void startAnimator() {
        valueAnimator.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back press is swallowed, so the screen only closes through the close button or the
        // close events.
        return keyCode == KeyEvent.KEYCODE_BACK ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                // From the exam library, the whole answer is sent as JSON, with open set to false,
                // inside a custom exam action. Otherwise a show message with open false and index
                // -1 is sent for this snapshotContentId.
                if (isFromExamLib) {
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("module", LanServer.EVENT_EXAM_MODULE);
                    dataMap.put("action", LanServer.EVENT_EXAM_SHOW_SUBJECTIVE_RESULT);
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson gson = gsonBuilder.create();
                    answer.open = false;
                    dataMap.put("data", gson.toJson(answer));
                    LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_CUSTOM_ACTION, dataMap);
                } else {
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("snapshotContentId", snapshotContentId);
                    dataMap.put("open", false);
                    dataMap.put("index", -1);
                    LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_SUBJECTIVE_ANSWER_SHOW, dataMap);
                }
                // The screen closes locally right away, without waiting for a matching show event.
                finish();
                break;
        }
    }
}

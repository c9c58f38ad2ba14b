/*
 * Teacher-side view for a vote question: it shows the stem and options, pushes the vote to
 * students over the LAN after a server call, then tallies answers into per-option counts and
 * answered/unanswered name grids. The constructors build both panels, then updataView picks the
 * unpushed, counting or ended state from isPush, isPublish and the wareSocketInfoMap. Outgoing
 * actions are recorded by sendMessageStart, and their UI follow-ups run only when a matching
 * successful "event_send_finish" arrives. Incoming JSON actions are routed by eventDetail; answers
 * are saved with CourseTableHelper and replayed when the counting state is built, and a
 * five-second Timer refreshes the signed-in count.
 */
package net.torromex.smartclass.teacher.classcontrol.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jaeger.ninegridimageview.ItemImageClickListener;
import com.jaeger.ninegridimageview.NineGridImageView;
import com.previewlibrary.GPreviewBuilder;
import com.quamenix.info.libraryapi.net.bean.ExamImage;
import com.quamenix.info.libraryapi.net.bean.ExamOrVoteImageBean;
import com.quamenix.info.libraryapi.net.bean.PushExamBean;

import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.RxEvent.EventConfig;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.classcontrol.ExamDetailActivity;
import net.torromex.smartclass.teacher.classcontrol.main.module.courseware.ClassCoursewareModel;
import net.torromex.smartclass.teacher.common.bean.UserViewInfo;
import net.torromex.smartclass.teacher.common.dialog.EditDialog;
import net.torromex.smartclass.teacher.common.dialog.NamePickerDialog;
import net.torromex.smartclass.teacher.common.dialog.PickerDialog;
import net.torromex.smartclass.teacher.common.dialog.TestingSetTimeDialog;
import net.torromex.smartclass.teacher.common.photoview.CustomPhotoPreviewActivity;
import net.torromex.smartclass.teacher.common.photoview.UserFragment;
import net.torromex.smartclass.teacher.common.recycler.RecyclerAdapter;
import net.torromex.smartclass.teacher.common.view.CountDownView;
import net.torromex.smartclass.teacher.common.view.MyGridView;
import net.torromex.smartclass.teacher.common.view.MyListView;
import net.torromex.smartclass.teacher.db.CourseTableHelper;
import net.torromex.smartclass.teacher.entity.RetryEventInfo;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.net.bean.BaseJWSBean;
import net.torromex.smartclass.teacher.net.bean.JWTeacherCourseware;
import net.torromex.smartclass.teacher.net.bean.JWTeacherCoursewareInfo;
import net.torromex.smartclass.teacher.net.bean.StudentInfo;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.BaseExamInfo;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlExtractResult;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ExamSubmitAnswer;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.PushExamInfo;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.WareSocketInfo;
import net.torromex.smartclass.teacher.utils.DynamicCourseUtil;
import net.torromex.smartclass.teacher.utils.GridSpacingItemDecoration;
import net.torromex.smartclass.teacher.utils.NetUtil;
import net.torromex.smartclass.teacher.utils.ScreenUtil;
import net.torromex.smartclass.teacher.utils.StringUtil;
import net.torromex.smartclass.teacher.utils.TextViewUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ExamVote extends CoursewareView implements View.OnClickListener {

    /**
     * Host activity, used for dialogs, its fragment manager, runOnUiThread, and finish when the
     * vote view is closed.
     */
    private ExamDetailActivity mContext;
    private View no_push_layout, push_btn, push_layout, subjectBtn, countBtn, drawBtn, endBtn, push_column_layout, push_question_layout;
    private RecyclerView questionPushedView,questionView;
    private QuestionAdapter questionAdapter;
    private TextView answerNumTV, questionTitle, tvCloseExam, push_title_text;
    protected NineGridImageView<UserViewInfo> nglTitleContent, nglPushTitleContent;
    private ProgressBar answer_progressbar;
    private TextView answer_count;
    private MyListView answersListview;
    private MyGridView unAnswerGV, answerGV;
    private CountDownView timeView;
    private TestingNameGVAdapter unAnswerAdapter, answerAdapter;
    private JWTeacherCoursewareInfo mTeacherCoursewareInfo;
    private VoteAnswerLVAdapter voteAnswerLVAdapter;
    /**
     * unAnswerList and answerList hold the student names shown by the two name grids; the code
     * edits them in place and then notifies the matching adapter. voteAnswers holds one
     * "optionName   optionValue" label per entry of mTeacherCoursewareInfo.list, including the
     * stem row at index 0.
     */
    private List<String> unAnswerList, voteAnswers, answerList;
    /**
     * Vote counts at the same indexes as voteAnswers and mTeacherCoursewareInfo.list;
     * updateAnswerInfo increments them by index, so this list must be at least as long as the
     * option list or List.set throws.
     */
    private List<Integer> voteNums;
    /**
     * userIds already tallied; a second submission from the same userId, whether it arrives live
     * or is replayed from the database, is ignored.
     */
    private List<Long> answerUserList;
    /**
     * voteCount is the number of distinct students tallied; studentCount is the denominator, the
     * number of signed-in students, which updateStudentList can change while the vote runs.
     */
    private int voteCount = 0, studentCount = 0;
    private TextView title_text;
    private TestingSetTimeDialog testingSetTimeDialog;
    /**
     * Countdown length in milliseconds read by setPushState: 0 shows the vote as ended, a negative
     * value shows it as unlimited, a positive value starts the countdown. Example: a 1.5-minute
     * task gives 90000.
     */
    private int downTime = 0;
    private RelativeLayout rlBtnView;
    /**
     * True once answering is treated as over; the close button then closes without the
     * confirmation dialog and sends the close action itself.
     */
    private boolean isCountdownTime = false;
    private GestureDetector mTapDetector;
    private Handler mHandler = new Handler();
    private long snapshotContentId;
    private String line_feeds = "\n\n";
    private RelativeLayout layout_common_main;
    private TextView randomBtn;
    private NamePickerDialog namePickerDialog;
    /**
     * Starts as the courseware's questionId and is replaced by the id returned from pushQuestion;
     * incoming messages whose questionId differs are ignored, and it is the key of this question's
     * wareSocketInfoMap entry.
     */
    private int questionId;
    /**
     * Set from the type in the push response and sent as sourceType in every outgoing
     * BaseExamInfo.
     */
    private int type;
    private RelativeLayout layout_content;
    /**
     * View phase: 1 pushed and counting, 2 question panel or ended, 3 statistics panel.
     * updataView, setPushState and setResultState only raise it; showQuestionView lowers 3 to 2.
     */
    private int status = 0;
    private int sourceType;
    /**
     * Action of the last outgoing message; the send-finish handler uses it to choose the follow-up
     * step and then resets it to "".
     */
    private String currentAction;
    /**
     * Pending outgoing event; a send-finish event is acted on only when its event name and tag
     * equal these, and the field is cleared only on a successful send.
     */
    private RetryEventInfo retryEventInfo;
    private EditDialog editDialog;
    /**
     * Lets setPushState run its body once, even if both the local push confirmation and an
     * incoming push message reach it.
     */
    private boolean ispush = false;
    private Timer timer;
    /**
     * Task length in minutes chosen in the time dialog; written to the shared map as taskTime once
     * the push send is confirmed.
     */
    private double time;
    /**
     * Periodic student check scheduled on timer; stopTimer cancels and nulls both fields.
     */
    private TimerTask timerCheckStudent;
    private LinearLayout llAnalysis;
    private TextView tvAnalysis;
    /**
     * Set in initView to a third of the screen width minus 40dp and passed as the image width when
     * the analysis images are laid out.
     */
    public int imgWidth; //图片编辑宽
    private MyGridView gvAnalysis;

    private Emitter.Listener startExtractresult = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_START_EXTRACT, args[0].toString());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (namePickerDialog != null && namePickerDialog.isShowing()) {
                        showNamePicker("");
                    }
                }
            });
        }
    };

    private Emitter.Listener showExtractresult = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_RESULT_EXTRACT, args[0].toString());
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            final ControlExtractResult info = gson.fromJson(args[0].toString(), ControlExtractResult.class);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String headUrl = "";
                    for (StudentInfo studentInfo : LanServer.mStudentInfoList) {
                        if (info.name.equals(studentInfo.studentName)) {
                            headUrl = studentInfo.headImageUrl;
                        }
                    }
                    showNamePicker(info.name, headUrl);
                }
            });
        }
    };

    private Emitter.Listener closeExtractresult = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_CLOSE_EXTRACT, args[0].toString());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    hideNamePicker();
                }
            });
        }
    };

    private Emitter.Listener pushTask = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            pushTask(args[0].toString());
        }
    };

    private Emitter.Listener showResultLsn = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            showResult(args[0].toString());
        }
    };

    private Emitter.Listener showQuestionLsn = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            showQuestion(args[0].toString());
        }
    };

    private Emitter.Listener submitAnswer = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            submit(args[0].toString());
        }
    };

    private Emitter.Listener endTaskLsn = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            endVote();
        }
    };

    /**
     * Builds the view with the vote layout and no task time, so downTime stays 0 unless updataView
     * restores a remaining time from the wareSocketInfoMap. initView must run before
     * registerEvents, which attaches a listener to push_btn, and before updataView, which fills
     * the views.
     */
    public ExamVote(ExamDetailActivity context, JWTeacherCoursewareInfo teacherCoursewareInfo) {
        super(context);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.courseware_vote_layout, this);
        snapshotContentId = LanServer.mSnapshotId;
        mTeacherCoursewareInfo = teacherCoursewareInfo;
        questionId = (int) mTeacherCoursewareInfo.questionId;
        sourceType = mTeacherCoursewareInfo.sourceType;
        initView();
        registerEvents();
        updataView(mTeacherCoursewareInfo);
    }

    /**
     * Builds the view with the exam-vote layout and a task time in minutes: taskTime 2 gives
     * downTime 60 * 2 * 1000 = 120000 ms. Fractions survive because the float product is cast to
     * int only at the end, so 0.5 gives 30000.
     */
    public ExamVote(ExamDetailActivity context, JWTeacherCoursewareInfo teacherCoursewareInfo, float taskTime) {
        super(context);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.courseware_exam_vote_layout, this);
        snapshotContentId = LanServer.mSnapshotId;
        mTeacherCoursewareInfo = teacherCoursewareInfo;
        questionId = (int) mTeacherCoursewareInfo.questionId;
        sourceType = mTeacherCoursewareInfo.sourceType;
        downTime = (int) (60 * taskTime * 1000);
        initView();
        registerEvents();
        updataView(mTeacherCoursewareInfo);

    }

    private void initView() {
        rlBtnView = (RelativeLayout) findViewById(R.id.rl_btn_view);
        tvCloseExam = (TextView) findViewById(R.id.tv_close_btn);
        tvCloseExam.setOnClickListener(this);
        tvCloseExam.setVisibility(View.VISIBLE);
        randomBtn = (TextView) findViewById(R.id.tv_random_btn);
        randomBtn.setOnClickListener(this);
        // Single taps on the option lists and name grids are turned into mSvListener clicks by
        // SingleTapDetector.
        mTapDetector = new GestureDetector(getContext(), new SingleTapDetector());
        // One adapter serves both the unpushed and the pushed option lists, so it must exist
        // before initNopushLayout and initPushLayout attach it.
        questionAdapter = new QuestionAdapter();

        llAnalysis = (LinearLayout) findViewById(R.id.ll_analysis_view);
        tvAnalysis = (TextView) findViewById(R.id.tv_interaction_analysis);
        gvAnalysis = (MyGridView) findViewById(R.id.analysis_image_gv);

        // Example: a 1080 px wide screen at 3 px per dp gives (1080 - 120) / 3 = 320 px per image,
        // three images to a row.
        imgWidth = (ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 40f)) / 3;

        //未推送界面
        initNopushLayout();
        //推送后界面
        initPushLayout();
        /**
         * 手机端适配
         */
        if (!TeacherApplication.isTablet()) {
            // Phone layout: single line breaks, smaller margins and buttons, and three-column name
            // grids. This block must follow initPushLayout and initNopushLayout, which assign
            // layout_common_main, layout_content, push_btn and the grids it resizes.
            line_feeds = "\n";
            int dp_30 = ScreenUtil.dip2px(mContext, 30);
            int dp_10 = ScreenUtil.dip2px(mContext, 10);
            setViewMarginLayoutParams(layout_common_main, dp_30, dp_30, dp_30, dp_30);
            setViewMarginLayoutParams(layout_content, dp_30, dp_30 * 2, dp_30, dp_10);
            setViewMarginLayoutParams(push_btn, 0, dp_10, 0, dp_10);
            setViewPadding(layout_content, dp_30 * 2, dp_30, dp_30 * 2, dp_30);

            ViewGroup.LayoutParams params = push_btn.getLayoutParams();
            params.height = ScreenUtil.dip2px(mContext, 35);
            params.width = ScreenUtil.dip2px(mContext, 70);
            push_btn.setLayoutParams(params);

            RelativeLayout.LayoutParams paramsClose = (RelativeLayout.LayoutParams) tvCloseExam.getLayoutParams();
            paramsClose.height = ScreenUtil.dip2px(mContext, 35);
            paramsClose.width = ScreenUtil.dip2px(mContext, 70);
            paramsClose.rightMargin = ScreenUtil.dip2px(mContext, 60);
            tvCloseExam.setLayoutParams(paramsClose);

            RelativeLayout.LayoutParams paramsRandom = (RelativeLayout.LayoutParams) randomBtn.getLayoutParams();
            paramsRandom.height = ScreenUtil.dip2px(mContext, 35);
            paramsRandom.width = ScreenUtil.dip2px(mContext, 70);
            paramsRandom.leftMargin = ScreenUtil.dip2px(mContext, 70);
            randomBtn.setLayoutParams(paramsRandom);

            RelativeLayout.LayoutParams btnViewRel = (RelativeLayout.LayoutParams) rlBtnView.getLayoutParams();
            btnViewRel.bottomMargin = ScreenUtil.dip2px(mContext, 45);
            rlBtnView.setLayoutParams(btnViewRel);

            answerGV.setNumColumns(3);
            unAnswerGV.setNumColumns(3);
        }

        // Leaving synchronisation tears the view down, which also stops the student-check timer.
        mRxManager.on("event_exit_synchro", new Action1() {
            @Override
            public void call(Object o) {
                releaseView();
            }
        });

        // When all popups are to be closed, the name picker and the time dialog are dismissed if
        // they are showing.
        mRxManager.on("event_close_all_ppw", new Action1() {
            @Override
            public void call(Object o) {
                if (namePickerDialog != null && namePickerDialog.isShowing()) {
                    namePickerDialog.dismiss();
                }
                if (testingSetTimeDialog != null && testingSetTimeDialog.isShowing()) {
                    testingSetTimeDialog.dismiss();
                }
            }
        });

        // 全屏模式下隐藏已答人数
        mRxManager.on("event_ppt_mode_switch", new Action1() {
            @Override
            public void call(Object o) {
                // The payload must be a Boolean; full-screen mode hides the answered count and any
                // other mode shows it again.
                boolean isFullScreenMode = (boolean) o;
                if (isFullScreenMode) {
                    answer_count.setVisibility(GONE);
                } else {
                    answer_count.setVisibility(VISIBLE);
                }
            }
        });

        //事件详情
        mRxManager.on(EventConfig.EVENT_EXAM_MODULE_RX, new Action1() {
            @Override
            public void call(Object o) {
                // Module events arrive as JSON strings and are routed by eventDetail.
                eventDetail((String) o);
            }
        });
        //事件发送完成
        mRxManager.on("event_send_finish", new Action1() {
            @Override
            public void call(Object o) {
                // Acts only on the completion of the send recorded by sendMessageStart; a
                // different event name or tag is ignored, and a failed send leaves retryEventInfo
                // and currentAction in place so nothing advances.
                RetryEventInfo infoFinish = (RetryEventInfo) o;
                if (retryEventInfo != null && infoFinish != null) {
                    if (!retryEventInfo.event.equals(infoFinish.event) || retryEventInfo.tag != infoFinish.tag)//不是当前发送的事件则不处理
                        return;
                    if (!infoFinish.isSuccess) {//事件发送失败则不进行后续处理
                    } else {//事件发送成功则进入后续处理
                        retryEventInfo = null;
                        // A confirmed draw opens the name picker with an empty name and hides its
                        // again button.
                        if (currentAction == LanServer.EVENT_EXAM_BINGO) {//抽搭
                            showNamePicker("");
                            namePickerDialog.setAgainBtnShow(false);
                        } else if (currentAction == LanServer.EVENT_EXAM_PUSH) {//推送
                            ToastUtil.showShort(mContext, "推送成功！");
                            WareSocketInfo wareSocketInfo = new WareSocketInfo();
                            wareSocketInfo.taskTime = time;
                            wareSocketInfo.taskStartTime =  (long) (System.currentTimeMillis() - LanServer.time_difference);
                            if (ClassCoursewareModel.wareSocketInfoMap != null) {
                                ClassCoursewareModel.wareSocketInfoMap.put((long) questionId, wareSocketInfo);
                            }
                            setPushState();
                        } else if (currentAction == LanServer.EVENT_EXAM_QUESTION) {//题目
                            // The panel switches only after the show-question message is confirmed
                            // sent.
                            showQuestionView();
                        } else if (currentAction == LanServer.EVENT_EXAM_COUNT) {//统计结果，答题结束
                            // Likewise the statistics panel opens only after the count message is
                            // confirmed sent.
                            showCountView();
                        } else if (currentAction == LanServer.EVENT_EXAM_END) {//显示结果，统计结果
                        }
                        currentAction = "";
                    }
                }
            }
        });
    }

    /**
     * Records the outgoing event as pending and announces it on the bus as "event_send_start"; the
     * tag is the same millisecond timestamp that callers put in eventTime. Callers send the LAN
     * message themselves with sendMsgToTeacher right after this call.
     */
    private void sendMessageStart(String event, Map<String, ?> data, long time) {
        retryEventInfo = new RetryEventInfo();
        retryEventInfo.event = event;
        retryEventInfo.data = data;
        retryEventInfo.tag = time;
        mRxManager.post("event_send_start", retryEventInfo);
    }

    /**
     * 初始化未推送之前的View
     */
    private void initNopushLayout() {
        ((ScrollView) findViewById(R.id.sv_content_no_push)).getChildAt(0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSvListener != null) {
                    mSvListener.onClick();
                }
            }
        });
        no_push_layout = findViewById(R.id.no_push_layout);
        title_text = (TextView) findViewById(R.id.title_text);
        push_btn = findViewById(R.id.push_btn);
        int spacing = ScreenUtil.dip2px(getContext(), 20);
        questionView = (RecyclerView) findViewById(R.id.recycler_answer);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        questionView.setLayoutManager(layoutManager);
        // Option rows are laid out in one column with 20dp spacing.
        questionView.addItemDecoration(new GridSpacingItemDecoration(1, spacing, false));
        questionView.setHasFixedSize(true);
        // The list sits inside a ScrollView, so its own nested scrolling is switched off and the
        // outer ScrollView does the scrolling.
        questionView.setNestedScrollingEnabled(false);
        questionView.setAdapter(questionAdapter);

        // Touches go to the gesture detector, so a single tap on the list counts as a tap on the
        // whole view.
        questionView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mTapDetector.onTouchEvent(event);
            }
        });

        //九宫格初始化
        nglTitleContent = (NineGridImageView) findViewById(R.id.ngl_images_title);
        // Both stem grids share nineGridImageViewAdapter and receive the same image list in
        // updataView.
        nglTitleContent.setAdapter(nineGridImageViewAdapter);
        nglTitleContent.setItemImageClickListener(new ItemImageClickListener<UserViewInfo>() { //展示的图片的点击效果
            @Override
            public void onItemImageClick(Context context, ImageView imageView, int index, List<UserViewInfo> list) {
                Log.d("onItemImageClick", list.get(index).getUrl());
                computeBoundsBackward(list, nglTitleContent);
                // Opens the full-screen preview at the tapped index over the whole stem image
                // list, with dot indicators.
                GPreviewBuilder.from((Activity) context)
                        .to(CustomPhotoPreviewActivity.class)
                        .setUserFragment(UserFragment.class)
                        .setData(list)
                        .setCurrentIndex(index)
                        .setType(GPreviewBuilder.IndicatorType.Dot)
                        .setSingleFling(true)
                        .start();

            }

        });

    }

    /**
     * 推送后界面的初始化
     */
    private void initPushLayout() {
        ((ScrollView) findViewById(R.id.sv_content_push)).getChildAt(0).setOnClickListener(new OnClickListener() {
            // Same tap forwarding as the unpushed panel, for the pushed panel's scroll content.
            @Override
            public void onClick(View v) {
                if (mSvListener != null) {
                    mSvListener.onClick();
                }
            }
        });
        layout_common_main = (RelativeLayout) findViewById(R.id.layout_common_main);
        layout_content = (RelativeLayout) findViewById(R.id.layout_content);
        push_layout = findViewById(R.id.push_layout);
        answerNumTV = (TextView) findViewById(R.id.answer_num_tv);
        timeView = (CountDownView) findViewById(R.id.time_view);
        unAnswerGV = (MyGridView) findViewById(R.id.unanswer_gv);
        // The unanswered and answered name grids also forward taps through the gesture detector.
        unAnswerGV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mTapDetector.onTouchEvent(event);
            }
        });

        answerGV = (MyGridView) findViewById(R.id.answer_gv);
        answerGV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mTapDetector.onTouchEvent(event);
            }
        });

        questionTitle = (TextView) findViewById(R.id.title_tv);
        answersListview = (MyListView) findViewById(R.id.answers_listview);
        answersListview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mTapDetector.onTouchEvent(event);
            }
        });

        answer_progressbar = (ProgressBar) findViewById(R.id.answer_progressbar);
        answer_count = (TextView) findViewById(R.id.answer_count);

        /**
         * 题目或统计view
         */
        push_question_layout = findViewById(R.id.push_question_layout);
        push_column_layout = findViewById(R.id.push_column_layout);

        push_title_text = (TextView) findViewById(R.id.push_title_text);

        // A transparent selector keeps tapped vote rows from showing a highlight.
        answersListview.setSelector(new ColorDrawable(Color.TRANSPARENT));

        /**
         * 切换view的按钮，1-题目，2-统计
         */
        subjectBtn = findViewById(R.id.subject_btn);
        subjectBtn.setOnClickListener(this);
        countBtn = findViewById(R.id.count_btn);
        countBtn.setOnClickListener(this);
        /**
         * 其他按钮
         */
        endBtn = findViewById(R.id.btn_end);
        endBtn.setOnClickListener(this);
        drawBtn = findViewById(R.id.draw_btn);
        drawBtn.setOnClickListener(this);

        // Created once here and kept for the view's life; setPushState, setResultState,
        // updateAnswerInfo and updateStudentList add to or remove from them in place.
        unAnswerList = new ArrayList<>();
        answerList = new ArrayList<>();
        voteAnswers = new ArrayList<>();
        voteNums = new ArrayList<>();
        answerUserList = new ArrayList<>();
        unAnswerAdapter = new TestingNameGVAdapter(mContext, unAnswerList);
        answerAdapter = new TestingNameGVAdapter(mContext, answerList);
        //初始化数据
        unAnswerGV.setAdapter(unAnswerAdapter);
        answerGV.setAdapter(answerAdapter);
        int spacing = ScreenUtil.dip2px(getContext(), 20);
        questionPushedView = (RecyclerView) findViewById(R.id.recycler_answer_push);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        questionPushedView.setLayoutManager(layoutManager);
        questionPushedView.addItemDecoration(new GridSpacingItemDecoration(1, spacing, false));
        questionPushedView.setHasFixedSize(true);
        questionPushedView.setNestedScrollingEnabled(false);
        // Same adapter as questionView, so both option lists show the same rows.
        questionPushedView.setAdapter(questionAdapter);
        questionPushedView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mTapDetector.onTouchEvent(event);
            }
        });

        //九宫格初始化
        nglPushTitleContent = (NineGridImageView) findViewById(R.id.ngl_images_push_title);
        // The pushed panel's stem grid uses the same adapter and preview behaviour as the unpushed
        // one.
        nglPushTitleContent.setAdapter(nineGridImageViewAdapter);
        nglPushTitleContent.setItemImageClickListener(new ItemImageClickListener<UserViewInfo>() { //展示的图片的点击效果
            @Override
            public void onItemImageClick(Context context, ImageView imageView, int index, List<UserViewInfo> list) {
                Log.d("onItemImageClick", list.get(index).getUrl());
                computeBoundsBackward(list, nglPushTitleContent);
                GPreviewBuilder.from((Activity) context)
                        .to(CustomPhotoPreviewActivity.class)
                        .setUserFragment(UserFragment.class)
                        .setData(list)
                        .setCurrentIndex(index)
                        .setType(GPreviewBuilder.IndicatorType.Dot)
                        .setSingleFling(true)
                        .start();
            }

        });
    }

    private void init(JWTeacherCourseware.Coursewares coursewares) {
        Subscription getSourceSub = APIServiceManage.getInstance().getSource(LanServer.mSnapshotId, coursewares.snapshotContentId).subscribe(new Action1<JWTeacherCoursewareInfo>() {
            @Override
            public void call(JWTeacherCoursewareInfo teacherCoursewareInfo) {
                mTeacherCoursewareInfo = teacherCoursewareInfo;
                updataView(teacherCoursewareInfo);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                NetUtil.throwableError(throwable, mContext);
            }
        });
        mCompositeSubscription.add(getSourceSub);
        registerEvents();
    }

    //推送表绑定事件
    private void registerEvents() {
        // Pushing needs a started class; the dialog returns the task length in minutes, which
        // pushExamInfoToService turns into milliseconds.
        push_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LanServer.getInstance().checkStartClass()) {
                    testingSetTimeDialog = new TestingSetTimeDialog(mContext, new TestingSetTimeDialog.ChoseClick() {
                        @Override
                        public void result(double time) {
                            pushExamInfoToService(time);
                        }
                    });
                    testingSetTimeDialog.show();
                }

            }
        });
        addListener();
    }

    /**
     * Fills both panels from the courseware info and then chooses the state. Status 1 is labelled
     * single choice, 2 multiple choice, and any other value true/false.
     */
    private void updataView(JWTeacherCoursewareInfo result) {
        if (result.status == 1) {
            setType("投票-单选题");
        } else if (result.status == 2) {
            setType("投票-多选题");
        } else {
            setType("投票-判断题");
        }

        title_text.setText(result.title);//题干不做处理，保留换行空格等符号
        push_title_text.setText(result.title);
        // The stem becomes a pseudo-option with optionId -1 and an empty name, so the shared
        // option list can show it as the first, bold row.
        JWTeacherCoursewareInfo.SourceInfo info1 = new JWTeacherCoursewareInfo.SourceInfo();
        info1.optionName = "";
        info1.optionValue = result.title;
        info1.optionId = -1L;
        info1.userImgUrls = new ArrayList<>();

        // Stem image URLs are wrapped as UserViewInfo for the nine-grid views; with no images both
        // stem grids are hidden.
        if (result.imageUrlList != null && result.imageUrlList.size() > 0) {
            result.userImgUrls = new ArrayList<>();
            for (JWTeacherCoursewareInfo.ImageInfo imageInfo : result.imageUrlList) {
                result.userImgUrls.add(new UserViewInfo(imageInfo.imageUrl));
            }
            info1.userImgUrls.addAll(result.userImgUrls);
            //题干本地适配图片
            nglTitleContent.setImagesData(result.userImgUrls);
            //推送之后题干图片适配
            nglPushTitleContent.setImagesData(result.userImgUrls);
        } else {
            nglTitleContent.setVisibility(GONE);
            nglPushTitleContent.setVisibility(GONE);
        }
        //选项
        if (result.list != null) {

            // Option image URLs are wrapped the same way; options without images keep their
            // userImgUrls as received.
            for (JWTeacherCoursewareInfo.SourceInfo info : result.list) {
                if (info.imageUrlList != null && info.imageUrlList.size() > 0) {
                    info.userImgUrls = new ArrayList<>();
                    for (JWTeacherCoursewareInfo.ImageInfo imageInfo : info.imageUrlList) {
                        info.userImgUrls.add(new UserViewInfo(imageInfo.imageUrl));
                    }
                }
            }
            // The stem row goes to index 0 of result.list itself, so every later loop over the
            // option list, including the vote tallies, has one leading stem row.
            result.list.add(0, info1);
        } else {
            result.list = new ArrayList<>();
            result.list.add(info1);
        }
        questionAdapter.replace(result.list);
        questionAdapter.notifyDataSetChanged();
        /**
         * 处理是否推送过和是否作答结束或显示结果
         */
        if (result.isPush) {
            push_btn.setVisibility(GONE);
            randomBtn.setVisibility(VISIBLE);

            int state = 1;
            if (result.isPublish) {
                state = 2;
                showEndState();
            } else {
                if (ClassCoursewareModel.wareSocketInfoMap != null && ClassCoursewareModel.wareSocketInfoMap.containsKey((long) questionId)) {
                    WareSocketInfo wareSocketInfo = ClassCoursewareModel.wareSocketInfoMap.get((long) questionId);
                    // A taskTime of -1 in the shared map means no limit, which setPushState shows
                    // as unlimited.
                    if (wareSocketInfo.taskTime == -1) {
                        downTime = -1;
                    } else {
                        // Remaining time is the task length minus the time since the push.
                        // Example: taskTime 2 and a push 30000 ms ago give 120000 - 30000 = 90000
                        // ms left. An entry written by saveEnd has taskTime 0 and start 0, so the
                        // result is negative and the ended state is shown.
                        long taskTime = (long) (wareSocketInfo.taskTime * 60 * 1000);

                        long currect = System.currentTimeMillis();

                        taskTime = (int) (taskTime - (currect - (wareSocketInfo.taskStartTime + LanServer.time_difference)));

                        if (taskTime > 0) {
                            downTime = (int) taskTime;
                        } else {
                            state = 2;
                            showEndState();
                        }
                    }
                }
            }

            // status is only raised here, never lowered.
            if (status < state) {
                status = state;
            }
            mRxManager.post("mainactivity_show_menu", "");

            // setResultState builds the ended panel; unlike setPushState it starts neither the
            // countdown nor the student-check timer.
            if (state == 1) {
                setPushState();
            } else {
                setResultState();
            }

            // Refreshes the answered label and progress bar with the counts held so far.
            setAnswerCount(voteCount, studentCount);//添加数据，为了显示如1/3

            // Restores the panel that matches the phase.
            if (status == 2)
                showQuestionView();
            else if (status == 3)
                showCountView();
        } else {
            // Not yet pushed: only the push button is offered, not the random pick.
            push_btn.setVisibility(VISIBLE);
            randomBtn.setVisibility(GONE);
        }
    }

    //设置推送后的汇总页数据
    private void setPushState() {
        // The body runs once per view. It requests a fresh student list and switches from the
        // unpushed to the pushed panel.
        if (!ispush) {
            ispush = true;
            checkStudent(true);
            no_push_layout.setVisibility(GONE);
            push_btn.setVisibility(GONE);
            randomBtn.setVisibility(VISIBLE);
            push_layout.setVisibility(VISIBLE);
            if (status < 2) {
                status = 1;
            }
            mRxManager.post("mainactivity_show_menu", "");
            // downTime decides the timer display: 0 shows ended, a negative value shows unlimited
            // with an end button, and a positive value starts a countdown whose finish ends
            // answering through endAnswer.
            if (downTime == 0) {
                isCountdownTime = true;
                timeView.finishCountdown();
                timeView.setText("已结束");
                endBtn.setVisibility(GONE);
            } else if (downTime < 0) {
                timeView.setText("不限时");
                isCountdownTime = false;
                endBtn.setVisibility(VISIBLE);
            } else {
                timeView.start(downTime, "counttesting");
                timeView.setCountdownListen(new CountDownView.countdownListen() {
                    @Override
                    public void downFinish() {
                        status = 2;
                        isCountdownTime = true;
                        endAnswer();
                    }
                });
                endBtn.setVisibility(VISIBLE);
            }
            // Each signed-in student not yet in either grid starts as unanswered; the denominator
            // is taken from this list before stored answers are replayed.
            for (StudentInfo info : LanServer.mStudentInfoList) {
                if (info.signStatus && (!unAnswerList.contains(info.studentName)) && (!answerList.contains(info.studentName))) {
                    unAnswerList.add(info.studentName);
                }
            }
            studentCount = unAnswerList.size();
            answerNumTV.setText(voteCount + "/" + studentCount);
            unAnswerAdapter.notifyDataSetChanged();

            questionTitle.setText(mTeacherCoursewareInfo.title);

            // One label and a zero count per option row, stem row included, so the indexes match
            // mTeacherCoursewareInfo.list for updateAnswerInfo.
            if (mTeacherCoursewareInfo.list != null) {
                for (JWTeacherCoursewareInfo.SourceInfo info : mTeacherCoursewareInfo.list) {
                    voteAnswers.add(info.optionName + "   " + info.optionValue);
                    voteNums.add(0);
                }
            }

            voteAnswerLVAdapter = new VoteAnswerLVAdapter(mContext, voteAnswers, voteNums, studentCount);
            answersListview.setAdapter(voteAnswerLVAdapter);
            setAnswerCount(voteCount, studentCount);//添加数据，为了显示如1/3
            if (status <= 2)
                showQuestionView();
            // Starts the five-second student check.
            startTimer();
            //请求答案
            Observable.create(new Observable.OnSubscribe<List<ExamSubmitAnswer>>() {
                @Override
                public void call(Subscriber<? super List<ExamSubmitAnswer>> subscriber) {
                    List<ExamSubmitAnswer> getAnswerList = CourseTableHelper.getExamAnswerList(mContext, questionId);
                    subscriber.onNext(getAnswerList);
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<ExamSubmitAnswer>>() {
                        @Override
                        public void call(List<ExamSubmitAnswer> getAnswerList) {
                            for (ExamSubmitAnswer answer : getAnswerList) {
                                updateAnswerInfo(answer);
                            }
                        }
                    });
        }
    }

    /**
     * Builds the pushed panel for a vote that has already ended, with the same student and option
     * setup as setPushState but no countdown and no timer. Unlike setPushState it has no ispush
     * guard, so each call appends another set of option rows.
     */
    private void setResultState() {
        checkStudent(true);
        no_push_layout.setVisibility(GONE);
        push_btn.setVisibility(GONE);
        randomBtn.setVisibility(VISIBLE);
        push_layout.setVisibility(VISIBLE);
        isCountdownTime = true;
        if (status < 2) {
            status = 2;
        }

        for (StudentInfo info : LanServer.mStudentInfoList) {
            if (info.signStatus && (!unAnswerList.contains(info.studentName)) && (!answerList.contains(info.studentName))) {
                unAnswerList.add(info.studentName);
            }
        }
        studentCount = unAnswerList.size();
        answerNumTV.setText(voteCount + "/" + studentCount);
        unAnswerAdapter.notifyDataSetChanged();

        questionTitle.setText(mTeacherCoursewareInfo.title);

        if (mTeacherCoursewareInfo.list != null) {
            for (JWTeacherCoursewareInfo.SourceInfo info : mTeacherCoursewareInfo.list) {
                voteAnswers.add(info.optionName + "   " + info.optionValue);
                voteNums.add(0);
            }
        }

        voteAnswerLVAdapter = new VoteAnswerLVAdapter(mContext, voteAnswers, voteNums, studentCount);
        answersListview.setAdapter(voteAnswerLVAdapter);

        // Replays the stored answers into the tallies, as setPushState does.
        Observable.create(new Observable.OnSubscribe<List<ExamSubmitAnswer>>() {
            @Override
            public void call(Subscriber<? super List<ExamSubmitAnswer>> subscriber) {
                List<ExamSubmitAnswer> getAnswerList = CourseTableHelper.getExamAnswerList(mContext, questionId);
                subscriber.onNext(getAnswerList);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ExamSubmitAnswer>>() {
                    @Override
                    public void call(List<ExamSubmitAnswer> getAnswerList) {
                        for (ExamSubmitAnswer answer : getAnswerList) {
                            updateAnswerInfo(answer);
                        }
                    }
                });
    }

    /**
     * Removes the child views and stops the student-check timer before the base class releases the
     * rest.
     */
    @Override
    public void releaseView() {
        removeAllViews();
        stopTimer();
        super.releaseView();
    }

    private void addListener() {

    }

    /**
     * Parses a module event; anything without both "module" and "action", or from another module,
     * is ignored. Bad JSON or a missing "data" field raises JSONException, which is printed and
     * dropped.
     */
    private void eventDetail(String event) {
        try {
            JSONObject jsonObject = new JSONObject(event);
            if (!jsonObject.has("module") || !jsonObject.has("action")) return;
            String action = jsonObject.getString("action");
            String module = jsonObject.getString("module");
            if (module.equals(LanServer.EVENT_EXAM_MODULE)) {
                if (LanServer.EVENT_EXAM_PUSH.equals(action)) {//推送题目
                    pushTask(jsonObject.getString("data"));
                } else if (LanServer.EVENT_EXAM_QUESTION.equals(action)) {//显示题目
                    showQuestion(jsonObject.getString("data"));
                } else if (LanServer.EVENT_EXAM_ANSWER.equals(action)) {//提交答案

                } else if (LanServer.EVENT_EXAM_COUNT.equals(action)) {//统计答案
                    // The statistics panel is switched through timeView.post so the view change
                    // runs on the UI thread.
                    timeView.post(new Runnable() {
                        @Override
                        public void run() {
                            showCountView();
                        }
                    });
                } else if (LanServer.EVENT_EXAM_DISCUSS.equals(action)) {//答疑

                } else if (LanServer.EVENT_EXAM_END.equals(action)) {//结束答题
                    endVote();
                } else if (LanServer.EVENT_EXAM_CLOSE.equals(action)) {//取消题目
                    // A close action for this module finishes the host activity.
                    mContext.finish();
                } else if (LanServer.EVENT_EXAM_BINGO.equals(action)) {//抽搭

                } else if (LanServer.EVENT_EXAM_RESULT.equals(action)) {//提交答案
                    // A result action carries one student's answer as its data.
                    submit(jsonObject.getString("data"));
                } else if (LanServer.EVENT_EXAM_SHOW_SUBJECTIVE_RESULT.equals(action)) {//显示答案

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirming a close while answering is still open sends the close action, requests statistics
     * publication without waiting for its result, and finishes the activity at once. The dialog
     * object is created once and reused.
     */
    private void showCloseDialog() {
        if (editDialog == null) {
            editDialog = new EditDialog();
        }
        editDialog.setGravity(Gravity.CENTER);
        editDialog.setBtnConfirmColor(R.color.common_button_default);
        editDialog.setListener(new EditDialog.DialogListener() {
            @Override
            public void click() {
                sendCloseExam();
                Subscription endTask = APIServiceManage.getInstance().publishQuestionStatistics(LanServer.mSnapshotId, questionId).subscribe(new Action1<BaseJWSBean>() {
                    @Override
                    public void call(BaseJWSBean result) {

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
                mCompositeSubscription.add(endTask);
                mContext.finish();
            }
        });
        editDialog.setTipContent("关闭将自动结束答题？");
        editDialog.show(mContext.getSupportFragmentManager(),"closeShow");
    }

    @Override
    public void onClick(View v) {
        if (subjectBtn == v) {//题目
            // Switching to the question panel is sent as a LAN action; the panel itself changes
            // only after the send is confirmed.
            sendShowQuestion();
        } else if (countBtn == v) {//统计
            // Showing statistics requires a started class.
            if (LanServer.getInstance().checkStartClass()) {
                sendShowCount();
            }
        } else if (endBtn == v) {//结束答题，显示答案
            endAnswer();
        } else if (drawBtn == v) {//抽搭
            if (LanServer.getInstance().checkStartClass()) {
                // A draw needs a started class and at least one signed-in student.
                if (studentCount <= 0) {
                    ToastUtil.showShort(mContext, "签到学生人数为0，无法抽搭");
                } else {
                    Map<String, String> dataMap = new HashMap<>();
                    dataMap.put("module", LanServer.EVENT_EXAM_MODULE);
                    dataMap.put("action", LanServer.EVENT_EXAM_BINGO);

                    BaseExamInfo baseExamInfo = new BaseExamInfo();
                    baseExamInfo.questionId = questionId;
                    baseExamInfo.sourceType = type;

                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.create();
                    dataMap.put("data", gson.toJson(baseExamInfo));
                    // Marks the send as a draw so its confirmation opens the name picker.
                    currentAction = LanServer.EVENT_EXAM_BINGO;
                    long t = System.currentTimeMillis();
                    dataMap.put("originId", TeacherApplication.getUserInfoBean().getOriginId());
                    dataMap.put("eventTime", t + "");

                    sendMessageStart(LanServer.EVENT_CUSTOM_ACTION,dataMap,t);

                    LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_CUSTOM_ACTION, dataMap);

                }
            }
        } else if (tvCloseExam == v) {//关闭当前PPT
            // Before pushing, or once answering is over, the view closes without asking, and the
            // close action is sent only in the ended case; otherwise the confirmation dialog is
            // shown.
            if (no_push_layout.isShown() || isCountdownTime) {//未推送或已结束
                if (isCountdownTime)
                    sendCloseExam();
                mContext.finish();
            }else{//未作答完成
                showCloseDialog();
            }
        } else if (randomBtn == v) { //随机抽人
            // Opens the random pick dialog created with argument 0 through the activity's fragment
            // manager.
            PickerDialog pickerDialog = PickerDialog.getInstance(0);
            pickerDialog.show(mContext.getSupportFragmentManager(), PickerDialog.class.getName());
        }
    }

    /**
     * Every outgoing module message has this shape: module, action, data as the JSON of a
     * BaseExamInfo, originId, and eventTime, whose timestamp is also the pending tag.
     */
    private void sendCloseExam() {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("module", LanServer.EVENT_EXAM_MODULE);
        dataMap.put("action", LanServer.EVENT_EXAM_CLOSE);

        BaseExamInfo baseExamInfo = new BaseExamInfo();
        baseExamInfo.questionId = questionId;
        baseExamInfo.sourceType = type;

        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        dataMap.put("data", gson.toJson(baseExamInfo));
        currentAction = LanServer.EVENT_EXAM_CLOSE;
        long t = System.currentTimeMillis();
        dataMap.put("originId", TeacherApplication.getUserInfoBean().getOriginId());
        dataMap.put("eventTime", t + "");
        sendMessageStart(LanServer.EVENT_CUSTOM_ACTION,dataMap,t);
        LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_CUSTOM_ACTION, dataMap);
    }

    /**
     * Registers the question on the server first; the LAN push is sent only when the response
     * reports success. The server's id and type replace questionId and type before the message is
     * built, so the message and all later matching use the server id. On failure a toast is shown
     * and network errors go to NetUtil.
     */
    private void pushExamInfoToService(final double time) {
        Subscription getStudentListSub = APIServiceManage.getInstance().pushQuestion(LanServer.mSnapshotId, mTeacherCoursewareInfo.questionId).subscribe(new Action1<PushExamBean>() {
            @Override
            public void call(PushExamBean result) {
                if (result.success) {
                    //推送数据
                    Map<String, String> dataMap = new HashMap<>();
                    dataMap.put("module", LanServer.EVENT_EXAM_MODULE);
                    dataMap.put("action", LanServer.EVENT_EXAM_PUSH);
                    // Example: 2.5 minutes gives 150000 ms; a negative time gives a negative
                    // downTime, which setPushState shows as unlimited.
                    downTime = (int) (time * 60 * 1000);
                    ExamVote.this.time = time;
                    PushExamInfo examInfo = new PushExamInfo();
                    examInfo.time = (float) time;
                    type = result.type;
                    questionId = result.id;
                    examInfo.type = result.type;
                    examInfo.questionId = result.id;
                    examInfo.sourceType = mTeacherCoursewareInfo.sourceType;
                    mTeacherCoursewareInfo.examId = result.id;
                    //获取题目
                    getRealExamData();
                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.create();
                    dataMap.put("data", gson.toJson(examInfo));
                    currentAction = LanServer.EVENT_EXAM_PUSH;
                    long t = System.currentTimeMillis();
                    dataMap.put("originId", TeacherApplication.getUserInfoBean().getOriginId());
                    dataMap.put("eventTime", t + "");
                    sendMessageStart(LanServer.EVENT_CUSTOM_ACTION,dataMap,t);
                    LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_CUSTOM_ACTION, dataMap);
                } else {
                    ToastUtil.showShort(mContext, "推送失败！");
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                NetUtil.throwableError(throwable, mContext);
            }
        });
        mCompositeSubscription.add(getStudentListSub);
    }

    //推送
    private void pushTask(String data) {
        LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_PUSH_TASK, data);
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        final PushExamInfo info = gson.fromJson(data, PushExamInfo.class);
        if (info.questionId == questionId) {
            downTime = (int) (info.time * 60 * 1000);
            WareSocketInfo wareSocketInfo = new WareSocketInfo();
            wareSocketInfo.taskTime = info.time;
            wareSocketInfo.taskStartTime = (long) (System.currentTimeMillis() - LanServer.time_difference);
            if (ClassCoursewareModel.wareSocketInfoMap != null) {
                ClassCoursewareModel.wareSocketInfoMap.put((long) questionId, wareSocketInfo);
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setPushState();
                }
            });
        }
    }

    //显示结果
    private void showResult(String data) {
        LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_SHOW_RESULT, data);
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        BaseExamInfo info = gson.fromJson(data, BaseExamInfo.class);
        if (info.questionId == questionId) {
            isCountdownTime = true;
            timeView.post(new Runnable() {
                @Override
                public void run() {
                    showCountView();
                }
            });
            stopTimer();
        }
    }

    //显示题目
    private void showQuestion(String data) {
        LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_SHOW_QUESTION, data);
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        final BaseExamInfo info = gson.fromJson(data, BaseExamInfo.class);
        if (info.questionId == questionId) {
            isCountdownTime = true;
            timeView.post(new Runnable() {
                @Override
                public void run() {
                    showQuestionView();
                }
            });
        }
    }

    //提交测试
    private void submit(String data) {
        LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_SUBMIT_RESULT, data);
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        final ExamSubmitAnswer info = gson.fromJson(data, ExamSubmitAnswer.class);
        if (info.questionId == questionId) {
            CourseTableHelper.saveExamAnswer(mContext, info);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateAnswerInfo(info);
                }
            });
        }
    }

    //显示题目
    private void sendShowQuestion() {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("module", LanServer.EVENT_EXAM_MODULE);
        dataMap.put("action", LanServer.EVENT_EXAM_QUESTION);

        BaseExamInfo baseExamInfo = new BaseExamInfo();
        baseExamInfo.questionId = questionId;
        baseExamInfo.sourceType = type;

        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        dataMap.put("data", gson.toJson(baseExamInfo));
        currentAction = LanServer.EVENT_EXAM_QUESTION;
        long t = System.currentTimeMillis();
        dataMap.put("originId", TeacherApplication.getUserInfoBean().getOriginId());
        dataMap.put("eventTime", t + "");
        sendMessageStart(LanServer.EVENT_CUSTOM_ACTION,dataMap,t);
        LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_CUSTOM_ACTION, dataMap);

    }

    //统计、显示结果
    private void sendShowCount() {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("module", LanServer.EVENT_EXAM_MODULE);
        dataMap.put("action", LanServer.EVENT_EXAM_COUNT);

        BaseExamInfo baseExamInfo = new BaseExamInfo();
        baseExamInfo.questionId = questionId;
        baseExamInfo.sourceType = type;

        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        dataMap.put("data", gson.toJson(baseExamInfo));
        currentAction = LanServer.EVENT_EXAM_COUNT;
        long t = System.currentTimeMillis();
        dataMap.put("originId", TeacherApplication.getUserInfoBean().getOriginId());
        dataMap.put("eventTime", t + "");
        sendMessageStart(LanServer.EVENT_CUSTOM_ACTION,dataMap,t);
        LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_CUSTOM_ACTION, dataMap);
    }

    //显示结果
    private void endVote() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                isCountdownTime = true;
                timeView.finishCountdown();
                timeView.setText("已结束");
                endBtn.setVisibility(GONE);
                saveEnd();
            }
        });
    }

    /**
     * Shows the question panel and hides the analysis block; status 0 or 1 is left as is and 3
     * drops to 2.
     */
    private void showQuestionView() {
        push_question_layout.setVisibility(VISIBLE);
        push_column_layout.setVisibility(GONE);
        if (status >= 2)
            status = 2;
        countBtn.setSelected(false);
        subjectBtn.setSelected(true);
        llAnalysis.setVisibility(GONE);
    }

    /**
     * Shows the statistics panel and sets status 3. The analysis block appears if there is
     * analysis text or at least one analysis image.
     */
    private void showCountView() {
        push_question_layout.setVisibility(GONE);
        push_column_layout.setVisibility(VISIBLE);
        status = 3;
        countBtn.setSelected(true);
        subjectBtn.setSelected(false);

        if (!TextUtils.isEmpty(mTeacherCoursewareInfo.analysis)) {
            tvAnalysis.setText("解析：" + mTeacherCoursewareInfo.analysis);
            llAnalysis.setVisibility(VISIBLE);
        }
        if (mTeacherCoursewareInfo.analysisImageUrlList != null && mTeacherCoursewareInfo.analysisImageUrlList.size() > 0) {
            // Analysis image URLs are copied into ExamOrVoteImageBean objects and laid out with
            // imgWidth per image.
            List<ExamOrVoteImageBean> list = new ArrayList<>();

            ExamOrVoteImageBean imageBean;
            for (ExamImage item : mTeacherCoursewareInfo.analysisImageUrlList) {
                imageBean = new ExamOrVoteImageBean();
                imageBean.imageUrl = item.imageUrl;
                list.add(imageBean);
            }

            DynamicCourseUtil.initInfoImages(mContext, gvAnalysis, list, imgWidth);

            gvAnalysis.setVisibility(VISIBLE);
            llAnalysis.setVisibility(VISIBLE);
        }
    }

    /**
     * Reuses the base question adapter and only supplies this file's VHolder.
     */
    private class QuestionAdapter extends CoursewareView.QuestionAdapter {
        private QuestionAdapter() {
            super();
        }

        @Override
        protected RecyclerAdapter.ViewHolder<JWTeacherCoursewareInfo.SourceInfo> onCreateViewHolder(View root, int viewType) {
            return new VHolder(root);
        }
     }

    /**
     * 选题VHolder
     */
    private class VHolder extends CoursewareView.VHolder {
        public VHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void onBind(JWTeacherCoursewareInfo.SourceInfo info) {
            String sOption;
            sOption = info.optionName + "    " + info.optionValue;
            TextPaint tp = tvQuestion.getPaint();
            if (info.optionId == -1L) {
                tp.setFakeBoldText(true);
                tvQuestion.setTextSize(18);
            } else {
                tp.setFakeBoldText(false);
                tvQuestion.setTextSize(16);
            }
            tvQuestion.setText(sOption);
            // Row images come from userImgUrls, which updataView filled for the stem and for
            // options with images.
            nglContent.setImagesData(info.userImgUrls);
        }
    }

    private void showNamePicker(String name) {
        showNamePicker(name, "");
    }

    /**
     * Creates the picker once; it cannot be dismissed by an outside touch or by back, because the
     * key listener consumes KEYCODE_BACK. A non-null name is shown with its head image, and an
     * empty name hides the again button. Exceptions from show are printed and ignored.
     */
    private void showNamePicker(String name, String headUrl) {

        if (namePickerDialog == null) {
            namePickerDialog = new NamePickerDialog(mContext, new NamePickerDialog.BtnListener() {
                @Override
                public void close() {
                    Map<String, Object> dataMap = new HashMap<>();
                }

                @Override
                public void again() {
                    showNamePicker("");
                    Map<String, Object> dataMap = new HashMap<>();
                }
            });
            namePickerDialog.setCanceledOnTouchOutside(false);
            namePickerDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }
        if (name != null) {
            namePickerDialog.showName(name, headUrl);
        }
        if (StringUtil.isEmpty(name)) {
            namePickerDialog.setAgainBtnShow(false);
        } else {
            namePickerDialog.setAgainBtnShow(true);
        }

        try {
            if (!namePickerDialog.isShowing()) {
                namePickerDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideNamePicker() {
        // The picker is dismissed only if it was ever created.
        if (namePickerDialog != null) {
            namePickerDialog.dismiss();
        }
    }

    /**
     * Tallies one student's answer. content is a comma-separated list; each option row gets at
     * most one vote per student, counted when any entry equals its optionId or its optionName.
     * Example: rows [stem -1, A id 11, B id 12, C id 13] and content "12,C" add one to B by id and
     * one to C by name, giving [0, 0, 1, 1].
     */
    private void updateAnswerInfo(ExamSubmitAnswer studentAnswer) {
        String sName = studentAnswer.name;
        String[] optionIdList = studentAnswer.content.split(",");
        if (!answerUserList.contains(studentAnswer.userId)) {
            answerUserList.add(studentAnswer.userId);
            int aIndex = 0;
            if (mTeacherCoursewareInfo.list != null) {
                for (JWTeacherCoursewareInfo.SourceInfo sInfo : mTeacherCoursewareInfo.list) {
                    for (String id : optionIdList) {
                        if (id.equals(String.valueOf(sInfo.optionId)) || id.equals(sInfo.optionName)) {
                            voteNums.set(aIndex, voteNums.get(aIndex) + 1);
                            break;
                        }
                    }
                    // aIndex follows the row position, so voteNums must be in the same order as
                    // mTeacherCoursewareInfo.list.
                    aIndex++;
                }
            }
            voteAnswerLVAdapter.updataList(voteNums);
            // The name moves from the unanswered grid to the answered grid; a name not in the
            // unanswered list is still added as answered.
            if (unAnswerList.contains(sName)) {
                unAnswerList.remove(sName);
                unAnswerAdapter.notifyDataSetChanged();
            }
            answerList.add(sName);
            answerAdapter.notifyDataSetChanged();
            // voteCount is raised once per distinct userId, so the label and progress bar count
            // students, not options chosen.
            voteCount++;
            answerNumTV.setText(voteCount + "/" + studentCount);
            setAnswerCount(voteCount, studentCount);
        }
    }

    /**
     * Example: 7 answers of 30 give the text "已答：7 /30" with the "7" coloured from index 3 to 4
     * ("已答：" is three characters), and progress 7 * 100 / 30 = 23 by integer division. A count of
     * 0 leaves progress at 0 instead of dividing by zero.
     */
    private void setAnswerCount(int answers, int count) {
        if (answer_count != null && answer_progressbar != null) {
            String temp_left = "已答：";
            String temp_count = temp_left + answers + " /" + count;
            int leftLen = String.valueOf(temp_left).length();
            TextViewUtil.setPartTextColor(answer_count, temp_count, leftLen, leftLen + String.valueOf(answers).length(), Color.parseColor("#00A6E4"));

            int progress = 0;
            if (count > 0) {
                progress = (answers * 100) / count;
            }
            if (voteAnswerLVAdapter != null) {
                voteAnswerLVAdapter.setTotal(answers);
            }
            answer_progressbar.setProgress(progress);
        }
    }

    //检查学生签到,检查是否进入
    private void startTimer() {
        // Any running timer is stopped first and rebuilt, because a cancelled Timer cannot
        // schedule again.
        if (timer != null || timerCheckStudent != null) {
            stopTimer();
        }
        if (timer == null) {
            timer = new Timer();
        }
        if (timerCheckStudent == null) {
            timerCheckStudent = new TimerTask() {
                @Override
                public void run() {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A tick queued before stopTimer does nothing, since stopTimer nulls
                            // timerCheckStudent first on the UI thread.
                            if (timerCheckStudent != null) {
                                mRxManager.post(EventConfig.EVENT_UPDATE_STUDENT_LIST_RX, true);
                                checkStudent(false);
                            }
                        }
                    });
                }
            };
        }
        // The first check runs 5 s after start and then every 5 s.
        if (timer != null && timerCheckStudent != null)
            timer.schedule(timerCheckStudent, 5 * 1000, 5 * 1000);//（任务，延迟执行时间，周期执行时间）
    }


    /**
     * Ended marker: taskTime 0 and start 0 make updataView compute a negative remaining time and
     * show the ended state.
     */
    private void saveEnd() {
        WareSocketInfo wareSocketInfo = new WareSocketInfo();
        wareSocketInfo.taskTime = 0;
        wareSocketInfo.taskStartTime = 0;
        if (ClassCoursewareModel.wareSocketInfoMap != null) {
            ClassCoursewareModel.wareSocketInfoMap.put((long) questionId, wareSocketInfo);
        }
    }

    /**
     * Shows the ended timer text, hides the end button and stops the student check; the null
     * checks let it run on partly built views.
     */
    private void showEndState() {
        isCountdownTime = true;
        if (timeView != null && endBtn != null) {
            timeView.finishCountdown();
            timeView.setText("已结束");
            endBtn.setVisibility(GONE);
        }
        stopTimer();
    }

    private void stopTimer() {
        // Both fields are nulled so startTimer builds new ones.
        if (timer != null) {
            timer.cancel();//计时器终止并丢弃所有当前已安排的任务
            timer = null;
        }
        if (timerCheckStudent != null) {
            timerCheckStudent.cancel();//计时器任务终止它
            timerCheckStudent = null;
        }
    }

    //检查学生签到,检查是否进入
    private void checkStudent(boolean isUpdateList) {
        // With isUpdateList true, or no cached list, the list is fetched from the server;
        // otherwise the signed-in count is recomputed from the cached list.
        if (LanServer.mStudentInfoList == null || LanServer.mStudentInfoList.size() < 0 || isUpdateList) {
            Subscription getStudentListSub = APIServiceManage.getInstance().getStudentList(LanServer.mSnapshotId).subscribe(new Action1<List<StudentInfo>>() {
                @Override
                public void call(List<StudentInfo> result) {
                    // The fetched list replaces LanServer.mStudentInfoList, which other code in
                    // this file reads as the class roster.
                    LanServer.mStudentInfoList = result;
                    updateStudentList();
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    NetUtil.throwableError(throwable, mContext);
                }
            });
            mCompositeSubscription.add(getStudentListSub);
        } else {
            updateStudentList();
        }
    }

    /**
     * Counts signed-in students. Before the pushed panel exists only studentCount changes;
     * afterwards a changed count updates the label and progress and adds newly signed-in names to
     * the unanswered grid. Names are never removed here.
     */
    private void updateStudentList() {
        int count = 0;
        for (StudentInfo info : LanServer.mStudentInfoList) {
            if (info.signStatus) {
                count++;
            }
        }
        if (voteAnswerLVAdapter != null) {
            if (studentCount != count) {//大小不等时则更新列表、分母
                studentCount = count;
                setAnswerCount(voteCount, studentCount);
                for (StudentInfo info : LanServer.mStudentInfoList) {
                    if (info.signStatus && (!unAnswerList.contains(info.studentName)) && (!answerList.contains(info.studentName))) {//不在已答中则添加到未答
                        unAnswerList.add(info.studentName);
                    }
                }
                voteAnswerLVAdapter.setTotal(voteCount);//更新答100%百分比
                if (unAnswerAdapter != null)
                    unAnswerAdapter.notifyDataSetChanged();
                answerNumTV.setText(voteCount + "/" + studentCount);
            }
        }
        studentCount = count;
    }

    /**
     * The LAN end message is sent, the student check stops and the ended state is shown only
     * after publishQuestionStatistics succeeds; on error the error is shown instead.
     */
    private void endAnswer() {
        Subscription endTask = APIServiceManage.getInstance().publishQuestionStatistics(LanServer.mSnapshotId, questionId).subscribe(new Action1<BaseJWSBean>() {
            @Override
            public void call(BaseJWSBean result) {
                Map<String, String> dataMap = new HashMap<>();
                dataMap.put("module", LanServer.EVENT_EXAM_MODULE);
                dataMap.put("action", LanServer.EVENT_EXAM_END);

                BaseExamInfo baseExamInfo = new BaseExamInfo();
                baseExamInfo.questionId = questionId;
                baseExamInfo.sourceType = type;

                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.create();
                dataMap.put("data", gson.toJson(baseExamInfo));
                // No extra step is taken on the send confirmation for the end action; the view is
                // marked ended right here instead.
                currentAction = LanServer.EVENT_EXAM_END;
                long t = System.currentTimeMillis();
                dataMap.put("originId", TeacherApplication.getUserInfoBean().getOriginId());
                dataMap.put("eventTime", t + "");
                sendMessageStart(LanServer.EVENT_CUSTOM_ACTION,dataMap,t);
                LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_CUSTOM_ACTION, dataMap);
                stopTimer();
                isCountdownTime = true;
                timeView.finishCountdown();
                timeView.setText("已结束");
                endBtn.setVisibility(GONE);
                // Writes the ended marker so a rebuilt view opens in the ended state.
                saveEnd();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                NetUtil.throwableError(throwable, mContext);
            }
        });
        mCompositeSubscription.add(endTask);
    }

    /**
     * Fetches the question by the server id and type from the push; errors are ignored and the old
     * info is kept.
     */
    private void getRealExamData() {
        Subscription checkAutoScene = APIServiceManage.getInstance().getQuestionSource(LanServer.mSnapshotId, questionId, type).subscribe(new Action1<JWTeacherCoursewareInfo>() {
            @Override
            public void call(JWTeacherCoursewareInfo coursewareInfo) {
                //拿到题目的数据
                if (coursewareInfo.list != null && mTeacherCoursewareInfo.list != null && !mTeacherCoursewareInfo.list.isEmpty()) {
                    // The locally built stem row is put back at index 0 so option indexes keep
                    // matching the voteNums layout.
                    coursewareInfo.list.add(0, mTeacherCoursewareInfo.list.get(0));
                }
                mTeacherCoursewareInfo = coursewareInfo;
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
        mCompositeSubscription.add(checkAutoScene);//rx解绑，防止内存泄漏
    }

    /**
     * Any single tap on the lists or name grids is reported to mSvListener and consumed.
     */
    private class SingleTapDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mSvListener != null) {
                mSvListener.onClick();
            }
            return true;
        }
    }
}

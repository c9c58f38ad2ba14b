/*
 * Shows one objective question (single choice, multiple choice or true/false) as a page that the
 * teacher pushes to students and whose answers it tallies live. The constructor inflates and binds
 * both halves of the layout, adapts sizes for phone or tablet, then init fetches the question and
 * updataView rebuilds the option list and restores any earlier progress. The shared static
 * ClassCoursewareModel.waresStateList holds this page's state at position (1 pushed, 2 question or
 * time up, 3 answer shown, 4 statistics), and wareSocketInfoMap holds push times. Outgoing LAN
 * events are recorded by sendMessageStart, and the view changes only when the matching
 * event_send_finish reports success. Incoming RX events carry JSON and are filtered by
 * snapshotContentId. Each submitted answer is stored through CourseTableHelper and counted by
 * updataAnswerInfo into right, wrong and unanswered name lists and a per-option bar chart, while a
 * timer refreshes the signed-in student count every five seconds.
 */
package net.torromex.smartclass.teacher.classcontrol.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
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

import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.RxEvent.EventConfig;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.classcontrol.ClassMainActivity;
import net.torromex.smartclass.teacher.classcontrol.main.module.courseware.ClassCoursewareModel;
import net.torromex.smartclass.teacher.common.bean.UserViewInfo;
import net.torromex.smartclass.teacher.common.dialog.EditDialog;
import net.torromex.smartclass.teacher.common.dialog.NamePickerDialog;
import net.torromex.smartclass.teacher.common.dialog.TestingSetTimeDialog;
import net.torromex.smartclass.teacher.common.photoview.CustomPhotoPreviewActivity;
import net.torromex.smartclass.teacher.common.photoview.UserFragment;
import net.torromex.smartclass.teacher.common.recycler.RecyclerAdapter;
import net.torromex.smartclass.teacher.common.view.ColumnView;
import net.torromex.smartclass.teacher.common.view.CountDownView;
import net.torromex.smartclass.teacher.common.view.MyGridView;
import net.torromex.smartclass.teacher.db.CourseTableHelper;
import net.torromex.smartclass.teacher.entity.RetryEventInfo;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.net.bean.BaseJWSBean;
import net.torromex.smartclass.teacher.net.bean.JWTeacherCourseware;
import net.torromex.smartclass.teacher.net.bean.JWTeacherCoursewareInfo;
import net.torromex.smartclass.teacher.net.bean.StudentInfo;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlExtractResult;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlSubmitAnswer;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlTaskInfo;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlWareInfo;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.WareSocketInfo;
import net.torromex.smartclass.teacher.utils.DynamicCourseUtil;
import net.torromex.smartclass.teacher.utils.GridSpacingItemDecoration;
import net.torromex.smartclass.teacher.utils.NetUtil;
import net.torromex.smartclass.teacher.utils.ScreenUtil;
import net.torromex.smartclass.teacher.utils.StringUtil;
import net.torromex.smartclass.teacher.utils.TextViewUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 互动类课件
 */

public class CoursewareInteraction extends CoursewareView implements View.OnClickListener {

    /**
     * The two halves of the page are exclusive: setPushState and setResultState hide this pre-push
     * half and show push_layout, and nothing in this class makes the pre-push half visible again.
     */
    private View no_push_layout;//推送前的内容
    private View push_layout;//推送后的内容
    private TextView title_text;//标题
    protected NineGridImageView<UserViewInfo> nglTitleContent;// 九宫隔图类课件的标题
    private TextView push_title_text;//点击推送时显示的问题标题
    private CountDownView timeView;//时间显示的控件
    private TextView rightAnswerTV;//正确答案
    private TextView rightProportionTV;//答对率
    private TextView question_right_answer;//布局上面的答案
    private ProgressBar answer_progressbar;//学生答题的进度条
    private TextView answer_count;//学生答题的人数
    private ColumnView testingColumnView;//答题柱状图的展示
    private View push_question_layout;//推送题目的布局
    private View push_column_layout;//推送统计的布局
    private View push_answer_layout;//推送答案的布局
    private RecyclerView questionView;//题目列表的展示,推送前
    private RecyclerView questionPushedView;//题目列表的展示,推送后
    private TextView rightNum;//正确人数
    private MyGridView errorGV;//错误排行
    private MyGridView trueGV;//正确排行
    private MyGridView unAnswerGV;//未回答排行
    private View push_btn;//推送
    private View subjectBtn;//题目按钮
    private View answerBtn;//答案按钮
    private View countBtn;//统计按钮
    private View endBtn;//结束按钮
    private View drawBtn;//抽搭按钮

    private EditDialog editDialog;
    /**
     * Holds the names of students who answered correctly. With errorList and unAnswerList it backs
     * one name grid each, and later code only changes these lists in place and notifies the
     * adapters. It never reassigns them.
     */
    private List<String> rightList;
    private List<String> errorList;
    private List<String> unAnswerList;
    /**
     * Holds user ids whose submission has already been counted. updataAnswerInfo checks this
     * first, so replaying stored answers from the database or a repeated socket message never
     * counts a student twice.
     */
    private List<Long> answerUserList;
    private TestingNameGVAdapter rightAdapter;
    private TestingNameGVAdapter errorAdapter;
    private TestingNameGVAdapter unAnswerAdapter;
    /**
     * Per-option answer counts, index-aligned with hl and with mTeacherCoursewareInfo.list because
     * all three are filled from that list in the same order. setPushState and setResultState
     * rebuild it as zeros.
     */
    private List<Integer> sAnswerCountList;
    private List<String> hl;
    /**
     * Correct option names, made by splitting the answer string on "、"; for example "A、C" gives
     * [A, C]. Both updataAnswerInfo's right-or-wrong test and the chart colouring read it.
     */
    private List<String> rightAnswerList;
    /**
     * The Handler is created with the view, so posted runnables run on the looper of the thread
     * that built it. Socket and RX callbacks post through it instead of touching views directly.
     */
    private Handler mHandler = new Handler();
    private NamePickerDialog namePickerDialog;
    private int rightCount = 0;//作答正确人数
    private int studentCount = 0;//学生实时总数量
    /**
     * Read by setPushState: a negative value means no time limit, 0 means already ended, and a
     * positive value is the countdown, e.g. 1.5 minutes becomes 90000.
     */
    private int downTime = 0;//剩余时间，单位：毫秒
    private Context mContext;
    private long snapshotContentId;//幻灯片ID
    private long sourceId;//资源ID
    private int sourceType;//类型
    /**
     * Index of this page both in ClassCoursewareModel.waresStateList and in the activity's
     * ViewPager; every state read or write in this class uses it.
     */
    private int position;
    private boolean isCountdownTime = false;//是否已时间到
    private RelativeLayout layout_common_main;
    private RelativeLayout layout_content;
    private RelativeLayout rlBtnView;
    /**
     * Two line breaks on tablets; the constructor switches it to one on phones.
     */
    private String line_feeds = "\n\n";
    /**
     * The single pending outgoing event. Each send replaces it, so only the most recent send can
     * be matched by event_send_finish.
     */
    private RetryEventInfo retryEventInfo;
    private JWTeacherCoursewareInfo mTeacherCoursewareInfo;//客观题信息
    /**
     * Besides recording the push, it makes setPushState run once per view even if both the
     * send-finish callback and the push RX event arrive.
     */
    private boolean ispush = false;//是否已推送
    private TestingSetTimeDialog testingSetTimeDialog;
    /**
     * Minutes chosen in the time dialog. It is kept until the push succeeds and then stored as
     * WareSocketInfo.taskTime.
     */
    private double time;

    private LinearLayout llAnalysis;
    private TextView tvAnalysis;
    private MyGridView gvAnalysis;
    protected NineGridImageView<UserViewInfo> nglPushTitleContent;
    /**
     * Width for one of three analysis images across the screen minus 40dp; for example, with a
     * 1080px screen where 40dp converts to 120px, each image gets 320px.
     */
    public  int imgWidth;

    /**
     * Handles the socket's start-extract message. It logs the payload and, only if the picker
     * dialog is already open, resets it to the nameless rolling state. The view work is posted
     * through mHandler.
     */
    private Emitter.Listener startExtractresult = new Emitter.Listener() {//开始抽搭
        @Override
        public void call(final Object... args) {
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

    /**
     * Parses the chosen student from JSON, then scans the shared student list for that name to
     * find a head image. If several students share the name the last match wins, and with no match
     * the picker gets an empty URL.
     */
    private Emitter.Listener showExtractresult = new Emitter.Listener() {//显示抽搭结果
        @Override
        public void call(final Object... args) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_RESULT_EXTRACT, args[0].toString());
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            final ControlExtractResult info = gson.fromJson(args[0].toString(), ControlExtractResult.class);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String headUrl = "";
                    for (StudentInfo info2 : LanServer.mStudentInfoList) {
                        if (info.name.equals(info2.studentName)) {
                            headUrl = info2.headImageUrl;
                        }
                    }
                    showNamePicker(info.name, headUrl);
                }
            });
        }
    };

    /**
     * On the socket's close-extract message the picker is dismissed, again through mHandler.
     */
    private Emitter.Listener closeExtractresult = new Emitter.Listener() {//关闭抽搭
        @Override
        public void call(final Object... args) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_CLOSE_EXTRACT, args[0].toString());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    hideNamePicker();
                }
            });
        }
    };

    /**
     * 发送事件前记录重试信息，发送成功后在event_send_finish中处理对应的状态
     */
    private void sendMessageStart(String event, Map<String, ?> data, long time) {
        retryEventInfo = new RetryEventInfo();
        retryEventInfo.event = event;
        // The send time is also the tag, so event_send_finish accepts a result only when both the
        // event name and this millisecond value match.
        retryEventInfo.tag = time;//做为唯一值
        retryEventInfo.data = data;
        // Posting the record under event_send_start hands it to whatever listens for that key. The
        // outcome comes back as event_send_finish, which the constructor handles.
        mRxManager.post("event_send_start", retryEventInfo);
    }

    /**
     * Cancels the student-refresh timer before the base release. Without stopTimer the task would
     * keep posting refresh events every five seconds after the page is gone.
     */
    @Override
    public void releaseView() {
        removeAllViews();
        stopTimer();
        super.releaseView();
    }

    /**
     * The order of steps matters here. The view is inflated and ids are read, and questionAdapter
     * is created before initNopushLayout and initPushLayout, because both RecyclerViews receive it
     * there. Both layouts are bound before the phone or tablet sizing that touches their views,
     * and init runs last.
     */
    public CoursewareInteraction(Context context, JWTeacherCourseware.Coursewares coursewares, int position) {
        super(context);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.courseware_interaction_layout, this);
        snapshotContentId = coursewares.snapshotContentId;
        sourceId = coursewares.sourceId;
        sourceType = coursewares.sourceType;
        this.position = position;
        // Turns single taps on the lists and name grids into mSvListener clicks, through
        // SingleTapDetector.
        mTapDetector = new GestureDetector(getContext(), new SingleTapDetector());
        questionAdapter = new QuestionAdapter();
        llAnalysis = (LinearLayout) findViewById(R.id.ll_analysis_view);
        tvAnalysis = (TextView) findViewById(R.id.tv_interaction_analysis);
        gvAnalysis = (MyGridView) findViewById(R.id.analysis_image_gv);
        imgWidth = (ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 40)) / 3;
        rlBtnView = (RelativeLayout) findViewById(R.id.rl_btn_view);

        initNopushLayout();
        initPushLayout();
        // The phone layout uses tighter margins, a 35x70dp push button, a 200dp chart and
        // three-column name grids. padding_50 holds 30dp in pixels, and the content top margin is
        // twice that.
        if (!TeacherApplication.isTablet()) {
            line_feeds = "\n";
            int padding_50 = ScreenUtil.dip2px(mContext, 30);
            int padding_10 = ScreenUtil.dip2px(mContext, 10);
            setViewMarginLayoutParams(layout_common_main, padding_50, padding_50, padding_50, padding_50);
            setViewMarginLayoutParams(layout_content, padding_50, padding_50 * 2, padding_50, padding_10);
            setViewMarginLayoutParams(push_btn, 0, padding_10, 0, padding_10);
            setViewPadding(layout_content, padding_50 * 2, padding_50, padding_50 * 2, padding_50);
            ViewGroup.LayoutParams param = push_btn.getLayoutParams();
            param.height = ScreenUtil.dip2px(mContext, 35);
            param.width = ScreenUtil.dip2px(mContext, 70);
            push_btn.setLayoutParams(param);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlBtnView.getLayoutParams();
            layoutParams.bottomMargin = ScreenUtil.dip2px(mContext, 45);
            rlBtnView.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams params = testingColumnView.getLayoutParams();
            params.height = ScreenUtil.dip2px(mContext, 200);
            testingColumnView.setLayoutParams(params);
            errorGV.setNumColumns(3);
            trueGV.setNumColumns(3);
            unAnswerGV.setNumColumns(3);
        } else {
            // On tablets in PPT mark mode the margins match the true branch of
            // event_ppt_mode_switch, so the first layout agrees with later switches.
            if (LanServer.isOpenPptMarkMode) {
                int padding_10 = ScreenUtil.dip2px(mContext, 10);
                int padding_50 = ScreenUtil.dip2px(mContext, 30);
                int padding_h = (int) getResources().getDimension(R.dimen.courseware_view_padding_h);
                setViewMarginLayoutParams(layout_common_main, padding_50, padding_h, padding_50, padding_h);
                setViewMarginLayoutParams(layout_content, padding_50, padding_h, padding_50, padding_h);
                setViewMarginLayoutParams(push_btn, 0, padding_50, 0, padding_10);
                setViewPadding(layout_content, padding_50 * 2, padding_h, padding_50 * 2, padding_h);
            }
        }
        // Runs after all views are bound, because it wires push_btn and updataView writes into
        // views from both halves.
        init(coursewares);
        // Exiting sync releases this page, which also stops its timer.
        mRxManager.on("event_exit_synchro", new Action1<Object>() {
            @Override
            public void call(Object o) {
                releaseView();
            }
        });
        // Closes both dialogs this page may own; either may still be null if it was never opened.
        mRxManager.on("event_close_all_ppw", new Action1<Object>() {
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
        // The payload is a boolean, and true hides answer_count. On tablets, true selects the
        // compact margins also used by the constructor, and false selects the dimension-resource
        // margins with 50dp side and 60dp top padding and no bottom padding.
        mRxManager.on("event_ppt_mode_switch", new Action1<Object>() {
            @Override
            public void call(Object o) {
                if ((boolean) o) {
                    answer_count.setVisibility(GONE);
                } else {
                    answer_count.setVisibility(VISIBLE);
                }
                if (TeacherApplication.isTablet()) {
                    int padding_10 = ScreenUtil.dip2px(mContext, 10);
                    int padding_50 = ScreenUtil.dip2px(mContext, 30);
                    int padding_W = ScreenUtil.dip2px(mContext, 50);
                    int padding_H = ScreenUtil.dip2px(mContext, 60);
                    int padding_h = (int) getResources().getDimension(R.dimen.courseware_view_padding_h);
                    int padding_w = (int) getResources().getDimension(R.dimen.courseware_view_padding_w);
                    if ((boolean) o) {
                        setViewMarginLayoutParams(layout_common_main, padding_50, padding_h, padding_50, padding_h);
                        setViewMarginLayoutParams(layout_content, padding_50, padding_h, padding_50, padding_h);
                        setViewMarginLayoutParams(push_btn, 0, padding_50, 0, padding_10);
                        setViewPadding(layout_content, padding_50 * 2, padding_h, padding_50 * 2, padding_h);
                    } else {
                        setViewMarginLayoutParams(layout_common_main, padding_w, padding_h, padding_w, padding_h);
                        setViewMarginLayoutParams(layout_content, padding_w, padding_h, padding_w, padding_h);
                        setViewMarginLayoutParams(push_btn, 0, padding_10, 0, padding_10);
                        setViewPadding(layout_content, padding_W, padding_H, padding_W, 0);
                    }
                }
            }
        });
        // Completes sends started by sendMessageStart. A result must match the pending record's
        // event and tag. A failure returns early and keeps the record. A success clears it and
        // then applies the view change the event asked for, so the local UI changes only after the
        // message went out.
        mRxManager.on("event_send_finish", new Action1<Object>() {//接收发送成功的消息
            @Override
            public void call(Object o) {
                RetryEventInfo eventInfo = (RetryEventInfo) o;
                if (null != retryEventInfo && null != eventInfo) {
                    if (retryEventInfo.event.equals(eventInfo.event) && retryEventInfo.tag == eventInfo.tag) {
                        if (eventInfo.isSuccess) {
                            retryEventInfo = null;
                        } else {
                            return;
                        }
                        // A successful push stores the chosen minutes and a start time shifted by
                        // LanServer.time_difference in wareSocketInfoMap. updataView can then work
                        // out the remaining time if the page is rebuilt, and the page enters push
                        // state.
                        if (eventInfo.event == LanServer.EVENT_PUSH_TASK) {
                            if (eventInfo.isSuccess) {
                                ToastUtil.showShort(mContext, "推送成功！");
                                WareSocketInfo wareSocketInfo = new WareSocketInfo();
                                // A time of -1 is stored as -1, which updataView reads as no time
                                // limit.
                                wareSocketInfo.taskTime = time;
                                wareSocketInfo.taskStartTime = (long) (System.currentTimeMillis() - LanServer.time_difference);
                                ClassCoursewareModel.wareSocketInfoMap.put(snapshotContentId, wareSocketInfo);
                                setPushState();
                            }
                        } else if (eventInfo.event == "end_task") {

                        } else if (eventInfo.event == LanServer.EVENT_START_EXTRACT) {
                            // A successful start-extract opens the picker in its rolling state
                            // with the again button hidden.
                            showNamePicker("");
                            namePickerDialog.setAgainBtnShow(false);
                        } else if (eventInfo.event == LanServer.EVENT_SHOW_QUESTION) {
                            showQuestionView();
                        } else if (eventInfo.event == LanServer.EVENT_SHOW_ANSWER) {
                            showAnswerView();
                        } else if (eventInfo.event == LanServer.EVENT_SHOW_RESULT) {
                            showCountView();
                        }
                    }
                }
            }
        });
        // These RX events carry raw JSON strings. Each instance registers the same keys, so every
        // handler below parses the payload and acts only when its snapshotContentId equals this
        // page's.
        mRxManager.on(EventConfig.EVENT_PUSH_TASK_RX, new Action1<Object>() {
            @Override
            public void call(Object o) {
                pushTaskEvent((String) o);
            }
        });
        mRxManager.on(EventConfig.EVENT_SHOW_QUESTION_RX, new Action1<Object>() {
            @Override
            public void call(Object o) {
                showQuestionEvent((String) o);
            }
        });
        mRxManager.on(EventConfig.EVENT_SHOW_ANSWER_RX, new Action1<Object>() {
            @Override
            public void call(Object o) {
                showAnswerEvent((String) o);
            }
        });
        mRxManager.on(EventConfig.EVENT_SHOW_RESULT_RX, new Action1<Object>() {
            @Override
            public void call(Object o) {
                showResultEvent((String) o);
            }
        });
        mRxManager.on(EventConfig.EVENT_SUBMIT_RESULT_RX, new Action1<Object>() {
            @Override
            public void call(Object o) {
                submitAnswerEvent((String) o);
            }
        });
        mRxManager.on(EventConfig.EVENT_END_TASK_RX, new Action1<Object>() {
            @Override
            public void call(Object o) {
                endTaskEvent((String) o);
            }
        });
    }

    /**
     * Binds the pre-push half. A click on the scroll content or a tap on the option list goes to
     * mSvListener, and a tap on a title image opens the full-screen preview at that index.
     */
    private void initNopushLayout() {
        ((ScrollView) findViewById(R.id.sv_content_no_push)).getChildAt(0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mSvListener) {
                    mSvListener.onClick();
                }
            }
        });
        no_push_layout = findViewById(R.id.no_push_layout);
        title_text = (TextView) findViewById(R.id.title_text);
        push_btn = findViewById(R.id.push_btn);

        int padding_10 = ScreenUtil.dip2px(getContext(), 20);
        questionView = (RecyclerView) findViewById(R.id.recycler_answer);
        questionView.setLayoutManager(new LinearLayoutManager(getContext()));
        // One column with spacing of 20dp converted to pixels.
        questionView.addItemDecoration(new GridSpacingItemDecoration(1, padding_10, false));
        questionView.setHasFixedSize(true);
        questionView.setNestedScrollingEnabled(false);
        questionView.setAdapter(questionAdapter);
        // Touches go through mTapDetector, so a single tap on the list reaches mSvListener the
        // same way a tap on the scroll content does.
        questionView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mTapDetector.onTouchEvent(event);
            }
        });
        nglTitleContent = (NineGridImageView<UserViewInfo>) findViewById(R.id.ngl_images_title);
        nglTitleContent.setAdapter(nineGridImageViewAdapter);
        nglTitleContent.setItemImageClickListener(new ItemImageClickListener<UserViewInfo>() {
            @Override
            public void onItemImageClick(Context context, ImageView imageView, int index, List<UserViewInfo> list) {
                Log.d("onItemImageClick", list.get(index).getUrl());
                // Image bounds are computed from the grid before the preview starts, with the
                // clicked index and the whole list as data.
                computeBoundsBackward(list, nglTitleContent);
                GPreviewBuilder.from((Activity) context)
                        .to(CustomPhotoPreviewActivity.class)
                        .setUserFragment(UserFragment.class)
                        .setData(list)
                        .setCurrentIndex(index)
                        .setType(GPreviewBuilder.IndicatorType.Dot)
                        .setSingleFling(true)    // 是否在黑屏区域点击返回  // 单击返回
                        .start();
            }
        });
    }

    /**
     * Binds the pushed half: timer, chart, answer texts, the three name grids (which forward taps
     * like the list), the control buttons routed to onClick, and a second option list.
     */
    private void initPushLayout() {
        ((ScrollView) findViewById(R.id.sv_content_push)).getChildAt(0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mSvListener) {
                    mSvListener.onClick();
                }
            }
        });
        layout_common_main = (RelativeLayout) findViewById(R.id.layout_common_main);
        layout_content = (RelativeLayout) findViewById(R.id.layout_content);
        push_layout = findViewById(R.id.push_layout);
        timeView = (CountDownView) findViewById(R.id.time_view);
        testingColumnView = (ColumnView) findViewById(R.id.testing_columnView);
        rightAnswerTV = (TextView) findViewById(R.id.right_answer);
        rightProportionTV = (TextView) findViewById(R.id.right_proportion);
        push_question_layout = findViewById(R.id.push_question_layout);
        push_column_layout = findViewById(R.id.push_column_layout);
        push_answer_layout = findViewById(R.id.push_answer_layout);
        push_title_text = (TextView) findViewById(R.id.push_title_text);
        question_right_answer = (TextView) findViewById(R.id.question_right_answer);
        answer_progressbar = (ProgressBar) findViewById(R.id.answer_progressbar);
        answer_count = (TextView) findViewById(R.id.answer_count);
        rightNum = (TextView) findViewById(R.id.right_num);
        errorGV = (MyGridView) findViewById(R.id.error_gv);
        errorGV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mTapDetector.onTouchEvent(event);
            }
        });
        trueGV = (MyGridView) findViewById(R.id.true_gv);
        trueGV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mTapDetector.onTouchEvent(event);
            }
        });
        unAnswerGV = (MyGridView) findViewById(R.id.unanswer_gv);
        unAnswerGV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mTapDetector.onTouchEvent(event);
            }
        });
        subjectBtn = findViewById(R.id.subject_btn);
        subjectBtn.setOnClickListener(this);
        answerBtn = findViewById(R.id.answer_btn);
        answerBtn.setOnClickListener(this);
        countBtn = findViewById(R.id.count_btn);
        countBtn.setOnClickListener(this);
        endBtn = findViewById(R.id.btn_end);
        endBtn.setOnClickListener(this);
        drawBtn = findViewById(R.id.draw_btn);
        drawBtn.setOnClickListener(this);
        // Creates the lists before the adapters wrap them; after this they are only mutated in
        // place.
        rightList = new ArrayList<>();
        errorList = new ArrayList<>();
        unAnswerList = new ArrayList<>();
        answerUserList = new ArrayList<>();
        // The answer area stays hidden until showAnswerView makes it visible.
        push_answer_layout.setVisibility(View.GONE);
        rightAdapter = new TestingNameGVAdapter(mContext, rightList);
        trueGV.setAdapter(rightAdapter);
        errorAdapter = new TestingNameGVAdapter(mContext, errorList);
        errorGV.setAdapter(errorAdapter);
        unAnswerAdapter = new TestingNameGVAdapter(mContext, unAnswerList);
        unAnswerGV.setAdapter(unAnswerAdapter);

        int padding_10 = ScreenUtil.dip2px(getContext(), 20);
        questionPushedView = (RecyclerView) findViewById(R.id.recycler_answer_push);
        questionPushedView.setLayoutManager(new LinearLayoutManager(getContext()));
        questionPushedView.addItemDecoration(new GridSpacingItemDecoration(1, padding_10, false));
        questionPushedView.setHasFixedSize(true);
        questionPushedView.setNestedScrollingEnabled(false);
        // Uses the same adapter as the pre-push list, so both show the same rows and one notify
        // refreshes both.
        questionPushedView.setAdapter(questionAdapter);
        questionPushedView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mTapDetector.onTouchEvent(event);
            }
        });

        nglPushTitleContent = (NineGridImageView<UserViewInfo>) findViewById(R.id.ngl_images_push_title);
        nglPushTitleContent.setAdapter(nineGridImageViewAdapter);
        nglPushTitleContent.setItemImageClickListener(new ItemImageClickListener<UserViewInfo>() {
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
                        .setSingleFling(true)    // 是否在黑屏区域点击返回  // 单击返回
                        .start();
            }
        });

    }

    /**
     * 初始化
     * 加载题目信息初始化界面
     */
    private void init(JWTeacherCourseware.Coursewares coursewares) {
        // Fetches the question. On success it is stored in mTeacherCoursewareInfo and rendered by
        // updataView, and later code such as setPushState, showAnswerView and endAnswer reads that
        // field, so it relies on this request having completed. Errors go to NetUtil, and the
        // subscription joins mCompositeSubscription.
        Subscription getSourceSub = APIServiceManage.getInstance().getSource(LanServer.mSnapshotId, coursewares.snapshotContentId).subscribe(new Action1<JWTeacherCoursewareInfo>() {
            @Override
            public void call(JWTeacherCoursewareInfo teacherCoursewareInfo) {
                mTeacherCoursewareInfo = teacherCoursewareInfo;
                updataView(mTeacherCoursewareInfo);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                NetUtil.throwableError(throwable, mContext);
            }
        });
        mCompositeSubscription.add(getSourceSub);
        // Pushing requires a started class. The dialog returns minutes, the payload is built, and
        // time and downTime are set before sending, but push state itself waits for
        // event_send_finish.
        push_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LanServer.getInstance().checkStartClass()) {
                    testingSetTimeDialog = new TestingSetTimeDialog(mContext, new TestingSetTimeDialog.ChoseClick() {
                        @Override
                        public void result(double timed) {
                            Map<String, String> dataMap = new HashMap<>();
                            dataMap.put("snapshotContentId", snapshotContentId + "");
                            dataMap.put("time", timed + "");
                            Long tag = System.currentTimeMillis();
                            dataMap.put("originId", TeacherApplication.getUserInfoBean().getOriginId());
                            dataMap.put("eventTime", tag + "");
                            time = timed;
                            // Minutes to milliseconds, e.g. 1.5 becomes 90000. A negative choice
                            // such as -1 gives -60000, which setPushState treats as no limit.
                            downTime = (int) (timed * 60 * 1000);
                            sendMessageStart(LanServer.EVENT_PUSH_TASK, dataMap, tag);
                            LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_PUSH_TASK, dataMap);//推送任务
                        }
                    });
                    testingSetTimeDialog.show();
                }
            }
        });
        addListener();
    }

    /**
     * 设置推送之后的状态，答题和倒计时
     */
    private void setPushState() {
        // Returns at once on a second call, so the student seeding, timer start and database
        // replay below happen once per view.
        if (ispush) {
            return;
        } else {
            ispush = true;
        }
        // true forces a fresh student list from the server rather than a recount of the cached
        // one.
        checkStudent(true);
        no_push_layout.setVisibility(GONE);
        push_btn.setVisibility(GONE);
        push_layout.setVisibility(View.VISIBLE);
        // Raises the state to 1 only from below 2, so a page already at question, answer or
        // statistics is not moved back.
        if (ClassCoursewareModel.waresStateList.get(position) < 2) {
            ClassCoursewareModel.waresStateList.set(position, 1);
        }
        // Asks the main activity to show its menu; the payload is an empty string.
        mRxManager.post("mainactivity_show_menu", "");
        //在推送时初始化所有学生为未回答
        for (StudentInfo info : LanServer.mStudentInfoList) {
            // Seeds every signed-in student who is in none of the three lists as unanswered. The
            // contains checks keep repeated calls from adding duplicates.
            if (info.signStatus && !unAnswerList.contains(info.studentName) && !rightList.contains(info.studentName) && !errorList.contains(info.studentName)) {
                unAnswerList.add(info.studentName);
            }
        }
        // Branches on downTime: 0 shows the ended text and no end button and stops the timer, a
        // negative value shows "no limit" with refresh, and a positive value counts down with
        // refresh.
        if (downTime == 0) {//已结束
            isCountdownTime = true;
            timeView.finishCountdown();
            timeView.setText("已结束");
            endBtn.setVisibility(View.GONE);
            stopTimer();
        } else if (downTime < 0) {//不限时
            timeView.setText("不限时");
            isCountdownTime = false;
            endBtn.setVisibility(View.VISIBLE);
            startTimer();
        } else {//限时
            timeView.finishCountdown();
            timeView.start(downTime, "counttesting");
            // When the countdown ends the state becomes 2 only if it was lower, and
            // isCountdownTime is set; the end button stays visible.
            timeView.setCountdownListen(new CountDownView.countdownListen() {
                @Override
                public void downFinish() {
                    timeView.setText("时间到");
                    if (null != ClassCoursewareModel.waresStateList && ClassCoursewareModel.waresStateList.get(position) < 2) {
                        ClassCoursewareModel.waresStateList.set(position, 2);
                    }
                    isCountdownTime = true;
                }
            });
            endBtn.setVisibility(View.VISIBLE);
            startTimer();
        }
        // Splits the answer into correct option names, as in "A、C" giving [A, C].
        String[] array = mTeacherCoursewareInfo.answer.split("、");
        rightAnswerTV.setText(mTeacherCoursewareInfo.answer);
        rightAnswerList = Arrays.asList(array);
        // Taken right after seeding, so it counts the names still unanswered at this point.
        studentCount = unAnswerList.size();
        if (hl == null) {
            hl = new ArrayList<>();
        } else {
            hl.clear();
        }
        sAnswerCountList = new ArrayList<>();
        // Rebuilds labels and zero counts from the option list. That list includes the title row
        // updataView prepended, so indexes stay aligned with updataAnswerInfo's walk over the same
        // list.
        if (null != mTeacherCoursewareInfo && mTeacherCoursewareInfo.list != null) {
            for (JWTeacherCoursewareInfo.SourceInfo sInfo : mTeacherCoursewareInfo.list) {
                hl.add(sInfo.optionName);
                sAnswerCountList.add(0);
            }
        }
        // This synchronous read only sets the chart ceiling. The counts start at zero and are
        // filled by the background replay below.
        List<ControlSubmitAnswer> getAnswerList = CourseTableHelper.getAnswerList(mContext, snapshotContentId);
        testingColumnView.setCountInfo(hl, rightAnswerList, sAnswerCountList, getMaxValue(getAnswerList.size()), "人");

        int answerNum = rightList.size() + errorList.size();
        rightNum.setText(rightCount + "/" + answerNum + "人");
        float pro = 0;
        if (answerNum > 0) {
            // Keeps one decimal of the right percentage using integer maths: 2 right of 3 gives
            // 2000 / 3 = 666, shown as 66.6%.
            pro = (rightCount * 1000 / answerNum) / 10f;
        }
        rightProportionTV.setText(pro + "%");
        setAnswerCount(rightCount, studentCount);
        // Shows the question unless the page was already at answer (3) or statistics (4).
        if (ClassCoursewareModel.waresStateList.get(position) <= 2) {
            showQuestionView();
        }
        // Reads stored answers on an io thread and replays each one on the main thread through
        // updataAnswerInfo. answerUserList makes a replay skip anyone already counted.
        Observable.create(new Observable.OnSubscribe<List<ControlSubmitAnswer>>() {
            @Override
            public void call(Subscriber<? super List<ControlSubmitAnswer>> subscriber) {
                List<ControlSubmitAnswer> getAnswerList = CourseTableHelper.getAnswerList(mContext, snapshotContentId);
                subscriber.onNext(getAnswerList);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<ControlSubmitAnswer>>() {
            @Override
            public void call(List<ControlSubmitAnswer> getAnswerList) {
                //底层数据库
                for (ControlSubmitAnswer answer : getAnswerList) {
                    updataAnswerInfo(answer);
                }
            }
        });
    }

    /**
     * 动态确定统计柱状图的最大训状值
     */
    private int getMaxValue(int count) {
        // Picks the chart ceiling from the number of answers, capped by the size of the student
        // list. For example, 5 answers give 24, 12 give 26 and 40 give 44; with 20 students
        // listed, 24 is cut to 20.
        int total;
        if (count < 9) {
            total = (count + 1) * 4;
        } else if (count < 30) {
            total = (count + 1) * 2;
        } else {
            total = count + 4;
        }
        if (LanServer.mStudentInfoList.size() < total) {
            total = LanServer.mStudentInfoList.size();
        }
        return total;
    }

    /**
     * 设置已结束状态状态，只显示答案及统计情况
     */
    private void setResultState() {
        // Does the same seeding, labels and percentage as setPushState but for an ended task. It
        // has no ispush guard and no timer, it also fills question_right_answer, and it leaves
        // setAnswerCount and the choice of sub-view to updataView.
        checkStudent(true);
        no_push_layout.setVisibility(GONE);
        push_btn.setVisibility(GONE);
        push_layout.setVisibility(View.VISIBLE);
        //在推送时初始化所有学生为未回答
        for (StudentInfo info : LanServer.mStudentInfoList) {
            if (info.signStatus && !unAnswerList.contains(info.studentName) && !rightList.contains(info.studentName) && !errorList.contains(info.studentName)) {
                unAnswerList.add(info.studentName);
            }
        }
        isCountdownTime = true;
        String[] array = mTeacherCoursewareInfo.answer.split("、");
        rightAnswerTV.setText(mTeacherCoursewareInfo.answer);
        question_right_answer.setText(mTeacherCoursewareInfo.answer);
        rightAnswerList = Arrays.asList(array);
        studentCount = unAnswerList.size();
        if (hl == null) {
            hl = new ArrayList<>();
        } else {
            hl.clear();
        }
        sAnswerCountList = new ArrayList<>();
        if (null != mTeacherCoursewareInfo && mTeacherCoursewareInfo.list != null) {
            for (JWTeacherCoursewareInfo.SourceInfo sInfo : mTeacherCoursewareInfo.list) {
                hl.add(sInfo.optionName);
                sAnswerCountList.add(0);
            }
        }
        List<ControlSubmitAnswer> getAnswerList = CourseTableHelper.getAnswerList(mContext, snapshotContentId);
        testingColumnView.setCountInfo(hl, rightAnswerList, sAnswerCountList, getMaxValue(getAnswerList.size()), "人");

        int answerNum = rightList.size() + errorList.size();
        rightNum.setText(rightCount + "/" + answerNum + "人");
        float pro = 0;
        if (answerNum > 0) {
            pro = (rightCount * 1000 / answerNum) / 10f;
        }
        rightProportionTV.setText(pro + "%");

        Observable.create(new Observable.OnSubscribe<List<ControlSubmitAnswer>>() {
            @Override
            public void call(Subscriber<? super List<ControlSubmitAnswer>> subscriber) {
                List<ControlSubmitAnswer> getAnswerList = CourseTableHelper.getAnswerList(mContext, snapshotContentId);
                subscriber.onNext(getAnswerList);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<ControlSubmitAnswer>>() {
            @Override
            public void call(List<ControlSubmitAnswer> getAnswerList) {
                //底层数据库
                for (ControlSubmitAnswer answer : getAnswerList) {
                    updataAnswerInfo(answer);
                }
            }
        });
    }

    private void updataView(JWTeacherCoursewareInfo result) {
        // status 1 is single choice, 2 is multiple choice, and any other value is labelled
        // true/false.
        if (result.status == 1) {
            setType("客观题-单选");
        } else if (result.status == 2) {
            setType("客观题-多选");
        } else {
            setType("客观题-判断");
        }
        title_text.setText(result.title);
        push_title_text.setText(result.title);
        // A title row with optionId -1 and an empty option name; VHolder styles it as the heading.
        // It is placed first in the list below.
        JWTeacherCoursewareInfo.SourceInfo info1 = new JWTeacherCoursewareInfo.SourceInfo();
        info1.optionName = "";
        info1.optionValue = result.title;
        info1.optionId = -1;
        info1.userImgUrls = new ArrayList<>();
        // Title images become UserViewInfo items for both nine-grid views and the title row. With
        // no images both grids are hidden.
        if (result.imageUrlList != null && result.imageUrlList.size() > 0) {
            result.userImgUrls = new ArrayList<>();
            for (JWTeacherCoursewareInfo.ImageInfo imageInfo : result.imageUrlList) {
                result.userImgUrls.add(new UserViewInfo(imageInfo.imageUrl));
            }
            info1.userImgUrls.addAll(result.userImgUrls);
            nglTitleContent.setImagesData(result.userImgUrls);
            nglPushTitleContent.setImagesData(result.userImgUrls);
        } else {
            nglTitleContent.setVisibility(GONE);
            nglPushTitleContent.setVisibility(GONE);
        }
        if (null != result.list) {
            for (JWTeacherCoursewareInfo.SourceInfo info : result.list) {
                if (info.imageUrlList != null && info.imageUrlList.size() > 0) {
                    info.userImgUrls = new ArrayList<>();
                    for (JWTeacherCoursewareInfo.ImageInfo sourceImageInfo : info.imageUrlList) {
                        info.userImgUrls.add(new UserViewInfo(sourceImageInfo.imageUrl));
                    }
                }
            }
            // Adds the title row at index 0, so the option list, hl and sAnswerCountList all start
            // with it.
            result.list.add(0, info1);
        } else {
            result.list = new ArrayList<>();
            result.list.add(info1);
        }

        questionAdapter.replace(result.list);
        questionAdapter.notifyDataSetChanged();
        // For an already pushed question the state is rebuilt. A published result means ended
        // (state 2). Otherwise the saved push info decides: taskTime -1 means no limit, and any
        // other value gives the remaining time or, if none is left, ended. With no saved entry,
        // downTime keeps its current value, which setPushState reads as ended when it is 0.
        if (result.isPush) {
            push_btn.setVisibility(View.GONE);
            int state = 1;
            if (result.isPublish) {
                state = 2;
                showEndState();
            } else if (ClassCoursewareModel.wareSocketInfoMap.containsKey(snapshotContentId)) {
                WareSocketInfo wareSocketInfo = ClassCoursewareModel.wareSocketInfoMap.get(snapshotContentId);
                if (wareSocketInfo.taskTime == -1) {
                    downTime = -1;
                } else {
                    // Remaining ms = minutes * 60000 - (now - (start + time_difference)). Adding
                    // time_difference back undoes the shift applied when the start was stored. For
                    // example, 2 minutes started 30000 ms ago gives 120000 - 30000 = 90000.
                    int time_target = (int) (wareSocketInfo.taskTime * 60 * 1000 - (System.currentTimeMillis() - (wareSocketInfo.taskStartTime + LanServer.time_difference)));
                    if (time_target > 0) {
                        downTime = time_target;
                    } else {
                        state = 2;
                        showEndState();
                    }
                }
            }
            // Like setPushState, only raises a state that is below 2.
            if (ClassCoursewareModel.waresStateList.get(position) < 2) {
                ClassCoursewareModel.waresStateList.set(position, state);
            }
            mRxManager.post("mainactivity_show_menu", "");
            if (state == 1) {
                setPushState();
            } else {
                setResultState();
            }
            setAnswerCount(rightCount, studentCount);
            // Restores the last sub-view: question, answer or statistics.
            if (ClassCoursewareModel.waresStateList.get(position) == 2) {
                showQuestionView();
            } else if (ClassCoursewareModel.waresStateList.get(position) == 3) {
                showAnswerView();
            } else if (ClassCoursewareModel.waresStateList.get(position) == 4) {
                showCountView();
            }
        } else {
            // A question that was never pushed keeps the push button visible.
            push_btn.setVisibility(View.VISIBLE);
        }
    }

    private void addListener() {

    }

    /**
     * Handles a push announced over RX: the same bookkeeping as the send-finish path, with the
     * minutes taken from the message. The map is updated at once and the view change is posted.
     */
    private void pushTaskEvent(String args) {
        LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_PUSH_TASK, args);
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        final ControlTaskInfo info = gson.fromJson(args, ControlTaskInfo.class);
        if (info.snapshotContentId == snapshotContentId) {//在当前幻灯片就设置推送状态
            downTime = (int) (info.time * 60 * 1000);
            WareSocketInfo wareSocketInfo = new WareSocketInfo();
            wareSocketInfo.taskTime = info.time;
            wareSocketInfo.taskStartTime = (long) (System.currentTimeMillis() - LanServer.time_difference);
            ClassCoursewareModel.wareSocketInfoMap.put(snapshotContentId, wareSocketInfo);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setPushState();
                }
            });
        }
    }

    /**
     * Saves the answer to the database on the calling thread before posting the tally, so any
     * later replay from the database includes it.
     */
    private void submitAnswerEvent(String args) {
        LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_SUBMIT_RESULT, args);
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        final ControlSubmitAnswer info = gson.fromJson(args, ControlSubmitAnswer.class);
        if (info.snapshotContentId == snapshotContentId) {//在当前幻灯片就显示提交答案的人数
            CourseTableHelper.saveAnswer(mContext, info);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updataAnswerInfo(info);
                }
            });
        }
    }

    /**
     * Shows the question for this page, posted through mHandler.
     */
    private void showQuestionEvent(String args) {
        LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_SHOW_QUESTION, args);
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        final ControlWareInfo info = gson.fromJson(args, ControlWareInfo.class);
        if (info.snapshotContentId == snapshotContentId) {//在当前幻灯片就显示题目
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showQuestionView();
                }
            });
        }
    }

    /**
     * Shows the answer, posted to mHandler, while stopTimer runs straight away on the calling
     * thread.
     */
    private void showAnswerEvent(String args) {
        LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_SHOW_ANSWER, args);
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        final ControlWareInfo info = gson.fromJson(args, ControlWareInfo.class);
        if (info.snapshotContentId == snapshotContentId) {//在当前幻灯片就显示答案
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showAnswerView();
                }
            });
            stopTimer();
        }
    }

    /**
     * Shows the statistics; the timer is stopped straight away, as for answers.
     */
    private void showResultEvent(String args) {
        LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_SHOW_RESULT, args);
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        final ControlWareInfo info = gson.fromJson(args, ControlWareInfo.class);
        if (info.snapshotContentId == snapshotContentId) {//在当前幻灯片就显示统计
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showCountView();
                }
            });
            stopTimer();
        }
    }

    /**
     * Ends the task for this page without logging. It shows the ended text, hides the end button,
     * saves the end marker and stops the timer.
     */
    private void endTaskEvent(String args) {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        final ControlWareInfo info = gson.fromJson(args, ControlWareInfo.class);
        if (info.snapshotContentId != snapshotContentId) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                isCountdownTime = true;
                timeView.finishCountdown();
                timeView.setText("已结束");
                endBtn.setVisibility(View.GONE);
                saveEnd();
                stopTimer();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (subjectBtn == view) {
            showQuestion();
        } else if (answerBtn == view) {
            if (LanServer.getInstance().checkStartClass()) {
                showAnswer();
            }
        } else if (countBtn == view) {
            if (LanServer.getInstance().checkStartClass()) {
                showCount();
            }
        } else if (endBtn == view) {
            endAnswer();
        } else if (drawBtn == view) {
            if (LanServer.getInstance().checkStartClass()) {
                if (studentCount <= 0) {
                    ToastUtil.showShort(mContext, "签到学生人数为0，无法抽搭");
                } else {
                    Map<String, String> dataMap = new HashMap<>();
                    dataMap.put("snapshotContentId", snapshotContentId + "");
                    Long tag = System.currentTimeMillis();
                    dataMap.put("originId", TeacherApplication.getUserInfoBean().getOriginId());
                    dataMap.put("eventTime", tag + "");
                    sendMessageStart(LanServer.EVENT_START_EXTRACT, dataMap, tag);
                    LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_START_EXTRACT, dataMap);//开始抽搭
                }
            }
        }
    }

    /**
     * 显示题目
     */
    private void showQuestion() {
        // Only sends the request; the question view is shown when event_send_finish reports
        // success.
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("snapshotContentId", snapshotContentId + "");
        Long tag = System.currentTimeMillis();
        dataMap.put("originId", TeacherApplication.getUserInfoBean().getOriginId());
        dataMap.put("eventTime", tag + "");
        sendMessageStart(LanServer.EVENT_SHOW_QUESTION, dataMap, tag);
        LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_SHOW_QUESTION, dataMap);
    }

    /**
     * Unlike showQuestion it sends snapshotContentId as a number and adds sourceId and sourceType;
     * the answer view waits for send success.
     */
    private void showAnswer() {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("snapshotContentId", snapshotContentId);
        dataMap.put("sourceId", sourceId);
        dataMap.put("sourceType", sourceType);
        Long tag = System.currentTimeMillis();
        dataMap.put("originId", TeacherApplication.getUserInfoBean().getOriginId());
        dataMap.put("eventTime", tag + "");
        sendMessageStart(LanServer.EVENT_SHOW_ANSWER, dataMap, tag);
        LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_SHOW_ANSWER, dataMap);//显示答案
    }

    /**
     * 显示当前题目
     */
    private void showQuestionView() {
        // Lowers the state to 2 only from 2 or above, so state 1 (pushed, still running) is kept.
        // The analysis block is hidden again.
        push_question_layout.setVisibility(View.VISIBLE);
        push_column_layout.setVisibility(View.GONE);
        push_answer_layout.setVisibility(View.GONE);
        if (ClassCoursewareModel.waresStateList.get(position) >= 2) {
            ClassCoursewareModel.waresStateList.set(position, 2);
        }
        llAnalysis.setVisibility(View.GONE);
        countBtn.setSelected(false);
        subjectBtn.setSelected(true);
        answerBtn.setSelected(false);
        questionAdapter.notifyDataSetChanged();
    }

    /**
     * 显示题目和答案
     */
    private void showAnswerView() {
        push_question_layout.setVisibility(View.VISIBLE);
        push_column_layout.setVisibility(View.GONE);
        push_answer_layout.setVisibility(View.VISIBLE);
        question_right_answer.setText(mTeacherCoursewareInfo.answer);
        // The analysis text shows only when non-empty, and analysis images independently show the
        // same block; with neither, it stays hidden.
        if (!TextUtils.isEmpty(mTeacherCoursewareInfo.analysis)) {
            tvAnalysis.setText("解析：" + mTeacherCoursewareInfo.analysis);
            llAnalysis.setVisibility(View.VISIBLE);
        }
        if (mTeacherCoursewareInfo.analysisImageUrlList != null && mTeacherCoursewareInfo.analysisImageUrlList.size() > 0) {
            List<ExamOrVoteImageBean> list = new ArrayList<>();
            for (ExamImage item : mTeacherCoursewareInfo.analysisImageUrlList) {
                ExamOrVoteImageBean examImage = new ExamOrVoteImageBean();
                examImage.imageUrl = item.imageUrl;
                list.add(examImage);
            }
            DynamicCourseUtil.initInfoImages(mContext, gvAnalysis, list, imgWidth);
            gvAnalysis.setVisibility(VISIBLE);
            llAnalysis.setVisibility(VISIBLE);
        }
        // Sets state 3 unconditionally. notifyDataSetChanged then rebinds the rows, and VHolder
        // colours correct options only in this state.
        ClassCoursewareModel.waresStateList.set(position, 3);
        countBtn.setSelected(false);
        subjectBtn.setSelected(false);
        answerBtn.setSelected(true);
        questionAdapter.notifyDataSetChanged();
    }

    /**
     * 显示统计
     */
    private void showCount() {
        // Sends the statistics request; the chart view waits for send success.
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("snapshotContentId", snapshotContentId);
        dataMap.put("sourceId", sourceId);
        dataMap.put("sourceType", sourceType);
        Long tag = System.currentTimeMillis();
        dataMap.put("originId", TeacherApplication.getUserInfoBean().getOriginId());
        dataMap.put("eventTime", tag + "");
        sendMessageStart(LanServer.EVENT_SHOW_RESULT, dataMap, tag);
        LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_SHOW_RESULT, dataMap);//显示统计
    }

    /**
     * 显示统计布局
     */
    private void showCountView() {
        // Redraws the chart only once labels exist, i.e. after push or result state has built
        // them.
        if (hl != null && hl.size() > 0) {
            List<ControlSubmitAnswer> getAnswerList = CourseTableHelper.getAnswerList(mContext, snapshotContentId);
            testingColumnView.setCountInfo(hl, rightAnswerList, sAnswerCountList, getMaxValue(getAnswerList.size()), "人");
        }
        ClassCoursewareModel.waresStateList.set(position, 4);
        push_question_layout.setVisibility(View.GONE);
        push_column_layout.setVisibility(View.VISIBLE);
        countBtn.setSelected(true);
        subjectBtn.setSelected(false);
        answerBtn.setSelected(false);
    }

    /**
     * 显示抽搭界面
     */
    private void showNamePicker(String name) {
        // An empty name puts the picker in its rolling state without a head image.
        showNamePicker(name, "");
    }

    /**
     * 显示抽搭界面
     */
    private void showNamePicker(String name, String headUrl) {
        // The dialog is built once and reused. Close sends close-extract, and again shows the
        // rolling state and sends start-extract. It cannot be dismissed by an outside touch, and
        // the back key is consumed.
        if (namePickerDialog == null) {
            namePickerDialog = new NamePickerDialog(mContext, new NamePickerDialog.BtnListener() {
                @Override
                public void close() {
                    Map<String, String> dataMap = new HashMap<>();
                    dataMap.put("snapshotContentId", snapshotContentId + "");
                    Long tag = System.currentTimeMillis();
                    dataMap.put("originId", TeacherApplication.getUserInfoBean().getOriginId());
                    dataMap.put("eventTime", tag + "");
                    sendMessageStart(LanServer.EVENT_CLOSE_EXTRACT, dataMap, tag);
                    LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_CLOSE_EXTRACT, dataMap);//关闭抽搭
                }

                @Override
                public void again() {
                    showNamePicker("");
                    Map<String, String> dataMap = new HashMap<>();
                    dataMap.put("snapshotContentId", snapshotContentId + "");
                    Long tag = System.currentTimeMillis();
                    dataMap.put("originId", TeacherApplication.getUserInfoBean().getOriginId());
                    dataMap.put("eventTime", tag + "");
                    sendMessageStart(LanServer.EVENT_START_EXTRACT, dataMap, tag);
                    LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_START_EXTRACT, dataMap);//再次抽搭
                }
            });
            namePickerDialog.setCanceledOnTouchOutside(false);
            namePickerDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        }
        // A null name leaves the shown name unchanged, but the again button is still hidden
        // because an empty or null name counts as no result.
        if (null != name) {
            namePickerDialog.showName(name, headUrl);
        }
        if (StringUtil.isEmpty(name)) {
            namePickerDialog.setAgainBtnShow(false);
        } else {
            namePickerDialog.setAgainBtnShow(true);
        }
        try {
            // Shows the dialog only when this page is the ViewPager's current item and it is not
            // already showing. Failures, such as a context that is not ClassMainActivity, are
            // printed and ignored.
            if (((ClassMainActivity) mContext).getWareVp().getCurrentItem() == position && !namePickerDialog.isShowing()) {
                namePickerDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideNamePicker() {
        if (namePickerDialog != null) {
            namePickerDialog.dismiss();
        }
    }

    /**
     * Counts one submission. Empty optionIds are skipped entirely, and so is a userId already
     * counted. Otherwise each chosen option raises its count, the student is judged right or
     * wrong, moved out of unanswered, and the percentage, progress and chart are refreshed.
     */
    private void updataAnswerInfo(ControlSubmitAnswer result) {
        String sName = result.name;
        String optionIds = result.optionIds;
        if (!StringUtil.isEmpty(optionIds))
            if (!answerUserList.contains(result.userId)) {
                answerUserList.add(result.userId);
                // Option ids arrive comma-separated, e.g. "12,15". The loop walks the option list
                // in its own order, so the chosen names follow list order, and each matching row
                // adds one to its count.
                String[] optionid = optionIds.split(",");
                List<String> al = new ArrayList<>();
                int index = 0;
                if (mTeacherCoursewareInfo != null && mTeacherCoursewareInfo.list != null)
                    for (JWTeacherCoursewareInfo.SourceInfo sInfo : mTeacherCoursewareInfo.list) {
                        for (String id : optionid) {
                            if (sInfo.optionId == Long.valueOf(id)) {
                                al.add(sInfo.optionName);
                                sAnswerCountList.set(index, sAnswerCountList.get(index) + 1);
                                break;
                            }
                        }
                        index++;
                    }
                // Right only when the chosen names match the correct set in size and every chosen
                // name is correct. With correct [A, C], choosing A and C is right, while choosing
                // A alone or A, B and C is wrong.
                boolean isRight = true;
                if (al.size() == rightAnswerList.size()) {
                    for (String oName : al) {
                        if (!rightAnswerList.contains(oName)) {
                            isRight = false;
                            break;
                        }
                    }
                } else {
                    isRight = false;
                }
                if (unAnswerList.contains(sName)) {
                    unAnswerList.remove(sName);
                    unAnswerAdapter.notifyDataSetChanged();
                }
                if (isRight) {
                    rightCount++;
                    rightList.add(sName);
                    rightAdapter.notifyDataSetChanged();
                } else {
                    errorList.add(sName);
                    errorAdapter.notifyDataSetChanged();
                }
                int answerNum = rightList.size() + errorList.size();
                rightNum.setText(rightCount + "/" + answerNum + "人");
                float pro = 0;
                if (answerNum > 0) {
                    pro = (rightCount * 1000 / answerNum) / 10f;
                }
                rightProportionTV.setText(pro + "%");
                testingColumnView.setProgressList(sAnswerCountList);
                // Progress counts students who answered, right or wrong, against the current
                // signed-in total.
                setAnswerCount(answerNum, studentCount);
                if (hl != null && hl.size() > 0) {
                    testingColumnView.setCountInfo(hl, rightAnswerList, sAnswerCountList, getMaxValue(answerNum), "人");
                }
            }
    }

    private QuestionAdapter questionAdapter;

    /**
     * Reuses the base adapter, but rows are bound by the VHolder below.
     */
    private class QuestionAdapter extends CoursewareView.QuestionAdapter {
        @Override
        protected RecyclerAdapter.ViewHolder<JWTeacherCoursewareInfo.SourceInfo> onCreateViewHolder(View root, int viewType) {
            return new VHolder(root);
        }
    }

    private class VHolder extends CoursewareView.VHolder {
        public VHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void onBind(JWTeacherCoursewareInfo.SourceInfo info) {
            // Row text is the option name, four spaces and its value. The title row has an empty
            // name, is drawn at 18sp, bold and black, and option rows use 16sp.
            String sOption = info.optionName + "    " + info.optionValue;
            TextPaint tp = tvQuestion.getPaint();
            if (info.optionId == -1) {
                tvQuestion.setTextSize(18);
                tp.setFakeBoldText(true);
                tvQuestion.setTextColor(Color.BLACK);
            } else {
                tvQuestion.setTextSize(16);
                tp.setFakeBoldText(false);
                // In answer state (3), an option whose name appears in the answer string turns
                // green; every other option row uses the dark grey.
                if (null != ClassCoursewareModel.waresStateList && 3 == ClassCoursewareModel.waresStateList.get(position) && mTeacherCoursewareInfo.answer.contains(info.optionName)) {
                    tvQuestion.setTextColor(0xFF03C9A5);
                } else {
                    tvQuestion.setTextColor(0xCC091930);
                }
            }
            tvQuestion.setText(sOption);
            nglContent.setImagesData(info.userImgUrls);
        }
    }

    /**
     * Colours only the answered number: "已答：" is 3 characters, so for 12 answered the characters
     * from 3 to 5 are coloured. Progress is the integer percentage, e.g. 12 of 40 gives 30, and 0
     * when the total is 0.
     */
    private void setAnswerCount(int count, int totalNum) {
        if (answer_count != null && answer_progressbar != null) {
            String temp_left = "已答：";
            String temp_count = temp_left + count + " /" + totalNum;
            int left_len = String.valueOf(temp_left).length();
            int right_len = String.valueOf(count).length();
            TextViewUtil.setPartTextColor(answer_count, temp_count, left_len, (left_len + right_len), Color.parseColor("#00A6E4"));
            int progress = 0;
            if (totalNum > 0) {
                progress = count * 100 / totalNum;
            }
            answer_progressbar.setProgress(progress);
        }
    }

    private Timer timer;
    private TimerTask timerCheckStudent;

    /**
     * Any old timer and task are cancelled first, and both are made new, because a cancelled
     * java.util.Timer cannot schedule again and a TimerTask cannot be scheduled twice. The first
     * run comes after 5 s, then one every 5 s.
     */
    private void startTimer() {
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
                    // UI thread
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The task runs on the Timer thread and hops to the UI thread. This
                            // null check makes a tick that was queued before stopTimer do nothing.
                            if (timerCheckStudent != null) {
                                mRxManager.post(EventConfig.EVENT_UPDATE_STUDENT_LIST_RX, true);
                                checkStudent(false);
                            }
                        }
                    });
                }
            };
        }
        if (timer != null && timerCheckStudent != null) {
            timer.schedule(timerCheckStudent, 5000, 5000);
        }
    }

    /**
     * Safe to call repeatedly; both fields end up null, which startTimer and the tick check rely
     * on.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerCheckStudent != null) {
            timerCheckStudent.cancel();
            timerCheckStudent = null;
        }
    }

    /**
     * With now false and a cached list, it only recounts locally. Otherwise it fetches the list
     * from the server, replaces the shared LanServer.mStudentInfoList and then recounts.
     */
    private void checkStudent(boolean now) {
        if (LanServer.mStudentInfoList != null && LanServer.mStudentInfoList.size() >= 0 && !now) {
            updateStudentList();
        } else {
            Subscription getStudentListSub = APIServiceManage.getInstance().getStudentList(LanServer.mSnapshotId).subscribe(new Action1<List<StudentInfo>>() {
                @Override
                public void call(List<StudentInfo> result) {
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
        }
    }

    /**
     * Counts signed-in students. Only when the count differs from studentCount are progress and
     * the unanswered seeding refreshed; the new count is stored either way.
     */
    private void updateStudentList() {
        int count = 0;
        for (StudentInfo info : LanServer.mStudentInfoList) {
            if (info.signStatus) {
                count++;
            }
        }
        if (studentCount != count && rightList != null && errorList != null) {
            int answerNum = rightList.size() + errorList.size();
            setAnswerCount(answerNum, count);
            for (StudentInfo info : LanServer.mStudentInfoList) {
                if (info.signStatus && !unAnswerList.contains(info.studentName) && !rightList.contains(info.studentName) && !errorList.contains(info.studentName)) {
                    unAnswerList.add(info.studentName);
                }
            }
            if (unAnswerAdapter != null) {
                unAnswerAdapter.notifyDataSetChanged();
            }
        }
        studentCount = count;
    }

    /**
     * 结束答案
     */
    private void endAnswer() {
        // end_task is broadcast, the timer stopped and the local view switched to ended only from
        // the success callback; a failure is reported.
        Subscription endTask = APIServiceManage.getInstance().publishAnswer(LanServer.mSnapshotId, mTeacherCoursewareInfo.examId).subscribe(new Action1<BaseJWSBean>() {
            @Override
            public void call(BaseJWSBean result) {
                // Runs only after the publish request succeeds, with the end event sent to the LAN
                // and the local view switched to ended.
                Long time = System.currentTimeMillis();
                Map<String, String> dataMap = new HashMap<>();
                dataMap.put("snapshotContentId", snapshotContentId + "");
                dataMap.put("originId", TeacherApplication.getUserInfoBean().getOriginId());
                dataMap.put("eventTime", time + "");
                sendMessageStart("end_task", dataMap, time);
                LanServer.getInstance().sendMsgToTeacher("end_task", dataMap);//结束答案
                stopTimer();
                isCountdownTime = true;
                timeView.finishCountdown();
                timeView.setText("已结束");
                endBtn.setVisibility(View.GONE);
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
     * 移动到结束状态之后要存储最新的状态，防止查看的时候再次回来，显示时间问题
     */
    private void saveEnd() {
        // Stores taskTime 0 as the end marker. When updataView rebuilds the page, 0 * 60000 minus
        // the elapsed time since a start of 0 plus time_difference is normally negative, so the
        // page opens as ended instead of restarting a countdown.
        WareSocketInfo wareSocketInfo = new WareSocketInfo();
        wareSocketInfo.taskTime = 0;
        wareSocketInfo.taskStartTime = 0;
        ClassCoursewareModel.wareSocketInfoMap.put(snapshotContentId, wareSocketInfo);
    }

    /**
     * 显示结束状态的布局
     */
    private void showEndState() {
        // The views are null-checked before use, while isCountdownTime is always set and the timer
        // always stopped.
        isCountdownTime = true;
        if (null != timeView && null != endBtn) {
            timeView.finishCountdown();
            timeView.setText("已结束");
            endBtn.setVisibility(View.GONE);
        }
        stopTimer();
    }

    /**
     * Forwards a single tap from the lists and grids to mSvListener, if one is set.
     */
    private class SingleTapDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (null != mSvListener) {
                mSvListener.onClick();
            }
            // Returns true for every single tap, whether or not a listener was set.
            return true;
        }
    }

    private GestureDetector mTapDetector;

}

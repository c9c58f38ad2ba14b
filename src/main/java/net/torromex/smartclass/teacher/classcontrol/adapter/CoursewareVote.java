/*
 * Displays one vote item from a class courseware set to the teacher and runs its classroom flow.
 * Before a push it shows the question and its options; after a push it shows a countdown, grids of
 * answered and unanswered student names, and a count for each option. The constructor loads the
 * courseware through the API. updataView then uses isPush, isPublish and the shared
 * ClassCoursewareModel state to pick the pushed or the ended state. Teacher actions are sent as
 * LAN events through sendMessageStart and sendMsgToTeacher, and the page changes only when a
 * matching successful event_send_finish arrives. Incoming events arrive as JSON strings on the Rx
 * bus, are filtered by snapshotContentId and applied on the main thread; each student answer is
 * saved to the local database and counted by updataAnswerInfo.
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
import android.view.KeyEvent;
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
 * One instance serves one page of the courseware pager, identified by position and
 * snapshotContentId. Answers can only be counted after setPushState or setResultState has run,
 * because those methods fill voteNums and create voteAnswerLVAdapter, and updataAnswerInfo uses
 * both.
 */
public class CoursewareVote extends CoursewareView implements View.OnClickListener {
    // 学生名单
    private MyListView answersListview;
    /**
     * Name grids for the pushed state. On phones the constructor sets both to three columns;
     * otherwise the layout decides.
     */
    private MyGridView unAnswerGV, answerGV;
    /**
     * Names of signed-in students who have not yet answered. A name moves to answerList on that
     * student's first counted answer. Because names are compared as strings, two students with the
     * same name appear once here.
     */
    private List<String> unAnswerList;
    private List<String> answerList;
    private TestingNameGVAdapter unAnswerAdapter, answerAdapter;
    // 答题汇总
    private TextView answerNumTV;
    /**
     * voteAnswers and voteNums run in parallel with mTeacherCoursewareInfo.list. Entry i in each
     * matches row i of that list. Row 0 is the title row that updataView prepends, with optionId
     * -1.
     */
    private List<String> voteAnswers;
    private List<Integer> voteNums;
    private VoteAnswerLVAdapter voteAnswerLVAdapter;
    private ProgressBar answer_progressbar;
    private TextView answer_count;
    /**
     * voteCount is the number of distinct users counted so far. studentCount is the number of
     * signed-in students used as the denominator in the progress display.
     */
    private int voteCount = 0;
    private int studentCount = 0;
    // 题目
    private TextView questionTitle;
    /**
     * Set from the getSource callback. setPushState, setResultState, showCountView,
     * updataAnswerInfo and endAnswer all read it, so they need that fetch to have delivered first.
     */
    private JWTeacherCoursewareInfo mTeacherCoursewareInfo;
    // 选择时间
    private int downTime = 0;
    /**
     * Time limit in minutes as chosen in the dialog. It is copied into WareSocketInfo.taskTime
     * when the push is confirmed.
     */
    private double time = 0;
    private Timer timer;
    private TimerTask timerCheckStudent;
    private TestingSetTimeDialog testingSetTimeDialog;
    private String line_feeds = "\n\n";
    /**
     * Set to true whenever the countdown finishes, the task ends or the result panel is shown. Set
     * to false only when a push with no time limit starts.
     */
    private boolean isCountdownTime = false;
    /**
     * Created while the view is built on the main thread. Socket callbacks and Rx handlers post
     * through it so their UI changes run on that thread.
     */
    private Handler mHandler = new Handler();
    private Context mContext;

    private CountDownView timeView;
    private NamePickerDialog namePickerDialog;

    /**
     * Key used to filter every incoming LAN event and to index
     * ClassCoursewareModel.wareSocketInfoMap and the answer table.
     */
    private long snapshotContentId;
    private long sourceId;
    private int sourceType;
    /**
     * This page's index into ClassCoursewareModel.waresStateList and into the pager of
     * ClassMainActivity. showNamePicker compares it with the current pager item.
     */
    private int position;
    /**
     * User ids already counted. Answers replayed from the database and live submissions of the
     * same answer are therefore counted only once.
     */
    private List<Long> answerUserList;

    protected NineGridImageView<UserViewInfo> nglTitleContent;
    protected NineGridImageView<UserViewInfo> nglPushTitleContent;
    private TextView title_text;
    private View no_push_layout;
    private View push_btn;
    private View push_layout;
    private RelativeLayout layout_common_main;
    private RelativeLayout layout_content;

    private RecyclerView questionView;
    private RecyclerView questionPushedView;
    private QuestionAdapter questionAdapter;
    private GestureDetector mTapDetector;
    private LinearLayout llAnalysis;
    private TextView tvAnalysis;
    private MyGridView gvAnalysis;
    public int imgWidth;
    private RelativeLayout rlBtnView;

    private EditDialog editDialog;
    /**
     * The single outstanding send, recorded by sendMessageStart. A newer send replaces it. The
     * event_send_finish handler applies its effect only when both the event name and the tag
     * match, and clears it on success.
     */
    private RetryEventInfo retryEventInfo;
    /**
     * initNopushLayout and initPushLayout must run before the phone and tablet layout adjustments,
     * because those adjustments use layout_common_main, layout_content, push_btn and the name
     * grids that these two methods look up. init runs last, so the push button listener and the
     * data fetch find every view in place.
     */
    public CoursewareVote(Context context, JWTeacherCourseware.Coursewares wareInfo, final int position) {
        super(context);
        mContext = context;
        inflate(mContext, R.layout.courseware_vote_layout, this);
        this.snapshotContentId = wareInfo.snapshotContentId;
        this.sourceId = wareInfo.sourceId;
        this.sourceType = wareInfo.sourceType;
        this.position = position;
        mTapDetector = new GestureDetector(getContext(), new SingleTapDetector());
        questionAdapter = new QuestionAdapter();
        llAnalysis = (LinearLayout) findViewById(R.id.ll_analysis_view);
        tvAnalysis = (TextView) findViewById(R.id.tv_interaction_analysis);
        gvAnalysis = (MyGridView) findViewById(R.id.analysis_image_gv);
        // Width of each analysis image, three to a row after 40dp of side space. For example, on a
        // 1080 px screen at density 3: (1080 - 120) / 3 = 320 px.
        this.imgWidth = (ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 40)) / 3;
        rlBtnView = (RelativeLayout) findViewById(R.id.rl_btn_view);
        initNopushLayout();
        initPushLayout();
        // Phones get single line feeds, fixed 30dp and 10dp margins, a smaller push button (70 by
        // 35 dp), a 45dp bottom margin for the button row, and three-column name grids.
        if( !TeacherApplication.isTablet() ){
            line_feeds = "\n";
            // The variable called common_padding_50 holds 30dp here. The top margin of
            // layout_content is twice that, 60dp.
            int common_padding_50 = ScreenUtil.dip2px(mContext, 30);
            int common_padding_10 = ScreenUtil.dip2px(mContext, 10);
            setViewMarginLayoutParams(layout_common_main, common_padding_50, common_padding_50, common_padding_50, common_padding_50);
            setViewMarginLayoutParams(layout_content, common_padding_50, common_padding_50*2, common_padding_50, common_padding_10);
            setViewMarginLayoutParams(push_btn, 0, common_padding_10, 0, common_padding_10);
            setViewPadding(layout_content, common_padding_50*2, common_padding_50, common_padding_50*2, common_padding_50);
            ViewGroup.LayoutParams lp = push_btn.getLayoutParams();
            lp.height = ScreenUtil.dip2px(mContext,35);
            lp.width = ScreenUtil.dip2px(mContext,70);
            push_btn.setLayoutParams(lp);
            RelativeLayout.LayoutParams rlLp = (RelativeLayout.LayoutParams) rlBtnView.getLayoutParams();
            rlLp.bottomMargin = ScreenUtil.dip2px(mContext,45);
            rlBtnView.setLayoutParams(rlLp);
            answerGV.setNumColumns(3);
            unAnswerGV.setNumColumns(3);
        }else {
            // On tablets the margins change only in PPT mark mode. The vertical spacing then comes
            // from the courseware_view_padding_h dimension, and the horizontal spacing stays at
            // 30dp.
            if(LanServer.isOpenPptMarkMode){
                int common_padding_10 = ScreenUtil.dip2px(mContext, 10);
                int common_padding_50 = ScreenUtil.dip2px(mContext, 30);
                int padding_h = (int)getResources().getDimension(R.dimen.courseware_view_padding_h);
                setViewMarginLayoutParams(layout_common_main, common_padding_50, padding_h, common_padding_50, padding_h);
                setViewMarginLayoutParams(layout_content, common_padding_50, padding_h, common_padding_50, padding_h);
                setViewMarginLayoutParams(push_btn, 0, common_padding_50, 0, common_padding_10);
                setViewPadding(layout_content, common_padding_50*2, padding_h, common_padding_50*2, padding_h);
            }
        }
        init(wareInfo);
        // Leaving synchronised mode tears this page down through releaseView, which also stops the
        // roster polling timer.
        mRxManager.on("event_exit_synchro", new Action1<Object>() {
            @Override
            public void call(Object o) {
                releaseView();
            }
        });
        // Closes the name picker and the time dialog if either is open. Neither dialog is
        // recreated here.
        mRxManager.on("event_close_all_ppw", new Action1<Object>() {
            @Override
            public void call(Object o) {
                if(namePickerDialog != null && namePickerDialog.isShowing()){
                    namePickerDialog.dismiss();
                }
                if(testingSetTimeDialog != null && testingSetTimeDialog.isShowing()){
                    testingSetTimeDialog.dismiss();
                }
            }
        });
        // The payload is the new mode as a Boolean. true hides the answer count text and false
        // shows it. On tablets, true applies the compact 30dp margins and false restores the
        // margins from the dimension resources plus 50dp and 60dp content padding. On phones only
        // the visibility changes.
        mRxManager.on("event_ppt_mode_switch", new Action1<Object>() {
            @Override
            public void call(Object o) {
                if( (boolean)o ) {
                    answer_count.setVisibility(GONE);
                }else {
                    answer_count.setVisibility(VISIBLE);
                }
                if( TeacherApplication.isTablet() ) {
                    int common_padding_10 = ScreenUtil.dip2px(mContext, 10);
                    int common_padding_50 = ScreenUtil.dip2px(mContext, 30);
                    int content_padding_30 = ScreenUtil.dip2px(mContext, 50);
                    int content_padding_60 = ScreenUtil.dip2px(mContext, 60);
                    int padding_h = (int)getResources().getDimension(R.dimen.courseware_view_padding_h);
                    int padding_w = (int)getResources().getDimension(R.dimen.courseware_view_padding_w);
                    if( (boolean) o ) {
                        setViewMarginLayoutParams(layout_common_main, common_padding_50, common_padding_50, common_padding_50, common_padding_50);
                        setViewMarginLayoutParams(layout_content, common_padding_50, common_padding_50*2, common_padding_50, common_padding_10);
                        setViewMarginLayoutParams(push_btn, 0, common_padding_50, 0, common_padding_10);
                        setViewPadding(layout_content, common_padding_50*2, padding_h, common_padding_50*2, padding_h);
                    }else {
                        setViewMarginLayoutParams(layout_common_main, padding_w, padding_h, padding_w, padding_h);
                        setViewMarginLayoutParams(layout_content, padding_w, padding_h, padding_w, padding_h);
                        setViewMarginLayoutParams(push_btn, 0, common_padding_10, 0, common_padding_10);
                        setViewPadding(layout_content, content_padding_30, content_padding_60, content_padding_30, 0);
                    }
                }
            }
        });
        // Confirms the send stored in retryEventInfo. A finish with a different event name or tag,
        // or one without success, changes nothing and leaves the pending send in place. On success
        // the local effect depends on the event: a push records its start and enters the pushed
        // state; a draw opens a blank name picker; show-question and show-result switch the panel.
        mRxManager.on("event_send_finish", new Action1<Object>() {
            @Override
            public void call(Object o) {
                RetryEventInfo retryEventInfo1 = (RetryEventInfo) o;
                if(retryEventInfo != null && retryEventInfo1 != null
                        && retryEventInfo.event.equals(retryEventInfo1.event)
                        && retryEventInfo.tag == retryEventInfo1.tag) {
                    if (retryEventInfo1.isSuccess) {
                        retryEventInfo = null;
                        // No local change happens here for end_task, because endAnswer already
                        // updates the countdown and records the end in its own success callback.
                        if (retryEventInfo1.event == "end_task") {

                        } else if (retryEventInfo1.event == LanServer.EVENT_PUSH_TASK) {
                            ToastUtil.showShort(mContext, "推送成功！");
                            WareSocketInfo wareSocketInfo = new WareSocketInfo();
                            wareSocketInfo.taskTime = time;
                            // The start time is stored as local time minus
                            // LanServer.time_difference. updataView adds the difference back when
                            // it computes the time left, so the stored value does not depend on
                            // this device's clock.
                            wareSocketInfo.taskStartTime = (long) (System.currentTimeMillis() - LanServer.time_difference);
                            ClassCoursewareModel.wareSocketInfoMap.put(snapshotContentId, wareSocketInfo);
                            setPushState();
                        } else if (retryEventInfo1.event == LanServer.EVENT_START_EXTRACT) {
                            // Opens the picker with an empty name while the draw runs. The again
                            // button stays hidden until showExtractresult delivers a name.
                            showNamePicker("");
                            namePickerDialog.setAgainBtnShow(false);
                        } else if (retryEventInfo1.event == LanServer.EVENT_SHOW_QUESTION) {
                            showQuestionView();
                        } else if (retryEventInfo1.event == LanServer.EVENT_SHOW_RESULT) {
                            showCountView();
                        } else if (retryEventInfo1.event == LanServer.EVENT_SHOW_RESULT) {
                            showCountView();
                        }
                    }
                }
            }
        });
        // Each handler receives the raw JSON string of a LAN event. Every page in the pager
        // subscribes, so each handler compares snapshotContentId and ignores events meant for
        // other pages.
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
     * The tag is the millisecond send time. Callers also put that same time into the payload as
     * eventTime. Posting event_send_start passes the record on the bus, and the later
     * event_send_finish must carry the same event and tag to be accepted.
     */
    private void sendMessageStart(String event, Map<String, ?> data, long time) {
        retryEventInfo = new RetryEventInfo();
        retryEventInfo.event = event;
        retryEventInfo.tag = time;
        retryEventInfo.data = data;
        mRxManager.post("event_send_start", retryEventInfo);
    }

    /**
     * Sets up the view shown before a push. Taps on the blank scroll content and single taps on
     * the option list both go to mSvListener. Tapping a title image opens a full-screen preview.
     */
    private void initNopushLayout() {
        ScrollView sv_content = (ScrollView) findViewById(R.id.sv_content_no_push);
        sv_content.getChildAt(0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSvListener != null) mSvListener.onClick();
            }
        });

        no_push_layout = findViewById(R.id.no_push_layout);
        title_text = (TextView) findViewById(R.id.title_text);
        push_btn = findViewById(R.id.push_btn);

        // Rows in the single-column list are spaced 20dp apart.
        final int spacing = ScreenUtil.dip2px(getContext(), 20);
        questionView = (RecyclerView) findViewById(R.id.recycler_answer);
        questionView.setLayoutManager(new LinearLayoutManager(getContext()));
        questionView.addItemDecoration(new GridSpacingItemDecoration(1, spacing, false));
        questionView.setHasFixedSize(true);
        // Nested scrolling is turned off so the list moves with the surrounding ScrollView instead
        // of scrolling on its own.
        questionView.setNestedScrollingEnabled(false);
        questionView.setAdapter(questionAdapter);
        // Touches pass through mTapDetector so that a single tap on the list has the same effect
        // as a tap on the blank scroll area. The value returned by the detector is passed back as
        // the touch result.
        questionView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return mTapDetector.onTouchEvent(motionEvent);
            }
        });

        nglTitleContent = (NineGridImageView<UserViewInfo>) findViewById(R.id.ngl_images_title);
        nglTitleContent.setAdapter(nineGridImageViewAdapter);
        nglTitleContent.setItemImageClickListener(new ItemImageClickListener<UserViewInfo>() {
            @Override
            public void onItemImageClick(Context context, ImageView imageView, int index, List<UserViewInfo> list) {
                Log.d("onItemImageClick", list.get(index).getUrl());
                computeBoundsBackward(list, nglTitleContent);

                // The context is cast to Activity, so the image grid must be hosted directly in an
                // Activity. The preview opens at the tapped index with dot indicators.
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
     * Looks up the widgets for the pushed state, connects the four action buttons to onClick, and
     * creates the name, option and user lists with their adapters. This happens once, before any
     * state method fills the lists.
     */
    private void initPushLayout() {
        ScrollView sv_content = (ScrollView) findViewById(R.id.sv_content_push);
        sv_content.getChildAt(0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSvListener != null) mSvListener.onClick();
            }
        });
        layout_common_main = (RelativeLayout) findViewById(R.id.layout_common_main);
        layout_content = (RelativeLayout) findViewById(R.id.layout_content);
        push_layout = findViewById(R.id.push_layout);

        //答题状态
        answerNumTV = (TextView) findViewById(R.id.answer_num_tv);
        timeView = (CountDownView) findViewById(R.id.time_view);
        unAnswerGV = (MyGridView) findViewById(R.id.unanswer_gv);
        unAnswerGV.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return mTapDetector.onTouchEvent(motionEvent);
            }
        });
        answerGV = (MyGridView) findViewById(R.id.answer_gv);
        answerGV.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return mTapDetector.onTouchEvent(motionEvent);
            }
        });
        //答题题目
        questionTitle = (TextView) findViewById(R.id.title_tv);
        answersListview = (MyListView) findViewById(R.id.answers_listview);
        answersListview.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return mTapDetector.onTouchEvent(motionEvent);
            }
        });
        //答题数量
        answer_progressbar = (ProgressBar) findViewById(R.id.answer_progressbar);
        answer_count = (TextView) findViewById(R.id.answer_count);

        push_question_layout = findViewById(R.id.push_question_layout);
        push_column_layout = findViewById(R.id.push_column_layout);

        push_title_text = (TextView) findViewById(R.id.push_title_text);
        // A transparent selector, so tapped rows in the option list show no highlight.
        answersListview.setSelector(new ColorDrawable(0));

        subjectBtn = findViewById(R.id.subject_btn);
        subjectBtn.setOnClickListener(this);
        countBtn = findViewById(R.id.count_btn);
        countBtn.setOnClickListener(this);
        endBtn = findViewById(R.id.btn_end);
        endBtn.setOnClickListener(this);
        drawBtn = findViewById(R.id.draw_btn);
        drawBtn.setOnClickListener(this);

        // The adapters keep these same list instances. State methods and answer updates therefore
        // change the lists in place and then call notifyDataSetChanged; replacing a list would
        // disconnect it from its adapter.
        unAnswerList = new ArrayList<String>();
        answerList = new ArrayList<String>();
        voteAnswers = new ArrayList<String>();
        voteNums = new ArrayList<Integer>();
        answerUserList = new ArrayList<>();
        unAnswerAdapter = new TestingNameGVAdapter(mContext, unAnswerList);
        answerAdapter = new TestingNameGVAdapter(mContext, answerList);
        unAnswerGV.setAdapter(unAnswerAdapter);
        answerGV.setAdapter(answerAdapter);

        // Both recycler views share the same questionAdapter instance, so the replace call in
        // updataView fills the list before the push and the list after the push together.
        final int spacing = ScreenUtil.dip2px(getContext(), 20);
        questionPushedView = (RecyclerView) findViewById(R.id.recycler_answer_push);
        questionPushedView.setLayoutManager(new LinearLayoutManager(getContext()));
        questionPushedView.addItemDecoration(new GridSpacingItemDecoration(1, spacing, false));
        questionPushedView.setHasFixedSize(true);
        questionPushedView.setNestedScrollingEnabled(false);
        questionPushedView.setAdapter(questionAdapter);
        questionPushedView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return mTapDetector.onTouchEvent(motionEvent);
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
                        .setSingleFling(true)
                        .start();
            }
        });
    }

    //订阅
    private void init(JWTeacherCourseware.Coursewares wareInfo) {
        // 获取课件信息，如果有推送记录，则直接推送
        Subscription getSourceSub = APIServiceManage.getInstance().getSource(LanServer.mSnapshotId, wareInfo.snapshotContentId)
                .subscribe(new Action1<JWTeacherCoursewareInfo>() {
                    @Override
                    public void call(JWTeacherCoursewareInfo result) {
                        // The result is stored before updataView runs. updataView prepends the
                        // title row to result.list, so mTeacherCoursewareInfo.list includes that
                        // row as well.
                        mTeacherCoursewareInfo = result;
                        updataView(result);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        NetUtil.throwableError(throwable, mContext);
                    }
                });
        mCompositeSubscription.add(getSourceSub);
        // Sending the push requires a started class. The pushed state does not appear when the
        // time is picked; it appears only when event_send_finish confirms EVENT_PUSH_TASK.
        push_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if( !LanServer.getInstance().checkStartClass() )
                    return;
                testingSetTimeDialog = new TestingSetTimeDialog(mContext, new TestingSetTimeDialog.ChoseClick() {
                    @Override
                    public void result(double t) {
                        // 推送时间
                        Map<String, String> dataMap = new HashMap<>();
                        dataMap.put("snapshotContentId", snapshotContentId + "");
                        dataMap.put("time", t + "");
                        long time = System.currentTimeMillis();
                        dataMap.put("originId",  TeacherApplication.getUserInfoBean().getOriginId() );
                        dataMap.put("eventTime", time+"");
                        CoursewareVote.this.time = t;
                        // Converts minutes to milliseconds, for example 1.5 gives 90000 and 0.5
                        // gives 30000. A negative choice gives a negative downTime, which
                        // setPushState shows as no limit.
                        downTime = (int) (t * 60 * 1000);
                        // The pending record is stored before the message goes out, so a finish
                        // event that arrives quickly still finds retryEventInfo set.
                        sendMessageStart(LanServer.EVENT_PUSH_TASK, dataMap, time);
                        LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_PUSH_TASK, dataMap);
                    }
                });
                testingSetTimeDialog.show();
            }
        });

        addListener();
    }

    /**
     * Fills both the pre-push and post-push views from the fetched courseware, then restores the
     * state. A pushed and published item is shown as ended. A pushed item with a recorded start
     * either resumes its countdown or is shown as ended. An item not yet pushed shows the push
     * button.
     */
    private void updataView(JWTeacherCoursewareInfo data) {
        // Picks the type label from status. The values 1 and 2 each have their own label, and
        // every other value falls to the third.
        if (data.status == 1) {
            setType("投票-单选");
        } else if (data.status == 2) {
            setType("投票-多选");
        } else {
            setType("投票-判断");
        }
        title_text.setText(data.title);
        push_title_text.setText(data.title);

        // A synthetic row for the question title. VHolder.onBind recognises optionId -1 and draws
        // this row larger and in bold.
        JWTeacherCoursewareInfo.SourceInfo titleInfo = new  JWTeacherCoursewareInfo.SourceInfo();
        titleInfo.optionName = "";
        titleInfo.optionValue = data.title;
        titleInfo.optionId = -1;
        titleInfo.userImgUrls = new ArrayList<>();
        // Without images both title grids are hidden; with images both get the same list.
        if (data.imageUrlList != null && data.imageUrlList.size() > 0) {
            data.userImgUrls = new ArrayList<>();
            for (JWTeacherCoursewareInfo.ImageInfo imageInfo : data.imageUrlList) {
                data.userImgUrls.add(new UserViewInfo(imageInfo.imageUrl));
            }
            titleInfo.userImgUrls.addAll(data.userImgUrls);
            nglTitleContent.setImagesData(data.userImgUrls);
            nglPushTitleContent.setImagesData(data.userImgUrls);
        } else {
            nglTitleContent.setVisibility(GONE);
            nglPushTitleContent.setVisibility(GONE);
        }
        if (data.list != null) {
            for (JWTeacherCoursewareInfo.SourceInfo info : data.list) {
                if (info.imageUrlList != null && info.imageUrlList.size() > 0) {
                    info.userImgUrls = new ArrayList<>();
                    for (JWTeacherCoursewareInfo.ImageInfo sourceImageInfo : info.imageUrlList) {
                        info.userImgUrls.add(new UserViewInfo(sourceImageInfo.imageUrl));
                    }
                }
            }
            // Prepending makes the title row 0 in the list. It also puts the title at index 0 of
            // voteAnswers and voteNums, which updataAnswerInfo walks in step with this list.
            data.list.add(0, titleInfo);
        }else {
            data.list = new ArrayList<>();
            data.list.add(titleInfo);
        }
        questionAdapter.replace(data.list);
        questionAdapter.notifyDataSetChanged();
        Log.d("Answer", "result.list = " + (data.list == null ? "null" : data.list.size()));
        // state 1 means pushed and running, and 2 means ended. An item pushed on this device in
        // this session has an entry in wareSocketInfoMap, from which the time left is computed.
        if (data.isPush) {
            push_btn.setVisibility(GONE);
            int state = 1;
            if (data.isPublish) {
                state = 2;
                showEndState();
            } else if (ClassCoursewareModel.wareSocketInfoMap.containsKey(snapshotContentId)) {
                WareSocketInfo wareSocketInfo = ClassCoursewareModel.wareSocketInfoMap.get(snapshotContentId);
                // A taskTime of -1 marks a push with no limit, so downTime is made negative.
                if( wareSocketInfo.taskTime == -1 ) {
                    downTime = -1;
                }else {
                    // Example: taskTime 2 gives 120000 ms. If 50000 ms have passed since the
                    // adjusted start time, cutTime is 70000 and the countdown resumes at 70 s.
                    // Once 120000 ms or more have passed, the item counts as ended.
                    int cutTime = (int) ((wareSocketInfo.taskTime * 60 * 1000) - (System.currentTimeMillis() - (wareSocketInfo.taskStartTime + LanServer.time_difference) ));
                    if (cutTime > 0) {
                        downTime = cutTime;
                    } else {
                        state = 2;
                        showEndState();
                    }
                }
            }
            // Values of 2 and 3 mean the question or result panel was already chosen. Only a lower
            // value is overwritten, so a page reopened in the result view stays there.
            if (ClassCoursewareModel.waresStateList.get(position) < 2)
                ClassCoursewareModel.waresStateList.set(position, state);
            mRxManager.post("mainactivity_show_menu", "");

            if (state == 1) {
                setPushState();
            } else {
                setResultState();
            }
            // setPushState or setResultState has just filled the roster, so this draws the answer
            // count against the current roster.
            setAnswerCount(voteCount, studentCount);
            // Restores the panel that was last shown: 2 is the question view and 3 is the result
            // view.
            if( ClassCoursewareModel.waresStateList.get(position) == 2 ){
                showQuestionView();
            }else if( ClassCoursewareModel.waresStateList.get(position) == 3 ){
                showCountView();
            }
        } else {
            push_btn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Guards setPushState so it runs once per view. Both a local push confirmation and an incoming
     * push event call it, and a second run would add the option rows and roster again.
     */
    private boolean ispush = false;

    private void setPushState() {
        if (ispush) return;
        ispush = true;

        // Passing true always fetches the roster from the API, even when a shared roster already
        // exists.
        checkStudent(true);
        no_push_layout.setVisibility(GONE);
        push_btn.setVisibility(GONE);
        push_layout.setVisibility(VISIBLE);

        if (ClassCoursewareModel.waresStateList.get(position) < 2)
            ClassCoursewareModel.waresStateList.set(position, 1);
        mRxManager.post("mainactivity_show_menu", "");

        // 倒计时
        if (downTime == 0) {
            isCountdownTime = true;
            timeView.finishCountdown();
            timeView.setText("已结束");
            endBtn.setVisibility(GONE);
            stopTimer();
        } else if (downTime < 0) {
            timeView.setText("不限时");
            isCountdownTime = false;
            endBtn.setVisibility(VISIBLE);
            startTimer();
        } else {
            timeView.start(downTime, "counttesting");
            // When the countdown runs out, the page's entry in the shared state list is set to 2.
            // The end button stays visible, so the teacher still has to publish the result.
            timeView.setCountdownListen(new CountDownView.countdownListen() {
                @Override
                public void downFinish() {
                    timeView.setText("时间到");
                    if (ClassCoursewareModel.waresStateList != null)
                        ClassCoursewareModel.waresStateList.set(position, 2);
                    isCountdownTime = true;
                }
            });
            endBtn.setVisibility(VISIBLE);
            startTimer();
        }

        //添加名单
        for (StudentInfo info : LanServer.mStudentInfoList) {
            if (info.signStatus) {// 1-可以答题的同学
                if (!unAnswerList.contains(info.studentName) && !answerList.contains(info.studentName))
                    unAnswerList.add(info.studentName);
            }
        }
        studentCount = unAnswerList.size();
        answerNumTV.setText(voteCount + "/" + studentCount);
        unAnswerAdapter.notifyDataSetChanged();
        // 题目
        questionTitle.setText(mTeacherCoursewareInfo.title);
        // 更新答题情况
        if (mTeacherCoursewareInfo.list != null)
            for (JWTeacherCoursewareInfo.SourceInfo info : mTeacherCoursewareInfo.list) {
                voteAnswers.add(info.optionName + "   " + info.optionValue);
                voteNums.add(0);
            }
        voteAnswerLVAdapter = new VoteAnswerLVAdapter( mContext, voteAnswers, voteNums, studentCount);
        answersListview.setAdapter(voteAnswerLVAdapter);
        setAnswerCount(voteCount, studentCount);

        // Shows the question panel unless the page is already in the result view (state 3).
        if( ClassCoursewareModel.waresStateList.get(position) <= 2 )
            showQuestionView();
        //数据库读取
        Observable.create(new Observable.OnSubscribe<List<ControlSubmitAnswer>>() {
            @Override
            public void call(Subscriber<? super List<ControlSubmitAnswer>> subscriber) {
                List<ControlSubmitAnswer> getAnswerList = CourseTableHelper.getAnswerList(mContext, snapshotContentId);
                subscriber.onNext(getAnswerList);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ControlSubmitAnswer>>() {
                    @Override
                    public void call(List<ControlSubmitAnswer> getAnswerList) {
                        for (ControlSubmitAnswer answer : getAnswerList) {
                            updataAnswerInfo(answer);
                        }
                    }
                });
    }

    /**
     * Builds the ended view. It fills the roster, the option rows and the saved answers in the
     * same way as setPushState, but starts no countdown and no polling. It does not draw the
     * answer count itself; updataView calls setAnswerCount straight afterwards.
     */
    private void setResultState() {
        checkStudent(true);
        no_push_layout.setVisibility(GONE);
        push_btn.setVisibility(GONE);
        push_layout.setVisibility(VISIBLE);
        isCountdownTime = true;
        if (ClassCoursewareModel.waresStateList.get(position) < 2)
            ClassCoursewareModel.waresStateList.set(position, 2);
        //添加名单
        for (StudentInfo info : LanServer.mStudentInfoList) {
            if (info.signStatus) {// 1-可以答题的同学
                if (!unAnswerList.contains(info.studentName) && !answerList.contains(info.studentName))
                    unAnswerList.add(info.studentName);
            }
        }
        studentCount = unAnswerList.size();
        answerNumTV.setText(voteCount + "/" + studentCount);
        unAnswerAdapter.notifyDataSetChanged();
        // 题目
        questionTitle.setText(mTeacherCoursewareInfo.title);
        // 更新答题情况
        if (mTeacherCoursewareInfo.list != null)
            for (JWTeacherCoursewareInfo.SourceInfo info : mTeacherCoursewareInfo.list) {
                voteAnswers.add(info.optionName + "   " + info.optionValue);
                voteNums.add(0);
            }
        voteAnswerLVAdapter = new VoteAnswerLVAdapter( mContext, voteAnswers, voteNums, studentCount);
        answersListview.setAdapter(voteAnswerLVAdapter);

        //数据库读取
        Observable.create(new Observable.OnSubscribe<List<ControlSubmitAnswer>>() {
            @Override
            public void call(Subscriber<? super List<ControlSubmitAnswer>> subscriber) {
                List<ControlSubmitAnswer> getAnswerList = CourseTableHelper.getAnswerList(mContext, snapshotContentId);
                subscriber.onNext(getAnswerList);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ControlSubmitAnswer>>() {
                    @Override
                    public void call(List<ControlSubmitAnswer> getAnswerList) {
                        for (ControlSubmitAnswer answer : getAnswerList) {
                            updataAnswerInfo(answer);
                        }
                    }
                });
    }

    /**
     * The timer is stopped before the base class releases the view, so its tick no longer posts
     * roster updates.
     */
    @Override
    public void releaseView() {
        removeAllViews();
        stopTimer();
        super.releaseView();
    }

    private void addListener() {
    }


    private View subjectBtn;
    private View countBtn;
    private View drawBtn;
    private View endBtn;

    private View push_question_layout;
    private View push_column_layout;
    private TextView push_title_text ;

    /**
     * Showing the question needs no started class, but showing results and drawing a name both do.
     * None of these actions changes the UI directly; the change comes from the event_send_finish
     * confirmation.
     */
    @Override
    public void onClick(View view) {
        if (subjectBtn == view) {
            sendShowQuestion();
        } else if (countBtn == view) {
            if( !LanServer.getInstance().checkStartClass() )
                return;
            sendShowCount();
        } else if (endBtn == view) {
            endAnswer();
        } else if (drawBtn == view) {
            if( !LanServer.getInstance().checkStartClass() )
                return;
            // With no signed-in students, there is nobody to draw, so the request is refused with
            // a message and nothing is sent.
            if( studentCount <= 0 ){
                ToastUtil.showShort(mContext, "签到学生人数为0，无法抽搭");
                return;
            }
            Map<String, String> dataMap = new HashMap<>();
            dataMap.put("snapshotContentId", snapshotContentId + "");
            long time = System.currentTimeMillis();
            dataMap.put("originId",  TeacherApplication.getUserInfoBean().getOriginId() );
            dataMap.put("eventTime", time+"");
            sendMessageStart(LanServer.EVENT_START_EXTRACT, dataMap, time);
            LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_START_EXTRACT, dataMap);
        }
    }

    /**
     * Runs on the socket thread and posts to the main thread. It only resets the picker to a blank
     * name if it is already open, so a repeated draw started elsewhere clears the previous name.
     */
    private Emitter.Listener startExtractresult = new Emitter.Listener() {

        @Override
        public void call(final Object... args) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_START_EXTRACT, args[0].toString());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (namePickerDialog != null && namePickerDialog.isShowing())
                        showNamePicker("");
                }
            });
        }
    };

    private Emitter.Listener showExtractresult = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_RESULT_EXTRACT, args[0].toString());
            GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();
            // The payload is parsed on the socket thread. On the main thread the roster is
            // searched for a matching name to get a head image. The last match wins, and an empty
            // URL is used if there is none.
            final ControlExtractResult info = gson.fromJson(args[0].toString(), ControlExtractResult.class);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String headUrl = "";
                    for (StudentInfo student : LanServer.mStudentInfoList) {
                        if (info.name.equals(student.studentName)) {
                            headUrl = student.headImageUrl;
                        }
                    }
                    showNamePicker(info.name, headUrl);
                }
            });
        }
    };

    /**
     * Closing the draw from any device dismisses the local picker, if one was created.
     */
    private Emitter.Listener closeExtractresult = new Emitter.Listener() {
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
     * Handles a push started from another device for this page. It sets up the same countdown and
     * start record as a local push confirmation. The ispush guard in setPushState prevents a
     * second build when both arrive.
     */
    private void pushTaskEvent(String args) {
        LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_PUSH_TASK, args);
        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();
        final ControlTaskInfo info = gson.fromJson(args, ControlTaskInfo.class);
        if (info.snapshotContentId == snapshotContentId) {
            // info.time is in minutes, so 2.0 becomes 120000 ms. A negative value gives the
            // no-limit display.
            downTime = (int) (info.time * 60 * 1000);
            WareSocketInfo wareSocketInfo = new WareSocketInfo();
            wareSocketInfo.taskTime = info.time;
            wareSocketInfo.taskStartTime = (long) ( System.currentTimeMillis() - LanServer.time_difference);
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
     * Switches to the result panel on the UI thread and stops roster polling. The count view reads
     * mTeacherCoursewareInfo for the analysis text.
     */
    private void showResultEvent(String args) {
        LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_SHOW_RESULT, args);
        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();
        final ControlWareInfo info = gson.fromJson(args, ControlWareInfo.class);
        if (info.snapshotContentId == snapshotContentId) {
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

    /**
     * Switches back to the question panel. Roster polling is left running.
     */
    private void showQuestionEvent(String args) {
        LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_SHOW_QUESTION, args);
        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();
        final ControlWareInfo info = gson.fromJson(args, ControlWareInfo.class);
        if (info.snapshotContentId == snapshotContentId) {
            isCountdownTime = true;
            timeView.post(new Runnable() {
                @Override
                public void run() {
                    showQuestionView();
                }
            });
        }
    }

    /**
     * The answer is saved before it is counted, on the calling thread, so a later rebuild can
     * replay it from the database. The count itself is updated on the main thread.
     */
    private void submitAnswerEvent(String args) {
        LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_SUBMIT_RESULT, args);
        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();
        final ControlSubmitAnswer info = gson.fromJson(args, ControlSubmitAnswer.class);
        if (info.snapshotContentId == snapshotContentId) {
            CourseTableHelper.saveAnswer(mContext, info);// 保存答题
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updataAnswerInfo(info);
                }
            });
        }
    }

    /**
     * An end from any device finishes the countdown, hides the end button, records the end in the
     * shared map and stops polling. Unlike the other handlers, it writes no receive log.
     */
    private void endTaskEvent(String args) {
        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();
        final ControlWareInfo info = gson.fromJson(args, ControlWareInfo.class);
        if (info.snapshotContentId != snapshotContentId)
            return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                isCountdownTime = true;
                timeView.finishCountdown();
                timeView.setText("已结束");
                endBtn.setVisibility(GONE);
                saveEnd();
                stopTimer();
            }
        });
    }


    /**
     * Only sends the request; the question panel appears when the send is confirmed.
     */
    private void sendShowQuestion() {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("snapshotContentId", snapshotContentId + "");
        long time = System.currentTimeMillis();
        dataMap.put("originId",  TeacherApplication.getUserInfoBean().getOriginId() );
        dataMap.put("eventTime", time+"");
        sendMessageStart(LanServer.EVENT_SHOW_QUESTION, dataMap, time);
        LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_SHOW_QUESTION, dataMap);
    }

    /**
     * Lowers state 3 to 2 and leaves values below 2 as they are. For example, 3 becomes 2 and 1
     * stays 1, so an item that is still running is not marked as being in the question view.
     */
    private void showQuestionView() {
        push_question_layout.setVisibility(VISIBLE);
        push_column_layout.setVisibility(GONE);
        llAnalysis.setVisibility(View.GONE);
        if (ClassCoursewareModel.waresStateList.get(position) >= 2)
            ClassCoursewareModel.waresStateList.set(position, 2);

        countBtn.setSelected(false);
        subjectBtn.setSelected(true);
    }


    /**
     * Unlike the other sends, the ids and the source type go out as numbers, because the map holds
     * Object values. Only eventTime is sent as a string.
     */
    private void sendShowCount() {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("snapshotContentId", snapshotContentId);
        dataMap.put("sourceId", sourceId);
        dataMap.put("sourceType",sourceType);
        long time = System.currentTimeMillis();
        dataMap.put("originId",  TeacherApplication.getUserInfoBean().getOriginId() );
        dataMap.put("eventTime", time+"");
        sendMessageStart(LanServer.EVENT_SHOW_RESULT, dataMap, time);
        LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_SHOW_RESULT, dataMap);
    }

    /**
     * The analysis block appears only when there is analysis text or images. It is hidden again
     * only by showQuestionView. The page's state is set to 3 here regardless of its previous
     * value.
     */
    private void showCountView() {
        push_question_layout.setVisibility(GONE);
        push_column_layout.setVisibility(VISIBLE);

        if(!TextUtils.isEmpty(mTeacherCoursewareInfo.analysis)){
            tvAnalysis.setText("解析：" + mTeacherCoursewareInfo.analysis);
            llAnalysis.setVisibility(View.VISIBLE);
        }
        if(mTeacherCoursewareInfo.analysisImageUrlList != null && mTeacherCoursewareInfo.analysisImageUrlList.size() > 0){
            // Turns each analysis image into the bean type that DynamicCourseUtil.initInfoImages
            // takes. Each image is drawn at the imgWidth computed in the constructor.
            List<ExamOrVoteImageBean> list = new ArrayList<>();
            for(ExamImage item : mTeacherCoursewareInfo.analysisImageUrlList){
                ExamOrVoteImageBean examImage = new ExamOrVoteImageBean();
                examImage.imageUrl = item.imageUrl;
                list.add(examImage);
            }
            DynamicCourseUtil.initInfoImages(mContext, gvAnalysis, list, imgWidth);
            gvAnalysis.setVisibility(View.VISIBLE);
            llAnalysis.setVisibility(View.VISIBLE);
        }

        ClassCoursewareModel.waresStateList.set(position, 3);
        countBtn.setSelected(true);
        subjectBtn.setSelected(false);
    }

    private void showNamePicker(String name) {
        showNamePicker(name, "");
    }

    /**
     * The dialog is created once and then reused. Close sends EVENT_CLOSE_EXTRACT, and again
     * resets the name and sends a new EVENT_START_EXTRACT. Both are tracked through
     * sendMessageStart. A null name keeps the text already shown. An empty name hides the again
     * button, and any other name shows it.
     */
    private void showNamePicker(String name, String headUrl) {
        if (namePickerDialog == null) {
            namePickerDialog = new NamePickerDialog(mContext, new NamePickerDialog.BtnListener() {
                @Override
                public void close() {
                    Map<String, String> dataMap = new HashMap<>();
                    dataMap.put("snapshotContentId", snapshotContentId + "");
                    long time = System.currentTimeMillis();
                    dataMap.put("originId",  TeacherApplication.getUserInfoBean().getOriginId() );
                    dataMap.put("eventTime", time+"");
                    sendMessageStart(LanServer.EVENT_CLOSE_EXTRACT, dataMap, time);
                    LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_CLOSE_EXTRACT, dataMap);
                }

                @Override
                public void again() {
                    showNamePicker("");
                    Map<String, String> dataMap = new HashMap<>();
                    dataMap.put("snapshotContentId", snapshotContentId + "");
                    long time = System.currentTimeMillis();
                    dataMap.put("originId",  TeacherApplication.getUserInfoBean().getOriginId() );
                    dataMap.put("eventTime", time+"");
                    sendMessageStart(LanServer.EVENT_START_EXTRACT, dataMap, time);
                    LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_START_EXTRACT, dataMap);
                }
            });
            namePickerDialog.setCanceledOnTouchOutside(false);
            namePickerDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    // Consuming the back key, together with ignoring outside touches, means the
                    // picker can only be closed through its own buttons or by a LAN close event.
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                        return true;
                    return false;
                }
            });
        }
        if (name != null)
            namePickerDialog.showName(name, headUrl);
        if (StringUtil.isEmpty(name)) {
            namePickerDialog.setAgainBtnShow(false);
        } else {
            namePickerDialog.setAgainBtnShow(true);
        }
        // The dialog opens only when this page is the current pager item, so pages behind it do
        // not open their own pickers. If mContext is not a ClassMainActivity, the exception is
        // printed and nothing is shown.
        try {
            if (((ClassMainActivity) mContext).getWareVp().getCurrentItem() == position) {
                if( !namePickerDialog.isShowing() )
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

    //投票结果更新
    private void updataAnswerInfo(ControlSubmitAnswer studentAnswer) {
        // Counts one submission. optionIds is a comma-separated list, and each id must parse as a
        // long or Long.valueOf throws. Each row gains at most one vote because of the break.
        // Example: rows [title -1, 11, 12, 13] and ids "11,13" change voteNums from [0,0,0,0] to
        // [0,1,0,1].
        String sName = studentAnswer.name;
        int aIndex = 0;
        String[] optionIdList = studentAnswer.optionIds.split(",");
        // Only the first submission per userId counts. Later submissions from the same user are
        // ignored, even if they choose different options.
        if (!answerUserList.contains(studentAnswer.userId)) {
            answerUserList.add(studentAnswer.userId);
            if (mTeacherCoursewareInfo.list != null)
                for (JWTeacherCoursewareInfo.SourceInfo sInfo : mTeacherCoursewareInfo.list) {
                    for (String id : optionIdList) {
                        if (sInfo.optionId == Long.valueOf(id)) {
                            voteNums.set(aIndex, voteNums.get(aIndex) + 1);
                            break;
                        }
                    }
                    // aIndex advances once per row whether or not the row matched, so it stays
                    // aligned with voteNums.
                    aIndex++;
                }
            voteAnswerLVAdapter.updataList(voteNums);

            // The name leaves the unanswered grid only if it is there. It is added to the answered
            // grid without a check, so a student not on the roster still appears as answered.
            if (unAnswerList.contains(sName)) {
                unAnswerList.remove(sName);
                unAnswerAdapter.notifyDataSetChanged();
            }
            answerList.add(sName);
            answerAdapter.notifyDataSetChanged();
            voteCount++;
            answerNumTV.setText(voteCount + "/" + studentCount);
            setAnswerCount(voteCount, studentCount);
        }
    }

    /**
     * Writes the answered count as label, count, slash and total, with the count digits in blue,
     * and sets the bar to a whole-number percentage. Example: 7 of 30 colours the range from 3 to
     * 4 and gives 700 / 30 = 23. A total of 0 leaves the bar at 0 instead of dividing.
     */
    private void setAnswerCount(int answers, int count) {
        if (answer_count == null || answer_progressbar == null)
            return;
        String temp_left = "已答：";
        String temp_count = temp_left + answers + " " + "/" + count;
        int leftLen = String.valueOf(temp_left).length();
        TextViewUtil.setPartTextColor(answer_count, temp_count, leftLen, leftLen + String.valueOf(answers).length(), Color.parseColor("#00A6E4"));
        int progress = 0;
        if (count > 0)
            progress = (answers * 100) / count;
        if (voteAnswerLVAdapter != null) {
            voteAnswerLVAdapter.setTotal(answers);
        }
        answer_progressbar.setProgress(progress);
    }

    /**
     * Any running timer is cancelled and replaced, because a cancelled java.util.Timer cannot be
     * used again. The task first runs 5 s after start and then every 5 s.
     */
    private void startTimer() {
        if (timer != null || timerCheckStudent != null)
            stopTimer();
        if (timer == null) {
            timer = new Timer();
        }
        if (timerCheckStudent == null) {
            timerCheckStudent = new TimerTask() {
                @Override
                public void run() {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The tick runs on the Timer thread and moves to the UI thread. The
                            // null check skips a tick that was already queued when stopTimer ran.
                            if (timerCheckStudent != null) {
                                // Each tick broadcasts a roster update request and recounts the
                                // roster with isUpdateList false.
                                mRxManager.post(EventConfig.EVENT_UPDATE_STUDENT_LIST_RX, true);
                                checkStudent(false);
                            }
                        }
                    });
                }
            };
        }
        if (timer != null && timerCheckStudent != null)
            timer.schedule(timerCheckStudent, 5 * 1000, 5 * 1000);
    }

    /**
     * Records the item as ended with a zero time and start. If updataView rebuilds the page, it
     * computes cutTime = 0 - (now - time_difference), which is negative for any real clock, so the
     * item shows as ended.
     */
    private void saveEnd() {
        WareSocketInfo wareSocketInfo = new WareSocketInfo();
        wareSocketInfo.taskTime = 0;
        wareSocketInfo.taskStartTime = 0;
        ClassCoursewareModel.wareSocketInfoMap.put(snapshotContentId, wareSocketInfo);
    }

    /**
     * Both views are null-checked before use.
     */
    private void showEndState() {
        isCountdownTime = true;
        if (timeView != null && endBtn != null) {
            timeView.finishCountdown();
            timeView.setText("已结束");
            endBtn.setVisibility(GONE);
        }
    }

    /**
     * Safe to call when nothing is running; every caller can call it without checking first.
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
     * With isUpdateList false and a roster already loaded, the shared roster is only recounted
     * locally. Otherwise the roster is fetched again and replaces LanServer.mStudentInfoList for
     * every user of that field.
     */
    private void checkStudent(boolean isUpdateList) {
        if( LanServer.mStudentInfoList != null && LanServer.mStudentInfoList.size() >= 0 && !isUpdateList ){
            updateStudentList();
            return;
        }
        Subscription getStudentListSub = APIServiceManage.getInstance().getStudentList(LanServer.mSnapshotId)
                .subscribe(new Action1<List<StudentInfo>>() {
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

    /**
     * Counts signed-in students. Only when the option adapter exists and the count has changed
     * does it add new names to the unanswered grid and redraw. Names of students who have signed
     * out stay in the grids. Example: 28 becomes 30, two names are added, and the text reads
     * voteCount/30.
     */
    private void updateStudentList() {
        int count = 0;
        for (StudentInfo info : LanServer.mStudentInfoList) {
            if (info.signStatus) {// 1-可以答题的同学
                count++;
            }
        }
        if (voteAnswerLVAdapter != null && studentCount != count) {
            studentCount = count;
            setAnswerCount(voteCount, studentCount);
            for (StudentInfo info : LanServer.mStudentInfoList) {
                if (info.signStatus) {// 1-可以答题的同学
                    if (!unAnswerList.contains(info.studentName) && !answerList.contains(info.studentName)) {
                        unAnswerList.add(info.studentName);
                    }
                }
            }
            voteAnswerLVAdapter.setTotal(voteCount);
            if (unAnswerAdapter != null)
                unAnswerAdapter.notifyDataSetChanged();
            answerNumTV.setText(voteCount + "/" + studentCount);
        }
        // studentCount is updated even when the adapter does not exist yet, so the first redraw
        // uses the current count.
        studentCount = count;
    }

    private void endAnswer() {
        // The server publishes the statistics first, and end_task is broadcast only after that
        // succeeds. The local display switches to ended only then, and a failure is reported.
        Subscription endTask = APIServiceManage.getInstance().publishStatistics(LanServer.mSnapshotId, mTeacherCoursewareInfo.voteId)
                .subscribe(new Action1<BaseJWSBean>() {
                    @Override
                    public void call(BaseJWSBean result) {
                        Map<String, String> dataMap = new HashMap<>();
                        dataMap.put("snapshotContentId", snapshotContentId + "");
                        long time = System.currentTimeMillis();
                        dataMap.put("originId",  TeacherApplication.getUserInfoBean().getOriginId() );
                        dataMap.put("eventTime", time+"");
                        sendMessageStart("end_task", dataMap, time);
                        LanServer.getInstance().sendMsgToTeacher("end_task", dataMap);
                        stopTimer();
                        isCountdownTime = true;
                        timeView.finishCountdown();
                        timeView.setText("已结束");
                        endBtn.setVisibility(GONE);
                        // Recording the end in the shared map makes a rebuilt page show this item
                        // as ended.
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
     * Single taps on the name grids, the option lists and the result list all go to the same
     * scroll listener. Returning true marks the tap as handled.
     */
    private class SingleTapDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mSvListener != null) mSvListener.onClick();
            return true;
        }
    }

    /**
     * Uses this file's VHolder for option rows, so the title row and the options are drawn
     * differently.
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

        /**
         * Draws one row as the option name and value separated by four spaces. Both branches set
         * the size and boldness because holders are reused; without that, a recycled title holder
         * would keep 18sp bold text on an option row.
         */
        @Override
        protected void onBind(JWTeacherCoursewareInfo.SourceInfo source) {
            String sOption = source.optionName + "    " + source.optionValue;
            Log.d("Answer", "V onBind = " + sOption);
            nglContent.setImagesData(source.userImgUrls);
            TextPaint tp = tvQuestion.getPaint();
            if (source.optionId == -1) {
                tvQuestion.setTextSize(18);
                tp.setFakeBoldText(true);
            } else {
                tvQuestion.setTextSize(16);
                tp.setFakeBoldText(false);
            }
            tvQuestion.setText(sOption);
        }
    }
}

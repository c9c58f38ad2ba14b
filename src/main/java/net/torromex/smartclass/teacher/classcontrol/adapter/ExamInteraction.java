/*
 * Teacher-side view for one objective exam question. It draws the question and its options, pushes
 * the question to students with a time limit, collects their answers and switches between
 * question, answer and statistics panels, and it ends or closes the exam. Each outbound action is
 * sent as a module/action/data map through LanServer and recorded with sendMessageStart; only a
 * matching "event_send_finish" confirmation changes the screen, chosen by currentAction. Inbound
 * exam events arrive as JSON and go through eventDetail to handlers that check questionId and post
 * UI work to mHandler. The status field and ClassCoursewareModel.wareSocketInfoMap carry progress
 * across reloads.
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
import com.quamenix.info.libraryapi.net.bean.PushExamBean;

import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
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
import net.torromex.smartclass.teacher.net.lannet.lannetdata.BaseExamInfo;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlExtractResult;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ExamSubmitAnswer;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.PushExamInfo;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.WareSocketInfo;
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

/**
 * 课件 考试-客观题 交互
 */
public class ExamInteraction extends CoursewareView implements View.OnClickListener{

    /**
     * Hosting activity; used to finish the exam screen, to reach the support fragment manager for
     * dialogs and for runOnUiThread in the polling task.
     */
    private ExamDetailActivity mContext;
    /**
     * Question data being shown. updataView inserts a title row at index 0 of its list, and
     * getRealExamData replaces the whole object after a push while keeping that title row.
     */
    private JWTeacherCoursewareInfo mTeacherCoursewareInfo;

    /**
     * Pushed-state control buttons plus the push button; onClick tells them apart by reference
     * comparison.
     */
    private View subjectBtn,answerBtn,countBtn,endBtn,drawBtn,push_btn;
    private TextView tvCloseExam,randomBtn;
    private CountDownView timeView;
    private TextView title_text;
    private TextView rightProportionTV;

    private View push_layout,no_push_layout,push_question_layout,push_column_layout,push_answer_layout;
    private TextView push_title_text;
    private ProgressBar answer_progressbar;
    private TextView answer_count;
    private TextView rightNum;
    private TextView rightAnswerTV;
    private TextView question_right_answer;
    private TestingSetTimeDialog testingSetTimeDialog;//发布时间选择PPW对话框
    private NamePickerDialog namePickerDialog;//抽名PPW对话框
    private EditDialog editDialog;//关闭答题提示框

    /**
     * Bar chart fed with option names (hl), correct option names and per-option counts, with a
     * ceiling from getMaxValue.
     */
    private ColumnView testingColumnView;
    private MyGridView trueGV,errorGV,unAnswerGV;//答题正确，错误，未答人 列表
    private TestingNameGVAdapter rightAdapter,errorAdapter,unAnswerAdapter; //答题正确，错误，未答人 适配器
    private List<String> rightList,errorList,unAnswerList;//答题正确，错误，未答人 集合

    /**
     * Both RecyclerViews share questionAdapter, so one notifyDataSetChanged refreshes the unpushed
     * and pushed option lists together.
     */
    private RecyclerView questionView,questionPushedView;//选项列表
    private ExamInteraction.QuestionAdapter questionAdapter;//选项适配器

    /**
     * Created with the constructing thread's looper; handlers reached from socket or Rx callbacks
     * post their view changes through it.
     */
    private Handler mHandler = new Handler();
    private Timer timer;
    /**
     * Polls the student list every five seconds while an exam is running; started by setPushState
     * and stopped when the answer or statistics are shown, the exam ends or the view is released.
     */
    private TimerTask timerCheckStudent;//任务计时器
    /**
     * Submissions, newest first because submit inserts at index 0; the draw button picks from it
     * and getMaxValue sizes the chart from its length.
     */
    private List<ExamSubmitAnswer> answerList = new ArrayList<>();
    /**
     * User ids already counted, so a second submission from the same user is dropped in submit.
     */
    private List<Long> answerUserList = new ArrayList<>();
    /**
     * Option names in the order of mTeacherCoursewareInfo.list; index i here matches index i of
     * sAnswerCountList.
     */
    private List<String> hl;//答案
    /**
     * Correct option names, from splitting the answer text on the enumeration comma; for example
     * "A、C" gives [A, C].
     */
    private List<String> rightAnswerList;//正确答案
    /**
     * Per-option answer counts, indexed the same way as the option list; rebuilt with zeros by
     * setPushState and setResultState.
     */
    private List<Integer> sAnswerCountList;//答题比例
    private int rightCount = 0;
    /**
     * Signed-in student count, used as the denominator of the answered progress; updateStudentList
     * keeps it in step with polling.
     */
    private int studentCount = 0;

    /**
     * Remaining time in milliseconds. Zero is treated as already ended, a negative value as no
     * limit, and a positive value starts the countdown in setPushState; 1.5 minutes gives 90000.
     */
    private int downTime = 0;//考试任务运行倒计间（毫秒数）
    /**
     * Minutes chosen at push time; copied into the WareSocketInfo recorded when the push is
     * confirmed.
     */
    private double time = 0;//考试任务运行倒计间（分钟）

    /**
     * True once the exam has ended; the close button then sends the close event and leaves without
     * asking.
     */
    private boolean isCountdownTime =  false;//考试时间是否已结束

    /**
     * Set to a single newline on non-tablet devices.
     */
    private String line_feeds = "\n\n";
    private LinearLayout llAnalysisView;
    private TextView tvAnalysis;
    private MyGridView gvAnalysisImage;

    /**
     * Progress marker: 1 pushed, 2 question panel after the end, 3 answer panel, 4 statistics
     * panel. setPushState and updataView only raise it to the pushed or ended value while it is
     * below 2.
     */
    private int status = 0;
    /**
     * Question id, cast from the courseware's long id and replaced by the id returned from the
     * push request; every inbound event is ignored unless its questionId equals this value.
     */
    private int questionId = -1;
    /**
     * Sent as sourceType in every outbound BaseExamInfo; replaced by the type returned from the
     * push request.
     */
    private int type = 15;
    private int sourceType;
    Random rand = new Random();

    /**
     * Turns single taps on the option lists and name grids into mSvListener clicks via
     * SingleTapDetector.
     */
    private GestureDetector mTapDetector;
    private RelativeLayout rlBtnView;
    private RelativeLayout layout_common_main;
    private RelativeLayout layout_content;

    protected NineGridImageView<UserViewInfo> nglTitleContent;

    /**
     * Guards setPushState so its setup, timer start and answer reload happen only once per view.
     */
    private boolean ispush = false;

    /**
     * Uses the non-exam layout; downTime stays 0 until a push, an inbound push event or stored
     * socket info in updataView sets it.
     */
    public ExamInteraction(ExamDetailActivity context, JWTeacherCoursewareInfo teacherCoursewareInfo) {
        super(context);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.courseware_interaction_layout, this);
        mTeacherCoursewareInfo = teacherCoursewareInfo;
        // The long question id is narrowed to int here, so later comparisons with inbound ids use
        // the narrowed value.
        questionId = (int) mTeacherCoursewareInfo.questionId ;
        sourceType = mTeacherCoursewareInfo.sourceType;
        initView();
        registerEvents();

    }

    /**
     * Exam layout variant; the task time in minutes becomes milliseconds, so 2.5 minutes gives
     * 150000.
     */
    public ExamInteraction(ExamDetailActivity context, JWTeacherCoursewareInfo teacherCoursewareInfo,float taskTime) {
        super(context);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.courseware_exam_interaction_layout, this);
        mTeacherCoursewareInfo = teacherCoursewareInfo;
        questionId = (int) mTeacherCoursewareInfo.questionId ;
        sourceType = mTeacherCoursewareInfo.sourceType;
        downTime = (int)(taskTime * 60 * 1000);
        initView();
        registerEvents();

    }

    /**
     * Binds views, adjusts sizes for phones and subscribes to the Rx events that drive this view.
     */
    private void initView() {

        tvCloseExam = (TextView)findViewById(R.id.tv_close_btn);
        tvCloseExam.setOnClickListener(this);
        tvCloseExam.setVisibility(VISIBLE);
        randomBtn = (TextView)findViewById(R.id.tv_random_btn);
        randomBtn.setOnClickListener(this);

        llAnalysisView = (LinearLayout) findViewById(R.id.ll_analysis_view);
        tvAnalysis = (TextView) findViewById(R.id.tv_interaction_analysis);
        gvAnalysisImage = (MyGridView)findViewById(R.id.analysis_image_gv);

        rlBtnView = (RelativeLayout)findViewById(R.id.rl_btn_view);

        mTapDetector = new GestureDetector(getContext(), new SingleTapDetector());
        // The adapter must exist before initNopushLayout and initPushLayout attach it, and both
        // must run before the phone resizing below, which uses their views.
        questionAdapter = new ExamInteraction.QuestionAdapter();
        initNopushLayout();
        initPushLayout();

        // On phones the margins, paddings, button sizes and chart height are shrunk and the name
        // grids drop to three columns.
        if(!TeacherApplication.isTablet()){
            line_feeds = "\n";
            int dp_30 = ScreenUtil.dip2px(mContext,30);
            int dp_10 = ScreenUtil.dip2px(mContext,10);
            setViewMarginLayoutParams(layout_common_main,dp_30,dp_30,dp_30,dp_30);
            setViewMarginLayoutParams(layout_content,dp_30,dp_30*2,dp_30,dp_10);
            setViewMarginLayoutParams(push_btn,0,dp_10,0,dp_10);
            setViewPadding(layout_content,dp_30*2,dp_30,dp_30*2,dp_30);

            ViewGroup.LayoutParams pushBtnParams = push_btn.getLayoutParams();
            pushBtnParams.height = ScreenUtil.dip2px(mContext,35);
            pushBtnParams.width = ScreenUtil.dip2px(mContext,70);
            push_btn.setLayoutParams(pushBtnParams);

            RelativeLayout.LayoutParams closeBtnParams = (RelativeLayout.LayoutParams)tvCloseExam.getLayoutParams();
            closeBtnParams.height = ScreenUtil.dip2px(mContext,35);
            closeBtnParams.width = ScreenUtil.dip2px(mContext,70);
            closeBtnParams.rightMargin = ScreenUtil.dip2px(mContext,60);
            tvCloseExam.setLayoutParams(closeBtnParams);

            RelativeLayout.LayoutParams randomBtnParams = (RelativeLayout.LayoutParams)randomBtn.getLayoutParams();
            randomBtnParams.height = ScreenUtil.dip2px(mContext,35);
            randomBtnParams.width = ScreenUtil.dip2px(mContext,70);
            randomBtnParams.leftMargin = ScreenUtil.dip2px(mContext,70);
            randomBtn.setLayoutParams(randomBtnParams);

            RelativeLayout.LayoutParams rlBtnParams = (RelativeLayout.LayoutParams)rlBtnView.getLayoutParams();
            rlBtnParams.bottomMargin = ScreenUtil.dip2px(mContext,45);
            rlBtnView.setLayoutParams(rlBtnParams);

            ViewGroup.LayoutParams testingColumnViewParams = testingColumnView.getLayoutParams();
            testingColumnViewParams.height =ScreenUtil.dip2px(mContext,200);
            testingColumnView.setLayoutParams(testingColumnViewParams);

            errorGV.setNumColumns(3);
            trueGV.setNumColumns(3);
            unAnswerGV.setNumColumns(3);
        }

        // A synchronisation exit tears the view down and stops polling.
        mRxManager.on("event_exit_synchro", new Action1<Object>() {
            @Override
            public void call(Object o) {
                releaseView();
            }
        });

        // Dismisses the name picker and the push-time dialog if they are open.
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

        // A true payload hides the answered count text, false shows it again; the payload must be
        // a Boolean or the cast fails.
        mRxManager.on("event_ppt_mode_switch", new Action1<Object>() {
            @Override
            public void call(Object o) {
                if((Boolean)o){
                    answer_count.setVisibility(View.GONE);
                }else{
                    answer_count.setVisibility(View.VISIBLE);
                }
            }
        });

        // Inbound exam-module events arrive here as JSON strings and are dispatched by
        // eventDetail.
        mRxManager.on(EventConfig.EVENT_EXAM_MODULE_RX, new Action1<Object>() {
            @Override
            public void call(Object o) {
                eventDetail((String) o);
            }
        });

        //事件重发成功
        mRxManager.on("event_send_finish", new Action1<Object>() {
            // Acts only when the confirmation names the same event and tag as the pending
            // retryEventInfo and reports success; the pending record is then cleared and
            // currentAction decides which panel to show.
            @Override
            public void call(Object o) {
                RetryEventInfo eventInfo = (RetryEventInfo)o;
                // The tag is the send time in milliseconds, so a confirmation for an older send no
                // longer matches once a newer send has replaced retryEventInfo.
                if(retryEventInfo != null && eventInfo != null && retryEventInfo.event.equals(eventInfo.event) && retryEventInfo.tag == eventInfo.tag && eventInfo.isSuccess ){
                    retryEventInfo = null;
                    if(currentAction == LanServer.EVENT_EXAM_PUSH){
                        ToastUtil.showShort(mContext,"推送成功！");
                        // Records the push so a reloaded view can rebuild the remaining time in
                        // updataView before switching to the pushed state.
                        WareSocketInfo wareSocketInfo = new WareSocketInfo();
                        wareSocketInfo.taskTime = time;
                        // The start time is stored minus LanServer.time_difference, and updataView
                        // adds it back when computing the remaining time.
                        wareSocketInfo.taskStartTime = (long)(System.currentTimeMillis() - LanServer.time_difference);
                        if(ClassCoursewareModel.wareSocketInfoMap != null){
                            ClassCoursewareModel.wareSocketInfoMap.put((long)questionId,wareSocketInfo);
                        }
                        setPushState();
                    }else if(currentAction == LanServer.EVENT_EXAM_END){
                        //结束答题无需更新界面
                    }else if(currentAction == LanServer.EVENT_EXAM_QUESTION){
                        showQuestionView();
                    }else if(currentAction == LanServer.EVENT_EXAM_ANSWER){
                        showAnswerView();
                    }else if(currentAction == LanServer.EVENT_EXAM_COUNT){
                        showCountView();
                    }
                    // Cleared for every matched action, including the draw and close actions,
                    // which change nothing on screen here.
                    currentAction = "";
                }
            }
        });

    }

    /**
     * Only one outbound action is awaited at a time; each send replaces this record.
     */
    private RetryEventInfo retryEventInfo;
    /**
     * Outbound action awaiting confirmation; read by the "event_send_finish" handler to choose the
     * screen update.
     */
    private String currentAction;

    /**
     * The tag is the eventTime in milliseconds also put into the message, which is what the
     * confirmation is matched on.
     */
    private void  sendMessageStart(String event, Map<String, ?> data, long time){
        retryEventInfo = new RetryEventInfo();
        retryEventInfo.event = event;
        retryEventInfo.data = data;
        retryEventInfo.tag = time;
        mRxManager.post("event_send_start",retryEventInfo);
    }

    /**
     * Binds the unpushed layout: title, push button, option list and title images.
     */
    private void initNopushLayout(){
        ((ScrollView)findViewById(R.id.sv_content_no_push)).getChildAt(0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSvListener != null)
                    mSvListener.onClick();
            }
        });
        no_push_layout = findViewById(R.id.no_push_layout);
        title_text = (TextView)findViewById(R.id.title_text);
        push_btn = findViewById(R.id.push_btn);

        int spacing = ScreenUtil.dip2px(getContext(),20);
        questionView = (RecyclerView) findViewById(R.id.recycler_answer);
        questionView.setLayoutManager(new LinearLayoutManager(getContext()));
        questionView.addItemDecoration(new GridSpacingItemDecoration(1, spacing, false));
        questionView.setHasFixedSize(true);
        questionView.setNestedScrollingEnabled(false);
        questionView.setAdapter(questionAdapter);
        // Touches on the list go through the tap detector so a single tap still reaches
        // mSvListener.
        questionView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                return mTapDetector.onTouchEvent(e);
            }
        });

        nglTitleContent = (NineGridImageView<UserViewInfo>) findViewById(R.id.ngl_images_title);
        nglTitleContent.setAdapter(nineGridImageViewAdapter);
        // Opens the image preview at the tapped index after computeBoundsBackward fills in the
        // thumbnail bounds for the transition.
        nglTitleContent.setItemImageClickListener(new ItemImageClickListener<UserViewInfo>() {
            @Override
            public void onItemImageClick(Context context, ImageView imageView, int index, List<UserViewInfo> list) {


                Log.d("onItemImageClick", list.get(index).getUrl());
                computeBoundsBackward(list,nglTitleContent);
                GPreviewBuilder.from(((Activity)context))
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
     * Binds the pushed layout: countdown, chart, answered progress, the three name grids, the
     * control buttons and a second option list.
     */
    private void initPushLayout(){
        ((ScrollView)findViewById(R.id.sv_content_push)).getChildAt(0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSvListener != null)
                    mSvListener.onClick();
            }
        });
        layout_common_main = (RelativeLayout)findViewById(R.id.layout_common_main);
        layout_content = (RelativeLayout)findViewById(R.id.layout_content);
        push_layout = findViewById(R.id.push_layout);
        timeView = (CountDownView)findViewById(R.id.time_view);
        testingColumnView = (ColumnView)findViewById(R.id.testing_columnView);

        rightAnswerTV = (TextView)findViewById(R.id.right_answer);//正确答案
        rightProportionTV = (TextView)findViewById(R.id.right_proportion);//正确率
        push_question_layout = findViewById(R.id.push_question_layout);
        push_column_layout =  findViewById(R.id.push_column_layout);
        push_answer_layout = findViewById(R.id.push_answer_layout);

        push_title_text = (TextView)findViewById(R.id.push_title_text);
        question_right_answer = (TextView)findViewById(R.id.question_right_answer);
        answer_progressbar = (ProgressBar)findViewById(R.id.answer_progressbar);
        answer_count  = (TextView)findViewById(R.id.answer_count);//已答/总人数
        rightNum = (TextView)findViewById(R.id.right_num);//答对/答错 人数
        errorGV = (MyGridView)findViewById(R.id.error_gv);
        // Each name grid feeds its touches to the tap detector, the same as the option lists.
        errorGV.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                return mTapDetector.onTouchEvent(e);
            }
        });
        trueGV = (MyGridView)findViewById(R.id.true_gv);
        trueGV.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                return mTapDetector.onTouchEvent(e);
            }
        });
        unAnswerGV = (MyGridView)findViewById(R.id.unanswer_gv);
        unAnswerGV.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                return mTapDetector.onTouchEvent(e);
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
        // The adapters wrap these list objects directly, so later changes show after
        // notifyDataSetChanged; the lists must not be replaced.
        rightList = new ArrayList<>();
        errorList = new ArrayList<>();
        unAnswerList = new ArrayList<>();
        // The answer panel starts hidden and appears only with showAnswerView.
        push_answer_layout.setVisibility(View.GONE);
        rightAdapter = new TestingNameGVAdapter(mContext,rightList);
        trueGV.setAdapter(rightAdapter);
        errorAdapter = new TestingNameGVAdapter(mContext,errorList);
        errorGV.setAdapter(errorAdapter);
        unAnswerAdapter = new TestingNameGVAdapter(mContext,unAnswerList);
        unAnswerGV.setAdapter(unAnswerAdapter);

        //题目内容 适配器
        int spacing = ScreenUtil.dip2px(getContext(),20);
        questionPushedView = (RecyclerView) findViewById(R.id.recycler_answer_push);
        questionPushedView.setLayoutManager(new LinearLayoutManager(getContext()));
        questionPushedView.addItemDecoration(new GridSpacingItemDecoration(1, spacing, false));
        questionPushedView.setHasFixedSize(true);
        questionPushedView.setNestedScrollingEnabled(false);
        // Shares questionAdapter with the unpushed list.
        questionPushedView.setAdapter(questionAdapter);
        questionPushedView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                return mTapDetector.onTouchEvent(e);
            }
        });
        nglPushTitleContent = (NineGridImageView<UserViewInfo>) findViewById(R.id.ngl_images_push_title);
        nglPushTitleContent.setAdapter(nineGridImageViewAdapter);
        nglPushTitleContent.setItemImageClickListener(new ItemImageClickListener<UserViewInfo>() {
            @Override
            public void onItemImageClick(Context context, ImageView imageView, int index, List<UserViewInfo> list) {

                Log.d("onItemImageClick", list.get(index).getUrl());
                computeBoundsBackward(list,nglPushTitleContent);
                GPreviewBuilder.from(((Activity)context))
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
    protected NineGridImageView<UserViewInfo> nglPushTitleContent;

    /**
     * Fetches the courseware content and redraws with it. registerEvents runs immediately, so
     * updataView first draws the current data and runs again when the fetch returns.
     */
    private void init(JWTeacherCourseware.Coursewares coursewares) {
        Subscription subscriptionContent = APIServiceManage.getInstance().getSource(LanServer.mSnapshotId, coursewares.snapshotContentId).subscribe(
                new Action1<JWTeacherCoursewareInfo>() {
                    @Override
                    public void call(JWTeacherCoursewareInfo result) {
                        mTeacherCoursewareInfo = result;
                        updataView(mTeacherCoursewareInfo);

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        NetUtil.throwableError(throwable, mContext);
                    }
                }
        );
        mCompositeSubscription.add(subscriptionContent);

        registerEvents();
    }

    /**
     * Push requires a started class; the minutes chosen in the dialog go to pushExamInfoToService.
     * updataView then decides which state to show.
     */
    private void registerEvents() {
        push_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(LanServer.getInstance().checkStartClass()){
                    testingSetTimeDialog = new TestingSetTimeDialog(mContext, new TestingSetTimeDialog.ChoseClick() {
                        @Override
                        public void result(double chooseTime) {

                            pushExamInfoToService(chooseTime);

                        }
                    });
                    testingSetTimeDialog.show();
                }
            }
        });
        addListener();
        updataView(mTeacherCoursewareInfo);
    }

    /**
     * Turns the screen to the pushed state, sets up the countdown and the counting structures,
     * starts polling and reloads saved answers. Runs only once because of ispush.
     */
    private void setPushState(){
        if(!ispush){
            ispush = true;
            checkStudent(true);
            no_push_layout.setVisibility(View.GONE);
            push_btn.setVisibility(View.GONE);
            randomBtn.setVisibility(View.VISIBLE);
            push_layout.setVisibility(View.VISIBLE);
            // Leaves status alone once it has reached 2 or more, so a later panel is not rolled
            // back.
            if(status < 2)
                status = 1;
            mRxManager.post("mainactivity_show_menu","");
            // Every signed-in student not yet in any result list is treated as unanswered.
            for (StudentInfo studentInfo : LanServer.mStudentInfoList){
                if(studentInfo.signStatus){//已签到学生
                    if(!unAnswerList.contains(studentInfo.studentName)
                            &&!rightList.contains(studentInfo.studentName) && !errorList.contains(studentInfo.studentName)){
                        unAnswerList.add(studentInfo.studentName);
                    }
                }
            }
            // Zero means ended: the ended label is shown and the end button hidden. Negative shows
            // the unlimited label and keeps the end button.
            if (downTime == 0){
                isCountdownTime = true;
                timeView.finishCountdown();
                timeView.setText("已结束");
                endBtn.setVisibility(View.GONE);
            }else if(downTime < 0){
                timeView.setText("不限时");
                isCountdownTime = false;
                endBtn.setVisibility(View.VISIBLE);
            }else{
                timeView.finishCountdown();
                timeView.start(downTime,"counttesting");
                // When the countdown runs out the exam is ended through the server as if the end
                // button were pressed.
                timeView.setCountdownListen(new CountDownView.countdownListen() {
                    @Override
                    public void downFinish() {
                        // Status is raised to 2 only when the shared state list exists and status
                        // is still below 2.
                        if(ClassCoursewareModel.waresStateList != null && status < 2){
                            status = 2;
                        }
                        isCountdownTime = true;
                        endAnswer(true);

                    }
                });
                endBtn.setVisibility(View.VISIBLE);
            }
            String [] array = mTeacherCoursewareInfo.answer.split("、");
            rightAnswerTV.setText(mTeacherCoursewareInfo.answer);
            rightAnswerList = Arrays.asList(array);
            // Counted after the unanswered fill, so it is the number of signed-in students without
            // an answer at this point.
            studentCount = unAnswerList.size();
            if(hl == null ) {
                hl = new ArrayList<>();
            }else {
                hl.clear();
            }
            // One name and one zero count per option in list order. When updataView has run, index
            // 0 is the title row with an empty option name, so both lists carry a slot for it.
            sAnswerCountList = new ArrayList<>();
            if(mTeacherCoursewareInfo.list != null ) {
                for (JWTeacherCoursewareInfo.SourceInfo sInfo : mTeacherCoursewareInfo.list) {
                    hl.add(sInfo.optionName);
                    sAnswerCountList.add(0);
                }
            }
            testingColumnView.setCountInfo(hl,rightAnswerList,sAnswerCountList,getMaxValue(answerList.size()),"人");
            int answerNum = rightList.size() + errorList.size();
            rightNum.setText(rightCount + "/" + answerNum + "人");
            float pro = 0;
            if(answerNum > 0){
                // Integer division comes before the float divide, giving one decimal: 2 correct of
                // 3 gives 2000/3 = 666, then 66.6.
                pro = rightCount * 1000 / answerNum / (float)10;
            }
            rightProportionTV.setText(pro + "%");

            setAnswerCount(rightCount,studentCount);

            if(status <= 2){
                showQuestionView();
            }

            // Polling begins at this point, after the unanswered list and studentCount exist for
            // updateStudentList to compare against.
            startTimer();

            // Saved answers for this question are read from the database on an io thread and
            // replayed through updateAnswerInfo on the main thread; answerList itself is not
            // refilled here.
            Observable.create(new Observable.OnSubscribe<List<ExamSubmitAnswer>>() {
                @Override
                public void call(Subscriber<? super List<ExamSubmitAnswer>> subscriber) {
                    List<ExamSubmitAnswer> getAnswerList  = CourseTableHelper.getExamAnswerList(mContext,questionId);
                    subscriber.onNext(getAnswerList);
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<ExamSubmitAnswer>>() {
                        @Override
                        public void call(List<ExamSubmitAnswer> getAnswerList) {
                            for(ExamSubmitAnswer answer : getAnswerList){
                                updateAnswerInfo(answer);
                            }
                        }
                    });

        }
    }

    /**
     * Asks the server to push the question. On success it updates the local timing, ids and type,
     * refetches the real exam data and broadcasts the push. The pushed screen appears only when
     * the send is confirmed.
     */
    private void pushExamInfoToService(final double chooseTime){
        Subscription getStudentListSub =  APIServiceManage.getInstance().pushQuestion(LanServer.mSnapshotId,mTeacherCoursewareInfo.questionId).subscribe(
                new Action1<PushExamBean>() {
                    @Override
                    public void call(PushExamBean result) {

                        if(result != null && result.success){
                            Map<String, String> dataMap = new HashMap<>();
                            dataMap.put("module", LanServer.EVENT_EXAM_MODULE);
                            dataMap.put("action",LanServer.EVENT_EXAM_PUSH);
                            // Minutes become milliseconds, so 0.5 gives 30000; a negative choice
                            // makes setPushState show no limit.
                            downTime = (int)(chooseTime*60*1000);
                            time = chooseTime;
                            PushExamInfo examInfo = new PushExamInfo();
                            examInfo.time = (float)chooseTime;
                            type = result.type;
                            // The server's id replaces questionId before getRealExamData, which
                            // requests with questionId and type.
                            questionId = result.id;
                            examInfo.type = result.type;
                            examInfo.questionId = result.id;
                            examInfo.sourceType = mTeacherCoursewareInfo.sourceType;
                            mTeacherCoursewareInfo.examId = result.id;
                            getRealExamData();

                            Gson gson = new GsonBuilder().create();
                            dataMap.put("data",gson.toJson(examInfo));
                            long t = System.currentTimeMillis();
                            dataMap.put("originId", TeacherApplication.getUserInfoBean().getOriginId());
                            dataMap.put("eventTime", t+"");
                            currentAction = LanServer.EVENT_EXAM_PUSH;
                            // The pending record is made before the send so the confirmation can
                            // be matched.
                            sendMessageStart(LanServer.EVENT_CUSTOM_ACTION,dataMap,t);
                            LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_CUSTOM_ACTION, dataMap);

                        }else{
                            ToastUtil.showShort(mContext,"推送失败！");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        NetUtil.throwableError(throwable, mContext);
                    }
                }
        );
        mCompositeSubscription.add(getStudentListSub);
    }

    /**
     * Shows the pushed layout for an exam that has already ended, with the correct answer filled
     * into the answer panel, no countdown and no polling; answerList is replaced with the saved
     * answers before they are tallied.
     */
    private void setResultState(){
        checkStudent(true);
        no_push_layout.setVisibility(View.GONE);
        push_btn.setVisibility(View.GONE);
        randomBtn.setVisibility(View.VISIBLE);
        push_layout.setVisibility(View.VISIBLE);
        for (StudentInfo studentInfo : LanServer.mStudentInfoList){
            if(studentInfo.signStatus){//已签到学生
                if(!unAnswerList.contains(studentInfo.studentName)
                        &&!rightList.contains(studentInfo.studentName) && !errorList.contains(studentInfo.studentName)){
                    unAnswerList.add(studentInfo.studentName);
                }
            }
        }
        // Marks the exam as ended so the close button leaves without confirmation.
        isCountdownTime = true;
        String [] array = mTeacherCoursewareInfo.answer.split("、");
        rightAnswerTV.setText(mTeacherCoursewareInfo.answer);
        question_right_answer.setText(mTeacherCoursewareInfo.answer);
        rightAnswerList = Arrays.asList(array);
        studentCount = unAnswerList.size();
        if(hl == null ) {
            hl = new ArrayList<>();
        }else {
            hl.clear();
        }
        sAnswerCountList = new ArrayList<>();
        if(mTeacherCoursewareInfo.list != null ) {
            for (JWTeacherCoursewareInfo.SourceInfo sInfo : mTeacherCoursewareInfo.list) {
                hl.add(sInfo.optionName);
                sAnswerCountList.add(0);
            }
        }
        testingColumnView.setCountInfo(hl,rightAnswerList,sAnswerCountList,getMaxValue(answerList.size()),"人");
        int answerNum = rightList.size() + errorList.size();
        rightNum.setText(rightCount + "/" + answerNum + "人");
        float pro = 0;
        if(answerNum > 0){
            pro = rightCount * 1000 / answerNum / (float)10;
        }
        rightProportionTV.setText(pro + "%");

        Observable.create(new Observable.OnSubscribe<List<ExamSubmitAnswer>>() {
            @Override
            public void call(Subscriber<? super List<ExamSubmitAnswer>> subscriber) {
                List<ExamSubmitAnswer> getAnswerList  = CourseTableHelper.getExamAnswerList(mContext,questionId);
                subscriber.onNext(getAnswerList);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ExamSubmitAnswer>>() {
                    @Override
                    public void call(List<ExamSubmitAnswer> getAnswerList) {
                        answerList.clear();
                        answerList.addAll(getAnswerList);
                        for(ExamSubmitAnswer answer : getAnswerList){
                            updateAnswerInfo(answer);
                        }
                    }
                });

    }

    /**
     * Chart ceiling from the number of answers, capped at the size of the whole student list. 5
     * answers give (5+1)*4 = 24, 20 give 42 and 40 give 44; with 20 students, 24 becomes 20. No
     * answers give 4, and an empty student list gives 0.
     */
    private int getMaxValue(int count){
        int total = 0;
        if(count < 9){
            total = (count + 1)*4;
        }else if(count < 30){
            total = (count + 1)*2;
        }else{
            total = count + 4;
        }
        if(LanServer.mStudentInfoList.size() < total) total = LanServer.mStudentInfoList.size();
        return total;
    }


    /**
     * Draws the question and decides the state. The status field picks the single-choice,
     * multiple-choice or true/false label. A title row is put in front of the options, and for a
     * pushed question the state comes from the publish flag or the stored timing.
     */
    private void updataView(JWTeacherCoursewareInfo result) {
        if (result.status == 1)
        setType("客观题-单选");
        else if (result.status == 2)
        setType("客观题-多选");
        else
        setType("客观题-判断");

        //头
        title_text.setText(result.title);
        push_title_text.setText(result.title);

        // Title row with optionId -1, which VHolder draws bold and larger; its empty option name
        // keeps it out of answer highlighting.
        JWTeacherCoursewareInfo.SourceInfo info1 = new JWTeacherCoursewareInfo.SourceInfo();
        info1.optionName = "";
        info1.optionValue = result.title;
        info1.optionId = -1;
        info1.userImgUrls = new ArrayList<>();

        if(result.imageUrlList != null && result.imageUrlList.size() > 0){
            result.userImgUrls = new ArrayList<>();
            for (JWTeacherCoursewareInfo.ImageInfo imageInfo:result.imageUrlList) {
                result.userImgUrls.add(new UserViewInfo(imageInfo.imageUrl));
            }
            info1.userImgUrls.addAll(result.userImgUrls);
            nglTitleContent.setImagesData(result.userImgUrls);
            nglPushTitleContent.setImagesData(result.userImgUrls);
        }else{
            nglTitleContent.setVisibility(GONE);
            nglPushTitleContent.setVisibility(GONE);
        }
        //Content
        if(result.list != null) {
            for (JWTeacherCoursewareInfo.SourceInfo info : result.list) {
                if(info.imageUrlList != null &&info.imageUrlList.size() > 0){
                    info.userImgUrls = new ArrayList<>();
                    for (JWTeacherCoursewareInfo.ImageInfo imageInfo:info.imageUrlList) {
                        info.userImgUrls.add(new UserViewInfo(imageInfo.imageUrl));
                    }
                }
            }
            // Inserted into result.list itself, so the shared courseware data now starts with the
            // title row.
            result.list.add(0,info1);
        }
        else {
            result.list = new ArrayList<>();
            result.list.add(info1);
        }
        questionAdapter.replace(result.list);
        questionAdapter.notifyDataSetChanged();


        if(result.isPush){
            push_btn.setVisibility(View.GONE);
            randomBtn.setVisibility(View.VISIBLE);
            int state = 1;
            // A published question is shown as ended right away.
            if(result.isPublish){
                state = 2;
                showEndState();
            } else if(ClassCoursewareModel.wareSocketInfoMap != null && ClassCoursewareModel.wareSocketInfoMap.containsKey((long)questionId)){
                WareSocketInfo wareSocketInfo = ClassCoursewareModel.wareSocketInfoMap.get((long)questionId);
                if(wareSocketInfo.taskTime == -1){
                    downTime = -1;
                }else{
                    // Remaining time is the task length minus the time since the stored start,
                    // corrected by time_difference. A 5-minute task started 2 minutes ago gives
                    // 300000 - 120000 = 180000 ms; zero or less counts as ended.
                    int cutTime = (int)(wareSocketInfo.taskTime*60*1000 - (System.currentTimeMillis() - (wareSocketInfo.taskStartTime + LanServer.time_difference)));
                    if(cutTime > 0){
                        downTime = cutTime;
                    }else{
                        state = 2;
                        showEndState();
                    }
                }
            }
            // Status is only raised to the computed state while it is below 2, so a restored later
            // panel survives.
            if(status < 2) {
                status = state;
            }
            mRxManager.post("mainactivity_show_menu","");

            if(state == 1){//推送状态
                setPushState();
            }else{                 //结束状态
                setResultState();
            }
            setAnswerCount(rightCount,studentCount);
            // Re-opens the panel that status records after the state layout is in place.
            if(status == 2){
                showQuestionView();
            }else if(status == 3){
                showAnswerView();
            }else if(status == 4){
                showCountView();
            }
        }else{
            push_btn.setVisibility(View.VISIBLE);
            randomBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Removes child views and stops polling before the base class releases its resources.
     */
    @Override
    public void releaseView(){
        removeAllViews();
        stopTimer();
        super.releaseView();
    }

    private void addListener() {

    }

    /**
     * Inbound push for this question: stores the timing the same way as a confirmed push and
     * switches to the pushed state on the handler thread; ispush makes repeats harmless.
     */
    private void pushTask(String actionInfo){
        LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_PUSH_TASK,actionInfo);
        Gson gson = new GsonBuilder().create();
        final PushExamInfo info = gson.fromJson(actionInfo,PushExamInfo.class);

        if(info.questionId == questionId){
            downTime = (int)(info.time*60*1000);
            WareSocketInfo wareSocketInfo = new WareSocketInfo();
            wareSocketInfo.taskTime = info.time;
            wareSocketInfo.taskStartTime = (long)(System.currentTimeMillis() - LanServer.time_difference);
            if(ClassCoursewareModel.wareSocketInfoMap != null){
                ClassCoursewareModel.wareSocketInfoMap.put((long)questionId,wareSocketInfo);
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setPushState();
                }
            });
        }
    }

    /**
     * Inbound answer for this question. A user's first submission is kept at the front of
     * answerList, saved to the database and tallied on the handler thread; later submissions from
     * the same user are dropped.
     */
    private void submit(String answerInfo){
        LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_SUBMIT_RESULT,answerInfo);
        Gson gson = new GsonBuilder().create();
        final ExamSubmitAnswer info = gson.fromJson(answerInfo,ExamSubmitAnswer.class);

        if(info.questionId == questionId){
            if(!answerUserList.contains(info.userId)) {
                answerUserList.add(info.userId);
                answerList.add(0,info);

                CourseTableHelper.saveExamAnswer(mContext,info);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateAnswerInfo(info);
                    }
                });
            }
        }
    }

    /**
     * Inbound request to show the question panel; acts only for this question.
     */
    private void showQuestion(String questionInfo){
        LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_SHOW_QUESTION,questionInfo);
        Gson gson = new GsonBuilder().create();
        final BaseExamInfo info = gson.fromJson(questionInfo,BaseExamInfo.class);

        if(info.questionId == questionId){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showQuestionView();
                }
            });
        }
    }

    /**
     * Inbound answer display for this question: the answer panel is shown on the handler thread
     * and polling stops.
     */
    private void showAnswer(String answerInfo){
        LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_SHOW_ANSWER,answerInfo);
        Gson gson = new GsonBuilder().create();
        final BaseExamInfo info = gson.fromJson(answerInfo,BaseExamInfo.class);

        if(info.questionId == questionId){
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
     * Inbound statistics display: the chart panel is shown and polling stops, same as the answer
     * case.
     */
    private void showResult(String resultInfo){
        LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_SHOW_RESULT,resultInfo);
        Gson gson = new GsonBuilder().create();
        final BaseExamInfo info = gson.fromJson(resultInfo,BaseExamInfo.class);

        if(info.questionId == questionId){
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
     * Inbound end: shows the ended label, hides the end button, stores the ended timing and stops
     * polling, all on the handler thread; status is left unchanged.
     */
    private void endExam(){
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
    /**
     * Only JSON objects with both module and action keys for the exam module are handled. The
     * discuss and subjective-result actions are accepted but do nothing, and close finishes the
     * activity. A missing data key or malformed JSON raises JSONException, which is printed and
     * the event dropped.
     */
    private void eventDetail(String event){
        try {
            JSONObject jsonObject = new JSONObject(event);
            if(jsonObject.has("module") && jsonObject.has("action")){
                String action = jsonObject.getString("action");
                String module = jsonObject.getString("module");
                if(module.equals(LanServer.EVENT_EXAM_MODULE)){
                    if(LanServer.EVENT_EXAM_PUSH.equals(action)){
                        pushTask(jsonObject.getString("data"));
                    }else if(LanServer.EVENT_EXAM_QUESTION.equals(action)){
                        showQuestion(jsonObject.getString("data"));
                    }else if(LanServer.EVENT_EXAM_ANSWER.equals(action)){
                        showAnswer(jsonObject.getString("data"));
                    }else if(LanServer.EVENT_EXAM_COUNT.equals(action)){
                        showResult(jsonObject.getString("data"));
                    }else if(LanServer.EVENT_EXAM_DISCUSS.equals(action)){

                    }else if(LanServer.EVENT_EXAM_END.equals(action)){
                        endExam();
                    }else if(LanServer.EVENT_EXAM_CLOSE.equals(action)){
                        mContext.finish();
                    }else if(LanServer.EVENT_EXAM_SHOW_SUBJECTIVE_RESULT.equals(action)){

                    }else if(LanServer.EVENT_EXAM_RESULT.equals(action)){//提交答案
                        submit(jsonObject.getString("data"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes the control buttons. The question button sends without the class-started check, while
     * the answer, statistics and draw buttons require it.
     */
    @Override
    public void onClick(View view) {
        if(subjectBtn == view){
            showQuestion();
        } else if(answerBtn == view) {
            if(LanServer.getInstance().checkStartClass()){
                showAnswer(true);
            }
        } else if(countBtn == view) {
            if(LanServer.getInstance().checkStartClass()){
                showCount(true);
            }
        } else if(endBtn == view) {
            endAnswer(true);
        } else if(drawBtn == view) {
            if(LanServer.getInstance().checkStartClass()){
                // Drawing needs at least one signed-in student and at least one submission.
                if(studentCount <= 0){
                    ToastUtil.showShort(mContext,"签到学生人数为0，无法抽搭");
                }else if(answerList.isEmpty()){
                    ToastUtil.showShort(mContext,"回答人数不足无法抽搭");
                }else{
                    // The picker opens with a blank name and no again button while the drawn name
                    // is awaited.
                    showNamePicker("");
                    namePickerDialog.setAgainBtnShow(false);
                    Map<String, String> dataMap = new HashMap<>();
                    dataMap.put("module", LanServer.EVENT_EXAM_MODULE);
                    dataMap.put("action", LanServer.EVENT_EXAM_BINGO);
                    // nextInt gives an index from 0 to size-1, so any stored submission can be
                    // drawn.
                    int random = rand.nextInt(answerList.size());
                    ExamSubmitAnswer baseExamInfo = answerList.get(random);
                    // The chosen submission object is changed in place before being serialized,
                    // with this question's id and the current type as its source type.
                    baseExamInfo.questionId = questionId;
                    baseExamInfo.sourceType = type;

                    Gson gson = new GsonBuilder().create();
                    dataMap.put("data",gson.toJson(baseExamInfo));
                    currentAction = LanServer.EVENT_EXAM_BINGO;
                    long t = System.currentTimeMillis();
                    dataMap.put("originId", TeacherApplication.getUserInfoBean().getOriginId());
                    dataMap.put("eventTime", t+"");
                    sendMessageStart(LanServer.EVENT_CUSTOM_ACTION,dataMap,t);
                    LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_CUSTOM_ACTION, dataMap);
                }
            }
        } else if(tvCloseExam == view){
            // Before a push, or after the end, the screen closes straight away, and after the end
            // a close event is sent first; during a running exam the confirmation dialog decides.
            if(no_push_layout.isShown() || isCountdownTime){
                if(isCountdownTime){
                    sendCloseExam();
                }
                mContext.finish();
            }else {
                showCloseDialog();
            }
        } else if(randomBtn == view){
            PickerDialog.getInstance(0).show(mContext.getSupportFragmentManager(), PickerDialog.class.getName());
        }
    }

    /**
     * Broadcasts the close action for this question with the same envelope and pending record as
     * the other actions.
     */
    private void sendCloseExam(){
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("module", LanServer.EVENT_EXAM_MODULE);
        dataMap.put("action",LanServer.EVENT_EXAM_CLOSE);
        BaseExamInfo baseExamInfo = new BaseExamInfo();
        baseExamInfo.questionId = questionId;
        baseExamInfo.sourceType = type;

        Gson gson = new GsonBuilder().create();
        dataMap.put("data",gson.toJson(baseExamInfo));
        currentAction = LanServer.EVENT_EXAM_CLOSE;
        long t = System.currentTimeMillis();
        dataMap.put("originId", TeacherApplication.getUserInfoBean().getOriginId());
        dataMap.put("eventTime", t+"");
        sendMessageStart(LanServer.EVENT_CUSTOM_ACTION,dataMap,t);
        LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_CUSTOM_ACTION, dataMap);
    }

    /**
     * Sends the question-panel action; the panel itself switches only when the send is confirmed.
     */
    private void showQuestion(){
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("module", LanServer.EVENT_EXAM_MODULE);
        dataMap.put("action",LanServer.EVENT_EXAM_QUESTION);
        BaseExamInfo baseExamInfo = new BaseExamInfo();
        baseExamInfo.questionId = questionId;
        baseExamInfo.sourceType = type;

        Gson gson = new GsonBuilder().create();
        dataMap.put("data",gson.toJson(baseExamInfo));
        currentAction = LanServer.EVENT_EXAM_QUESTION;
        long t = System.currentTimeMillis();
        dataMap.put("originId", TeacherApplication.getUserInfoBean().getOriginId());
        dataMap.put("eventTime", t+"");
        sendMessageStart(LanServer.EVENT_CUSTOM_ACTION,dataMap,t);
        LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_CUSTOM_ACTION, dataMap);
    }

    /**
     * With isSend the answer action is sent and the panel waits for confirmation; without it the
     * answer panel is shown directly.
     */
    private void showAnswer(boolean isSend){

        if(isSend){
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("module", LanServer.EVENT_EXAM_MODULE);
            dataMap.put("action",LanServer.EVENT_EXAM_ANSWER);
            BaseExamInfo baseExamInfo = new BaseExamInfo();
            baseExamInfo.questionId = questionId;
            baseExamInfo.sourceType = type;

            Gson gson = new GsonBuilder().create();
            dataMap.put("data",gson.toJson(baseExamInfo));
            currentAction = LanServer.EVENT_EXAM_ANSWER;
            long t = System.currentTimeMillis();
            dataMap.put("originId", TeacherApplication.getUserInfoBean().getOriginId());
            dataMap.put("eventTime", t+"");
            sendMessageStart(LanServer.EVENT_CUSTOM_ACTION,dataMap,t);
            LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_CUSTOM_ACTION, dataMap);
        }else{
            showAnswerView();
        }
    }

    /**
     * Shows the question without the answer or analysis. Status drops back to 2 only if it was
     * already 2 or more, so the pushed value 1 is kept.
     */
    private void showQuestionView(){
        push_question_layout.setVisibility(View.VISIBLE);
        push_column_layout.setVisibility(View.GONE);
        push_answer_layout.setVisibility(View.GONE);
        llAnalysisView.setVisibility(View.GONE);
        if(status >= 2){
            status = 2;
        }
        countBtn.setSelected(false);
        subjectBtn.setSelected(true);
        answerBtn.setSelected(false);
        // Rebinding clears the correct-option colour, which VHolder applies only at status 3.
        questionAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the correct answer with analysis text and images when there are any. The analysis
     * block becomes visible only if one of them is present.
     */
    private void showAnswerView(){
        push_question_layout.setVisibility(View.VISIBLE);
        push_column_layout.setVisibility(View.GONE);
        push_answer_layout.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(mTeacherCoursewareInfo.analysis)){
            tvAnalysis.setText("解析：" +mTeacherCoursewareInfo.analysis);
            llAnalysisView.setVisibility(View.VISIBLE);

        }
        if (mTeacherCoursewareInfo.analysisImageUrlList != null && mTeacherCoursewareInfo.analysisImageUrlList.size() > 0){
            ExamGridViewAdapter analysisExamGridViewAdapter = new ExamGridViewAdapter(mContext, mTeacherCoursewareInfo.analysisImageUrlList);
            gvAnalysisImage.setAdapter(analysisExamGridViewAdapter);
            llAnalysisView.setVisibility(View.VISIBLE);
        }
        question_right_answer.setText(mTeacherCoursewareInfo.answer);
        // Status is set before the rebind so VHolder colours the correct options.
        status = 3;
        countBtn.setSelected(false);
        subjectBtn.setSelected(false);
        answerBtn.setSelected(true);
        questionAdapter.notifyDataSetChanged();

    }

    //发送显示答题统计
    private void showCount(boolean isSend){
        if(isSend ){
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("module", LanServer.EVENT_EXAM_MODULE);
            dataMap.put("action",LanServer.EVENT_EXAM_COUNT);
            BaseExamInfo baseExamInfo = new BaseExamInfo();
            baseExamInfo.questionId = questionId;
            baseExamInfo.sourceType = type;

            Gson gson = new GsonBuilder().create();
            dataMap.put("data",gson.toJson(baseExamInfo));
            currentAction = LanServer.EVENT_EXAM_COUNT;
            long t = System.currentTimeMillis();
            dataMap.put("originId", TeacherApplication.getUserInfoBean().getOriginId());
            dataMap.put("eventTime", t+"");
            sendMessageStart(LanServer.EVENT_CUSTOM_ACTION,dataMap,t);
            LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_CUSTOM_ACTION, dataMap);
        }else{
            showCountView();
        }
    }

    //显示答题统计
    private void showCountView(){
        status = 4;
        if(hl != null && hl.size() > 0){
            testingColumnView.setCountInfo(hl,rightAnswerList,sAnswerCountList,getMaxValue(answerList.size()),"人");
        }
        push_question_layout.setVisibility(View.GONE);
        push_column_layout.setVisibility(View.VISIBLE);
        countBtn.setSelected(true);
        subjectBtn.setSelected(false);
        answerBtn.setSelected(false);
    }

    private void showNamePicker(String name){
        showNamePicker(name,"");

    }

    /**
     * Creates the picker once and reuses it. Its close button broadcasts the close-extract event,
     * and its again button resets to a blank name. The back key is consumed, so only the dialog
     * buttons dismiss it.
     */
    private void showNamePicker(String name,String headUrl){
        if(namePickerDialog == null){
            namePickerDialog = new NamePickerDialog(mContext,new NamePickerDialog.BtnListener() {
                @Override
                public void close() {
                    Map<String, String> dataMap = new HashMap<>();
                    long t = System.currentTimeMillis();
                    dataMap.put("originId", TeacherApplication.getUserInfoBean().getOriginId());
                    dataMap.put("eventTime", t+"");
                    sendMessageStart(LanServer.EVENT_CLOSE_EXTRACT,dataMap,t);
                    LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_CLOSE_EXTRACT, dataMap);
                }

                @Override
                public void again() {
                    showNamePicker("");
                    Map<String, String> dataMap = new HashMap<>();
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

        // A null name leaves the shown name as it was; an empty one hides the again button.
        if(name != null){
            namePickerDialog.showName(name,headUrl);
        }
        if(StringUtil.isEmpty(name)){
            namePickerDialog.setAgainBtnShow(false);
        }else{
            namePickerDialog.setAgainBtnShow(true);
        }
        // Any exception from showing the dialog is printed and ignored.
        try{
            if(!namePickerDialog.isShowing()){
                namePickerDialog.show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Dismisses the picker if it was ever created.
     */
    private void hideNamePicker(){
        if(namePickerDialog != null)
            namePickerDialog.dismiss();
    }



    /**
     * Tallies one submission. content is a comma list of option ids or option names, and every
     * option matching any token counts once. The answer is right only if the matched names equal
     * the correct set in size and membership. The student then moves from unanswered to right or
     * wrong. Empty content changes nothing.
     */
    private void updateAnswerInfo(ExamSubmitAnswer studentAnswer) {
        String sName = studentAnswer.name;
        String optionIds = studentAnswer.content;
        if(!StringUtil.isEmpty(optionIds)){
            String[] optionIdList = optionIds.split(",");
            List<String> optionNameList = new ArrayList<>();
            int aIndex = 0;
            // aIndex follows list order, so it lines up with sAnswerCountList only while the list
            // is the one setPushState or setResultState built the counts from.
            if(mTeacherCoursewareInfo != null && mTeacherCoursewareInfo.list != null ) {
                for (JWTeacherCoursewareInfo.SourceInfo sInfo : mTeacherCoursewareInfo.list) {
                    for (String id : optionIdList) {
                        // Example: options [title(-1), A(11), B(12), C(13)] and content "11,13"
                        // give names [A, C] and add one to counts at indexes 1 and 3; with correct
                        // answer [A, C] the student is right.
                        if (id.equals(String.valueOf(sInfo.optionId)) || id.equals(sInfo.optionName)) {
                            optionNameList.add(sInfo.optionName);
                            sAnswerCountList.set(aIndex,sAnswerCountList.get(aIndex)+1);
                            break;
                        }
                    }
                    aIndex += 1;
                }
            }
            boolean isRight = true;
            // A count mismatch means wrong; for example [A] against [A, C] fails even though A is
            // correct.
            if(optionNameList.size() == rightAnswerList.size()){
                for(String oName : optionNameList){
                    if(!rightAnswerList.contains(oName)) {
                        isRight = false;
                        break;
                    }
                }
            }else{
                isRight = false;
            }
            if(unAnswerList.contains(sName)){
                unAnswerList.remove(sName);
                unAnswerAdapter.notifyDataSetChanged();
            }
            if(isRight){
                rightCount ++;
                rightList.add(sName);
                rightAdapter.notifyDataSetChanged();
            }else{
                errorList.add(sName);
                errorAdapter.notifyDataSetChanged();
            }
            int answerNum = rightList.size() + errorList.size();
            rightNum.setText(rightCount + "/" + answerNum + "人");
            float pro = 0;
            if(answerNum > 0){
                pro = rightCount * 1000 / answerNum / (float)10;
            }
            rightProportionTV.setText(pro + "%");
            testingColumnView.setProgressList(sAnswerCountList);
            // The answered figure is right plus wrong names, shown against the signed-in total.
            setAnswerCount(answerNum,studentCount);
            if(hl != null && hl.size() > 0){
                testingColumnView.setCountInfo(hl,rightAnswerList,sAnswerCountList,getMaxValue(answerNum),"人");
            }
        }
    }

    /**
     * Shows "answered / total" with the answered number coloured and sets the progress bar. With
     * the three-character prefix, 12 answers colour characters 3 to 5. Progress is an integer
     * percent, so 7 of 30 gives 23; a zero total gives 0.
     */
    private void setAnswerCount(int answers,int count){
        if(answer_count != null && answer_progressbar != null){
            String temp_left = "已答：";
            String temp_count = temp_left + answers +" /" + count;
            int leftLen = String.valueOf(temp_left).length();
            TextViewUtil.setPartTextColor(answer_count,temp_count,leftLen,leftLen+ String.valueOf(answers).length(), Color.parseColor("#00A6E4"));
            int progress = 0;
            if(count > 0){
                progress = (answers*100/(count));
            }
            answer_progressbar.setProgress(progress);
        }
    }

    /**
     * On confirm it sends the close event, asks the server to publish the answer (both success and
     * failure are ignored) and finishes the activity without waiting for the reply.
     */
    private void showCloseDialog() {
        if(editDialog == null){
            editDialog = new EditDialog();
        }
        editDialog.setGravity(Gravity.CENTER);
        editDialog.setBtnConfirmColor(R.color.common_button_default);
        editDialog.setListener(new EditDialog.DialogListener() {
            @Override
            public void click() {
                sendCloseExam();
                Subscription endTask =  APIServiceManage.getInstance().publishQuestionAnswer(LanServer.mSnapshotId,mTeacherCoursewareInfo.examId)
                        .subscribe(
                                new Action1<BaseJWSBean>() {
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
        editDialog.show(mContext.getSupportFragmentManager(), "closeShow");

    }

    /**
     * Any running poll is stopped first, so only one timer exists. The first check runs after 5
     * seconds and then every 5 seconds, always on the UI thread.
     */
    private void startTimer(){
        if(timer != null || timerCheckStudent !=null){
            stopTimer();
        }
        if (timer == null) {
            timer = new Timer();
        }
        if(timerCheckStudent == null){
            timerCheckStudent = new TimerTask() {
                public void run() {
                    mContext.runOnUiThread(new Runnable() {
                        public void run() {
                            // A runnable already queued when stopTimer clears the task field does
                            // nothing.
                            if(timerCheckStudent != null){
                                mRxManager.post(EventConfig.EVENT_UPDATE_STUDENT_LIST_RX,true);
                                checkStudent(false);
                            }
                        }
                    });
                }
            };
        }
        if (timer != null && timerCheckStudent !=null) {
            timer.schedule(timerCheckStudent,5000,5000);
        }
    }

    /**
     * Cancels the timer and task and nulls both so startTimer builds fresh ones; a cancelled Timer
     * cannot be scheduled again.
     */
    private void stopTimer(){
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        if(timerCheckStudent != null){
            timerCheckStudent.cancel();
            timerCheckStudent = null;
        }
    }

    /**
     * With isUpdateList the student list is fetched from the server and stored in
     * LanServer.mStudentInfoList before recounting; otherwise the cached list is recounted. Fetch
     * errors are reported and leave the cache unchanged.
     */
    private void checkStudent(boolean isUpdateList){
        if(LanServer.mStudentInfoList != null && LanServer.mStudentInfoList.size() >= 0 && !isUpdateList ){
            updateStudentList();
        }else{
            Subscription getStudentListSub =  APIServiceManage.getInstance().getStudentList(LanServer.mSnapshotId).subscribe(
                    new Action1<List<StudentInfo>>() {
                        @Override
                        public void call(List<StudentInfo> result) {
                            LanServer.mStudentInfoList = result;
                            updateStudentList();
                        }
                    },
                    new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            NetUtil.throwableError(throwable, mContext);
                        }
                    }
            );
            mCompositeSubscription.add(getStudentListSub);
        }

    }
    /**
     * Counts signed-in students. When the count differs from studentCount, it refreshes the
     * progress with the new total and adds newly signed-in names to the unanswered list; names are
     * never removed here.
     */
    private void updateStudentList(){
        int count = 0;
        for(StudentInfo info : LanServer.mStudentInfoList){
            if(info.signStatus)
                count++;
        }
        if(studentCount != count && rightList != null && errorList != null){
            int answerNum = rightList.size() + errorList.size();
            setAnswerCount(answerNum,count);
            for(StudentInfo studentInfo : LanServer.mStudentInfoList){
                if(studentInfo.signStatus){//已签到学生
                    if(!unAnswerList.contains(studentInfo.studentName)
                            &&!rightList.contains(studentInfo.studentName) && !errorList.contains(studentInfo.studentName)){
                        unAnswerList.add(studentInfo.studentName);
                    }
                }
            }
            if(unAnswerAdapter != null)
                unAnswerAdapter.notifyDataSetChanged();
        }
        studentCount = count;
    }

    /**
     * The end message is sent, and the local screen shows the ended state and saveEnd runs, only
     * after publishQuestionAnswer succeeds; a failure is reported.
     */
    private void endAnswer(boolean isSend){
        // Asks the server to publish the answer; the end event and local changes follow only on
        // success.
        Subscription endTask =  APIServiceManage.getInstance().publishQuestionAnswer(LanServer.mSnapshotId,mTeacherCoursewareInfo.examId)
                .subscribe(
                        new Action1<BaseJWSBean>() {
                            @Override
                            public void call(BaseJWSBean result) {

                                // Same envelope as the other actions; with currentAction set to
                                // the end action, the confirmation handler leaves the screen as it
                                // is.
                                Map<String, String> dataMap = new HashMap<>();
                                dataMap.put("module", LanServer.EVENT_EXAM_MODULE);
                                dataMap.put("action",LanServer.EVENT_EXAM_END);
                                BaseExamInfo baseExamInfo = new BaseExamInfo();
                                baseExamInfo.questionId = questionId;
                                baseExamInfo.sourceType = type;

                                Gson gson = new GsonBuilder().create();
                                dataMap.put("data",gson.toJson(baseExamInfo));
                                currentAction = LanServer.EVENT_EXAM_END;
                                long t = System.currentTimeMillis();
                                dataMap.put("originId", TeacherApplication.getUserInfoBean().getOriginId());
                                dataMap.put("eventTime", t+"");
                                sendMessageStart(LanServer.EVENT_CUSTOM_ACTION,dataMap,t);
                                LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_CUSTOM_ACTION, dataMap);

                                stopTimer();
                                isCountdownTime = true;
                                timeView.finishCountdown();
                                timeView.setText("已结束");
                                endBtn.setVisibility(View.GONE);
                                // Stores the ended timing so a reload shows the ended state.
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
     * Stores task time 0 with start 0. In updataView this gives 0 - (now - time_difference), which
     * is negative, so the question reloads as ended.
     */
    private void saveEnd(){//保存已结束状态
        WareSocketInfo wareSocketInfo = new WareSocketInfo();
        wareSocketInfo.taskTime = 0;
        wareSocketInfo.taskStartTime = 0;
        if(ClassCoursewareModel.wareSocketInfoMap != null){
            ClassCoursewareModel.wareSocketInfoMap.put((long)questionId,wareSocketInfo);
        }
    }

    /**
     * Marks the exam ended and shows the ended label, touching the views only if they exist.
     */
    private void showEndState(){
        isCountdownTime = true;
        if(timeView != null && endBtn != null){
            timeView.finishCountdown();
            timeView.setText("已结束");
            endBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Refetches the question with the current id and type and adopts the result, keeping the old
     * list's first row (the title row) at the front so option indexes stay where hl and the counts
     * expect them. Errors are ignored and the old data stays.
     */
    private void getRealExamData(){
        Subscription checkAutoScene = APIServiceManage.getInstance().getQuestionSource(LanServer.mSnapshotId,questionId, type).subscribe(
                new Action1<JWTeacherCoursewareInfo>() {
                    @Override
                    public void call(JWTeacherCoursewareInfo coursewareInfo) {
                        if (coursewareInfo.list != null && mTeacherCoursewareInfo.list != null && !mTeacherCoursewareInfo.list.isEmpty()) {
                            coursewareInfo.list.add(0, mTeacherCoursewareInfo.list.get(0));
                        }
                        mTeacherCoursewareInfo = coursewareInfo;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                }
        );
        mCompositeSubscription.add(checkAutoScene);
    }
    /**
     * 单击事件监听,防止点击穿透
     */
    private class SingleTapDetector extends GestureDetector.SimpleOnGestureListener {

        /**
         * A single tap is passed to mSvListener and consumed.
         */
        @Override public boolean onSingleTapUp(MotionEvent e) {
            if (mSvListener != null) mSvListener.onClick();
            return true;
        }

    }

    /** ------------------ 信息显示 ------------------ **/
    private class VHolder extends CoursewareView.VHolder {

        public VHolder(View itemView) {
            super(itemView);
        }

        /**
         * Draws option name, four spaces and text. Options named in the answer turn green only at
         * status 3, and the title row (optionId -1) is bold at 18 against 16 for options.
         */
        @Override protected void onBind(JWTeacherCoursewareInfo.SourceInfo info) {
            String sOption = info.optionName+"    "+info.optionValue;
            // The empty-name check keeps the title row from matching, since any text contains the
            // empty string.
            if(3 == status && !TextUtils.isEmpty(info.optionName) && mTeacherCoursewareInfo.answer.contains(info.optionName)){
                tvQuestion.setTextColor(0xFF03C9A5);
            }else{
                tvQuestion.setTextColor(0xCC091930);
            }
            TextPaint tp = tvQuestion.getPaint();
            if(info.optionId == -1){
                tp.setFakeBoldText(true);
                tvQuestion.setTextSize(18);
            }else{
                tp.setFakeBoldText(false);
                tvQuestion.setTextSize(16);
            }
            tvQuestion.setText(sOption);
            nglContent.setImagesData(info.userImgUrls);
        }
    }

    private class QuestionAdapter extends CoursewareView.QuestionAdapter {

        /**
         * Both option lists build rows with this class's VHolder.
         */
        @Override
        protected RecyclerAdapter.ViewHolder<JWTeacherCoursewareInfo.SourceInfo> onCreateViewHolder(View root, int viewType) {
            return new ExamInteraction.VHolder(root);
        }
    }


    /** ------------------ socket监听 ------------------ **/
    private Emitter.Listener startExtractresult=new Emitter.Listener() {
        // Socket callback for the start of a draw; it resets an open picker to a blank name on the
        // handler thread and does nothing if the picker is closed.
        @Override
        public void call(Object... args) {

            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_START_EXTRACT,args[0].toString());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(namePickerDialog != null && namePickerDialog.isShowing()){
                        showNamePicker("");
                    }
                }
            });

        }
    };

    /**
     * Socket callback carrying the drawn name. The head image comes from the student whose name
     * matches, the last match if several do, and the picker shows both with the again button.
     */
    private Emitter.Listener showExtractresult=new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_RESULT_EXTRACT,args[0].toString());

            Gson gson = new GsonBuilder().create();
            final ControlExtractResult info = gson.fromJson(args[0].toString(),ControlExtractResult.class);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String headUrl = "";
                    for (StudentInfo studentInfo :LanServer.mStudentInfoList) {
                      if (info.name.equals(studentInfo.studentName)){
                          headUrl = studentInfo.headImageUrl;
                      }
                    }
                    showNamePicker(info.name,headUrl);

                }
            });
        }
    };

    /**
     * Socket callback that closes the picker on the handler thread.
     */
    private Emitter.Listener closeExtractresult=new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_CLOSE_EXTRACT,args[0].toString());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    hideNamePicker();

                }
            });
        }
    };

    /**
     * 教师端推送考试题
     */
    private Emitter.Listener pushTask=new Emitter.Listener() {
        // Socket entry for an inbound push; the first argument is the JSON passed to pushTask.
        @Override
        public void call(Object... args) {

            pushTask(args[0].toString());

        }
    };


    /**
     * Socket entry for a student answer, handled by submit.
     */
    private Emitter.Listener submitAnswer=new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            submit(args[0].toString());

        }
    };

    /**
     * Socket entry for showing the question panel.
     */
    private Emitter.Listener showQuestionLsn=new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            showQuestion(args[0].toString());

        }
    };

    /**
     * Socket entry for showing the answer panel; polling stops as well.
     */
    private Emitter.Listener showAnswerLsn=new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            showAnswer(args[0].toString());

        }
    };

    /**
     * Socket entry for showing the statistics panel; polling stops as well.
     */
    private Emitter.Listener showResultLsn=new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            showResult(args[0].toString());

        }
    };

    /**
     * Socket entry for ending the exam; no payload is read.
     */
    private Emitter.Listener endTaskLsn=new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            endExam();

        }
    };

}

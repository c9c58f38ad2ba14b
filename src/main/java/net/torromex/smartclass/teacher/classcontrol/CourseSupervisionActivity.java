/*
 * Shows a supervision screen for one class session, with a video area, a feed of classroom
 * activity and an evaluation form. The "isLive" intent extra chooses between a live stream and a
 * recorded video. The session's snapshot id gates every server call: evaluation statistics,
 * attendance rate, teaching records and courseware. One inflated evaluation view is moved between
 * a portrait container and a landscape overlay when the player enters or leaves full screen. For
 * live sessions, each teaching-record response schedules refreshTeachingRecordRunnable, which
 * fetches attendance and records again, so polling repeats until the activity is destroyed.
 * Subscriptions are collected in mCompositeSubscription and unsubscribed in onDestroy.
 */
package net.torromex.smartclass.teacher.classcontrol;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.quamenix.info.libraryapi.RxEvent.RxManager;
import com.quamenix.info.libraryapi.net.bean.AttendancePercentInfo;
import com.quamenix.info.libraryapi.net.bean.CourseDynamicBean;
import com.quamenix.info.libraryapi.net.bean.EmotionCourseBean;
import com.quamenix.info.libraryapi.net.bean.EvaluationBean;
import com.quamenix.info.libraryapi.net.bean.EvaluationData;
import com.quamenix.info.libraryapi.net.bean.EvaluationInfo;
import com.quamenix.info.libraryapi.net.bean.EvaluationItem;
import com.quamenix.info.libraryapi.net.bean.EvaluationResult;
import com.quamenix.info.libraryapi.net.bean.LiveCourseBean;
import com.quamenix.info.libraryapi.net.bean.VideoResourceEntity;
import com.welsania.libraryutils.ScreenUtil;
import com.welsania.libraryutils.logger.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.base.BaseActivity;
import net.torromex.smartclass.teacher.classcontrol.adapter.CoursewareImage;
import net.torromex.smartclass.teacher.classcontrol.adapter.CoursewareInteraction;
import net.torromex.smartclass.teacher.classcontrol.adapter.CoursewareLink;
import net.torromex.smartclass.teacher.classcontrol.adapter.CoursewareSWF;
import net.torromex.smartclass.teacher.classcontrol.adapter.CoursewareSubjective;
import net.torromex.smartclass.teacher.classcontrol.adapter.CoursewareText;
import net.torromex.smartclass.teacher.classcontrol.adapter.CoursewareVideo;
import net.torromex.smartclass.teacher.classcontrol.adapter.CoursewareVote;
import net.torromex.smartclass.teacher.classcontrol.adapter.DynamicCourseAdapter;
import net.torromex.smartclass.teacher.common.dialog.EditDialog;
import net.torromex.smartclass.teacher.main.adapter.CourseItemAdapter;
import net.torromex.smartclass.teacher.main.adapter.ScoreTypeAdapter;
import net.torromex.smartclass.teacher.main.adapter.ScoreValueAdapter;
import net.torromex.smartclass.teacher.main.adapter.TopTabAdapter;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.net.bean.JWTeacherCourseware;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.player.GsyVideoListener;
import net.torromex.smartclass.teacher.player.LandLayoutVideo;
import net.torromex.smartclass.teacher.utils.DateUtil;
import net.torromex.smartclass.teacher.utils.NetUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;

import rx.Subscription;
import rx.functions.Action1;

/**
 * The activity is also the click listener for its own buttons; onClick dispatches on the view id.
 */
public class CourseSupervisionActivity extends BaseActivity implements View.OnClickListener {

    private final int COURSE_CODE = 9018;
    private ImageView btnBack;
    private RelativeLayout llVideoView;                                 //视频播放控件
    private LandLayoutVideo llvVideoPlayer;
    private StandardGSYVideoPlayer llvLiveVideoPlayer;                  //直播播放器
    private RelativeLayout rlPortraitCourseInfo;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView rvTopTab;                                      //标签列表
    private TopTabAdapter ttAdapter;
    private RecyclerView rvTimeLine;                                    //动态列表
    private DynamicCourseAdapter mDynamicCourseAdapter;
    private ImageView ivCourseItemClose;                                //课件关闭按钮
    private RelativeLayout rlCourseItemInfo;                            //课件详细控件
    private RelativeLayout rlCourseItemLayout;
    private RelativeLayout rlCourseItemControl;
    private TextView tvCourseRoom;                                      //教学楼名称
    private TextView tvCourseTitle;                                     //课程标题
    private TextView tvClassRate;                                       //出勤率
    private RelativeLayout rlCourseScore;                               //评分布局
    /**
     * Cleared in onDestroy together with the composite subscription.
     */
    public RxManager mRxManager = new RxManager();
    private ImageView ivShowLandCourseList;
    private RelativeLayout rlLandCourseItems;
    private RecyclerView rvLandCourseItems;                             //横屏课件列表
    private RelativeLayout rlLandCourseScore;                           //横屏评分控件
    private ImageView tvSwitchShowScore;
    private RelativeLayout rlLandCourseScoreParent;
    /**
     * The one evaluation form view. A view can have only one parent, so it is always removed from
     * one container before being added to the other.
     */
    private View scoreView;                                     //评分项
    /**
     * Only switchVideoPlayerScreen flips this. changeToFullScreen, refreshScoreResult,
     * onBackPressed and the back button all read it.
     */
    private boolean isFullScreen = false;                       //是否全屏
    private Context mContext;
    private RelativeLayout rlCourseScoreTitle;                  //评分标题
    private RecyclerView rvScoreTypes;                          //评分类别表
    private RecyclerView rvScoreItems;                          //评分项表
    private TextView tvCourseScore;                             //教学总分
    private TextView tvSubmit;                                  //提交按钮
    private EditText etCourseSuggest;                           //课程建议内容
    private TextView tvSuggestLength;                           //建议字数
    private RelativeLayout rlCourseSuggest;
    private RelativeLayout rlCourseScoreResult;                 //查看评分结果
    private TextView tvSubmitCourseScore;
    private TextView tvCourseScoreResult;                       //分数结果
    private CourseItemAdapter courseItemAdapter;
    /**
     * On tablets this is a third of the screen width, and half of it is used as padding. It stays
     * 0 on phones.
     */
    private int indicatorWidth = 0;
    /**
     * Backing list of DynamicCourseAdapter. It is replaced in place on each record response, so
     * the adapter keeps the same reference.
     */
    private List<CourseDynamicBean> courseList = new ArrayList<>();
    /**
     * Holds the server's evaluation categories followed by one local entry for the written
     * suggestion. That entry is always last, and refreshCourseType relies on this.
     */
    private List<EvaluationItem> evaluateTypes = new ArrayList<>();
    private ScoreTypeAdapter stAdapter;                         //评分类别适配器
    private ScoreValueAdapter svAdapter;                        //评分适配器
    /**
     * Items of the selected category, the list ScoreValueAdapter displays. It holds the same
     * EvaluationBean objects as that category's detailList.
     */
    public List<EvaluationBean> evaluateList = new ArrayList<>();
    /**
     * Taken from the statistics response and sent back when saving.
     */
    private long evaluationId;
    private EmotionCourseBean mEmotionCourseBean;               //录播课程
    private LiveCourseBean mLiveCourseBean;                     //直播课程
    private boolean isLive = false;                             //是否直播
    /**
     * Set true when statistics are requested for a positive snapshot id. Set false whenever a
     * request is skipped because the id is not positive.
     */
    private boolean isStart = false;                            //是否开始回播、直播
    /**
     * Copied from the intent bean. Every fetch method skips its request when this is zero or
     * negative.
     */
    private int mSnapShotId;
    /**
     * Shared with courseItemAdapter. It is filled the first time the player goes full screen while
     * the list is still empty.
     */
    private List<JWTeacherCourseware.Coursewares> mCourseWareList = new ArrayList<>();  //电子教案列表
    /**
     * Allows one automatic retry of getCourseTeaching. It is never reset, so after the first
     * failure every later failure is reported at once.
     */
    private boolean isRetryRequest = false;
    private Subscription mAttendanceSubscription;               //最近一次出勤率请求
    private Subscription mRecordSubscription;                   //最近一次课堂动态请求

    /**
     * The window flag, content view and service manager are set before super.onCreate, then views
     * are bound. initView must follow findView because it uses the players and containers looked
     * up there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Hides the status bar; the flag is set before the content view is attached.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        changeScreenOrientation();
        setContentView(R.layout.activity_course_supervision);
        serviceManage = APIServiceManage.getInstance();
        mContext = this;
        super.onCreate(savedInstanceState);
        findView();
        initView();
    }

    public void findView() {
        //视频播放控件
        llvLiveVideoPlayer = (StandardGSYVideoPlayer) findViewById(R.id.sgp_live_video_player);
        llvLiveVideoPlayer.getBackButton().setVisibility(View.GONE);
        // Both players use the same fullscreen handler, so toggling behaves the same whichever
        // player initView makes visible.
        llvLiveVideoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchVideoPlayerScreen();
            }
        });

        llvVideoPlayer = (LandLayoutVideo) findViewById(R.id.sgp_video_player);
        llvVideoPlayer.getBackButton().setVisibility(View.GONE);
        llvVideoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchVideoPlayerScreen();
            }
        });

        // Its padding and height are changed by switchVideoPlayerScreen.
        llVideoView = (RelativeLayout) findViewById(R.id.ll_video_view);
        //返回按钮
        btnBack = (ImageView) findViewById(R.id.iv_course_back);
        btnBack.setOnClickListener(this);

        rlPortraitCourseInfo = (RelativeLayout) findViewById(R.id.rl_portrait_course_info);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Pull-to-refresh reloads the activity feed. The spinner stops in the record response, or
        // at once when there is no valid snapshot id.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getTeachingRecordList();
            }
        });

        //评分控件
        rlCourseScore = (RelativeLayout) findViewById(R.id.rl_course_score);
        rlLandCourseScore = (RelativeLayout) findViewById(R.id.rl_land_course_score);
        rlLandCourseScoreParent = (RelativeLayout) findViewById(R.id.rl_land_course_score_parent);
        rlLandCourseScoreParent.setOnClickListener(this);
        rlLandCourseItems = (RelativeLayout) findViewById(R.id.rl_land_course_items);

        ivShowLandCourseList = (ImageView) findViewById(R.id.iv_show_land_course_list);
        ivShowLandCourseList.setOnClickListener(this);

        rlLandCourseItems.setOnClickListener(this);
        rvLandCourseItems = (RecyclerView) findViewById(R.id.rv_land_course_items);
        tvSwitchShowScore = (ImageView) findViewById(R.id.tv_show_land_course_score);
        tvSwitchShowScore.setOnClickListener(this);
        rvTopTab = (RecyclerView) findViewById(R.id.rv_top_tab_list);
        rvTimeLine = (RecyclerView) findViewById(R.id.time_line_recycler);
        ivCourseItemClose = (ImageView) findViewById(R.id.iv_course_item_close);
        rlCourseItemInfo = (RelativeLayout) findViewById(R.id.rl_course_item_info);
        rlCourseItemLayout = (RelativeLayout) findViewById(R.id.rl_course_item_detail_info);
        rlCourseItemControl = (RelativeLayout) findViewById(R.id.rl_course_item_control);
        // Horizontal swipes over the courseware detail page through mCourseWareList; see
        // OnCourseTouchListener.
        rlCourseItemControl.setOnTouchListener(new OnCourseTouchListener(false));
        ivCourseItemClose.setOnClickListener(this);

        // Example: a 1200 px wide screen gives indicatorWidth 400, so 200 is passed as both
        // padding values for the video area and the portrait info area. switchVideoPlayerScreen
        // clears the video area's padding and restores it with the same numbers.
        if (TeacherApplication.isTablet()) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            indicatorWidth = dm.widthPixels / 3;
            ScreenUtil.dip2px(this, 15.0F);
            setViewPadding(llVideoView, indicatorWidth / 2, indicatorWidth / 2);
            setViewPadding(rlPortraitCourseInfo, indicatorWidth / 2, indicatorWidth / 2);
        }

    }

    /**
     * Rearranges the overlays for the isFullScreen value that switchVideoPlayerScreen has already
     * set; it does not toggle the flag itself.
     */
    private void changeToFullScreen() {
        if (isFullScreen) {
            rlPortraitCourseInfo.setVisibility(View.GONE);
            // The old container is emptied first, because Android throws when addView gets a view
            // that still has a parent.
            rlCourseScore.removeAllViews();
            rlLandCourseScore.addView(scoreView);
            tvSwitchShowScore.setVisibility(View.VISIBLE);
        } else {
            rlPortraitCourseInfo.setVisibility(View.VISIBLE);
            // Leaving full screen also closes the landscape score and courseware overlays, so they
            // start hidden the next time full screen is entered.
            rlLandCourseScoreParent.setVisibility(View.GONE);
            ivShowLandCourseList.setVisibility(View.GONE);
            rlLandCourseItems.setVisibility(View.GONE);
            tvSwitchShowScore.setVisibility(View.GONE);
            rlLandCourseScore.removeAllViews();
            rlCourseScore.addView(scoreView);
        }
    }

    /**
     * Reads the intent to pick live or recorded mode and fills the header. It then sets up the tab
     * bar, activity feed, evaluation form and courseware list, and finally starts the matching
     * player.
     */
    public void initView() {

        tvCourseRoom = (TextView) findViewById(R.id.tv_course_room);
        tvCourseTitle = (TextView) findViewById(R.id.tv_course_title);
        // The matching bean extra must be present, since its snapshotId is read right away.
        isLive = getIntent().getBooleanExtra("isLive", false);
        if (isLive) {
            llvLiveVideoPlayer.setVisibility(View.VISIBLE);
            GSYVideoManager.instance().setVideoType(this, 0);
            mLiveCourseBean = (LiveCourseBean) getIntent().getSerializableExtra("LiveCourse");
            mSnapShotId = mLiveCourseBean.snapshotId;
            tvCourseRoom.setText(mLiveCourseBean.buildingName);
            tvCourseTitle.setText(mLiveCourseBean.roomName);
        } else {
            llvVideoPlayer.setVisibility(View.VISIBLE);
            GSYVideoManager.instance().setVideoType(this, 2);
            mEmotionCourseBean = (EmotionCourseBean) getIntent().getSerializableExtra("EmotionCourse");
            mSnapShotId = mEmotionCourseBean.snapshotId;
            tvCourseRoom.setText(mEmotionCourseBean.buildingName);
            tvCourseTitle.setText(mEmotionCourseBean.level2Name);
        }

        tvClassRate = (TextView) findViewById(R.id.tv_course_class_rate);

        // Tab 0 shows the activity feed and tab 1 the evaluation form; refreshCourseInfoView
        // switches on that index.
        List<String> tabs = new ArrayList<>();
        tabs.add(getString(R.string.course_dynamic));
        tabs.add(getString(R.string.course_score));
        ttAdapter = new TopTabAdapter(R.layout.course_supervision_nav_item, tabs);
        rvTopTab.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
        rvTopTab.setAdapter(ttAdapter);
        ttAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ttAdapter.setSelectPosition(position);
                refreshCourseInfoView();
            }
        });

        // The adapter reads courseList directly, so later in-place updates only need
        // notifyDataSetChanged.
        mDynamicCourseAdapter = new DynamicCourseAdapter(this, courseList, LanServer.mSnapshotId, 0, 0, null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvTimeLine.setLayoutManager(layoutManager);
        rvTimeLine.setAdapter(mDynamicCourseAdapter);

        // initScoreView runs after mSnapShotId is set above, because it starts the server requests
        // only for a positive id.
        initScoreView();
        // The screen starts in portrait, so the form begins in the portrait container.
        rlCourseScore.addView(scoreView);

        // Tapping a courseware entry opens its detail view.
        courseItemAdapter = new CourseItemAdapter(R.layout.course_item, mCourseWareList);
        courseItemAdapter.setItemOnClickListener(new CourseItemAdapter.ItemOnClickListener() {
            @Override
            public void itemOnClick(int position) {
                showCourseItemInfo(position);
            }
        });
        rvLandCourseItems.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
        rvLandCourseItems.setAdapter(courseItemAdapter);

        if (isLive) {
            initLivePlayer();
        } else {
            initVideoPlayer();
        }

    }

    /**
     * Inflates the evaluation form without a parent, binds its parts and adapters, then starts the
     * first round of requests. The waiting dialog shown here is hidden by the teaching-record
     * response.
     */
    private void initScoreView() {
        scoreView = getLayoutInflater().inflate(R.layout.course_score_layout, null);
        rlCourseScoreTitle = (RelativeLayout) scoreView.findViewById(R.id.rl_course_score_title_view);
        rvScoreTypes = (RecyclerView) scoreView.findViewById(R.id.rv_course_score_types);
        rvScoreItems = (RecyclerView) scoreView.findViewById(R.id.rv_course_score_items);
        tvCourseScore = (TextView) scoreView.findViewById(R.id.tv_course_score_value);
        tvSubmit = (TextView) scoreView.findViewById(R.id.iv_course_score_submit);
        tvSubmit.setOnClickListener(this);

        rlCourseScoreResult = (RelativeLayout) scoreView.findViewById(R.id.rl_course_score_result);
        tvSubmitCourseScore = (TextView) scoreView.findViewById(R.id.tv_submit_course_score);
        tvCourseScoreResult = (TextView) scoreView.findViewById(R.id.tv_course_score_result);
        rlCourseScoreResult.setOnClickListener(this);

        rlCourseSuggest = (RelativeLayout) scoreView.findViewById(R.id.rl_course_suggest);
        tvSuggestLength = (TextView) scoreView.findViewById(R.id.tv_course_suggest_count);
        etCourseSuggest = (EditText) scoreView.findViewById(R.id.et_course_suggest);
        etCourseSuggest.setFilters(new InputFilter[]{filter});
        etCourseSuggest.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trace: pasting text that reaches 405 characters shows the toast and cuts the
                // text to 400. The setText call runs this watcher again with length 400, and that
                // pass takes the else branch.
                int tLength = s.length();
                if (tLength > 400) {
                    ToastUtil.showShort(CourseSupervisionActivity.this, "最多输入400字!");
                    etCourseSuggest.setText(s.toString().substring(0, 400));
                    etCourseSuggest.setSelection(400);
                    tvSuggestLength.setText("400/400");
                } else {
                    tvSuggestLength.setText(tLength + "/400");
                }
            }
        });


        stAdapter = new ScoreTypeAdapter(R.layout.course_supervision_type_item, evaluateTypes);
        rvScoreTypes.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
        rvScoreTypes.setAdapter(stAdapter);
        // Selecting a category either swaps the visible item list or, for the last entry, shows
        // the suggestion box.
        stAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                stAdapter.setSelectPosition(position);
                refreshCourseType(position);
            }
        });

        svAdapter = new ScoreValueAdapter(R.layout.course_score_item, evaluateList);
        // type is the category index in evaluateTypes and position is the item index in its
        // detailList. The score is stored on that item and the total is recomputed.
        svAdapter.setOnScoreProgressChangedListener(new ScoreValueAdapter.OnScoreProgressChangedListener() {
            @Override
            public void onScoreProgressChanged(int type, int position, int progress) {
                evaluateTypes.get(type).detailList.get(position).submitScore = progress;
                refreshScore();
            }
        });
        rvScoreItems.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
        rvScoreItems.setAdapter(svAdapter);

        //请求评价数据、出勤率数据、课堂动态数据
        if (mSnapShotId > 0) {
            showWaittingDialog();
            getAdminEvaluationStatistics();
            getAttendancePercent();
            getTeachingRecordList();
        }
    }

    /**
     * Replaces the editable form with the result panel once the server reports the session as
     * already evaluated.
     */
    private void submitScoreRefresh() {
        rlCourseScoreTitle.setVisibility(View.GONE);
        rvScoreTypes.setVisibility(View.GONE);
        rvScoreItems.setVisibility(View.GONE);
        tvSubmit.setVisibility(View.GONE);
        rlCourseSuggest.setVisibility(View.GONE);
        rlCourseScoreResult.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the feed for tab 0 and the evaluation form for any other tab.
     */
    private void refreshCourseInfoView() {
        if (ttAdapter.getSelectPosition() == 0) {
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            rvTimeLine.setVisibility(View.VISIBLE);
            rlCourseScore.setVisibility(View.GONE);
        } else {
            mSwipeRefreshLayout.setVisibility(View.GONE);
            rvTimeLine.setVisibility(View.GONE);
            rlCourseScore.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The last entry of evaluateTypes is the suggestion entry, which has no items. Example: with
     * three server categories the list has four entries. Selecting 0, 1 or 2 shows that category's
     * items, and selecting 3 shows the suggestion box.
     */
    private void refreshCourseType(int position) {
        if (stAdapter.getSelectPosition() < evaluateTypes.size() - 1) {
            rvScoreItems.setVisibility(View.VISIBLE);
            rlCourseSuggest.setVisibility(View.GONE);

            // The list is cleared and refilled in place because svAdapter holds this same list
            // object.
            evaluateList.clear();
            svAdapter.setScoreType(position);
            evaluateList.addAll(evaluateTypes.get(position).detailList);
            svAdapter.notifyDataSetChanged();
        } else {
            rvScoreItems.setVisibility(View.GONE);
            rlCourseSuggest.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sums the item scores over every category. An item with a negative submitScore counts as
     * unset and gets its default score written into submitScore. Example: items with score 10 and
     * 20 and submitScore -1 and 15 give 10 + 15 = 25, and the first item keeps 10 afterwards. The
     * suggestion entry adds nothing because it has no items.
     */
    private void refreshScore() {
        int totalScore = 0;
        for (EvaluationItem evaluationItem : evaluateTypes) {
            if (evaluationItem.detailList != null && evaluationItem.detailList.size() > 0) {
                for (EvaluationBean evaluationBean : evaluationItem.detailList) {
                    if (evaluationBean.submitScore < 0) {
                        evaluationBean.submitScore = evaluationBean.score;
                    }
                    totalScore += evaluationBean.submitScore;
                }
            }
        }

        tvCourseScore.setText(getString(R.string.course_score_total, totalScore));
    }

    /**
     * Renders the evaluator's own score and the session's count, highest, lowest and average
     * scores as HTML with highlighted numbers. In full screen the average moves to its own line.
     * The text is built once per call, so it keeps the layout in effect at that moment.
     */
    private void refreshScoreResult(int score, int number, int maxScore, int minScore, float averageScore) {
        tvSubmitCourseScore.setText(Html.fromHtml("您已评价，您的评分：" +
                "<font color='#ffb406'>" + score + "</font> 分"));
        tvCourseScoreResult.setText(Html.fromHtml("已有 <font color='#ffb406'>" + number + "</font> 人对该堂课进行了教学评价<br/>" +
                "最高分: <font color='#ffb406'>" + maxScore + "</font> 分    最低分: <font color='#ffb406'>"
                + minScore + "</font> 分    " +
                (isFullScreen ? "<br/>平均分: " : "平均分: ") +
                "<font color='#ffb406'>" + averageScore + "</font> 分"));
    }

    /**
     * In full screen the back key only returns to portrait. Otherwise player callbacks are
     * detached before the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (isFullScreen) {
            switchVideoPlayerScreen();
        } else {
            if (llvVideoPlayer != null) {
                llvVideoPlayer.setVideoAllCallBack(null);
            }
            if (llvLiveVideoPlayer != null) {
                llvLiveVideoPlayer.setVideoAllCallBack(null);
            }
            super.onBackPressed();
        }
    }

    /**
     * Sets the stream options on the shared GSYVideoManager before checking the address, so they
     * are in place before setUp and startPlayLogic. A missing or empty liveAddr shows a toast and
     * leaves the player idle.
     */
    private void initLivePlayer() {
        List<VideoOptionModel> list = new ArrayList<>();
        // The options are collected in order and handed over together by setOptionModelList below.
        VideoOptionModel videoOptionModel = new VideoOptionModel(1, "rtsp_transport", "tcp");
        list.add(videoOptionModel);

        videoOptionModel = new VideoOptionModel(1, "rtsp_flags", "prefer_tcp");
        list.add(videoOptionModel);

        videoOptionModel = new VideoOptionModel(1, "allowed_media_types", "video");//根据媒体类型来配置
        list.add(videoOptionModel);

        videoOptionModel = new VideoOptionModel(1, "timeout", 30000);//设置超时时间
        list.add(videoOptionModel);

        videoOptionModel = new VideoOptionModel(1, "buffer_size", 100);
        list.add(videoOptionModel);

        videoOptionModel = new VideoOptionModel(1, "infbuf", 1);  // 无限读
        list.add(videoOptionModel);

        /** ffmpeg的字典,其中可以设置ffmpeg的很多参数
         *
         */
        videoOptionModel = new VideoOptionModel(1, "analyzemaxduration", 100);
        list.add(videoOptionModel);

        videoOptionModel = new VideoOptionModel(1, "probesize", 20000);
        list.add(videoOptionModel);

        videoOptionModel = new VideoOptionModel(1, "flush_packets", 1);
        list.add(videoOptionModel);
        /********END ffmpeg的字典*************/
        videoOptionModel = new VideoOptionModel(4, "reconnect", 5);
        list.add(videoOptionModel);

        videoOptionModel = new VideoOptionModel(4, "framedrop", 5);
        list.add(videoOptionModel);

        videoOptionModel = new VideoOptionModel(4, "max_cached_duration", 3);
        list.add(videoOptionModel);

        videoOptionModel = new VideoOptionModel(4, "min-frames", 2);
        list.add(videoOptionModel);

        videoOptionModel = new VideoOptionModel(4, "packet-buffering", 0);
        list.add(videoOptionModel);

        // GSYVideoManager.instance() is a singleton, so these options belong to the manager, not
        // to this player view.
        GSYVideoManager.instance().setOptionModelList(list);

        if (mLiveCourseBean == null || mLiveCourseBean.liveAddr == null || TextUtils.isEmpty(mLiveCourseBean.liveAddr)) {
            ToastUtil.showShort(this, "未找到督导视频");
            return;
        }

        Log.d(getLocalClassName(), "URL = " + mLiveCourseBean.liveAddr);
        llvLiveVideoPlayer.setShowPauseCover(true);
        llvLiveVideoPlayer.setUp(mLiveCourseBean.liveAddr, true, "");

        llvLiveVideoPlayer.getTitleTextView().setVisibility(View.GONE);
        llvLiveVideoPlayer.startPlayLogic();

    }

    /**
     * Configures the recorded-video player: right menu and two-screen mode off, touch gestures on,
     * auto rotation off, fullscreen locking on. It attaches mySampleListener and then starts
     * playback.
     */
    private void initVideoPlayer() {
        //也可以独立设置是否我的课程
        GSYVideoManager.instance().setMyCourse(false);
        //也可以独立设置是否显示右边按钮
        GSYVideoManager.instance().setShowRightMenu(false);
        GSYVideoManager.instance().setAudio(false);
        llvVideoPlayer.setShowPauseCover(false);
        llvVideoPlayer.setShowRightMenu(false);
        llvVideoPlayer.setVideoBackground();
        //也可以独立设置是否双屏
        llvVideoPlayer.setTwoScreen(false);
        //非双屏情况下才有效
        llvVideoPlayer.setIsTouchWiget(true);
        llvVideoPlayer.setRotateViewAuto(false);
        llvVideoPlayer.setLockLand(true);
        llvVideoPlayer.setShowFullAnimation(false);
        llvVideoPlayer.setNeedLockFull(true);
        llvVideoPlayer.setVideoAllCallBack(mySampleListener);

        startVideoPlay();
    }

    /**
     * Builds a one-entry source list from the recorded path after DateUtil.getRealPath converts
     * it. Playback starts only when the resulting URL is non-empty; with no path it shows a toast
     * and returns.
     */
    private void startVideoPlay() {
        if (mEmotionCourseBean == null || mEmotionCourseBean.videoPath == null
                || TextUtils.isEmpty(mEmotionCourseBean.videoPath)) {
            ToastUtil.showShort(this, "无录播视频");
            return;
        }
        String encodePath = DateUtil.getRealPath(mEmotionCourseBean.videoPath);
        Log.d(getLocalClassName(), "record URL = " + encodePath);
        VideoResourceEntity videoResourceEntity = new VideoResourceEntity();
        videoResourceEntity.path = encodePath;
        videoResourceEntity.encodePath = encodePath;
        videoResourceEntity.videoPath = mEmotionCourseBean.videoPath;
        videoResourceEntity.ratioLevel = 1;

        List<VideoResourceEntity> videoList = new ArrayList<>();
        videoList.add(videoResourceEntity);
        String tempUrl = "";
        if (videoList != null && videoList.size() > 0) {
            // path is tried first and encodePath is the fallback; both hold the converted path
            // here.
            tempUrl = videoList.get(0).path;
            if (TextUtils.isEmpty(tempUrl)) {
                tempUrl = videoList.get(0).encodePath;
            }
            llvVideoPlayer.setUp(videoList, false, "");
            // The size switch is hidden because the list has only one entry.
            llvVideoPlayer.setShowSwitchSize(false);
            llvVideoPlayer.getFullscreenButton().setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(tempUrl)) {
            llvVideoPlayer.startPlayLogic();
        }
    }
    /**
     * Toggles between portrait and full screen. Phones change the requested orientation; tablets
     * keep their orientation and only drop or restore the side padding. The video area's height
     * becomes MATCH_PARENT or 249 dp. The flag is flipped before changeToFullScreen, which reads
     * it.
     */
    private void switchVideoPlayerScreen() {
        if (!isFullScreen) {
            if (isLive) {
                llvLiveVideoPlayer.setIfCurrentIsFullscreen(true);
                llvLiveVideoPlayer.getFullscreenButton().setImageResource(llvVideoPlayer.getShrinkImageRes());
            } else {
                llvVideoPlayer.setIfCurrentIsFullscreen(true);
                llvVideoPlayer.getFullscreenButton().setImageResource(llvVideoPlayer.getShrinkImageRes());
            }
            if (!TeacherApplication.isTablet()) {
                //横屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            if (TeacherApplication.isTablet()) {
                setViewPadding(llVideoView, 0, 0);
            }

            ViewGroup.LayoutParams layoutParams = llVideoView.getLayoutParams();
            layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            llVideoView.setLayoutParams(layoutParams);
            isFullScreen = true;
            // The landscape courseware list is offered only once it has been loaded. Otherwise it
            // is fetched, and the response opens the list if the player is still in full screen.
            if (mCourseWareList != null && mCourseWareList.size() > 0) {
                ivShowLandCourseList.setVisibility(View.VISIBLE);
                ivShowLandCourseList.setSelected(false);
            } else {
                getCourseTeaching();
            }
        } else {
            if (isLive) {
                llvLiveVideoPlayer.setIfCurrentIsFullscreen(false);
                llvLiveVideoPlayer.getFullscreenButton().setImageResource(llvVideoPlayer.getEnlargeImageRes());
            } else {
                llvVideoPlayer.setIfCurrentIsFullscreen(false);
                llvVideoPlayer.getFullscreenButton().setImageResource(llvVideoPlayer.getEnlargeImageRes());
            }
            if (!TeacherApplication.isTablet()) {
                //竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            if (TeacherApplication.isTablet()) {
                setViewPadding(llVideoView, indicatorWidth / 2, indicatorWidth / 2);
            }
            ViewGroup.LayoutParams layoutParams = llVideoView.getLayoutParams();
            // 249 dp is converted to pixels for the current density, for example 747 px at density
            // 3.0.
            layoutParams.height = ScreenUtil.dip2px(this, 249.0F);
            llVideoView.setLayoutParams(layoutParams);
            isFullScreen = false;
        }

        changeToFullScreen();
    }

    /**
     * Callbacks for the recorded player only. Apart from the super calls, only a playback error
     * adds behaviour: it logs and shows a long toast.
     */
    private GsyVideoListener mySampleListener = new GsyVideoListener() {
        @Override
        public void onPrepared(String url, Object... objects) {
            super.onPrepared(url, objects);

        }

        @Override
        public void onAutoComplete(String url, Object... objects) {
            super.onAutoComplete(url, objects);

        }

        @Override
        public void onPlayError(String url, Object... objects) {
            super.onPlayError(url, objects);
            Logger.e("播放错误 ");
            ToastUtil.showLong(CourseSupervisionActivity.this, "播放错误");
        }

        @Override
        public void onClickStop(String url, Object... objects) {
            super.onClickStop(url, objects);

        }

        @Override
        public void onClickResume(String url, Object... objects) {
            super.onClickResume(url, objects);
        }

        @Override
        public void onQuitFullscreen(String url, Object... objects) {
            super.onQuitFullscreen(url, objects);

        }
    };

    /**
     * Loads this session's evaluation state. If it has not been evaluated yet, the categories fill
     * evaluateTypes, a local suggestion entry is appended, the first category's items are shown
     * and the submit button appears. If it has been evaluated, the form is swapped for the result
     * panel.
     */
    private void getAdminEvaluationStatistics() {
        if (mSnapShotId <= 0) {
            isStart = false;
            rlCourseScoreTitle.setVisibility(View.GONE);
            tvSubmit.setVisibility(View.GONE);
            return;
        }

        isStart = true;
        Subscription subscription = serviceManage.getAdminEvaluationStatistics(TeacherApplication.getToken(), mSnapShotId)
                .subscribe(newSubscriber(new Action1<EvaluationData>() {
                    @Override
                    public void call(EvaluationData evaluationInfo) {
                        if (evaluationInfo != null) {
                            evaluationId = evaluationInfo.evaluationId;
                            if (!evaluationInfo.isEvaluate) {
                                evaluateTypes.clear();
                                // With an empty item list no suggestion entry is added either, so
                                // evaluateTypes stays empty and the check below stops before
                                // itemList.get(0).
                                if (evaluationInfo.itemList.size() > 0) {
                                    evaluateTypes.addAll(evaluationInfo.itemList);
                                    // The local suggestion entry carries no items, so refreshScore
                                    // and saveAdminEvaluation pass over it.
                                    EvaluationItem evaluationItem = new EvaluationItem();
                                    evaluationItem.itemName = getString(R.string.course_suggest);
                                    evaluateTypes.add(evaluationItem);
                                    stAdapter.notifyDataSetChanged();
                                }
                                if (evaluateTypes.size() > 0 && evaluationInfo.itemList.get(0).detailList != null) {
                                    evaluateList.addAll(evaluationInfo.itemList.get(0).detailList);
                                    svAdapter.notifyDataSetChanged();
                                }
                                tvSubmit.setVisibility(View.VISIBLE);
                                refreshScore();
                            } else {
                                submitScoreRefresh();
                                refreshScoreResult(evaluationInfo.score,
                                        evaluationInfo.teacherNumber,
                                        evaluationInfo.maxScore,
                                        evaluationInfo.minScore,
                                        evaluationInfo.avgScore);
                            }
                        }


                    }
                }));
        // Tracked so onDestroy can unsubscribe it.
        mCompositeSubscription.add(subscription);
    }

    /**
     * Flattens every item of every category into detailId and score pairs, filling unset scores
     * with defaults as refreshScore does. The pairs are serialized with Gson, URL-encoded as UTF-8
     * and sent with the suggestion text. On a non-null result the statistics are loaded again so
     * the screen shows the saved state.
     */
    public void saveAdminEvaluation() {
        showWaittingDialog();
        String advice = etCourseSuggest.getText().toString();

        List<EvaluationInfo> evaluationInfos = new ArrayList<>();
        for (EvaluationItem evaluationItem : evaluateTypes) {
            if (evaluationItem.detailList != null && evaluationItem.detailList.size() > 0) {
                for (EvaluationBean evaluationBean : evaluationItem.detailList) {
                    if (evaluationBean.submitScore < 0) {
                        evaluationBean.submitScore = evaluationBean.score;
                    }
                    EvaluationInfo evaluationInfo = new EvaluationInfo();
                    evaluationInfo.detailId = evaluationBean.detailId;
                    evaluationInfo.score = evaluationBean.submitScore;
                    evaluationInfos.add(evaluationInfo);
                }
            }
        }
        Gson g = new Gson();
        String jsonString = "";
        try {
            // The JSON is percent-encoded before it is sent. The failure branch shows a toast and
            // sends nothing.
            jsonString = URLEncoder.encode(g.toJson(evaluationInfos), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            ToastUtil.showShort(this, "数据异常");
            return;
        }
        Subscription subscription = serviceManage.saveAdminEvaluation(TeacherApplication.getToken(), evaluationId, jsonString, advice)
                .compose(bindToLifecycle())
                .subscribe(newSubscriber(new Action1<EvaluationResult>() {
                    @Override
                    public void call(EvaluationResult evaluationResult) {
                        hideWaitingDialog();
                        if (evaluationResult != null) {
                            //成功
                            getAdminEvaluationStatistics();
                        } else {
                            ToastUtil.showShort(CourseSupervisionActivity.this, "数据异常");
                        }
                    }
                }));
        mCompositeSubscription.add(subscription);
    }

    /**
     * Fetches the attendance rate, formats it with class_rate plus a percent sign, and makes the
     * label visible on the first success. The previous request is removed from the composite,
     * which in RxJava 1 also unsubscribes it, so repeated polling keeps at most one attendance
     * request alive.
     */
    public void getAttendancePercent() {
        if (mSnapShotId <= 0) {
            isStart = false;
        } else {
            Subscription subscription = serviceManage.getAttendancePercent(TeacherApplication.getToken(), mSnapShotId)
                    .subscribe(newSubscriber(new Action1<AttendancePercentInfo>() {
                        @Override
                        public void call(AttendancePercentInfo evaluationInfo) {
                            if (evaluationInfo != null) {
                                tvClassRate.setText(getString(R.string.class_rate, evaluationInfo.attendancePercent) + "%");
                                if (!tvClassRate.isShown()) {
                                    tvClassRate.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }));
            if (mAttendanceSubscription != null) mCompositeSubscription.remove(mAttendanceSubscription);
            mAttendanceSubscription = subscription;
            mCompositeSubscription.add(subscription);
        }
    }

    /**
     * Reloads the activity feed and drives the polling cycle for live sessions.
     */
    private void getTeachingRecordList() {
        if (mSnapShotId <= 0) {
            isStart = false;
            mSwipeRefreshLayout.setRefreshing(false);
        } else {
            Subscription subscription = serviceManage.getTeacherRecordList(TeacherApplication.getToken(), mSnapShotId, true)
                    .subscribe(newSubscriber(new Action1<List<CourseDynamicBean>>() {
                        @Override
                        public void call(List<CourseDynamicBean> courseDynamicBeans) {
                            // Ends the waiting dialog shown when the first requests started and
                            // stops the pull-to-refresh spinner.
                            hideWaitingDialog();
                            mSwipeRefreshLayout.setRefreshing(false);
                            if (courseDynamicBeans != null) {
                                courseList.clear();
                                courseList.addAll(courseDynamicBeans);
                            }
                            if (isRefreshCourseList(courseDynamicBeans))
                                mDynamicCourseAdapter.notifyDataSetChanged();

                            btnBack.removeCallbacks(refreshTeachingRecordRunnable);
                            // Trace: a request at 0 ms posts the runnable for 30000 ms. A response
                            // at 500 ms removes that pending post and schedules the runnable at
                            // 2300 ms instead. The runnable only fetches again for live sessions,
                            // so recorded sessions stop here.
                            btnBack.postDelayed(refreshTeachingRecordRunnable, 1800);
                        }
                    }));
            // Same replacement as for attendance, so a newer record request cancels the older one.
            if (mRecordSubscription != null) mCompositeSubscription.remove(mRecordSubscription);
            mRecordSubscription = subscription;
            mCompositeSubscription.add(subscription);
            // Fallback post, so polling resumes after 30 s if no response callback runs. A
            // response removes it and reposts sooner.
            btnBack.postDelayed(refreshTeachingRecordRunnable, 30000);
        }
    }

    /**
     * Always reports a change, so the adapter is notified after every response.
     */
    private boolean isRefreshCourseList(List<CourseDynamicBean> courseDynamicBeans) {
        boolean isRefresh = true;
        return isRefresh;
    }

    /**
     * Dispatches clicks by view id. The back button leaves full screen first, as onBackPressed
     * does.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_course_back:
                if (isFullScreen) {
                    switchVideoPlayerScreen();
                } else {
                    finish();
                }
                break;
            case R.id.rl_land_course_items:
                rlLandCourseItems.setVisibility(View.GONE);
                ivShowLandCourseList.setSelected(false);
                break;
            case R.id.iv_course_item_close:
                // Resets the static snapshot id that showCourseItemInfo sets while a courseware
                // detail is open.
                LanServer.mSnapshotId = -1;
                rlCourseItemInfo.removeAllViews();
                rlCourseItemLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_show_land_course_score:
                rlLandCourseScoreParent.setVisibility(View.VISIBLE);
                tvSwitchShowScore.setVisibility(View.GONE);
                break;
            case R.id.iv_show_land_course_list:
                // The icon's selected state mirrors whether the landscape courseware list is
                // showing.
                if (ivShowLandCourseList.isSelected()) {
                    rlLandCourseItems.setVisibility(View.GONE);
                    ivShowLandCourseList.setSelected(false);
                } else {
                    rlLandCourseItems.setVisibility(View.VISIBLE);
                    ivShowLandCourseList.setSelected(true);
                }
                break;
            case R.id.rl_land_course_score_parent:
                rlLandCourseScoreParent.setVisibility(View.GONE);
                tvSwitchShowScore.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_course_score_submit:
                // Submitting goes through a confirm step; the dialog's confirm handler calls
                // saveAdminEvaluation.
                showCheckDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Created lazily and dropped after a confirm, so the next submit builds a new dialog.
     */
    private EditDialog dialog;

    private void showCheckDialog() {
        if (dialog == null) {
            dialog = new EditDialog();
            dialog.setGravity(Gravity.CENTER);
            dialog.setBtnConfirmColor(R.color.common_button_default);
            dialog.setListener(new EditDialog.DialogListener() {
                @Override
                public void click() {
                    dialog.dismiss();
                    saveAdminEvaluation();
                    dialog = null;
                }
            });
            dialog.setTipContent("提交后无法修改，确定提交？");
        }
        dialog.show(getSupportFragmentManager(), "exitDialog");
    }

    /**
     * Loads the courseware list for the snapshot and, if still in full screen, opens the landscape
     * list. A null list leaves the current data untouched. The first error triggers exactly one
     * retry, and later errors go to NetUtil.throwableError. Example: the first call fails, the
     * flag becomes true and the call repeats; if that also fails, the error is reported.
     */
    private void getCourseTeaching() {
        if (mSnapShotId > 0) {
            Subscription courseTeachingSub = APIServiceManage.getInstance().courseTeaching(mSnapShotId).subscribe(new Action1<JWTeacherCourseware>() {
                @Override
                public void call(JWTeacherCourseware result) {
                    if (result.list != null) {
                        mCourseWareList.clear();
                        mCourseWareList.addAll(result.list);
                        if (isFullScreen) {
                            rlLandCourseItems.setVisibility(View.VISIBLE);
                            rvLandCourseItems.setVisibility(View.VISIBLE);
                            ivShowLandCourseList.setVisibility(View.VISIBLE);
                            ivShowLandCourseList.setSelected(true);
                        }
                        courseItemAdapter.notifyDataSetChanged();
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    if (isRetryRequest) {
                        NetUtil.throwableError(throwable, mContext);
                    } else {
                        isRetryRequest = true;
                        Log.d("CourseSupervision", "retry request course teaching");
                        getCourseTeaching();
                    }
                }
            });
            mCompositeSubscription.add(courseTeachingSub);
        }
    }

    /**
     * Shows the detail view for one courseware entry, chosen by sourceType, and ignores positions
     * beyond the list. The container is emptied first so only one detail view exists at a time.
     */
    private void showCourseItemInfo(int position) {
        if (position < mCourseWareList.size()) {
            rlCourseItemInfo.removeAllViews();
            LanServer.mSnapshotId = mSnapShotId;
            JWTeacherCourseware.Coursewares coursewares = mCourseWareList.get(position);
            View view;
            switch (coursewares.sourceType) {
                // sourceType 1 uses the SWF view only when the format is "swf"; any other or empty
                // format falls through to the video view of case 2.
                case 1:
                    if (!TextUtils.isEmpty(coursewares.fileFormat)) {
                        if ("swf".equals(coursewares.fileFormat)) {
                            view = new CoursewareSWF(mContext, coursewares);
                            break;
                        }
                    }
                    // other formats are shown as video
                case 2:
                    view = new CoursewareVideo(mContext, coursewares);
                    break;
                case 3:
                case 11:
                    view = new CoursewareImage(mContext, coursewares);
                    break;
                case 4:
                    view = new CoursewareInteraction(mContext, coursewares, -1);
                    break;
                case 5:
                    view = new CoursewareVote(mContext, coursewares, -1);
                    break;
                case 6:
                case 7:
                case 8:
                    view = new CoursewareText(mContext, coursewares);
                    break;
                case 9:
                    view = new CoursewareSubjective(mContext, coursewares, -1);
                    break;
                case 10:
                    view = new CoursewareLink(mContext, coursewares);
                    break;
                // Unknown source types use the text view.
                default:
                    view = new CoursewareText(mContext, coursewares);
                    break;
            }
            rlCourseItemInfo.addView(view);
            rlCourseItemLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns single-finger drags into courseware paging. mTouchMode counts fingers: it is 1 after
     * the first touch, goes up and down with extra pointers, and resets on up or cancel. Moves are
     * ignored while two or more fingers are down.
     */
    private class OnCourseTouchListener implements View.OnTouchListener {
        private float mTouchLastX;
        private float mTouchLastY;
        private int mTouchMode = 0;
        private long mLastTime = 0;
        /**
         * Set when a second finger lands. The next single-finger move only records the position
         * again, so the change in finger count is not read as a swipe.
         */
        private boolean mIsBusy = false;
        /**
         * Minimum change in pixels between two move events that counts as a swipe.
         */
        private int duration = 50;

        private boolean isVertical = false;

        public OnCourseTouchListener(boolean isVertical) {
            this.isVertical = isVertical;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true for the down event keeps the following move and up events coming to
            // this listener.
            boolean handled = true;
            float tranX = 0;
            float tranY = 0;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mTouchMode = 0;
                    break;
                case MotionEvent.ACTION_DOWN:
                    mTouchMode = 1;
                    mTouchLastX = event.getX();
                    mTouchLastY = event.getY();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    Log.d("ACTION_MOVE", "ACTION_POINTER_DOWN ................");
                    mTouchMode++;
                    mIsBusy = true;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    Log.d("ACTION_MOVE", "ACTION_POINTER_UP ................");
                    mTouchMode--;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mTouchMode < 2) {
                        if (mIsBusy) {
                            mIsBusy = false;
                            mTouchLastX = event.getX();
                            mTouchLastY = event.getY();
                        } else {
                            // Distance is measured from the previous move event, not from the
                            // touch-down point, so only a fast movement pages. Example: last X 300
                            // and new X 230 give tranX -70, and -70 + 50 ≤ 0 pages forward.
                            tranX = event.getX() - mTouchLastX;
                            tranY = event.getY() - mTouchLastY;
                            mTouchLastX = event.getX();
                            mTouchLastY = event.getY();
                            // Vertical mode only logs; the listener created in findView is
                            // horizontal.
                            if (isVertical) {
                                if (tranY - duration >= 0) {
                                    Log.d("ACTION_MOVE", "more down ................");
                                } else if (tranY + duration <= 0) {
                                    Log.d("ACTION_MOVE", "more up ................");
                                }
                            } else {
                                if (tranX - duration >= 0) {
                                    pageToNextItem(false);
                                } else if (tranX + duration <= 0) {
                                    pageToNextItem(true);
                                }
                            }
                        }
                    } else {
                        Log.d("ACTION_MOVE", "more point ................");
                    }
                    break;
                default:
                    handled = false;
                    break;
            }
            return handled;
        }

        /**
         * Moves the selection one step, at most once per 500 ms and only within bounds. Forward
         * needs the selection below size - 1, and back needs it above 0. Example: with three
         * entries and the selection at 2, a forward swipe does nothing.
         */
        private void pageToNextItem(boolean isNext) {
            if (courseItemAdapter != null) {
                if (System.currentTimeMillis() - mLastTime >= 500) {
                    if ((!isNext || courseItemAdapter.getSelectPosition() < mCourseWareList.size() - 1)
                            && (isNext || courseItemAdapter.getSelectPosition() > 0)) {
                        mLastTime = System.currentTimeMillis();
                        ToastUtil.showShort(CourseSupervisionActivity.this, isNext ? "下一页" : "上一页");
                        courseItemAdapter.setSelectPosition(isNext
                                ? courseItemAdapter.getSelectPosition() + 1
                                : courseItemAdapter.getSelectPosition() - 1);
                        // The new selection's detail view replaces the current one.
                        showCourseItemInfo(courseItemAdapter.getSelectPosition());
                        courseItemAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

    }


    /**
     * Pauses both players while the activity is hidden; onResume resumes them.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (llvVideoPlayer != null) {
            llvVideoPlayer.onVideoPause();
        }
        if (llvLiveVideoPlayer != null) {
            llvLiveVideoPlayer.onVideoPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (llvVideoPlayer != null) {
            llvVideoPlayer.onVideoResume();
        }
        if (llvLiveVideoPlayer != null) {
            llvLiveVideoPlayer.onVideoResume();
        }
    }

    /**
     * Releases the shared media player and cancels every tracked subscription. A runnable that is
     * already posted may still fire afterwards, which is why it checks isDestroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        GSYVideoManager.instance().releaseMediaPlayer();
        mCompositeSubscription.unsubscribe();
        mRxManager.clear();
    }

    /**
     * Polling step posted by getTeachingRecordList. It fetches attendance and records again only
     * for live sessions that are not destroyed, and each record response schedules it again.
     */
    private Runnable refreshTeachingRecordRunnable = new Runnable() {
        @Override
        public void run() {
            if (isLive) {
                if (!isDestroyed()) {
                    getAttendancePercent();
                    getTeachingRecordList();
                }
            }
        }
    };

}

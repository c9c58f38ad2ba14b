/*
 * Shows a teacher's courses in two tabs, professional (category 1) and public (category 2), each
 * with its own search box, pull-to-refresh grid and page counter. It also offers a term filter, a
 * scan entry and an interactive-teaching entry. initViewData builds the adapters, subscribes to
 * bus events and requests the term list; that response fills the drop-down menu and loads the
 * first professional page. Every load goes through getCourseListData, which picks the page, term
 * and name for a category, queries the server and passes the result to RefreshCourseList or
 * RefreshOpenClassList. On phones, a guide overlay on the scan button is shown until a
 * shared-preference flag records it.
 */
package net.torromex.smartclass.teacher.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quamenix.info.libraryapi.RxEvent.RxManager;
import com.quamenix.info.libraryapi.net.bean.BoxInfoBean;
import com.quamenix.info.libraryapi.net.bean.ClassRoomBean;
import com.quamenix.info.libraryapi.net.bean.CourseBean;
import com.quamenix.info.libraryapi.net.bean.CourseList;
import com.quamenix.info.libraryapi.net.bean.CourseTypeBean;
import com.quamenix.info.libraryapi.net.bean.TermBean;
import com.quamenix.info.libraryapi.net.bean.TermList;
import com.welsania.libraryui.filter.DropDownMenu;
import com.welsania.libraryui.filter.interfaces.OnFilterDoneListener;
import com.welsania.libraryui.filter.util.UIUtil;
import com.welsania.libraryutils.ZZSPUtil;

import java.util.ArrayList;
import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.homework.CourseInfoActivity;
import net.torromex.smartclass.teacher.homework.CourseToolsActivity;
import net.torromex.smartclass.teacher.main.adapter.MyCourseAdapter;
import net.torromex.smartclass.teacher.main.adapter.MyStudyDropMenuAdapter;
import net.torromex.smartclass.teacher.main.adapter.TopTabAdapter;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.utils.CacheUtils;
import net.torromex.smartclass.teacher.utils.CommonScanUtil;
import net.torromex.smartclass.teacher.utils.StringUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;
import net.torromex.smartclass.teacher.view.gourpingmember.guideview.Guide;
import net.torromex.smartclass.teacher.view.gourpingmember.guideview.GuideBuilder;
import net.torromex.smartclass.teacher.view.gourpingmember.guideview.InteractionGuide;
import net.torromex.smartclass.teacher.view.gourpingmember.guideview.OnGuideDismissListener;
import net.torromex.smartclass.teacher.view.gourpingmember.guideview.ScanGuide;

import rx.Subscription;
import rx.functions.Action1;

/**
 * <p>Title: MyStudyFragment.java</>
 * <p>Description: 我的课程</p>
 */
public class MyStudyFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Taken from the singleton in onCreate and used for the term and course queries.
     */
    public APIServiceManage apiServiceManage;

    @InjectView(R.id.head_layout)
    RelativeLayout head_layout;
    @InjectView(R.id.tv_title)
    TextView tv_title;
    @InjectView(R.id.bg_layout)
    LinearLayout layout;

    //筛选条
    @InjectView(R.id.dropDownMenu)
    DropDownMenu dropDownMenu;
    @InjectView(R.id.mFilterContentView)
    SwipeRefreshLayout swipeRefreshLayout;
    // 开放课程刷新控件
    @InjectView(R.id.swipe_refresh_widget_open)
    SwipeRefreshLayout openSwipeRefreshLayout;
    /**
     * Cached across onCreateView calls, so a recreated view reuses the same view tree instead of
     * inflating again.
     */
    public View rootView;
    // 学期列表数据
    public List<CourseTypeBean> courseTypeList = new ArrayList<>();
    /**
     * Built once by initFilterDropDownView; while it is still null, a pull-to-refresh requests the
     * term list again.
     */
    public MyStudyDropMenuAdapter dropMenuAdapter;
    // 课程列表数据
    public List<CourseBean> courseList = new ArrayList<>();
    public List<CourseBean> openCourseList = new ArrayList<>();
    public MyCourseAdapter mMyCourseAdapter;
    public MyCourseAdapter mOpenMyCourseAdapter;
    public int pageNum;
    /**
     * Items per request: 12 on phones, raised to 21 in initView on tablets, which fills 6 rows of
     * the 2-column grid or 7 rows of the 3-column one. A reply shorter than this ends load-more.
     */
    public int pageSize = 12;
    /**
     * Next page to request for each tab; a new search or refresh resets it to 1, and it advances
     * only after a full page.
     */
    public int openPageNumber = 1;
    public int pageNumber = 1;
    public int courseCategory=1; // 课程类别(1专业课 2公开课)
    /**
     * Label of the first term-menu entry; choosing it sets term to empty, which means no term
     * filter.
     */
    private String defaultTerm = "开课学期";
    private int courseMode = -1;
    /**
     * Sent only for category 1, and set to the server's current term when the term list loads.
     */
    private String term = "";//学期名称
    public List<TermBean> termBeanList;
    public RxManager mRxManager = new RxManager();
    /**
     * Set in onViewCreated on phones only, true when the cached login type equals teacher_cloud.
     */
    public boolean isCloudVersion = false;
    // 筛选框首次回调时不刷新
    private boolean isStartFlag = true;
    @InjectView(R.id.iv_course_search)
    ImageView btnCourseSearch;
    @InjectView(R.id.iv_open_course_search)
    ImageView btnOpenCourseSearch;
    @InjectView(R.id.rv_course_list)
    RecyclerView rvCourseList;
    @InjectView(R.id.rv_open_course_list)
    RecyclerView rvOpenCourseList;
    @InjectView(R.id.rv_top_tab_list)
    RecyclerView topTabList;
    @InjectView(R.id.et_course_name)
    EditText etCourseName;
    @InjectView(R.id.et_open_course_name)
    EditText etOpenCourseName;
    @InjectView(R.id.rl_course_list)
    RelativeLayout rlCourseList;
    @InjectView(R.id.rl_open_course_list)
    LinearLayout rlOpenCourseList;

    @InjectView(R.id.view_scan)
    RelativeLayout rlScan;
    @InjectView(R.id.view_interaction)
    RelativeLayout rlInteraction;

    @InjectView(R.id.btn_scan)
    ImageButton btnScan;

    @InjectView(R.id.btn_interaction)
    ImageButton btnInteraction;

    // 引导页
    private Guide guideView;

    /**
     * Term flagged current by the server, shown as the menu's indicator text when the menu is
     * built.
     */
    private String currTerm;

    private TopTabAdapter ttAdapter;

    /**
     * The whole incoming chunk is checked, so pasting three characters of which one is an emoji
     * drops all three: returning an empty string rejects the edit, and returning source keeps it
     * unchanged.
     */
    InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (StringUtil.containsEmoji(source.toString())) {
                ToastUtil.showShort(getContext(), "不支持表情");
                return "";
            } else {
                return source;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiServiceManage = APIServiceManage.getInstance();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView != null) {
            //缓存的rootView需要判断是否已经被加过parent，
            //如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }

        } else {
            rootView = inflater.inflate(R.layout.fragment_my_study, null, false);
            tv_title = (TextView) rootView.findViewById(R.id.tv_title);
        }
        ButterKnife.inject(this, rootView);
        // 端网切换事件
        mRxManager.on("lannet_event_course_poll_switch", new Action1<Object>() {
            @Override
            public void call(Object o) {
                // 判断是否为平板
                if (!TeacherApplication.isTablet()) {
                    // Runs on btnScan's message queue 200 ms after the event and reads the
                    // preference flag at that time, so a guide finished in between is not shown
                    // again.
                    btnScan.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            boolean isShowScan = (Boolean) ZZSPUtil.get(getContext(), "show_guide_scan", false);
                            // 若未显示过引导页，则自动显示
                            if (!isShowScan) {
                                showGuideView();
                            }
                        }
                    }, 200);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!TeacherApplication.isTablet()) {
            boolean isShowScan = (Boolean) ZZSPUtil.get(getContext(), "show_guide_scan", false);
            if (!isShowScan) {
                if (hidden && guideView != null) {
                    guideView.dismiss();
                } else if (!hidden) {
                    showGuideView();
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!TeacherApplication.isTablet()) {
            // 读取扫一扫是否显示过引导页
            boolean isShowScan = (Boolean) ZZSPUtil.get(getContext(), "show_guide_scan", false);
            // 读取互动授课是否显示过引导页
            boolean isShowInteraction = (Boolean) ZZSPUtil.get(getContext(), "show_guide_interaction", false);

            isCloudVersion = "teacher_cloud".equals(CacheUtils.getInstance().getACache().getAsString("common_teacher_login_type"));
            if (isShowScan && !isCloudVersion && isShowInteraction) {

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 显示引导页
     */
    public void showGuideView() {
        try {
            if (guideView == null) {
                GuideBuilder builder = new GuideBuilder();
                builder.setTargetView(btnScan)
                        .setAlpha(175)
                        .setHighTargetGraphStyle(0)
                        .setAutoDismiss(false)
                        .setOverlayTarget(false)
                        .setOutsideTouchable(false);
                builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
                    @Override
                    public void onShown() {

                    }

                    @Override
                    public void onDismiss() {
                        guideView = null;
                    }
                });
                builder.addComponent(new ScanGuide(new OnGuideDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Dismissing fires the visibility listener, which sets guideView to null;
                        // the flag is written after that.
                        guideView.dismiss();
                        // 设置扫一扫已显示过引导页
                        ZZSPUtil.put(getContext(), "show_guide_scan", true);
                    }
                }));

                guideView = builder.createGuide(true);
                guideView.setShouldCheckLocInWindow(true);
            }

            guideView.show(getActivity());
        }catch (Exception e){
            ToastUtil.showShort(getContext(), "引导显示失败！");
        }
    }

    /**
     * 显示互动授课引导页
     */
    public void showInteractionGuideView() {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(btnInteraction)
                .setAlpha(175)
                .setHighTargetGraphStyle(0)
                .setAutoDismiss(false)
                .setOverlayTarget(false)
                .setOutsideTouchable(false);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {

            }
        });
        builder.addComponent(new InteractionGuide(new OnGuideDismissListener() {
            @Override
            public void onDismiss() {
                guideView.dismiss();
                //设置互动授课已显示过引导页
                ZZSPUtil.put(getContext(), "show_guide_interaction", true);
            }
        }));

        guideView = builder.createGuide(true);
        guideView.setShouldCheckLocInWindow(true);

        guideView.show(getActivity());
    }

    @Override
    public void findView() {

    }

    @Override
    public void initView() {
        termBeanList = new ArrayList<>();
        int paddingLeft = 0;
        int paddingRight = 0;
        if (TeacherApplication.isTablet()) {
            paddingLeft = UIUtil.dp(getContext(), 22);
            paddingRight = UIUtil.dp(getContext(), 18);
        }
        if (TeacherApplication.isTablet()) {
            head_layout.setBackgroundResource(R.color.view_topbar_landscape_color);
            tv_title.setTextColor(0xFF091930);
            rootView.findViewById(R.id.notification_bar_layout).setVisibility(View.GONE);
            pageSize = 21;
            rlScan.setVisibility(View.GONE);
        }
        if (!isCloudVersion && isTablet) {

        }
    }

    @Override
    public void registerEvents() {
        rlScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonScanUtil.startCamera(getActivity());
            }
        });
        rlInteraction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBoxInfo();
            }
        });
        etCourseName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etCourseName.getWindowToken(), 0);
                }
            }
        });
        etCourseName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only ACTION_DOWN of Enter counts, so a key press with both down and up events
                // triggers one load, not two. Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_SEND //键盘发送键
                        || actionId == EditorInfo.IME_ACTION_DONE //键盘完成键
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {//回车键
                    pageNumber = 1;
                    getCourseListData(courseCategory);
                    return true;
                }
                return false;
            }
        });
        // Both boxes share the same emoji filter instance.
        etCourseName.setFilters(new InputFilter[]{filter});
        etCourseName.addTextChangedListener(new MyTextWatcher(false));
        // Clearing focus keeps the box from starting focused, so the keyboard stays down until the
        // user taps it.
        etCourseName.clearFocus();

        etOpenCourseName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etOpenCourseName.getWindowToken(), 0);
                }
            }
        });
        etOpenCourseName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_SEND //键盘发送键
                        || actionId == EditorInfo.IME_ACTION_DONE //键盘完成键
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {//回车键
                    openPageNumber = 1;
                    getCourseListData(courseCategory);
                    return true;
                }
                return false;
            }
        });
        etOpenCourseName.setFilters(new InputFilter[]{filter});
        etOpenCourseName.addTextChangedListener(new MyTextWatcher(true));
        etOpenCourseName.clearFocus();

        btnCourseSearch.setOnClickListener(this);
        btnOpenCourseSearch.setOnClickListener(this);

    }

    @Override
    public void initViewData() {
        tv_title.setText("我的课程");
        initSwipeRefreshLayout();
        initCourseRecyclerView();
        // 监听接口访问错误事件
        mRxManager.on("request_errro", new Action1<Object>() {
            @Override
            public void call(Object o) {
                hideLoadingDialog();
            }
        });
        mRxManager.on("event_watch_course", new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Only the payload "watch" reloads, restarting the current tab at page 1.
                if ("watch".equals(o)) {
                    if (courseCategory == 1) {
                        pageNumber = 1;
                    } else {
                        openPageNumber = 1;
                    }
                    getCourseListData(courseCategory);
                }
            }
        });
        mRxManager.on("request_errro", new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (courseCategory == 1) {
                    mMyCourseAdapter.loadMoreComplete();
                    openOrClose(false);
                } else {
                    mOpenMyCourseAdapter.loadMoreComplete();
                    openOrClose2(false);
                }
            }
        });
        getCourseTermList();
    }

    // 下拉刷新控件监听
    private void initSwipeRefreshLayout() {
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        openSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNumber = 1;
                if (dropMenuAdapter == null) {
                    getCourseTermList();
                }
                getCourseListData(1);
            }
        });
        openSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                openPageNumber = 1;
                getCourseListData(2);
            }
        });
    }

    /**
     * The menu is created only once. currIndex preselects the current term's entry, and the
     * indicator shows currTerm when the server flagged one.
     */
    private void initFilterDropDownView(int currIndex) {
        if (dropMenuAdapter == null) {
            dropMenuAdapter = new MyStudyDropMenuAdapter(getContext(), courseTypeList, currIndex, onFilterDoneListener);
            dropDownMenu.setMenuAdapter(dropMenuAdapter);
            if (!TextUtils.isEmpty(currTerm)) {
                dropDownMenu.setPositionIndicatorText(0,currTerm);
            }
        }
    }

    /**
     * Each tab has its own adapter over its own list. Load-more uses courseCategory, the visible
     * tab. Each adapter gets its own inflated empty view, since one view can only have one parent.
     * Grid rows hold 3 items on tablets and 2 on phones.
     */
    private void initCourseRecyclerView() {
        mMyCourseAdapter = new MyCourseAdapter(R.layout.adapter_my_study_item, courseList);
        mMyCourseAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter was built on courseList, so its position indexes that same list.
                gotoHomeworkListActivity(courseList.get(position));
            }
        });
        mMyCourseAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getCourseListData(courseCategory);
            }
        }, rvCourseList);
        rvCourseList.setLayoutManager(new GridLayoutManager(getContext(), TeacherApplication.isTablet() ? 3 : 2, GridLayoutManager.VERTICAL, false));
        rvCourseList.setAdapter(mMyCourseAdapter);
        // The tag starts false and is set to true by the refresh method once a reply has been
        // applied.
        rvCourseList.setTag(false);

        mOpenMyCourseAdapter = new MyCourseAdapter(R.layout.adapter_my_study_item, openCourseList);
        mOpenMyCourseAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                gotoHomeworkListActivity(openCourseList.get(position));
            }
        });
        mOpenMyCourseAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getCourseListData(courseCategory);
            }
        }, rvOpenCourseList);
        rvOpenCourseList.setLayoutManager(new GridLayoutManager(getContext(), TeacherApplication.isTablet() ? 3 : 2, GridLayoutManager.VERTICAL, false));
        rvOpenCourseList.setAdapter(mOpenMyCourseAdapter);
        rvOpenCourseList.setTag(false);

        View emptyView = getLayoutInflater().inflate(R.layout.activity_empty_view, null);
        View openEmptyView = getLayoutInflater().inflate(R.layout.activity_empty_view, null);
        mOpenMyCourseAdapter.setEmptyView(openEmptyView);
        mMyCourseAdapter.setEmptyView(emptyView);

        // Tab 0 maps to category 1 and tab 1 to category 2 in refreshCourseTypeView.
        List<String> tabs = new ArrayList<>();
        tabs.add("专业课");
        tabs.add("公开课");
        ttAdapter = new TopTabAdapter(R.layout.course_nav_item, tabs);
        // One span in horizontal orientation lays the tabs out in a single row.
        topTabList.setLayoutManager(new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false));
        topTabList.setAdapter(ttAdapter);
        ttAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ttAdapter.setSelectPosition(position);
                refreshCourseTypeView();
            }
        });
    }

    /**
     * 跳转到课程详情界面
     *
     * @param courseBean
     */
    private void gotoHomeworkListActivity(CourseBean courseBean) {
        Intent intent = new Intent(getContext(), CourseInfoActivity.class);
        intent.putExtra("courseBean", courseBean);
        startActivity(intent);
    }

    /**
     * Clears the chosen tab's search text, swaps the visible panel and loads with that tab's
     * stored page number, which is not reset here.
     */
    private void refreshCourseTypeView() {
        if (ttAdapter.getSelectPosition() == 0) {
            courseCategory = 1;
            etCourseName.setText("");
            rlCourseList.setVisibility(View.VISIBLE);
            rlOpenCourseList.setVisibility(View.GONE);
            getCourseListData(courseCategory);
        } else {
            courseCategory = 2;
            etOpenCourseName.setText("");
            rlCourseList.setVisibility(View.GONE);
            rlOpenCourseList.setVisibility(View.VISIBLE);
            getCourseListData(courseCategory);
        }
    }

    private void requestServerData() {

    }

    /**
     * 获取开课学期列表
     */
    private void getCourseTermList() {
        Subscription subscription = apiServiceManage.getCourseTermList(TeacherApplication.getLoginToken())
                .subscribe(newSubscriber(new Action1<TermList>() {
                    @Override
                    public void call(TermList termList) {
                        int currIndex = 0;
                        courseTypeList.add(new CourseTypeBean(0, defaultTerm));
                        if (termList != null && termList.termList.size() > 0) {
                            int i = 1;
                            for (TermBean termBean : termList.termList) {
                                if (termBean.isCurrent) {
                                    currTerm = termBean.term;
                                    term = currTerm;
                                    currIndex = i;
                                }
                                courseTypeList.add(new CourseTypeBean(i, termBean.term));
                                i++;
                            }
                        }
                        initFilterDropDownView(currIndex);
                        getCourseListData(1);
                    }
                }));
        // Added to the base class's composite so this request can be unsubscribed along with the
        // others.
        mCompositeSubscription.add(subscription);
    }

    /**
     * 获取课程列表
     */
    private void getCourseListData(final int mCourseCategory) {
        final int mPageNumber;
        String mTerm = "";
        final String mCourseName;
        if (1 == mCourseCategory) {
            openOrClose(true);
            mPageNumber = pageNumber;
            mTerm = term;
            mCourseName = etCourseName.getText().toString();
            if (mPageNumber == 1) {
                mMyCourseAdapter.setEnableLoadMore(true);
            }
        } else {
            openOrClose2(true);
            mPageNumber = openPageNumber;
            mCourseName = etOpenCourseName.getText().toString();
            if (mPageNumber == 1) {
                mOpenMyCourseAdapter.setEnableLoadMore(true);
            }
        }
        Subscription subscription = apiServiceManage.queryCourseList(TeacherApplication.getLoginToken(), mPageNumber, pageSize, mCourseCategory, mTerm, mCourseName)
                .subscribe(newSubscriber(new Action1<CourseList>() {
                    @Override
                    public void call(CourseList mCourseList) {
                        if (1 == mCourseCategory) {
                            RefreshCourseList(mCourseList);
                        } else {
                            RefreshOpenClassList(mCourseList);
                        }
                    }
                }));
        mCompositeSubscription.add(subscription);
    }

    /**
     * Example with pageSize 12: page 1 returns 12 items, so the list is cleared, 12 are added and
     * pageNumber becomes 2; page 2 returns 5, so 17 items show, load-more turns off and pageNumber
     * stays 2. A null list counts as short.
     */
    private void RefreshCourseList(CourseList mCourseList) {
        if (pageNumber == 1) {
            courseList.clear();
        }
        if (mCourseList.list == null || mCourseList.list.size() < pageSize) {
            mMyCourseAdapter.setEnableLoadMore(false);
        } else {
            // 只有满页才增加pageNumber
            pageNumber++;
        }
        if (mMyCourseAdapter == null) {
            courseList = mCourseList.list;
        } else {
            if (mCourseList.list != null) {
                courseList.addAll(mCourseList.list);
            }
            mMyCourseAdapter.notifyDataSetChanged();
        }
        rvCourseList.setTag(true);
        // Ends the adapter's load-more state and stops the spinner that getCourseListData started.
        mMyCourseAdapter.loadMoreComplete();
        openOrClose(false);
    }

    /**
     * Same paging rules as RefreshCourseList, applied to openPageNumber and openCourseList.
     */
    private void RefreshOpenClassList(CourseList mCourseList) {
        if (openPageNumber == 1) {
            openCourseList.clear();
        }
        if (mCourseList.list == null || mCourseList.list.size() < pageSize) {
            mOpenMyCourseAdapter.setEnableLoadMore(false);
        } else {
            openPageNumber++;
        }
        if (mOpenMyCourseAdapter == null) {
            openCourseList = mCourseList.list;
        } else {
            if (mCourseList.list != null) {
                openCourseList.addAll(mCourseList.list);
            }
            mOpenMyCourseAdapter.notifyDataSetChanged();
        }
        rvOpenCourseList.setTag(true);
        mOpenMyCourseAdapter.loadMoreComplete();
        openOrClose2(false);
    }

    /**
     * 刷新我的课程控件
     *
     * @param falge 加载进度条开关
     */
    private void openOrClose(boolean falge) {
        // The null check matters because reset nulls the control in onDestroyView, while a reply
        // can still arrive afterwards.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(falge);
        }
    }

    /**
     * 刷新开放课程控件
     *
     * @param falge 加载进度条开关
     */
    private void openOrClose2(boolean falge) {
        if (openSwipeRefreshLayout != null) {
            openSwipeRefreshLayout.setRefreshing(falge);
        }
    }

    @Override
    public void requestError(String error) {
        super.requestError(error);
        openOrClose(false);
        openOrClose2(false);
    }

    // 筛选框选中点击事件处理
    public OnFilterDoneListener onFilterDoneListener = new OnFilterDoneListener() {
        @Override
        public void onFilterDone(int position, String positionTitle, String urlValue) {
            if (isStartFlag) {
                isStartFlag = false;
                return;
            }
            switch (position) {
                case 0:
                    if (defaultTerm.equals(positionTitle)) {
                        term = "";
                    } else {
                        term = positionTitle;
                    }
                    dropDownMenu.setPositionIndicatorText(position, positionTitle);
                    dropDownMenu.close();
                    break;
                default:
                    dropDownMenu.setPositionIndicatorText(position, positionTitle);
                    dropDownMenu.close();
                    break;
            }
            pageNumber = 1;
            getCourseListData(1);
        }
    };

    /**
     * isOpen records which box the watcher serves. All three callbacks are empty, so typing alone
     * never starts a search.
     */
    private class MyTextWatcher implements TextWatcher {
        private boolean isOpen = false;


        public MyTextWatcher(boolean isOpen) {
            this.isOpen = isOpen;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @Override
    public void UmAppDataResume() {

    }

    @Override
    public void UmAppDataPause() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
        mRxManager.clear();
    }

    /**
     * 获取屏幕信息
     */
    private void getBoxInfo() {
        // 判断是否为云版本
        if (TextUtils.isEmpty(TeacherApplication.getSchoolAddress())) {
            ToastUtil.showLong(getContext(), getString(R.string.cloud_version_not_support));
        } else {
            showLoadingDialog();
            Subscription getSourceSub = APIServiceManage.getInstance().getBoxInfo()
                    .subscribe(new Action1<BoxInfoBean>() {
                        @Override
                        public void call(BoxInfoBean mBoxInfoBean) {
                            if (mBoxInfoBean != null) {
                                CacheUtils.getInstance().getACache().put("box_info", mBoxInfoBean);
                                getClassRoomInfo();
                            } else {
                                hideLoadingDialog();
                                ToastUtil.showLong(getContext(), "未找到屏幕，无法操作");
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            hideLoadingDialog();
                            ToastUtil.showLong(getContext(), "未找到屏幕，无法操作");
                        }
                    });
            mCompositeSubscription.add(getSourceSub);
        }
    }

    /**
     * 获取教室信息
     */
    private void getClassRoomInfo() {
        // On success, stores the classroom in LanServer's static field and then opens
        // CourseToolsActivity. The dialog is hidden in every branch.
        Subscription getSourceSub = APIServiceManage.getInstance().getClassRoomInfo()
                .subscribe(new Action1<ClassRoomBean>() {
                    @Override
                    public void call(ClassRoomBean mClassRoomBean) {
                        if (mClassRoomBean != null) {
                            hideLoadingDialog();
                            LanServer.mClassRoomBean = mClassRoomBean;
                            doGoTOActivity(CourseToolsActivity.class);
                        } else {
                            hideLoadingDialog();
                            ToastUtil.showLong(getContext(), "未找到屏幕，无法操作");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideLoadingDialog();
                        ToastUtil.showLong(getContext(), "未找到屏幕，无法操作");
                    }
                });
        mCompositeSubscription.add(getSourceSub);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 开放课程搜索按钮
            case R.id.iv_open_course_search:
                openPageNumber = 1;
                getCourseListData(courseCategory);
                break;
            // 课程搜索按钮
            case R.id.iv_course_search:
                pageNumber = 1;
                getCourseListData(courseCategory);
                break;
            default:
                break;
        }
    }
}

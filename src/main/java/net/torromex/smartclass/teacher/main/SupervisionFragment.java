/*
 * Shows a two-tab list of class sessions for supervision. The live tab lists current sessions
 * filtered by room. The recorded tab lists past sessions page by page, filtered by academy,
 * evaluation status, room and query type. Requests go through APIServiceManage, and their
 * callbacks write into the shared lists that the adapters display; every subscription is added to
 * mCompositeSubscription. Both tabs need mRoomList, and the recorded tab also needs
 * mRecordAcdemyList; once these lists are loaded, the tab's drop-down menu is built and its
 * courses are requested. The search text is sent with every course request, and each tab keeps its
 * own search text, swapped on tab change. onCreateView must run first, and initView must run
 * before any course request, because those requests call the adapters that initView creates.
 */
package net.torromex.smartclass.teacher.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quamenix.info.libraryapi.net.bean.AcdemyBean;
import com.quamenix.info.libraryapi.net.bean.ClassRoomBean;
import com.quamenix.info.libraryapi.net.bean.CollegeBean;
import com.quamenix.info.libraryapi.net.bean.EmotionCourseBean;
import com.quamenix.info.libraryapi.net.bean.EmotionCourseList;
import com.quamenix.info.libraryapi.net.bean.LiveCourseBean;
import com.quamenix.info.libraryapi.net.bean.RoomsBean;
import com.welsania.libraryui.filter.DropDownMenu;
import com.welsania.libraryui.filter.interfaces.OnFilterDoneListener;

import java.util.ArrayList;
import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.classcontrol.CourseSupervisionActivity;
import net.torromex.smartclass.teacher.classcontrol.CourseSupervisionLandActivity;
import net.torromex.smartclass.teacher.main.adapter.MyRecordCourseAdapter;
import net.torromex.smartclass.teacher.main.adapter.MySupervisionAdapter;
import net.torromex.smartclass.teacher.main.adapter.SupervisionDropMenuAdapter;
import net.torromex.smartclass.teacher.main.adapter.SupervisionRecordDropMenuAdapter;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.utils.CommonScanUtil;
import net.torromex.smartclass.teacher.utils.IFragmentViewClick;
import net.torromex.smartclass.teacher.utils.ScreenUtil;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Handles its own click events for the tab switches, the search icon and the clear icon. The scan
 * button and the list items use separate listeners.
 */
public class SupervisionFragment extends BaseFragment implements View.OnClickListener, IFragmentViewClick {

    /**
     * Taken from the singleton in onCreateView. Every request in this class goes through it.
     */
    public APIServiceManage apiServiceManage;

    @InjectView(R.id.rl_switch_tab)
    LinearLayout switchTab;
    @InjectView(R.id.head_layout)
    RelativeLayout head_layout;
    @InjectView(R.id.rl_left_tab)
    RelativeLayout leftTab;
    @InjectView(R.id.rl_right_tab)
    RelativeLayout rightTab;
    @InjectView(R.id.id_tv_tab_left)
    TextView tvTabLeft;
    @InjectView(R.id.id_tv_tab_right)
    TextView tvTabRight;
    @InjectView(R.id.et_room_name)
    EditText etRoomName;
    @InjectView(R.id.iv_search_room_name)
    ImageView ivSearchRoomName;
    @InjectView(R.id.iv_clear_room_name)
    ImageView ivClearRoomName;

    @InjectView(R.id.live_drop_down_menu)
    DropDownMenu liveDropDownMenu;

    @InjectView(R.id.record_drop_down_menu)
    DropDownMenu recordDropDownMenu;

    @InjectView(R.id.rl_input_room_name)
    RelativeLayout rlInputRoomName;

    @InjectView(R.id.live_swipe_refresh_widget)
    SwipeRefreshLayout liveSwipeRefreshLayout;

    @InjectView(R.id.record_swipe_refresh_widget)
    SwipeRefreshLayout recordSwipeRefreshLayout;

    @InjectView(R.id.rl_supervision_view_scan)
    RelativeLayout rlScan;

    @InjectView(R.id.live_course_list_view)
    RecyclerView rlLiveCourseList;

    @InjectView(R.id.record_course_list_view)
    RecyclerView rlRecordCourseList;


    private View view;
    private Context mContext;

    /**
     * Decides which tab receives search, clear and refresh actions and which drop-down menu is
     * shown. It starts on the live tab, so the first load in initViewData fills the live list.
     */
    private boolean isLiveTab = true;//true是左边的直播 false是右边的录播

    /**
     * Holds the search text of the tab that is not showing. resetOtherTabs swaps it with the
     * search box content whenever the tab really changes.
     */
    private String lastSearchName = "";

    /**
     * Each adapter is built over one of the list fields below. Callbacks therefore change those
     * lists in place with clear and addAll and then notify the adapter, instead of assigning new
     * lists.
     */
    public MySupervisionAdapter mLiveCourseAdapter;//直播看任务在线
    public SupervisionDropMenuAdapter liveDropMenuAdapter;//直播下拉
    public SupervisionRecordDropMenuAdapter recordDropMenuAdapter; //录播下拉

    public MyRecordCourseAdapter mRecordCourseAdapter;//录播任务
    /**
     * The live request carries no page number. This value is read only by getLiveCourseList, to
     * decide whether to re-enable load-more.
     */
    private int livePageNumber = 1;
    /**
     * A 1-based page number sent with each recorded-course request. Load-more increments it, and a
     * search, a filter change, a clear or a refresh sets it back to 1, so that page 1 replaces the
     * list.
     */
    private volatile int recordPageNumber = 1;

    /**
     * Starting titles for the four columns of the recorded drop-down menu. Column positions 0 to 3
     * match the branches of onRecordFilterDoneListener.
     */
    public String[] specialtyTitles = {"全部院系", "全部视频", "全部教室", "全部日期"};

    public List<CollegeBean> collegeList = new ArrayList<>();
    public List<ClassRoomBean> classRoomList = new ArrayList<>();
    public List<LiveCourseBean> liveCourseList = new ArrayList<>();//任务列表
    public List<EmotionCourseBean> recordCourseList = new ArrayList<>();

    /**
     * Holds only buildings whose room list is non-empty. The live and the recorded drop-down
     * adapters receive this same list object.
     */
    private List<RoomsBean> mRoomList = new ArrayList<>();
    private List<AcdemyBean> mRecordAcdemyList = new ArrayList<>();

    private int liveBuildingId = 0;
    /**
     * Changed only by column 0 of the live filter. It is sent with each live request together with
     * liveBuildingId.
     */
    private int liveRoomId = 0;

    /**
     * The four recorded-course filters, set by drop-down columns 0, 1, 2 and 3 in that order. All
     * four are sent with each recorded request.
     */
    private int acdemyId = 0;
    private int evaluateStatus = 0;
    private int recordRoomId = 0;
    private int queryType = 0;

    /**
     * A recorded page with fewer rows than this is treated as the last page. The request itself
     * asks for 10 rows per page, the same number.
     */
    private final int PAGE_SIZE = 10;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // ButterKnife.inject below needs this inflated root, because it looks up each view ID
        // inside it.
        view = inflater.inflate(R.layout.fragment_supervision, null, false);
        mContext = getContext();
        ButterKnife.inject(this, view);
        apiServiceManage = APIServiceManage.getInstance();
        return view;
    }

    @Override
    public void findView() {

    }

    @Override
    public void initView() {
        // The swipe listeners and the adapters are set up here, before registerEvents and
        // initViewData can trigger any request that uses them.
        initSwipeRefreshLayout();
        initCourseRecyclerView();
        if (TeacherApplication.isTablet()) {
            head_layout.setBackgroundResource(R.color.white);
        }
    }

    @Override
    public void registerEvents() {
        leftTab.setOnClickListener(this);
        rightTab.setOnClickListener(this);
        ivSearchRoomName.setOnClickListener(this);
        ivClearRoomName.setOnClickListener(this);
        // The scan button gets its own listener, so its ID never reaches the switch in onClick.
        rlScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonScanUtil.startCamera(getActivity());
            }
        });
        etRoomName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the box holds text. The isShown checks skip
                // setting a visibility the icon already has.
                if (s.toString().length() > 0 && !ivClearRoomName.isShown()) {
                    ivClearRoomName.setVisibility(View.VISIBLE);
                } else if (s.toString().length() <= 0 && ivClearRoomName.isShown()) {
                    ivClearRoomName.setVisibility(View.GONE);
                }
            }
        });

        etRoomName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Accepts the keyboard's search action or a hardware Enter key; event is null for
                // plain editor actions, hence the null check. Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Only the recorded list is paged, so only its page number goes back to 1 to
                    // start the new search from the first page.
                    if (!isLiveTab) {
                        recordPageNumber = 1;
                    }
                    getRoomListData();
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void initViewData() {
        // Starts the chain room list → live menu → live courses, because isLiveTab is true at
        // first.
        getListRoom();
    }

    private void initSwipeRefreshLayout() {
        liveSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        recordSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // A refresh reloads only the courses if the prerequisite list is already loaded. Otherwise
        // it reloads that list, and its callback then loads the courses and stops the spinner.
        liveSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mRoomList.size() > 0) {
                    livePageNumber = 1;
                    getLiveCourseList();
                } else {
                    getListRoom();
                }
            }
        });

        recordSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mRecordAcdemyList.size() > 0) {
                    recordPageNumber = 1;
                    getRecordCourseList();
                } else {
                    getRecordListRoom();
                }
            }
        });
    }

    /**
     * Builds the live menu once. Later room reloads change mRoomList in place but do not rebuild
     * the adapter.
     */
    private void initFilterDropDownView() {
        if (liveDropMenuAdapter == null) {
            liveDropMenuAdapter = new SupervisionDropMenuAdapter(getContext(), mRoomList, 0, onFilterDoneListener);
            liveDropDownMenu.setMenuAdapter(liveDropMenuAdapter);
        }
    }

    /**
     * Built once, like the live menu. It receives both the academy list and the room list, so it
     * must be called only after both are loaded, as the two callers make sure.
     */
    private void initRecordFilterDropDownView() {
        if (recordDropMenuAdapter == null) {
            recordDropMenuAdapter = new SupervisionRecordDropMenuAdapter(getContext(), specialtyTitles,
                    mRecordAcdemyList, mRoomList, onRecordFilterDoneListener);
            recordDropDownMenu.setMenuAdapter(recordDropMenuAdapter);
        }
    }

    /**
     * 初始化教室下拉列表
     */
    private void getListRoom() {
        // The loading dialog stays up through the follow-up course request, whose callback hides
        // it. It is hidden here only when no usable rooms came back.
        showLoadingDialog();
        Subscription subscription = apiServiceManage.getListWithRoom(TeacherApplication.getToken())
                .subscribe(newSubscriber(new Action1<List<RoomsBean>>() {
                    @Override
                    public void call(List<RoomsBean> roomList) {
                        mRoomList.clear();
                        if (roomList != null && roomList.size() > 0) {
                            for (RoomsBean roomsBeans : roomList) {
                                // Buildings with a null or empty rooms list are dropped. For
                                // example, a response of three buildings where one has no rooms
                                // leaves mRoomList with two entries.
                                if (roomsBeans.rooms != null && roomsBeans.rooms.size() > 0) {
                                    mRoomList.add(roomsBeans);
                                }
                            }
                        }
                        if (mRoomList.size() > 0) {
                            // The callback goes on to the tab that is active when the response
                            // arrives, which may differ from the tab that sent the request.
                            if (isLiveTab) {
                                initFilterDropDownView();
                                getLiveCourseList();
                            } else {
                                initRecordFilterDropDownView();
                                getRecordCourseList();
                            }
                        } else {
                            hideLoadingDialog();
                            if (isLiveTab) {
                                liveSwipeRefreshLayout.setRefreshing(false);
                            } else {
                                recordSwipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    }
                }));
        mCompositeSubscription.add(subscription);
    }

    /**
     * 初始化院系下拉
     */
    private void getRecordListRoom() {
        showLoadingDialog();
        Subscription subscription = apiServiceManage.getUserAcdemy(TeacherApplication.getToken())
                .subscribe(newSubscriber(new Action1<List<AcdemyBean>>() {
                    @Override
                    public void call(List<AcdemyBean> acdemyList) {
                        // An empty or null academy list stops here, with the recorded spinner
                        // turned off and no course request.
                        mRecordAcdemyList.clear();
                        if (acdemyList != null && acdemyList.size() > 0) {
                            mRecordAcdemyList.addAll(acdemyList);
                            if (mRoomList.size() > 0) {
                                initRecordFilterDropDownView();
                                getRecordCourseList();
                            } else {
                                // If no rooms are loaded yet, getListRoom fetches them. Its
                                // callback sees isLiveTab false and builds the recorded menu and
                                // loads recorded courses, so both prerequisites end up loaded.
                                getListRoom();
                            }
                        } else {
                            hideLoadingDialog();
                            recordSwipeRefreshLayout.setRefreshing(false);
                        }

                    }
                }));
        mCompositeSubscription.add(subscription);
    }

    /**
     * 获取教室直播在线课程列表
     */
    private void getLiveCourseList() {
        showLoadingDialog();
        // On a fresh load, load-more is enabled again on the live adapter. No load-more listener
        // is set on that adapter in this class.
        if (livePageNumber == 1) {
            mLiveCourseAdapter.setEnableLoadMore(true);
        }
        // Sends the building, the room and the current search text. The callback replaces the
        // whole live list with the response, and an empty or null response leaves the list empty.
        Subscription subscription = apiServiceManage.getLiveCourse(TeacherApplication.getToken(),
                liveBuildingId, liveRoomId, etRoomName.getText().toString())
                .subscribe(newSubscriber(new Action1<List<LiveCourseBean>>() {

                    @Override
                    public void call(List<LiveCourseBean> acdemyList) {
                        liveCourseList.clear();
                        if (acdemyList != null && acdemyList.size() > 0) {
                            liveCourseList.addAll(acdemyList);
                        }
                        mLiveCourseAdapter.notifyDataSetChanged();
                        liveSwipeRefreshLayout.setRefreshing(false);
                        hideLoadingDialog();
                    }
                }));
        mCompositeSubscription.add(subscription);
    }

    /**
     * Tracks the recorded request in progress. A new request removes it from
     * mCompositeSubscription before starting, so only the newest recorded request is tracked
     * there.
     */
    private Subscription subscriptionRecord;

    /**
     * 录播任务的网络请求
     */
    private void getRecordCourseList() {
        showLoadingDialog();
        if (recordPageNumber == 1) {
            mRecordCourseAdapter.setEnableLoadMore(true);
        }
        if (subscriptionRecord != null) {
            mCompositeSubscription.remove(subscriptionRecord);
            subscriptionRecord = null;
        }
        subscriptionRecord = apiServiceManage.getEmotionCourse(TeacherApplication.getToken(),
                acdemyId, etRoomName.getText().toString(), evaluateStatus,
                recordRoomId, queryType, recordPageNumber, 10)
                .subscribe(newSubscriber(new Action1<EmotionCourseList>() {

                    @Override
                    public void call(EmotionCourseList acdemyList) {
                        // Cleared on response, so the next call finds no request to remove.
                        subscriptionRecord = null;
                        // Page 1 replaces the list and later pages append to it. For example, page
                        // 1 with 10 rows gives 10 items and keeps load-more on. Load-more then
                        // asks for page 2; 4 rows give 14 items, and since 4 < 10 load-more is
                        // turned off.
                        if (recordPageNumber == 1) {
                            recordCourseList.clear();
                        }

                        if (acdemyList.records != null && acdemyList.records.size() > 0) {
                            recordCourseList.addAll(acdemyList.records);
                            mRecordCourseAdapter.notifyDataSetChanged();
                        } else if (recordPageNumber == 1) {
                            mRecordCourseAdapter.notifyDataSetChanged();
                        }
                        // A null records list does not turn load-more off; only a short non-null
                        // page does.
                        if (acdemyList.records != null && acdemyList.records.size() < PAGE_SIZE) {
                            mRecordCourseAdapter.setEnableLoadMore(false);
                        }
                        // Ends the load-more footer's loading state on every response. Without
                        // this call, the adapter would keep waiting for the page requested by
                        // onLoadMoreRequested.
                        mRecordCourseAdapter.loadMoreComplete();
                        recordSwipeRefreshLayout.setRefreshing(false);
                        hideLoadingDialog();
                    }
                }));
        mCompositeSubscription.add(subscriptionRecord);
    }

    /**
     * 课程列表展示
     */
    private void initCourseRecyclerView() {
        /**
         * 直播在线课程
         */
        mLiveCourseAdapter = new MySupervisionAdapter(R.layout.adapter_supervision_item, liveCourseList);
        mLiveCourseAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position is checked against the data size before get. Only an in-range,
                // non-null bean opens the detail screen.
                if (position < liveCourseList.size()) {
                    //进入直播详情
                    LiveCourseBean myCourseBean = liveCourseList.get(position);
                    if (myCourseBean != null) {
                        // Tablets open the landscape detail activity and phones the portrait one.
                        // The isLive extra tells the detail screen which of the two bean extras to
                        // read.
                        Intent intent = new Intent(mContext, TeacherApplication.isTablet() ? CourseSupervisionLandActivity.class : CourseSupervisionActivity.class);
                        intent.putExtra("isLive", true);
                        intent.putExtra("LiveCourse", myCourseBean);
                        mContext.startActivity(intent);
                    }
                }
            }
        });

        mLiveCourseAdapter.setEnableLoadMore(false);
        // The grid has 3 columns on tablets and 2 on phones. The recorded list below uses the same
        // rule.
        rlLiveCourseList.setLayoutManager(new GridLayoutManager(getContext(), TeacherApplication.isTablet() ? 3 : 2, GridLayoutManager.VERTICAL, false));
        rlLiveCourseList.setAdapter(mLiveCourseAdapter);
        rlLiveCourseList.setTag(false);

        /**
         *  最近录播的课程
         */
        mRecordCourseAdapter = new MyRecordCourseAdapter(R.layout.adapter_record_course_item, recordCourseList);
        mRecordCourseAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                //进入录播详情
                if (position < recordCourseList.size()) {
                    EmotionCourseBean myCourseBean = recordCourseList.get(position);
                    if (myCourseBean != null) {
                        Intent intent = new Intent(mContext, TeacherApplication.isTablet() ? CourseSupervisionLandActivity.class : CourseSupervisionActivity.class);
                        intent.putExtra("isLive", false);
                        intent.putExtra("EmotionCourse", myCourseBean);
                        mContext.startActivity(intent);
                    }
                }
            }
        });
        // Only the recorded list pages. Each scroll to the end asks for the next page, and
        // getRecordCourseList turns this off once a short page arrives.
        mRecordCourseAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                recordPageNumber++;
                getRecordCourseList();
            }
        }, rlRecordCourseList);
        rlRecordCourseList.setLayoutManager(new GridLayoutManager(getContext(), TeacherApplication.isTablet() ? 3 : 2, GridLayoutManager.VERTICAL, false));
        rlRecordCourseList.setAdapter(mRecordCourseAdapter);
        rlRecordCourseList.setTag(false);

        // Two separate empty views are inflated because a View can have only one parent, and each
        // adapter attaches its own.
        View emptyView = getLayoutInflater().inflate(R.layout.activity_empty_view, null);
        View openEmptyView = getLayoutInflater().inflate(R.layout.activity_empty_view, null);
        mLiveCourseAdapter.setEmptyView(openEmptyView);
        mRecordCourseAdapter.setEmptyView(emptyView);
    }

    private void resetOtherTabs(boolean isLive) {
        // The search texts are swapped only on a real tab change, so tapping the active tab keeps
        // the text. For example, with "A" in the box and "B" remembered, switching tabs shows "B"
        // and remembers "A". setText also fires the watcher, which updates the clear icon.
        if (isLiveTab != isLive) {
            String temp = etRoomName.getText().toString();
            etRoomName.setText(lastSearchName);
            if (!TextUtils.isEmpty(lastSearchName)) {
                etRoomName.setSelection(lastSearchName.length());
            }
            lastSearchName = temp;
        }
        // Lists that are already loaded are not reloaded here. The list shown keeps its last
        // results even if the swapped search text differs from the text used for them.
        isLiveTab = isLive;

        if (isLiveTab) {
            etRoomName.setHint("请输入教室名称");
            // Stops the hidden tab's spinner, so a refresh left running there is not still showing
            // when the user returns.
            recordSwipeRefreshLayout.setRefreshing(false);
            switchTab.setBackgroundResource(R.mipmap.bg_switch_left);
            tvTabLeft.setTextColor(TeacherApplication.isTablet() ? getResources().getColor(R.color.white)
                    : getResources().getColor(R.color.text_default));
            tvTabRight.setTextColor(getResources().getColor(R.color.orange));
            recordDropDownMenu.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) rlInputRoomName.getLayoutParams();
            // The search box is shifted right by 100dp on the live tab and by 15dp on the recorded
            // tab below, next to that tab's drop-down menu.
            marginLayoutParams.leftMargin = ScreenUtil.dip2px(mContext, 100);
            rlInputRoomName.setLayoutParams(marginLayoutParams);
            liveDropDownMenu.setVisibility(View.VISIBLE);
            // Data is loaded lazily: the room list and live menu are requested only if either is
            // missing.
            if (mRoomList.size() <= 0 || liveDropMenuAdapter == null) {
                getListRoom();
            }
        } else {
            etRoomName.setHint("请输入教师/课程名称");
            liveSwipeRefreshLayout.setRefreshing(false);
            switchTab.setBackgroundResource(R.mipmap.bg_switch_right);
            tvTabLeft.setTextColor(getResources().getColor(R.color.orange));
            tvTabRight.setTextColor(TeacherApplication.isTablet() ? getResources().getColor(R.color.white)
                    : getResources().getColor(R.color.text_default));
            liveDropDownMenu.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) rlInputRoomName.getLayoutParams();
            marginLayoutParams.leftMargin = ScreenUtil.dip2px(mContext, 15);
            rlInputRoomName.setLayoutParams(marginLayoutParams);
            recordDropDownMenu.setVisibility(View.VISIBLE);
            // The academy list is requested if it or the recorded menu is missing. Its callback
            // also fetches rooms when they are not loaded yet.
            if (mRecordAcdemyList.size() <= 0 || recordDropMenuAdapter == null) {
                getRecordListRoom();
            }
        }
    }

    /**
     * Sends the active tab's request with the current search text. It leaves page numbers as they
     * are, so callers reset them first when needed.
     */
    private void getRoomListData() {
        if (isLiveTab) {
            getLiveCourseList();
        } else {
            getRecordCourseList();
        }
    }


    @Override
    public void UmAppDataResume() {

    }

    @Override
    public void UmAppDataPause() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_left_tab://直播任务
                resetOtherTabs(true);
                break;
            case R.id.rl_right_tab:
                resetOtherTabs(false);
                break;
            // Clearing resets both page numbers and reloads only the active tab with an empty
            // search. setText("") also makes the watcher hide the clear icon.
            case R.id.iv_clear_room_name:
                etRoomName.setText("");
                livePageNumber = 1;
                recordPageNumber = 1;
                getRoomListData();
                break;
        }
    }

    @Override
    public void onViewClick(View view) {

    }

    /**
     * Only column 0 (the room column) changes the query. The column title and the menu close are
     * always updated, even when the choice did not change.
     */
    public OnFilterDoneListener onFilterDoneListener = new OnFilterDoneListener() {

        @Override
        public void onFilterDone(int position, String roomName, String roomId) {
            liveDropDownMenu.setPositionIndicatorText(position, roomName);
            liveDropDownMenu.close();
            if (position == 0) {
                // Reloads only when the room ID really changes. roomId must be a decimal integer,
                // or Integer.parseInt throws NumberFormatException.
                if (liveRoomId != Integer.parseInt(roomId)) {
                    liveRoomId = Integer.parseInt(roomId);
                    livePageNumber = 1;
                    getLiveCourseList();
                }
            }
        }
    };

    /**
     * Columns 0 to 3 set acdemyId, evaluateStatus, recordRoomId and queryType. Each branch reloads
     * from page 1 only if its value changed; other positions only update the title.
     */
    public OnFilterDoneListener onRecordFilterDoneListener = new OnFilterDoneListener() {

        @Override
        public void onFilterDone(int position, String positionTitle, String id) {
            recordDropDownMenu.setPositionIndicatorText(position, positionTitle);
            recordDropDownMenu.close();
            if (position == 0) {
                if (acdemyId != Integer.parseInt(id)) {
                    acdemyId = Integer.parseInt(id);
                    recordPageNumber = 1;
                    getRecordCourseList();
                }
            } else if (1 == position) {
                if (evaluateStatus != Integer.parseInt(id)) {
                    evaluateStatus = Integer.parseInt(id);
                    recordPageNumber = 1;
                    getRecordCourseList();
                }
            } else if (2 == position) {
                if (recordRoomId != Integer.parseInt(id)) {
                    recordRoomId = Integer.parseInt(id);
                    recordPageNumber = 1;
                    getRecordCourseList();
                }
            } else if (3 == position) {
                if (queryType != Integer.parseInt(id)) {
                    queryType = Integer.parseInt(id);
                    recordPageNumber = 1;
                    getRecordCourseList();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs the injector's reset, which nulls every injected view field of this fragment.
        ButterKnife.reset(this);
    }
}

/*
 * Shows the teacher's current courses in a list and turns a tap into either entering a running
 * class or opening the classroom tools. The list is reloaded on resume, on pull-to-refresh, on a
 * configuration change and on the class start and end bus events. Each reload keeps one
 * placeholder entry at the end. The fragment shares state through static LanServer fields and
 * TeacherApplication setters. Requests are chained: box lookup leads to classroom lookup, and
 * store lookup leads to a content-id lookup. Each subscription is added to the inherited
 * mCompositeSubscription.
 */
package net.torromex.smartclass.teacher.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quamenix.info.libraryapi.RxEvent.RxManager;
import com.quamenix.info.libraryapi.net.bean.BoxInfoBean;
import com.quamenix.info.libraryapi.net.bean.ClassRoomBean;
import com.quamenix.info.libraryapi.net.bean.CourseReviewBean;
import com.quamenix.info.libraryapi.net.bean.CourseTeachingBean;
import com.quamenix.info.libraryapi.net.bean.StoreInfo;
import com.welsania.libraryutils.ZZSPUtil;

import java.util.ArrayList;
import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.classcontrol.main.ClassMainActivity;
import net.torromex.smartclass.teacher.homework.CourseToolsActivity;
import net.torromex.smartclass.teacher.main.adapter.CourseListAdapter;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.net.bean.JWStoreInfo;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.utils.CacheUtils;
import net.torromex.smartclass.teacher.utils.CommonScanUtil;
import net.torromex.smartclass.teacher.utils.NetUtil;
import net.torromex.smartclass.teacher.utils.RecordHelper;
import net.torromex.smartclass.teacher.utils.SPUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;
import net.torromex.smartclass.teacher.view.gourpingmember.guideview.Guide;
import net.torromex.smartclass.teacher.view.gourpingmember.guideview.GuideBuilder;
import net.torromex.smartclass.teacher.view.gourpingmember.guideview.InteractionGuide;
import net.torromex.smartclass.teacher.view.gourpingmember.guideview.OnGuideDismissListener;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 课程回顾界面
 */
public class CourseReviewFragment extends BaseFragment implements View.OnClickListener {

    public StoreInfo mStoreInfo;
    public View rootView;
    public int pageNumber = 1;
    /**
     * Defaults to 10 and is raised to 20 by findView on tablets.
     */
    public int pageSize = 10;
    public APIServiceManage apiServiceManage;
    public String mKeyWord = "";
    /**
     * Bus used to receive request_errro, event_start_class and event_end_class, and to post events
     * after a class is entered.
     */
    public RxManager mRxManager = new RxManager();
    @InjectView(R.id.tv_title)
    TextView tv_title;
    @InjectView(R.id.head_layout)
    RelativeLayout head_layout;
    @InjectView(R.id.bg_layout)
    LinearLayout mContentView;
    @InjectView(R.id.btn_scan)
    ImageButton btnScan;
    @InjectView(R.id.btn_interaction)
    ImageButton btnInteraction;
    @InjectView(R.id.view_scan)
    RelativeLayout rlScan;
    @InjectView(R.id.view_interaction)
    RelativeLayout rlInteraction;
    @InjectView(R.id.mRefreshFilterContentView)
    SwipeRefreshLayout mRefreshFilterContentView;
    @InjectView(R.id.rv_my_course_list)
    RecyclerView rvMyCourseList;
    private CourseListAdapter myCourseAdapter;
    /**
     * Backing list handed to the adapter, which reads it by position. Every reload appends a
     * CourseTeachingBean(-1) after the fetched courses, so that entry always stays last.
     */
    private List<CourseTeachingBean> myCourseBeanList = new ArrayList<>();
    /**
     * Set by showGuideView and dismissed either by the guide's own component or when the fragment
     * is hidden.
     */
    private Guide guideView;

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
        // rootView survives onDestroyView, so a second call reuses it. It is detached from any old
        // parent first, because Android refuses to add a view that already has a parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_course_review, null, false);
        }
        // Injection runs on every call because onDestroyView resets the injected fields.
        ButterKnife.inject(this, rootView);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only on phones, and only while the interaction guide has not been completed, does hiding
        // the fragment close an open guide.
        if (!TeacherApplication.isTablet())
        {
            boolean isShowInteraction = (boolean) ZZSPUtil.get(getContext(), "show_guide_interaction", false);
            if (!isShowInteraction) {
                if (hidden) {
                    if (guideView != null) {
                        guideView.dismiss();
                    }
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Highlights btnInteraction over a dimmed overlay with alpha 175. Auto-dismiss and outside
     * touches are off, so the guide closes only through the InteractionGuide callback or
     * onHiddenChanged. That callback also stores show_guide_interaction as true, which stops
     * onHiddenChanged from acting afterwards.
     */
    public void showGuideView() {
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
        //遮罩层内容
        builder.addComponent(new InteractionGuide(new OnGuideDismissListener() {
            @Override
            public void onDismiss() {
                guideView.dismiss();
                ZZSPUtil.put(getContext(), "show_guide_interaction", true);
            }
        }));

        // guideView is assigned before show, so the component's dismiss callback finds it set.
        guideView = builder.createGuide();
        guideView.setShouldCheckLocInWindow(true);
        guideView.show(getActivity());
    }

    @Override
    public void findView() {
        // Tablet layout uses 20 items per page, a landscape top-bar colour and dark title text,
        // and hides the notification bar, the scan row and the interaction button.
        if (TeacherApplication.isTablet()) {
            pageSize = 20;
            head_layout.setBackgroundResource(R.color.view_topbar_landscape_color);
            tv_title.setTextColor(0xff091930);
            rootView.findViewById(R.id.notification_bar_layout).setVisibility(View.GONE);
            rlScan.setVisibility(View.GONE);
            btnInteraction.setVisibility(View.GONE);
        }
    }

    @Override
    public void initView() {
        tv_title.setText("互动课堂");
        // The interaction row is hidden for the teacher_cloud login type or when the inherited
        // isTablet flag is set.
        if ("teacher_cloud".equals(CacheUtils.getInstance().getACache().getAsString("common_teacher_login_type"))
                || isTablet) {
            rlInteraction.setVisibility(View.GONE);
        }
        mRefreshFilterContentView.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        //设置下拉刷新监听
        mRefreshFilterContentView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getTeachingCourseList();
            }
        });
    }

    @Override
    public void registerEvents() {
        rlScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonScanUtil.startCamera(getActivity());
            }
        });
        rlInteraction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBoxInfo();
            }
        });
        // Touching the content area moves focus to it. Returning false leaves the event
        // unconsumed, so normal touch handling still runs.
        mContentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mContentView.setFocusable(true);
                mContentView.setFocusableInTouchMode(true);
                mContentView.requestFocus();
                return false;
            }
        });
    }

    @Override
    public void initViewData() {
        // The event names must match the posting side exactly, including the spelling of
        // request_errro. This handler ends both the loading dialog and the refresh spinner.
        mRxManager.on("request_errro", new Action1<Object>() {
            @Override
            public void call(Object o) {
                hideLoadingDialog();
                mRefreshFilterContentView.setRefreshing(false);
            }
        });
        mRxManager.on("event_end_class", new Action1<Object>() {
            @Override
            public void call(Object o) {
                getTeachingCourseList();
            }
        });
        mRxManager.on("event_start_class", new Action1<Object>() {
            @Override
            public void call(Object o) {
                getTeachingCourseList();
            }
        });
        // The placeholder is added before the first request returns, so the list starts with that
        // single entry.
        myCourseBeanList.add(new CourseTeachingBean(-1));
        myCourseAdapter = new CourseListAdapter(R.layout.adapter_course_review_item,myCourseBeanList);
        myCourseAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A tap on a real course (courseId above zero) enters it by its snapshotId. Any
                // other tap opens the tools directly when a snapshot is already set. Without a
                // snapshot, it needs a school address and then goes through getBoxInfo, or it
                // shows a toast if the address is empty.
                CourseTeachingBean myCourseBean = myCourseBeanList.get(position);
                if (myCourseBean.courseId > 0) {
                    getCourseInfo(myCourseBean.snapshotId);
                } else {
                    if (LanServer.mSnapshotId > 0) {
                        doGoTOActivity(CourseToolsActivity.class);
                    } else {
                        if (TextUtils.isEmpty(TeacherApplication.getSchoolAddress())) {
                            ToastUtil.showShort(getContext(),"未获取到上课课程信息，无法使用！");
                        } else {
                            getBoxInfo();
                        }
                    }
                }
            }
        });
        // Two columns on tablets, one on phones.
        rvMyCourseList.setLayoutManager(new GridLayoutManager(getContext(),TeacherApplication.isTablet()?2:1
                ,GridLayoutManager.VERTICAL,false));
        rvMyCourseList.setAdapter(myCourseAdapter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reloads the list after every configuration change, such as a rotation.
        getTeachingCourseList();
    }


    /**
     * On success the list is rebuilt from scratch: clear, add the results, then add the
     * placeholder. Three courses give four entries, and a null or empty result leaves only the
     * placeholder. The error path only hides the dialog and leaves any refresh spinner running.
     */
    private void getTeachingCourseList() {
        showLoadingDialog();
        Subscription getSourceSub = APIServiceManage.getInstance().getCourseTeaching(TeacherApplication.getLoginToken())
                .subscribe(new Action1<List<CourseTeachingBean>>() {
                    @Override
                    public void call(List<CourseTeachingBean> courseTeachingBeanList) {
                        hideLoadingDialog();
                        mRefreshFilterContentView.setRefreshing(false);
                        myCourseBeanList.clear();
                        if (courseTeachingBeanList!=null && courseTeachingBeanList.size()>0) {
                            myCourseBeanList.addAll(courseTeachingBeanList);
                        }
                        myCourseBeanList.add(new CourseTeachingBean(-1));
                        myCourseAdapter.notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideLoadingDialog();
                    }
                });
        // Tracked in the inherited composite so it is handled together with the fragment's other
        // requests.
        mCompositeSubscription.add(getSourceSub);

    }

    /**
     * First step of opening the tools without a course. A returned box is cached under box_info,
     * and LanServer is cleaned before its box id and group are set. A box id of 7 gives the group
     * "vice_7". The loading dialog stays up until getClassRoomInfo answers. A null box hides the
     * dialog and shows a toast.
     */
    private void getBoxInfo() {
        showLoadingDialog();
        Subscription getSourceSub = APIServiceManage.getInstance().getBoxInfo()
                .subscribe(newSubscriber(new Action1<BoxInfoBean>() {
                    @Override
                    public void call(BoxInfoBean mBoxInfoBean) {
                        if (mBoxInfoBean != null) {
                            CacheUtils.getInstance().getACache().put("box_info", mBoxInfoBean);
                            LanServer.clean();
                            LanServer.RainBoxId = mBoxInfoBean.boxId;
                            LanServer.mGroup = "vice_" + mBoxInfoBean.boxId;
                            getClassRoomInfo();
                        } else {
                            hideLoadingDialog();
                            ToastUtil.showLong(getContext(),"未找到屏幕，无法操作");
                        }
                    }
                }));
        mCompositeSubscription.add(getSourceSub);
    }

    /**
     * Enters a running class from its snapshot id. Without the assistant right it only warns.
     * Status 2 means the class has ended, so it warns and reloads the list.
     */
    private void getCourseInfo(long id) {
        showLoadingDialog();
        Subscription getStoreSub = APIServiceManage.getInstance().getStore(id).subscribe(newSubscriber(new Action1<JWStoreInfo>() {
            @Override
            public void call(JWStoreInfo storeInfo) {
                hideLoadingDialog();
                if(!storeInfo.appAssistant){
                    ToastUtil.showWarnToast(getContext(),"您没有使用授课助手权限");
                }else {
                    if (storeInfo.status == 2) {
                        ToastUtil.showWarnToast(getContext(),"课堂已结束，无法进入课堂");
                        getTeachingCourseList();
                        return;
                    }
                    // Reuses the application's BoxInfoBean when there is one, otherwise a new one.
                    // It then overwrites the address and id and caches the result under box_info.
                    BoxInfoBean boxInfoBean = TeacherApplication.getBoxInfoBean();
                    if (boxInfoBean == null) {
                        boxInfoBean = new BoxInfoBean();
                    }
                    boxInfoBean.serverAddress = storeInfo.socketServer;
                    boxInfoBean.boxId = storeInfo.boxId;
                    CacheUtils.getInstance().getACache().put("box_info", boxInfoBean);
                    // The LanServer statics, token and school fields are all set before joinGroup
                    // below, so the group join runs after these values are assigned.
                    LanServer.mSnapshotId = id;
                    LanServer.mQrcodeStr = storeInfo.qrCodeStr;
                    LanServer.SOCKET_URL = storeInfo.socketServer;
                    LanServer.RainBoxId = storeInfo.boxId;
                    LanServer.mGroup = storeInfo.group;
                    LanServer.mCode = storeInfo.code;
                    TeacherApplication.setToken(storeInfo.token);
                    CacheUtils.getInstance().putEncrypt("constant_teacher_token_abcdefgbsf", storeInfo.token);
                    TeacherApplication.setSchoolId(storeInfo.schoolId);
                    TeacherApplication.setSchoolName(storeInfo.schoolName);
                    LanServer.teacherName = storeInfo.teacherName;
                    // A recording class stores "true" and record state 0. Otherwise it stores
                    // "false" and state -1. The pref value is stored as a string, not a boolean.
                    String isRecord = "false";
                    if (storeInfo.record) {
                        isRecord = "true";
                        LanServer.hasRecord = true;
                        RecordHelper.getInstance().setRecordState(0);
                    } else {
                        LanServer.hasRecord = false;
                        RecordHelper.getInstance().setRecordState(-1);
                    }
                    SPUtil.getInstance().put("isRecord", isRecord);
                    LanServer.clean();
                    LanServer.getInstance().joinGroup(TeacherApplication.getTeacherApplication());
                    // The API manager is reset after the new token is set and before
                    // getCurrentContentId is requested.
                    APIServiceManage.getInstance().cleanAPIServiceManage();
                    mCompositeSubscription.add(APIServiceManage.getInstance().getCurrentContentId(LanServer.mSnapshotId).subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long result) {
                            // The returned content id is passed as the restart extra, and the
                            // screen is opened as a started class that is not a resource view.
                            Intent intent = new Intent(TeacherApplication.getTeacherApplication(), ClassMainActivity.class);
                            intent.putExtra("restart", result);
                            intent.putExtra("isStart", true);
                            intent.putExtra("isRes",false);
                            startActivity(intent);
                            mRxManager.post("event_qr_code_success", "success");
                        }
                    }, new Action1<Throwable>() {
                        // A failed content-id request shows the error and, as the scan screens
                        // do, still opens the class screen. The loading dialog was already hidden
                        // above.
                        @Override
                        public void call(Throwable throwable) {
                            NetUtil.throwableError(throwable, getContext());
                            startActivity(new Intent(TeacherApplication.getTeacherApplication(), ClassMainActivity.class));
                            mRxManager.post("event_qr_code_success", "success");
                        }
                    }));
                    // Posted as soon as the content-id request is subscribed, without waiting for
                    // its result.
                    mRxManager.post("event_debug_info","");
                }
            }
        }));
        mCompositeSubscription.add(getStoreSub);
    }

    /**
     * Second step after getBoxInfo. A returned classroom is stored in LanServer, the group is
     * joined and the tools screen opens. Both branches hide the dialog that getBoxInfo opened.
     */
    private void getClassRoomInfo() {
        Subscription getSourceSub = APIServiceManage.getInstance().getClassRoomInfo()
                .subscribe(newSubscriber(new Action1<ClassRoomBean>() {
                    @Override
                    public void call(ClassRoomBean mClassRoomBean) {
                        if (mClassRoomBean != null) {
                            hideLoadingDialog();
                            LanServer.mClassRoomBean = mClassRoomBean;
                            LanServer.getInstance().joinGroup(TeacherApplication.getTeacherApplication());
                            doGoTOActivity(CourseToolsActivity.class);
                        } else {
                            hideLoadingDialog();
                            ToastUtil.showLong(getContext(),"未找到屏幕，无法操作");
                        }
                    }
                }));
        mCompositeSubscription.add(getSourceSub);
    }

    private void syncCourseData(CourseReviewBean courseReviewBean) {
        // userInfoBean is inherited. Its school id is converted with Long.valueOf, and the
        // snapshot comes from the review bean.
        LanServer.mSchoolId = Long.valueOf(userInfoBean.getSchoolId());
        LanServer.mSnapshotId = courseReviewBean.snapshotId;
    }

    private void openOrClose(boolean falge) {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void requestError(String error) {
        // After the base handling, openOrClose is called with false.
        super.requestError(error);
        openOrClose(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume refetches the course list, which also shows the loading dialog.
        getTeachingCourseList();
    }

    @Override
    public void onPause() {
        super.onPause();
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
        // Clears the injected fields while rootView itself is kept, so the next onCreateView
        // injects the same view again.
        ButterKnife.reset(this);
    }
}

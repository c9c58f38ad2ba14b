/*
 * Shows a paged, filterable grid of exam questions and opens a question's detail when one is
 * tapped. The keyword box, the search button, swipe-to-refresh, the drop-down filter and the
 * adapter's load-more callback all lead into getExamList. getExamList sends the current type,
 * keyword, share and pageNumber to the API, and refreshExamList merges the reply into the shared
 * examList that the adapter shows. pageNumber is the shared paging cursor: each new query resets
 * it to 1 so the list is replaced, and a full page moves it on so the next load-more fetches the
 * following page. Every request is added to mCompositeSubscription so onDestroy can cancel it.
 */
package net.torromex.smartclass.teacher.classcontrol;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quamenix.info.libraryapi.net.bean.CourseTypeBean;
import com.quamenix.info.libraryapi.net.bean.ExamBean;
import com.quamenix.info.libraryapi.net.bean.ExamList;
import com.welsania.libraryui.filter.DropDownMenu;
import com.welsania.libraryui.filter.interfaces.OnFilterDoneListener;

import java.util.ArrayList;
import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.base.BaseActivity;
import net.torromex.smartclass.teacher.classcontrol.adapter.ExamDropMenuAdapter;
import net.torromex.smartclass.teacher.classcontrol.adapter.ExamListAdapter;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.net.bean.ExamDetailInfo;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * 示题页面
 */

public class ExamsLibraryActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout backLayout; // 返回
    private SwipeRefreshLayout mExamListRefresh;
    private DropDownMenu examMenu;
    private RecyclerView rvExamList;
    private ExamListAdapter examListAdapter;
    private ExamDropMenuAdapter examDropMenuAdapter;

    private List<ExamBean> examList = new ArrayList<>();
    private List<CourseTypeBean> courseTypeList = new ArrayList<>();
    private EditText etKeyWord;
    private TextView tvSearch;
    /**
     * Tab titles for the drop-down. Their count decides in onFilterDone whether tab 0 sets share
     * or type.
     */
    private String specialtyTitles[] = {"个人题库", "题型"};
    /**
     * Sent as the page size. A reply with at least this many items keeps load-more on.
     */
    private static final int PAGE_SIZE = 9;
    /**
     * One-based page to request next. New queries reset it to 1, and refreshExamList increments it
     * after a full page.
     */
    private int pageNumber = 1;
    private int courseId = 0; // 课程
    /**
     * Value of the first drop-down tab when there are two tabs. It is sent with every list request
     * and also picks the search hint.
     */
    private int share = 0;
    private int type = 0; // 题型
    public CompositeSubscription mCompositeSubscription;  // 保存接口订阅
    private Subscription examListSubscription; // 当前列表请求

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_library);
        mCompositeSubscription = new CompositeSubscription();
        // On KitKat and later the status bar is made translucent and the notification bar layout
        // is made visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            findViewById(R.id.notification_bar_layout).setVisibility(View.VISIBLE);
        }
        // Order matters: registerEvents builds examListAdapter, which refreshExamList uses, so it
        // must run before initViewData starts the first request.
        findView();
        registerEvents();
        initViewData();
    }

    private void findView() {
        backLayout = (RelativeLayout) findViewById(R.id.view_head2_ll_return);
        examMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);
        mExamListRefresh = (SwipeRefreshLayout) findViewById(R.id.mFilterContentView);
        rvExamList = (RecyclerView) findViewById(R.id.rv_exam_list);
        etKeyWord = (EditText) findViewById(R.id.et_exam_key_word);
        tvSearch = (TextView) findViewById(R.id.tv_exam_search);
        initSwipeRefreshLayout();
        initDropMenuView();
    }

    private void registerEvents() {
        tvSearch.setOnClickListener(this);
        backLayout.setOnClickListener(this);

        // When a request error is broadcast, this ends the load-more cycle and the pull-to-refresh
        // indicator so the list does not stay in a loading state.
        mRxManager.on("request_errro", new Action1<Object>() {
            @Override
            public void call(Object o) {
                examListAdapter.loadMoreComplete();
                openOrClose(false);
            }
        });

        // Closes this screen when the end-of-class event is posted.
        mRxManager.on("event_end_class", new Action1<Object>() {
            @Override
            public void call(Object o) {
                finish();
            }
        });
        initExamList();
        etKeyWord.setFilters(new InputFilter[]{filter});
        etKeyWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME go, send and done actions and a hardware Enter key-down all run a
                // search. Returning true consumes the action, and false leaves other actions to
                // the default handling.
                if (actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null
                        && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        ) {
                    // A new keyword starts from page 1 so its results replace the current list.
                    pageNumber = 1;
                    getExamList();
                    return true;
                }
                return false;
            }
        });
        etKeyWord.setHint("输入标题、知识点、关联课程进行搜索");
    }

    /**
     * 创建菜单
     */
    private void initDropMenuView() {
        examDropMenuAdapter = new ExamDropMenuAdapter(this, specialtyTitles, courseTypeList, onFilterDoneListener);
        examMenu.setMenuAdapter(examDropMenuAdapter, 120);
    }

    // 初始化下拉刷新
    private void initSwipeRefreshLayout() {
        mExamListRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mExamListRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads page 1. The indicator is switched on here and switched
                // off when the reply arrives.
                pageNumber = 1;
                openOrClose(true);
                getExamList();
            }
        });
    }

    // 开启和关闭刷新
    private void openOrClose(boolean open) {
        if (mExamListRefresh != null) {
            mExamListRefresh.setRefreshing(open);
        }
    }
    // 初始化列表
    private void initExamList() {
        // Tablets and phones get different item layouts. The adapter is given examList, so
        // refreshExamList edits that list and then calls notifyDataSetChanged.
        examListAdapter = new ExamListAdapter(TeacherApplication.isTablet() ? R.layout.adapter_tablet_exam_library_item : R.layout.adapter_exam_library_item, examList);
        examListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Looks up the tapped row's questionId in examList by position and fetches that
                // question in full.
                getExamDetail(examList.get(position).questionId);
            }
        });
        examListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Load-more reuses the current filters and pageNumber, which refreshExamList
                // already advanced after the previous full page.
                getExamList();
            }
        }, rvExamList);
        // Three-column vertical grid.
        rvExamList.setLayoutManager(new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false));
        rvExamList.setAdapter(examListAdapter);
    }

    // 初始化数据
    private void initViewData() {
        getExamList();
    }

    /**
     * Requests one page with the current filters. The success action hides the dialog and the
     * refresh indicator, then passes the page to refreshExamList.
     */
    private void getExamList () {
        showWaittingDialog();
        String keyWords = etKeyWord.getText().toString();
        // In RxJava 1, removing a subscription from a CompositeSubscription also unsubscribes it.
        // This means a late reply to an older list request is dropped instead of being merged
        // after the newer one.
        if (examListSubscription != null) {
            mCompositeSubscription.remove(examListSubscription);
        }
        Subscription subscription =APIServiceManage.getInstance().getExamList(type, keyWords, share, pageNumber, PAGE_SIZE)
                .compose(this.bindToLifecycle())
                .subscribe(newSubscriber(new Action1<ExamList>() {
                    @Override
                    public void call(ExamList examList) {
                        hideWaitingDialog();
                        openOrClose(false);
                        // A null reply leaves the list unchanged.
                        if (examList != null) {
                            refreshExamList(examList.list);
                        }
                    }
                }));
        examListSubscription = subscription;
        mCompositeSubscription.add(subscription);
    }

    /**
     * Loads one question's content. If the reply is not null, it opens ExamDetailActivity with the
     * content under the extra examDetailInfo.
     */
    private void getExamDetail(long questionId) {
        showWaittingDialog();
        Subscription subscription = APIServiceManage.getInstance().getExamContent(questionId)
                .compose(this.bindToLifecycle())
                .subscribe(newSubscriber(new Action1<ExamDetailInfo>() {
                    @Override
                    public void call(ExamDetailInfo examDetailInfo) {
                        hideWaitingDialog();
                        if (examDetailInfo != null) {
                            Intent intent = new Intent(ExamsLibraryActivity.this, ExamDetailActivity.class);
                            intent.putExtra("examDetailInfo", examDetailInfo);
                            startActivity(intent);
                        }
                    }
                }));
        mCompositeSubscription.add(subscription);
    }

    /**
     * Merges one page into examList: page 1 replaces the contents and later pages append. Example:
     * with pageNumber 1, a reply of 9 items clears the list, adds 9, moves pageNumber to 2 and
     * keeps load-more on. A later reply of 4 items appends them, turns load-more off and leaves
     * pageNumber at 2.
     */
    private void refreshExamList(final List<ExamBean> list) {
        if (list != null) {
            // The list is cleared only here, after a reply arrives, so the old rows stay visible
            // while page 1 loads.
            if (pageNumber == 1) {
                examList.clear();
            }
            // A full page suggests more remain. A shorter page ends paging.
            if (list != null && list.size() >= PAGE_SIZE) {
                pageNumber ++;
                examListAdapter.setEnableLoadMore(true);
            } else {
                examListAdapter.setEnableLoadMore(false);
            }
            if (examListAdapter == null) {
                examList.addAll(list);
            } else {
                examList.addAll(list);
                examListAdapter.notifyDataSetChanged();
            }
            rvExamList.setTag(true);
            // Ends the current load-more cycle so the adapter can request the next one.
            examListAdapter.loadMoreComplete();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_head2_ll_return:
                finish();
                break;
            case R.id.tv_exam_search:
                // The search button behaves the same as the keyboard action and restarts at page
                // 1.
                pageNumber = 1;
                getExamList();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every list and detail request that is still pending.
        if (mCompositeSubscription != null) {
            mCompositeSubscription.unsubscribe();
        }
    }

    /**
     * 选择完菜单之后
     */
    public OnFilterDoneListener onFilterDoneListener = new OnFilterDoneListener() {
        @Override
        public void onFilterDone(int position, String positionTitle, String urlValue) {
            // The tab indicator text is updated only for a position from 0 up to the number of
            // titles.
            if (position <= specialtyTitles.length && position >= 0) {
                examMenu.setPositionIndicatorText(position, positionTitle);
            }
            examMenu.close();

            // With one tab, its value is the question type. With two tabs, tab 0 sets share and
            // switches the hint (a non-zero share gets the hint that also mentions the uploader),
            // and tab 1 sets type. urlValue must be an integer string or parseInt throws.
            if (specialtyTitles.length == 1) {
                if (position == 0) {
                    type = Integer.parseInt(urlValue);
                }
            } else if (specialtyTitles.length == 2) {
                if (position == 0) {
                    share = Integer.parseInt(urlValue);
                    etKeyWord.setHint(share == 0 ? "输入标题、知识点、关联课程进行搜索" : "输入标题、知识点、关联课程、上传者进行搜索");
                } else if (1 == position) {
                    type = Integer.parseInt(urlValue);
                }
            }
            // Any filter change restarts from page 1.
            pageNumber = 1;
            getExamList();
        }
    };
}

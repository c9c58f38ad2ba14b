/*
 * Shows the current course's homework as a paged, single-column list with pull-to-refresh and
 * load-more. Pull-to-refresh, a "watch" message on event_watch_course and the resume hook each
 * reset pageNumber to 1 and call getServerData; load-more calls it with the page already advanced.
 * refreshHomeworkList applies each response: it clears the shared list on page 1, appends the
 * items, advances pageNumber only after a full page and tells the adapter to redraw. Tapping an
 * item opens CourseHomeworkActivity with that HomeworkBean, and the swipe spinner shows for each
 * request until a response or an error arrives.
 */
package net.torromex.smartclass.teacher.homework;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quamenix.info.libraryapi.RxEvent.RxManager;
import com.quamenix.info.libraryapi.net.bean.HomeworkBean;
import com.quamenix.info.libraryapi.net.bean.HomeworkList;
import com.welsania.libraryui.filter.util.UIUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.homework.adapter.HomeworkListAdapter;
import net.torromex.smartclass.teacher.main.BaseFragment;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.tab.nav.CourseInfoNavigation;

import rx.Subscription;
import rx.functions.Action1;

public class HomeworkFragment extends BaseFragment {
    @InjectView(R.id.rv_homework_list)
    RecyclerView homeworkList;

    @InjectView(R.id.swipe_refresh_widget)
    SwipeRefreshLayout swipeRefreshLayout;

    @InjectView(R.id.bg_layout)
    LinearLayout layout;

    private HomeworkListAdapter homeworkListAdapter;
    /**
     * The adapter is built over this same list object. It is therefore cleared and appended in
     * place, not reassigned, so the adapter sees the current data.
     */
    private List<HomeworkBean> homeworkBeanList = new ArrayList<>();
    public APIServiceManage apiServiceManage;
    public View rootView;
    /**
     * A response with fewer items than this marks the last page.
     */
    public int pageSize = 10;
    /**
     * The 1-based number of the next page to request. refreshHomeworkList advances it only after a
     * full page.
     */
    public int pageNumber = 1;
    public RxManager mRxManager = new RxManager();
    public boolean isCloudVersion = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiServiceManage = APIServiceManage.getInstance();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void findView() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is kept across view recreation. An existing one is first detached from its
        // old parent, because Android refuses to add a view that already has a parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_homework, null, false);
        }
        // Binds the fields on every view creation, since onDestroyView resets them to null.
        ButterKnife.inject(this, rootView);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void initView() {

        if (TeacherApplication.isTablet()) {
            UIUtil.dp(getContext(), 22);
            UIUtil.dp(getContext(), 18);
        }

        if (TeacherApplication.isTablet()) {
            pageSize = 10;
        }
    }

    @Override
    public void registerEvents() {
        homeworkListAdapter = new HomeworkListAdapter(R.layout.fragment_homework_item, homeworkBeanList);
        homeworkListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getContext(), CourseHomeworkActivity.class);
                // Each HomeworkBean must be Serializable, or this cast throws ClassCastException.
                intent.putExtra("homeworkBean", (Serializable) homeworkBeanList.get(position));
                startActivity(intent);
            }
        });
        // Requests pageNumber, which the previous full page already advanced to the next page.
        homeworkListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getServerData();
            }
        }, homeworkList);
        // A span count of 1 makes the grid a plain vertical list.
        homeworkList.setLayoutManager(new GridLayoutManager(getContext(), 1, GridLayoutManager.VERTICAL, false));
        homeworkList.setAdapter(homeworkListAdapter);
        View viewEmptyView = getLayoutInflater().inflate(R.layout.activity_empty_view, null);
        TextView emptyText = (TextView) viewEmptyView.findViewById(R.id.tv_empty_text);
        emptyText.setText(getString(R.string.homework_no_data));
        homeworkListAdapter.setEmptyView(viewEmptyView);
    }

    @Override
    public void initViewData() {
        initSwipeRefreshLayout();
        // Only the string "watch" triggers a reload from page 1; other messages on this event are
        // ignored.
        mRxManager.on("event_watch_course", new Action1<Object>() {
            @Override
            public void call(Object msg) {
                if ("watch".equals(msg)) {
                    pageNumber = 1;
                    getServerData();
                }
            }
        });
        // Ends the load-more state and hides the spinner so neither stays stuck after a failed
        // request.
        mRxManager.on("request_errro", new Action1<Object>() {
            @Override
            public void call(Object o) {
                homeworkListAdapter.loadMoreComplete();
                openOrClose(false);
            }
        });
    }

    private void initSwipeRefreshLayout() {
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNumber = 1;
                getServerData();
            }
        });
    }

    private void getServerData() {
        openOrClose(true);
        // Page 1 turns load-more back on, which an earlier short page may have switched off.
        if (pageNumber == 1) {
            homeworkListAdapter.setEnableLoadMore(true);
        }
        // Captured so a late response can be dropped. If load-more asks for page 3 and a refresh
        // then resets pageNumber to 1, the page-3 result arrives with 3 != 1 and is ignored.
        final int requestedPage = pageNumber;
        Subscription subscription = apiServiceManage.queryHomeworkList(TeacherApplication.getLoginToken(), pageNumber, pageSize,
                CourseInfoNavigation.courseId).subscribe(
                newSubscriber(new Action1<HomeworkList>() {
                    @Override
                    public void call(HomeworkList baseListBean) {
                        if (requestedPage != pageNumber) {
                            return;
                        }
                        refreshHomeworkList(baseListBean);
                    }
                })
        );
        mCompositeSubscription.add(subscription);
    }

    private void refreshHomeworkList(HomeworkList baseListBean) {
        // Page 1 replaces the list contents; later pages append to them.
        if (pageNumber == 1) {
            homeworkBeanList.clear();
        }
        // With pageSize 10, a page of 7 items or a null list turns off load-more and leaves
        // pageNumber as it is. A page of 10 advances it, for example from 2 to 3.
        if (baseListBean.list == null || baseListBean.list.size() < pageSize) {
            homeworkListAdapter.setEnableLoadMore(false);
        } else {
            pageNumber++;
        }
        if (homeworkListAdapter == null) {
            homeworkBeanList = baseListBean.list;
        } else {
            if (baseListBean.list != null) {
                homeworkBeanList.addAll(baseListBean.list);
            }
            homeworkListAdapter.notifyDataSetChanged();
        }
        if (homeworkList != null) {
            homeworkList.setTag(true);
        }
        // Ends load-more's loading state so the adapter can ask for the next page again.
        homeworkListAdapter.loadMoreComplete();
        openOrClose(false);
    }

    private void openOrClose(boolean falge) {
        // The layout is null once onDestroyView has reset the bindings, so a late response or
        // error leaves it alone.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(falge);
        }
    }

    @Override
    public void requestError(String msg) {
        super.requestError(msg);
        // Does the same clean-up as the request_errro event handler.
        homeworkListAdapter.loadMoreComplete();
        openOrClose(false);
    }

    @Override
    public void UmAppDataResume() {
        // Starts again from page 1 each time this hook runs.
        pageNumber = 1;
        getServerData();
    }

    @Override
    public void UmAppDataPause() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views, then calls clear on mRxManager, the manager that both on(...)
        // listeners were registered with.
        ButterKnife.reset(this);
        mRxManager.clear();
    }
}

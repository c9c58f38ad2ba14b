/*
 * Shows the current course's questions as a paged, pull-to-refresh list and opens a detail screen
 * for a tapped question. Pages come from apiServiceManage.getQuestionList using pageNumber and
 * pageSize. refreshHomeworkList replaces the rows on page 1 and appends them otherwise, and it
 * advances pageNumber only after a full page. Pull-to-refresh, UmAppDataResume and a RESULT_OK
 * return from the detail screen each reset pageNumber to 1 before fetching. The adapter's
 * load-more callback fetches whatever page pageNumber holds. registerEvents must run before any
 * fetch, because the fetch and error paths use the adapter it creates.
 */
package net.torromex.smartclass.teacher.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quamenix.info.libraryapi.net.bean.QuestionBean;
import com.quamenix.info.libraryapi.net.bean.QuestionList;
import com.welsania.libraryui.filter.util.UIUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.homework.adapter.QuestionListAdapter;
import net.torromex.smartclass.teacher.main.BaseFragment;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.tab.nav.CourseInfoNavigation;

import rx.Subscription;
import rx.functions.Action1;

public class QAFragment extends BaseFragment{

    public View rootView;

    @InjectView(R.id.swipe_refresh_widget)
    SwipeRefreshLayout swipeRefreshLayout;

    @InjectView(R.id.rv_question_list)
    RecyclerView questionList;

    /**
     * Request code for the detail screen; onActivityResult matches it to know the result came back
     * from QuestionDetailActivity.
     */
    private final int ANSWER_DETAIL = 0x03A2;

    public APIServiceManage apiServiceManage;

    public boolean isCloudVersion;

    /**
     * Rows for the list, indexed by adapter position in the click handler; page 1 clears it and
     * later pages append to it.
     */
    private List<QuestionBean> questionBeanList = new ArrayList<>();

    private QuestionListAdapter questionListAdapter;

    /**
     * pageNumber is the next page to request; it starts at 1 and grows by one for each full page
     * received.
     */
    public int pageSize = 10;
    public int pageNumber = 1;

    public QAFragment() {

    }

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
        // The inflated root is kept across view recreation. A view can have only one parent, so
        // the old container must release it before it is returned again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_qa, null, false);
        }
        // Rebinds the injected fields each time, since onDestroyView sets them to null with
        // ButterKnife.reset.
        ButterKnife.inject(this, rootView);

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (TeacherApplication.isTablet()) {
        }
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
    }

    @Override
    public void registerEvents() {

        questionListAdapter = new QuestionListAdapter(R.layout.fragment_qa_item, questionBeanList);

        questionListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getContext(), QuestionDetailActivity.class);
                // The bean travels under the key "questionBean", which QuestionDetailActivity
                // reads back with getSerializableExtra.
                intent.putExtra("questionBean", (Serializable) questionBeanList.get(position));
                startActivityForResult(intent, ANSWER_DETAIL);
            }
        });

        // Load-more requests the page pageNumber currently holds, which refreshHomeworkList
        // advanced after the last full page.
        questionListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getServerData();
            }
        }, questionList);

        questionList.setLayoutManager(new GridLayoutManager(getContext(), 1, OrientationHelper.VERTICAL, false));
        questionList.setAdapter(questionListAdapter);

        // The adapter shows this view in place of rows when the list is empty, carrying the
        // no-questions text.
        View emptyView = getLayoutInflater().inflate(R.layout.activity_empty_view, null);
        TextView warningText = (TextView)emptyView.findViewById(R.id.tv_empty_text);
        warningText.setText(getString(R.string.question_no_data));
        questionListAdapter.setEmptyView(emptyView);
    }

    @Override
    public void initViewData() {
        initSwipeRefreshLayout();
    }

    @Override
    public void UmAppDataResume() {
        // Starting at page 1 makes refreshHomeworkList clear the list instead of appending to it.
        pageNumber = 1;
        getServerData();
    }

    @Override
    public void UmAppDataPause() {

    }

    @Override
    public void requestError(String message) {
        super.requestError(message);
        // Ends both the load-more footer and the refresh spinner so neither stays in its loading
        // state after a failed request.
        questionListAdapter.loadMoreComplete();
        openOrClose(false);
    }

    private void initSwipeRefreshLayout() {
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNumber = 1;

                openOrClose(true);

                getServerData();
            }
        });
    }

    private void openOrClose(boolean falge) {
        // swipeRefreshLayout is null after ButterKnife.reset in onDestroyView, so a response that
        // arrives late must not touch it.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(falge);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
        mRxManager.clear();
    }

    /**
     * 获取从服务器的数据
     */
    private void getServerData() {
        openOrClose(true);
        // A first-page load turns load-more back on, since an earlier short page may have switched
        // it off.
        if (pageNumber == 1) {
            questionListAdapter.setEnableLoadMore(true);
        }

        Subscription rxSubscription;
        // Records which page this request was for, because pageNumber may change before the
        // response arrives.
        final int requestedPage = pageNumber;
        rxSubscription = apiServiceManage.getQuestionList(TeacherApplication.getLoginToken(), CourseInfoNavigation.courseId, pageNumber, pageSize)
                .subscribe(newSubscriber(new Action1<QuestionList>() {
                    @Override
                    public void call(QuestionList questionList) {
                        // Inside call, questionList is the response, not the RecyclerView field.
                        // For a first-page response, pageNumber is forced back to 1 so that
                        // refreshHomeworkList clears instead of appending, even if another
                        // response advanced it in the meantime.
                        if (requestedPage == 1) {
                            pageNumber = 1;
                        }
                        refreshHomeworkList(questionList);
                    }
                }));


        mCompositeSubscription.add(rxSubscription);
    }

    private void refreshHomeworkList(QuestionList list) {
        if (pageNumber == 1) {
            questionBeanList.clear();
        }
        // A page as long as pageSize means more may follow. With pageSize 10, a page of 10 rows
        // moves pageNumber from 1 to 2, while 7 rows or a null list switch load-more off.
        if (list.list != null && list.list.size() >= pageSize) {
            pageNumber++;
        } else {
            questionListAdapter.setEnableLoadMore(false);
        }

        // A null list leaves the rows unchanged; otherwise the new rows are appended after any
        // page-1 clear and the adapter redraws.
        if (list.list != null) {
            if (questionListAdapter == null) {
                questionBeanList.addAll(list.list);
            } else {
                questionBeanList.addAll(list.list);
                questionListAdapter.notifyDataSetChanged();
            }
        }
        questionList.setTag(true);
        questionListAdapter.loadMoreComplete();
        openOrClose(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QuestionDetailActivity sets RESULT_OK only after an answer is saved, so only then is the
        // list reloaded from page 1.
        if (requestCode == ANSWER_DETAIL && resultCode == Activity.RESULT_OK) {
            pageNumber = 1;
            openOrClose(true);
            getServerData();
        }
    }
}

/*
 * Shows one question, passed in as a serialized QuestionBean, with its HTML content in a read-only
 * rich editor above a paged list of answers, and lets the teacher post an answer. The question
 * sits in the adapter's header view, so it scrolls with the answers. The first answer page is
 * requested only once the content is ready: when the editor reports its initial load, or at once
 * when the content is empty. Until then, isContentLoadOK blocks leaving by the back key or the
 * return button. A saved answer reloads page 1 and sets RESULT_OK for the caller.
 */
package net.torromex.smartclass.teacher.homework;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quamenix.info.libraryapi.net.bean.AnswerBean;
import com.quamenix.info.libraryapi.net.bean.AnswerList;
import com.quamenix.info.libraryapi.net.bean.BaseBean;
import com.quamenix.info.libraryapi.net.bean.QuestionBean;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.base.BaseJWActivity;
import net.torromex.smartclass.teacher.homework.adapter.QuestionAnswerAdapter;
import net.torromex.smartclass.teacher.homework.view.JWRichEditor;
import net.torromex.smartclass.teacher.utils.HtmlFilterUtil;
import net.torromex.smartclass.teacher.utils.ImageUtil;
import net.torromex.smartclass.teacher.utils.StringUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;

import rx.Subscription;
import rx.functions.Action1;

public class QuestionDetailActivity extends BaseJWActivity {

    @InjectView(R.id.tv_title)
    TextView title;

    @InjectView(R.id.swipe_refresh_widget)
    SwipeRefreshLayout swipeRefreshLayout;

    @InjectView(R.id.rv_answer_list)
    RecyclerView answerList;

    @InjectView(R.id.et_question_answer_content)
    EditText answer;

    @InjectView(R.id.tv_question_answer_save)
    TextView answerSave;

    /**
     * Header views, looked up by hand in initView from the inflated header layout rather than
     * injected.
     */
    ImageView headIcon;
    TextView name;
    TextView questionTitle;
    JWRichEditor questionContent;

    private QuestionAnswerAdapter questionAnswerAdapter;
    private QuestionBean questionBean;
    private List<AnswerBean> answerBeanList = new ArrayList<>();

    /**
     * Becomes true once the content has loaded, when the content is empty, or when a
     * "request_errro" event arrives; until then back navigation is swallowed.
     */
    private boolean isContentLoadOK = false;

    private int pageNumber = 1;
    /**
     * refreshAnswerList compares each page's length with this value to decide whether another page
     * exists. The request itself passes the literal 10, so the two must stay equal.
     */
    private final int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife.inject in findView resolves ids from this content view, so the view has to
        // be set before findView runs.
        changeScreenOrientation();
        setContentView(R.layout.activity_question_detail);

        initSeconToolBar("问答详情");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findView() {
        ButterKnife.inject(this);
    }

    @Override
    public void initView() {
        // Inflated without a parent and attached to the adapter as its header, so the question
        // scrolls above the answers.
        View headView = getLayoutInflater().inflate(R.layout.activity_question_detail_head, null);
        headIcon = (ImageView) headView.findViewById(R.id.im_question_head_icon);
        name = (TextView) headView.findViewById(R.id.tv_question_name);
        questionTitle = (TextView) headView.findViewById(R.id.tv_question_title);
        questionContent = (JWRichEditor) headView.findViewById(R.id.jwr_question_content);

        questionAnswerAdapter = new QuestionAnswerAdapter(R.layout.adapter_question_answer_item, answerBeanList);

        // Load-more fetches the page pageNumber points at, which refreshAnswerList advanced after
        // the last full page.
        questionAnswerAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getAnswerListData();
            }
        }, answerList);

        questionAnswerAdapter.setHeaderView(headView);

        answerList.setLayoutManager(new GridLayoutManager(this, 1, OrientationHelper.VERTICAL, false));
        answerList.setAdapter(questionAnswerAdapter);

        initSwipeRefreshLayout();
    }

    @Override
    public void registerEvents() {
        // A "request_errro" event opens the back-navigation gate and hides the dialog, so the user
        // is not held on the screen after a failed request.
        mRxManager.on("request_errro", new Action1<Object>() {
            @Override
            public void call(Object o) {
                isContentLoadOK = true;
                hideLoadingDialog();
            }
        });
        answerSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAnswerInfo();
            }
        });
        answer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The go, send and done keyboard actions all submit the answer; returning true
                // consumes them, while other actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_SEND ||
                        actionId == EditorInfo.IME_ACTION_DONE) {
                    saveAnswerInfo();
                    return true;
                }
                return false;
            }
        });
        // Every edit to the answer passes through the emoji filter defined below.
        answer.setFilters(new InputFilter[]{filter});
    }

    @Override
    public void initViewData() {
        // The editor is only for display: text size 13, an opaque ARGB text colour, and touch and
        // input switched off.
        questionContent.setEditorFontSize(13);
        questionContent.setTextColor(0xff525e6e);
        questionContent.setEnabled(false);
        questionContent.setInputEnabled(false);
        questionContent.setJWWebViewClient();

        // The callback fires once the editor has finished its initial load; only then is the first
        // answer page fetched.
        questionContent.setOnInitialLoadListener(new RichEditor.AfterInitialLoadListener() {
            @Override
            public void onAfterInitialLoad(boolean isReady) {
                synchronized (QuestionDetailActivity.this) {
                    isContentLoadOK = true;
                    getAnswerListData();
                }
            }
        });

        title.setText("问答详情");
        // Read from the "questionBean" extra that QAFragment puts in; when the extra is missing,
        // neither the header nor the answers are loaded.
        questionBean = (QuestionBean) getIntent().getSerializableExtra("questionBean");
        if (questionBean != null) {
            // The dialog is hidden when an answer page arrives or when a "request_errro" event
            // comes in.
            showLoadingDialog();
            name.setText(questionBean.createName);
            ImageUtil.loadHeadImg(headIcon, questionBean.headImageUrl);
            questionTitle.setText(questionBean.title);
            if (!TextUtils.isEmpty(questionBean.content)) {
                // Loading HTML triggers the initial-load callback above, which then fetches
                // answers. Empty content has no such callback, so the fetch is started directly.
                questionContent.setHtml(HtmlFilterUtil.getNewContent(questionBean.content, 80));
            } else {
                isContentLoadOK = true;
                getAnswerListData();
            }
            getQuestionDetail();
        }

        llReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The return button does nothing until the content has loaded, matching the
                // back-key handling in onKeyDown.
                if (isContentLoadOK) {
                    finish();
                }
            }
        });
    }

    private void initSwipeRefreshLayout() {
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1 so that refreshAnswerList clears the old answers.
                pageNumber = 1;
                openOrClose(true);
                getAnswerListData();
            }
        });
    }

    private void getQuestionDetail() {
        Subscription subscription = serviceManage.getQuestionDetail(TeacherApplication.getLoginToken(), questionBean.questionId, questionBean.courseId)
                .subscribe(newSubscriber(new Action1<QuestionBean>() {
                    @Override
                    public void call(QuestionBean answerList) {
                    }
                }));
        mCompositeSubscription.add(subscription);
    }

    private void getAnswerListData() {
        showLoadingDialog();
        Subscription subscription = serviceManage.getQuestionAnswerList(TeacherApplication.getLoginToken(), questionBean.questionId, questionBean.courseId, pageNumber, 10)
                .subscribe(newSubscriber(new Action1<AnswerList>() {
                    @Override
                    public void call(AnswerList answerList) {
                        hideLoadingDialog();
                        // A null response leaves the answers and the load-more footer as they
                        // were.
                        if (answerList != null) {
                            refreshAnswerList(answerList);
                        }
                    }
                }));
        mCompositeSubscription.add(subscription);
    }

    private void refreshAnswerList(AnswerList list) {
        // Page 1 replaces the answers and turns load-more back on, since an earlier short page may
        // have switched it off.
        if (pageNumber == 1) {
            answerBeanList.clear();
            questionAnswerAdapter.setEnableLoadMore(true);
        }
        // With pageSize 10, a page of 10 answers moves pageNumber from 1 to 2 for the next
        // load-more; 4 answers or a null list disable load-more.
        if (list.list != null && list.list.size() >= pageSize) {
            pageNumber++;
        } else {
            questionAnswerAdapter.setEnableLoadMore(false);
        }

        if (list.list != null) {
            if (questionAnswerAdapter == null) {
                answerBeanList.addAll(list.list);
            } else {
                answerBeanList.addAll(list.list);
                questionAnswerAdapter.notifyDataSetChanged();
            }
        }
        answerList.setTag(true);
        questionAnswerAdapter.loadMoreComplete();
        openOrClose(false);
    }

    private void saveAnswerInfo() {
        String answerInfo = answer.getText().toString();
        // Empty input is refused with a toast and no request is sent. The text is sent exactly as
        // typed without trimming, so an answer of only spaces passes this check.
        if (TextUtils.isEmpty(answerInfo)) {
            ToastUtil.showShort(this, "请确保回复内容已填写");
        } else {
            Subscription subscription = serviceManage.saveAnswer(TeacherApplication.getLoginToken(), questionBean.questionId, questionBean.courseId, answerInfo)
                    .subscribe(newSubscriber(new Action1<BaseBean>() {
                        @Override
                        public void call(BaseBean baseBean) {
                            hideLoadingDialog();
                            if (baseBean != null) {
                                // On success the input is cleared, answers reload from page 1 so
                                // the new one shows, and RESULT_OK makes QAFragment reload its
                                // question list when this screen closes. A failed save only shows
                                // a toast and keeps the typed text.
                                if (baseBean.success) {
                                    ToastUtil.showShort(QuestionDetailActivity.this, "回复成功");
                                    answer.setText("");
                                    pageNumber = 1;
                                    getAnswerListData();
                                    setResult(Activity.RESULT_OK);
                                } else {
                                    ToastUtil.showShort(QuestionDetailActivity.this, "回复失败");
                                }
                            }
                        }
                    }));
            mCompositeSubscription.add(subscription);
        }
    }

    private void openOrClose(boolean falge) {
        // swipeRefreshLayout is null after ButterKnife.reset in onDestroy, so a response that
        // arrives late must not touch it.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(falge);
        }
    }

    InputFilter filter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The returned value replaces the inserted text. Returning "" drops the whole
            // insertion, so pasting text that holds one emoji discards all of it; returning source
            // keeps the input as typed.
            if (StringUtil.containsEmoji(source.toString())) {
                ToastUtil.showShort(QuestionDetailActivity.this, "不支持表情");
                return "";
            }
            return source;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the content is still loading, the back key is consumed, so the screen cannot close
        // until isContentLoadOK is set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isContentLoadOK) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void UmAppDataResume() {

    }

    @Override
    public void UmAppDataPause() {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the injected view references after the base class has finished its own teardown.
        ButterKnife.reset(this);
    }
}

/*
 * Lets a teacher grade student homework submissions one after another. It shows a submission's
 * answer, attachments and student data, then posts a score plus rich-text comment for it.
 * registerEvents reads the starting submission and list position from the Intent. It loads that
 * submission's detail through getServerData and a page of submissions through getNeedCorrectData,
 * whose result refreshHomeworkSubmitList uses to place currentIndex. After a successful commit the
 * screen moves to the next loaded submission, fetches another page if more may exist, or closes.
 * The previous button steps back through the same list. Tapping an image in the answer opens
 * ImageEditActivity, and the edited image returned is inserted into the comment editor.
 */
package net.torromex.smartclass.teacher.homework;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.quamenix.info.libraryapi.net.bean.AttachmentInfo;
import com.quamenix.info.libraryapi.net.bean.BaseBean;
import com.quamenix.info.libraryapi.net.bean.HomeworkDetailBean;
import com.quamenix.info.libraryapi.net.bean.HomeworkStatusBean;
import com.quamenix.info.libraryapi.net.bean.HomeworkStatusList;
import com.welsania.libraryutils.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.base.BaseJWActivity;
import net.torromex.smartclass.teacher.classcontrol.ImageEditActivity;
import net.torromex.smartclass.teacher.homework.view.JWRichEditor;
import net.torromex.smartclass.teacher.utils.HtmlFilterUtil;
import net.torromex.smartclass.teacher.utils.ScoreSelectDialog;
import net.torromex.smartclass.teacher.utils.StringUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;
import net.torromex.smartclass.teacher.utils.Utils;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 批改作业
 */
public class HomeworkCorrectingActivity extends BaseJWActivity implements View.OnClickListener {

    @InjectView(R.id.tv_title)
    TextView homeworkTitle;
    @InjectView(R.id.right)
    ImageView homeworkDetail;
    @InjectView(R.id.go_back)
    ImageView goBack;
    @InjectView(R.id.tv_homework_student_name)
    TextView studentName;
    @InjectView(R.id.tv_homework_student_number)
    TextView studentNumber;
    @InjectView(R.id.tv_homework_student_grade)
    TextView studentGrade;
    @InjectView(R.id.tv_homework_contents)
    JWRichEditor homeworkContents;
    @InjectView(R.id.ll_homework_source_title)
    LinearLayout homeworkSourceTitle;
    @InjectView(R.id.rv_homework_source_list)
    RecyclerView homeworkSourceList;
    // 总成绩
    @InjectView(R.id.et_homework_score)
    TextView homeworkScore;
    // 老师评语
    @InjectView(R.id.et_homework_comment)
    EditText homeworkComment;
    // 老师批语(如没有评改，请不要写)
    @InjectView(R.id.et_homework_comments)
    JWRichEditor homeworkComments;
    // 提交评改
    @InjectView(R.id.tv_homework_commit)
    TextView homeworkCommit;
    @InjectView(R.id.tv_homework_pre)
    TextView homeworkPre;
    /**
     * Request codes that onActivityResult uses to tell a finished reject screen from a finished
     * image editor.
     */
    private final int HOMEWORK_REJECT = 189;
    private final int IMAGE_EDIT = 998;

    /**
     * Submission now shown and graded. It is replaced from homeworkStatusBeanList whenever
     * currentIndex moves, and its homeworkId and userId drive both the detail request and the
     * comment request.
     */
    private HomeworkStatusBean homeworkStatusBean;
    /**
     * Pages of submissions appended in request order. currentIndex indexes into this list.
     */
    private List<HomeworkStatusBean> homeworkStatusBeanList = new ArrayList<>();
    /**
     * Copy of the current detail's attachments, rebuilt on each detail load. Attachment row clicks
     * read mHomeworkDetailBean.studentAttachment by index instead.
     */
    private List<AttachmentInfo> attachmentList = new ArrayList<>();
    private long homeworkId;
    private int position;
    private ScoreSelectDialog scoreSelectDialog;

    @InjectView(R.id.ll_homework_attachments)
    LinearLayout llHomeworkAttachments;
    /**
     * Detail of the submission last loaded. It stays null until the first detail response, so the
     * detail button does nothing before then.
     */
    private HomeworkDetailBean mHomeworkDetailBean;
    private boolean isContentLoadOK = false;
    /**
     * Makes sure the editor's delete-image script is inserted at most once, whether by the
     * editor's initial-load callback or after the first image is inserted.
     */
    private boolean isInsertDeleteImageJS = false;
    /**
     * Cleared when a page returns fewer than pageSize entries. After that, a commit on the last
     * loaded submission closes the screen instead of fetching more.
     */
    private boolean isHasMore = true;// 是否还有下一页
    /**
     * Page size sent with every list request. registerEvents may enlarge it so the first page
     * reaches the starting position.
     */
    public int pageSize = 100;
    /**
     * Page to request next. It starts at 1 and is advanced only when a full page arrives.
     */
    public int pageNumber = 1; // 当前页
    /**
     * Sent as the class filter of the list request. Nothing in this class changes it from 0.
     */
    private int classId = 0;
    /**
     * Index of homeworkStatusBean within homeworkStatusBeanList. It is set from the first page and
     * moved by commit, by the pending next-page load and by the previous button.
     */
    private int currentIndex = 0;
    /**
     * Set when a commit succeeds on the last loaded submission while more pages may exist. The
     * next page's arrival then advances to its first new entry.
     */
    private boolean isLoadNextPending = false;

    /**
     * Fixes the screen orientation and sets the layout before super.onCreate runs, so the views
     * exist by the time the findView, initView and registerEvents hooks look them up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        changeScreenOrientation();
        setContentView(R.layout.activity_homework_correcting);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewData() {

    }

    /**
     * ButterKnife.inject must come first, because the listener calls below use the injected
     * fields, which are null until it runs.
     */
    @Override
    public void findView() {
        ButterKnife.inject(this);
        // The back button has no injected field, so it is found directly. It goes through the same
        // onClick switch.
        findViewById(R.id.back).setOnClickListener(this);
        homeworkDetail.setOnClickListener(this);
        goBack.setOnClickListener(this);
        homeworkCommit.setOnClickListener(this);
        homeworkScore.setOnClickListener(this);
        homeworkPre.setOnClickListener(this);
    }

    /**
     * Configures the teacher's comment editor: placeholder, padding, height, font size and colors,
     * the custom web client and single-column layout.
     */
    @Override
    public void initView() {

        // 老师批语(如没有评改，请不要写)
        homeworkComments = (JWRichEditor) findViewById(R.id.et_homework_comments);
        homeworkComments.setPlaceholder(getString(R.string.homework_correct_hint));
        homeworkComments.setPadding(15, 15, 15, 25);
        homeworkComments.setEditorHeight(300);
        homeworkComments.setEditorFontSize(14);
        homeworkComments.setEditorFontColor(0xff091930);
        homeworkComments.setTextColor(0xffabb0b9);
        homeworkComments.setFontSize(14);
        homeworkComments.setJWWebViewClient();
        // Once the editor page has loaded, adds the delete-image script, unless an inserted image
        // already caused it to be added.
        homeworkComments.setOnInitialLoadListener(new RichEditor.AfterInitialLoadListener() {

            @Override
            public void onAfterInitialLoad(boolean isReady) {
                if (!isInsertDeleteImageJS) {
                    isInsertDeleteImageJS = true;
                    homeworkComments.insertDeleteImageJS();
                }
            }
        });
        homeworkComments.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

    /**
     * 更新附件列表
     *
     * @param attachmentList
     */
    private void updateAttachmentList(List<AttachmentInfo> attachmentList) {
        if (attachmentList != null && attachmentList.size() > 0) {
            llHomeworkAttachments.removeAllViews();
            llHomeworkAttachments.setVisibility(View.VISIBLE);
            LayoutInflater inflater = getLayoutInflater();
            int index = 0;
            for (AttachmentInfo attachmentInfo : attachmentList) {
                // Each row gets its index as its tag, so one click listener shape can resolve
                // which attachment was tapped.
                View layoutView = inflater.inflate(R.layout.adapter_homework_source_item, null);
                layoutView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag index is resolved against mHomeworkDetailBean.studentAttachment,
                        // the same list getServerData passes in here. Rows and list therefore line
                        // up as long as the two come from the same detail.
                        int position = (int) v.getTag();
                        AttachmentInfo attachmentInfo = mHomeworkDetailBean.studentAttachment.get(position);
                        if (attachmentInfo != null) {
                            gotoAttachmentActivity(attachmentInfo);
                        }
                    }
                });
                layoutView.setTag(index);
                TextView textView = (TextView) layoutView.findViewById(R.id.item_source_name);
                textView.setText(attachmentInfo.name);
                ImageView imageView = (ImageView) layoutView.findViewById(R.id.item_source_type);
                String fileFormat = attachmentInfo.fileFormat;
                // When no format is given, the text after the last dot of the name is used. For
                // example, "essay.docx" gives "docx", and a name without a dot gives the whole
                // name, because lastIndexOf returns -1 and substring starts at 0.
                if (TextUtils.isEmpty(fileFormat) && !TextUtils.isEmpty(attachmentInfo.name))
                    fileFormat = attachmentInfo.name.
                            substring(attachmentInfo.name.lastIndexOf(".") + 1, attachmentInfo.name.length());
                // Types 1, 2 and 4 each get a fixed icon. Any other type picks its icon from the
                // file format through HomeworkUtils.
                if (attachmentInfo.type == 1) {
                    imageView.setBackgroundResource(R.mipmap.sp);
                } else if (attachmentInfo.type == 2) {
                    imageView.setBackgroundResource(R.mipmap.yp);
                } else if (attachmentInfo.type == 4) {
                    imageView.setBackgroundResource(R.mipmap.tp);
                } else {
                    imageView.setBackgroundResource(HomeworkUtils.getHomeworkAttachmentIcon(fileFormat));
                }
                index++;
                llHomeworkAttachments.addView(layoutView);
            }
        } else {
            llHomeworkAttachments.removeAllViews();
            llHomeworkAttachments.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the loading dialog and wires the dialog's two ways out: a broadcast "request_errro"
     * event and the read-only answer editor finishing its first load. It then reads the Intent
     * extras and starts both network requests.
     */
    @Override
    public void registerEvents() {
        //加载等待框
        showLoadingDialog();
        mRxManager.on("request_errro", new Action1<Object>() {
            @Override
            public void call(Object o) {
                isContentLoadOK = true;
                hideLoadingDialog();
            }
        });
        homeworkContents.setEditorFontSize(13);
        homeworkContents.setTextColor(0xff091930);
        // The answer view only displays the student's HTML, so input is disabled on it.
        homeworkContents.setInputEnabled(false);
        homeworkContents.setJWWebViewClient();
        homeworkContents.setOnInitialLoadListener(new RichEditor.AfterInitialLoadListener() {

            @Override
            public void onAfterInitialLoad(boolean isReady) {
                // Locks on the activity, the same monitor the synchronized gotoEditImageActivity
                // uses, while marking the content loaded and hiding the dialog.
                synchronized (HomeworkCorrectingActivity.this) {
                    isContentLoadOK = true;
                    hideLoadingDialog();
                }
            }
        });

        // 点击图片进入图片编辑，点击链接只消费事件
        homeworkContents.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    WebView temp = (WebView) v;
                    WebView.HitTestResult mResult = temp.getHitTestResult();

                    //当加载完成后获取失败 解决方法  再次获取
                    if (mResult == null) {
                        // A second lookup is tried when the first hit test returns null. Its
                        // result is only logged.
                        if (homeworkContents.getHitTestResult() == null) {
                            Logger.e("RichEditor", "hwContent.getHitTestResult()==null");
                        }
                    } else {
                        switch (mResult.getType()) {
                            case WebView.HitTestResult.IMAGE_TYPE:
                            case WebView.HitTestResult.IMAGE_ANCHOR_TYPE:
                                String strUrl = mResult.getExtra();
                                if (TextUtils.isEmpty(strUrl)) {
                                    Log.d("RichEditor", "image src is null");
                                } else if (!TextUtils.isEmpty(strUrl)) {
                                    gotoEditImageActivity(strUrl);
                                }
                                // Focus is dropped from both the WebView and the editor after an
                                // image tap.
                                temp.clearFocus();
                                homeworkContents.clearFocusEditor();
                                return true;
                            //TODO 内部消化了，没有向外传播
                            case WebView.HitTestResult.ANCHOR_TYPE:
                            case WebView.HitTestResult.SRC_ANCHOR_TYPE:

                                Logger.e("RichEditor", "点击链接。。。。。。");
                                return true;
                        }
                    }
                }

                // Any other touch, or any action other than finger-up, returns false, so the
                // WebView still scrolls and handles it normally.
                return false;
            }
        });
        // The starting submission and its position in the teacher's list come from the launching
        // Intent. With no submission bean there is no detail to load, and only the list is
        // fetched.
        homeworkStatusBean = (HomeworkStatusBean) getIntent().getSerializableExtra("homeworkStatusBean");
        homeworkId = getIntent().getIntExtra("homeworkId", 0);
        position = getIntent().getIntExtra("position", 0);


        // 保证第一页能包含传入的位置
        if(pageSize < position + 5){
            pageSize=position + 5;
        }

        if (homeworkStatusBean != null) {
            getServerData();
        } else {
            isContentLoadOK = true;
            hideLoadingDialog();
        }
        // The submission list is requested in every case, so navigation can work even when the
        // detail was not loaded.
        getNeedCorrectData();
    }

    /**
     * True while an image editor launch is in flight. onResume clears it.
     */
    private boolean isEditImageMode = false;

    /**
     * Rapid repeated taps on an image start only one ImageEditActivity, because the flag stays set
     * until this screen resumes.
     */
    private synchronized void gotoEditImageActivity(String url) {
        if (!isEditImageMode) {
            isEditImageMode = true;
            Intent intent = new Intent(HomeworkCorrectingActivity.this, ImageEditActivity.class);
            intent.putExtra("imageUrl", url);
            startActivityForResult(intent, IMAGE_EDIT);
        }
    }

    /**
     * Merges one page of submissions into the navigation list and updates the paging state. A null
     * page list is treated as empty.
     */
    private void refreshHomeworkSubmitList(HomeworkStatusList statusList) {
        if (statusList.list == null) {
            statusList.list = new ArrayList<>();
        }
        // On the first page the list is rebuilt, and currentIndex is set to the entry whose userId
        // matches the starting submission. If no entry matches, it stays at 0.
        if (pageNumber == 1) {
            currentIndex = 0;
            homeworkStatusBeanList.clear();
            int i = 0;
            for (HomeworkStatusBean statu : statusList.list) {
                if (homeworkStatusBean != null && homeworkStatusBean.userId.equals(statu.userId)) {
                    currentIndex = i;
                }
                i++;
            }
        }
        // The previous button appears only when there is an earlier submission to go back to.
        homeworkPre.setVisibility(currentIndex > 0 ? View.VISIBLE : View.GONE);
        // A full page means more may follow, so pageNumber is advanced for the next request. For
        // example, with pageSize 100, a page of 100 entries moves pageNumber to 2, while 37
        // entries sets isHasMore to false.
        if (statusList.list != null && statusList.list.size() >= pageSize) {
            pageNumber++;
        } else {
            isHasMore = false;
        }
        homeworkStatusBeanList.addAll(statusList.list);
        // Completes a commit that ran past the loaded entries. If the new page added an entry
        // after currentIndex, grading moves to it. Otherwise the user is told there are no more
        // and the screen closes.
        if (isLoadNextPending) {
            isLoadNextPending = false;
            if (currentIndex < homeworkStatusBeanList.size() - 1) {
                homeworkPre.setVisibility(View.VISIBLE);
                homeworkStatusBean = homeworkStatusBeanList.get(++currentIndex);
                getServerData();
            } else {
                ToastUtil.showShort(HomeworkCorrectingActivity.this, "没有更多了~");
                finish();
            }
        }
    }

    /**
     * Requests page pageNumber of size pageSize for homeworkId and classId, and hands the result
     * to refreshHomeworkSubmitList. The call passes 0 and "" as fixed arguments.
     */
    private void getNeedCorrectData() {
        serviceManage.queryHomeworkSubmitDetail(
                TeacherApplication.getLoginToken(),
                pageNumber,
                pageSize,
                homeworkId,
                0, "", classId
        ).subscribe(newSubscriber(new Action1<HomeworkStatusList>() {
            @Override
            public void call(final HomeworkStatusList statusList) {
                refreshHomeworkSubmitList(statusList);
            }
        }));
    }

    /**
     * Returning from the image editor lands here, so clearing the flag allows the next image tap
     * to open the editor again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isEditImageMode = false;
    }

    /**
     * Loads the detail of homeworkStatusBean and fills the screen from it: title, student name,
     * grade or department, answer HTML, attachments, score, existing comment and the reject
     * button. The dialog stays up until the response arrives. Each call replaces the content of
     * the previous submission.
     */
    private void getServerData() {
        showLoadingDialog();
        Subscription subscription =
                serviceManage.getHomeworkDetail(
                        TeacherApplication.getLoginToken(),
                        homeworkStatusBean.homeworkId + "",
                        homeworkStatusBean.userId
                ).subscribe(newSubscriber(new Action1<HomeworkDetailBean>() {
                    @Override
                    public void call(final HomeworkDetailBean homeworkDetailBean) {
                        hideLoadingDialog();
                        if (homeworkDetailBean != null) {
                            mHomeworkDetailBean = homeworkDetailBean;
                            homeworkTitle.setText(homeworkDetailBean.title);
                            studentName.setText(homeworkDetailBean.name);

                            // For userType 1 the department name is shown and the student number
                            // is hidden. Any other type shows the number and the specialty plus
                            // grade, separated by a space.
                            if (homeworkDetailBean.userType == 1) {
                                studentGrade.setText(HomeworkUtils.getRealString(homeworkDetailBean.departmentName));
                                studentNumber.setVisibility(View.GONE);
                            } else {
                                studentNumber.setText(getString(R.string.student_number, HomeworkUtils.getRealString(homeworkDetailBean.studentNumber)));
                                studentGrade.setText(HomeworkUtils.getRealString(homeworkDetailBean.specialtyName) + " " + HomeworkUtils.getRealString(homeworkDetailBean.grade));
                            }
                            if (!TextUtils.isEmpty(homeworkDetailBean.answer))
                                homeworkContents.setHtml(HtmlFilterUtil.getNewContent(homeworkDetailBean.answer,100));// content返回的html格式.
                            else
                                homeworkContents.setHtml("");
                            // The list is cleared first, so a detail without attachments leaves it
                            // empty rather than holding the previous student's files.
                            attachmentList.clear();
                            if (mHomeworkDetailBean.studentAttachment != null) {
                                attachmentList.addAll(mHomeworkDetailBean.studentAttachment);
                            } else {
                                attachmentList.clear();
                            }
                            updateAttachmentList(mHomeworkDetailBean.studentAttachment);
                            // A score is shown only if it parses above zero. An empty or "0" score
                            // leaves the field blank, and updateHomeworkComment then demands a
                            // score before submitting.
                            if (!TextUtils.isEmpty(homeworkDetailBean.score) && Float.parseFloat(homeworkDetailBean.score) > 0)
                                homeworkScore.setText(Utils.getFloatString(homeworkDetailBean.score));
                            else
                                homeworkScore.setText("");

                            if (!TextUtils.isEmpty(homeworkDetailBean.comment))
                                homeworkComments.setHtml(homeworkDetailBean.comment);
                            else
                                homeworkComments.setHtml("");
                            // The reject button shows only while the submission has no comment
                            // yet.
                            if (homeworkDetailBean.commentStatus) {
                                goBack.setVisibility(View.GONE);
                            } else {
                                goBack.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }));
        mCompositeSubscription.add(subscription);
    }


    /**
     * Sends the chosen score and the comment editor's HTML for the current submission. A blank
     * score stops here with a prompt and sends nothing.
     */
    private void updateHomeworkComment() {
        String score = homeworkScore.getText().toString();
        if (TextUtils.isEmpty(score)) {
            ToastUtil.showShort(this, "请输入成绩(0-100)！");
        } else {
            showLoadingDialog();
            String comment = homeworkComments.getHtml();

            Subscription subscription =
                    serviceManage.homeworkComment(
                            TeacherApplication.getLoginToken(),
                            score,
                            comment,
                            homeworkStatusBean.homeworkId + "",
                            homeworkStatusBean.userId
                    ).subscribe(newSubscriber(new Action1<BaseBean>() {
                        @Override
                        public void call(final BaseBean baseBean) {
                            hideLoadingDialog();
                            if (baseBean != null && baseBean.success) {
                                // RESULT_OK tells the launching screen that a grade was saved,
                                // even when grading goes on to further submissions.
                                setResult(RESULT_OK);
                                // If a later submission is loaded, grading moves on to it. On the
                                // last loaded one the next page is fetched if more may follow;
                                // otherwise the screen closes.
                                if (currentIndex < homeworkStatusBeanList.size() - 1) {
                                    ToastUtil.showShort(HomeworkCorrectingActivity.this,"批改成功！");
                                    // Marks the graded entry in the navigation list before
                                    // homeworkStatusBean is moved to the next one.
                                    homeworkStatusBean.commentStatus = 1;
                                    if (!homeworkPre.isShown())
                                        homeworkPre.setVisibility(View.VISIBLE);
                                    homeworkStatusBean = homeworkStatusBeanList.get(++currentIndex);
                                    getServerData();
                                } else if (isHasMore) {
                                    ToastUtil.showShort(HomeworkCorrectingActivity.this,"批改成功！");
                                    homeworkStatusBean.commentStatus = 1;
                                    // The move to the next submission is deferred to
                                    // refreshHomeworkSubmitList, which performs it when the next
                                    // page arrives.
                                    isLoadNextPending = true;
                                    getNeedCorrectData();
                                } else {
                                    ToastUtil.showShort(HomeworkCorrectingActivity.this,"没有更多了~");
                                    finish();
                                }
                            } else {
                                // On failure or a null response the current submission stays on
                                // screen, so the teacher can retry.
                                ToastUtil.showShort(HomeworkCorrectingActivity.this, "作业批改失败，请稍后重试！");
                            }
                        }
                    }));
            mCompositeSubscription.add(subscription);
        }
    }

    @Override
    public void UmAppDataResume() {

    }

    @Override
    public void UmAppDataPause() {

    }

    /**
     * Dispatches by view id for back, detail, reject, commit, score and previous. Unlisted ids do
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.right:
                // The detail screen needs the loaded detail's homeworkId, so taps before the first
                // detail response are ignored.
                if (mHomeworkDetailBean == null) break;
                Intent intent = new Intent(HomeworkCorrectingActivity.this, HomeworkDetailActivity.class);
                intent.putExtra("homeworkId", mHomeworkDetailBean.homeworkId + "");
                startActivity(intent);
                break;

            case R.id.go_back:
                if (homeworkStatusBean == null) break;
                intent = new Intent(HomeworkCorrectingActivity.this, HomeworkRejectActivity.class);
                intent.putExtra("homeworkId", homeworkStatusBean.homeworkId + "");
                intent.putExtra("userId", homeworkStatusBean.userId);
                // Launched for a result. A successful reject ends grading in onActivityResult.
                startActivityForResult(intent, HOMEWORK_REJECT);
                break;

            case R.id.tv_homework_commit:
                updateHomeworkComment();
                break;

            case R.id.et_homework_score:
                // 分数选择
                if (scoreSelectDialog == null) {
                    scoreSelectDialog = new ScoreSelectDialog();
                    scoreSelectDialog.setListener(dialogListener);
                }
                scoreSelectDialog.show(getSupportFragmentManager(), "select");
                break;
            case R.id.tv_homework_pre:
                // Steps back one entry and reloads the detail. At index 0 it only hides the
                // button.
                if (currentIndex > 0) {
                    homeworkStatusBean = homeworkStatusBeanList.get(--currentIndex);
                    getServerData();
                }
                homeworkPre.setVisibility(currentIndex > 0 ? View.VISIBLE : View.GONE);
                break;
        }
    }

    /**
     * Formats the picked score through Utils.getFloatString before showing it.
     * updateHomeworkComment later submits that shown text.
     */
    private ScoreSelectDialog.DialogListener dialogListener = new ScoreSelectDialog.DialogListener() {
        @Override
        public void click(String score) {
            homeworkScore.setText(Utils.getFloatString(score));
        }
    };

    /**
     * Acts only on RESULT_OK. A successful reject closes this screen with RESULT_OK. An edited
     * image with a non-empty URL is inserted into the teacher's comment editor after a 300 ms
     * delay.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == HOMEWORK_REJECT) {
                setResult(RESULT_OK);
                finish();
            } else if (requestCode == IMAGE_EDIT) {
                String url = data.getStringExtra("updateUrl");
                if (!TextUtils.isEmpty(url)) {
                    // The URL is kept in a field so the delayed runnable reads it when it runs.
                    urlStr = url;
                    homeworkComments.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String html = homeworkComments.getHtml();
                                    // An empty editor gets a single space and focus, so there is
                                    // an insertion point. Otherwise a line break is added before
                                    // the image.
                                    if (TextUtils.isEmpty(html))
                                    {
                                        homeworkComments.setHtml(" ");
                                        homeworkComments.focusEditor();
                                    } else
                                        homeworkComments.insertEnter();
                                    // Below Lollipop, each inserted image also gets an id from
                                    // startImgId, and the URL-to-id pair is recorded in imgIds
                                    // before the counter moves on. The quotes in the alt text end
                                    // the alt attribute so style and id become attributes of their
                                    // own. For example, with startImgId 3 the image gets id="3"
                                    // and the next image gets 4.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                        homeworkComments.insertImage(urlStr, "picture\" style=\"max-width:90%\" id=\"" + homeworkComments.startImgId);
                                        homeworkComments.imgIds.put(urlStr, homeworkComments.startImgId);
                                        homeworkComments.startImgId++;
                                    } else
                                        homeworkComments.insertImage(urlStr, "picture\" style=\"max-width:90%");
                                    // Adds the delete-image script if the editor's initial-load
                                    // callback has not already done so.
                                    if (!isInsertDeleteImageJS) {
                                        isInsertDeleteImageJS = true;
                                        homeworkComments.insertDeleteImageJS();
                                    }
                                }
                            });
                        }
                    }, 300);
                }
            }
        }
    }

    private String urlStr = "";
    /**
     * Rejects any input chunk that contains an emoji. It replaces the chunk with an empty string
     * and shows a toast. Other input is returned unchanged, which keeps it as typed.
     */
    InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest,
                                   int dstart, int dend) {
            if (StringUtil.containsEmoji(source.toString())) {
                ToastUtil.showShort(HomeworkCorrectingActivity.this, "不支持表情");
                source = "";
            }
            return source;
        }
    };

    /**
     * ButterKnife.reset runs the binder's reset, which nulls every injected view field after the
     * activity is torn down.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
    }
}

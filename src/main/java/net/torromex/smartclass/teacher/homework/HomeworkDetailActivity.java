/*
 * Shows one homework's details in read-only form. It fetches the homework by the id from the
 * launching intent, fills the title and deadline labels, loads the HTML content into a disabled
 * rich editor, and builds a tappable row for each attachment. A loading dialog covers the fetch.
 * The flag isContentLoadOK blocks both the back key and the toolbar return button until the editor
 * finishes its first load, the content turns out empty, or a "request_errro" event arrives.
 */
package net.torromex.smartclass.teacher.homework;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.quamenix.info.libraryapi.net.bean.AttachmentInfo;
import com.quamenix.info.libraryapi.net.bean.HomeworkInfoBean;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.base.BaseJWActivity;
import net.torromex.smartclass.teacher.homework.view.JWRichEditor;
import net.torromex.smartclass.teacher.utils.HtmlFilterUtil;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 作业详情
 */
public class HomeworkDetailActivity extends BaseJWActivity {

    @InjectView(R.id.tv_title)
    TextView title;

    @InjectView(R.id.tv_homework_titles)
    TextView hwTitle;

    @InjectView(R.id.tv_homework_do_last_time)
    TextView hwLastTime;

    @InjectView(R.id.tv_homework_contents)
    JWRichEditor hwContent;

    @InjectView(R.id.ll_homework_attachments)
    LinearLayout llHomeworkAttachments;

    /**
     * Holds the attachments of the fetched homework. initView draws one row per entry and tags
     * each row with its index here, which the click handler uses to look the entry back up.
     */
    private List<AttachmentInfo> list = new ArrayList<AttachmentInfo>();
    private String homeworkId;
    private String userId;
    private HomeworkInfoBean mHomeworkInfoBean;
    /**
     * Stays false until the editor reports its initial load, the content is empty, or a
     * request_errro event arrives. While it is false, back and return do nothing.
     */
    private boolean isContentLoadOK = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        changeScreenOrientation();
        setContentView(R.layout.activity_homework_detail);
        initSeconToolBar("");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findView() {
        ButterKnife.inject(this);
    }

    @Override
    public void initView() {
        // Rows are rebuilt from the whole list on each call, so old rows are removed first;
        // otherwise attachments would show twice.
        llHomeworkAttachments.removeAllViews();
        int postion = 0;
        LayoutInflater layoutInflater = getLayoutInflater();
        for (final AttachmentInfo attachment:list){
            View view = layoutInflater.inflate(R.layout.adapter_homework_source_item, null);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The tag was set to the row's position in list when the row was built, so
                    // this picks the attachment behind the tapped row.
                    int tag = (int) v.getTag();
                    AttachmentInfo attachmentInfo = list.get(tag);
                    if(attachmentInfo!=null){
                        gotoAttachmentActivity(attachmentInfo);
                    }
                }
            });
            view.setTag(postion);
            TextView sourceName = (TextView) view.findViewById(R.id.item_source_name);
            sourceName.setText(attachment.name);
            ImageView sourceType = (ImageView) view.findViewById(R.id.item_source_type);
            String filetype = attachment.fileFormat;
            // When fileFormat is empty, the extension is taken from the name instead. "notes.pdf"
            // gives lastIndexOf 5 and a substring from 6, so "pdf". A name with no dot gives index
            // -1, so the whole name is used.
            if(TextUtils.isEmpty(filetype)&& !TextUtils.isEmpty(attachment.name)){
                filetype = attachment.name.substring(attachment.name.lastIndexOf(".") + 1, attachment.name.length());
            }
            // Type codes 1, 2 and 4 get fixed icons. Any other type is matched by file format
            // through HomeworkUtils.
            if(attachment.type==1){
                sourceType.setBackgroundResource(R.mipmap.sp);
            }else if(attachment.type==2){
                sourceType.setBackgroundResource(R.mipmap.yp);
            }else if(attachment.type==4){
                sourceType.setBackgroundResource(R.mipmap.tp);
            }else{
                int resourceType = HomeworkUtils.getHomeworkAttachmentIcon(filetype);
                sourceType.setBackgroundResource(resourceType);
            }
            postion++;
            llHomeworkAttachments.addView(view);
        }
    }

    @Override
    public void registerEvents() {
        // Without this, a failed fetch would leave the flag false and keep back and return
        // blocked. The handler unlocks both and drops the dialog.
        mRxManager.on("request_errro", new Action1<Object>() {
            @Override
            public void call(Object msg) {
                isContentLoadOK = true;
                hideLoadingDialog();
            }
        });
    }

    @Override
    public void initViewData() {
        // Sets the editor up for display only: font size 13, an opaque dark text colour (ARGB with
        // alpha FF), and both editing and input turned off.
        hwContent.setEditorFontSize(13);
        hwContent.setTextColor(0xFF091930);
        hwContent.setEnabled(false);
        hwContent.setInputEnabled(false);
        hwContent.setJWWebViewClient();
        hwContent.setOnInitialLoadListener(new RichEditor.AfterInitialLoadListener() {
            @Override
            public void onAfterInitialLoad(boolean isReady) {
                // Marks the content loaded once the editor's first page load finishes. The flag is
                // set and the dialog hidden while holding the activity's lock.
                synchronized (HomeworkDetailActivity.this){
                    isContentLoadOK = true;
                    hideLoadingDialog();
                }

            }
        });
        // The extra must be a decimal number string. getServerData parses it with Long.parseLong,
        // which throws on null or non-numeric text.
        homeworkId = getIntent().getStringExtra("homeworkId");
        getServerData();

        // llReturn belongs to the base activity's toolbar. Taps on it are ignored until
        // isContentLoadOK is true.
        llReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isContentLoadOK){
                    HomeworkDetailActivity.this.finish();
                }
            }
        });
    }

    private void getServerData() {
        showLoadingDialog();
        Subscription subscribe = serviceManage.getHomeworkInfo(TeacherApplication.getLoginToken(),Long.parseLong(homeworkId))
                .subscribe(
                        newSubscriber(new Action1<HomeworkInfoBean>() {
                            @Override
                            public void call(HomeworkInfoBean homeworkInfoBean) {
                                hideLoadingDialog();
                                if(homeworkInfoBean!=null){
                                    mHomeworkInfoBean = homeworkInfoBean;
                                    title.setText(mHomeworkInfoBean.title);
                                    hwTitle.setText(getResources().getString(R.string.homework_title,
                                            mHomeworkInfoBean.title));
                                    hwLastTime.setText("("+getResources().getString(R.string.homework_last_time,
                                            TextUtils.isEmpty(mHomeworkInfoBean.endTime) ? "" : mHomeworkInfoBean.endTime)+")");
                                    // With content present, the flag waits for the editor's load
                                    // callback. With none, no HTML is loaded and no callback
                                    // comes, so the flag is set here.
                                    if (!TextUtils.isEmpty(mHomeworkInfoBean.content)) {
                                        hwContent.setHtml(HtmlFilterUtil.getNewContent(mHomeworkInfoBean.content, 100));
                                    } else {
                                        isContentLoadOK = true;
                                    }
                                    // Appends the attachments to list, then initView redraws all
                                    // rows from it.
                                    list.addAll(mHomeworkInfoBean.homeworkAttachmentList);
                                    initView();
                                }
                            }
                        })
                );
        mCompositeSubscription.add(subscribe);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key while content is still loading; in every other case the default
        // handling runs.
        if(keyCode == KeyEvent.KEYCODE_BACK && !isContentLoadOK){
            return true;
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
        ButterKnife.reset(this);
    }
}

/*
 * Shows the pages of an attachment, passed as the "attachmentInfo" intent extra, in a full-screen
 * PDFView. It slides a header bar and the status bar in or out, and shows or hides a page counter,
 * based on how far the reader has scrolled. onCreate works out headSize before super.onCreate, and
 * findView then passes that height to pdfView.setAddHeight. The flags showHead, isEdit and showBar
 * are shared by the scroll callback, the tap listener and the show/hide helpers, and each helper
 * uses its flag to skip repeat work. The viewer closes on the back button or a bus event, and
 * onDestroy posts a catalog refresh event.
 */
package net.torromex.smartclass.teacher.homework;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.quamenix.info.libraryapi.net.bean.AttachmentInfo;
import com.welsania.libraryutils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.base.BaseJWActivity;
import net.torromex.smartclass.teacher.homework.listener.OnLoadCompleteListener;
import net.torromex.smartclass.teacher.homework.listener.OnPageChangeListener;
import net.torromex.smartclass.teacher.homework.listener.OnPageScrollListener;
import net.torromex.smartclass.teacher.homework.view.PDFView;
import net.torromex.smartclass.teacher.utils.ToastUtil;

import rx.functions.Action1;

/**
 * 教学资源浏览
 */
public class DocumentDocActivity extends BaseJWActivity implements View.OnClickListener, OnPageChangeListener, OnLoadCompleteListener, OnPageScrollListener {

    private TextView tv_title;
    private PDFView pdfView;
    private TextView num_tv;
    /**
     * Header height in pixels; onCreate replaces the 100 default, and the same value sets how far
     * the header slides and where the scroll thresholds sit.
     */
    private int headSize = 100;
    /**
     * Whether scrolling last left the header shown; the tap listener only acts while this is
     * false.
     */
    private boolean showHead = true;
    private int barHeight = 44;
    private View head_layout;
    private View back;
    private Context mContext;
    /**
     * True while the header is shown; showHead and hideHead check it so that calling either one
     * twice doesn't replay its animation.
     */
    private boolean isEdit = false;
    /**
     * Zero-based page the document opens at; onPageChanged keeps it updated with the current page.
     */
    private int mPage = 0;
    private Handler tm_handler = new Handler();
    private AttachmentInfo attachmentInfo;
    public boolean isOrder;
    private List<String> list = new ArrayList<>();
    private long studyTime;
    private boolean isShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        // Starts in full screen with the layout allowed under the system bars; showBar and hideBar
        // later switch only the FLAG_FULLSCREEN bit.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        changeScreenOrientation();
        setContentView(R.layout.activity_document_doc);
        //获取状态栏高度
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Above API 18 the layout's bar view is made visible and the header becomes 67dp tall
            // to cover it; otherwise it is 45dp.
            View top = findViewById(R.id.notification_bar_layout);
            top.setVisibility(View.VISIBLE);
            headSize = ScreenUtil.dip2px(DocumentDocActivity.this, 67);
        } else {
            headSize = ScreenUtil.dip2px(DocumentDocActivity.this, 45);
        }

        //虚拟导航大小
        barHeight = ScreenUtil.dip2px(DocumentDocActivity.this, 22);
        // The lines after this use num_tv and head_layout, so they must stay after this call, once
        // the views are bound.
        super.onCreate(savedInstanceState);
        num_tv.setVisibility(View.GONE);
        // isEdit starts false, so this call always runs here: it sets isEdit and showBar, turns
        // off full screen and slides the header in.
        showHead();
    }

    @Override
    public void findView() {
        head_layout = findViewById(R.id.head_layout);
        back = findViewById(R.id.back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        pdfView = (PDFView) findViewById(R.id.pdfView);
        num_tv = (TextView) findViewById(R.id.num_tv);
        // Starts with the header height added, to match the header being shown at start;
        // onPageScrolled later switches this between headSize and 0.
        pdfView.setAddHeight(headSize);
    }

    @Override
    public void initView() {

    }

    @Override
    public void registerEvents() {
        back.setOnClickListener(this);
        num_tv.setOnClickListener(this);
        // Whatever object is posted on this event, the viewer closes.
        mRxManager.on("event_colse_resource_view", new Action1<Object>() {
            @Override
            public void call(Object o) {
                finish();
            }
        });
    }

    private void hideHead() {
        if (isEdit) {
            isEdit = false;
            hideBar();
            // Slides the header up by headSize over 300 ms; a view animation doesn't really move
            // the view, so scrollTo in onAnimationEnd keeps the offset afterwards.
            TranslateAnimation animation1 = new TranslateAnimation(0, 0, 0, -headSize);
            animation1.setDuration(300);
            animation1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The page counter only appears after the header has finished sliding away.
                    head_layout.scrollTo(0, -headSize);
                    num_tv.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            head_layout.startAnimation(animation1);
        }
    }

    private void showHead() {
        if (!isEdit) {
            isEdit = true;
            showBar();
            // Clears the offset that hideHead left, so the slide-in animation starts from
            // -headSize and ends in place.
            head_layout.scrollTo(0, 0);
            TranslateAnimation animation1 = new TranslateAnimation(0, 0, -headSize, 0);
            animation1.setDuration(300);
            head_layout.startAnimation(animation1);
            num_tv.setVisibility(View.GONE);
        }
    }

    private boolean showBar = false;

    private void hideBar() {
        if (showBar) {
            showBar = false;
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            // Setting or clearing just this bit with a mask keeps the layout flags added in
            // onCreate.
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
        }
    }

    private void showBar() {
        if (!showBar) {
            showBar = true;
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
        }
    }

    @Override
    public void initViewData() {
        attachmentInfo = (AttachmentInfo) getIntent().getSerializableExtra("attachmentInfo");

        // Without the extra there is nothing to show, so the screen closes with a toast.
        if (attachmentInfo == null) {
            ToastUtil.showShort(mContext, "暂无附件资源");
            finish();
        } else {
            tv_title.setText(attachmentInfo.name);
            if (studyTime > 0) {
                mPage = (int) studyTime - 1;
            }
            list = new ArrayList<>();
            // The encoded page paths are copied into a new list, which is handed to the PDFView.
            list.addAll(attachmentInfo.encodePathList);

            // Loading opens at mPage and registers this activity for page-change, load and scroll
            // callbacks.
            pdfView.create(list).defaultPage(mPage).onPageChange(this).enableAnnotationRendering(true)
                    .onLoad(this).onPageScroll(this).load();
            // A tap toggles the header only while scrolling has it hidden; once a tap shows it,
            // showHead becomes true and later taps are ignored until scrolling hides it again.
            pdfView.setClickListener(new PDFView.ClickListener() {
                @Override
                public void click() {
                    if (!showHead) {
                        if (isEdit) {
                            hideHead();
                            showHead = false;
                        } else {
                            showHead();
                            showHead = true;
                        }
                    }
                }
            });
            // Jumps to mPage again 800 ms later, using whatever value mPage holds at that moment.
            pdfView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pdfView.jumpTo(mPage);
                }
            }, 800);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        hideBottomUIMenu();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.num_tv:
                // The counter is only visible while the header is hidden, and tapping it jumps
                // back to the first page.
                pdfView.jumpTo(0);
                break;
        }
    }

    @Override
    public void onPageScrolled(int page, float positionOffset, float currentOffset) {
        // The else branch only runs at or below -1.5 × headSize, which is always below -headSize.
        // For example, with headSize 134, an offset of -150 is above -201 and shows the header,
        // while -250 hides it.
        if (currentOffset > -1.5 * headSize) {
            if (!showHead) {
                showHead();
                showBar();
                num_tv.setVisibility(View.GONE);
                pdfView.setAddHeight(headSize);
            }
            showHead = true;

        } else if (currentOffset < -headSize) {
            if (showHead) {
                hideHead();
                hideBar();
                num_tv.setVisibility(View.VISIBLE);
                pdfView.setAddHeight(0);
            }
            // isEdit is cleared even when hideHead was skipped, so the next showHead call always
            // runs.
            isEdit = false;
            showHead = false;
        }
        // An offset this close to 1 is treated as the end of the document: with 12 pages the
        // counter reads 12/12 and mPage becomes 11.
        if (positionOffset > 0.999999f) {
            mPage = pdfView.getPageCount() - 1;
            num_tv.setText(pdfView.getPageCount() + "/" + pdfView.getPageCount());
        }
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        mPage = page;
        // 1 is added to getLastPage so the counter shows page numbers starting at 1, e.g. 1/12 for
        // the first of 12 pages.
        num_tv.setText((pdfView.getLastPage() + 1) + "/" + pageCount);
        // Any reported page change marks the result as OK for the screen that opened this one.
        setResult(RESULT_OK);
    }

    @Override
    public void loadComplete(int nbPages) {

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
        // Posted after the base cleanup, so the event goes out every time this screen is
        // destroyed, whatever the reason.
        mRxManager.post("event_coursestudy_refresh_catalog", "");

    }
}

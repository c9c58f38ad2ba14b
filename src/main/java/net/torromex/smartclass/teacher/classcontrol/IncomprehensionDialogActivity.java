/*
 * Shows a dialog-style screen that lists the names of students counted by the server's
 * incomprehension statistics for one snapshot, with their total. onCreate runs findView, initView,
 * registerEvents and initViewData in that order. findView must run first because the later steps
 * use the views it looks up. initView must run before initViewData because it reads the snapshotId
 * and snapshotContentId extras that the request sends. The response fills mDataList with names,
 * writes the count into tvNum and attaches a fresh IncomprehensionAdapter to the grid.
 */
package net.torromex.smartclass.teacher.classcontrol;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.base.BaseActivity;
import net.torromex.smartclass.teacher.classcontrol.adapter.IncomprehensionAdapter;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.net.bean.ExamStudentBean;
import net.torromex.smartclass.teacher.utils.NetUtil;
import net.torromex.smartclass.teacher.utils.ScreenUtil;

import rx.functions.Action1;

public class IncomprehensionDialogActivity extends BaseActivity {

    private GridView mGridView;
    private View layout_bg;
    private View view_layout;
    private RelativeLayout closeLayout;
    private TextView tvNum;
    private IncomprehensionAdapter mAdapter;
    private List<String> mDataList;
    private int snapshotId;
    private long snapshotContentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incomprehension_dialog);
        // A value above 18 means API 19 and up; with FLAG_TRANSLUCENT_STATUS the window content
        // can extend beneath the status bar.
        if (Build.VERSION.SDK_INT > 18) {//沉浸式状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        findView();
        initView();
        registerEvents();
        initViewData();
    }

    public void findView() {
        closeLayout = (RelativeLayout) findViewById(R.id.view_head2_ll_return);
        tvNum = (TextView) findViewById(R.id.tv_num);
        mGridView = (GridView) findViewById(R.id.my_gridview);
        layout_bg = findViewById(R.id.layout_bg);
        view_layout = findViewById(R.id.view_layout);
        //开始动画.
        AnimatorSet set = new AnimatorSet();
        // The panel grows from half size to full size while fading in from transparent, over 300
        // ms, slowing toward the end.
        set.playTogether(
                ObjectAnimator.ofFloat(view_layout, "scaleX", 0.5f, 1f),
                ObjectAnimator.ofFloat(view_layout, "scaleY", 0.5f, 1f),
                ObjectAnimator.ofFloat(view_layout, "alpha", 0f, 1f)
        );
        set.setInterpolator(new DecelerateInterpolator());
        set.setDuration(300);
        set.start();
    }

    public void initView() {
        // A missing extra defaults to 0, and that 0 is sent in the request unchanged.
        snapshotId = getIntent().getIntExtra("snapshotId", 0);
        snapshotContentId = getIntent().getLongExtra("snapshotContentId", 0);
        // On non-tablets the panel is fixed at 450x300 dp, converted to pixels, and the grid uses
        // 4 columns; on tablets the layout file's sizes and column count are kept.
        if (!TeacherApplication.isTablet()) {
            ViewGroup.LayoutParams mParams = view_layout.getLayoutParams();
            mParams.height = ScreenUtil.dip2px(this, 300);
            mParams.width = ScreenUtil.dip2px(this, 450);
            view_layout.setLayoutParams(mParams);
            mGridView.setNumColumns(4);//其它别的手机单独处理.
        }
    }

    @Override
    public void finish() {
        // The close button reaches this override, and so does default back handling, so the
        // background view is hidden on both paths.
        layout_bg.setVisibility(View.GONE);
        super.finish();
    }

    public void registerEvents() {
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public void initViewData() {
        // The list stays empty until a response arrives; if the request fails, no adapter is set
        // and the grid shows nothing.
        mDataList = new ArrayList<>();
        getIncomprehensionStatistics();
    }

    private void getIncomprehensionStatistics() {
        // The subscription is composed with bindToLifecycle so it is tied to this activity's
        // lifecycle. Errors are handed to NetUtil.throwableError along with this activity.
        APIServiceManage.getInstance().getIncomprehensionStatistics(snapshotId, snapshotContentId)
                .compose(this.<List<ExamStudentBean>>bindToLifecycle())
                .subscribe(new Action1<List<ExamStudentBean>>() {
                    @Override
                    public void call(List<ExamStudentBean> examStudentList) {
                        setRollCallStudentList(examStudentList);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        NetUtil.throwableError(throwable, IncomprehensionDialogActivity.this);
                    }
                });
    }

    /**
     * Only studentName is kept from each bean. The count comes from the response size, so three
     * students show "3" in tvNum.
     */
    private void setRollCallStudentList(List<ExamStudentBean> examStudentList) {
        for (int i = 0; i < examStudentList.size(); i++) {
            ExamStudentBean studentBean = examStudentList.get(i);
            mDataList.add(studentBean.studentName);
        }
        tvNum.setText("" + examStudentList.size());
        mAdapter = new IncomprehensionAdapter(this, mDataList);
        mGridView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }
}

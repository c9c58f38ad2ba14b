/*
 * Shows a popup-style summary of how each student did on one exam. The exam id comes from the
 * intent and the snapshot id from LanServer; the statistics request fills three name lists (right,
 * wrong, unanswered). It then sets the right/total count and the correct rate, and gives each list
 * its own grid adapter. The panel scales and fades in when opened, and smaller non-tablet screens
 * get a fixed-size panel with four-column grids.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.base.BaseActivity;
import net.torromex.smartclass.teacher.classcontrol.adapter.IncomprehensionAdapter;
import net.torromex.smartclass.teacher.common.view.MyGridView;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.net.bean.ExamStudentBean;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.utils.NetUtil;
import net.torromex.smartclass.teacher.utils.ScreenUtil;

import rx.functions.Action1;

public class ExamIndoDialogActivity extends BaseActivity {
    private RelativeLayout closeLayout;
    private TextView tv_student_num;
    private TextView tv_correct_rate;
    private MyGridView errorGridView;
    private MyGridView notGridView;
    private MyGridView rightGridView;

    private List<String> errorDataList;
    private List<String> notDataList;
    private List<String> rightDataList;
    private IncomprehensionAdapter errorAdapter;
    private IncomprehensionAdapter notAdapter;
    private IncomprehensionAdapter rightAdapter;

    private View layout_bg;
    private View activity_incomprehension;
    private int examId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_indo_dialog);
        if (Build.VERSION.SDK_INT > 18) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        findView();
        initView();

        registerEvents();

        initViewData();
    }

    public void findView() {
        closeLayout = (RelativeLayout) findViewById(R.id.view_head2_ll_return);
        tv_student_num = (TextView) findViewById(R.id.tv_student_num);
        tv_correct_rate = (TextView) findViewById(R.id.tv_correct_rate);
        errorGridView = (MyGridView) findViewById(R.id.error_gridview);
        notGridView = (MyGridView) findViewById(R.id.not_gridview);
        rightGridView = (MyGridView) findViewById(R.id.right_gridview);
        layout_bg = findViewById(R.id.layout_bg);
        activity_incomprehension = findViewById(R.id.activity_incomprehension);


        // Entrance animation: the panel grows from half size to full while fading in, over 300 ms
        // with deceleration.
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(
                ObjectAnimator.ofFloat(activity_incomprehension, "scaleX", 0.5f, 1f),
                ObjectAnimator.ofFloat(activity_incomprehension, "scaleY", 0.5f, 1f),
                ObjectAnimator.ofFloat(activity_incomprehension, "alpha", 0, 1));
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.setDuration(300);
        animSet.start();
    }

    public void initView() {
        // On non-tablets the panel is fixed at 450 by 300 dp, converted to pixels, and each grid
        // is set to four columns.
        if (!TeacherApplication.isTablet()) {
            ViewGroup.LayoutParams mParams = activity_incomprehension.getLayoutParams();
            mParams.height = ScreenUtil.dip2px(this, 300);
            mParams.width = ScreenUtil.dip2px(this, 450);
            activity_incomprehension.setLayoutParams(mParams);
            errorGridView.setNumColumns(4);
            notGridView.setNumColumns(4);
            rightGridView.setNumColumns(4);
        }
    }

    @Override
    public void finish() {
        // The dimmed background is hidden before finishing so it does not linger during the close
        // transition.
        layout_bg.setVisibility(View.GONE);
        super.finish();
    }

    public void registerEvents() {
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void initViewData() {
        // Defaults to 0 when the extra is missing, and that value is still sent in the request.
        examId = getIntent().getIntExtra("examId", 0);
        // The lists must exist before the request, since the response handler only appends to
        // them.
        errorDataList = new ArrayList<>();
        notDataList = new ArrayList<>();
        rightDataList = new ArrayList<>();
        getExamStatisticsList();
    }

    private void getExamStatisticsList() {
        // bindToLifecycle ties the request to this activity's lifecycle; failures go to NetUtil
        // for handling.
        APIServiceManage.getInstance().getExamStatistics(LanServer.mSnapshotId, examId)
                .compose(bindToLifecycle())
                .subscribe(new Action1<List<ExamStudentBean>>() {
                    @Override
                    public void call(List<ExamStudentBean> examStudentList) {
                        setRollCallStudentList(examStudentList);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        NetUtil.throwableError(throwable, ExamIndoDialogActivity.this);
                    }
                });
    }

    private void setRollCallStudentList(List<ExamStudentBean> examStudentList) {
        // Status codes outside 1, 0 and -1 are counted in the total but land in no grid.
        for (int i = 0; i < examStudentList.size(); i++) {
            ExamStudentBean studentBean = examStudentList.get(i);
            if (1 == studentBean.status) {//0：错误 1：正确 -1：未答题
                rightDataList.add(studentBean.studentName);
            } else if (studentBean.status == 0) {
                errorDataList.add(studentBean.studentName);
            } else if (-1 == studentBean.status) {
                notDataList.add(studentBean.studentName);
            }
        }
        tv_student_num.setText(rightDataList.size() + "/" + examStudentList.size() + "人");
        float rate = 0f;
        if (examStudentList.size() > 0) {
            // Integer math keeps one truncated decimal: 2 right of 3 gives 2*1000/3 = 666, then
            // 66.6, shown as "66.6%". An empty result keeps 0f and shows "0.0%", avoiding division
            // by zero.
            rate = (rightDataList.size() * 1000 / examStudentList.size()) / 10f;
        }
        String cText = String.format("%s%%", rate);
        tv_correct_rate.setText(cText);
        setRollCallStudentList(errorDataList, errorGridView);
        setRollCallStudentList(notDataList, notGridView);
        setRollCallStudentList(rightDataList, rightGridView);

    }

    /**
     * Builds a new adapter for each list on every call rather than reusing the adapter fields.
     */
    private void setRollCallStudentList(List<String> result, MyGridView mGridView) {
        IncomprehensionAdapter mAdapter = new IncomprehensionAdapter(this, result);
        mGridView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }
}

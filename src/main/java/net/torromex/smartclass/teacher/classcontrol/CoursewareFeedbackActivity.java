/*
 * Screen that lists courseware for the current snapshot to pick one for feedback. It requests
 * statistics for LanServer.mSnapshotId and shows the items in a four-column grid. Items are marked
 * as pushed from the index-aligned ClassCoursewareModel.waresStateList. Picking an item posts
 * event_ware_feedback with its snapshotContentId on mRxManager and closes the page. The
 * inclass_ware_page and event_close_all_ppw events also close it.
 */
package net.torromex.smartclass.teacher.classcontrol;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.base.BaseActivity;
import net.torromex.smartclass.teacher.classcontrol.adapter.CoursewareFeedbackAdapter;
import net.torromex.smartclass.teacher.classcontrol.main.module.courseware.ClassCoursewareModel;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.net.bean.CoursewareBean;
import net.torromex.smartclass.teacher.net.bean.CoursewareListBean;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.utils.GridSpacingItemDecoration;
import net.torromex.smartclass.teacher.utils.NetUtil;
import net.torromex.smartclass.teacher.utils.ScreenUtil;

import rx.functions.Action1;

/**
 * 作用：课件反馈过程选择课件页面
 */

public class CoursewareFeedbackActivity extends BaseActivity implements View.OnClickListener, CoursewareFeedbackAdapter.OnClickCoursewareItem {
    private RecyclerView recyclerView;
    private CoursewareFeedbackAdapter mAdapter;
    private RelativeLayout backLayout;
    private View no_data_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_courseware_feedback);

        if (Build.VERSION.SDK_INT > 18) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            findViewById(R.id.notification_bar_layout).setVisibility(View.VISIBLE);
        }

        // Order matters: views must be found before registerEvents attaches a listener to
        // backLayout, and the network request starts last.
        findView();
        registerEvents();
        initViewData();
    }

    private void findView() {
        backLayout = (RelativeLayout) findViewById(R.id.view_head2_ll_return);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        no_data_layout = findViewById(R.id.no_data_layout);
    }

    private void registerEvents() {
        backLayout.setOnClickListener(this);
        mRxManager.on("inclass_ware_page", new Action1<Object>() {
            @Override
            public void call(Object o) {
                CoursewareFeedbackActivity.this.finish();
            }
        });
    }

    private void initViewData() {
        getCoursewareList();
        mRxManager.on("event_close_all_ppw", new Action1<Object>() {
            @Override
            public void call(Object o) {
                CoursewareFeedbackActivity.this.finish();
            }
        });
    }

    private void setRollCallStudentList(List<CoursewareBean> result) {
        // Empty results reveal the no-data view; the grid is still set up with the empty list.
        if (result.size() == 0) {
            no_data_layout.setVisibility(View.VISIBLE);
        }
        // Push flags are copied only when the state list and result have the same length, pairing
        // them by index. Example: states [0, 2, 0] with three items mark only the second as
        // pushed; a length mismatch marks none.
        if (ClassCoursewareModel.waresStateList.size() == result.size()) {
            for (int i = 0; i < result.size(); i++) {
                if (ClassCoursewareModel.waresStateList.get(i) > 0) {
                    result.get(i).isPush = true;
                }
            }
        }
        // The layout manager and spacing decoration are added only on the first call; later
        // results just replace the adapter data, so decorations do not pile up.
        if (mAdapter == null) {
            mAdapter = new CoursewareFeedbackAdapter(this, result, this);
            int spanCount = 4;
            // Spacing is 8dp, or 20dp on tablets, converted to pixels.
            int spacing = ScreenUtil.dip2px(this, 8);
            boolean includeEdge = true;
            if (TeacherApplication.isTablet()) {
                spacing = ScreenUtil.dip2px(this, 20);
            }
            recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));
            recyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setmDataList(result);
        }
    }


    private void getCoursewareList() {
        // bindToLifecycle ends the subscription at the matching lifecycle event, so the result
        // callback does not run on a torn-down activity; failures go to NetUtil.throwableError.
        APIServiceManage.getInstance().statisticsBySnapshotId(LanServer.mSnapshotId).compose(this.<CoursewareListBean>bindToLifecycle()).
                subscribe(new Action1<CoursewareListBean>() {
                    @Override
                    public void call(CoursewareListBean coursewareListBean) {
                        setRollCallStudentList(coursewareListBean.list);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        NetUtil.throwableError(throwable, CoursewareFeedbackActivity.this);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_head2_ll_return:
                finish();
                break;
        }
    }

    @Override
    public void OnClickItem(CoursewareBean coursewareBean) {
        // Posts the chosen item's snapshotContentId first, then closes the page.
        mRxManager.post("event_ware_feedback", coursewareBean.snapshotContentId);
        finish();
    }
}

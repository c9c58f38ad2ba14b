/*
 * Shows a hyperlink courseware page: a layout with a title, underlined link text and an open
 * button, with the content kept hidden until the link details arrive. For sourceType 10, init
 * fetches the title and link URL for the current snapshot and this page's content id, fills the
 * views and shows them. The open button sends the stored url over LanServer as an open_link
 * message. Margins and padding depend on whether the device is a tablet and whether PPT projection
 * is on. On tablets they are set again whenever event_ppt_mode_switch fires.
 */
package net.torromex.smartclass.teacher.classcontrol.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.net.bean.JWTeacherCourseware;
import net.torromex.smartclass.teacher.net.bean.JWTeacherCoursewareInfo;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.utils.NetUtil;
import net.torromex.smartclass.teacher.utils.ScreenUtil;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 超链接类型课件
 */
public class CoursewareLink extends CoursewareView {

    private TextView title_text;
    private TextView tvLink;
    private TextView btnOpen;
    /**
     * Null until the fetch succeeds; the button sends whatever value it holds at the moment of the
     * tap.
     */
    private String url;
    private Context mContext;
    private RelativeLayout layout_common_main;
    private RelativeLayout layout_content;

    public CoursewareLink(Context context, JWTeacherCourseware.Coursewares coursewares) {
        super(context);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.courseware_link_layout, this);
        title_text = (TextView) findViewById(R.id.title_text);
        tvLink = (TextView) findViewById(R.id.tv_link);
        btnOpen = (TextView) findViewById(R.id.btn_open);
        layout_common_main = (RelativeLayout) findViewById(R.id.layout_common_main);
        layout_content = (RelativeLayout) findViewById(R.id.layout_content);
        // Becomes visible only in the fetch success callback, so a failed fetch leaves it hidden.
        layout_content.setVisibility(INVISIBLE);

        tvLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        btnOpen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> dataMap = new HashMap<>();
                dataMap.put("url", url);
                LanServer.getInstance().sendMsgToTeacherDirect("open_link", dataMap);
            }
        });

        // 1.平板 2.PPT投影模式
        if (!TeacherApplication.isTablet()) { // 手机端
            int padding_w = ScreenUtil.dip2px(context, 30);
            setViewMarginLayoutParams(layout_common_main, padding_w, padding_w, padding_w, padding_w);
            setViewMarginLayoutParams(layout_content, padding_w, padding_w * 2, padding_w, padding_w);
            setViewPadding(layout_content, padding_w * 2, padding_w, padding_w * 2, padding_w);
        } else if (LanServer.isOpenPptMarkMode) { // PPT投影
            int padding_w = ScreenUtil.dip2px(mContext, 30);
            // The vertical spacing comes from a dimension resource, while the horizontal spacing
            // stays at 30 dp.
            int padding_h = (int) getResources().getDimension(R.dimen.courseware_view_padding_h);
            setViewMarginLayoutParams(layout_common_main, padding_w, padding_h, padding_w, padding_h);
            setViewMarginLayoutParams(layout_content, padding_w, padding_h, padding_w, padding_h);
            setViewPadding(layout_content, padding_w * 2, padding_h, padding_w * 2, padding_h);
        }

        // PPT模式切换
        mRxManager.on("event_ppt_mode_switch", new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (TeacherApplication.isTablet()) {
                    int padding_w = ScreenUtil.dip2px(mContext, 30);
                    int padding_img_top = ScreenUtil.dip2px(mContext, 50);
                    int padding_text_right = ScreenUtil.dip2px(mContext, 60);
                    int padding_general_h = (int) getResources().getDimension(R.dimen.courseware_view_padding_h);
                    int padding_general_w = (int) getResources().getDimension(R.dimen.courseware_view_padding_w);
                    if ((Boolean) o) {
                        setViewMarginLayoutParams(layout_common_main, padding_w, padding_general_h, padding_w, padding_general_h);
                        setViewMarginLayoutParams(layout_content, padding_w, padding_general_h, padding_w, padding_general_h);
                        setViewPadding(layout_content, padding_w * 2, padding_general_h, padding_w * 2, padding_general_h);
                    } else { // 还原
                        setViewMarginLayoutParams(layout_common_main, padding_general_w, padding_general_h, padding_general_w, padding_general_h);
                        setViewMarginLayoutParams(layout_content, padding_general_w, padding_general_h, padding_general_w, padding_general_h);
                        setViewPadding(layout_content, padding_img_top, padding_text_right, padding_img_top, 0);
                    }
                }
            }
        });
        // The views are looked up above, before init, because the fetch callback writes to them.
        init(coursewares);
    }

    private void init(JWTeacherCourseware.Coursewares coursewares) {
        // Only sourceType 10 fetches anything; any other type leaves the content hidden and sets
        // no type label.
        if(coursewares.sourceType == 10){
            setType("超链接");
            // Uses the value of LanServer.mSnapshotId at this moment together with this page's
            // snapshotContentId.
            Subscription getSourceSub = APIServiceManage.getInstance().getSource(LanServer.mSnapshotId,coursewares.snapshotContentId)
                    .subscribe(new Action1<JWTeacherCoursewareInfo>() {
                        @Override
                        public void call(JWTeacherCoursewareInfo teacherCoursewareInfo) {
                            title_text.setText(teacherCoursewareInfo.title);
                            tvLink.setText(teacherCoursewareInfo.linkUrl);
                            url = teacherCoursewareInfo.linkUrl;
                            layout_content.setVisibility(VISIBLE);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Errors are passed to NetUtil together with the context, and the
                            // content stays hidden.
                            NetUtil.throwableError(throwable, mContext);
                        }
                    });
            // Added to the inherited subscription set so it is handled along with the view's other
            // subscriptions.
            mCompositeSubscription.add(getSourceSub);
        }
    }

}

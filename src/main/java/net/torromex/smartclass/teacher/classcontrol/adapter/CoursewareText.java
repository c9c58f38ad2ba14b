/*
 * Shows a read-only text courseware item, such as a discussion, a class summary or custom content,
 * with its title and body loaded from the server by snapshotContentId. The constructor inflates
 * the layout and forwards taps on the scrolled content to the base class's mSvListener. It sets
 * margins for phone or tablet, re-applies them on each "event_ppt_mode_switch", and then calls
 * init, which sets the type label and starts the fetch.
 */
package net.torromex.smartclass.teacher.classcontrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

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

public class CoursewareText extends CoursewareView {

    private Context mContext;
    private TextView title_text,content_text;
    private RelativeLayout layout_common_main,layout_content;

    public CoursewareText(Context context, final JWTeacherCourseware.Coursewares coursewares) {
        super(context);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.courseware_text_layout,this);

        title_text = (TextView) findViewById(R.id.title_text);
        content_text = (TextView) findViewById(R.id.content_text);
        layout_common_main = (RelativeLayout) findViewById(R.id.layout_common_main);
        layout_content = (RelativeLayout) findViewById(R.id.layout_content);
        // A ScrollView holds a single child, so the tap listener goes on that child; mSvListener
        // is checked on each tap, so it may be set or cleared later.
        ScrollView scrollView = ((ScrollView) findViewById(R.id.sv_content));
        scrollView.getChildAt(0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSvListener != null) {
                    mSvListener.onClick();
                }
            }
        });
        // Phones get fixed 30dp margins, a 60dp content top margin and 60dp horizontal padding,
        // matching the media courseware view.
        if (!TeacherApplication.isTablet()) {
            int margin_30 = ScreenUtil.dip2px(mContext, 30);
            setViewMarginLayoutParams(layout_common_main, margin_30, margin_30, margin_30, margin_30);
            setViewMarginLayoutParams(layout_content, margin_30, margin_30 * 2, margin_30, margin_30);
            setViewPadding(layout_content, 2 * margin_30, margin_30, 2 * margin_30, margin_30);
        }else {//判断状态
            // Tablets are adjusted here only when PPT mark mode is already on; otherwise the
            // layout defaults stay until a mode-switch event arrives.
            if (LanServer.isOpenPptMarkMode) {
                int margin_30 = ScreenUtil.dip2px(mContext, 30);
                int margin_h_total = (int) getResources().getDimension(R.dimen.courseware_view_padding_h);
                setViewMarginLayoutParams(layout_common_main, margin_30, margin_h_total, margin_30, margin_h_total);
                setViewMarginLayoutParams(layout_content, margin_30, margin_h_total, margin_30, margin_h_total);
                setViewPadding(layout_content, 2 * margin_30, margin_h_total, 2 * margin_30, margin_h_total);
            }
        }
        // Only tablets react: true applies the PPT margins, and false uses the padding_w dimension
        // horizontally with content padding of 50, 60, 50 and 0 dp.
        mRxManager.on("event_ppt_mode_switch", new Action1<Object>() {
            @Override
            public void call(final Object value) {
                if (TeacherApplication.isTablet()) {
                    int marginLeft_Right_ppt_byPad = ScreenUtil.dip2px(mContext, 30);
                    int dp50 = ScreenUtil.dip2px(mContext, 50);
                    int dp60 = ScreenUtil.dip2px(mContext, 60);
                    int paddingH_withPPT = (int) getResources().getDimension(R.dimen.courseware_view_padding_h);
                    int paddingW_withOut_PPT = (int) getResources().getDimension(R.dimen.courseware_view_padding_w);
                    if ((boolean) value) {
                        setViewMarginLayoutParams(layout_common_main, marginLeft_Right_ppt_byPad, paddingH_withPPT, marginLeft_Right_ppt_byPad, paddingH_withPPT);
                        setViewMarginLayoutParams(layout_content, marginLeft_Right_ppt_byPad, paddingH_withPPT, marginLeft_Right_ppt_byPad, paddingH_withPPT);
                        setViewPadding(layout_content, 2 * marginLeft_Right_ppt_byPad, paddingH_withPPT, 2 * marginLeft_Right_ppt_byPad, paddingH_withPPT);
                    } else {
                        setViewMarginLayoutParams(layout_common_main, paddingW_withOut_PPT, paddingH_withPPT, paddingW_withOut_PPT, paddingH_withPPT);
                        setViewMarginLayoutParams(layout_content, paddingW_withOut_PPT, paddingH_withPPT, paddingW_withOut_PPT, paddingH_withPPT);
                        setViewPadding(layout_content, dp50, dp60, dp50, 0);
                    }
                }
            }
        });
        // Runs last, so the views it fills are already looked up when the fetch result arrives.
        init(coursewares);
    }

    /**
     * Chooses the type label from sourceType: 6 is discussion and 7 is class summary, while 8 and
     * every other value get the same custom label.
     */
    private void init(JWTeacherCourseware.Coursewares coursewares) {
        if (coursewares.sourceType == 6) {
            setType("讨论");
        } else if (coursewares.sourceType == 7) {
            setType("课堂总结");
        } else if (coursewares.sourceType == 8) {
            setType("自定义");
        } else {
            setType("自定义");
        }
        // On success only the title and content text are set; errors go to NetUtil.throwableError,
        // and the subscription is tracked in mCompositeSubscription with the view's other work.
        Subscription getSourceSub = APIServiceManage.getInstance().getSource(LanServer.mSnapshotId,coursewares.snapshotContentId)
                .subscribe(new Action1<JWTeacherCoursewareInfo>() {
                    @Override
                    public void call(JWTeacherCoursewareInfo teacherCoursewareInfo) {
                        title_text.setText(teacherCoursewareInfo.title);
                        content_text.setText(teacherCoursewareInfo.content);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        NetUtil.throwableError(throwable,mContext);
                    }
                });
        mCompositeSubscription.add(getSourceSub);
    }

}

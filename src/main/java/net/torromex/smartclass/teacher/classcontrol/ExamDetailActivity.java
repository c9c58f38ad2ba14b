/*
 * Hosts one exam or question panel for the teacher, built from intent extras, and tracks a single
 * socket send that is awaiting its result. registerEvents chooses a CoursewareView subclass by
 * type code, either from an ExamDetailInfo converted through getCoursewareInfoFromExamInfo or from
 * a pushed exam paired with its courseware, and adds it to the layout. Send-start and send-finish
 * bus events share retryEventInfo, so only the finish matching the pending event and tag clears
 * it. onDestroy releases the subscription, retry tool and panel, and the back key is swallowed so
 * the screen stays until class ends or it finishes itself.
 */
package net.torromex.smartclass.teacher.classcontrol;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.ArrayList;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.base.BaseActivity;
import net.torromex.smartclass.teacher.classcontrol.adapter.CoursewareView;
import net.torromex.smartclass.teacher.classcontrol.adapter.ExamInteraction;
import net.torromex.smartclass.teacher.classcontrol.adapter.ExamSubjective;
import net.torromex.smartclass.teacher.classcontrol.adapter.ExamVote;
import net.torromex.smartclass.teacher.entity.RetryEventInfo;
import net.torromex.smartclass.teacher.net.bean.ExamDetailInfo;
import net.torromex.smartclass.teacher.net.bean.JWTeacherCoursewareInfo;
import net.torromex.smartclass.teacher.net.lannet.SocketIoEventRetryTool;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.PushExamInfo;
import net.torromex.smartclass.teacher.utils.ToastUtil;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class ExamDetailActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout mainLayout;
    /**
     * Stays null when no extra pair matches or the type code is unknown; onDestroy and the addView
     * step both check for that.
     */
    private CoursewareView view = null;

    public CompositeSubscription mCompositeSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_detail);

        mCompositeSubscription = new CompositeSubscription();

        // Translucent status is only requested above API 18, and the placeholder notification bar
        // is made visible to fill the area the status bar now overlaps.
        if (Build.VERSION.SDK_INT > 18) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            findViewById(R.id.notification_bar_layout).setVisibility(View.VISIBLE);
        }

        // findView must run first because registerEvents adds the built panel to mainLayout.
        findView();
        registerEvents();
    }

    private void findView() {
        mainLayout = (LinearLayout) findViewById(R.id.ll_exam_detail);
    }

    private void registerEvents() {
        mRxManager.on("event_end_class", new Action1<Object>() {
            @Override
            public void call(Object o) {
                finish();
            }
        });

        // Created before the send-start handler can fire, since that handler hands every started
        // event to this tool.
        socketIoEventRetryTool = new SocketIoEventRetryTool();
        mRxManager.on("event_send_start", new Action1<Object>() {
            @Override
            public void call(Object o) {
                showWaittingDialog();

                // Only the latest started event is remembered; a second start before a finish
                // replaces it.
                retryEventInfo = (RetryEventInfo) o;

                socketIoEventRetryTool.addRetryEvent(retryEventInfo);

            }
        });
        mRxManager.on("event_send_finish", new Action1<Object>() {
            @Override
            public void call(Object o) {
                // The waiting dialog is hidden for any finish event, even one that the check below
                // then ignores.
                hideWaitingDialog();

                RetryEventInfo info = (RetryEventInfo) o;

                // A finish counts only if it matches the pending event by name and tag; stale or
                // foreign finishes leave the pending state untouched.
                if (retryEventInfo == null || info == null || !retryEventInfo.event.equals(info.event) || retryEventInfo.tag != info.tag) {
                    return;
                }

                retryEventInfo = null;

                if (!info.isSuccess) {
                    ToastUtil.showShort(ExamDetailActivity.this, "发送失败");
                }


            }
        });

        PushExamInfo pushExamInfo = (PushExamInfo) getIntent().getSerializableExtra("pushExamInfo");

        ExamDetailInfo examDetailInfo = (ExamDetailInfo) getIntent().getSerializableExtra("examDetailInfo");
        JWTeacherCoursewareInfo teacherCoursewareInfo = (JWTeacherCoursewareInfo) getIntent().getSerializableExtra("teacherCoursewareInfo");

        // ExamDetailInfo takes precedence; the pushed path is used only when both courseware and
        // push info are present, and with neither the panel stays empty.
        if (examDetailInfo != null) {
            if (examDetailInfo.type == 1 || examDetailInfo.type == 2 || examDetailInfo.type == 3) {//互动
                view = new ExamInteraction(this, getCoursewareInfoFromExamInfo(examDetailInfo));
            } else if (examDetailInfo.type == 4) {//投票
                view = new ExamVote(this, getCoursewareInfoFromExamInfo(examDetailInfo));
            } else if (examDetailInfo.type == 5) {//主观题
                view = new ExamSubjective(this, getCoursewareInfoFromExamInfo(examDetailInfo));
            } else {
                // finish() does not stop this method; view stays null, so nothing is added.
                finish();
            }
        } else if (teacherCoursewareInfo != null && pushExamInfo != null) {
            // The pushed question id overwrites the courseware's own, so the panel reports against
            // the pushed question.
            teacherCoursewareInfo.questionId = pushExamInfo.questionId;
            if (pushExamInfo.type == 15) {
                view = new ExamInteraction(this, teacherCoursewareInfo, pushExamInfo.time);
            } else if (pushExamInfo.type == 16) {
                view = new ExamVote(this, teacherCoursewareInfo, pushExamInfo.time);
            } else if (pushExamInfo.type == 17) {
                view = new ExamSubjective(this, teacherCoursewareInfo);
            } else {
                finish();
            }
        }

        if (view != null) {
            mainLayout.addView(view);
        }
    }

    /**
     * Builds a fresh courseware object whose four lists are always non-null, even empty, so the
     * panels can iterate without null checks. The exam's questionId fills examId, questionId and
     * sourceId alike.
     */
    private JWTeacherCoursewareInfo getCoursewareInfoFromExamInfo(ExamDetailInfo examDetailInfo) {
        JWTeacherCoursewareInfo jwTeacherCoursewareInfo = new JWTeacherCoursewareInfo();
        jwTeacherCoursewareInfo.list = new ArrayList<>();
        jwTeacherCoursewareInfo.imageUrlList = new ArrayList<>();
        jwTeacherCoursewareInfo.userImgUrls = new ArrayList<>();
        jwTeacherCoursewareInfo.analysisImageUrlList = new ArrayList<>();
        jwTeacherCoursewareInfo.answer = examDetailInfo.answer;
        jwTeacherCoursewareInfo.content = examDetailInfo.content;
        jwTeacherCoursewareInfo.examId = examDetailInfo.questionId;
        jwTeacherCoursewareInfo.questionId = examDetailInfo.questionId;
        jwTeacherCoursewareInfo.sourceId = examDetailInfo.questionId;
        jwTeacherCoursewareInfo.analysis = examDetailInfo.analysis;
        jwTeacherCoursewareInfo.title = examDetailInfo.title;
        if (examDetailInfo.imageUrls != null && examDetailInfo.imageUrls.size() > 0) {
            jwTeacherCoursewareInfo.imageUrlList.addAll(examDetailInfo.imageUrls);
        }
        if (examDetailInfo.analysisImageUrls != null && examDetailInfo.analysisImageUrls.size() > 0) {
            jwTeacherCoursewareInfo.analysisImageUrlList.addAll(examDetailInfo.analysisImageUrls);
        }
        jwTeacherCoursewareInfo.isPush = false;
        jwTeacherCoursewareInfo.isPublish = false;
        // Votes carry their kind in voteType; for example type 4 with voteType 2 gives status 2
        // and sourceType 4, while type 5 gives status 5 and sourceType 5.
        if (examDetailInfo.type == 4) {
            jwTeacherCoursewareInfo.status = examDetailInfo.voteType;
        } else {
            jwTeacherCoursewareInfo.status = examDetailInfo.type;
        }
        jwTeacherCoursewareInfo.sourceType = examDetailInfo.type;

        if (examDetailInfo.optionList != null && examDetailInfo.optionList.size() > 0) {
            // Each option becomes a SourceInfo with its own non-null image list, kept in the
            // original option order.
            for (ExamDetailInfo.OptionInfo optionInfo : examDetailInfo.optionList) {
                JWTeacherCoursewareInfo.SourceInfo sourceInfo = new JWTeacherCoursewareInfo.SourceInfo();
                sourceInfo.imageUrlList = new ArrayList<>();
                if (optionInfo.imageUrls != null && optionInfo.imageUrls.size() > 0) {
                    sourceInfo.imageUrlList.addAll(optionInfo.imageUrls);
                }
                sourceInfo.optionName = optionInfo.optionName;
                sourceInfo.optionValue = optionInfo.optionValue;
                jwTeacherCoursewareInfo.list.add(sourceInfo);
            }
        }
        return jwTeacherCoursewareInfo;
    }

    @Override
    public void onClick(View v) {

    }

    private RetryEventInfo retryEventInfo;
    private SocketIoEventRetryTool socketIoEventRetryTool;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells listeners that any open subjective answer view should close, sending false as the
        // payload.
        mRxManager.post("subjective_answer_close", false);
        if (mCompositeSubscription != null) {
            mCompositeSubscription.unsubscribe();
        }
        if (socketIoEventRetryTool != null) {
            socketIoEventRetryTool.close();
        }
        if (view != null) {
            view.releaseView();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns true without calling super, so it never closes this screen; all other keys
        // take the default handling.
        return (event.getKeyCode() == KeyEvent.KEYCODE_BACK) || super.onKeyDown(keyCode, event);
    }
}

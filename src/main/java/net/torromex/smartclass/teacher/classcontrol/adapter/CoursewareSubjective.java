/*
 * Shows one subjective question of a courseware slide to the teacher and runs it through class.
 * Before the push it shows the stem and a push button. After the push it shows either the stem or
 * the answer column, a list of student answers, and an answered/signed-in count. Teacher actions
 * (push, show question, show answer, draw an answer, open one answer) are sent through LanServer
 * and recorded in retryEventInfo. The view changes only when a matching "event_send_finish"
 * succeeds, or when the same event comes back as JSON on the Rx bus for this snapshotContentId.
 * Student answers arrive on "event_subjective_answer" and are put at the front of answerList,
 * which both adapters and the detail screens read. The slide's state is kept in
 * ClassCoursewareModel.waresStateList at index position, where 2 means the question is showing and
 * 3 means the answer is showing.
 */
package net.torromex.smartclass.teacher.classcontrol.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jaeger.ninegridimageview.ItemImageClickListener;
import com.jaeger.ninegridimageview.NineGridImageView;
import com.previewlibrary.GPreviewBuilder;
import com.welsania.libraryutils.logger.Logger;

import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.RxEvent.EventConfig;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.classcontrol.main.module.courseware.ClassCoursewareModel;
import net.torromex.smartclass.teacher.common.NewSubjectiveAnswerDetails;
import net.torromex.smartclass.teacher.common.SubjectiveAnswerDetails;
import net.torromex.smartclass.teacher.common.bean.UserViewInfo;
import net.torromex.smartclass.teacher.common.photoview.CustomPhotoPreviewActivity;
import net.torromex.smartclass.teacher.common.photoview.UserFragment;
import net.torromex.smartclass.teacher.common.view.AutoScaleTextView;
import net.torromex.smartclass.teacher.common.view.MyRecyclerView;
import net.torromex.smartclass.teacher.db.CourseTableHelper;
import net.torromex.smartclass.teacher.entity.RetryEventInfo;
import net.torromex.smartclass.teacher.homework.view.JWRichEditor;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.net.bean.JWTeacherCourseware;
import net.torromex.smartclass.teacher.net.bean.JWTeacherCoursewareInfo;
import net.torromex.smartclass.teacher.net.bean.StudentInfo;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.net.lannet.SocketIoRspListener;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlRandomInfo;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlSubjectiveShow;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlSubmitAnswer;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlTaskInfo;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlWareInfo;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ExamSubmitAnswer;
import net.torromex.smartclass.teacher.utils.HtmlFilterUtil;
import net.torromex.smartclass.teacher.utils.ImageUtil;
import net.torromex.smartclass.teacher.utils.NetUtil;
import net.torromex.smartclass.teacher.utils.ScreenUtil;
import net.torromex.smartclass.teacher.utils.TextViewUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;
import net.torromex.smartclass.teacher.utils.UmUtil;

import rx.Subscription;
import rx.functions.Action1;

public class CoursewareSubjective extends CoursewareView implements View.OnClickListener {
    private View push_btn;//推送本题按钮，未推送时显示，推送后隐藏
    private RelativeLayout rlBtnView;//最上方的按钮视图，抽取回答人，显示题目，显示答案
    private View no_push_layout;//未推送题目前的布局，其中包含题干图文和“推送本题”按钮
    private View push_layout;//推送题目后的布局，其中包含题干图文、回答列表和回答人数提示
    private TextView title_text, answer_text;//未推送题目前的布局时显示的题干、选项，推送过后就不显示了
    private RelativeLayout layout_content, layout_common_main, layout_draw;//用来设置边距的布局
    private ListView answers_listview;//回答列表
    private SubjectiveAdapter subjectiveAdapter;//回答列表适配器
    private View draw_layout, draw_listview;//抽取回答人展示布局
    private View go_top_layout, no_answer_layout;//回到列表顶部、暂未回答
    private View subjectBtn, answerBtn;//显示题目、显示答案的按钮
    private TextView answer_count;//回答人数、签到人数
    private ProgressBar answer_progressbar;//回答进度
    private int scoreSize;
    private View go_top_btn;//回到列表顶部的按钮
    private boolean ispush = false;//是否推送过这道题目，如果推送过就将这个值设置为true
    /**
     * Index of this slide in ClassCoursewareModel.waresStateList. setPushState, setResultState,
     * showQuestion, showAnswerView and updataView read or write the state at this index, so it
     * must be a valid index into that shared list.
     */
    private int position;
    /**
     * Image grids for the stem before and after the push. updataView fills both from the same
     * UserViewInfo list and hides both when the question has no images.
     */
    protected NineGridImageView<UserViewInfo> nglTitleContent, nglPushTitleContent;
    /**
     * Inside the pushed layout, the question block is visible while the question is shown and the
     * column block while the answer is shown. showQuestion and showAnswerView switch them as a
     * pair.
     */
    private View push_question_layout, push_column_layout;
    private TextView push_title_text, push_answer_text;

    /**
     * Created while the view is constructed, so it is bound to that thread's looper. The network
     * event handlers post their layout changes through it so that those changes run on that
     * thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Number of students whose signStatus is true, counted from LanServer.mStudentInfoList. It is
     * the denominator of the answered count and of the progress bar.
     */
    private int studentCount = 0;
    private DrawRecyclerViewAdapter drawAdapter;
    private LinearLayoutManager mLayoutManager;
    private Context mContext;
    /**
     * snapshotContentId goes into every message this view sends. It is also compared with every
     * incoming message, so events for other slides are dropped.
     */
    private long snapshotContentId, sourceId;
    private int sourceType;
    private JWTeacherCoursewareInfo mTeacherCoursewareInfo;
    /**
     * Only the last send is tracked. A new send replaces this record, after which a finish for the
     * earlier send no longer matches and is ignored.
     */
    private RetryEventInfo retryEventInfo;//再次推送时需要用到数据

    /**
     * Neither socket listener touches the view. Each only forwards the raw JSON string to the Rx
     * bus under an _RX event name, where the subscriptions made in the constructor parse it and
     * filter it by snapshotContentId.
     */
    private Emitter.Listener randomListen = new SocketIoRspListener(LanServer.EVENT_SUBJECTIVE_RANDOW) {
        @Override
        public void callBack(String args) {
            mRxManager.post(EventConfig.EVENT_SUBJECTIVE_RANDOW_RX, args);
        }
    };

    private Emitter.Listener showListen = new SocketIoRspListener(LanServer.EVENT_SUBJECTIVE_ANSWER_SHOW) {
        @Override
        public void callBack(String args) {
            // Receipt of the answer-show event is reported to the analytics helper before the
            // string is forwarded.
            UmUtil.getDefault().postEvent(TeacherApplication.getTeacherApplication(), UmUtil.UM_EVENT_SUBMIT_RESULT_RECEIVE, args);
            mRxManager.post(EventConfig.EVENT_SUBJECTIVE_ANSWER_SHOW_RX, args);
        }
    };

    /**
     * Records the event name, payload and send time, then announces the record on
     * "event_send_start". The "event_send_finish" handler matches both event and tag against this
     * record. Each sender calls this just before sendMsgToTeacher, using the same t it puts in
     * eventTime.
     */
    private void sendMessageStart(String event, Map<String, ?> data, long time) {
        retryEventInfo = new RetryEventInfo();
        retryEventInfo.event = event;
        retryEventInfo.tag = time;
        retryEventInfo.data = data;
        mRxManager.post("event_send_start", retryEventInfo);
    }

    /**
     * Binds the layout used before the push. A tap on the scroll content is passed to mSvListener,
     * and tapping a stem image opens the full-screen preview at that image.
     */
    private void initNopushLayout() {
        ScrollView sv = findViewById(R.id.sv_content_no_push);
        sv.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*回调点击事件*/
                if (mSvListener != null)
                    mSvListener.onClick();
            }
        });
        no_push_layout = findViewById(R.id.no_push_layout);
        title_text = findViewById(R.id.title_text);
        answer_text = findViewById(R.id.answer_text);
        push_btn = findViewById(R.id.push_btn);
        nglTitleContent = findViewById(R.id.ngl_images_title);
        nglTitleContent.setAdapter(nineGridImageViewAdapter);
        nglTitleContent.setItemImageClickListener(new ItemImageClickListener<UserViewInfo>() {
            @Override
            public void onItemImageClick(Context context, ImageView imageView, int index, List<UserViewInfo> list) {
                Log.d("onItemImageClick", list.get(index).getUrl());
                computeBoundsBackward(list, nglTitleContent);
                // The preview receives the whole image list and starts on the tapped index, with
                // dot indicators and single-fling paging.
                GPreviewBuilder.from((Activity) context)
                        .to(CustomPhotoPreviewActivity.class)
                        .setUserFragment(UserFragment.class)
                        .setData(list)
                        .setCurrentIndex(index)
                        .setType(GPreviewBuilder.IndicatorType.Dot)
                        .setSingleFling(true)
                        .start();
            }
        });
    }

    /**
     * Binds the layout used after the push: the answer list, the go-top button, the
     * question/answer toggle buttons, the draw button and the draw list. The draw views and go-top
     * start hidden, and the push layout stays hidden until setPushState or setResultState shows
     * it.
     */
    private void initPushLayout() {
        ScrollView sv = findViewById(R.id.sv_content_push);
        sv.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*回调点击事件*/
                if (mSvListener != null)
                    mSvListener.onClick();
            }
        });
        layout_common_main = findViewById(R.id.layout_common_main);
        layout_content = findViewById(R.id.layout_content);
        layout_draw = findViewById(R.id.layout_draw);
        push_layout = findViewById(R.id.push_layout);
        answers_listview = findViewById(R.id.answers_listview);
        // A transparent selector stops pressed rows from drawing the default highlight.
        answers_listview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        draw_layout = findViewById(R.id.draw_layout);
        draw_layout.setVisibility(GONE);
        go_top_layout = findViewById(R.id.go_top_layout);
        go_top_btn = findViewById(R.id.go_top_btn);
        go_top_layout.setVisibility(GONE);
        go_top_btn.setOnClickListener(this);
        no_answer_layout = findViewById(R.id.no_answer_layout);
        no_answer_layout.setVisibility(GONE);
        subjectBtn = findViewById(R.id.subject_btn);
        subjectBtn.setOnClickListener(this);
        answerBtn = findViewById(R.id.answer_btn);
        answerBtn.setOnClickListener(this);

        drawBtn = findViewById(R.id.draw_btn);
        drawBtn.setOnClickListener(this);

        push_layout.setVisibility(GONE);
        subjectiveAdapter = new SubjectiveAdapter(mContext);
        answers_listview.setAdapter(subjectiveAdapter);

        // Each touch on the list is also fed to the tap detector, so a single tap reaches
        // mSvListener. SingleTapDetector and its inherited callbacks return false, so the list
        // still gets the touch and keeps its scrolling and item clicks.
        answers_listview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mTapDetector.onTouchEvent(event);
            }
        });

        answers_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The go-top button appears once the first visible row is past row 0 and
                // disappears at the top. The visibility checks keep each scroll callback from
                // setting the same state again.
                if (firstVisibleItem > 0) {
                    if (go_top_layout.getVisibility() == GONE)
                        go_top_layout.setVisibility(VISIBLE);
                } else {
                    if (go_top_layout.getVisibility() == VISIBLE)
                        go_top_layout.setVisibility(GONE);
                }
            }
        });

        draw_listview = findViewById(R.id.draw_listview);

        drawAdapter = new DrawRecyclerViewAdapter();
        // Vertical manager whose smooth scroll gets a fixed, long duration, whatever the real
        // distance.
        mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    protected int calculateTimeForScrolling(int dx) {
                        // The time is always computed as if the distance were 6500 px on a tablet
                        // or 7500 px on a phone. The real dx is ignored, so every smooth scroll of
                        // the draw list runs at the same slow pace.
                        return super.calculateTimeForScrolling(TeacherApplication.isTablet() ? 6500 : 7500);
                    }

                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        // The direction comes from the outer manager. mLayoutManager is already
                        // assigned by the time this runs, because the scroller is only built
                        // inside a scroll call.
                        return mLayoutManager.computeScrollVectorForPosition(targetPosition);
                    }
                };
                linearSmoothScroller.setTargetPosition(position);
                startSmoothScroll(linearSmoothScroller);
            }
        };

        ((MyRecyclerView) draw_listview).setLayoutManager(mLayoutManager);
        ((MyRecyclerView) draw_listview).setAdapter(drawAdapter);

        draw_listview.setVisibility(GONE);
        // Tapping a row only sends the open-answer request for that position. The detail screen
        // opens when that send finishes.
        answers_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClick(position);
            }
        });

        answer_count = findViewById(R.id.answer_count);
        answer_progressbar = findViewById(R.id.answer_progressbar);

        push_question_layout = findViewById(R.id.push_question_layout);
        push_column_layout = findViewById(R.id.push_column_layout);
        push_title_text = findViewById(R.id.push_title_text);
        push_answer_text = findViewById(R.id.push_answer_text);
        nglPushTitleContent = findViewById(R.id.ngl_images_push_title);
        nglPushTitleContent.setAdapter(nineGridImageViewAdapter);
        nglPushTitleContent.setItemImageClickListener(new ItemImageClickListener<UserViewInfo>() {
            @Override
            public void onItemImageClick(Context context, ImageView imageView, int index, List<UserViewInfo> list) {
                Log.d("onItemImageClick", list.get(index).getUrl());
                computeBoundsBackward(list, nglPushTitleContent);
                GPreviewBuilder.from((Activity) context)
                        .to(CustomPhotoPreviewActivity.class)
                        .setUserFragment(UserFragment.class)
                        .setData(list)
                        .setCurrentIndex(index)
                        .setType(GPreviewBuilder.IndicatorType.Dot)
                        .setSingleFling(true)
                        .start();
            }
        });
    }

    /**
     * Copies the fields the detail screens show from a LAN answer into an ExamSubmitAnswer.
     * questionId always comes from this view's snapshotContentId, not from the answer.
     */
    private ExamSubmitAnswer getExamFromCourse(ControlSubmitAnswer control) {
        ExamSubmitAnswer answer = new ExamSubmitAnswer();
        answer.content = control.content;
        answer.headImageUrl = control.headImageUrl;
        answer.name = control.name;
        answer.userId = control.userId;
        answer.questionId = snapshotContentId;
        return answer;
    }


    /**
     * Passes a single tap to mSvListener and returns false so the tap is not consumed.
     */
    private class SingleTapDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mSvListener != null)
                mSvListener.onClick();
            return false;
        }
    }

    /**
     * Chooses the drawn answer. onClick keeps the chosen index in random so that showDraw can use
     * it after the send finishes.
     */
    Random rand = new Random();
    private View drawBtn;
    /**
     * Row last tapped in the answer list. The finish handler for EVENT_SUBJECTIVE_ANSWER_SHOW
     * opens answerList at this index.
     */
    private int currentPosition;

    private List<ControlSubmitAnswer> answerList;
    /**
     * Set by releaseView. showAnswer checks it so that a released view opens no detail screen.
     */
    private boolean isrelease = false;
    private int random;
    private boolean sendMsg = true;

    private void hideDraw() {
        draw_layout.setVisibility(GONE);
        answers_listview.setVisibility(VISIBLE);
    }

    private void showAnswer(int index) {
        showAnswer(index, -1);
    }

    /**
     * Opens the older detail screen for answerList[index] and passes y as itemY (-1 from the
     * one-argument form). The index must be in range; subjectiveAnswerShowEvent checks it before
     * calling. FLAG_ACTIVITY_NEW_TASK lets mContext start the activity even when it is not an
     * Activity.
     */
    private void showAnswer(int index, int y) {
        if (isrelease)
            return;
        ControlSubmitAnswer answer = answerList.get(index);
        Intent intent = new Intent(mContext, SubjectiveAnswerDetails.class);
        intent.putExtra("name", answer.name);
        intent.putExtra("content", answer.content);
        intent.putExtra("headImageUrl", answer.headImageUrl);
        intent.putExtra("snapshotContentId", snapshotContentId);
        intent.putExtra("itemY", y);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        sendMsg = true;
    }

    @Override
    public void releaseView() {
        isrelease = true;
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_SUBJECTIVE_RANDOW, randomListen);
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_SUBJECTIVE_ANSWER_SHOW, showListen);
        removeAllViews();
        super.releaseView();
    }

    /**
     * Registers the two socket listeners and the student-answer subscription. An answer whose
     * snapshotContentId differs from this question is dropped. releaseView removes the socket
     * listeners again.
     */
    private void addListener() {
        LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_SUBJECTIVE_RANDOW, randomListen);
        LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_SUBJECTIVE_ANSWER_SHOW, showListen);
        mRxManager.on("event_subjective_answer", new Action1<Object>() {
            @Override
            public void call(Object o) {
                ControlSubmitAnswer info = (ControlSubmitAnswer) o;
                if (info.snapshotContentId == snapshotContentId) {
                    updataAnswerInfo(info);
                }
            }
        });
    }

    /**
     * Handles a push that comes back from the network. For this question it posts setPushState to
     * the handler. setPushState is guarded by ispush, so a push already applied through the
     * send-finish path has no further effect.
     */
    private void pushTaskEvent(String args) {
        LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_PUSH_TASK, args);
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        ControlTaskInfo info = gson.fromJson(args, ControlTaskInfo.class);
        if (info.snapshotContentId == snapshotContentId) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setPushState();
                }
            });
        }
    }

    /**
     * Handles a draw announced over the network. The index is copied into a final local for the
     * posted runnable, and showDraw clamps it to the local answer list.
     */
    private void subjectiveRandowEvent(String args) {
        LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_SUBJECTIVE_RANDOW, args);
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        ControlRandomInfo info = gson.fromJson(args, ControlRandomInfo.class);
        if (info.snapshotContentId == snapshotContentId) {
            final int random = info.random;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showDraw(random);
                }
            });
        }
    }

    /**
     * With open true, the older detail screen opens only if index lies in 0..size-1 of the local
     * list, so a bad index does nothing. With open false, only sendMsg is cleared.
     */
    private void subjectiveAnswerShowEvent(String args) {
        LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_SUBJECTIVE_ANSWER_SHOW, args);
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        final ControlSubjectiveShow info = gson.fromJson(args, ControlSubjectiveShow.class);
        if (info.snapshotContentId == snapshotContentId) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (info.open) {
                        if (info.index >= 0 && info.index < answerList.size())
                            showAnswer(info.index);
                    } else {
                        sendMsg = false;
                    }
                }
            });
        }
    }

    /**
     * Switches this question to the answer column when a show-answer message for it arrives.
     * showQuestionEvent below does the same for the question block.
     */
    private void showAnswerEvent(String args) {
        LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_SHOW_ANSWER, args);
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        ControlWareInfo info = gson.fromJson(args, ControlWareInfo.class);
        if (info.snapshotContentId == snapshotContentId) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showAnswerView();
                }
            });
        }
    }

    private void showQuestionEvent(String args) {
        LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_SHOW_QUESTION, args);
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        ControlWareInfo info = gson.fromJson(args, ControlWareInfo.class);
        if (info.snapshotContentId == snapshotContentId) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showQuestion();
                }
            });
        }
    }

    /**
     * The buttons here only send requests and change no view. The change happens in the
     * "event_send_finish" handler once the send succeeds, or when the echoed event comes back.
     */
    @Override
    public void onClick(View v) {
        if (v == drawBtn) {
            // A draw needs at least one answer. With none, a toast is shown and nothing is sent.
            if (answerList.size() < 1) {
                ToastUtil.showShort(mContext, "回答人数不足无法抽搭");
                return;
            }
            // nextInt(size) returns 0..size-1, for example 0..4 with five answers. The index and
            // that answer's userId go into the payload, and the index stays in random for
            // showDraw.
            random = rand.nextInt(answerList.size());
            Map<String, Object> dataMap = new HashMap<String, Object>();
            dataMap.put("random", random);
            dataMap.put("userId", answerList.get(random).userId);
            dataMap.put("snapshotContentId", snapshotContentId);
            long t = System.currentTimeMillis();
            // originId and eventTime go into every message this view sends. eventTime is the same
            // t used as the retry tag, turned into a string.
            dataMap.put("originId", TeacherApplication.getUserInfoBean().getOriginId());
            dataMap.put("eventTime", t + "");
            sendMessageStart(LanServer.EVENT_SUBJECTIVE_RANDOW,dataMap,t);
            LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_SUBJECTIVE_RANDOW, dataMap);
        } else if (v == subjectBtn) {
            Map<String, Object> dataMap = new HashMap<String, Object>();
            dataMap.put("snapshotContentId", snapshotContentId);
            long t = System.currentTimeMillis();
            dataMap.put("originId", TeacherApplication.getUserInfoBean().getOriginId());
            dataMap.put("eventTime", t + "");
            sendMessageStart(LanServer.EVENT_SHOW_QUESTION,dataMap,t);
            LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_SHOW_QUESTION, dataMap);

        } else if (v == answerBtn) {
            Map<String, Object> dataMap = new HashMap<String, Object>();
            dataMap.put("snapshotContentId", snapshotContentId);
            // Unlike show-question, show-answer also carries the courseware's sourceId and
            // sourceType.
            dataMap.put("sourceId", sourceId);
            dataMap.put("sourceType", sourceType);
            long t = System.currentTimeMillis();
            dataMap.put("originId", TeacherApplication.getUserInfoBean().getOriginId());
            dataMap.put("eventTime", t + "");
            sendMessageStart(LanServer.EVENT_SHOW_ANSWER, dataMap,t);
            LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_SHOW_ANSWER, dataMap);

        } else if (v == go_top_btn) {
            answers_listview.smoothScrollToPosition(0);
        }
    }

    /**
     * Shows the answer column, hides the question block, stores 3 for this slide and marks the
     * answer button as selected. setResultState later reads the stored 3 to restore this state.
     */
    private void showAnswerView() {
        push_question_layout.setVisibility(GONE);
        push_column_layout.setVisibility(VISIBLE);
        ClassCoursewareModel.waresStateList.set(position, 3);
        subjectBtn.setSelected(false);
        answerBtn.setSelected(true);

    }

    /**
     * Shows the question block, hides the answer column, stores 2 for this slide and marks the
     * question button as selected.
     */
    private void showQuestion() {
        push_question_layout.setVisibility(VISIBLE);
        push_column_layout.setVisibility(GONE);
        ClassCoursewareModel.waresStateList.set(position, 2);
        subjectBtn.setSelected(true);
        answerBtn.setSelected(false);
    }

    /**
     * Inflates the layout into this view and copies the ids from the courseware. Both layouts are
     * bound before the phone/tablet sizing and before init, because both use push_btn and the
     * layouts found there.
     */
    public CoursewareSubjective(Context context, JWTeacherCourseware.Coursewares coursewares, int p) {
        super(context);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.courseware_subjective_layout, this);
        snapshotContentId = coursewares.snapshotContentId;
        sourceId = coursewares.sourceId;
        sourceType = coursewares.sourceType;
        // Created before initPushLayout installs the list's touch listener, which calls it.
        mTapDetector = new GestureDetector(getContext(), new SingleTapDetector());
        // Created before the layouts are bound, because both adapters read answerList directly on
        // every count and bind.
        answerList = new ArrayList<>();
        position = p;
        rlBtnView = findViewById(R.id.rl_btn_view);

        initNopushLayout();
        initPushLayout();

        // On phones, fixed margins built from 30 dp and 10 dp units are applied and the push
        // button shrinks to 70 by 35 dp. On tablets the spacing changes here only when PPT mark
        // mode is on.
        if (!TeacherApplication.isTablet()) {
            int padding = ScreenUtil.dip2px(mContext, 30);
            int btnMargin = ScreenUtil.dip2px(mContext, 10);
            setViewMarginLayoutParams(layout_common_main, padding, padding, padding, padding);
            setViewMarginLayoutParams(layout_content, padding, padding * 2, padding, btnMargin);
            setViewMarginLayoutParams(push_btn, 0, btnMargin, 0, btnMargin);
            setViewPadding(layout_content, padding * 2, padding, padding * 2, padding);
            ViewGroup.LayoutParams layoutParams = push_btn.getLayoutParams();
            layoutParams.height = ScreenUtil.dip2px(mContext, 35);
            layoutParams.width = ScreenUtil.dip2px(mContext, 70);
            push_btn.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams rlbtnViewParams = (RelativeLayout.LayoutParams) rlBtnView.getLayoutParams();
            rlbtnViewParams.bottomMargin = ScreenUtil.dip2px(mContext, 45);
            rlBtnView.setLayoutParams(rlbtnViewParams);

            // The draw container gets a new full-size params object. setMargins is left, top,
            // right, bottom, so the top margin is seven button margins (70 dp) and the bottom is
            // 30 dp.
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams1.setMargins(0, btnMargin * 7, 0, padding);
            layout_draw.setLayoutParams(layoutParams1);
        } else {
            if (LanServer.isOpenPptMarkMode) {
                int errorPadding = ScreenUtil.dip2px(mContext, 10);
                int padding = ScreenUtil.dip2px(mContext, 30);
                int leftMaring = (int) getResources().getDimension(R.dimen.courseware_view_padding_h);
                setViewMarginLayoutParams(layout_common_main, padding, leftMaring, padding, leftMaring);
                setViewMarginLayoutParams(layout_content, padding, leftMaring, padding, leftMaring);
                setViewMarginLayoutParams(push_btn, 0, padding, 0, errorPadding);
                setViewPadding(layout_content, padding * 2, leftMaring, padding * 2, leftMaring);
            }
        }

        init(coursewares);

        setType("主观题");

        // 退出同步时释放视图
        mRxManager.on("event_exit_synchro", new Action1<Object>() {
            @Override
            public void call(Object o) {
                releaseView();
            }
        });
        // The payload is a Boolean. True hides the answer count and, on tablets, applies the
        // mark-mode spacing also used in the constructor. False shows the count again and uses the
        // w/h dimension resources, with layout_content padding of 50 dp at the sides and 60 dp at
        // the top.
        mRxManager.on("event_ppt_mode_switch", new Action1<Object>() {
            @Override
            public void call(Object o) {
                if ((boolean) o) {
                    answer_count.setVisibility(View.GONE);
                } else {
                    answer_count.setVisibility(View.VISIBLE);
                }
                if (TeacherApplication.isTablet()) {
                    int errorPadding = ScreenUtil.dip2px(mContext, 10);
                    int padding = ScreenUtil.dip2px(mContext, 30);
                    int errorPadding1 = ScreenUtil.dip2px(mContext, 50);
                    int errorPadding2 = ScreenUtil.dip2px(mContext, 60);
                    int verticalPadding = (int) getResources().getDimension(R.dimen.courseware_view_padding_h);
                    int horizontalPadding = (int) getResources().getDimension(R.dimen.courseware_view_padding_w);
                    if ((boolean) o) {
                        setViewMarginLayoutParams(layout_common_main, padding, verticalPadding, padding, verticalPadding);
                        setViewMarginLayoutParams(layout_content, padding, verticalPadding, padding, verticalPadding);
                        setViewMarginLayoutParams(push_btn, 0, padding, 0, errorPadding);
                        setViewPadding(layout_content, padding * 2, verticalPadding, padding * 2, verticalPadding);
                    } else {
                        setViewMarginLayoutParams(layout_common_main, horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                        setViewMarginLayoutParams(layout_content, horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                        setViewMarginLayoutParams(push_btn, 0, errorPadding, 0, errorPadding);
                        setViewPadding(layout_content, errorPadding1, errorPadding2, errorPadding1, 0);
                    }
                }
            }
        });

        // Acts only on the finish of this view's last send: the event name and tag must both
        // match, and the send must have succeeded. The record is then cleared, so a duplicate
        // finish is ignored.
        mRxManager.on("event_send_finish", new Action1<Object>() {
            @Override
            public void call(Object o) {
                RetryEventInfo info = (RetryEventInfo) o;
                if (retryEventInfo == null || info == null || !retryEventInfo.event.equals(info.event) || retryEventInfo.tag != info.tag)
                    return;
                if (!info.isSuccess)
                    return;
                retryEventInfo =null;
                // Each successful send is turned into the view change it asked for. The draw uses
                // the index stored in random when the request was sent.
                if (info.event == LanServer.EVENT_SUBJECTIVE_RANDOW) {
                    showDraw(random);
                } else if (info.event == LanServer.EVENT_PUSH_TASK) {
                    ToastUtil.showShort(mContext, "推送成功！");
                    setPushState();
                } else if (info.event == LanServer.EVENT_SHOW_QUESTION){
                    showQuestion();
                } else if (info.event == LanServer.EVENT_SHOW_ANSWER){
                    showAnswerView();
                } else if (info.event == LanServer.EVENT_SUBJECTIVE_ANSWER_SHOW){
                    // After a successful open-answer send, the newer detail screen opens with the
                    // answer at currentPosition and isShowAnswer set to true.
                    Intent intent = new Intent(mContext, NewSubjectiveAnswerDetails.class);
                    intent.putExtra("answer", getExamFromCourse(answerList.get(currentPosition)));
                    intent.putExtra("isShowAnswer",true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            }
        });

        // These five subscriptions receive events for this screen as raw JSON strings. Each
        // handler parses its string and ignores it unless the snapshotContentId matches.
        mRxManager.on(EventConfig.EVENT_PUSH_TASK_RX, new Action1<Object>() {
            @Override
            public void call(Object o) {
                pushTaskEvent((String) o);
            }
        });
        mRxManager.on(EventConfig.EVENT_SHOW_QUESTION_RX, new Action1<Object>() {
        @Override
        public void call(Object o) {
                showQuestionEvent((String) o);
            }
        });
        mRxManager.on(EventConfig.EVENT_SHOW_ANSWER_RX, new Action1<Object>() {
        @Override
            public void call(Object o) {
                showAnswerEvent((String) o);
            }
        });
        mRxManager.on(EventConfig.EVENT_SUBJECTIVE_RANDOW_RX, new Action1<Object>() {
        @Override
        public void call(Object o) {
                subjectiveRandowEvent((String) o);
            }
        });
        mRxManager.on(EventConfig.EVENT_SUBJECTIVE_ANSWER_SHOW_RX, new Action1<Object>() {
        @Override
            public void call(Object o) {
                subjectiveAnswerShowEvent((String) o);
            }
        });


    }


    /**
     * Loads the question from the API; updataView then fills both layouts and, if the question was
     * already pushed, restores its answers. The push button sends only when checkStartClass allows
     * it. The layout switches when that send finishes or when the push comes back.
     */
    private void init(JWTeacherCourseware.Coursewares coursewares) {
        // 获取题目信息
        Subscription getSourceSub = APIServiceManage.getInstance().getSource(LanServer.mSnapshotId, coursewares.snapshotContentId).subscribe(new Action1<JWTeacherCoursewareInfo>() {
            @Override
            public void call(JWTeacherCoursewareInfo teacherCoursewareInfo) {
                mTeacherCoursewareInfo = teacherCoursewareInfo;
                updataView(teacherCoursewareInfo);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                NetUtil.throwableError(throwable, mContext);
            }
        });
        mCompositeSubscription.add(getSourceSub);

        push_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LanServer.getInstance().checkStartClass()) {
                    Map<String, String> dataMap = new HashMap<String, String>();
                    dataMap.put("snapshotContentId", snapshotContentId + "");
                    // This payload map is typed String to String, so the id, the time value and
                    // eventTime are all sent as text.
                    dataMap.put("time", "-1");
                    long t = System.currentTimeMillis();
                    dataMap.put("originId", TeacherApplication.getUserInfoBean().getOriginId());
                    dataMap.put("eventTime", t + "");
                    sendMessageStart(LanServer.EVENT_PUSH_TASK,dataMap,t);
                    LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_PUSH_TASK, dataMap);
                }
            }
        });

        addListener();
    }

    private GestureDetector mTapDetector;

    /**
     * Switches to the pushed layout once; later calls do nothing because ispush stays true. It
     * raises this slide's state to at least 2, shows the main menu, requests a fresh student list,
     * counts signed-in students from the list held now and shows the question block.
     */
    private void setPushState() {
        if (!ispush) {
            ispush = true;
            no_push_layout.setVisibility(GONE);
            push_btn.setVisibility(GONE);
            push_layout.setVisibility(VISIBLE);
            if (ClassCoursewareModel.waresStateList.get(position) < 2)
                ClassCoursewareModel.waresStateList.set(position, 2);
            // 显示下一个按钮
            mRxManager.post("mainactivity_show_menu", "");
            checkStudentNum(true);
            // This immediate count uses the list already held. When the fresh list arrives,
            // updateStudentList counts again and refreshes the view.
            int signSize = 0;
            for (StudentInfo info : LanServer.mStudentInfoList) {
                if (info.signStatus)
                    signSize++;
            }
            studentCount = signSize;
            refreshCountView();
            showQuestion();
            setAnswerCount(answerList.size(), studentCount);
        }
    }

    /**
     * With isUpdateList true, the list is always fetched again. Otherwise a fetch happens only
     * when no list is held, and a held list is simply recounted. The fetched list replaces
     * LanServer.mStudentInfoList for every other reader of it.
     */
    private void checkStudentNum(boolean isUpdateList) {
        if (LanServer.mStudentInfoList == null || LanServer.mStudentInfoList.size() < 0 || isUpdateList) {
            Subscription getStudentListSub = APIServiceManage.getInstance().getStudentList(LanServer.mSnapshotId).subscribe(new Action1<List<StudentInfo>>() {
                @Override
                public void call(List<StudentInfo> result) {
                    LanServer.mStudentInfoList = result;
                    updateStudentList();
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    NetUtil.throwableError(throwable, mContext);
                }
            });
            mCompositeSubscription.add(getStudentListSub);
        } else {
            updateStudentList();
        }
    }

    /**
     * Counts students whose signStatus is set and refreshes the counters. For example, 30 students
     * with 24 signed in make 24 the denominator.
     */
    private void updateStudentList() {
        int count = 0;

        for (StudentInfo info : LanServer.mStudentInfoList) {
            if (info.signStatus)
                count++;
        }
        studentCount = count;
        refreshCountView();
    }

    /**
     * Restores a question that was pushed before this view was built. It shows the pushed layout,
     * redraws the list and reapplies the stored state: 2 shows the question, 3 shows the answer,
     * and any other value leaves both blocks as they are.
     */
    private void setResultState() {
        no_push_layout.setVisibility(GONE);
        push_btn.setVisibility(GONE);
        push_layout.setVisibility(VISIBLE);
        subjectiveAdapter.notifyDataSetChanged();
        refreshCountView();

        if (ClassCoursewareModel.waresStateList.get(position) == 2) {
            showQuestion();
        } else if (ClassCoursewareModel.waresStateList.get(position) == 3) {
            showAnswerView();
        }
        setAnswerCount(answerList.size(), studentCount);
    }

    /**
     * Opens the newer detail screen on the drawn answer. It also passes every answer, converted by
     * getExamFromCourse and kept in list order, as answerLists.
     */
    private void showDraw(final int random) {
        // A random index from the network may not fit the local list; it is clamped into range,
        // e.g. random 7 with 5 answers opens index 4. With no answers nothing is opened.
        if (answerList.size() == 0)
            return;
        final int r = random >= answerList.size() ? answerList.size() - 1 : Math.max(random, 0);
        ExamSubmitAnswer answer = getExamFromCourse(answerList.get(r));
        AnswerList answerLists = new AnswerList();
        answerLists.answerList = new ArrayList<ExamSubmitAnswer>();
        for (ControlSubmitAnswer answer1 : answerList) {
            answerLists.answerList.add(getExamFromCourse(answer1));
        }
        Intent intent = new Intent(mContext, NewSubjectiveAnswerDetails.class);
        intent.putExtra("answer", answer);
        intent.putExtra("answerLists", answerLists);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Reports Integer.MAX_VALUE items and maps position p to answerList[p % size], so the answers
     * repeat without end. With 3 answers, position 7 shows answer 1. Binding needs a non-empty
     * answerList.
     */
    public class DrawRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_subjective_item_layout, viewGroup, false);
            SubjectiveHolder subjectiveHolder = new SubjectiveHolder(view);
            return subjectiveHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder item, int position) {
            SubjectiveHolder subjectiveHolder = (SubjectiveHolder) item;
            ControlSubmitAnswer info = answerList.get(position % answerList.size());
            subjectiveHolder.answer_tv3.setHtml(HtmlFilterUtil.getNewContent(info.content, 50));
            subjectiveHolder.name_tv.setText(info.name);
            ImageUtil.loadHeadImg(subjectiveHolder.head_iv, info.headImageUrl);
        }

        public class SubjectiveHolder extends RecyclerView.ViewHolder {
            AutoScaleTextView answer_tv;
            JWRichEditor answer_tv3;
            TextView answer_tv2;
            ImageView head_iv;
            TextView name_tv;

            /**
             * The rich editor is set up for display only: font size 13, dark text, disabled and
             * with input turned off.
             */
            public SubjectiveHolder(View view) {
                super(view);
                answer_tv3 = view.findViewById(R.id.answer_tv3);
                answer_tv3.setEditorFontSize(13);
                answer_tv3.setTextColor(0xff091930);
                answer_tv3.setEnabled(false);
                answer_tv3.setInputEnabled(false);//禁止编辑
                answer_tv3.setJWWebViewClient();
                answer_tv2 = view.findViewById(R.id.answer_tv2);
                head_iv = view.findViewById(R.id.head_iv);
                name_tv = view.findViewById(R.id.name_tv);
            }
        }
    }

    /**
     * Row holder for SubjectiveAdapter. It is stored as the row view's tag, so recycled rows skip
     * the findViewById calls.
     */
    class SubjectiveItem {
        AutoScaleTextView answer_tv;
        JWRichEditor answer_tv3;
        TextView answer_tv2;
        ImageView head_iv;
        TextView name_tv;
    }

    /**
     * Shows the no-answer view while answerList is empty, then refreshes the answered count
     * against studentCount.
     */
    private void refreshCountView() {
        if (answerList.size() == 0) {
            no_answer_layout.setVisibility(VISIBLE);
        } else {
            no_answer_layout.setVisibility(GONE);
        }

        setAnswerCount(answerList.size(), studentCount);
    }

    /**
     * Fills both stem layouts from the API result and builds a UserViewInfo for each image. With
     * no images, both grids are hidden.
     */
    private void updataView(JWTeacherCoursewareInfo result) {
        title_text.setText(result.title);
        answer_text.setText(result.content);

        push_title_text.setText(result.title);
        push_answer_text.setText(result.content);
        if (result.imageUrlList != null && result.imageUrlList.size() > 0) {
            result.userImgUrls = new ArrayList<>();
            for (JWTeacherCoursewareInfo.ImageInfo imageInfo : result.imageUrlList) {
                result.userImgUrls.add(new UserViewInfo(imageInfo.imageUrl));
            }
            nglTitleContent.setImagesData(result.userImgUrls);
            nglPushTitleContent.setImagesData(result.userImgUrls);
        } else {
            nglTitleContent.setVisibility(View.GONE);
            nglPushTitleContent.setVisibility(View.GONE);
        }

        // For a question already pushed, the slide state is raised to at least 2 and the saved
        // answers are read from the local table. They are added in reverse of the table's order
        // (live answers also go in at the front), and then the result layout is restored.
        if (result.isPush) {
            push_btn.setVisibility(View.GONE);
            if (ClassCoursewareModel.waresStateList.get(position) < 2)
                ClassCoursewareModel.waresStateList.set(position, 2);
            // 显示下一个按钮
            mRxManager.post("mainactivity_show_menu", "");
            List<ControlSubmitAnswer> aList = CourseTableHelper.getAnswerList(mContext, snapshotContentId);
            for (int i = aList.size() - 1; i >= 0; i--) {
                answerList.add(aList.get(i));
            }
            setResultState();
        } else {
            push_btn.setVisibility(View.VISIBLE);
        }
        // 更新学生列表
        checkStudentNum(true);
    }

    // 更新回答列表及回答人数
    private void updataAnswerInfo(ControlSubmitAnswer studentAnswer) {

        // A student who already has an answer for this question is logged and skipped, so each
        // userId appears once and the first answer is kept.
        for (ControlSubmitAnswer answer:answerList){
            if(answer.userId==studentAnswer.userId&&answer.snapshotContentId==studentAnswer.snapshotContentId){
                Logger.e("updateAnswer",studentAnswer.userId+"已提交过答案！");
                return;
            }
        }
        // New answers go in at index 0, so row 0 is the latest. The list is then redrawn, the
        // student list is fetched again and the counters are refreshed.
        answerList.add(0, studentAnswer);
        subjectiveAdapter.notifyDataSetChanged();
        checkStudentNum(true);
        refreshCountView();
    }

    /**
     * Remembers the tapped row and asks to open that answer by sending open true and the row
     * index. The finish handler then opens answerList[currentPosition].
     */
    private void itemClick(final int position) {
        currentPosition = position;
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("snapshotContentId", snapshotContentId);
        dataMap.put("open", true);
        dataMap.put("index", position);
        long t = System.currentTimeMillis();
        dataMap.put("originId", TeacherApplication.getUserInfoBean().getOriginId());
        dataMap.put("eventTime", t + "");
        sendMessageStart(LanServer.EVENT_SUBJECTIVE_ANSWER_SHOW,dataMap,t);
        LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_SUBJECTIVE_ANSWER_SHOW, dataMap);
    }

    // 设置答题统计
    private void setAnswerCount(int answers, int count) {
        // Builds text such as 已答：7 /30 and colors only the answered number. The prefix is 3
        // characters, so with 7 answers the colored range is 3 to 4.
        String temp_left = "已答：";
        String temp_count = temp_left + answers + " /" + count;
        int leftLen = String.valueOf(temp_left).length();
        int temp_len = leftLen + String.valueOf(answers).length();
        TextViewUtil.setPartTextColor(answer_count, temp_count, leftLen, temp_len, 0xff00a6e4);

        // Progress is a whole-number percentage and stays 0 when no students are counted. For
        // example, 7 of 30 gives 700 / 30 = 23.
        int progress = 0;
        if (count > 0)
            progress = answers * 100 / count;
        answer_progressbar.setProgress(progress);
    }

    /**
     * Shows answerList in order in the answer ListView. Each row's clickable area holds its
     * position as a tag and reports clicks through itemClick.
     */
    public class SubjectiveAdapter extends BaseAdapter implements View.OnClickListener {
        private Context mContext;

        public SubjectiveAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return answerList.size();
        }

        @Override
        public Object getItem(int position) {
            return answerList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SubjectiveItem viewItem;
            if (convertView == null) {
                viewItem = new SubjectiveItem();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_subjective_item_layout, null);
                View llView = convertView.findViewById(R.id.ll_subjective_item);
                llView.setOnClickListener(this);
                viewItem.answer_tv3 = convertView.findViewById(R.id.answer_tv3);
                viewItem.answer_tv3.setEditorFontSize(13);
                viewItem.answer_tv3.setTextColor(0xff091930);
                viewItem.answer_tv3.setEnabled(false);
                viewItem.answer_tv3.setClickable(false);
                viewItem.answer_tv3.setInputEnabled(false);//禁止编辑
                viewItem.answer_tv3.setJWWebViewClient();

                viewItem.head_iv = convertView.findViewById(R.id.head_iv);
                viewItem.name_tv = convertView.findViewById(R.id.name_tv);
                // The row's tag is set when the row view is created and again on every bind.
                llView.setTag(position);
                convertView.setTag(viewItem);
            } else {
                viewItem = (SubjectiveItem) convertView.getTag();
            }
            ControlSubmitAnswer info = answerList.get(position);
            convertView.findViewById(R.id.ll_subjective_item).setTag(position);
            viewItem.answer_tv3.setHtml(HtmlFilterUtil.getNewContent(info.content, 50));
            viewItem.name_tv.setText(info.name);
            ImageUtil.loadHeadImg(viewItem.head_iv, info.headImageUrl);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // The tag is reset on every bind, so a recycled row reports the position it shows now.
            int position = (int) v.getTag();
            itemClick(position);
        }
    }
}

/*
 * Drives the teacher's screen for one subjective exam question: it shows the question, pushes it
 * to the class, gathers students' free-text answers and opens single answers or a random pick in a
 * detail screen. Each teacher action builds a module/action/data map, records it as pending
 * through sendMessageStart and sends it via LanServer. The view changes only when a matching
 * successful "event_send_finish" arrives, and currentAction picks the reaction. Incoming exam
 * events come as JSON on the EVENT_EXAM_MODULE_RX topic, are routed by eventDetail and filtered on
 * questionId. answerList feeds both adapters and is mirrored in CourseTableHelper.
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
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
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
import com.quamenix.info.libraryapi.net.bean.PushExamBean;

import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.RxEvent.EventConfig;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.classcontrol.ExamDetailActivity;
import net.torromex.smartclass.teacher.common.NewSubjectiveAnswerDetails;
import net.torromex.smartclass.teacher.common.SubjectiveAnswerDetails;
import net.torromex.smartclass.teacher.common.bean.UserViewInfo;
import net.torromex.smartclass.teacher.common.dialog.EditDialog;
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
import net.torromex.smartclass.teacher.net.lannet.lannetdata.BaseExamInfo;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlSubjectiveShow;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlWareInfo;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ExamSubmitAnswer;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.PushExamInfo;
import net.torromex.smartclass.teacher.utils.HtmlFilterUtil;
import net.torromex.smartclass.teacher.utils.ImageUtil;
import net.torromex.smartclass.teacher.utils.NetUtil;
import net.torromex.smartclass.teacher.utils.ScreenUtil;
import net.torromex.smartclass.teacher.utils.StringUtil;
import net.torromex.smartclass.teacher.utils.TextViewUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Handles clicks of the draw, question, answer, go-to-top and close buttons itself through
 * onClick; the push button and the list rows have their own listeners.
 */
public class ExamSubjective extends CoursewareView implements View.OnClickListener {
    private View answerBtn, subjectBtn, drawBtn, push_btn, go_top_btn;
    private ListView s_listview;
    private TextView title_text, answer_text, answer_count, tvCloseExam;
    private SubjectiveAdapter subjectiveAdapter;
    private DrawRecyclerViewAdapter drawAdapter;
    /**
     * Answers received so far, newest first, at most one per userId. SubjectiveAdapter shows it
     * directly and DrawRecyclerViewAdapter cycles through it, so both must be notified after it
     * changes.
     */
    private List<ExamSubmitAnswer> answerList;
    /**
     * type is the question type returned by the push call and sent as sourceType in every outgoing
     * message; it stays 0 until a push succeeds. currentPosition is the last row tapped.
     */
    private int type, currentPosition;
    private MyRecyclerView draw_listview;
    private View draw_layout, go_top_layout, push_question_layout, push_column_layout, no_answer_layout;
    private TextView push_title_text, push_answer_text;
    private LinearLayoutManager mLayoutManager;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * this view; socket and bus callbacks use it to get back to that thread before touching views.
     */
    private Handler mHandler = new Handler();

    private ProgressBar answer_progressbar;
    /**
     * Number of students whose signStatus is true; the denominator of the answer counter and
     * progress bar.
     */
    private int studentCount = 0;

    /**
     * The message waiting for confirmation. It is cleared when its matching success arrives, so a
     * send can trigger its reaction only once, and only the latest send can trigger one.
     */
    private RetryEventInfo retryEventInfo;
    /**
     * Action of the last message sent; the finish handler reads it to choose what to show, then
     * resets it to an empty string.
     */
    private String currentAction;
    private RelativeLayout layout_draw, layout_content, layout_common_main;

    Random rand = new Random();
    /**
     * Set by releaseView; showAnswer checks it so no detail screen is started after this view has
     * been torn down.
     */
    private boolean isrelease = false;
    private View no_push_layout, push_layout;
    //底部按钮条
    private RelativeLayout rlBtnView;

    protected NineGridImageView<UserViewInfo> nglTitleContent;
    protected NineGridImageView<UserViewInfo> nglPushTitleContent;
    /**
     * random is the index drawn for a random pick; scoreSize is the padded scroll length computed
     * in showDraw.
     */
    private int random, scoreSize;
    /**
     * Answer waiting to be opened once its send is confirmed; written by the draw branch of
     * onClick and by itemClick.
     */
    private ExamSubmitAnswer pendingAnswer;
    private EditDialog editDialog;

    /**
     * Socket listener for a push notice; pushSubjective switches to the pushed state when the
     * notice names this question.
     */
    private Emitter.Listener pushTask = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            pushSubjective(args[0].toString());
        }
    };

    /**
     * Socket listener for a random pick; random(String) parses it and opens the pick if it belongs
     * to this question.
     */
    private Emitter.Listener randomListen = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            random(args[0].toString());
        }
    };

    /**
     * Socket listener that opens or closes an answer by index. When open, the index must lie
     * within answerList before showAnswer runs; e.g. index 5 with four answers is ignored. When
     * closed it only clears sendMsg.
     */
    private Emitter.Listener showListen = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_SUBJECTIVE_ANSWER_SHOW, args[0].toString());
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            final ControlSubjectiveShow info = gson.fromJson(args[0].toString(), ControlSubjectiveShow.class);
            if (info.snapshotContentId == questionId) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (info.open) {
                            if (info.index >= 0 && info.index < answerList.size()) {
                                showAnswer(info.index);
                            }
                        } else {
                            sendMsg = false;
                        }
                    }
                });
            }
        }
    };

    /**
     * Socket listener that switches to the answer view when the payload's snapshotContentId equals
     * questionId.
     */
    private Emitter.Listener showAnswerLsn = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            showAnswerView(args[0].toString());
        }
    };

    /**
     * Socket listener that switches back to the question view for this question.
     */
    private Emitter.Listener showQuestionLsn = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            showQuestion(args[0].toString());
        }
    };

    /**
     * isrelease is set before the views are removed, so a detail screen still queued through
     * mHandler or a delayed post sees the flag and is not opened.
     */
    @Override
    public void releaseView() {
        isrelease = true;
        removeAllViews();
        super.releaseView();
    }

    /**
     * Feeds the random-draw animation: it claims Integer.MAX_VALUE items and maps each position
     * onto answerList with a modulo, so the list can scroll far past its real length while
     * repeating the answers in a loop.
     */
    public class DrawRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public DrawRecyclerViewAdapter() {
            super();
        }

        @Override
        public int getItemCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_subjective_item_layout, viewGroup,
                    false);
            SubjectiveHolder subjectiveHolder = new SubjectiveHolder(view);
            return subjectiveHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SubjectiveHolder subjectiveHolder = (SubjectiveHolder) holder;
            // The modulo wraps the virtual position; e.g. with 5 answers, position 12 shows
            // answerList.get(2). With an empty answerList the modulo throws ArithmeticException,
            // so rows must only be bound once answers exist.
            ExamSubmitAnswer info = answerList.get(position % answerList.size());
            subjectiveHolder.answer_tv2.setText(StringUtil.replaceBlank(info.content));
            subjectiveHolder.name_tv.setText(info.name);
            ImageUtil.loadHeadImg(subjectiveHolder.head_iv, info.headImageUrl);
        }

        /**
         * Holds the row views looked up once in the constructor; only answer_tv2, name_tv and
         * head_iv are filled in onBindViewHolder.
         */
        public class SubjectiveHolder extends RecyclerView.ViewHolder {
            AutoScaleTextView answer_tv;
            TextView answer_tv2;
            ImageView head_iv;
            TextView name_tv;

            public SubjectiveHolder(View view) {
                super(view);
                answer_tv = (AutoScaleTextView) view.findViewById(R.id.answer_tv);
                answer_tv2 = (TextView) view.findViewById(R.id.answer_tv2);
                head_iv = (ImageView) view.findViewById(R.id.head_iv);
                name_tv = (TextView) view.findViewById(R.id.name_tv);
            }
        }
    }

    /**
     * Used when only the courseware entry is known: the layout is inflated and views wired first,
     * then init fetches the full question asynchronously and fills the views when it arrives.
     * questionId stays 0 until then.
     */
    public ExamSubjective(ExamDetailActivity context, JWTeacherCourseware.Coursewares coursewares) {
        super(context);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.courseware_subjective_layout, this);
        sourceId = coursewares.sourceId;
        sourceType = coursewares.sourceType;
        initView();
        init(coursewares);
    }

    /**
     * Used when the full question info is already at hand, so questionId is set and the views are
     * filled straight away. initView must run before updateView, which writes into the views it
     * looks up.
     */
    public ExamSubjective(ExamDetailActivity context, JWTeacherCoursewareInfo teacherCoursewareInfo) {
        super(context);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.courseware_subjective_layout, this);
        sourceId = teacherCoursewareInfo.sourceId;
        sourceType = teacherCoursewareInfo.sourceType;
        mTeacherCoursewareInfo = teacherCoursewareInfo;
        questionId = (int) mTeacherCoursewareInfo.questionId;
        initView();
        registerEvents();
        updateView(mTeacherCoursewareInfo);
    }

    /**
     * Records the outgoing message as the pending one and announces it on the bus as
     * "event_send_start". Callers pass the same time they put into eventTime, so the tag later
     * compared in the "event_send_finish" handler identifies this exact send.
     */
    private void sendMessageStart(String event, Map<String, ?> data, long time) {
        retryEventInfo = new RetryEventInfo();
        retryEventInfo.event = event;
        retryEventInfo.data = data;
        retryEventInfo.tag = time;
        mRxManager.post("event_send_start", retryEventInfo);
    }

    @Override
    public void onClick(View v) {
        if (v == drawBtn) {
            // Random pick: needs at least one answer, draws an index below answerList.size(), e.g.
            // 0 to 3 with four answers, and sends a BINGO message carrying that student's name,
            // content, userId and head image. The detail screen opens only after the send is
            // confirmed.
            if (answerList.size() < 1) {
                ToastUtil.showShort(mContext, "回答人数不足无法抽搭");
                return;
            }
            // The pick and the picked answer are kept in fields, because the confirmation handler
            // opens that answer later.
            random = rand.nextInt(answerList.size());
            pendingAnswer = answerList.get(random);
            Map<String, Object> dataMap = new HashMap<String, Object>();
            dataMap.put("module", LanServer.EVENT_EXAM_MODULE);
            dataMap.put("action", LanServer.EVENT_EXAM_BINGO);
            ExamSubmitAnswer baseExamInfo = new ExamSubmitAnswer();
            baseExamInfo.questionId = questionId;
            baseExamInfo.sourceType = type;
            baseExamInfo.name = answerList.get(random).name;
            baseExamInfo.content = answerList.get(random).content;
            baseExamInfo.userId = answerList.get(random).userId;
            baseExamInfo.headImageUrl = answerList.get(random).headImageUrl;
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            dataMap.put("data", gson.toJson(baseExamInfo));
            currentAction = LanServer.EVENT_EXAM_BINGO;
            long time = System.currentTimeMillis();
            dataMap.put("originId", TeacherApplication.getUserInfoBean().getOriginId());
            dataMap.put("eventTime", "" + time);
            // The pending record is posted before the message goes out, so a confirmation for this
            // send finds the record it is matched against.
            sendMessageStart(LanServer.EVENT_CUSTOM_ACTION, dataMap, time);
            LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_CUSTOM_ACTION, dataMap);
        } else if (v == subjectBtn) {
            Map<String, Object> dataMap = new HashMap<String, Object>();
            dataMap.put("module", LanServer.EVENT_EXAM_MODULE);
            dataMap.put("action", LanServer.EVENT_EXAM_QUESTION);
            BaseExamInfo baseExamInfo = new BaseExamInfo();
            baseExamInfo.questionId = questionId;
            baseExamInfo.sourceType = type;
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            dataMap.put("data", gson.toJson(baseExamInfo));
            currentAction = LanServer.EVENT_EXAM_QUESTION;
            long time = System.currentTimeMillis();
            dataMap.put("originId", TeacherApplication.getUserInfoBean().getOriginId());
            dataMap.put("eventTime", "" + time);
            sendMessageStart(LanServer.EVENT_CUSTOM_ACTION, dataMap, time);
            LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_CUSTOM_ACTION, dataMap);
        } else if (v == answerBtn) {
            Map<String, Object> dataMap = new HashMap<String, Object>();
            dataMap.put("module", LanServer.EVENT_EXAM_MODULE);
            dataMap.put("action", LanServer.EVENT_EXAM_DISCUSS);
            BaseExamInfo baseExamInfo = new BaseExamInfo();
            baseExamInfo.questionId = questionId;
            baseExamInfo.sourceType = type;
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            dataMap.put("data", gson.toJson(baseExamInfo));
            currentAction = LanServer.EVENT_EXAM_DISCUSS;
            long time = System.currentTimeMillis();
            dataMap.put("originId", TeacherApplication.getUserInfoBean().getOriginId());
            dataMap.put("eventTime", "" + time);
            sendMessageStart(LanServer.EVENT_CUSTOM_ACTION, dataMap, time);
            LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_CUSTOM_ACTION, dataMap);
        } else if (v == go_top_btn) {
            s_listview.smoothScrollToPosition(0);
        } else if (tvCloseExam == v) {
            if (no_push_layout.isShown()) {
                mContext.finish();
            } else {
                showCloseDialog();
            }

        }
    }

    /**
     * The dialog is created once and reused, but its listener is set anew each time. The confirm
     * handler sends the close message and then finishes the activity without waiting for that send
     * to be confirmed.
     */
    private void showCloseDialog() {
        if (editDialog == null) {
            editDialog = new EditDialog();
        }
        editDialog.setGravity(Gravity.CENTER);
        editDialog.setBtnConfirmColor(R.color.common_button_default);
        editDialog.setListener(new EditDialog.DialogListener() {
            @Override
            public void click() {
                sendCloseExam();
                mContext.finish();
            }
        });
        editDialog.setTipContent("关闭将自动结束答题？");
        editDialog.show(mContext.getSupportFragmentManager(), "closeShow");

    }

    /**
     * Sends EVENT_EXAM_CLOSE for this question through the same pending-record path as the other
     * actions. The finish handler has no branch for this action, so its confirmation only clears
     * the pending record and currentAction.
     */
    private void sendCloseExam() {
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("module", LanServer.EVENT_EXAM_MODULE);
        dataMap.put("action", LanServer.EVENT_EXAM_CLOSE);
        BaseExamInfo baseExamInfo = new BaseExamInfo();
        baseExamInfo.questionId = questionId;
        baseExamInfo.sourceType = type;
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        dataMap.put("data", gson.toJson(baseExamInfo));
        currentAction = LanServer.EVENT_EXAM_CLOSE;
        long time = System.currentTimeMillis();
        dataMap.put("originId", TeacherApplication.getUserInfoBean().getOriginId());
        dataMap.put("eventTime", "" + time);
        sendMessageStart(LanServer.EVENT_CUSTOM_ACTION, dataMap, time);
        LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_CUSTOM_ACTION, dataMap);
    }

    /**
     * Switches the pushed layout to the answer column and records status 3, which setResultState
     * uses to restore this state.
     */
    private void showAnswerView() {
        push_question_layout.setVisibility(GONE);
        push_column_layout.setVisibility(VISIBLE);
        status = 3;
        subjectBtn.setSelected(false);
        answerBtn.setSelected(true);
    }

    /**
     * Switches the pushed layout back to the question text and records status 2.
     */
    private void showQuestion() {
        push_question_layout.setVisibility(VISIBLE);
        push_column_layout.setVisibility(GONE);
        status = 2;
        subjectBtn.setSelected(true);
        answerBtn.setSelected(false);
    }

    /**
     * View holder for SubjectiveAdapter rows, stored as the row's tag; position is written only
     * when the row is first inflated.
     */
    class SubjectiveItem {
        TextView answer_tv2;
        JWRichEditor answer_tv3;
        AutoScaleTextView answer_tv;
        ImageView head_iv;
        TextView name_tv;
        int position;
    }

    /**
     * Adapter for the answer list. It reads answerList directly, so notifyDataSetChanged must
     * follow any change to that list. Tapping a row's ll_subjective_item opens that answer through
     * itemClick, like the list's own item click.
     */
    public class SubjectiveAdapter extends BaseAdapter implements View.OnClickListener {

        private Context mContext;

        public SubjectiveAdapter(Context mContext) {
            this.mContext = mContext;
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
            // New rows are inflated and set up once: the rich editor that shows the answer is made
            // read-only (disabled, not clickable, no input) and gets its font size, colour and web
            // client here. Recycled rows take the holder from the tag instead.
            if (convertView == null) {
                viewItem = new SubjectiveItem();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_subjective_item_layout, null);
                viewItem.answer_tv2 = (TextView) convertView.findViewById(R.id.answer_tv2);
                View view = convertView.findViewById(R.id.ll_subjective_item);
                view.setOnClickListener(this);
                viewItem.answer_tv3 = (JWRichEditor) convertView.findViewById(R.id.answer_tv3);
                viewItem.answer_tv3.setEditorFontSize(13);
                viewItem.answer_tv3.setTextColor(0xff091930);
                viewItem.answer_tv3.setEnabled(false);
                viewItem.answer_tv3.setClickable(false);
                viewItem.answer_tv3.setInputEnabled(false);
                viewItem.answer_tv3.setJWWebViewClient();
                viewItem.answer_tv = (AutoScaleTextView) convertView.findViewById(R.id.answer_tv);
                viewItem.head_iv = (ImageView) convertView.findViewById(R.id.head_iv);
                viewItem.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
                viewItem.position = position;
                view.setTag(position);
                convertView.setTag(viewItem);
            } else {
                viewItem = (SubjectiveItem) convertView.getTag();
            }
            // recycled rows must carry the position they currently show
            convertView.findViewById(R.id.ll_subjective_item).setTag(position);

            ExamSubmitAnswer info = answerList.get(position);
            // The answer is rendered as HTML in the rich editor after HtmlFilterUtil.getNewContent
            // processes it; answer_tv and answer_tv2 keep their inflated state in this adapter.
            viewItem.answer_tv3.setHtml(HtmlFilterUtil.getNewContent(info.content, 50));
            viewItem.name_tv.setText(info.name);
            ImageUtil.loadHeadImg(viewItem.head_iv, info.headImageUrl);
            return convertView;
        }

        /**
         * Reads the row position from the tag that getView refreshes on every bind.
         */
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            itemClick(position);
        }
    }

    /**
     * questionId is compared with every incoming event. It comes from the courseware info and is
     * replaced by the id the server returns when the question is pushed.
     */
    private int questionId;
    private long sourceId;
    private int sourceType;
    private ExamDetailActivity mContext;
    private JWTeacherCoursewareInfo mTeacherCoursewareInfo;

    /**
     * Wires the layout shown before the question is pushed: a tap on the scroll content is passed
     * to mSvListener, and tapping a question image opens a dot-indicator preview of all images
     * starting at the tapped one.
     */
    private void initNopushLayout() {
        ((ScrollView) findViewById(R.id.sv_content_no_push)).getChildAt(0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSvListener != null) {
                    mSvListener.onClick();
                }
            }
        });
        no_push_layout = findViewById(R.id.no_push_layout);
        title_text = (TextView) findViewById(R.id.title_text);
        answer_text = (TextView) findViewById(R.id.answer_text);
        push_btn = findViewById(R.id.push_btn);
        nglTitleContent = (NineGridImageView<UserViewInfo>) findViewById(R.id.ngl_images_title);
        nglTitleContent.setAdapter(nineGridImageViewAdapter);
        nglTitleContent.setItemImageClickListener(new ItemImageClickListener<UserViewInfo>() {
            @Override
            public void onItemImageClick(Context context, ImageView imageView, int index, List<UserViewInfo> list) {
                Log.d("onItemImageClick", list.get(index).getUrl());
                computeBoundsBackward(list, nglTitleContent);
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
     * Wires the layout used once the question is pushed: the answer list with its go-to-top
     * button, the question, answer and draw buttons, the draw RecyclerView with its slow scroller,
     * the answer counter and the question images. The push layout, draw area, go-to-top and
     * empty-answer views start hidden.
     */
    private void initPushLayout() {
        ((ScrollView) findViewById(R.id.sv_content_push)).getChildAt(0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSvListener != null) {
                    mSvListener.onClick();
                }
            }
        });
        layout_common_main = (RelativeLayout) findViewById(R.id.layout_common_main);
        layout_content = (RelativeLayout) findViewById(R.id.layout_content);
        layout_draw = (RelativeLayout) findViewById(R.id.layout_draw);
        push_layout = findViewById(R.id.push_layout);
        s_listview = (ListView) findViewById(R.id.answers_listview);
        s_listview.setSelector(new ColorDrawable(Color.TRANSPARENT));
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
        s_listview.setAdapter(subjectiveAdapter);
        // Touches go to the tap detector first; it reports a single tap to mSvListener, and
        // because SingleTapDetector returns false the list still receives the touch for scrolling
        // and clicks.
        s_listview.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mTapDetector.onTouchEvent(event);
            }
        });

        s_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The go-to-top button is visible whenever the first visible row is not row 0; the
                // visibility checks avoid setting it again on every scroll callback.
                if (firstVisibleItem > 0) {
                    if (go_top_layout.getVisibility() == GONE) {
                        go_top_layout.setVisibility(VISIBLE);
                    }
                } else {
                    if (go_top_layout.getVisibility() == VISIBLE) {
                        go_top_layout.setVisibility(GONE);
                    }
                }
            }
        });

        draw_listview = (MyRecyclerView) findViewById(R.id.draw_listview);
        drawAdapter = new DrawRecyclerViewAdapter();
        // Layout manager for the draw list whose smooth scroll uses the custom scroller below.
        mLayoutManager = new LinearLayoutManager(mContext, OrientationHelper.VERTICAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    protected int calculateTimeForScrolling(int dx) {
                        // Ignores dx and returns the time for a fixed distance, 6500 px on tablets
                        // and 7500 px otherwise, so every chunk the scroller moves takes that long
                        // and the draw scroll runs slowly.
                        if (TeacherApplication.isTablet()) {
                            return super.calculateTimeForScrolling(6500);
                        }
                        return super.calculateTimeForScrolling(7500);
                    }

                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        // Delegates to the outer layout manager so the scroller knows in which
                        // direction the target position lies.
                        return mLayoutManager.computeScrollVectorForPosition(targetPosition);
                    }
                };
                linearSmoothScroller.setTargetPosition(position);
                startSmoothScroll(linearSmoothScroller);
            }
        };

        draw_listview.setLayoutManager(mLayoutManager);
        draw_listview.setAdapter(drawAdapter);
        draw_listview.setVisibility(GONE);
        // Taps on list rows go to itemClick with the row position.
        s_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                itemClick(position);
            }
        });

        answer_count = (TextView) findViewById(R.id.answer_count);
        answer_progressbar = (ProgressBar) findViewById(R.id.answer_progressbar);
        push_question_layout = findViewById(R.id.push_question_layout);
        push_column_layout = findViewById(R.id.push_column_layout);
        push_title_text = (TextView) findViewById(R.id.push_title_text);
        push_answer_text = (TextView) findViewById(R.id.push_answer_text);
        nglPushTitleContent = (NineGridImageView<UserViewInfo>) findViewById(R.id.ngl_images_push_title);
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

    private GestureDetector mTapDetector;

    /**
     * Forwards single taps on the answer list to mSvListener; returning false leaves the event
     * unconsumed.
     */
    private class SingleTapDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mSvListener != null) {
                mSvListener.onClick();
            }
            return false;
        }
    }

    /**
     * Builds everything once: the tap detector and answerList are created before initPushLayout
     * sets up the adapters that read them, then both layouts are wired, phone-only sizes applied
     * and the bus subscriptions registered.
     */
    private void initView() {
        mTapDetector = new GestureDetector(getContext(), new SingleTapDetector());
        answerList = new ArrayList<ExamSubmitAnswer>();
        rlBtnView = (RelativeLayout) findViewById(R.id.rl_btn_view);
        tvCloseExam = (TextView) findViewById(R.id.tv_close_btn);
        tvCloseExam.setOnClickListener(this);
        tvCloseExam.setVisibility(VISIBLE);
        initNopushLayout();
        initPushLayout();
        // On non-tablet devices margins, paddings and button sizes are reduced; e.g. dp_70 is
        // seven times the 10 dp value and becomes the draw area's top margin.
        if (!TeacherApplication.isTablet()) {
            int dp_30 = ScreenUtil.dip2px(mContext, 30);
            int dp_10 = ScreenUtil.dip2px(mContext, 10);
            int dp_70 = dp_10 * 7;
            setViewMarginLayoutParams(layout_common_main, dp_30, dp_30, dp_30, dp_30);
            setViewMarginLayoutParams(layout_content, dp_30, dp_30 * 2, dp_30, dp_10);
            setViewMarginLayoutParams(push_btn, 0, dp_10, 0, dp_10);
            setViewPadding(layout_content, dp_30 * 2, dp_30, dp_30 * 2, dp_30);
            ViewGroup.LayoutParams layoutParams = push_btn.getLayoutParams();
            layoutParams.height = ScreenUtil.dip2px(mContext, 35);
            layoutParams.width = ScreenUtil.dip2px(mContext, 70);
            push_btn.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams closeLayoutParams = (RelativeLayout.LayoutParams) tvCloseExam.getLayoutParams();
            closeLayoutParams.height = ScreenUtil.dip2px(mContext, 35);
            closeLayoutParams.width = ScreenUtil.dip2px(mContext, 70);
            closeLayoutParams.rightMargin = ScreenUtil.dip2px(mContext, 60);
            tvCloseExam.setLayoutParams(closeLayoutParams);
            RelativeLayout.LayoutParams rlBtnParams = (RelativeLayout.LayoutParams) rlBtnView.getLayoutParams();
            rlBtnParams.bottomMargin = ScreenUtil.dip2px(mContext, 45);
            rlBtnView.setLayoutParams(rlBtnParams);
            RelativeLayout.LayoutParams draw_layout_param = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            draw_layout_param.setMargins(0, dp_70, 0, dp_30);
            layout_draw.setLayoutParams(draw_layout_param);
        }
        setType("主观题");
        // Leaving synchronised mode tears the view down through releaseView.
        mRxManager.on("event_exit_synchro", new Action1<Object>() {
            @Override
            public void call(Object o) {
                releaseView();
            }
        });

        // Entering PPT mode hides the answer counter and leaving it shows the counter again; the
        // payload must be a Boolean.
        mRxManager.on("event_ppt_mode_switch", new Action1<Object>() {
            @Override
            public void call(Object o) {
                if ((Boolean) o) {
                    answer_count.setVisibility(View.GONE);
                } else {
                    answer_count.setVisibility(View.VISIBLE);
                }
            }
        });

        // Exam events forwarded on this bus topic arrive as JSON strings for eventDetail.
        mRxManager.on(EventConfig.EVENT_EXAM_MODULE_RX, new Action1<Object>() {
            @Override
            public void call(Object o) {
                eventDetail((String) o);
            }
        });

        // Confirmation of a send: it acts only when it matches the pending record on both event
        // name and tag, the send time, and only on success. A failed or non-matching confirmation
        // leaves the pending record and currentAction in place.
        mRxManager.on("event_send_finish", new Action1<Object>() {
            @Override
            public void call(Object o) {
                RetryEventInfo eventInfo = (RetryEventInfo) o;
                if (retryEventInfo != null && eventInfo != null && retryEventInfo.event.equals(eventInfo.event) && retryEventInfo.tag == eventInfo.tag) {
                    if (eventInfo.isSuccess == true) {
                        retryEventInfo = null;
                        if (currentAction == LanServer.EVENT_EXAM_BINGO) {
                            // pendingAnswer was picked in onClick before sending, so the answer
                            // opened here is the same one that was announced.
                            showRandomView(pendingAnswer);
                        } else if (currentAction == LanServer.EVENT_EXAM_PUSH) {
                            ToastUtil.showShort(mContext, "推送成功！");
                            setPushState();
                        } else if (currentAction == LanServer.EVENT_EXAM_QUESTION) {
                            showQuestion();
                        } else if (currentAction == LanServer.EVENT_EXAM_DISCUSS) {
                            showAnswerView();
                        } else if (currentAction == LanServer.EVENT_EXAM_SHOW_SUBJECTIVE_RESULT) {
                            Intent intent = new Intent(mContext, NewSubjectiveAnswerDetails.class);
                            // pendingAnswer is set by itemClick just before its send, so this
                            // opens the answer that was tapped.
                            intent.putExtra("answer", pendingAnswer);
                            intent.putExtra("isShowAnswer", true);
                            intent.putExtra("isFromExamLib",true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }
                        // retryEventInfo is already null at this point, so a repeated confirmation
                        // of the same send is ignored.
                        currentAction = "";
                    }
                }
            }
        });



    }

    /**
     * Random-draw animation: it hides the answer list, shows the looping draw list from position
     * 0, scrolls far down it after 150 ms, opens the drawn answer after scoreSize * 30 ms and
     * hides the draw area 800 ms after that.
     */
    private void showDraw(final int random) {
        s_listview.setVisibility(GONE);
        draw_layout.setVisibility(VISIBLE);
        draw_listview.setVisibility(VISIBLE);
        drawAdapter.notifyDataSetChanged();
        draw_listview.scrollToPosition(0);
        scoreSize = answerList.size();
        // Fewer than 120 answers are padded up to the largest multiple of the count not above 120,
        // so the scroll is long; e.g. 7 answers give 120 / 7 = 17 and scoreSize 119, 50 answers
        // give 100, while 150 answers stay 150. An empty answerList divides by zero here.
        if (scoreSize < 120) {
            scoreSize = scoreSize * (120 / scoreSize);
        }
        draw_listview.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: 7 answers and random 3 scroll to position 3 + 119 - 1 = 121, a row that
                // binds answerList.get(121 % 7), index 2.
                draw_listview.smoothScrollToPosition(random + scoreSize - 1);
            }
        }, 150);
        // The answer opens once the scroll has had its time: 119 padded rows wait 3570 ms, 150
        // answers wait 4500 ms.
        draw_listview.postDelayed(new Runnable() {
            @Override
            public void run() {
                showAnswer(random);
                draw_listview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideDraw();
                    }
                }, 800);
            }
        }, scoreSize * 30);
    }

    /**
     * Returns to the answer list; the draw RecyclerView stays visible inside the hidden
     * draw_layout.
     */
    private void hideDraw() {
        draw_layout.setVisibility(View.GONE);
        s_listview.setVisibility(View.VISIBLE);

    }

    /**
     * Opens the answer at this index of answerList with itemY -1, as no row position is known.
     */
    private void showAnswer(int index) {
        ExamSubmitAnswer answer = answerList.get(index);
        showAnswer(answer, -1);
    }

    /**
     * Opens the answer at this index with the screen y of the row it came from.
     */
    private void showAnswer(int index, int y) {
        ExamSubmitAnswer answer = answerList.get(index);
        showAnswer(answer, y);
    }

    /**
     * Starts SubjectiveAnswerDetails with the answer's fields, passing the answer's questionId as
     * snapshotContentId. Nothing opens once releaseView has run; otherwise sendMsg becomes true.
     */
    private void showAnswer(ExamSubmitAnswer answer, int y) {
        if (!isrelease) {
            Intent intent = new Intent(mContext, SubjectiveAnswerDetails.class);
            intent.putExtra("name", answer.name);
            intent.putExtra("content", answer.content);
            intent.putExtra("headImageUrl", answer.headImageUrl);
            intent.putExtra("snapshotContentId", answer.questionId);
            intent.putExtra("itemY", y);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            sendMsg = true;
        }
    }

    /**
     * Opens NewSubjectiveAnswerDetails on one answer together with a copy of answerList in a new
     * AnswerList, so answers that arrive later go only into answerList, not into the list handed
     * to the intent.
     */
    private void showRandomView(ExamSubmitAnswer answer) {
        AnswerList answerLists = new AnswerList();
        answerLists.answerList = new ArrayList<>();
        answerLists.answerList.addAll(this.answerList);
        Intent intent = new Intent(mContext, NewSubjectiveAnswerDetails.class);
        intent.putExtra("answer", answer);
        intent.putExtra("answerLists", answerLists);
        intent.putExtra("isFromExamLib",true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Set when a detail screen is opened through showAnswer and cleared when a close arrives
     * through showListen.
     */
    private boolean sendMsg = true;

    private void addListener() {
    }

    /**
     * Routes an exam-module event by its action string. Messages of other modules, or without
     * module or action, are ignored and malformed JSON is only logged. The CLOSE branch finishes
     * the activity directly instead of going through mHandler.
     */
    private void eventDetail(String event) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(event);
            if (jsonObject.has("module") && jsonObject.has("action")) {
                String action = jsonObject.getString("action");
                String module = jsonObject.getString("module");
                if (module.equals(LanServer.EVENT_EXAM_MODULE)) {
                    if (LanServer.EVENT_EXAM_PUSH.equals(action)) {
                        pushSubjective(jsonObject.getString("data"));
                    } else if (LanServer.EVENT_EXAM_QUESTION.equals(action)) {
                        showQuestion(jsonObject.getString("data"));
                    } else if (LanServer.EVENT_EXAM_ANSWER.equals(action)) {

                    } else if (LanServer.EVENT_EXAM_COUNT.equals(action)) {

                    } else if (LanServer.EVENT_EXAM_DISCUSS.equals(action)) {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                showAnswerView();
                            }
                        });
                    } else if (LanServer.EVENT_EXAM_END.equals(action)) {

                    } else if (LanServer.EVENT_EXAM_CLOSE.equals(action)) {
                        mContext.finish();
                    } else if (LanServer.EVENT_EXAM_BINGO.equals(action)) {
                        random(jsonObject.getString("data"));
                    } else if (LanServer.EVENT_EXAM_RESULT.equals(action)) {
                        updateAnswerInfo(jsonObject.getString("data"));
                    } else if (LanServer.EVENT_EXAM_SHOW_SUBJECTIVE_RESULT.equals(action)) {
                        showItemAnswer(jsonObject.getString("data"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Registers the push with the server, then announces it to the class. On success the server's
     * type and id replace type and questionId, so later events are matched on the server's id, and
     * the message carries seconds as its time. A reply with success false only shows a toast; a
     * network error goes to NetUtil.
     */
    private void pushExamInfoToService(final double seconds) {
        Subscription getStudentListSub = APIServiceManage.getInstance().pushQuestion(LanServer.mSnapshotId, mTeacherCoursewareInfo.questionId).subscribe(new Action1<PushExamBean>() {
            @Override
            public void call(PushExamBean result) {
                if (result.success) {
                    Map<String, String> dataMap = new HashMap<String, String>();
                    dataMap.put("module", LanServer.EVENT_EXAM_MODULE);
                    dataMap.put("action", LanServer.EVENT_EXAM_PUSH);
                    PushExamInfo examInfo = new PushExamInfo();
                    examInfo.time = (float) seconds;
                    type = result.type;
                    questionId = result.id;
                    examInfo.type = result.type;
                    examInfo.questionId = result.id;
                    examInfo.sourceType = mTeacherCoursewareInfo.sourceType;
                    mTeacherCoursewareInfo.examId = result.id;
                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.create();
                    dataMap.put("data", gson.toJson(examInfo));
                    currentAction = LanServer.EVENT_EXAM_PUSH;
                    long time = System.currentTimeMillis();
                    dataMap.put("originId", TeacherApplication.getUserInfoBean().getOriginId());
                    dataMap.put("eventTime", "" + time);
                    sendMessageStart(LanServer.EVENT_CUSTOM_ACTION, dataMap, time);
                    LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_CUSTOM_ACTION, dataMap);
                } else {
                    ToastUtil.showShort(mContext, "推送失败！");
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                NetUtil.throwableError(throwable, mContext);
            }
        });
        mCompositeSubscription.add(getStudentListSub);
    }

    /**
     * Handles a push notice; only a notice for this questionId switches to the pushed state, on
     * mHandler's thread.
     */
    private void pushSubjective(String data) {
        LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_PUSH_TASK, data);
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        final PushExamInfo info = gson.fromJson(data, PushExamInfo.class);
        if (info.questionId == questionId) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setPushState();
                }
            });
        }
    }

    /**
     * Parses a random pick from the network and opens it through showRandomView when it belongs to
     * this question.
     */
    private void random(String data) {
        LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_SUBJECTIVE_RANDOW, data);
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        final ExamSubmitAnswer info = gson.fromJson(data, ExamSubmitAnswer.class);
        if (info.questionId == questionId) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showRandomView(info);
                }
            });

        }
    }

    /**
     * Same check and display for an answer that is already parsed.
     */
    private void random(final ExamSubmitAnswer info) {
        if (info.questionId == questionId) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showRandomView(info);
                }
            });
        }
    }

    /**
     * Handles a request to open or close one answer. A closing request for this question, or any
     * exception while reading the payload, posts "subjective_answer_close" with false on the bus;
     * an opening request starts NewSubjectiveAnswerDetails with isShowAnswer true.
     */
    private void showItemAnswer(String data) {
        LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_EXAM_SHOW_SUBJECTIVE_RESULT, data);
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        try {
            final ExamSubmitAnswer info = gson.fromJson(data, ExamSubmitAnswer.class);
            if (info.questionId == questionId) {
                if (!info.open) {//关闭
                    mRxManager.post("subjective_answer_close", false);
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(mContext, NewSubjectiveAnswerDetails.class);
                            intent.putExtra("answer", info);
                            intent.putExtra("isShowAnswer", true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }
                    });
                }
            }
        } catch (Exception e) {
            mRxManager.post("subjective_answer_close", false);
            Log.d(LanServer.EVENT_EXAM_SHOW_SUBJECTIVE_RESULT, "V:" + data + " error:" + e.getMessage());
        }
    }

    /**
     * Parses an answer from a message and opens it with itemY -1 when it belongs to this question.
     */
    private void showAnswer(String data) {
        LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_SUBJECTIVE_ANSWER_SHOW, data);
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        final ExamSubmitAnswer info = gson.fromJson(data, ExamSubmitAnswer.class);
        if (info.questionId == questionId) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showAnswer(info, -1);
                }
            });
        }
    }

    /**
     * Compares snapshotContentId, not questionId, with this question before switching to the
     * answer view.
     */
    private void showAnswerView(String data) {
        LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_SHOW_ANSWER, data);
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        final ControlWareInfo info = gson.fromJson(data, ControlWareInfo.class);
        if (info.snapshotContentId == questionId) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showAnswerView();
                }
            });
        }

    }

    /**
     * Parses the message and switches to the question view when it names this question.
     */
    private void showQuestion(String data) {
        LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_SHOW_QUESTION, data);
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        final BaseExamInfo info = gson.fromJson(data, BaseExamInfo.class);
        if (info.questionId == questionId) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showQuestion();
                }
            });
        }
    }

    /**
     * View state: 0 before a push, 2 while the question shows, 3 while the answers show. Pushing
     * only raises it to 2 when it is lower, so a 3 is kept.
     */
    private int status = 0;

    /**
     * Fetches the question for the courseware's snapshotContentId and sets questionId and the
     * views in the callback. registerEvents runs at once, before the reply arrives.
     */
    private void init(JWTeacherCourseware.Coursewares coursewares) {
        Subscription getSourceSub = APIServiceManage.getInstance().getSource(LanServer.mSnapshotId, coursewares.snapshotContentId).subscribe(new Action1<JWTeacherCoursewareInfo>() {
            @Override
            public void call(JWTeacherCoursewareInfo teacherCoursewareInfo) {
                mTeacherCoursewareInfo = teacherCoursewareInfo;
                questionId = (int) teacherCoursewareInfo.questionId;
                updateView(teacherCoursewareInfo);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                NetUtil.throwableError(throwable, mContext);
            }
        });
        mCompositeSubscription.add(getSourceSub);
        registerEvents();
    }

    /**
     * The push button acts only when LanServer.checkStartClass returns true, and then pushes with
     * seconds -1.
     */
    private void registerEvents() {
        push_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LanServer.getInstance().checkStartClass()) {
                    double seconds = -1;
                    pushExamInfoToService(seconds);
                }
            }
        });
        addListener();
    }

    /**
     * Guards setPushState so the pushed state is set up once even if both a send confirmation and
     * a push notice arrive.
     */
    private boolean ispush = false;

    /**
     * Moves from the unpushed to the pushed layout, raises status to at least 2 and posts
     * "mainactivity_show_menu". The signed-in count is taken from LanServer.mStudentInfoList as it
     * is now and redone by updateStudentList when the refetch started here returns.
     */
    private void setPushState() {
        if (!ispush) {
            ispush = true;
            no_push_layout.setVisibility(View.GONE);
            push_btn.setVisibility(View.GONE);
            push_layout.setVisibility(VISIBLE);
            if (status < 2) {
                status = 2;
            }
            mRxManager.post("mainactivity_show_menu", "");
            checkStudentNum(true);
            int signSize = 0;
            for (StudentInfo info : LanServer.mStudentInfoList) {
                if (info.signStatus) {
                    signSize++;
                }
            }
            studentCount = signSize;
            refreshCountView();
            showQuestion();
            setAnswerCount(answerList.size(), studentCount);
        }
    }

    private void checkStudentNum(final boolean isUpdateList) {
        // The list is refetched when it is missing or isUpdateList is true; every call shown
        // passes true, so each call refetches. The result replaces the shared
        // LanServer.mStudentInfoList before the count is redone.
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
     * Counts students with signStatus true, e.g. 30 signed of 32 gives studentCount 30, and
     * refreshes the counter.
     */
    private void updateStudentList() {
        int count = 0;
        for (StudentInfo info : LanServer.mStudentInfoList) {
            if (info.signStatus) {
                count++;
            }
        }
        studentCount = count;
        refreshCountView();
    }

    /**
     * Shows the pushed layout for a question already pushed, refreshes the list and counter, and
     * restores the question or answer view from status.
     */
    private void setResultState() {
        no_push_layout.setVisibility(View.GONE);
        push_btn.setVisibility(View.GONE);
        push_layout.setVisibility(VISIBLE);

        subjectiveAdapter.notifyDataSetChanged();
        refreshCountView();
        if (status == 2) {
            showQuestion();
        } else if (status == 3) {
            showAnswerView();
        }
        setAnswerCount(answerList.size(), studentCount);
    }

    /**
     * The empty-answer layout shows exactly when answerList has no entries.
     */
    private void refreshCountView() {
        if (answerList.size() == 0) {
            no_answer_layout.setVisibility(View.VISIBLE);
        } else {
            no_answer_layout.setVisibility(View.GONE);
        }
        setAnswerCount(answerList.size(), studentCount);
    }

    /**
     * Fills both layouts with the question's title, content and images; a question without images
     * hides both image grids. An already pushed question loads its saved answers and goes straight
     * to the result state; otherwise the push button is shown.
     */
    private void updateView(JWTeacherCoursewareInfo result) {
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
            nglTitleContent.setVisibility(GONE);
            nglPushTitleContent.setVisibility(GONE);
        }
        if (result.isPush) {
            push_btn.setVisibility(GONE);
            if (status < 2) {
                status = 2;
            }
            mRxManager.post("mainactivity_show_menu", "");
            List<ExamSubmitAnswer> aList = CourseTableHelper.getExamAnswerList(mContext, questionId);
            // Saved answers are appended from last to first, reversing the order the helper
            // returns, in line with addAnswerInfo putting each new answer at index 0.
            for (int i = aList.size() - 1; i >= 0; i--) {
                answerList.add(aList.get(i));
            }
            setResultState();
        } else {
            push_btn.setVisibility(VISIBLE);
        }
        checkStudentNum(true);
    }

    /**
     * Handles one submitted answer: it is saved before the duplicate check, added to answerList
     * unless that student already answered, and the list, student count and counter are refreshed
     * on mHandler's thread.
     */
    private void updateAnswerInfo(String data) {
        LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_SUBJECTIVE_ANSWER_SHOW, data);
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        ExamSubmitAnswer info = gson.fromJson(data, ExamSubmitAnswer.class);
        CourseTableHelper.saveExamAnswer(mContext, info);
        addAnswerInfo(info);
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                subjectiveAdapter.notifyDataSetChanged();
                checkStudentNum(true);
                refreshCountView();
            }
        });
    }

    /**
     * Keeps one answer per userId: a later answer from the same student is dropped and false
     * returned, so the first one received stays shown. New answers go to index 0, so the list
     * reads newest first.
     */
    private boolean addAnswerInfo(ExamSubmitAnswer info) {
        if (answerList.size() > 0) {
            for (ExamSubmitAnswer answer : answerList) {
                if (answer.userId == info.userId) {
                    return false;
                }
            }
        }
        answerList.add(0, info);
        return true;
    }

    /**
     * Asks the class to show the tapped answer with open set true and remembers it; the detail
     * screen opens only after confirmation, in the SHOW_SUBJECTIVE_RESULT branch of the finish
     * handler.
     */
    private void itemClick(int position) {
        currentPosition = position;
        pendingAnswer = answerList.get(position);
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("module", LanServer.EVENT_EXAM_MODULE);
        dataMap.put("action", LanServer.EVENT_EXAM_SHOW_SUBJECTIVE_RESULT);
        ExamSubmitAnswer baseExamInfo = new ExamSubmitAnswer();
        baseExamInfo.questionId = questionId;
        baseExamInfo.sourceType = type;
        baseExamInfo.open = true;
        baseExamInfo.name = answerList.get(position).name;
        baseExamInfo.content = answerList.get(position).content;
        baseExamInfo.userId = answerList.get(position).userId;
        baseExamInfo.headImageUrl = answerList.get(position).headImageUrl;
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        dataMap.put("data", gson.toJson(baseExamInfo));
        currentAction = LanServer.EVENT_EXAM_SHOW_SUBJECTIVE_RESULT;
        long time = System.currentTimeMillis();
        dataMap.put("originId", TeacherApplication.getUserInfoBean().getOriginId());
        dataMap.put("eventTime", "" + time);
        sendMessageStart(LanServer.EVENT_CUSTOM_ACTION, dataMap, time);
        LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_CUSTOM_ACTION, dataMap);
    }

    /**
     * Writes the answered/total label with the answered number coloured and sets the progress bar
     * to the whole-number percentage. E.g. 3 answers of 40 students: the prefix is 3 characters,
     * so characters 3 to 4 are coloured, and progress is 300 / 40 = 7. With zero students progress
     * stays 0.
     */
    private void setAnswerCount(int answers, int count) {
        String temp_left = "已答：";
        String temp_count = temp_left + answers + " /" + count;
        int leftLen = String.valueOf(temp_left).length();
        TextViewUtil.setPartTextColor(answer_count, temp_count, leftLen, leftLen + String.valueOf(answers).length(), Color.parseColor("#00A6E4"));
        int progress = 0;
        if (count > 0) {
            progress = (answers * 100) / (count);
        }
        answer_progressbar.setProgress(progress);
    }
}

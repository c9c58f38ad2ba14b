/*
 * Shows a course's coursewares in a swipeable pager and, when the loaded data carries both a PPT
 * address and a code, drives slide animations in an embedded bridge web view. Its presenter hands
 * it data through the View callbacks, and it trades events with the rest of the screen over an
 * RxManager bus keyed by string names. Page selection updates the current position, courseware,
 * snapshot id and animation status, which the JavaScript callbacks and LAN sync messages read
 * later. Animation requests go through checkIsAnim, whose isDoingPPTAnim flag admits one request
 * at a time until the script replies.
 */
package net.torromex.smartclass.teacher.classcontrol.main.module.courseware;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.GsonBuilder;
import com.quamenix.info.libraryapi.RxEvent.RxManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.classcontrol.JWBridgeWebView;
import net.torromex.smartclass.teacher.classcontrol.JWViewPage;
import net.torromex.smartclass.teacher.classcontrol.adapter.CoursewareAdapter;
import net.torromex.smartclass.teacher.classcontrol.main.ClassMainActivity;
import net.torromex.smartclass.teacher.net.bean.JWTeacherCourseware;
import net.torromex.smartclass.teacher.net.bean.PptInfo;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.PptAnimationInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import rx.functions.Action1;

public class ClassCoursewareFragment extends Fragment implements ClassCoursewareContract.View, View.OnClickListener {

    /**
     * Bus for this fragment's subscriptions and posts; it is cleared in onDestroyView, so the
     * handlers added in onCreateView last only as long as the view.
     */
    private RxManager manager = new RxManager();
    /**
     * Set in onAttach by a cast, which throws ClassCastException if the fragment is attached to
     * any other activity.
     */
    private ClassMainActivity classMainActivity;
    private ClassCoursewareContract.Presenter classCoursewarePresenter;
    private JWViewPage ware_vp;

    private View noCoursewareLayout;
    private TextView titleText;
    private TextView contentText;
    private TextView chapterText;
    private View normal_head;
    private CoursewareAdapter mAdapter;

    /**
     * True only when the last onCoursewareLoaded got a non-empty PPT address and code; the swipe
     * overlay, page-mode handling and the ppt animation event are all gated on it.
     */
    private boolean isSupportPPT = false;
    private JWBridgeWebView pptView;
    /**
     * Address and code are kept so setPPTConfig can hand them to the page script once the local
     * HTML page has finished loading.
     */
    private String pptAddress = "";
    private String fCode = "";
    /**
     * Slide number parsed from the current courseware's path by getPPTPageNumber; it keeps its
     * previous value when parsing finds nothing.
     */
    private int pptPage = 0;

    private View ppt_animation_play;
    private TextView pptReload;

    /**
     * Animation status as text with a number before the slash, which getAnimationIndex reads, e.g.
     * "2/5" gives 2.
     */
    private String animationStr = "0/0";
    /**
     * Coursewares from the last load, indexed by pager position, so it must be set before any page
     * is selected.
     */
    public List<JWTeacherCourseware.Coursewares> list;
    private JWTeacherCourseware.Coursewares mCoursewares;
    private int mPosition = 0;
    /**
     * Snapshot content id of the current courseware; incoming animation events are matched against
     * it and outgoing ones carry it.
     */
    private long snapshotContentId;
    /**
     * Static, so every instance shares it; a load sets it true when PPT is supported and false
     * otherwise, and while it is false getAnimNum and nextAnim change pages and show toasts
     * themselves.
     */
    public static boolean openPPTAnimate = true;
    private float startX = 0.0f;
    /**
     * Time of the last accepted swipe, read and updated by isForbidTouchDuration.
     */
    private long lastTouchTime=0l;
    /**
     * Set while a checkIsAnim request waits for the script; further requests are dropped until one
     * of the reply paths clears it.
     */
    private boolean isDoingPPTAnim = false;

    /**
     * Request types for checkIsAnim: step back, step forward, or replay the stored status on the
     * current slide.
     */
    public static final int EVENT_ANIM_PRE = 1;
    public static final int EVENT_ANIM_NEXT = 2;
    public static final int EVENT_ANIM_PAGE = 3;

    public ClassCoursewareFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ClassCoursewareFragment.
     */
    public static ClassCoursewareFragment newInstance() {
        ClassCoursewareFragment fragment = new ClassCoursewareFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        classMainActivity = (ClassMainActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built and initialised once per fragment and cleared in onDestroy, while
        // registerEvents runs again for each new view in onCreateView.
        classCoursewarePresenter = new ClassCoursewarePresenter(this);
        classCoursewarePresenter.init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        classCoursewarePresenter.clear();
    }

    @Override
    public void onDestroyView() {
        // Drops the bus subscriptions made in onCreateView before the view goes away.
        manager.clear();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main_courseware, container, false);
        init(view);
        // init runs first so the fields the handlers below use, such as ware_vp, are already set.
        classCoursewarePresenter.registerEvents();
        manager.on("event_goto_page", new Action1<Object>() {
            @Override
            public void call(Object o) {
                // The payload must be an Integer page index; a changed item fires the page
                // listener added in init, which updates the position and courseware state.
                ware_vp.setCurrentItem((int) o, true);
            }
        });
        manager.on("event_ppt_animation", new Action1<Object>() {
            @Override
            public void call(Object o) {
                String animationInfo = (String) o;
                PptAnimationInfo pptAnimationInfo = JSON.parseObject(animationInfo, new TypeReference<PptAnimationInfo>() {
                });
                if (!isSupportPPT)
                    return;
                // The remote status is kept only when it belongs to the courseware on screen,
                // matched by snapshot content id; events for other coursewares change nothing.
                if (pptAnimationInfo.snapshotContentId == snapshotContentId) {
                    if (!animationStr.equals(pptAnimationInfo.animationStauts))
                        animationStr = pptAnimationInfo.animationStauts;
                }
            }
        });
        manager.on("event_pre_anim", new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (isSupportPPT) {
                    int page = (int) o;
                    if (mPosition == page) {
                    }
                }
            }
        });
        manager.on("event_next_anim", new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (isSupportPPT) {
                    int page = (int) o;
                    if (mPosition == page) {
                    }
                }
            }
        });
        manager.on("event_ppt_mode_switch", new Action1<Object>() {
            @Override
            public void call(Object o) {
            }
        });
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only once the view exists, because the presenter's results land in
        // onCoursewareLoaded or onNoCourseware, which touch the views found by init.
        initViewData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void init(View root) {
        ppt_animation_play = root.findViewById(R.id.ppt_animation_play_control);
        // While PPT is supported, horizontal swipes over the overlay become animation events;
        // otherwise callParentTouch stays true and the touch is returned unconsumed.
        ppt_animation_play.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean callParentTouch = true;
                if (isSupportPPT) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        startX = event.getX();
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        float endX = event.getX();
                        // A leftward drag of more than 60 pixels posts the next animation and a
                        // rightward one the previous; e.g. down at 300 and up at 200 gives 100 >
                        // 60, so next. A swipe within 500 ms of the last accepted one fails its
                        // check and falls through to the click branch.
                        if (startX - endX > 60 && !isForbidTouchDuration()) {
                            manager.post("event_next_anim", mPosition);
                        } else if (endX - startX > 60 && !isForbidTouchDuration()) {
                            manager.post("event_pre_anim", mPosition);
                        } else {
                            manager.post("event_click_content", "");
                            // a plain click is not consumed here
                            return false;
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    }
                    // Down, move and swipe events are consumed; only the plain click above returns
                    // false.
                    callParentTouch = false;
                }
                return !callParentTouch;
            }
        });

        pptView = (JWBridgeWebView) root.findViewById(R.id.ppt_animation_view);
        ware_vp = (JWViewPage) root.findViewById(R.id.ware_vp);
        ware_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Order matters: mPosition and mCoursewares must be current before
                // getPPTPageNumber, initPptAnimateStatus and sendInitAnimEvent read them.
                mPosition = position;
                classCoursewarePresenter.onPageSelected(position);
                // Local page number for the event posted at the end, sent as position and page
                // joined by an underscore, e.g. "4_12"; it stays 0 when PPT is off or the
                // courseware is not sourceType 3.
                int pptPage = 0;
                // Throws if list is unset or shorter than position, so pages can only be selected
                // after onCoursewareLoaded has set list.
                mCoursewares = list.get(position);
                animationStr = mCoursewares.animationStatus;
                snapshotContentId = mCoursewares.snapshotContentId;
                if (isSupportPPT) {
                    boolean isPPtView = mCoursewares.sourceType == 3 ? true : false;
                    if (isPPtView) {
                        getPPTPageNumber(mCoursewares.ossPath);
                        initPptAnimateStatus();
                        sendInitAnimEvent();
                        pptPage = ClassCoursewareFragment.this.pptPage;
                    }
                    // On sourceType 3 pages the pager's own swiping is switched off and the
                    // overlay is shown, so swipes there step animations instead of pages.
                    ware_vp.setScrollSwitch(!isPPtView);
                    ppt_animation_play.setVisibility(isPPtView ? View.VISIBLE : View.GONE);
                } else {
                    ppt_animation_play.setVisibility(View.GONE);
                }
                //当前页面选中
                manager.post("event_ppt_page_selected", position + "_" + pptPage);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        noCoursewareLayout = root.findViewById(R.id.no_courseware_layout);
        noCoursewareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manager.post("event_click_content", "");
            }
        });
        // Hidden until onNoCourseware shows it; onCoursewareLoaded hides it again.
        noCoursewareLayout.setVisibility(View.GONE);

        normal_head = root.findViewById(R.id.normal_head);
        titleText = (TextView) root.findViewById(R.id.title_text);
        contentText = (TextView) root.findViewById(R.id.content_text);
        chapterText = (TextView) root.findViewById(R.id.chapter_text);
        pptReload = (TextView) root.findViewById(R.id.tv_ppt_retry_all);
        pptReload.setOnClickListener(this);
    }

    private void initViewData() {
        Intent intent = getActivity().getIntent();
        // The activity's restart extra, 0 when absent, is passed to the presenter as the load's
        // retake argument.
        long relong = intent.getLongExtra("restart", 0L);
        classCoursewarePresenter.loadCourseware(relong);
    }

    /**
     * Returns false and records the time when more than 500 ms have passed since the last accepted
     * swipe; otherwise returns true without updating, so rejected swipes do not extend the wait.
     */
    private boolean isForbidTouchDuration() {
        long now = System.currentTimeMillis();
        if (now - lastTouchTime > 500) {
            lastTouchTime = now;
            return false;
        } else {
            return true;
        }
    }

    /**
     * 从图片地址中解析ppt页码
     *
     * @param imgUrl
     */
    private void getPPTPageNumber(String imgUrl) {
        // Takes the text between the last underscore and the last dot, e.g. ".../slide_12.png"
        // gives 12; an underscore or dot found only at index 0, or none at all, leaves pptPage
        // unchanged.
        int lastSplashIndex = imgUrl.lastIndexOf('.');
        int lastStartSplashIndex = imgUrl.lastIndexOf('_');
        if (lastStartSplashIndex > 0 && lastSplashIndex > 0) {
            String pptPageStr = imgUrl.substring(lastStartSplashIndex + 1, lastSplashIndex);
            if (!TextUtils.isEmpty(pptPageStr)) {
                pptPage = Integer.parseInt(pptPageStr);
            }
        }
    }

    /**
     * The bundled page is loaded first and setPPTConfig runs from onPageFinished, since the script
     * functions it calls exist only after the page has loaded.
     */
    private void loadPPT() {
        pptView.setClickable(false);
        pptView.setDefaultHandler(new DefaultHandler());
        pptView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                setPPTConfig(pptAddress, fCode);
            }
        });
        pptView.loadUrl("file:///android_asset/pptIndex.html");
    }

    private void initPptAnimateStatus() {
        if (TextUtils.isEmpty(LanServer.getInstance().synchroInfo)) {
            return;
        }
        // Coursewares already marked by sendInitAnimEvent are skipped, so a saved status is
        // applied only on the first visit to each courseware.
        if (mCoursewares.isInit) {
            return;
        }
        Log.i("CoursewarePPTStauts", "S animationStr = " + animationStr);
        // The LAN sync info is read as a JSON object keyed by "snapshotContent_" plus the id, e.g.
        // snapshotContent_42; a non-empty pptAnimationStatus there replaces both the courseware's
        // status and animationStr.
        JSONTokener jsonParser = new JSONTokener(LanServer.getInstance().synchroInfo);
        if (jsonParser != null) {
            JSONObject person = null;
            try {
                person = (JSONObject) jsonParser.nextValue();
                String contentRecord = "snapshotContent_" + mCoursewares.snapshotContentId;
                if (person.has(contentRecord)) {
                    JSONObject recordJson = person.getJSONObject(contentRecord);
                    Log.i("CoursewarePPTStauts", "S recordJson = " + recordJson.toString());
                    if (recordJson.has("pptAnimationStatus")) {
                        String status = recordJson.getString("pptAnimationStatus");
                        if (!TextUtils.isEmpty(status)) {
                            mCoursewares.animationStatus = status;
                            animationStr = mCoursewares.animationStatus;
                            Log.i("CoursewarePPTStauts", "S animationStr = " + animationStr);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void setPPTConfig(String url, String fCode) {
        Log.i("CoursewarePPT", "S setPPTConfig url = " + url + " && fCode = " + fCode);
        // Both values are JSON-quoted so quotes and backslashes in them cannot break the script
        // call, e.g. setConfig("a","b").
        String trigger = "javascript:setConfig(" + JSONObject.quote(String.valueOf(url)) + ","
                + JSONObject.quote(String.valueOf(fCode)) + ")";
        runJSFunction(trigger, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Log.i("CoursewarePPT", "S setPPTConfig done");
                // The overlay is refreshed for whichever page is current when the script answers;
                // the size check covers a list not yet set or a position beyond it.
                if (list != null && list.size() > mPosition) {
                    mCoursewares = list.get(mPosition);
                    ppt_animation_play.setVisibility(mCoursewares.sourceType == 3 ? View.VISIBLE : View.GONE);
                }
                initPptAnimateStatus();
                sendInitAnimEvent();
            }
        });
    }

    /**
     * Posts event_init_anim for the current position at most once per courseware object, using and
     * then setting its isInit flag.
     */
    private void sendInitAnimEvent() {
        if (!mCoursewares.isInit) {
            mCoursewares.isInit = true;
            manager.post("event_init_anim", mPosition);
        }
    }

    /**
     * Reads the current animation status from the script, strips the JSON quotes (e.g. "\"2/5\""
     * becomes 2/5) and stores it in the courseware and animationStr. With openPPTAnimate false it
     * also handles paging itself: after a step back, a null status or old and new statuses both
     * starting with 0 move to the previous page, otherwise a toast is shown; then, if sendMessage,
     * the new status goes out over LAN.
     */
    private void getAnimNum(final boolean isCanPre, final boolean sendMessage) {
        String trigger = "javascript:getAnimtNum()";
        runJSFunction(trigger, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Log.i("CoursewarePPT", " getAnimNum " + s);
                s = s.replace("\"", "");
                if (mCoursewares != null) {
                    mCoursewares.animationStatus = s;
                }
                if (!openPPTAnimate) {
                    if (isCanPre) {
                        if (s.startsWith("null")) {
                            int prePosition = mPosition - 1;
                            manager.post("event_goto_page", prePosition);
                        } else {
                            // animationStr still holds the status from before this step; it is
                            // replaced after this check.
                            if (animationStr.startsWith("0") && s.startsWith("0")) {
                                int prePosition = mPosition - 1;
                                manager.post("event_goto_page", prePosition);
                            } else {
                                showToast("播放上一个动画，请看大屏");
                            }
                        }
                    }
                    animationStr = s;
                    if (sendMessage)
                        sendPlayAnim();
                }
                // Reached on both paths, so animationStr always ends up as the script's latest
                // status.
                animationStr = s;
            }
        });
    }

    /**
     * The flag is set before the asynchronous script call and cleared only on a reply path: a
     * "true" reply drops the request, preAnim and nextAnim clear it in their replies, and
     * playPPTAnimation clears it right after sending. synchronized covers only the check and set,
     * not the later reply.
     */
    public synchronized void  checkIsAnim(final int type) {
        if (isDoingPPTAnim) {
            return;
        }
        isDoingPPTAnim = true;
        final int animType = type;
        String trigger = "javascript:checkIsAnim()";
        runJSFunction(trigger, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Log.i("CoursewarePPT", "S checkIsAnim ==> " + s);
                if ("true".equals(s)) {
                    isDoingPPTAnim = false;
                } else if (animType == EVENT_ANIM_PRE) {
                    preAnim();
                } else if (animType == EVENT_ANIM_NEXT) {
                    nextAnim();
                } else if (animType == EVENT_ANIM_PAGE) {
                    // EVENT_ANIM_PAGE steps back when the stored status index is 0, e.g. "0/3";
                    // otherwise it replays that status on pptPage, e.g. "2/3" goes to gotoPage
                    // with it.
                    if (mCoursewares != null && getAnimationIndex(mCoursewares.animationStatus) == 0) {
                        preAnim();
                    } else {
                        playPPTAnimation(pptPage, mCoursewares != null ? mCoursewares.animationStatus : "0/0");
                    }
                }
            }
        });
        Log.i("CoursewarePPT", "S checkIsAnim doing ");
    }

    private void playPPTAnimation(int pageIndex, String animationStatus) {
        Log.i("CoursewarePPT", "S pageIndex = " + pageIndex + " animationStatus = " + animationStatus);
        // The page number is placed in single quotes and the status is JSON-quoted, e.g.
        // gotoPage('12',"2/5").
        String trigger = "javascript:gotoPage('" + pageIndex + "',"
                + JSONObject.quote(String.valueOf(animationStatus)) + ")";
        runJSFunction(trigger, null);
        // Cleared right after sending because no reply is requested here.
        isDoingPPTAnim = false;
    }

    private void preAnim() {
        String trigger = "javascript:preAnimGo()";
        runJSFunction(trigger, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                isDoingPPTAnim = false;
                Log.i("CoursewarePPT", "S preAnim " + s);
                // Re-reads the status with isCanPre true so getAnimNum can decide whether to move
                // back a page, then sends the status.
                getAnimNum(true, true);
            }
        });
    }

    private void nextAnim() {
        String trigger = "javascript:nextAnim()";
        runJSFunction(trigger, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                isDoingPPTAnim = false;
                Log.i("CoursewarePPT", "S nextAnim " + s);
                // On a null or "true" reply the next page is posted when openPPTAnimate is off;
                // any other reply re-reads the status without the step-back check and sends it.
                if (s.equals("null") || "true".equals(s)) {
                    if (!openPPTAnimate) {
                        int prePosition = mPosition + 1;
                        manager.post("event_goto_page", prePosition);
                    }
                } else {
                    if (!openPPTAnimate) {
                        showToast("播放下一个动画，请看大屏");
                    }
                    getAnimNum(false, true);
                }
            }
        });
    }

    /**
     * Returns the number before the last slash, e.g. "3/7" gives 3; empty text, no slash or
     * nothing before the slash gives 0.
     */
    private int getAnimationIndex(String animationInfo) {
        int index = 0;
        if (!TextUtils.isEmpty(animationInfo)) {
            int lastSplashIndex = animationInfo.lastIndexOf('/');
            if (lastSplashIndex >= 0) {
                String start = animationInfo.substring(0, lastSplashIndex);
                if (!TextUtils.isEmpty(start)) {
                    index = Integer.parseInt(start);
                }
            }
        }
        return index;
    }

    private Toast mToast;

    /**
     * Cancels the previous toast first so rapid steps show only the newest message; nothing is
     * shown when getContext returns null.
     */
    private void showToast(String content) {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
        Context context = getContext();
        if (context != null) {
            mToast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
            mToast.show();
        }
    }

    /**
     * Wraps the current snapshot id and animationStr in a module/action/data map, with the data as
     * a Gson tree, e.g. {snapshotContentId: 42, animationStauts: "2/5"}, and sends it through
     * LanServer as a custom action.
     */
    private void sendPlayAnim() {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("module", "courseWave");
        dataMap.put("action", "pptAnimation");
        PptAnimationInfo pptAnimationInfo = new PptAnimationInfo();
        pptAnimationInfo.snapshotContentId = snapshotContentId;
        pptAnimationInfo.animationStauts = animationStr;
        GsonBuilder builder = new GsonBuilder();
        dataMap.put("data", builder.create().toJsonTree(pptAnimationInfo));
        LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_CUSTOM_ACTION, dataMap);
    }

    /**
     * Does nothing before init has found the web view. Below API 19 there is no
     * evaluateJavascript, so the script runs through loadUrl and resultCallback is not used.
     */
    private void runJSFunction(final String trigger, final ValueCallback<String> resultCallback) {
        if (pptView == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            pptView.evaluateJavascript(trigger, resultCallback);
        } else {
            pptView.loadUrl(trigger);
        }
    }

    @Override
    public void onError() {

    }

    @Override
    public void onNoCourseware(JWTeacherCourseware courseware) {
        // Shows the empty layout with the chapter, title and teaching target texts, and lets the
        // target text scroll inside its view.
        noCoursewareLayout.setVisibility(View.VISIBLE);
        normal_head.setVisibility(View.GONE);
        chapterText.setText(courseware.level1Name);
        titleText.setText(courseware.level2Name);
        contentText.setText(courseware.teachingTarget);
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        editMode(false);
    }

    @Override
    public void onCoursewareLoaded(JWTeacherCourseware coursewareList) {
        // list must be non-null and non-empty, since the loop and the get(0) below read it.
        list = coursewareList.list;
        // PPT support needs both values; e.g. an address with an empty code leaves it off and
        // hides the overlay.
        isSupportPPT = !TextUtils.isEmpty(coursewareList.pptAddress) && !TextUtils.isEmpty(coursewareList.fCode);
        if (isSupportPPT) {
            openPPTAnimate = true;
            pptAddress = coursewareList.pptAddress;
            fCode = coursewareList.fCode;
            PptInfo pptBean = new PptInfo();
            pptBean.furl = coursewareList.furl;
            pptBean.pptAddr = coursewareList.pptAddress;
            // Other listeners get the file and PPT addresses before the web page starts loading.
            manager.post("event_ppt_info", pptBean);
            loadPPT();

        } else {
            openPPTAnimate = false;
            ppt_animation_play.setVisibility(View.GONE);
        }
        for (JWTeacherCourseware.Coursewares coursewares : list) {
            // A courseware is in PPT mode only when PPT is supported and the LAN server's PC mode
            // equals PPT_MODE.
            coursewares.isPptMode = isSupportPPT && LanServer.pcPptMode.equals(JWTeacherCourseware.PPT_MODE);
        }
        noCoursewareLayout.setVisibility(View.GONE);
        // The adapter gets the same address and code for its pages, and its click is forwarded to
        // the presenter.
        mAdapter = new CoursewareAdapter(getContext(), coursewareList.list, new CoursewareAdapter.OnClickListener() {
            @Override
            public void onClick() {
                classCoursewarePresenter.onPageClick();
            }
        }, coursewareList.pptAddress, coursewareList.fCode);
        ware_vp.setAdapter(mAdapter);
        if (coursewareList.list.get(0).sourceType == 3)
            editMode(true);
    }


    @Override
    public void showWarePage(int position, boolean smooth) {
        // Position, swipe switch and overlay are updated directly here, so they are right even
        // when the pager reports no selection.
        mPosition = position;
        if (list != null && isSupportPPT){
            boolean isPPtView = list.get(mPosition).sourceType == 3 ? true : false;
            ware_vp.setScrollSwitch(!isPPtView);
            ppt_animation_play.setVisibility(isPPtView ? View.VISIBLE : View.GONE);
        }
        if (ware_vp.getCurrentItem() == position && LanServer.isInClass) {
            // The page already shown is not selected again, so no send is left for the join flag.
            LanServer.isJoinInit = false;
        }
        ware_vp.setCurrentItem(position, smooth);
    }

    @Override
    public void editMode(boolean isEdit) {
    }

    @Override
    public void showWaiting() {
        // The waiting indicator belongs to the host activity set in onAttach.
        classMainActivity.showWaiting();
    }


    @Override
    public void hideWaiting() {
        classMainActivity.hideWaiting();
    }


    @Override
    public void onClick(View v) {
        //重传所有需要重传的
        if (v.getId() == R.id.tv_ppt_retry_all && isSupportPPT &&
                LanServer.pcPptMode.equals(JWTeacherCourseware.PPT_MODE)) {
            manager.post("event_show_ppt_retry_all", mPosition);
        }
    }
}

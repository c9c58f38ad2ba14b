/*
 * Shows one courseware page either as a static image fetched with Glide or as an animated slide
 * drawn by a local HTML player inside a bridge WebView, and keeps its animation step in line with
 * the PC side. The constructor works out the mode and the visible window size and reads any saved
 * animation state; init then loads both views and registers event-bus handlers for mode changes,
 * animation steps and load retries. Each animation step runs as a page-script call through
 * runJSFunction. The callbacks update mIndexStr and the courseware's animationStatus, then either
 * post event_goto_page to a neighbouring page or send the new status to the teacher through
 * LanServer. isLoading blocks all script calls until the page finishes loading, and isDoingAnim
 * turns away new steps while one check is pending.
 */
package net.torromex.smartclass.teacher.classcontrol.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.GsonBuilder;
import com.welsania.libraryutils.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.classcontrol.JWBridgeWebView;
import net.torromex.smartclass.teacher.classcontrol.main.module.courseware.ClassCoursewareFragment;
import net.torromex.smartclass.teacher.net.bean.JWTeacherCourseware;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.PptAnimationInfo;
import net.torromex.smartclass.teacher.utils.ImageUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import rx.functions.Action1;

public class CoursewarePPT extends CoursewareView implements View.OnClickListener{
    /**
     * Gets the snapshotContentId appended in the constructor, so log lines from several pages can
     * be told apart.
     */
    private String TAG = CoursewarePPT.class.getSimpleName();

    private ImageView image_view;
    private JWBridgeWebView ppt_view;
    private View loading_view;
    private Context mContext;
    /**
     * Set once the image or the HTML page is ready; the image retry loop in loadImage stops when
     * it is true.
     */
    private boolean isShow =false;
    private String mURL;
    /**
     * Stays true until onPageFinished; while true, checkIsAnim and runJSFunction return without
     * running any script.
     */
    private boolean isLoading = true;
    /**
     * True while a Glide request is in flight, so the retry timer waits instead of starting a
     * second request.
     */
    private boolean isImageLoading = false;
    private int mWidth;
    /**
     * Local asset page that hosts the slide player; loaded once by loadPPT and again on every
     * reload().
     */
    private String pptUrl = "file:///android_asset/pptIndex.html";
    /**
     * Slide number parsed from ossPath by getPPTPageNumber and passed to gotoPage; stays -1 if no
     * number is found.
     */
    private int page = -1;
    /**
     * total and index are filled by getAnimationIndex from an "index/total" status string; only
     * index is read, in checkIsAnim type 3.
     */
    private int total = 0;
    private int index = 0;
    private Toast mToast;

    private int mPosition;
    /**
     * Set when checkIsAnim starts a script check and cleared by the step's callback or by
     * playPPTAnimation; while true, further checkIsAnim calls are dropped.
     */
    private boolean isDoingAnim = false;
    /**
     * Last known animation status of this page; compared with incoming statuses to skip repeats,
     * and sent to the teacher by sendPlayAnim.
     */
    private String mIndexStr;
    /**
     * Identifies this page in animation events, in mode-switch messages and in the synchroInfo
     * record key.
     */
    private long snapshotContentId;

    public String pptAddress;
    public String fCode;
    private JWTeacherCourseware.Coursewares mCoursewares;

    /**
     * Size of the window's visible frame; one sixth of displayHeight is used as the top and bottom
     * margin in mark mode.
     */
    private int displayWidth = 0;
    private int displayHeight = 0;
    /**
     * Starts true only when the PC side is in PPT mode and the courseware is flagged as PPT; later
     * handlers and initPptAnimateStatus can change it.
     */
    private boolean isPptMode = true;
    /**
     * Alternates between a first retry that reloads the page and a second one that gives up and
     * moves to the next page.
     */
    private boolean isRetryLoading = false;

    private LinearLayout retryView;
    private TextView tvPptHint;
    private TextView tvPptLoad;
    /**
     * Zero means no load failure is pending; otherwise it holds the time of the last failure
     * report and must match the event_show_ppt_retry payload.
     */
    private long loadingKey = 0;

    public CoursewarePPT(Context context, JWTeacherCourseware.Coursewares coursewares, String pptAddress, String fCode, int position) {
        super(context);
        mContext = context;
        mPosition = position;
        this.fCode = fCode;
        this.pptAddress = pptAddress;
        // Passing this as the root attaches the inflated layout to this view, so the findViewById
        // calls below search it.
        LayoutInflater.from(mContext).inflate(R.layout.courseware_ppt_layout, this);
        retryView = (LinearLayout) findViewById(R.id.ll_ppt_retry_view);
        tvPptHint = (TextView) findViewById(R.id.tv_loading_fail_hint);
        tvPptLoad = (TextView) findViewById(R.id.tv_ppt_retry);
        tvPptLoad.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // loadingKey is still 0 at this point, so the retry view always starts hidden.
        retryView.setVisibility(loadingKey > 0? View.VISIBLE:View.GONE);

        snapshotContentId = coursewares.snapshotContentId;
        mIndexStr = coursewares.animationStatus;
        mCoursewares = coursewares;


        // Both conditions must hold for PPT mode: the global PC mode and the per-courseware flag.
        if (LanServer.pcPptMode.equals(JWTeacherCourseware.PPT_MODE) && mCoursewares.isPptMode){
            isPptMode = true;
        }else {
            isPptMode = false;
        }

        TAG = TAG + "-" + mCoursewares.snapshotContentId;

        // getWindowVisibleDisplayFrame excludes system bars; the cast needs the context to be an
        // Activity.
        Rect rect = new Rect();
        ((Activity) mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        displayWidth = rect.right - rect.left;
        displayHeight = rect.bottom - rect.top;

        // Runs before init, while ppt_view is still null, so only the mode flags and
        // animationStatus can change here; init then sets visibility from them.
        initPptAnimateStatus();

        init(coursewares);
    }

    private void init(JWTeacherCourseware.Coursewares coursewares){
        image_view = (ImageView) findViewById(R.id.image_view);
        ppt_view = (JWBridgeWebView) findViewById(R.id.ppt_view);
        loading_view = findViewById(R.id.loading_view);
        // && binds tighter than ||, so the image is shown when the PC mode is not PPT, or when
        // animations are off and this page is not in PPT mode; for example, PC in PPT mode with
        // animations on shows the WebView.
        if (!ClassCoursewareFragment.openPPTAnimate && !isPptMode
                || !LanServer.pcPptMode.equals(JWTeacherCourseware.PPT_MODE)){
            ppt_view.setVisibility(GONE);
            image_view.setVisibility(VISIBLE);
        }else {
            ppt_view.setVisibility(VISIBLE);
            image_view.setVisibility(GONE);
        }
        // Mark mode adds equal top and bottom margins of a sixth of the height, e.g. 1200 px gives
        // 200 px each.
        if (LanServer.isOpenPptMarkMode) {
            int topOrBottomMragin = displayHeight / 6;
            setViewMarginLayoutParams(ppt_view, 0, topOrBottomMragin, 0, topOrBottomMragin);
        }

        // Appends a width suffix to the image path; for example, ".../slide_3.png" with imageWidth
        // 800 gives ".../slide_3.png@800w".
        mURL = coursewares.ossPath + String.format("@%sw", ImageUtil.imageWidth);
        // Parsed from the raw ossPath, before the width suffix is added.
        getPPTPageNumber(coursewares.ossPath);
        // Both the image and the HTML page are loaded whatever view is visible, so a later mode
        // switch only flips visibility.
        loadImage();
        loadPPT();

        mRxManager.on("event_exit_synchro", new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Detaches this page's child views when synchronisation ends.
                releaseView();
            }
        });


        // The payload is a JSON string; only a message for this snapshotContentId with a changed
        // status triggers checkIsAnim(3) to replay that status.
        mRxManager.on("event_ppt_animation", new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (isPptMode) {
                    PptAnimationInfo pptAnimationInfo = JSON.parseObject((String) o, new TypeReference<PptAnimationInfo>() {
                    });
                    if (pptAnimationInfo.snapshotContentId == snapshotContentId) {
                        if (!mIndexStr.equals(pptAnimationInfo.animationStauts)) {
                            mIndexStr = pptAnimationInfo.animationStauts;
                            mCoursewares.animationStatus = pptAnimationInfo.animationStauts;
                            checkIsAnim(3);
                        }
                    }
                }

            }
        });

        // In image mode this posts a move to the previous page without checking the payload; in
        // PPT mode only the page whose position equals the payload steps its animation back.
        mRxManager.on("event_pre_anim", new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (!isPptMode){
                    mRxManager.post("event_goto_page", mPosition - 1);
                }else {
                    if (mPosition == (int) o) {
                        checkIsAnim(1);
                    }
                }
            }
        });

        // Mirrors event_pre_anim: image mode moves to the next page; in PPT mode the matching page
        // tries its next animation step.
        mRxManager.on("event_next_anim", new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (!isPptMode){
                    mRxManager.post("event_goto_page",mPosition + 1);
                }else {
                    if (mPosition == (int) o){
                        checkIsAnim(2);
                    }
                }
            }
        });

        // Only flips visibility; isPptMode and the courseware flag stay as they were.
        mRxManager.on("event_ppt_animation_mode", new Action1<Object>() {
            @Override
            public void call(Object o) {
                Boolean isOpen = (Boolean) o;
                if (isOpen ){
                    ppt_view.setVisibility(View.VISIBLE);
                    image_view.setVisibility(View.GONE);
                }else {
                    ppt_view.setVisibility(View.GONE);
                    image_view.setVisibility(View.VISIBLE);
                }
            }
        });

        // Because of ||, every PPT-mode page reacts whatever the payload is; it re-reads
        // synchroInfo and then jumps to the stored status.
        mRxManager.on("event_init_anim", new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (isPptMode || mPosition == (int) o) {
                    //如果模式切换保证有动画信息
                    initPptAnimateStatus();
                    Log.i(TAG, "EVENT_INIT_ANIM " + "status = " + mCoursewares.animationStatus);
                    playPPTAnimation(page, mCoursewares.animationStatus);
                }
            }
        });

        // Applies or clears the mark-mode margins on whichever view the current mode shows, then
        // reloads the page, which runs onPageFinished and setPPTConfig again.
        mRxManager.on("event_ppt_mode_switch", new Action1<Object>() {
            @Override
            public void call(Object o) {
                boolean withMarkTopOrBottom = (boolean) o;
                if (withMarkTopOrBottom)   {
                    int topOrBottomMragin = displayHeight / 6;
                    setViewMarginLayoutParams(isPptMode ? ppt_view : image_view, 0, topOrBottomMragin, 0, topOrBottomMragin);
                }  else {
                    setViewMarginLayoutParams(isPptMode ? ppt_view : image_view, 0, 0, 0, 0);
                }
                ppt_view.reload();
            }
        });

        mRxManager.on("event_ppt_mode_switch", new Action1<Object>() {
            @Override
            public void call(Object o) {
                boolean withMarkTopOrBottom = (boolean) o;
                if (withMarkTopOrBottom)   {
                    int topOrBottomMragin = displayHeight / 6;
                    setViewMarginLayoutParams(isPptMode ? ppt_view : image_view, 0, topOrBottomMragin, 0, topOrBottomMragin);
                }  else {
                    setViewMarginLayoutParams(isPptMode ? ppt_view : image_view, 0, 0, 0, 0);
                }
                ppt_view.reload();
            }
        });

        // Expects a JSON string with pptMode and snapshotContentId; only a non-PPT mode for this
        // page's id switches it to the image, and nothing here switches back. Parse errors are
        // caught and printed.
        mRxManager.on("event_change_single_ppt_mode", new Action1<Object>() {
            @Override
            public void call(Object o) {
                try {
                    JSONObject js = new JSONObject((String) o);
                    if(js.has("pptMode") && js.has("snapshotContentId")) {
                        String mode = js.getString("pptMode");
                        String snapshotContentId = js.getString("snapshotContentId");
                        long id = Long.parseLong(snapshotContentId);
                        if(!JWTeacherCourseware.PPT_MODE.equals(mode)) {
                            if(mCoursewares != null && mCoursewares.snapshotContentId == id ){
                                isPptMode = false;
                                mCoursewares.isPptMode = false;
                                if (ppt_view != null) {
                                    ppt_view.setVisibility(GONE);
                                    image_view.setVisibility(VISIBLE);
                                }
                            }

                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Reacts only when the global PC mode is now image mode, and then moves this page to the
        // image and hides the retry view.
        mRxManager.on("event_change_ppt_mode", new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (LanServer.pcPptMode.equals(JWTeacherCourseware.IMAGE_MODE)) {
                    isPptMode = false;
                    if (mCoursewares != null) {
                        mCoursewares.isPptMode = false;
                    }
                    if (ppt_view != null) {
                        retryView.setVisibility(GONE);
                        ppt_view.setVisibility(GONE);
                        image_view.setVisibility(VISIBLE);
                    }
                }
            }
        });

        mRxManager.on("event_show_ppt_retry", new Action1<Object>() {
            @Override
            public void call(Object o) {
                // The key match means only the page whose JsInterface reported the failure shows
                // its retry view; the label depends on whether a retry has already been tried.
                if (loadingKey == (long) o) {
                    if (isRetryLoading) {
                        tvPptHint.setVisibility(GONE);
                        tvPptLoad.setText("点击下一页");
                    } else {
                        tvPptHint.setVisibility(VISIBLE);
                        tvPptLoad.setText("重试");
                    }
                    retryView.setVisibility(VISIBLE);
                }
            }
        });

        // The first tap hides the retry view, clears loadingKey and reloads. If that reload fails
        // again, loadFail sets a new key, and the next tap resets the state and moves on to the
        // next page. If the reload succeeds, loadingKey stays 0 and later taps are ignored.
        mRxManager.on("event_show_ppt_retry_all", new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (isPptMode) {
                    int _position = (int) o;
                    if (mPosition == _position) {
                        if (loadingKey > 0 && !LanServer.pcPptMode.equals(JWTeacherCourseware.IMAGE_MODE)
                                && isPptMode && mCoursewares != null && mCoursewares.isPptMode) {
                            if (!isRetryLoading) {
                                retryView.setVisibility(GONE);
                                isRetryLoading = true;
                                loadingKey = 0;
                                ppt_view.reload();
                            } else {
                                isRetryLoading = false;
                                tvPptHint.setVisibility(VISIBLE);
                                tvPptLoad.setText("重试");
                                mRxManager.post("event_goto_page", mPosition + 1);
                            }
                        }

                    }
                }
            }
        });


    }

    /**
     * Reads the shared synchroInfo JSON once per courseware (until isInit is set elsewhere) and
     * takes the saved animation status and mode from the entry keyed "snapshotContent_<id>", e.g.
     * "snapshotContent_42". That entry's value is itself a JSON string.
     */
    private void initPptAnimateStatus() {
        if (!TextUtils.isEmpty(LanServer.getInstance().synchroInfo)) {
            if(JWTeacherCourseware.IMAGE_MODE.equals(LanServer.pcPptMode)) {
                if( ppt_view != null) {
                    ppt_view.setVisibility(View.GONE);
                    retryView.setVisibility(GONE);
                    image_view.setVisibility(View.VISIBLE);
                }
            } else {
                if(!mCoursewares.isInit) {
                    Log.i(TAG, "initPptAnimateStatus !!! " + mCoursewares.snapshotContentId);
                    JSONTokener jsonParser = new JSONTokener(LanServer.getInstance().synchroInfo);
                    if (jsonParser != null) {
                        JSONObject person = null;
                        try {
                            person = (JSONObject) jsonParser.nextValue();
                            String contentRecord = "snapshotContent_" + mCoursewares.snapshotContentId;
                            if (person.has(contentRecord)) {
                                JSONObject recordJson = new JSONObject(person.getString(contentRecord));
                                if (recordJson.has("pptAnimationStatus")) {
                                    String status = recordJson.getString("pptAnimationStatus");
                                    // getString throws if pptMode is absent; the catch below then
                                    // skips the rest, and because this line runs before the status
                                    // is stored, nothing changes.
                                    String pptMode = recordJson.getString("pptMode");
                                    if (!TextUtils.isEmpty(status)) {
                                        mCoursewares.animationStatus = status;
                                        Log.i(TAG, "1 mCoursewares.animationStatus = " + mCoursewares.animationStatus);
                                    }
                                    // A saved pptMode equal to IMAGE_MODE forces this page to the
                                    // image; any other value, including an empty one, sets PPT
                                    // mode.
                                    if (!JWTeacherCourseware.IMAGE_MODE.equals(LanServer.pcPptMode) &&
                                            (!TextUtils.isEmpty(pptMode) && JWTeacherCourseware.IMAGE_MODE.equals(pptMode))) {
                                        isPptMode = false;
                                        mCoursewares.isPptMode = false;
                                        if (ppt_view != null) {
                                            ppt_view.setVisibility(View.GONE);
                                            retryView.setVisibility(GONE);
                                            image_view.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        isPptMode = true;
                                        mCoursewares.isPptMode = true;
                                        if (ppt_view != null) {
                                            ppt_view.setVisibility(View.VISIBLE);
                                            image_view.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes the text between the last '_' and the last '.', e.g. ".../abc_12.png" gives 12. An
     * empty piece such as "abc_.png" leaves page at -1, and the piece must be digits for parseInt.
     */
    private void getPPTPageNumber(String imgUrl){
        int endIndex = imgUrl.lastIndexOf('.');
        int startIndex = imgUrl.lastIndexOf('_');

        String pageStr = imgUrl.substring(startIndex + 1, endIndex);
        if (!TextUtils.isEmpty(pageStr)) {
            page = Integer.parseInt(pageStr);
        }
    }

    /**
     * Does nothing once loading_view has been released; otherwise it starts a Glide request and a
     * 5 s check that retries until the page is shown.
     */
    private void loadImage(){
        if (loading_view != null) {
            isImageLoading = true;
            Glide.with(mContext)
                    .load(mURL)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            isImageLoading = false;
                            if(loading_view != null) {
                                loading_view.setVisibility(View.GONE);
                            }
                            // Returning false lets Glide carry on with its default handling of the
                            // result.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            isImageLoading = false;
                            if(loading_view != null) {
                                loading_view.setVisibility(GONE);
                                // isShow is set only while the view is still attached, so a
                                // released page does not stop the loop by this path.
                                isShow = true;
                            }
                            return false;
                        }
                    })
                    .into(image_view);

            // The image is requested again every 5 s until an image load or page load sets isShow.
            // A failed load leaves isShow false, so the retries go on; a load still in progress is
            // checked again later, not restarted. Once loading_view is null, no further retry is
            // scheduled.
            loading_view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isShow) {
                        if (!isImageLoading) {
                            loadImage();
                        } else if (loading_view != null) {
                            loading_view.postDelayed(this, 5000);
                        }
                    }
                }
            }, 5000);

        }
    }

    /**
     * Sets wide viewport and overview mode so the HTML page scales to the view width, and exposes
     * JsInterface to the page as "android" before the page loads.
     */
    private void loadPPT(){
        ppt_view.setClickable(false);
        ppt_view.getSettings().setUseWideViewPort(true);
        ppt_view.getSettings().setLoadWithOverviewMode(true);
        ppt_view.setDefaultHandler(new DefaultHandler());
        ppt_view.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if(loading_view != null) {
                    loading_view.setVisibility(View.GONE);
                }
                // isLoading must be cleared before setPPTConfig, because runJSFunction drops every
                // call while it is true.
                isShow = true;
                isLoading = false;
                setPPTConfig(pptAddress, fCode);
            }
        });
        ppt_view.addJavascriptInterface(new JsInterface(), "android");
        ppt_view.loadUrl(pptUrl);
        addListener();

    }
    /**
     * Splits at the last '/', e.g. "3/7" gives index 3 and total 7; a string without '/' leaves
     * both as they were, and an empty side leaves its field unchanged.
     */
    private void getAnimationIndex(String info){
        if (!TextUtils.isEmpty(info)) {
            int i = info.lastIndexOf('/');
            if (i >= 0) {
                String indexStr = info.substring(0, i);
                String totalStr = info.substring(i + 1, info.length());
                if (!TextUtils.isEmpty(indexStr)) {
                    index = Integer.parseInt(indexStr);
                }
                if (!TextUtils.isEmpty(totalStr)) {
                    total = Integer.parseInt(totalStr);
                }
            }
        }
    }

    /**
     * The script result comes back JSON-encoded, so its quotes are stripped, e.g. "\"2/5\""
     * becomes 2/5. With isCanPre, a "null" result, or an old and new status that both start with
     * "0", means there is no earlier step on this page, so it moves to the previous page.
     */
    private void getAnimNum(final boolean isCanPre, final boolean sendMessage){
        String loadJS = "javascript:getAnimtNum()";
        runJSFunction(loadJS, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Log.i(TAG, "getAnimNum " + s);
                String s1 = s.replace("\"", "");
                mCoursewares.animationStatus = s1;
                if (isCanPre && (s1.startsWith("null") || (mIndexStr.startsWith("0") && s1.startsWith("0")))) {
                    mRxManager.post("event_goto_page", mPosition - 1);
                }
                // Updated after the comparison above, which needs the previous value.
                mIndexStr = s1;
                if (sendMessage) {
                    sendPlayAnim();
                }
            }
        });
    }

    /**
     * Passes the address and code to the page as quoted string literals; once the script returns,
     * a page that is already initialised replays its stored animation status.
     */
    private void setPPTConfig(String url, String fCode){
        String loadJS = "javascript:setConfig(" + jsString(url) + "," + jsString(fCode) + ")";
        Log.i(TAG, "setPPTConfig url = " + url + " && fCode = " + fCode);
        runJSFunction(loadJS, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                if (mCoursewares.isInit) {
                    Log.i(TAG, "setPPTConfig done " + mCoursewares.animationStatus);
                    playPPTAnimation(page, mCoursewares.animationStatus);
                }
            }
        });
    }


    /**
     * Type 1 steps back, 2 steps forward, 3 replays mCoursewares.animationStatus. A script answer
     * of "true" drops the step and clears the busy flag; for type 3, a status whose index is 0
     * steps back instead, e.g. "0/4" calls preAnim and "2/4" calls gotoPage.
     */
    public synchronized void checkIsAnim(final int type){
        if (isDoingAnim || isLoading) {
            return;
        }
        isDoingAnim = true;
        String loadJS = "javascript:checkIsAnim()";
        // A final copy so the callback can read the type after this method returns.
        final int animType = type;
        runJSFunction(loadJS, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Log.i(TAG, "checkIsAnim ==> " + s);
                if ("true".equals(s)) {
                    isDoingAnim  = false;
                } else {
                    if (animType == 1) {
                        preAnim();
                    } else if (animType == 2) {
                        nextAnim();
                    } else if (animType == 3) {
                        getAnimationIndex(mCoursewares.animationStatus);
                        if (index == 0) {
                            preAnim();
                        } else {
                            playPPTAnimation(page, mCoursewares.animationStatus);
                        }
                    }
                }
            }
        });
        Log.i(TAG, "checkIsAnim  ing ");
    }

    /**
     * Builds a call such as gotoPage('3',"2/5"). mIndexStr and isDoingAnim are updated at once,
     * not in the callback; the callback only reacts to a switch of the PC side to image mode made
     * in the meantime.
     */
    private void playPPTAnimation(int pageIndex, String animationStatus) {
        Log.i(TAG, "pageIndex = " + pageIndex + " animationStatus = " + animationStatus);
        String loadJS = "javascript:gotoPage('"+pageIndex+"'," + jsString(animationStatus) + ")";
        runJSFunction(loadJS, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if(LanServer.pcPptMode.equals(JWTeacherCourseware.IMAGE_MODE)) {
                    // Clearing the key also stops later retry events from showing the retry view
                    // on this page.
                    loadingKey = 0;
                    if (ppt_view != null) {
                        ppt_view.setVisibility(GONE);
                        retryView.setVisibility(GONE);
                    }
                    if ( image_view != null) {
                        image_view.setVisibility(VISIBLE);
                    }
                }
            }
        });
        mIndexStr = animationStatus;
        isDoingAnim  = false;
    }

    /**
     * After the step, reads the new status with isCanPre set, so a page already at its first step
     * moves to the previous page, and sends the status to the teacher.
     */
    private void preAnim(){
        String loadJS = "javascript:preAnimGo()";
        runJSFunction(loadJS, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                isDoingAnim  = false;
                Log.i(TAG, "preAnim " + s);
                getAnimNum(true, true);
            }
        });
    }

    /**
     * A "null" or "true" result means this page has no further step, so it moves to the next page;
     * otherwise the new status is read and sent to the teacher.
     */
    private void nextAnim(){
        String loadJS = "javascript:nextAnim()";
        runJSFunction(loadJS, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                isDoingAnim  = false;
                Log.i(TAG, "nextAnim " + s);
                if (s.equals("null") || "true".equals(s)) {
                    int prePosition = mPosition + 1;
                    mRxManager.post("event_goto_page", prePosition);
                }else {
                    getAnimNum(false, true);
                }

            }
        });
    }

    /**
     * Cancels the previous toast first, so only the latest message stays on screen.
     */
    private void showToast(String toastStr){
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
        mToast = Toast.makeText(mContext, toastStr, Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * Sends the teacher a custom-action message with module, action and a data object holding
     * snapshotContentId and the current mIndexStr. The "animationStauts" key matches the field
     * read back in the event_ppt_animation handler.
     */
    private void sendPlayAnim() {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("module", "courseWave");
        dataMap.put("action", "pptAnimation");

        try {
            JSONObject data = new JSONObject();
            data.put("snapshotContentId", snapshotContentId);
            data.put("animationStauts", mIndexStr);
            dataMap.put("data", data);
        }catch (Exception e){

            PptAnimationInfo pptAnimationInfo = new PptAnimationInfo();
            pptAnimationInfo.snapshotContentId = snapshotContentId;
            pptAnimationInfo.animationStauts = mIndexStr;
            GsonBuilder builder = new GsonBuilder();
            dataMap.put("data", builder.create().toJsonTree(pptAnimationInfo));
        }

        LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_CUSTOM_ACTION, dataMap);

    }

    /**
     * JSONObject.quote returns a double-quoted, escaped literal, e.g. a"b becomes "a\"b";
     * String.valueOf turns null into the text null, which is then quoted as well.
     */
    private static String jsString(String value) {
        return JSONObject.quote(String.valueOf(value));
    }

    /**
     * Returns without a call while the view is missing or the page is still loading, so the
     * callback never runs. From KitKat on, evaluateJavascript delivers the script's result to the
     * callback; on older versions loadUrl runs the script and the callback is not invoked.
     */
    private void runJSFunction(String jsFunction, ValueCallback<String> resultCallback){
        if (ppt_view == null || isLoading) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ppt_view.evaluateJavascript(jsFunction, resultCallback);
        } else {
            ppt_view.loadUrl(jsFunction);
        }
    }

    private void addListener() {
    }

    @Override
    public void releaseView() {
        if(image_view != null){
            image_view.setImageDrawable(null);
            image_view = null;
            removeView(image_view);
        }
        if (loading_view != null){
            removeView(loading_view);
            loading_view = null;
        }
        removeAllViews();
        super.releaseView();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    private class JsInterface {
        @JavascriptInterface
        public void loadFail(String code) {
            // A current timestamp is always greater than zero, which the loadingKey > 0 check in
            // event_show_ppt_retry_all relies on; it also matches the key posted in the next line.
            loadingKey = System.currentTimeMillis();
            Logger.e(TAG + "-->ppt加载失败,Error:" + code);
            mRxManager.post("event_show_ppt_retry", loadingKey);
        }
    }

}

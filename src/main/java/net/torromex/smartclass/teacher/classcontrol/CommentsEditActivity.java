/*
 * Shows one picture full screen on a DrawingView so the user can draw, erase, rotate or drag it,
 * and keeps that view in step with peers over the LAN socket layer. init picks a mode from the
 * snapshotContentId extra. With -1 it loads a shared image from a URL or a local file and shows
 * name, permission and copy controls; any other value loads a courseware page with most controls
 * hidden. Stroke events are drawn only after checkWidth has measured the view, fitted it to an
 * aspect ratio and handed the sizes to DrawingView. Tool choices live in one ControlAnnotateState:
 * setDrawState applies it to the buttons and view and sends it for local changes, while received
 * states replace it and are applied without being sent back.
 */
package net.torromex.smartclass.teacher.classcontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.base.BaseActivity;
import net.torromex.smartclass.teacher.common.view.DrawingView;
import net.torromex.smartclass.teacher.common.view.RoundView;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.net.lannet.SocketIoEventHelper;
import net.torromex.smartclass.teacher.net.lannet.SocketIoRspListener;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlAnnotateState;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlCloseAnnotateInfo;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlDrawing;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlScreenPermissionInfo;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlViceInfo;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlWareInfo;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.PaintScreenInfo;
import net.torromex.smartclass.teacher.utils.ImageUtil;
import net.torromex.smartclass.teacher.utils.ScreenUtil;
import net.torromex.smartclass.teacher.utils.StringUtil;

import rx.functions.Action1;

/**
 * One onClick handles every toolbar and popup button, telling them apart by view identity or by
 * membership in the button lists.
 */
public class CommentsEditActivity extends BaseActivity implements View.OnClickListener {
    private DrawingView drawingView;
    private Context mContext;
    /**
     * Tool state shared by the UI and the network. drawType is 0 for eraser, 1 for pen and 2 for
     * dragging the image, as set in onClick. colorType indexes the six colour buttons, paintSize
     * is 0 or 1, and eraserSize indexes the three eraser sizes. Local clicks edit this object and
     * send it; info events replace it entirely.
     */
    private ControlAnnotateState mControlAnnotateState;
    private View draw_btn, eraser_btn, clean_btn, rotate_right_btn, rotate_left_btn, secondary_btn, model_btn;
    /**
     * Popup holding the three eraser-size buttons; it is shown and hidden by toggling from
     * eraser_btn.
     */
    private PopupWindow eraserPopupWindow;
    /**
     * size_btnList and size_select_btnList are parallel: index i is both the clicked button and
     * its check mark, and that index is the value stored in eraserSize.
     */
    private List<View> size_btnList;
    private List<View> size_select_btnList;
    /**
     * color_btnList and color_select_btnList are parallel in the same way, and the shared index is
     * the value stored in colorType.
     */
    private List<View> color_btnList;
    private List<View> color_select_btnList;
    /**
     * Popup holding the colour buttons and the two brush-size buttons; it is toggled from
     * draw_btn.
     */
    private PopupWindow menuPopupWindow;
    private View pp_size_1, pp_size_2, pp_size_select1, pp_size_select2;
    private RelativeLayout activity_main;
    private View padding_view;
    private String fromName = ""; // 老师姓名、学生姓名
    private TextView from_name_tv;
    private int controlState = 0;// 0为老师控制  1为学生控制
    private TextView drawing_select_btn;
    private View more_edit_layout;
    private View line_1;
    /**
     * Preview dot for the current brush; setDrawState updates its radius and colour at the end of
     * every call.
     */
    private RoundView s_c_iv;
    /**
     * Pixel width of the loaded bitmap; courseware strokes are scaled by this width divided by the
     * sender's width.
     */
    private int mWidth;
    private boolean booleCheckWidth = false;// 需要后边高度宽度比较才能设置发送宽度
    private Gson gson;
    /**
     * Read from the intent only in image mode. When true, a "from" label is shown and the
     * permission button hidden; when false, permission listeners are registered.
     */
    private boolean isTeacher;
    /**
     * Cleared in onDestroy so that the delayed runnable posted by onResume does nothing once the
     * activity is gone.
     */
    private boolean alive = true;
    /**
     * Address of the shown image; it is handed to DrawingView and sent with copy events.
     */
    private String imgUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flags for full screen and keep-screen-on are set before super.onCreate and
        // setContentView, so the first layout already uses them.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mContext = this;
        super.onCreate(savedInstanceState);
        // Both layouts are used by the same init, so each must contain every id looked up there;
        // the returned views are used without null checks.
        if (TeacherApplication.isTablet()) {
            setContentView(R.layout.activity_comments_edit);
        } else {
            setContentView(R.layout.activity_comments_edit_phone);
        }
        // Created before init because initPopView reads colorType and paintSize from it to index
        // the button lists.
        mControlAnnotateState = new ControlAnnotateState();
        init();
    }

    /**
     * Holds -1 in image mode and the courseware content id otherwise. It is also compared with
     * incoming events to decide whether they belong to this screen.
     */
    private Long snapshotContentId;
    /**
     * Target screen for this annotation; it falls back to the main screen id when the intent gives
     * none.
     */
    private String screenId;

    private void init() {
        drawingView = findViewById(R.id.drawingView);
        activity_main = findViewById(R.id.activity_main);
        draw_btn = findViewById(R.id.draw_btn);
        eraser_btn = findViewById(R.id.eraser_btn);
        clean_btn = findViewById(R.id.clean_btn);
        rotate_right_btn = findViewById(R.id.rotate_right_btn);
        rotate_left_btn = findViewById(R.id.rotate_left_btn);
        model_btn = findViewById(R.id.model_btn);
        secondary_btn = findViewById(R.id.secondary_btn);
        from_name_tv = findViewById(R.id.from_name_tv);
        drawing_select_btn = findViewById(R.id.drawing_select_btn);
        more_edit_layout = findViewById(R.id.more_edit_layout);
        padding_view = findViewById(R.id.padding_view);
        line_1 = findViewById(R.id.line_1);
        s_c_iv = findViewById(R.id.size_and_color_iv);
        s_c_iv.setFrame(true);
        draw_btn.setOnClickListener(this);
        eraser_btn.setOnClickListener(this);
        clean_btn.setOnClickListener(this);
        rotate_right_btn.setOnClickListener(this);
        rotate_left_btn.setOnClickListener(this);
        model_btn.setOnClickListener(this);
        drawing_select_btn.setOnClickListener(this);
        secondary_btn.setOnClickListener(this);
        // Must run after the view lookups above, because initPopView calls draw_btn.setSelected
        // and reads the tool state.
        initPopView();
        // This view is the only user exit, since onKeyDown swallows the hardware back key. It
        // tells the peers before finishing.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> dataMap = new HashMap<String, String>();
                // String concatenation turns the id into text, for example "-1" in image mode.
                dataMap.put("snapshotContentId", snapshotContentId + "");
                dataMap.put("screenId", screenId);
                dataMap.put("name", fromName);
                dataMap.put("imageURL", drawingView.getImageUrl());
                // Stored statically so that closeListener and closeScreenListener can compare an
                // incoming imageURL with the image that was last closed.
                LanServer.imageURL = drawingView.getImageUrl();
                // Picks the channel. On the main screen, the off-class variant is used when there
                // is no snapshot and no class is running; any other screen goes through the
                // sub-screen channel. A positive snapshotContentId, for example 57, sends the
                // exit-annotate event, while -1 or 0 sends a close-screen event.
                if (LanServer.mainScreenId.equals(screenId)) {
                    if (LanServer.mSnapshotId == -1 && !LanServer.isInClass) {
                        LanServer.getInstance().sendToTeacherOffMsg(snapshotContentId > 0 ? LanServer.EVENT_EXIT_ANNOTATE
                                : SocketIoEventHelper.EVENT_OFFCLASS_CLOSE_SCREEN, dataMap);
                    } else {
                        LanServer.getInstance().sendToTeacherMsg(snapshotContentId > 0 ? LanServer.EVENT_EXIT_ANNOTATE
                                : "close_screen", dataMap);
                    }
                } else {
                    LanServer.getInstance().sendToSubScreenMsg(snapshotContentId > 0 ? LanServer.EVENT_EXIT_ANNOTATE
                            : "close_screen", dataMap);
                }
                finish();
                // Null animations make the activity vanish without a transition; the remote-close
                // paths below do the same.
                overridePendingTransition(R.anim.activity_null, R.anim.activity_null);
            }
        });
        // getLongExtra returns 0 when the extra is absent, so a missing id also takes the
        // courseware branch.
        snapshotContentId = getIntent().getLongExtra("snapshotContentId", 0);// 非-1则为课件模式
        screenId = getIntent().getStringExtra("screenId");
        if (StringUtil.isEmpty(screenId)) {
            screenId = LanServer.mainScreenId;
        }
        if (snapshotContentId == -1) {
            // Defaults to the field's current value, false, when the extra is missing.
            isTeacher = getIntent().getBooleanExtra("isTeacher", isTeacher);
            fromName = getIntent().getStringExtra("name");
            if (TextUtils.isEmpty(fromName)) {
                // Without a name in the intent, the logged-in user's name plus a fixed suffix is
                // used.
                fromName = TeacherApplication.getUserInfoBean().getName() + "老师";
            }
            if (isTeacher) {
                String s = fromName;
                // Names that already end with the comparison-mode marker are shown as they are;
                // all other names get the "from" prefix.
                if (!s.endsWith("对比模式")) {
                    s = "来自：" + s;
                }
                from_name_tv.setText(s);
                drawing_select_btn.setVisibility(View.GONE);
            } else {
                // controlState is still 0 here, so the view starts with the drawing tools hidden
                // and the stop button shown until a permission change event or a click flips it.
                setControlState(controlState);
                LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_ANNOTATE_PERMISSION_CHANGE, controlListener);
                LanServer.getInstance().receiveTeacherMessages(SocketIoEventHelper.EVENT_OFFCLASS_ANNOTATE_PERMISSION_CHANGE, controlOffclassListener);
            }
            String url = getIntent().getStringExtra("url");
            // The waiting dialog is closed either in the Glide callback or right after the local
            // file has been decoded.
            showWaittingDialog();
            if (!StringUtil.isEmpty(url)) {
                imgUrl = url;
                // The signature rounds the current time down to a multiple of 10000 ms, for
                // example 123456 to 120000. The cache key therefore changes at most every ten
                // seconds: reopening within the same window reuses the cached bitmap, and later
                // opens fetch it again. The bitmap is requested at imageWidth by imageWidth/2.
                Glide.with(mContext).load(url).asBitmap().signature(new StringSignature(String.valueOf(System.currentTimeMillis() / 10000 * 10000))).into(new SimpleTarget<Bitmap>(ImageUtil.imageWidth, ImageUtil.imageWidth / 2) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        hideWaitingDialog();
                        // mask is true and isware false, so checkWidth uses the main screen's
                        // aspect ratio.
                        checkWidth(resource, true, false);
                    }
                });
            } else {
                // No URL given: the picture is decoded from a local file path, and the separate
                // imgUrl extra is kept for reporting and copying.
                String filepath = getIntent().getStringExtra("filepath");
                imgUrl = getIntent().getStringExtra("imgUrl");
                Bitmap pressBitmap = BitmapFactory.decodeFile(filepath);
                hideWaitingDialog();
                checkWidth(pressBitmap, true, false);
            }
            // Set right away, while the URL load above still finishes later in its callback.
            drawingView.setImageUrl(imgUrl);
            secondary_btn.setVisibility(View.GONE);
            // Copy sync is registered only in image mode, and onDestroy removes it under the same
            // condition.
            LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_COPY_VICE, copyViceListener);
        } else {
            // 课件模式
            setCoursewareModel();
            String url = getIntent().getStringExtra("osspath");
            // The image width is appended to the address as a suffix, and Glide caches both the
            // source and the result on disk. No waiting dialog is shown in this branch.
            Glide.with(mContext).load(url + String.format("@%sw", ImageUtil.imageWidth)).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    // isware is true, so the fitting ratio comes from the view's own measured
                    // size.
                    checkWidth(resource, false, true);
                }
            });
        }
        // These listeners are registered in both modes; each one filters by screen, snapshot or
        // image before acting.
        LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_ANNOTATE, drawListener);
        LanServer.getInstance().receiveTeacherMessages(SocketIoEventHelper.EVENT_OFFCLASS_ANNOTATE, drawOffclassListener);
        LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_EXIT_ANNOTATE, exitAnnotateListener);
        LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_ANNOTATE_INFO, infoAnnotateListener);
        LanServer.getInstance().receiveTeacherMessages(SocketIoEventHelper.EVENT_OFFCLASS_ANNOTATE_INFO, infoOffclassAnnotateListener);
        LanServer.getInstance().receiveTeacherMessages(SocketIoEventHelper.EVENT_OFFCLASS_CLOSE_SCREEN, off_closeListener);
        LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_CLOSE_SCREEN, closeListener);
        // The socket event "control_drawing_board" goes to closeScreenListener, and a local
        // RxManager event with the same name finishes the activity directly.
        LanServer.getInstance().receiveTeacherMessages("control_drawing_board", closeScreenListener);
        // Applies the initial tool state and sends it, so peers start from the same tool.
        setDrawState(true);
        mRxManager.on("control_drawing_board", new Action1<Object>() {
            @Override
            public void call(Object o) {
                finish();
            }
        });
    }

    /**
     * Sizes shared by checkWidth, getDrawWidth and onResume. getDrawWidth overwrites vWidth and
     * vHeight with the fitted box, so afterwards they no longer equal the measured view size.
     */
    float vHeight, vWidth;
    float srcHeight, srcWidth;
    float screenRatio;

    /**
     * Posting to drawingView defers the work until after layout, so the measured sizes are real
     * rather than 0. mask and isware only choose the ratio source and are passed on to
     * DrawingView. booleCheckWidth is set last and unblocks the stroke listeners.
     */
    private void checkWidth(final Bitmap resource, final boolean mask, final boolean isware) {
        drawingView.post(new Runnable() {
            @Override
            public void run() {

                vWidth = (float) drawingView.getMeasuredWidth();
                vHeight = (float) drawingView.getMeasuredHeight();
                if (isware) {
                    // With the view's own ratio, getDrawWidth's first step leaves the box
                    // unchanged.
                    screenRatio = vWidth * 1.0f / vHeight;
                } else {
                    screenRatio = LanServer.mainScreenRatio;
                }
                srcWidth = (float) resource.getWidth();
                srcHeight = (float) resource.getHeight();
                float dw = getDrawWidth();
                drawingView.setSendInfo(resource, snapshotContentId, dw, screenId, mask, screenRatio);
                // The raw bitmap width, not the fitted width; the courseware stroke scaling
                // depends on this.
                mWidth = resource.getWidth();
                booleCheckWidth = true;
            }
        });
    }

    /**
     * Fits the view box to screenRatio, then fits the image inside it. For a 1920x1000 view and
     * ratio 16/9 ≈ 1.778, the box becomes 1777.8x1000. A 1000x1000 image has ratio 1, which is
     * below 1.778, so dw = 1000. A 2000x1000 image has ratio 2, which is above, so dw = 1777.8. It
     * has no guard for zero heights.
     */
    private float getDrawWidth() {
        if (vWidth / vHeight >= screenRatio) {
            vWidth = vHeight * screenRatio;
        } else {
            vHeight = vWidth / screenRatio;
        }
        float fv = vWidth / vHeight;
        float fd = srcWidth / srcHeight;
        float dw;
        if (fd > fv) {
            dw = vWidth;
        } else {
            // Only this branch truncates to whole pixels; the wider-image branch keeps the
            // fractional box width.
            dw = (int) (vHeight * fd);
        }
        return dw;
    }

    @Override
    protected void onResume() {
        // The 250 ms delay gives a resumed window time to lay out, for example after a size
        // change, before the width is compared.
        drawingView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (alive && booleCheckWidth) {
                    // vWidth holds the fitted width, so this test is also true when the fit
                    // narrowed the box. In that case the same width is simply computed again and
                    // passed to changeWidth.
                    if (drawingView.getWidth() != (int) vWidth) {// 视图宽度改变后重新计算
                        vWidth = drawingView.getWidth();
                        vHeight = drawingView.getHeight();
                        float dw = getDrawWidth();
                        drawingView.changeWidth(dw);
                    }
                }
            }
        }, 250);
        super.onResume();
    }

    private void initPopView() {
        View ppeview = LayoutInflater.from(this).inflate(R.layout.select_eraser_size_layout, null);
        // Measuring with 0, the unspecified spec, gives the popup content its natural size before
        // it is shown.
        ppeview.measure(0, 0);
        eraserPopupWindow = new PopupWindow(ppeview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        eraserPopupWindow.setAnimationStyle(R.style.SelectEraserPopupAnimation);
        eraserPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A background drawable is set together with focusable and outside-touchable, so that
        // touching outside dismisses the popup.
        eraserPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        eraserPopupWindow.setFocusable(true);
        eraserPopupWindow.setOutsideTouchable(true);
        int[] sizeId = {R.id.size_1, R.id.size_2, R.id.size_3};
        int[] selectSizeId = {R.id.size_select1, R.id.size_select2, R.id.size_select3};
        size_btnList = new ArrayList<>();
        for (int id : sizeId) {
            View view = ppeview.findViewById(id);
            view.setOnClickListener(this);
            size_btnList.add(view);
        }
        size_select_btnList = new ArrayList<>();
        for (int sId : selectSizeId) {
            View view = ppeview.findViewById(sId);
            view.setVisibility(View.GONE);
            size_select_btnList.add(view);
        }
        // The starting eraser mark and eraser size are taken from paintSize, whose value must be a
        // valid index into the three entries.
        size_select_btnList.get(mControlAnnotateState.paintSize).setVisibility(View.VISIBLE);
        drawingView.setEraserSizeType(mControlAnnotateState.paintSize);

        View ppview = LayoutInflater.from(this).inflate(R.layout.select_color_layout, null);
        ppview.measure(0, 0);
        // The colour popup has a fixed width of 420 dp; its height wraps the content.
        menuPopupWindow = new PopupWindow(ppview, ScreenUtil.dip2px(mContext, 420), ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPopupWindow.setAnimationStyle(R.style.SelectEraserPopupAnimation);
        menuPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        menuPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        menuPopupWindow.setFocusable(true);
        menuPopupWindow.setOutsideTouchable(true);
        int[] colorId = {R.id.color_2, R.id.color_3, R.id.color_4, R.id.color_5, R.id.color_6, R.id.color_7};
        int[] selectId = {R.id.select_2, R.id.select_3, R.id.select_4, R.id.select_5, R.id.select_6, R.id.select_7};
        color_btnList = new ArrayList<>();
        for (int id : colorId) {
            View view = ppview.findViewById(id);
            view.setOnClickListener(this);
            color_btnList.add(view);
        }
        // colorType must lie in 0..5 to index the six colour buttons.
        color_btnList.get(mControlAnnotateState.colorType).setBackgroundResource(R.drawable.select_color_select_ppbg);
        color_select_btnList = new ArrayList<>();
        for (int sId : selectId) {
            View view = ppview.findViewById(sId);
            view.setVisibility(View.GONE);
            color_select_btnList.add(view);
        }

        // These brush-size views are looked up in the colour popup, so they differ from the
        // eraser-size views in ppeview and reach their own branches in onClick.
        pp_size_1 = ppview.findViewById(R.id.size_1);
        pp_size_select1 = ppview.findViewById(R.id.size_select1);
        pp_size_2 = ppview.findViewById(R.id.size_2);
        pp_size_select2 = ppview.findViewById(R.id.size_select2);
        pp_size_1.setOnClickListener(this);
        pp_size_2.setOnClickListener(this);
        color_select_btnList.get(mControlAnnotateState.colorType).setVisibility(View.VISIBLE);
        // Starts with the pen selected and the small brush marked; setDrawState in init then
        // applies the actual state object.
        draw_btn.setSelected(true);
        drawingView.setBrushSizeType(0);
        pp_size_select1.setVisibility(View.VISIBLE);
        pp_size_select2.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Each tool branch edits mControlAnnotateState and then calls setDrawState(true), which
        // refreshes the UI and sends the state. Clean and rotate act on the view without sending
        // state.
        if (view == eraser_btn) {
            mControlAnnotateState.drawType = 0;
            setDrawState(true);
            if (!eraserPopupWindow.isShowing()) {
                int[] location = new int[2];
                eraser_btn.getLocationOnScreen(location);
                // The popup is placed from the button's screen position, 65 dp left and 68 dp up;
                // a second click dismisses it.
                eraserPopupWindow.showAtLocation(eraser_btn, Gravity.NO_GRAVITY, location[0] - ScreenUtil.dip2px(mContext, 65), location[1] - ScreenUtil.dip2px(mContext, 68));
            } else {
                eraserPopupWindow.dismiss();
            }
        } else if (view == clean_btn) {
            drawingView.removeAllPaint();
        } else if (color_btnList.contains(view)) {
            // The button's list index becomes colorType, for example the third colour button gives
            // 2.
            int selectId = color_btnList.indexOf(view);
            mControlAnnotateState.colorType = selectId;
            setDrawState(true);
        } else if (size_btnList.contains(view)) {
            int selectId = size_btnList.indexOf(view);
            mControlAnnotateState.eraserSize = selectId;
            setDrawState(true);
        } else if (view == draw_btn) {
            mControlAnnotateState.drawType = 1;
            setDrawState(true);
            if (!menuPopupWindow.isShowing()) {
                int[] location = new int[2];
                draw_btn.getLocationOnScreen(location);
                // The colour popup sits 195 dp left and 68 dp up from the pen button.
                menuPopupWindow.showAtLocation(draw_btn, Gravity.NO_GRAVITY, location[0] - ScreenUtil.dip2px(mContext, 195), location[1] - ScreenUtil.dip2px(mContext, 68));
            } else {
                menuPopupWindow.dismiss();
            }
        } else if (view == pp_size_1) {
            mControlAnnotateState.paintSize = 0;
            setDrawState(true);
        } else if (view == pp_size_2) {
            mControlAnnotateState.paintSize = 1;
            setDrawState(true);
        } else if (view == rotate_right_btn) {
            // Rotation turns the view by 90 degrees one way or the other and is not part of the
            // sent tool state.
            drawingView.setRotate(90);
        } else if (view == rotate_left_btn) {
            drawingView.setRotate(-90);
        } else if (view == model_btn) {
            // model_btn is selected exactly when drawType is 2, because setDrawState sets it that
            // way, so this branch toggles between drag mode and pen mode.
            if (model_btn.isSelected()) {
                // 设置为画笔模式
                mControlAnnotateState.drawType = 1;
                setDrawState(true);
            } else {
                // 设置为拖动图片模式
                mControlAnnotateState.drawType = 2;
                setDrawState(true);
            }
        } else if (view == drawing_select_btn) {
            // Flips the local control state and reports the new value as "change"; incoming
            // permission events carry the same field into setControlState.
            if (controlState == 0) {
                setControlState(1);
                Map<String, Integer> dataMap = new HashMap<String, Integer>();
                dataMap.put("change", 1);
                LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_ANNOTATE_PERMISSION_CHANGE, dataMap);
            } else {
                setControlState(0);
                Map<String, Integer> dataMap = new HashMap<String, Integer>();
                dataMap.put("change", 0);
                LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_ANNOTATE_PERMISSION_CHANGE, dataMap);
            }
        } else if (view == secondary_btn) {
            // The selected flag tracks whether copying is on: a click sends the opposite value
            // with the image address and name, and copyViceListener also sets the flag from peers.
            if (secondary_btn.isSelected()) {
                Map<String, Object> dataMap = new HashMap<String, Object>();
                dataMap.put("copy", false);
                dataMap.put("url", imgUrl);
                dataMap.put("name", fromName);
                LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_COPY_VICE, dataMap);
                secondary_btn.setSelected(false);
            } else {
                Map<String, Object> dataMap = new HashMap<String, Object>();
                dataMap.put("copy", true);
                dataMap.put("url", imgUrl);
                dataMap.put("name", fromName);
                LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_COPY_VICE, dataMap);
                secondary_btn.setSelected(true);
                // DrawingView.change runs 100 ms after copying is switched on, not at once.
                drawingView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawingView.change();
                    }
                }, 100);

            }
        }
    }

    /**
     * The value is stored right away, but the UI work is posted because socket callbacks call this
     * method off the main thread.
     */
    private void setControlState(final int state) {
        controlState = state;
        drawingView.post(new Runnable() {
            @Override
            public void run() {
                // State 0 turns DrawingView control off, hides the tools and offers to stop
                // student use; any other value turns control on and shows the tools.
                if (state == 0) {
                    drawingView.setControl(false);
                    from_name_tv.setText(fromName + "批注中...");
                    drawing_select_btn.setText("中止学生操作");
                    drawing_select_btn.setBackgroundResource(R.drawable.red_corner_button_bg);
                    drawing_select_btn.setVisibility(View.VISIBLE);
                    openDrawingModel(false);
                } else {
                    drawingView.setControl(true);
                    from_name_tv.setText("来自：" + fromName);
                    drawing_select_btn.setText("授权学生操作");
                    drawing_select_btn.setBackgroundResource(R.drawable.yellow_corner_button_bg);
                    drawing_select_btn.setVisibility(View.VISIBLE);
                    openDrawingModel(true);
                }
            }
        });
    }

    // 应用绘制状态，按需发送
    private void setDrawState(boolean sendMsg) {
        // drawType 0 selects the eraser, 1 the pen with its size and colour, and any other value
        // selects drag mode.
        int state = mControlAnnotateState.drawType;
        if (state == 0) {
            eraser_btn.setSelected(true);
            draw_btn.setSelected(false);
            model_btn.setSelected(false);
            choseSize(mControlAnnotateState.eraserSize);
        } else if (state == 1) {
            eraser_btn.setSelected(false);
            draw_btn.setSelected(true);
            model_btn.setSelected(false);
            choseDrawSize(mControlAnnotateState.paintSize);
            choseColor(mControlAnnotateState.colorType);
        } else {
            eraser_btn.setSelected(false);
            draw_btn.setSelected(false);
            model_btn.setSelected(true);
        }
        drawingView.setDrawType(state);
        // Local changes are sent out. Received changes are not sent back; instead any open popup
        // is closed so it cannot show a stale choice.
        if (sendMsg) {
            sendStateMessage();
        } else {
            if (menuPopupWindow != null && menuPopupWindow.isShowing()) {
                menuPopupWindow.dismiss();
            }
            if (eraserPopupWindow != null && eraserPopupWindow.isShowing()) {
                eraserPopupWindow.dismiss();
            }
        }
        // The preview radius is 3 dp for paintSize 0 and 6 dp for anything else; its colour comes
        // from DrawingView for the current colorType.
        if (mControlAnnotateState.paintSize == 0) {
            s_c_iv.setRadius(ScreenUtil.dip2px(mContext, 3));
        } else {
            s_c_iv.setRadius(ScreenUtil.dip2px(mContext, 6));
        }
        s_c_iv.setColor(drawingView.getDrawColor(mControlAnnotateState.colorType));
    }

    /**
     * The Gson instance is created on first use and reused; the whole state object is sent as JSON
     * on the annotate-info event.
     */
    private void sendStateMessage() {
        if (gson == null) {
            GsonBuilder builder = new GsonBuilder();
            gson = builder.create();
        }
        String data = gson.toJson(mControlAnnotateState, ControlAnnotateState.class);
        LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_ANNOTATE_INFO, data);
    }

    /**
     * Hides every eraser mark, then shows the chosen one; selectId must be 0..2.
     */
    private void choseSize(int selectId) {
        drawingView.setEraserSizeType(selectId);
        for (int i = 0; i < size_select_btnList.size(); i++) {
            size_select_btnList.get(i).setVisibility(View.GONE);
        }
        size_select_btnList.get(selectId).setVisibility(View.VISIBLE);
    }

    /**
     * Any value other than 0 selects the large brush.
     */
    private void choseDrawSize(int selectId) {
        if (selectId == 0) {
            drawingView.setBrushSizeType(0);
            pp_size_select1.setVisibility(View.VISIBLE);
            pp_size_select2.setVisibility(View.GONE);
        } else {
            drawingView.setBrushSizeType(1);
            pp_size_select1.setVisibility(View.GONE);
            pp_size_select2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets all six colour backgrounds and marks, then highlights the chosen one; selectId must
     * be 0..5.
     */
    private void choseColor(int selectId) {
        drawingView.setPaintColor(selectId);
        for (int i = 0; i < color_btnList.size(); i++) {
            color_btnList.get(i).setBackgroundResource(R.drawable.select_color_ppbg);
            color_select_btnList.get(i).setVisibility(View.GONE);
        }
        color_btnList.get(selectId).setBackgroundResource(R.drawable.select_color_select_ppbg);
        color_select_btnList.get(selectId).setVisibility(View.VISIBLE);
    }

    /**
     * Draws strokes sent by a peer, scaled to this view.
     */
    private Emitter.Listener drawListener = new SocketIoRspListener(LanServer.EVENT_ANNOTATE) {

        @Override
        public void callBack(String data) {
            // Events that arrive before checkWidth has finished are dropped, because the sizes
            // used for scaling are still unset.
            if (booleCheckWidth) {
                LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_ANNOTATE, data);
                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.create();
                final ControlDrawing info = gson.fromJson(data, ControlDrawing.class);
                // Accepts events for the main screen or without a screenId, and only when their
                // snapshot id matches this one.
                if ((info.screenId == null || LanServer.mainScreenId.equals(info.screenId)) && info.snapshotContentId == snapshotContentId) {
                    drawingView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (snapshotContentId == -1) {
                                // In image mode the sender's rotation, scale and offsets are
                                // applied first. The local width returned divided by the sender's
                                // width scales the lines: 900 over 1800 gives 0.5.
                                float width = drawingView.setDrawingDragInfo(info.rotate, info.scale, info.transX, info.transY, info.width);
                                float ratio = width * 1.0f / info.width;
                                drawingView.setDrawingInfo(info.linelist, ratio);
                            } else {
                                // In courseware mode the scale is the bitmap width over the
                                // sender's width, for example 1280 over 1920 ≈ 0.667.
                                float ratio = mWidth * 1.0f / info.width;
                                drawingView.setDrawingInfo(info.linelist, ratio);
                            }
                        }
                    });
                }
            }
        }
    };

    /**
     * Same handling as drawListener for the off-class annotate event.
     */
    private Emitter.Listener drawOffclassListener = new SocketIoRspListener(SocketIoEventHelper.EVENT_OFFCLASS_ANNOTATE) {

        @Override
        public void callBack(String data) {
            if (booleCheckWidth) {
                LanServer.getInstance().showReceiveMsglog(SocketIoEventHelper.EVENT_OFFCLASS_ANNOTATE, data);
                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.create();
                final ControlDrawing info = gson.fromJson(data, ControlDrawing.class);
                if ((info.screenId == null || LanServer.mainScreenId.equals(info.screenId)) && info.snapshotContentId == snapshotContentId) {
                    drawingView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (snapshotContentId == -1) {
                                float width = drawingView.setDrawingDragInfo(info.rotate, info.scale, info.transX, info.transY, info.width);
                                float ratio = width * 1.0f / info.width;
                                drawingView.setDrawingInfo(info.linelist, ratio);
                            } else {
                                float ratio = mWidth * 1.0f / info.width;
                                drawingView.setDrawingInfo(info.linelist, ratio);
                            }
                        }
                    });
                }
            }
        }
    };

    /**
     * Closes this screen when a peer ends the annotation with the same snapshot id.
     */
    private Emitter.Listener exitAnnotateListener = new SocketIoRspListener(LanServer.EVENT_EXIT_ANNOTATE) {

        @Override
        public void callBack(String data) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_EXIT_ANNOTATE, data);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            final ControlWareInfo info = gson.fromJson(data, ControlWareInfo.class);
            if (info.snapshotContentId == snapshotContentId) {
                drawingView.post(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        overridePendingTransition(R.anim.activity_null, R.anim.activity_null);
                    }
                });
            }
        }
    };

    /**
     * Replaces the whole tool state with the received one and applies it on the UI thread, without
     * sending it again.
     */
    private Emitter.Listener infoAnnotateListener = new SocketIoRspListener(LanServer.EVENT_ANNOTATE_INFO) {

        @Override
        public void callBack(String data) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_ANNOTATE_INFO, data);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            final ControlAnnotateState state = gson.fromJson(data, ControlAnnotateState.class);
            drawingView.post(new Runnable() {
                @Override
                public void run() {
                    mControlAnnotateState = state;
                    setDrawState(false);
                }
            });
        }
    };
    /**
     * Registered in init for the off-class annotate-info event and handled the same way as
     * infoAnnotateListener.
     */
    private Emitter.Listener infoOffclassAnnotateListener = new SocketIoRspListener(LanServer.EVENT_ANNOTATE_INFO) {

        @Override
        public void callBack(String data) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_ANNOTATE_INFO, data);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            final ControlAnnotateState state = gson.fromJson(data, ControlAnnotateState.class);
            drawingView.post(new Runnable() {
                @Override
                public void run() {
                    mControlAnnotateState = state;
                    setDrawState(false);
                }
            });
        }
    };

    /**
     * Passes the received change value to setControlState, which does its own posting to the UI
     * thread.
     */
    private Emitter.Listener controlListener = new SocketIoRspListener(LanServer.EVENT_ANNOTATE_PERMISSION_CHANGE) {

        @Override
        public void callBack(String data) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_ANNOTATE_PERMISSION_CHANGE, data);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            final ControlScreenPermissionInfo info = gson.fromJson(data, ControlScreenPermissionInfo.class);
            setControlState(info.change);
        }
    };

    /**
     * Same handling for the off-class permission event.
     */
    private Emitter.Listener controlOffclassListener = new SocketIoRspListener(SocketIoEventHelper.EVENT_OFFCLASS_ANNOTATE_PERMISSION_CHANGE) {

        @Override
        public void callBack(String data) {
            LanServer.getInstance().showReceiveMsglog(SocketIoEventHelper.EVENT_OFFCLASS_ANNOTATE_PERMISSION_CHANGE, data);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            final ControlScreenPermissionInfo info = gson.fromJson(data, ControlScreenPermissionInfo.class);
            setControlState(info.change);
        }
    };
    /**
     * Closes only when the screen ids match and the event names either no image or the image
     * stored in LanServer.imageURL.
     */
    private Emitter.Listener closeListener = new SocketIoRspListener(LanServer.EVENT_CLOSE_SCREEN) {

        @Override
        public void callBack(String data) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_CLOSE_SCREEN, data);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            final ControlCloseAnnotateInfo info = gson.fromJson(data, ControlCloseAnnotateInfo.class);
            if (screenId.equals(info.screenId) && (info.imageURL == null || info.imageURL.equals(LanServer.imageURL))) {
                drawingView.post(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        overridePendingTransition(R.anim.activity_null, R.anim.activity_null);
                    }
                });
            }
        }
    };
    /**
     * Registered in init under "control_drawing_board".
     */
    private Emitter.Listener closeScreenListener = new SocketIoRspListener(LanServer.EVENT_CLOSE_SCREEN) {

        @Override
        public void callBack(String data) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_CLOSE_SCREEN, data);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            final PaintScreenInfo info = gson.fromJson(data, PaintScreenInfo.class);
            // Closes only for a "close" event that matches this screen's viceId and names either
            // no image or the stored image URL.
            if ("close".equals(info.type) && screenId.equals(info.viceId) && (info.imageURL == null || info.imageURL.equals(LanServer.imageURL))) {
                drawingView.post(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        overridePendingTransition(R.anim.activity_null, R.anim.activity_null);
                    }
                });
            }
        }
    };
    /**
     * Off-class close matches on screen id alone and finishes with the default transition.
     */
    private Emitter.Listener off_closeListener = new SocketIoRspListener(SocketIoEventHelper.EVENT_OFFCLASS_CLOSE_SCREEN) {

        @Override
        public void callBack(String data) {
            LanServer.getInstance().showReceiveMsglog(SocketIoEventHelper.EVENT_OFFCLASS_CLOSE_SCREEN, data);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            final ControlCloseAnnotateInfo info = gson.fromJson(data, ControlCloseAnnotateInfo.class);
            if (screenId.equals(info.screenId)) {
                drawingView.post(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }
    };
    /**
     * Mirrors a peer's copy flag onto secondary_btn; the update is posted because the button is a
     * UI view.
     */
    private Emitter.Listener copyViceListener = new SocketIoRspListener(LanServer.EVENT_COPY_VICE) {

        @Override
        public void callBack(String data) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_COPY_VICE, data);
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            final ControlViceInfo info = gson.fromJson(data, ControlViceInfo.class);
            final boolean copy = info.copy;
            secondary_btn.post(new Runnable() {
                @Override
                public void run() {
                    if (copy) {
                        secondary_btn.setSelected(true);
                    } else {
                        secondary_btn.setSelected(false);
                    }
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        // Cleared first, so the delayed runnable from onResume is a no-op from now on.
        alive = false;
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_ANNOTATE, drawListener);
        LanServer.getInstance().receiveTeacherOff(SocketIoEventHelper.EVENT_OFFCLASS_ANNOTATE, drawOffclassListener);
        LanServer.getInstance().receiveTeacherOff(SocketIoEventHelper.EVENT_OFFCLASS_ANNOTATE_INFO, infoOffclassAnnotateListener);
        LanServer.getInstance().receiveTeacherOff(SocketIoEventHelper.EVENT_OFFCLASS_CLOSE_SCREEN, off_closeListener);
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_EXIT_ANNOTATE, exitAnnotateListener);
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_ANNOTATE_INFO, infoAnnotateListener);
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_CLOSE_SCREEN, closeListener);
        LanServer.getInstance().receiveTeacherOff("control_drawing_board", closeScreenListener);
        // The permission listeners are removed under the image-mode condition; in that mode
        // fromName has been set during init.
        if (snapshotContentId == -1 && !StringUtil.isEmpty(fromName)) {
            LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_ANNOTATE_PERMISSION_CHANGE, controlListener);
            LanServer.getInstance().receiveTeacherOff(SocketIoEventHelper.EVENT_OFFCLASS_ANNOTATE_PERMISSION_CHANGE, controlOffclassListener);
        }
        // Copy sync was registered only in image mode.
        if (snapshotContentId == -1) {
            LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_COPY_VICE, copyViceListener);
        }
        // DrawingView is told to recover before the views are removed and the parent's drawing
        // cache is destroyed.
        drawingView.recovery();
        activity_main.removeAllViews();
        activity_main.destroyDrawingCache();
        super.onDestroy();
    }

    /**
     * Hides the controls that courseware mode does not use, keeping draw, eraser and clean.
     */
    private void setCoursewareModel() {
        secondary_btn.setVisibility(View.GONE);
        from_name_tv.setVisibility(View.GONE);
        drawing_select_btn.setVisibility(View.GONE);
        model_btn.setVisibility(View.GONE);
        rotate_right_btn.setVisibility(View.GONE);
        line_1.setVisibility(View.GONE);
        rotate_left_btn.setVisibility(View.GONE);
        more_edit_layout.setVisibility(View.GONE);
        // On phones the placeholder is enlarged to 170x50 dp, taking the place of the hidden
        // controls.
        if (!TeacherApplication.isTablet() && (secondary_btn.getVisibility() == View.GONE)) {
            ViewGroup.LayoutParams mParams = padding_view.getLayoutParams();
            mParams.height = ScreenUtil.dip2px(this, 50);
            mParams.width = ScreenUtil.dip2px(this, 170);
            padding_view.setLayoutParams(mParams);
        }
        padding_view.setVisibility(View.VISIBLE);
    }

    /**
     * Shows or hides the drawing tool set as a group; setControlState calls it with the control
     * flag.
     */
    private void openDrawingModel(boolean open) {
        if (open) {
            draw_btn.setVisibility(View.VISIBLE);
            eraser_btn.setVisibility(View.VISIBLE);
            clean_btn.setVisibility(View.VISIBLE);
            model_btn.setVisibility(View.VISIBLE);
            rotate_left_btn.setVisibility(View.VISIBLE);
            rotate_right_btn.setVisibility(View.VISIBLE);
            line_1.setVisibility(View.VISIBLE);
        } else {
            draw_btn.setVisibility(View.GONE);
            eraser_btn.setVisibility(View.GONE);
            clean_btn.setVisibility(View.GONE);
            model_btn.setVisibility(View.GONE);
            rotate_left_btn.setVisibility(View.GONE);
            rotate_right_btn.setVisibility(View.GONE);
            line_1.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is consumed, so leaving happens only through the back view, which
        // notifies peers first, or through remote close events.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

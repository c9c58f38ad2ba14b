/*
 * A dialog that shows a request from a user, with an avatar, a name, optional tip text and confirm
 * and cancel buttons. Each constructor stores its inputs in fields and then calls init. init
 * inflates the layout and runs onCreateView once, which applies those fields to the views and
 * subscribes to the mirror apply reply event. A click goes to whichever listener kinds are set;
 * the two that take a code get 1 for confirm and 2 for cancel. The dialog closes itself when a
 * reply arrives for the same user.
 */
package net.torromex.smartclass.teacher.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quamenix.info.libraryapi.RxEvent.RxManager;
import com.welsania.libraryutils.encryption.Base64Util;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.net.lannet.SocketIoEventHelper;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ApplyMirrorInfo;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ApplyMirrorReplyInfo;

import rx.functions.Action1;

public class ApplyPermissionDialog extends Dialog implements
        View.OnClickListener {

    /**
     * Must be an Activity, because init casts the context and onStart uses its window manager to
     * measure the screen.
     */
    private Activity mContext;

    private TextView tvBtnCancle;
    private TextView tvBtnConfirm;
    private TextView tvContent;
    private View line;

    private String cancelText;

    private String confirmText;

    /**
     * -1 means no gravity was set, so the layout's own gravity is kept.
     */
    private int mGravity = -1;

    private String contentText;

    private String tipContent;

    private String subTitleText;//展示副标题

    private String btnName;

    private SpannableString mSpannableString = null;

    private DialogListener mDialogListener;

    private DialogListenerTow mDialogListenerTow;

    private int btnCancleBG = -1;

    private int btnConfirmBG = -1;

    private boolean hideCancle = false;

    /**
     * True by default, so the dialog ignores outside taps and the back key.
     */
    private boolean clickUnHide = true;

    private RxManager mRxManager = new RxManager();

    private String headData;

    private ImageView ivHead;

    private String name;

    private TextView tvName;

    private DialogListenerJW mDialogListenerJW;

    /**
     * Only the ApplyMirrorInfo constructor sets this; while it is null, the reply subscription
     * never dismisses the dialog.
     */
    private ApplyMirrorInfo info;

    public ApplyPermissionDialog(Context context) {
        super(context, R.style.FullDialog);
        init(context);
    }

    public ApplyPermissionDialog(Context context,String headUrl,String name,String title,DialogListenerTow listener) {
        super(context, R.style.FullDialog);
        // Fields must be assigned before init, because onCreateView reads them once while the
        // constructor is still running.
        this.headData = headUrl;
        this.name = name;
        this.subTitleText = title;
        this.mDialogListenerTow = listener;
        init(context);
    }

    public ApplyPermissionDialog(Context context,ApplyMirrorInfo info,DialogListenerJW listener) {
        super(context, R.style.FullDialog);
        this.info = info;
        this.headData = info.avatar;
        this.name = info.name;
        // info and its apply_type must be non-null; "PIC" selects the picture cast title and any
        // other value selects the mirror cast title.
        if(info.apply_type.equals("PIC")){
            this.subTitleText = "申请图片投屏";
        }else{
            this.subTitleText = "申请镜像投屏";
        }
        this.mDialogListenerJW = listener;
        init(context);
    }

    private void init(Context context) {
        mContext = (Activity) context;
        setContentView(R.layout.dialog_apply_permission);
        onCreateView();
    }

    /**
     * Runs during construction. Setters called later only change fields, not views; setHideCancle,
     * setHead, changeTipContent and setBtnConfirmName are the ones that touch views directly.
     */
    public void onCreateView() {

        tvBtnCancle = (TextView) findViewById(R.id.btn_dialog_cancel);
        tvBtnConfirm = (TextView) findViewById(R.id.btn_dialog_sure);
        tvContent = (TextView) findViewById(R.id.tv_content);
        line = findViewById(R.id.line1);
        tvName = (TextView) findViewById(R.id.tv_name);
        ivHead = (ImageView) findViewById(R.id.iv_head);
        // 设置点击监听
        tvBtnCancle.setOnClickListener(this);
        tvBtnConfirm.setOnClickListener(this);

        if (hideCancle) {
            tvBtnCancle.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
        if (cancelText != null) {
            tvBtnCancle.setText(cancelText);
        }

        if (confirmText != null)
            tvBtnConfirm.setText(confirmText);

        if (clickUnHide) {
            setCanceledOnTouchOutside(false);
            // Returning true for the back key consumes it, so back cannot close the dialog; other
            // keys pass through.
            setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        }

        if (!TextUtils.isEmpty(getBtnName())) {
            setBtnConfirmName(getBtnName());
        }

        if (!TextUtils.isEmpty(contentText)) {
            tvContent.setText(contentText);
        }

        if (mGravity != -1) {
            tvContent.setGravity(mGravity);
        }

        // This is applied after contentText, so a SpannableString wins when both are set.
        if (mSpannableString != null) {
            tvContent.setText(mSpannableString);
        }

        if (!TextUtils.isEmpty(headData)) {
            setHeadImg();
        }

        if (!TextUtils.isEmpty(name)) {
            tvName.setText(name);
        }
        //收到同一用户的镜像投屏申请回复时关闭弹窗
        mRxManager.on(SocketIoEventHelper.EVENT_APPLY_MIRROR_REPLY, new Action1<Object>() {
            @Override
            public void call(Object o) {
                ApplyMirrorReplyInfo replyInfo = (ApplyMirrorReplyInfo) o;
                // The cast assumes this event always carries ApplyMirrorReplyInfo. Only a reply
                // for the user in info closes the dialog; replies for other users leave it open.
                if(info != null && info.userId.equals(replyInfo.userId)){
                    dismiss();
                }
            }
        });
    }

    @Override
    public void dismiss() {
        // Drops the reply listener, so the event bus no longer holds a dismissed dialog.
        mRxManager.clear();
        super.dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // TYPE_SYSTEM_ALERT places the dialog in a system overlay window, which requires the
        // overlay permission on the device.
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        if(TeacherApplication.isTablet()) {
            DisplayMetrics dm = new DisplayMetrics();
            mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            // On tablets the dialog is half the screen wide, e.g. a 1920 px screen gives 960.
            // Phones keep the layout's size.
            int dialogWidth = (int) (width * 0.5);
            getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void setHeadImg(){
        try {
            // headData is Base64-decoded before loading, so it must hold encoded image data. A
            // failed load shows the default avatar, and any exception thrown here is only printed.
            Glide.with(getContext()).load(Base64Util.decode(headData)).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).error(R.mipmap.touxiang).into(ivHead);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private String getBtnName() {
        return "";
    }

    public void setCancelText(String txt) {
        this.cancelText = txt;
    }

    public void setConfirmText(String txt) {
        this.confirmText = txt;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setClickUnHide() {
        clickUnHide = true;
    }

    public void setBtnCancleBG(int id) {
        this.btnCancleBG = id;
    }

    /**
     * Updates the button at once when the views exist and records the flag; the divider line is
     * hidden only in onCreateView.
     */
    public void setHideCancle(boolean cancle) {

        if (tvBtnCancle != null) {
            if (cancle)
                tvBtnCancle.setVisibility(View.GONE);
            else
                tvBtnCancle.setVisibility(View.VISIBLE);
        }

        hideCancle = cancle;
    }

    public void setBtnConfirmBG(int id) {
        this.btnConfirmBG = id;
    }

    public void setListener(DialogListener listener) {
        this.mDialogListener = listener;
    }

    public void setListenerTwo(DialogListenerTow listener) {
        this.mDialogListenerTow = listener;
    }

    public void setTipContent(String conetnt) {
        this.contentText = conetnt;
    }

    public void setTipContent(SpannableString string) {
        mSpannableString = string;
    }

    public void setName(String title){
        this.name = title;
    }

    public void setHead(String url){
        this.headData = url;
        // Unlike the other setters, this loads the avatar immediately.
        setHeadImg();
    }


    /**
     * Writes straight to the view, so it works after the dialog has been built.
     */
    public void changeTipContent(SpannableString string) {
        if (tvContent != null) {
            tvContent.setText(string);
        }
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
    }


    public void setBtnConfirmName(String btnName) {
        tvBtnConfirm.setText(btnName);
    }

    @Override
    public void onClick(View v) {

        if (mDialogListener != null) {
            // This listener only handles confirm; cancel just dismisses the dialog.
            if (v == tvBtnConfirm)
                mDialogListener.click();
            else if (v == tvBtnCancle) {
                dismiss();
            }
        }
        // Each listener check is independent, so if several listener kinds are set, every one of
        // them runs for the same click.
        if (mDialogListenerTow != null) {
            if (v == tvBtnConfirm)
                mDialogListenerTow.click(1);
            else if (v == tvBtnCancle) {
                mDialogListenerTow.click(2);
            }
            // Any click routed here closes the dialog, whether confirm or cancel.
            dismiss();
        }
        if (mDialogListenerJW != null) {
            if (v == tvBtnConfirm)
                mDialogListenerJW.click(1,info);
            else if (v == tvBtnCancle) {
                mDialogListenerJW.click(2,info);
            }
            dismiss();
        }
    }

    /**
     * type is 1 for confirm and 2 for cancel, passed together with the info given to the
     * constructor.
     */
    public interface DialogListenerJW {
        void click(int type,ApplyMirrorInfo info);
    }

    public interface DialogListenerTow {
        void click(int type);
    }

    public interface DialogListener {
        void click();
    }
}

/*
 * Confirm/cancel dialog fragment whose title, subtitle, message, button texts, avatar and back-key
 * behaviour are stored by setters and only applied to the views in onCreateView, so most setters
 * must be called before the dialog is shown. Button clicks go first to a hosting activity that
 * implements IFragmentViewClick, then to the DialogListener and DialogListenerTow callbacks if
 * they are set. On tablets onStart narrows the window to half the screen width.
 */
package net.torromex.smartclass.teacher.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welsania.libraryutils.encryption.Base64Util;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;

public class EditSpecialDialog extends DialogFragment implements View.OnClickListener {

    private TextView tvBtnCancle;
    private TextView tvBtnConfirm;
    private TextView tvContent;
    private TextView tvTitle, tvSubTitle;//标题，子标题
    private ImageView ivHead;//头像
    private String btnName;
    private DialogListener mDialogListener;
    private DialogListenerTow mDialogListenerTow;
    private String tipContent;
    /**
     * -1 means the layout's own gravity is kept for the message text.
     */
    private int mGravity = -1;
    private SpannableString mSpannableString = null;
    private int btnCancleBG = -1;
    private int btnConfirmBG = -1;
    private String cancleText;
    private String confirmText;
    private boolean hideCancle = false;
    private boolean clickUnHide = false;//是否点击无效
    private String contentText;
    private String titleText;
    private String subTitleText;
    private String headData;//Base64编码的头像地址

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_style);
        View view = inflater.inflate(R.layout.dialog_editspecial, container, false);
        tvBtnCancle = (TextView) view.findViewById(R.id.dialog_edit_cancle);
        tvBtnConfirm = (TextView) view.findViewById(R.id.dialog_edit_confirm);
        tvContent = (TextView) view.findViewById(R.id.tv_content);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvSubTitle = (TextView) view.findViewById(R.id.tv_sub_title);
        ivHead = (ImageView) view.findViewById(R.id.iv_head);
        tvBtnCancle.setOnClickListener(this);
        tvBtnConfirm.setOnClickListener(this);
        // Setter-stored values are applied here, after the views exist; a setter called after
        // creation has no visible effect, except setHideCancle, changeTipContent and
        // setBtnConfirmName, which touch the views directly.
        if (hideCancle) {
            tvBtnCancle.setVisibility(View.GONE);
        }
        if (cancleText != null) {
            tvBtnCancle.setText(cancleText);
        }
        if (confirmText != null) {
            tvBtnConfirm.setText(confirmText);
        }

        if (clickUnHide) {
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        }
        // A "btnName" argument is applied after confirmText, so it wins when both are given.
        if (!TextUtils.isEmpty(getBtnName())) {
            setBtnConfirmName(getBtnName());
        }
        // Message precedence follows the order of these steps: the "tipContent" argument, then
        // setTipContent(String), then a SpannableString, each later non-empty one overwriting the
        // earlier text while the gravity applies to whichever remains.
        if (!TextUtils.isEmpty(getTipContent())) {
            tvContent.setText(getTipContent());
        }
        if (!TextUtils.isEmpty(contentText)) {
            tvContent.setText(contentText);
        }
        if (mGravity != -1) {
            tvContent.setGravity(mGravity);
        }
        if (mSpannableString != null) {
            tvContent.setText(mSpannableString);
        }
        if (!TextUtils.isEmpty(headData)) {//没有传头像数据进来，便不做处理
            setHeadImg();
        }
        if (!TextUtils.isEmpty(titleText)) {
            tvTitle.setText(titleText);
        }
        if (!TextUtils.isEmpty(subTitleText)) {
            tvSubTitle.setText(subTitleText);
        } else { //子标题为空，则隐藏
            tvSubTitle.setVisibility(View.GONE);
        }
        // Outside touches and the back key are blocked on every creation, whatever setClickUnHide
        // set, so the dialog closes only through a dismiss call such as the one on cancel.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes both the down and the up event of the back key.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Phones keep the layout's width; on a tablet a 1920-pixel-wide screen gives a 960-pixel
        // dialog, with height still wrapping content.
        if (dialog != null && TeacherApplication.isTablet()) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int dialogWidth = (int) (dm.widthPixels * 0.5); // 宽度设置为屏幕的0.5
            dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * 根据加密内容来解析头像URL，并加载显示出来，加载图标为统一的图标人样式
     */
    private void setHeadImg() {
        try {
            // A load failure inside Glide shows R.mipmap.touxiang, while an exception thrown while
            // decoding or starting the request is only printed, leaving ivHead as the layout set
            // it.
            Glide.with(getContext()).load(Base64Util.decode(headData)).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.mipmap.touxiang)
                    .into(ivHead);
        } catch (Exception e) { //解析URL异常，捕获异常，并且不处理，图标显示不了
            e.printStackTrace();
        }
    }


    /**
     * Returns "" when there are no arguments or no "btnName" key, so callers treat both cases like
     * an empty name.
     */
    private String getBtnName() {
        String result = "";
        Bundle b = getArguments();
        if (b != null && b.getString("btnName") != null) {
            result = b.getString("btnName");
        }
        return result;
    }

    /**
     * Same fallback to "" as getBtnName, for the "tipContent" argument key.
     */
    private String getTipContent() {
        String result = "";
        Bundle b = getArguments();
        if (b != null && b.getString("tipContent") != null) {
            result = b.getString("tipContent");
        }
        return result;
    }

    public void setCancleText(String txt) {
        cancleText = txt;
    }

    public void setConfirmText(String txt) {
        confirmText = txt;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setClickUnHide() {
        clickUnHide = true;
    }

    public void setBtnCancleBG(int bg) {
        btnCancleBG = bg;
    }

    /**
     * Updates the live button when the view already exists and also stores the flag for the next
     * onCreateView.
     */
    public void setHideCancle(boolean isHide) {
        if (tvBtnCancle != null) {
            if (isHide) {
                tvBtnCancle.setVisibility(View.GONE);
            } else {
                tvBtnCancle.setVisibility(View.VISIBLE);
            }
        }
        hideCancle = isHide;
    }

    public void setBtnConfirmBG(int bg) {
        btnConfirmBG = bg;
    }

    public void setListener(DialogListener listener) {
        mDialogListener = listener;
    }

    public void setListenerTwo(DialogListenerTow listener) {
        mDialogListenerTow = listener;
    }

    public void setTipContent(String conetnt) {
        contentText = conetnt;
    }

    public void setTipContent(SpannableString string) {
        mSpannableString = string;
    }

    /**
     * 设置标题的名称
     *
     * @param title
     */
    public void setTitle(String title) {
        this.titleText = title;
    }

    /**
     * 设置子标题
     *
     * @param subTitle
     */
    public void setSubTitle(String subTitle) {
        this.subTitleText = subTitle;
    }

    /**
     * 设置头像数据
     *
     * @param headData
     */
    public void setHead(String headData) {
        this.headData = headData;
    }

    /**
     * Only changes an already created view; called before onCreateView it does nothing and the
     * text is not kept.
     */
    public void changeTipContent(SpannableString string) {
        if (tvContent != null) {
            tvContent.setText(string);
        }
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
    }

    /**
     * Writes straight to the confirm button, so it needs onCreateView to have run; before that
     * tvBtnConfirm is null.
     */
    public void setBtnConfirmName(String btnName) {
        tvBtnConfirm.setText(btnName);
    }

    @Override
    public void onClick(View v) {
        // The hosting activity sees every click on either button, before any listener.
        if (getActivity() instanceof IFragmentViewClick) {
            ((IFragmentViewClick) getActivity()).onViewClick(v);
        }
        // With a DialogListener, confirm calls click() and leaves closing to it, while cancel
        // dismisses the dialog; without one, cancel does not dismiss here.
        if (mDialogListener != null) {
            if (v == tvBtnConfirm) {
                mDialogListener.click();
            } else if (v == tvBtnCancle) {
                dismiss();
            }
        }
        // DialogListenerTow gets 1 for confirm and 2 for cancel, is called in addition to
        // DialogListener when both are set, and never dismisses.
        if (mDialogListenerTow != null) {
            if (v == tvBtnConfirm) {
                mDialogListenerTow.click(1);
            } else if (v == tvBtnCancle) {
                mDialogListenerTow.click(2);
            }
        }

    }

    public interface DialogListener {
        void click();
    }

    public interface DialogListenerTow {
        void click(int whichButtom);//用int标识点取消还是确定，1为确定，2为取消
    }
}

/*
 * A confirm/cancel DialogFragment that uses the dialog_edit layout but styles the buttons with
 * background resources, can show an optional image, and on tablets takes half the screen width.
 * Most setters store values that onCreateView applies when the view is built, so they must be
 * called before the dialog is shown; setHideCancle and changeTipContent also act on a view that
 * already exists. Whatever setClickUnHide is set to, onCreateView always blocks outside touches
 * and consumes the back key. Clicks go first to an activity implementing IFragmentViewClick, then
 * to whichever listener is set.
 */
package net.torromex.smartclass.teacher.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.TextView;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.utils.IFragmentViewClick;

public class JWEditDialog extends DialogFragment implements View.OnClickListener {

    private TextView tvBtnCancle, tvBtnConfirm, tvContent;
    private DialogListener mDialogListener;
    private DialogListenerTow mDialogListenerTow;
    /**
     * The value -1 means "not set" for the gravity, the image id and both button background ids.
     */
    private int mGravity = -1;
    private SpannableString mSpannableString = null;
    private int btnCancleBG = -1;
    private int btnConfirmBG = -1;
    private boolean hideCancle = false;
    private String cancleText, confirmText, btnName, tipContent, contentText;
    private boolean clickUnHide = false;
    private int imageId = -1;
    private ImageView img_iv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(DialogFragment.STYLE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_style);
        View view = inflater.inflate(R.layout.dialog_edit, container, false);
        tvBtnCancle = (TextView) view.findViewById(R.id.dialog_edit_cancle);
        tvBtnConfirm = (TextView) view.findViewById(R.id.dialog_edit_confirm);
        tvContent = (TextView) view.findViewById(R.id.tv_content);
        img_iv = (ImageView) view.findViewById(R.id.img_iv);
        tvBtnCancle.setOnClickListener(this);
        tvBtnConfirm.setOnClickListener(this);

        // The image view is shown only when an image resource was given through setImageId.
        if (imageId != -1) {
            img_iv.setBackgroundResource(imageId);
            img_iv.setVisibility(View.VISIBLE);
        }

        if (hideCancle) {
            tvBtnCancle.setVisibility(View.GONE);
        }
        if (cancleText != null) {
            tvBtnCancle.setText(cancleText);
        }
        if (confirmText != null) {
            tvBtnConfirm.setText(confirmText);
        }
        if (btnCancleBG != -1) {
            tvBtnCancle.setBackgroundResource(btnCancleBG);
        }
        if (btnConfirmBG != -1) {
            tvBtnConfirm.setBackgroundResource(btnConfirmBG);
        }

        if (clickUnHide) {
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setOnKeyListener(new Dialog.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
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
        // Text sources are applied in order, so the last non-empty one shows: the tipContent
        // argument, then setTipContent(String), then a SpannableString. For example, argument "A"
        // with setTipContent("B") displays "B".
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

        //返回键也会拦截掉
        getDialog().setCanceledOnTouchOutside(false);
        // Installed unconditionally, this listener replaces any one set under clickUnHide, so the
        // back key is always consumed here.
        getDialog().setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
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
        // getDialog() is null if the fragment is not shown as a dialog; on phones the layout keeps
        // its own width.
        if (dialog != null) {
            if (TeacherApplication.isTablet()) {
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                // Half the display width; for example, 1080 px becomes 540 px.
                int dialogWidth = (int) (dm.widthPixels * 0.5);
                dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    public void setImageId(int id) {
        imageId = id;
    }

    private String getBtnName() {
        Bundle b = getArguments();
        if (b != null && b.getString("btnName") != null) {
            return b.getString("btnName");
        }
        return "";
    }

    private String getTipContent() {
        Bundle b = getArguments();
        if (b != null && b.getString("tipContent") != null) {
            return b.getString("tipContent");
        }
        return "";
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
     * Applies at once if the view exists and also stores the flag, so a later onCreateView hides
     * the button only when isHide was true.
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
     * Changes the shown text only when the view exists; otherwise the call has no effect.
     */
    public void changeTipContent(SpannableString string) {
        if (tvContent != null)
            tvContent.setText(string);
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
    }

    /**
     * Needs the view to exist, since it writes to tvBtnConfirm directly.
     */
    public void setBtnConfirmName(String btnName) {
        tvBtnConfirm.setText(btnName);
    }

    public interface DialogListener {
        void click();
    }

    /**
     * Receives 1 for confirm and 2 for cancel.
     */
    public interface DialogListenerTow {
        void click(int option);
    }

    /**
     * With DialogListener set, cancel dismisses the dialog. With DialogListenerTow set, cancel is
     * only reported as 2 and the dialog stays open. If neither is set, clicks reach only the
     * activity hook.
     */
    @Override
    public void onClick(View v) {
        if (getActivity() instanceof IFragmentViewClick) {
            ((IFragmentViewClick) getActivity()).onViewClick(v);
        }
        if (null != mDialogListener) {
            if (v == tvBtnConfirm) {
                mDialogListener.click();
            } else if (v == tvBtnCancle) {
                dismiss();
            }
        }
        if (null != mDialogListenerTow) {
            if (v == tvBtnConfirm) {
                mDialogListenerTow.click(1);
            } else if (v == tvBtnCancle) {
                mDialogListenerTow.click(2);
            }
        }
    }
}

/*
 * A confirm/cancel DialogFragment whose look is set through setters that only store values;
 * onCreateView applies them when the view is built. Text can also come from the argument Bundle
 * keys btnName and tipContent. Clicks are first forwarded to the host activity if it implements
 * IFragmentViewClick, then to whichever of the two listener types is set. After setClickUnHide,
 * outside touches and the back key no longer close it.
 */
package net.torromex.smartclass.teacher.common.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.utils.IFragmentViewClick;

public class EditDialog extends DialogFragment implements View.OnClickListener {

    private TextView tvBtnCancle, tvBtnConfirm, tvContent;
    private DialogListener mDialogListener;
    private DialogListenerTow mDialogListenerTow;
    /**
     * The value -1 means "not set" for the gravity and the two color fields; the colors are color
     * resource ids, resolved through ContextCompat in onCreateView.
     */
    private int mGravity = -1;
    private SpannableString mSpannableString = null;
    private int btnCancleColor = -1;
    private int btnConfirmColor = -1;
    private boolean hideCancle = false;
    private String cancleText, confirmText, btnName, tipContent, contentText;
    private boolean clickUnHide = false;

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
        tvBtnCancle.setOnClickListener(this);
        tvBtnConfirm.setOnClickListener(this);
        if (btnCancleColor != -1) {
            tvBtnCancle.setTextColor(ContextCompat.getColor(getContext(), btnCancleColor));
        }
        if (btnConfirmColor != -1) {
            tvBtnConfirm.setTextColor(ContextCompat.getColor(getContext(), btnConfirmColor));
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

        // Outside touches are blocked. Returning true for the back key consumes it so the dialog
        // stays open, while other keys pass on.
        if (clickUnHide) {
            getDialog().setCanceledOnTouchOutside(false);
            // 拦截返回键
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        }
        // setBtnConfirmName writes to the view directly, so a btnName argument overrides any
        // setConfirmText value applied above.
        if (!TextUtils.isEmpty(getBtnName())) {
            setBtnConfirmName(getBtnName());
        }
        // The argument goes through setTipContent, which only stores it in contentText, so the
        // next block is what displays it, and it replaces any text given earlier by
        // setTipContent(String). For example, argument "A" plus setTipContent("B") shows "A".
        if (!TextUtils.isEmpty(getTipContent())) {
            setTipContent(getTipContent());
        }
        if (!TextUtils.isEmpty(contentText)) {
            tvContent.setText(contentText);
        }
        if (mGravity != -1) {
            tvContent.setGravity(mGravity);
        }
        // Applied last, a SpannableString wins over both plain-text sources.
        if (mSpannableString != null) {
            tvContent.setText(mSpannableString);
        }
        return view;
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

    /**
     * This and the other store-only setters take effect only if called before onCreateView runs.
     */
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

    public void setBtnCancleColor(int color) {
        btnCancleColor = color;
    }

    public void setHideCancle(boolean isHide) {
        hideCancle = isHide;

    }

    public void setBtnConfirmColor(int color) {
        btnConfirmColor = color;
    }

    public void setListener(DialogListener listener) {
        mDialogListener = listener;
    }

    public void setListenerTow(DialogListenerTow listener) {
        mDialogListenerTow = listener;
    }

    public void setTipContent(String conetnt) {
        contentText = conetnt;
    }

    public void setTipContent(SpannableString string) {
        mSpannableString = string;
    }

    /**
     * Unlike setTipContent, this updates a view that is already shown; before the view exists it
     * does nothing.
     */
    public void changeTipContent(SpannableString string) {
        if (tvContent != null)
            tvContent.setText(string);
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
    }

    /**
     * Writes to the view at once, so it needs onCreateView to have run; tvBtnConfirm is null
     * before that.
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
     * The activity hook runs for every click. With DialogListener set, confirm calls click() and
     * cancel dismisses. With DialogListenerTow set, the option is only reported and the dialog is
     * not dismissed. Both run if both are set, and with neither set the dialog stays open.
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

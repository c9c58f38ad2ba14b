/*
 * Shows a modal dialog with a warning text and two buttons, and hands the OK choice to a
 * caller-supplied callback. The constructor applies the dialog style and enter/exit animation,
 * then inflates and binds the layout. It then sets the window width to a fraction of the screen.
 * Cancel closes the dialog by itself. OK only reports to the callback and leaves the dialog open.
 */
package net.torromex.smartclass.teacher.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.utils.ScreenUtil;

public class WarningDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private String mWarningStr;
    private TextView cancel_btn;
    private TextView ok_btn;
    private WarningChoseClick choseClick;
    private TextView tv_warning;

    public WarningDialog(Context context, String warningStr, WarningChoseClick choseClick) {
        super(context, R.style.style_dialog);
        this.choseClick = choseClick;
        getWindow().setWindowAnimations(R.style.dialog_animation_style);
        this.mWarningStr = warningStr;
        this.mContext = context;
        init();
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Width is 80% of the current screen width, truncated by the int cast, so a 1080 px wide
        // screen gives 864 px; the height keeps whatever the window attributes already hold.
        lp.width = (int) (ScreenUtil.getCurrentScreenWidth(context) * 0.8f);
        dialogWindow.setAttributes(lp);
    }

    /**
     * 初始化View
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView;
        if (TeacherApplication.isTablet()) {
            mView = inflater.inflate(R.layout.warning_dialog, null);
        } else {
            mView = inflater.inflate(R.layout.warning_dialog, null);
        }
        setContentView(mView);
        cancel_btn = (TextView) mView.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(this);
        ok_btn = (TextView) mView.findViewById(R.id.ok_btn);
        ok_btn.setOnClickListener(this);
        tv_warning = (TextView) mView.findViewById(R.id.tv_warning);
        tv_warning.setText(mWarningStr);
    }

    /**
     * The buttons are bound inside the constructor, so the null check only matters if the layout
     * lacks the OK view.
     */
    public void setOkBtnTextColor(int color) {
        if (ok_btn != null) ok_btn.setTextColor(color);
    }

    /**
     * The dialog itself only ever passes 0, and only when OK is tapped.
     */
    public interface WarningChoseClick {
        void result(int flag);
    }

    @Override
    public void onClick(View v) {
        if (v == cancel_btn) {
            dismiss();
        } else if (v == ok_btn) {
            if (choseClick != null) {
                choseClick.result(0);
            }
        }
    }
}

/*
 * Shows the network-error layout in a dialog that stays on screen for at least mMinTime ms after
 * it is shown. show records the start time. dismiss measures how long the dialog has been up and
 * either closes it at once or posts a delayed close for the remaining time. superDismiss closes
 * only while the dialog is still showing and swallows any exception. Two constructors add the
 * translucent-status flag above API 18, and the first one also sizes the window to wrap its
 * content.
 */
package net.torromex.smartclass.teacher.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import net.torromex.smartclass.teacher.R;

public class NetErrorDialog extends Dialog {

    private View view;
    private ImageView animationView;
    private long mStartTime;
    /**
     * The minimum time on screen, in milliseconds.
     */
    private int mMinTime=650;

    public NetErrorDialog(Context context) {
        super(context, R.style.style_waitting_dialog);
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, which is why the check is > 18.
        if (Build.VERSION.SDK_INT> 18){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initView(context);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    public NetErrorDialog(Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    public NetErrorDialog(Context context, boolean EndAnimator) {
        super(context, R.style.style_waitting_dialog);
        if (Build.VERSION.SDK_INT> 18){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initView(context);
    }

    public NetErrorDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.dialog_net_error_layout, null);
        setContentView(view);
    }

    @Override
    public void dismiss() {
        // Example: dismiss called 200 ms after show gives 200 < 650, so the close is posted to run
        // after 450 ms. If show was never called, mStartTime is 0, the elapsed time is huge, and
        // superDismiss runs at once.
        long lDt=System.currentTimeMillis()-mStartTime;
        if (lDt<mMinTime){
            // new Handler() binds to the calling thread's Looper, so dismiss must be called on a
            // thread that has one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    superDismiss();
                }
            }, mMinTime-lDt);
        }else{
            superDismiss();
        }
    }
    private void superDismiss(){
        try{
            // Checking isShowing means a delayed close that arrives after the dialog is already
            // gone does nothing.
            if (this!=null&&this.isShowing()){
                super.dismiss();
            }
        }catch (Exception e){
        }
    }
    @Override
    public void show() {
        try{
            // The start time is set before super.show, so the minimum time is counted from the
            // show request.
            mStartTime=System.currentTimeMillis();
            super.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}

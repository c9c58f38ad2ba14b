/*
 * Shows the loading layout in a dialog that stays up for at least mMinTime ms after show. show
 * records the start time. dismiss either closes at once or posts the close on a Handler for the
 * rest of the minimum time, and superDismiss closes only while the dialog is still showing and
 * ignores exceptions. Two constructors add the translucent-status flag above API 18.
 */
package net.torromex.smartclass.teacher.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import net.torromex.smartclass.teacher.R;

public class WaittingDialog extends Dialog {

    private View view;
    private ImageView animationView;
    private long mStartTime;
    /**
     * Minimum time on screen in milliseconds, which keeps a fast load from only flashing the
     * dialog.
     */
    private int mMinTime=350;

    public WaittingDialog(Context context) {
        super(context, R.style.style_waitting_dialog);
        // FLAG_TRANSLUCENT_STATUS exists from API 19 onward.
        if (Build.VERSION.SDK_INT> 18){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initView(context);
    }

    public WaittingDialog(Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    public WaittingDialog(Context context, boolean EndAnimator) {
        super(context, R.style.style_waitting_dialog);
        if (Build.VERSION.SDK_INT> 18){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initView(context);
    }

    public WaittingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.dialog_loading_layout, null);
        setContentView(view);
    }

    @Override
    public void dismiss() {
        // Example: dismiss called 100 ms after show gives 100 < 350, so the close runs 250 ms
        // later. If show was never called, mStartTime is 0 and the close is immediate.
        long lDt=System.currentTimeMillis()-mStartTime;
        if (lDt<mMinTime){
            // The Handler uses the calling thread's Looper, so dismiss must be called on a Looper
            // thread such as the main thread.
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
            // The isShowing check makes a late delayed close or a repeated dismiss do nothing once
            // the dialog is gone.
            if (this!=null&&this.isShowing()){
                super.dismiss();
            }
        }catch (Exception ignored){

        }
    }

    @Override
    public void show() {
        try{
            // Set before super.show so the minimum time counts from the show request even when
            // show throws.
            mStartTime=System.currentTimeMillis();
            super.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}

/*
 * Shows a confirmation dialog for closing screen mirroring, hosted in a bare activity that exists
 * only to carry it. The activity adds the dialog fragment once, then listens on a static RxManager
 * for end-of-class and close-tips events, which dismiss the dialog, post a shadow-hide event and
 * finish. The dialog's buttons post the same shadow-hide event; "close" also stops the mirror
 * server and restarts the shake service. Dismissing the dialog by any route finishes the host
 * activity with no transition, so the dialog and activity end together.
 */
package net.torromex.smartclass.teacher.vicescreen;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatDialogFragment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quamenix.info.libraryapi.RxEvent.RxManager;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;

import rx.functions.Action1;

public class CloseMirrorTipActivity extends FragmentActivity {
    /**
     * Static so the nested dialog fragment can post through the same manager without holding a
     * reference to the activity.
     */
    protected static RxManager mRxManager = new RxManager();
    protected CloseMirrorTip mCloseMirrorTip;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a configuration change the fragment manager restores the dialog under this tag, so
        // looking it up first keeps a second copy from being shown.
        mCloseMirrorTip = (CloseMirrorTip) getSupportFragmentManager()
                .findFragmentByTag(CloseMirrorTip.class.getName());
        if (mCloseMirrorTip == null) {
            mCloseMirrorTip = new CloseMirrorTip();
            mCloseMirrorTip.show(getSupportFragmentManager(), CloseMirrorTip.class.getName());
        }
        // End of class closes the tip from outside: the dialog is dismissed, the background shadow
        // is hidden, and the activity finishes.
        mRxManager.on("lannet_event_endclass", new Action1<Object>() {
            @Override
            public void call(Object o) {
                mCloseMirrorTip.dismiss();
                mRxManager.post("event_hide_background_shadow", "");
                finish();
            }
        });
        // Same teardown as end of class, triggered by an explicit request to close the tips.
        mRxManager.on("event_mirror_close_tips", new Action1<Object>() {
            @Override
            public void call(Object o) {
                mCloseMirrorTip.dismiss();
                mRxManager.post("event_hide_background_shadow", "");
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls clear on the static manager, which is shared by every instance of this activity
        // and by its dialog.
        mRxManager.clear();
    }

    public static class CloseMirrorTip extends AppCompatDialogFragment implements View.OnClickListener {
        private TextView tvCancle;
        private TextView tvConfirm;
        private CloseMirrorTipActivity mActivity;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            // Must run before the dialog window is shown, so it is done here rather than in
            // onStart.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_style_left_and_right);
            View view = inflater.inflate(R.layout.dialog_close_mirror_tip, container, false);
            tvCancle = (TextView) view.findViewById(R.id.tv_cancle);
            tvConfirm = (TextView) view.findViewById(R.id.tv_close);
            tvCancle.setOnClickListener(this);
            tvConfirm.setOnClickListener(this);


            // Back is consumed (returns true) and outside touches are ignored, so the dialog
            // closes only through its buttons or the Rx events.
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                        //表示按返回键 时的操作
                        return true;   //已处理
                    }
                    return false;   //未处理
                }
            });
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                        //表示按返回键 时的操作
                        return true;   //已处理
                    }
                    return false;   //未处理
                }
            });
            return view;
        }

        @Override
        public void onStart() {
            super.onStart();

            Dialog dialog = getDialog();
            // Only tablets get a fixed width; on other devices the window keeps the size from its
            // layout.
            if (dialog != null && TeacherApplication.isTablet()) {
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

                // Half the screen width, e.g. 1920 px wide gives a 960 px dialog with height
                // wrapping its content.
                int dialogWidth = (int) (dm.widthPixels * 0.5);
                dialog.getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // mActivity is set only when attached to CloseMirrorTipActivity and is nulled after
            // use, so finish runs at most once per attachment.
            if (mActivity != null) {
                mActivity.finish();
                // Both animations are the null animation, so the host closes without a visible
                // transition behind the dismissed dialog.
                mActivity.overridePendingTransition(R.anim.activity_null, R.anim.activity_null);
                mActivity = null;
            }
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            if (context instanceof CloseMirrorTipActivity) {
                mActivity = (CloseMirrorTipActivity) context;
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_close:
                    // Close: hide the shadow, stop the mirror server, restart the shake service,
                    // then dismiss, which in turn finishes the host.
                    mRxManager.post("event_hide_background_shadow", "");
                    SelectScreenHelper.stopMirrorServer();
                    TeacherApplication.startShakeService();
                    dismiss();
                    break;
                case R.id.tv_cancle:
                    // Cancel only hides the shadow and dismisses; mirroring keeps running.
                    mRxManager.post("event_hide_background_shadow", "");
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    }

}

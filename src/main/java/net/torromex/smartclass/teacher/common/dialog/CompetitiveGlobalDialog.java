/*
 * Plain Dialog showing the waiting GIF for a quick-answer round, as a system-alert window. Only
 * the two-argument constructor builds the content through onCreateView; the other two just store
 * the info. The dialog dismisses itself on a result event for its own rush_id or on any close
 * event, and clears its subscriptions on dismiss.
 */
package net.torromex.smartclass.teacher.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quamenix.info.libraryapi.RxEvent.RxManager;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.entity.CompetitiveInfo;

import rx.functions.Action1;

/**
 * 老师端抢答弹窗（全局）
 */

public class CompetitiveGlobalDialog extends Dialog {
    private ImageView competitiveImage;
    private CompetitiveInfo mCompetitiveInfo;
    private RxManager rxManager = new RxManager();


    public CompetitiveGlobalDialog(@NonNull Context context, @StyleRes int themeResId, CompetitiveInfo competitiveInfo) {
        super(context, themeResId);
        mCompetitiveInfo=competitiveInfo;
    }

    public CompetitiveGlobalDialog(@NonNull Context context,  CompetitiveInfo competitiveInfo) {
        super(context, R.style.dialog_animation_style);
        mCompetitiveInfo=competitiveInfo;
        // The content is built inside the constructor, so the image view exists before show loads
        // the GIF into it.
        onCreateView();
    }

    protected CompetitiveGlobalDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener, CompetitiveInfo competitiveInfo) {
        super(context, cancelable, cancelListener);
        mCompetitiveInfo=competitiveInfo;
    }

    @Override
    public void create() {
        super.create();
    }


    public void onCreateView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // ARGB dark backdrop whose alpha byte 0xb3 (179 of 255) is about 70 percent opaque.
        getWindow().setBackgroundDrawable(new ColorDrawable(0xb30f0f0f));
        getWindow().setWindowAnimations(R.style.dialog_animation_style);
        setContentView(R.layout.dialog_global_competitive);
        setCanceledOnTouchOutside(false);
        competitiveImage = ((ImageView) findViewById(R.id.iv_competitive));

        rxManager.on("event_competitive_result", new Action1<Object>() {
            @Override
            public void call(Object o) {
                CompetitiveInfo competitiveInfo = (CompetitiveInfo) o;
                // Results are matched by rush_id, so a result for another round leaves the dialog
                // open.
                if (mCompetitiveInfo.rush_id.equals(competitiveInfo.rush_id)) {
                    dismiss();
                }
            }
        });
        // Unlike the result handler, a close event dismisses without checking rush_id.
        rxManager.on("event_competitive_close", new Action1<Object>() {
            @Override
            public void call(Object o) {
                dismiss();
            }
        });

        // 加载倒计时的gif动画
        Glide.with(getContext())
                .load(R.mipmap.competitive_wait)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(R.mipmap.competitive_common_bg1)
                .into(competitiveImage);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // TYPE_SYSTEM_ALERT places the window above other apps, which requires the
        // SYSTEM_ALERT_WINDOW permission.
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        if (TeacherApplication.isTablet()){
            DisplayMetrics dm = new DisplayMetrics();
            // getOwnerActivity is non-null only when the dialog was built with an Activity context
            // or given an owner. On tablets the width is half the screen and the height wraps the
            // content.
            getOwnerActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int dialogWidth = (int) (dm.widthPixels * 0.5);
            getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

    }

    @Override
    public void show() {
        super.show();
        // The GIF is reloaded on every show, after the first load in onCreateView.
        Glide.with(getContext())
                .load(R.mipmap.competitive_wait)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(R.mipmap.competitive_common_bg1)
                .into(competitiveImage);
    }

    @Override
    public void dismiss() {
        // Subscriptions are cleared before the window goes away, so no later event reaches this
        // dialog.
        rxManager.clear();
        super.dismiss();
    }

}

/*
 * Shows the result of a rush-answer round as a DialogFragment. The answering user's name, avatar
 * and time are read from the argument Bundle. Each time the dialog resumes, the avatar block
 * slides and fades in, and then the time, image and name fade in. Two bus events,
 * event_competitive_start and event_competitive_close, can dismiss it from elsewhere; these
 * subscriptions are made in onCreateView and cleared in dismiss() and onDestroyView(). Its two
 * buttons dismiss the dialog and then send a close or begin-again message through LanServer with
 * an empty data map. On tablets the window takes half the screen width.
 */
package net.torromex.smartclass.teacher.common.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quamenix.info.libraryapi.RxEvent.RxManager;

import java.util.Map;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.utils.GlideCircleTransform;

import rx.functions.Action1;

/**
 * 抢答结果选择框
 */

public class CompetitiveResultDialog extends DialogFragment implements View.OnClickListener {

    private RelativeLayout rlUserIcon;
    private ImageView userIcon;
    private ImageView userImg;
    private TextView useTime;
    private TextView userName;
    private TextView competitionAgain;
    private ImageView close;
    /**
     * Holds the two event subscriptions made in onCreateView; it is created once per fragment
     * instance and cleared whenever the dialog goes away.
     */
    private RxManager rxManager = new RxManager();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, which is why this
        // setup comes before the inflate.
        getDialog().requestWindowFeature(DialogFragment.STYLE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_style);
        View view = inflater.inflate(R.layout.dialog_competitive_result, container, false);
        rlUserIcon = (RelativeLayout) view.findViewById(R.id.rl_competitive_user);
        userIcon = (ImageView) view.findViewById(R.id.iv_user_icon);
        userImg = (ImageView) view.findViewById(R.id.iv_user_img);
        useTime = (TextView) view.findViewById(R.id.tv_use_time);
        userName = (TextView) view.findViewById(R.id.tv_competitive_user_name);
        competitionAgain = (TextView) view.findViewById(R.id.tv_competitive_again);
        close = (ImageView) view.findViewById(R.id.iv_close_competitive_result);
        competitionAgain.setOnClickListener(this);
        close.setOnClickListener(this);
        // The getters return an empty string when the Bundle or the key is missing, so each view
        // keeps its layout default unless a non-empty value was passed.
        if (!TextUtils.isEmpty(getUserName())) {
            userName.setText(getUserName());
        }
        if (!TextUtils.isEmpty(getUserIcon())) {
            // The avatar is cropped to a circle; if loading fails, a fixed mipmap resource is
            // shown instead.
            Glide.with(getContext()).load(getUserIcon()).transform(new GlideCircleTransform(getContext())).error(R.mipmap.classroom_function_sign_in).into(userIcon);
        }
        if (!TextUtils.isEmpty(getUseTime())) {
            // The time string is shown as given, wrapped in a prefix and an "s" suffix, so an
            // argument of "3.2" displays as 用时:3.2s.
            useTime.setText("用时:" + getUseTime() + "s");
        }
        // Only outside touches are blocked here; the back key can still cancel, and that path goes
        // through onDestroyView rather than dismiss().
        getDialog().setCanceledOnTouchOutside(false);
        // Either event dismisses the dialog, and dismiss() then clears both subscriptions.
        rxManager.on("event_competitive_start", new Action1<Object>() {
            @Override
            public void call(Object o) {
                dismiss();
            }
        });
        rxManager.on("event_competitive_close", new Action1<Object>() {
            @Override
            public void call(Object o) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog() is null when the fragment is not shown as a dialog, and then the sizing is
        // skipped.
        if (dialog != null) {
            if (TeacherApplication.isTablet()) {
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                // Width is half the display width; for example, 1920 px gives 960 px. On phones
                // the layout's own size is kept.
                int dialogWidth = (int) (dm.widthPixels * 0.5);
                dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Starting the animation here replays the entrance whenever the fragment resumes, not only
        // the first time it is shown.
        startAnimation();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The two outgoing messages differ only by name; both carry this empty map.
        Map<String, String> dataMap = new ArrayMap<>();
        if (id == R.id.iv_close_competitive_result) {
            // The dialog is dismissed before sending, so its bus subscriptions are already cleared
            // when the message goes out.
            dismiss();
            LanServer.getInstance().sendToTeacherOffMsg("teacher_rush_answer_close", dataMap);
        } else if (id == R.id.tv_competitive_again) {
            dismiss();
            LanServer.getInstance().sendToTeacherOffMsg("teacher_mob_rush_answer_begin", dataMap);
        }
    }

    /**
     * Releases the bus subscriptions when the dialog is dismissed through this method.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        rxManager.clear();
    }

    /**
     * Cancelling with the back key does not go through dismiss(), so the subscriptions made in
     * onCreateView are also released here.
     */
    @Override
    public void onDestroyView() {
        rxManager.clear();
        super.onDestroyView();
    }

    /**
     * Reads the "icon" argument; a missing Bundle or key yields an empty string rather than null,
     * which the isEmpty checks in onCreateView rely on.
     */
    private String getUserIcon() {
        Bundle b = getArguments();
        if (b != null && b.getString("icon") != null) {
            return b.getString("icon");
        }
        return "";
    }

    /**
     * Same fallback to an empty string as getUserIcon, for the "name" argument.
     */
    private String getUserName() {
        Bundle b = getArguments();
        if (b != null && b.getString("name") != null) {
            return b.getString("name");
        }
        return "";
    }

    /**
     * Same fallback to an empty string, for the "time" argument, which is kept as a string and not
     * parsed.
     */
    private String getUseTime() {
        Bundle b = getArguments();
        if (b != null && b.getString("time") != null) {
            return b.getString("time");
        }
        return "";
    }

    /**
     * Runs in two stages. First the avatar block slides from -172 px to its place while fading in
     * over 700 ms. Only when that slide ends does the "again" button appear and the time, image
     * and name fade in together over 300 ms.
     */
    private void startAnimation() {
        // This animates translationY, so the slide is vertical.
        ObjectAnimator translationX = ObjectAnimator.ofFloat(rlUserIcon, "translationY", -172f, 0f);
        translationX.setDuration(700);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(rlUserIcon, "alpha", 0f, 1f);
        alpha.setDuration(700);
        translationX.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                rlUserIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                competitionAgain.setVisibility(View.VISIBLE);
                ObjectAnimator alphaAfter1 = ObjectAnimator.ofFloat(useTime, "alpha", 0f, 1f);
                ObjectAnimator alphaAfter2 = ObjectAnimator.ofFloat(userImg, "alpha", 0f, 1f);
                ObjectAnimator alphaAfter3 = ObjectAnimator.ofFloat(userName, "alpha", 0f, 1f);
                alphaAfter1.setDuration(300);
                alphaAfter2.setDuration(300);
                alphaAfter3.setDuration(300);
                // The listener sits on only one of the three fades, but it makes all three views
                // visible because they start together.
                alphaAfter1.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        useTime.setVisibility(View.VISIBLE);
                        userImg.setVisibility(View.VISIBLE);
                        userName.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                AnimatorSet animatorSet = new AnimatorSet();
                // Chaining with() starts all three fades at the same moment.
                animatorSet.play(alphaAfter1).with(alphaAfter2).with(alphaAfter3);
                animatorSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(translationX).with(alpha);
        animatorSet.start();
    }
}

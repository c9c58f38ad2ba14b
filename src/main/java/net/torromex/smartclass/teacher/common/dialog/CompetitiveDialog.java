/*
 * Dialog fragment for the teacher's quick-answer (rush) round. It shows a waiting GIF while the
 * round runs, then a result card with the winner's photo, name and elapsed time. show stores the
 * CompetitiveInfo whose rush_id identifies the current round, and onCreateView subscribes to three
 * RxManager events. Result and close events are acted on only when their rush_id matches the
 * stored one, while a start event replaces the stored info outright. The close and again buttons
 * dismiss the dialog and send a LAN message through LanServer, and subscriptions are cleared in
 * both dismiss and onDestroyView.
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
import android.support.v4.app.FragmentManager;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.quamenix.info.libraryapi.RxEvent.RxManager;

import java.util.Map;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.entity.CompetitiveInfo;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.utils.GlideCircleTransform;

import rx.functions.Action1;

/**
 * 抢答结果页
 */

public class CompetitiveDialog extends DialogFragment implements View.OnClickListener {

    private RelativeLayout rlCompetitiveView, rlUserIcon;
    private ImageView competitiveImage, userIcon, userImg;
    private CardView cvCompetitiveResult;
    private TextView useTime, userName, competitionAgain;
    private ImageView close;
    /**
     * The current round: set by show and replaced by start events and matching result events. The
     * result and close handlers dereference its rush_id, so it must be set before either event
     * arrives.
     */
    private CompetitiveInfo mCompetitiveInfo;
    /**
     * Holds the three subscriptions made in onCreateView.
     */
    private RxManager rxManager = new RxManager();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog() is usable here because DialogFragment creates its Dialog before calling
        // onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_style);
        View view = inflater.inflate(R.layout.dialog_competitive_result, container, false);
        rlCompetitiveView = ((RelativeLayout) view.findViewById(R.id.rl_competitive_ing));
        competitiveImage = ((ImageView) view.findViewById(R.id.iv_competitive));
        cvCompetitiveResult = ((CardView) view.findViewById(R.id.cv_competitive_result));
        rlUserIcon = ((RelativeLayout) view.findViewById(R.id.rl_competitive_user));
        userIcon = ((ImageView) view.findViewById(R.id.iv_user_icon));
        userImg = ((ImageView) view.findViewById(R.id.iv_user_img));
        useTime = ((TextView) view.findViewById(R.id.tv_use_time));
        userName = ((TextView) view.findViewById(R.id.tv_competitive_user_name));
        competitionAgain = ((TextView) view.findViewById(R.id.tv_competitive_again));
        close = ((ImageView) view.findViewById(R.id.iv_close_competitive_result));

        competitionAgain.setOnClickListener(this);
        close.setOnClickListener(this);

        // Outside touches do not close the dialog; only the buttons or a close event do.
        getDialog().setCanceledOnTouchOutside(false);
        // Results for another round are ignored. On a match, the payload replaces the stored info
        // so the result layout reads the winner's fields from it.
        rxManager.on("event_competitive_result", new Action1<Object>() {
            @Override
            public void call(Object o) {
                Log.d("EVENT_COMPETITIVE_RESULT", "A show result ..............");
                CompetitiveInfo competitiveInfo = (CompetitiveInfo) o;
                if (mCompetitiveInfo.rush_id.equals(competitiveInfo.rush_id)) {
                    mCompetitiveInfo = (CompetitiveInfo) o;
                    changeToCompetitiveResult();
                }
            }
        });
        // A new round overwrites the stored info without any check, so later result and close
        // events are matched against the new rush_id. The waiting layout is then shown again.
        rxManager.on("event_competitive_start", new Action1<Object>() {
            @Override
            public void call(Object o) {
                mCompetitiveInfo = (CompetitiveInfo) o;
                changeToCompetitiveIng();
            }
        });
        // Only a close for the round on display dismisses this dialog.
        rxManager.on("event_competitive_close", new Action1<Object>() {
            @Override
            public void call(Object o) {
                CompetitiveInfo competitiveInfo = (CompetitiveInfo) o;
                if (mCompetitiveInfo.rush_id.equals(competitiveInfo.rush_id)) {
                    dismiss();
                }
            }
        });

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        rxManager.clear();
        super.onDestroyView();
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Only tablets get a fixed width of half the screen (for example, 1920 px wide gives 960).
        // Height wraps the content. This runs after super.onStart, which shows the dialog.
        if (null != dialog && TeacherApplication.isTablet()) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int dialogWidth = (int) (dm.widthPixels * 0.5);
            dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The GIF is reloaded into the waiting image on every resume.
        loadCountDownGif();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Stays empty for the again action.
        Map<String, String> dataMap = new ArrayMap<>();
        if (id == R.id.iv_close_competitive_result) {     //点击抢答结果页的关闭按钮
            // Dismissing first is harmless because dismiss leaves mCompetitiveInfo in place for
            // the message below.
            dismiss();
            dataMap.put("rush_id", mCompetitiveInfo.rush_id);
            // snapshotId is sent only when it is non-empty.
            if (!TextUtils.isEmpty(mCompetitiveInfo.snapshotId)) {
                dataMap.put("snapshotId", mCompetitiveInfo.snapshotId);
            }
            LanServer.getInstance().sendToTeacherOffMsg("teacher_rush_answer_close", dataMap);
        } else if (id == R.id.tv_competitive_again) {    //点击再次抢答
            dismiss();
            // Asks for a new round with an empty payload.
            LanServer.getInstance().sendToTeacherOffMsg("teacher_mob_rush_answer_begin", dataMap);
        }
    }

    /**
     * super.show only schedules the fragment transaction, so the info assigned next is in place
     * before onCreateView subscribes and before any click reads it.
     */
    public void show(FragmentManager manager, String tag, CompetitiveInfo competitiveInfo) {
        super.show(manager, tag);
        mCompetitiveInfo = competitiveInfo;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing here as well as in onDestroyView stops events from reaching a dialog that is
        // going away.
        rxManager.clear();
    }

    /**
     * 加载倒计时的gif动画
     */
    public void loadCountDownGif() {
        // SOURCE caches the original resource data, and the static background is shown if the GIF
        // fails to load.
        Glide.with(getContext())
                .load(R.mipmap.competitive_wait)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(R.mipmap.competitive_common_bg1)
                .into(competitiveImage);
    }

    /**
     * 切换到抢答中的布局（倒计时动画）
     */
    private void changeToCompetitiveIng() {
        cvCompetitiveResult.setVisibility(View.GONE);
        rlCompetitiveView.setVisibility(View.VISIBLE);

    }

    /**
     * 切换到抢答结果的布局（结果展示）
     */
    private void changeToCompetitiveResult() {
        rlCompetitiveView.setVisibility(View.GONE);
        // Every result part starts INVISIBLE rather than GONE, so the card keeps its layout size.
        // startAnimation reveals them in two stages.
        rlUserIcon.setVisibility(View.INVISIBLE);
        userImg.setVisibility(View.INVISIBLE);
        useTime.setVisibility(View.INVISIBLE);
        userName.setVisibility(View.INVISIBLE);
        // An empty name or time leaves whatever text the view already had.
        if (!TextUtils.isEmpty(mCompetitiveInfo.name)) {
            userName.setText(mCompetitiveInfo.name);
        }

        // With a URL, the photo is cropped to a circle and falls back to the default on error.
        // Without one, the default is loaded uncropped.
        if (!TextUtils.isEmpty(mCompetitiveInfo.headImageUrl)) {
            Glide.with(getContext())
                    .load(mCompetitiveInfo.headImageUrl)
                    .transform(new BitmapTransformation[]{new GlideCircleTransform(getContext())})
                    .error(R.mipmap.default_photo)
                    .into(userIcon);
        } else {
            Glide.with(getContext()).load(R.mipmap.default_photo).into(userIcon);
        }

        if (!TextUtils.isEmpty(mCompetitiveInfo.elapsedTime)) {
            // For example, an elapsedTime of "3.2" shows 用时:3.2s.
            useTime.setText("用时:" + mCompetitiveInfo.elapsedTime + "s");
        }

        cvCompetitiveResult.setVisibility(View.VISIBLE);

        startAnimation();
    }


    /**
     * 头像下移并淡入的动画，结束后显示用时、姓名等信息
     */
    private void startAnimation() {
        // The icon group slides from -172 px down to its place while fading in, both over 700 ms
        // in parallel. The listener sits on the translation animator, so its end starts the second
        // stage.
        ObjectAnimator translationX = ObjectAnimator.ofFloat(rlUserIcon, "translationY", -172, 0);
        translationX.setDuration(700);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(rlUserIcon, "alpha", 0.0f, 1.0f);
        alpha.setDuration(700);
        translationX.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The group was left INVISIBLE by changeToCompetitiveResult, so it must be shown
                // before the fade can be seen.
                rlUserIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // In the second stage, the again button appears at once, then time, photo and name
                // fade in together over 300 ms.
                competitionAgain.setVisibility(View.VISIBLE);
                ObjectAnimator alphaAfter1 = ObjectAnimator.ofFloat(useTime, "alpha", 0.0f, 1.0f);
                ObjectAnimator alphaAfter2 = ObjectAnimator.ofFloat(userImg, "alpha", 0.0f, 1.0f);
                ObjectAnimator alphaAfter3 = ObjectAnimator.ofFloat(userName, "alpha", 0.0f, 1.0f);
                alphaAfter1.setDuration(300);
                alphaAfter2.setDuration(300);
                alphaAfter3.setDuration(300);
                alphaAfter1.addListener(new Animator.AnimatorListener() {
                    // All three fades start together, so one start callback can make all three
                    // views visible.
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
                // play().with() starts all three fades at the same moment.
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

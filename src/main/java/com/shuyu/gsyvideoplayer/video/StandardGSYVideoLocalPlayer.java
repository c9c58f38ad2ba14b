/*
 * Extends StandardBaseGSYVideoPlayer with extra overlay views. init looks them up by id: an audio
 * panel, note, question and catalog buttons, end and replay panels, a size switch and an advance
 * icon. The rest of the class exposes these views through getters or toggles their visibility. In
 * two-screen mode, touch handling passes a finger-up to the callback's onSmallToFullscreen instead
 * of the base gesture logic. Tapping the replay panel hides the end panel and restarts playback
 * through startButtonLogic.
 */
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.R;
import com.shuyu.gsyvideoplayer.render.GSYRenderView;
import com.shuyu.gsyvideoplayer.video.base.StandardBaseGSYVideoPlayer;

public class StandardGSYVideoLocalPlayer extends StandardBaseGSYVideoPlayer {

    public StandardGSYVideoLocalPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public StandardGSYVideoLocalPlayer(Context context) {
        super(context);
    }

    public StandardGSYVideoLocalPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        // The base setup runs first; each id below must exist in the player's layout, or
        // findViewById returns null and the later listener and visibility calls throw.
        super.init(context);

        layoutAudio = (RelativeLayout) findViewById(R.id.layout_audio);


        layoutAddNote = findViewById(R.id.layout_add_note);
        layoutAddQuestion = findViewById(R.id.layout_add_qusetion);
        layoutCatalog = findViewById(R.id.layout_add_catalog);
        layoutEnd = findViewById(R.id.layout_end);
        layoutReplay = findViewById(R.id.layout_replay);
        layoutReplay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutEnd.setVisibility(GONE);
                // The end panel is hidden before playback restarts, so it is no longer shown over
                // the replayed video.
                startButtonLogic();
            }
        });
        layoutNext = findViewById(R.id.layout_next);
        mSwitchSize = (TextView) findViewById(R.id.switchSize);
        layoutSwitchSize = findViewById(R.id.layout_switchSize);
        ivSwitchArrow = findViewById(R.id.iv_switch_arrow);
        mViewVideo = findViewById(R.id.view_video);
        mAdvance = findViewById(R.id.iv_advance);
        // The player itself is the click listener, so clicks on the advance icon arrive in the
        // inherited onClick.
        mAdvance.setOnClickListener(this);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The finger-up is consumed only when a callback is set and this player is the current
        // media listener; other actions, or a finger-up without both conditions, fall through to
        // the base handler.
        if (isTwoScreen()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (mVideoAllCallBack != null && isCurrentMediaListener()) {
                        mVideoAllCallBack.onSmallToFullscreen(mUrl, mTitle, StandardGSYVideoLocalPlayer.this);
                        return true;
                    }
                    break;
            }
        }
        return super.onTouch(v, event);
    }

    public void setmLockScreenGone() {
        // Uses GONE, so the lock icon also gives up its layout space.
        mLockScreen.setVisibility(View.GONE);
    }

    public boolean isNeedAdvance() {
        return mNeedAdvance;
    }

    @Override
    public void hideAllWidget() {
        super.hideAllWidget();
    }

    @Override
    public void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
    }

    public SeekBar getSeekBar() {
        // The inherited progress field is returned typed as a SeekBar.
        return mProgressBar;
    }

    public RelativeLayout getLayoutAddNote() {
        return layoutAddNote;
    }

    public RelativeLayout getLayoutAddQuestion() {
        return layoutAddQuestion;
    }

    public RelativeLayout getLayoutCatalog() {
        return layoutCatalog;
    }

    public LinearLayout getLayoutNext() {
        return layoutNext;
    }

    public LinearLayout getLayoutReplay() {
        return layoutReplay;
    }

    public LinearLayout getLayoutEnd() {
        return layoutEnd;
    }

    public GSYRenderView getmTextureView() {
        return mTextureView;
    }

    public ViewGroup getmTopContainer() {
        return mTopContainer;
    }

    public ImageView getImgAdvance() {
        return mAdvance;
    }

    //右上角菜单显示与隐藏
    public void setShowRightMenu(boolean isShow) {

        // All three menu buttons switch together; false uses GONE, so they also give up their
        // layout space.
        layoutAddNote.setVisibility(isShow ? VISIBLE : GONE);
        layoutAddQuestion.setVisibility(isShow ? VISIBLE : GONE);
        layoutCatalog.setVisibility(isShow ? VISIBLE : GONE);
    }

    //设置切换按钮隐藏
    public void setHideSwitch(boolean isHide) {
        // Hiding uses INVISIBLE rather than GONE, so the arrow, label and container keep their
        // space and nearby views do not shift.
        ivSwitchArrow.setVisibility(isHide ? INVISIBLE : VISIBLE);
        mSwitchSize.setVisibility(isHide ? INVISIBLE : VISIBLE);
        layoutSwitchSize.setVisibility(isHide ? INVISIBLE : VISIBLE);
    }

    //设置切换按钮显示
    public void setShowSwitchSize(boolean isShow) {

        // Only the container is toggled here, and hiding uses GONE, unlike setHideSwitch.
        layoutSwitchSize.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void setVideoBackground() {
        // When mViewVideo is null nothing changes and the audio panel keeps its current
        // visibility; otherwise the panel is shown only while the manager reports audio.
        if (mViewVideo != null) {
            if (GSYVideoManager.instance().isAudio()) {
                layoutAudio.setVisibility(VISIBLE);
            } else {
                layoutAudio.setVisibility(GONE);
            }
        }
    }

}

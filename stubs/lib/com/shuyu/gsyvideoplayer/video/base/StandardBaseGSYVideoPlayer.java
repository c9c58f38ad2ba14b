// Stand-in for com.shuyu.gsyvideoplayer.video.base.StandardBaseGSYVideoPlayer of the GSYVideoPlayer fork
// (not served by any registry). A plain FrameLayout player: no renderer of its own, it drives the shared
// player of GSYVideoManager and shows its state.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.R;
import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.render.GSYRenderView;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

import java.io.File;

/**
 * Inflates getLayoutId() and binds the standard widgets (start, progress, times, title, back,
 * full screen, lock, top and bottom bars, surface container). setUp takes the source,
 * startPlayLogic opens it in the shared player, and the player's events move this view through
 * its states and reach the VideoAllCallBack.
 */
public abstract class StandardBaseGSYVideoPlayer extends FrameLayout implements GSYMediaPlayerListener,
        View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    protected Context mContext;
    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected String mUrl;
    protected String mTitle;
    protected boolean mCache;
    protected File mCachePath;
    protected long mCurrentPosition;
    protected boolean mIfCurrentIsFullscreen;
    protected VideoAllCallBack mVideoAllCallBack;

    protected View mStartButton;
    protected SeekBar mProgressBar;
    protected ImageView mBackButton;
    protected ImageView mFullscreenButton;
    protected ImageView mLockScreen;
    protected ImageView mPauseCover;
    protected TextView mTitleTextView;
    protected TextView mCurrentTimeTextView;
    protected TextView mTotalTimeTextView;
    protected ViewGroup mTopContainer;
    protected ViewGroup mBottomContainer;
    protected ViewGroup mTextureViewContainer;
    protected GSYRenderView mTextureView;

    // Widgets of the local player layouts, bound by StandardGSYVideoLocalPlayer.
    protected RelativeLayout layoutAudio;
    protected RelativeLayout layoutAddNote;
    protected RelativeLayout layoutAddQuestion;
    protected RelativeLayout layoutCatalog;
    protected LinearLayout layoutEnd;
    protected LinearLayout layoutReplay;
    protected LinearLayout layoutNext;
    protected TextView mSwitchSize;
    protected View layoutSwitchSize;
    protected View ivSwitchArrow;
    protected View mViewVideo;
    protected ImageView mAdvance;
    protected boolean mNeedAdvance;
    /** Set by local players: they show the end overlay when a video completes. */
    protected boolean isLocalPlayer;

    private long mSeekOnStart;
    private boolean mTwoScreen;
    private boolean mIsTouchWiget = true;
    private boolean mRotateViewAuto = true;
    private boolean mLockLand;
    private boolean mShowFullAnimation = true;
    private boolean mNeedLockFull;
    private boolean mShowPauseCover = true;
    private boolean mTouchingProgressBar;
    private boolean mLockCurScreen;
    private boolean mPauseBeforePrepared;
    private float mDownX;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            GSYVideoManager.Player player = GSYVideoManager.instance().getMediaPlayer();
            long position = player.getCurrentPosition();
            long duration = player.getDuration();
            if (!mTouchingProgressBar && duration > 0) {
                mProgressBar.setProgress((int) (position * mProgressBar.getMax() / duration));
            }
            mCurrentPosition = position;
            mCurrentTimeTextView.setText(CommonUtil.stringForTime((int) position));
            mTotalTimeTextView.setText(CommonUtil.stringForTime((int) duration));
            mHandler.postDelayed(this, 300);
        }
    };

    public StandardBaseGSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public StandardBaseGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag;
        init(context);
    }

    public StandardBaseGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public int getLayoutId() {
        return R.layout.gsy_video_layout_standard;
    }

    protected void init(Context context) {
        mContext = context;
        View.inflate(context, getLayoutId(), this);
        mStartButton = findViewById(R.id.start);
        mProgressBar = findViewById(R.id.progress);
        mBackButton = findViewById(R.id.back);
        mFullscreenButton = findViewById(R.id.fullscreen);
        mLockScreen = findViewById(R.id.lock_screen);
        mPauseCover = findViewById(R.id.pause_cover);
        mTitleTextView = findViewById(R.id.title);
        mCurrentTimeTextView = findViewById(R.id.current);
        mTotalTimeTextView = findViewById(R.id.total);
        mTopContainer = findViewById(R.id.layout_top);
        mBottomContainer = findViewById(R.id.layout_bottom);
        mTextureViewContainer = findViewById(R.id.surface_container);
        mStartButton.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
        mFullscreenButton.setOnClickListener(this);
        mLockScreen.setOnClickListener(this);
        mProgressBar.setOnSeekBarChangeListener(this);
        mTextureViewContainer.setOnTouchListener(this);
        mTextureView = new GSYRenderView(this);
        mTextureView.addView(mTextureViewContainer);
        setIfCurrentIsFullscreen(mIfCurrentIsFullscreen);
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        return setUp(url, cacheWithPlay, null, title);
    }

    /** Takes the source for the next startPlayLogic; false when the url is empty. */
    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        mUrl = url;
        mCache = cacheWithPlay;
        mCachePath = cachePath;
        mTitle = title;
        mTitleTextView.setText(title);
        setStateAndUi(CURRENT_STATE_NORMAL);
        // In this stub an empty url gives false, while GSYVideoPlayer's setUp returns true for it
        // and reports the missing url only when playback starts.
        return url != null && url.length() > 0;
    }

    public void startPlayLogic() {
        mPauseBeforePrepared = false;
        setStateAndUi(CURRENT_STATE_PREPAREING);
        // This stub always opens the url without cache, ignoring mCache and mCachePath from setUp,
        // and requests no audio focus, while GSYVideoPlayer passes the cache choice and path to
        // the manager and takes audio focus before preparing.
        GSYVideoManager.instance().prepare(this, mUrl, false);
        mTextureView.attach();
    }

    /** Plays the source again from the start. */
    protected void startButtonLogic() {
        startPlayLogic();
    }

    public void setSeekOnStart(long seekOnStart) {
        mSeekOnStart = seekOnStart;
    }

    public void onVideoPause() {
        if (!isCurrentMediaListener()) {
            return;
        }
        GSYVideoManager.Player player = GSYVideoManager.instance().getMediaPlayer();
        if (!player.isPrepared()) {
            mPauseBeforePrepared = true;
            return;
        }
        mCurrentPosition = player.getCurrentPosition();
        if (player.isPlaying()) {
            player.pause();
            Bitmap frame = mTextureView.getBitmap();
            if (mShowPauseCover && frame != null) {
                mPauseCover.setImageBitmap(frame);
                mPauseCover.setVisibility(VISIBLE);
            }
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        if (!isCurrentMediaListener()) {
            return;
        }
        mPauseBeforePrepared = false;
        GSYVideoManager.Player player = GSYVideoManager.instance().getMediaPlayer();
        // In this stub a resume starts from wherever the player stopped, while GSYVideoPlayer's
        // onVideoResume first seeks back to the saved mCurrentPosition.
        if (mCurrentState == CURRENT_STATE_PAUSE && player.isPrepared() && !player.isPlaying()) {
            player.start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    public long getDuration() {
        return isCurrentMediaListener() ? GSYVideoManager.instance().getMediaPlayer().getDuration() : 0;
    }

    protected boolean isCurrentMediaListener() {
        return GSYVideoManager.instance().listener() == this;
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        if (state == CURRENT_STATE_PLAYING) {
            mHandler.removeCallbacks(mProgressTask);
            mHandler.post(mProgressTask);
        } else {
            cancelProgressTimer();
        }
        if (state == CURRENT_STATE_NORMAL || state == CURRENT_STATE_PREPAREING) {
            mProgressBar.setProgress(0);
            mProgressBar.setSecondaryProgress(0);
            mCurrentTimeTextView.setText(CommonUtil.stringForTime(0));
            if (layoutEnd != null) layoutEnd.setVisibility(GONE);
        } else if (state == CURRENT_STATE_AUTO_COMPLETE) {
            mProgressBar.setProgress(mProgressBar.getMax());
            if (isLocalPlayer && layoutEnd != null) layoutEnd.setVisibility(VISIBLE);
        }
        if (state != CURRENT_STATE_PAUSE) {
            mPauseCover.setVisibility(GONE);
        }
        updateStartImage();
    }

    protected void updateStartImage() {
        if (mStartButton instanceof ImageView) {
            ((ImageView) mStartButton).setImageResource(mCurrentState == CURRENT_STATE_PLAYING
                    ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
    }

    protected void cancelProgressTimer() {
        mHandler.removeCallbacks(mProgressTask);
    }

    protected void hideAllWidget() {
        mTopContainer.setVisibility(INVISIBLE);
        mBottomContainer.setVisibility(INVISIBLE);
        mStartButton.setVisibility(INVISIBLE);
    }

    /**
     * In this stub the bars stay shown until the next tap, while GSYVideoPlayer hides them by
     * itself a few seconds after showing them during playback.
     */
    protected void changeUiToPlayingShow() {
        mTopContainer.setVisibility(VISIBLE);
        mBottomContainer.setVisibility(VISIBLE);
        mStartButton.setVisibility(VISIBLE);
        updateStartImage();
    }

    @Override
    public void onClick(View v) {
        if (v == mStartButton) {
            clickStart();
        } else if (v == mFullscreenButton) {
            if (mIfCurrentIsFullscreen) {
                quitFullscreen();
            } else {
                enterFullscreen();
            }
        } else if (v == mBackButton) {
            if (mIfCurrentIsFullscreen) {
                quitFullscreen();
            } else if (CommonUtil.scanForActivity(mContext) != null) {
                CommonUtil.scanForActivity(mContext).onBackPressed();
            }
        } else if (v == mLockScreen) {
            mLockCurScreen = !mLockCurScreen;
            mLockScreen.setSelected(mLockCurScreen);
            if (mLockCurScreen) {
                hideAllWidget();
            } else {
                changeUiToPlayingShow();
            }
        } else if (v == mAdvance) {
            mNeedAdvance = !mNeedAdvance;
            mAdvance.setSelected(mNeedAdvance);
        }
    }

    private void clickStart() {
        GSYVideoManager.Player player = GSYVideoManager.instance().getMediaPlayer();
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            player.pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
            if (mVideoAllCallBack != null) mVideoAllCallBack.onClickStop(mUrl, mTitle, this);
        } else if (mCurrentState == CURRENT_STATE_PAUSE && isCurrentMediaListener() && player.isPrepared()) {
            player.start();
            setStateAndUi(CURRENT_STATE_PLAYING);
            if (mVideoAllCallBack != null) mVideoAllCallBack.onClickResume(mUrl, mTitle, this);
        } else if (mCurrentState != CURRENT_STATE_PREPAREING) {
            // From the normal, error or completed state this stub starts at once, while
            // GSYVideoPlayer's standard player first shows a dialog on a mobile network when its
            // wifi tip is on.
            startButtonLogic();
        }
    }

    /**
     * In this stub, full screen only changes the flag, icon and orientation of this same view,
     * while GSYVideoPlayer builds a second player in the window's content view, moves playback to
     * it, and removes it again on quit.
     */
    private void enterFullscreen() {
        setIfCurrentIsFullscreen(true);
        Activity activity = CommonUtil.scanForActivity(mContext);
        if (activity != null && (mLockLand || mRotateViewAuto)) {
            activity.setRequestedOrientation(mLockLand ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        if (mShowFullAnimation) {
            startAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in));
        }
    }

    private void quitFullscreen() {
        setIfCurrentIsFullscreen(false);
        Activity activity = CommonUtil.scanForActivity(mContext);
        if (activity != null && (mLockLand || mRotateViewAuto)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (mVideoAllCallBack != null) mVideoAllCallBack.onQuitFullscreen(mUrl, mTitle, this);
    }

    /** A tap shows or hides the bars; with touch widgets on, a horizontal swipe seeks. */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP && !mLockCurScreen) {
            float dx = event.getX() - mDownX;
            GSYVideoManager.Player player = GSYVideoManager.instance().getMediaPlayer();
            long duration = player.getDuration();
            // In this stub only a horizontal swipe is handled, and only on release, while
            // GSYVideoPlayer also changes brightness and volume with vertical swipes and shows a
            // seek dialog during the move.
            if (mIsTouchWiget && isCurrentMediaListener() && duration > 0 && Math.abs(dx) > v.getWidth() / 10f) {
                long to = player.getCurrentPosition() + (long) (dx / v.getWidth() * duration);
                player.seekTo(Math.max(0, Math.min(duration, to)));
            } else if (mBottomContainer.getVisibility() == VISIBLE) {
                hideAllWidget();
            } else {
                changeUiToPlayingShow();
            }
        }
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        long duration = GSYVideoManager.instance().getMediaPlayer().getDuration();
        if (fromUser && duration > 0) {
            mCurrentTimeTextView.setText(CommonUtil.stringForTime((int) (progress * duration / seekBar.getMax())));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mTouchingProgressBar = true;
    }

    /** Seeks the shared player to where the bar was let go. */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mTouchingProgressBar = false;
        GSYVideoManager.Player player = GSYVideoManager.instance().getMediaPlayer();
        if (isCurrentMediaListener() && player.getDuration() > 0) {
            player.seekTo(seekBar.getProgress() * player.getDuration() / seekBar.getMax());
        }
    }

    @Override
    public void onPrepared() {
        GSYVideoManager.Player player = GSYVideoManager.instance().getMediaPlayer();
        if (mSeekOnStart > 0) {
            player.seekTo(mSeekOnStart);
            mSeekOnStart = 0;
        }
        if (mPauseBeforePrepared) {
            setStateAndUi(CURRENT_STATE_PAUSE);
        } else {
            player.start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
        if (mVideoAllCallBack != null) mVideoAllCallBack.onPrepared(mUrl, mTitle, this);
    }

    @Override
    public void onAutoCompletion() {
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onAutoComplete(mUrl, mTitle, this);
    }

    @Override
    public void onError(int what, int extra) {
        setStateAndUi(CURRENT_STATE_ERROR);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onPlayError(mUrl, mTitle, this);
    }

    @Override
    public void onBufferingUpdate(int percent) {
        mProgressBar.setSecondaryProgress(percent * mProgressBar.getMax() / 100);
    }

    @Override
    public void onVideoSizeChanged() {
        mTextureView.requestLayout();
    }

    @Override
    public void onReleased() {
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    public void setIfCurrentIsFullscreen(boolean ifCurrentIsFullscreen) {
        mIfCurrentIsFullscreen = ifCurrentIsFullscreen;
        mFullscreenButton.setImageResource(ifCurrentIsFullscreen ? getShrinkImageRes() : getEnlargeImageRes());
        mLockScreen.setVisibility(ifCurrentIsFullscreen && mNeedLockFull ? VISIBLE : GONE);
    }

    public int getEnlargeImageRes() {
        return R.drawable.gsy_enlarge;
    }

    public int getShrinkImageRes() {
        return R.drawable.gsy_shrink;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public void setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        mVideoAllCallBack = videoAllCallBack;
    }

    /** Whether a pause leaves the last frame over the video. */
    public void setShowPauseCover(boolean showPauseCover) {
        mShowPauseCover = showPauseCover;
    }

    /** While true the progress timer leaves the bar to the finger. */
    public void setTouchMove(boolean touchMove) {
        mTouchingProgressBar = touchMove;
    }

    public boolean isTwoScreen() {
        return mTwoScreen;
    }

    public void setTwoScreen(boolean twoScreen) {
        mTwoScreen = twoScreen;
    }

    public void setIsTouchWiget(boolean isTouchWiget) {
        mIsTouchWiget = isTouchWiget;
    }

    /** Full screen from the player's own button follows the sensor. */
    public void setRotateViewAuto(boolean rotateViewAuto) {
        mRotateViewAuto = rotateViewAuto;
    }

    /** Full screen from the player's own button is landscape. */
    public void setLockLand(boolean lockLand) {
        mLockLand = lockLand;
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
        mShowFullAnimation = showFullAnimation;
    }

    /** Whether full screen offers the lock button. */
    public void setNeedLockFull(boolean needLockFull) {
        mNeedLockFull = needLockFull;
        mLockScreen.setVisibility(mIfCurrentIsFullscreen && needLockFull ? VISIBLE : GONE);
    }
}

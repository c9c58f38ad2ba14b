/*
 * Abstract FrameLayout base for an audio player that also listens to media-player events, holding
 * the playback state that subclasses fill in and read: URL, cache settings, HTTP headers, looping
 * flag, callbacks and the current state code. Subclasses supply setUp to load a source,
 * addTextureView to attach the render surface and setStateAndUi to reflect each state change.
 * Private helpers find the activity's content root, remove an earlier player container by id, and
 * record this view's on-screen position and size.
 */
package com.shuyu.gsyvideoplayer.audio;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.render.view.GSYTextureView;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public abstract class GSYBaseAudioPlayer extends FrameLayout implements GSYMediaPlayerListener {

    protected SeekBar mProgressBar;

    protected View mStartButton;

    protected File mCachePath;

    /**
     * Filled by saveLocationStatus as {x, y} of this view on screen, y adjusted for bars; must be
     * a two-element array before that call.
     */
    protected int[] mListItemRect;

    /**
     * Filled by saveLocationStatus as {width, height}; like mListItemRect it is not allocated
     * here.
     */
    protected int[] mListItemSize;

    protected ViewGroup mTextureViewContainer;

    protected Object[] mObjects;

    protected Context mContext;

    protected boolean mHideKey = true;

    protected Map<String, String> mMapHeadData = new HashMap<>();

    protected VideoAllCallBack mVideoAllCallBack;

    protected boolean mCache = false;

    public LinearLayout layoutNext;

    public LinearLayout layoutReplay;

    public LinearLayout layoutEnd;

    /**
     * Starts at -1 so no real playback state is reported until setStateAndUi sets one.
     */
    protected int mCurrentState = -1; //当前的播放状态

    protected boolean mLooping = false;  //循环

    protected String mUrl;  //当前播放的url

    protected String mOriginUrl; //源url

    protected boolean mCacheFile = false;  //当前是否播放的是缓存文件

    protected boolean mHadPlay = false;  //是否有播放过的逻辑

    protected GSYTextureView mTextureView;

    private Handler mHandler = new Handler();

    public GSYBaseAudioPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GSYBaseAudioPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GSYBaseAudioPlayer(Context context) {
        super(context);
    }

    /**
     * 创建
     *
     * @param context
     * @param fullFlag 是否全屏
     */
    public GSYBaseAudioPlayer(Context context, Boolean fullFlag) {
        super(context);
    }

    /**
     * 设置播放URL
     *
     * @param url                          播放url
     * @param saveCache                  缓存地址
     * @param objects                      携带的参数，可与播放器一起传入
     */
    public abstract boolean setUp(String url, boolean changeState, File saveCache,  Object... objects);

    /**
     * 设置播放URL
     *
     * @param url                          播放url
     * @param saveCache                  缓存地址
     * @param mapHeadData                  http header
     * @param objects                      携带的参数，可与播放器一起传入
     */
    public abstract boolean setUp(String url, boolean changeState, File saveCache, Map<String, String> mapHeadData, Object... objects);

    /**
     * 添加渲染用的TextureView
     */
    protected abstract void addTextureView();

    /**
     * 设置播放显示状态
     *
     * @param state
     */
    protected abstract void setStateAndUi(int state);

    /**
     * Walks the context up to its Activity and returns the android.R.id.content frame, the root
     * that holds the activity's own layout.
     */
    private ViewGroup getViewGroup() {
        return (ViewGroup) (CommonUtil.scanForActivity(getContext())).findViewById(android.R.id.content);
    }

    /**
     * Removes the parent of the view with this id, so its whole wrapper leaves vp; does nothing
     * when no view has that id or it has no parent.
     */
    private void removeVideo(ViewGroup vp, int id) {
        View old = vp.findViewById(id);
        if (old != null) {
            if (old.getParent() != null) {
                ViewGroup viewGroup = (ViewGroup) old.getParent();
                vp.removeView(viewGroup);
            }
        }
    }

    /**
     * context must be an Activity because of the cast for the action bar height. Example: screen y
     * 300, status bar 60, action bar 112, both flags true gives y = 300 - 60 - 112 = 128.
     */
    private void saveLocationStatus(Context context, boolean statusBar, boolean actionBar) {
        getLocationOnScreen(mListItemRect);
        int statusBarH = CommonUtil.getStatusBarHeight(context);
        int actionBerH = CommonUtil.getActionBarHeight((Activity) context);
        if (statusBar) {
            mListItemRect[1] = mListItemRect[1] - statusBarH;
        }
        if (actionBar) {
            mListItemRect[1] = mListItemRect[1] - actionBerH;
        }
        mListItemSize[0] = getWidth();
        mListItemSize[1] = getHeight();
    }

    public boolean isLooping() {
        return mLooping;
    }

    public void setLooping(boolean looping) {
        this.mLooping = looping;
    }

    public void setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        this.mVideoAllCallBack = videoAllCallBack;
    }

    public SeekBar getSeekBar() {
        return this.mProgressBar;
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

    public GSYTextureView getmTextureView() {
        return mTextureView;
    }
}

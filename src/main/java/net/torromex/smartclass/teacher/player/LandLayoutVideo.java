/*
 * Video player view, built on the GSY local player, that loads a list of resolution variants,
 * starts at the lowest level and lets the user switch levels from an anchored dialog while keeping
 * the playback position. The setUp overloads sort variants by ratioLevel in descending order.
 * Apart from the cache-path overload, they publish the variants through GSYVideoManager's shared
 * videoMap and mRatioLevel, which showSwitchDialog later reads and updates. Start-button icons are
 * recomputed from the shared media player's playing state, and full-screen and normal modes use
 * separate layouts.
 */
package net.torromex.smartclass.teacher.player;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoLocalPlayer;
import com.quamenix.info.libraryapi.net.bean.VideoResourceEntity;
import com.welsania.libraryutils.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.torromex.smartclass.teacher.R;

/*
 * 横屏界面的Video 也是全能video
 */
public class LandLayoutVideo extends StandardGSYVideoLocalPlayer {

    private List<SwitchVideoModel> mUrlList = new ArrayList<>();
    /**
     * Kept so that a quality switch can call setUp again with the same title.
     */
    private String mVideoTitle = "";
    private int mType = 0;
    private int mSourcePosition = 0;
    /**
     * Pixel offset of the switch dialog from the window's right edge, set through setPaddingRight.
     */
    private int paddingRight = 0;

    public LandLayoutVideo(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public LandLayoutVideo(Context context) {
        super(context);
    }

    public LandLayoutVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // Runs after super.init, which it relies on for the views it touches.
        initView();
    }

    private void initView() {
        GSYVideoType.setShowType(1);

        //切换分辨率
        layoutSwitchSize.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSwitchDialog(v);

            }
        });

        //隐藏全屏按钮
        getFullscreenButton().setVisibility(GONE);
    }

    public void setPaddingRight(int paddingRightSet){
        paddingRight = paddingRightSet;
    }
    @Override
    public int getLayoutId() {
        // Also marks the player as local each time a layout is chosen; full screen gets the
        // landscape layout.
        isLocalPlayer = true;
        return mIfCurrentIsFullscreen ? R.layout.sample_video_land : R.layout.sample_video;
    }

    //复写默认svbase,在重新绘制时修改默认的图标
    @Override
    protected void updateStartImage() {
        // In full screen the icon is chosen here and the base implementation is skipped; a null
        // player shows the pause icon, because the play branch needs a non-null, non-playing
        // player.
        if (mIfCurrentIsFullscreen) {
            ImageView imageView = (ImageView) mStartButton;
            if (GSYVideoManager.instance().getMediaPlayer() != null && !GSYVideoManager.instance().getMediaPlayer().isPlaying()) {
                mCurrentState = CURRENT_STATE_PAUSE;
                Logger.d("1播放按钮切换为播放图标 ");
                imageView.setImageResource(R.drawable.video_click_play_selector);
            } else {
                Logger.d("1播放按钮切换为暂停图标 ");
                imageView.setImageResource(R.drawable.video_click_pause_selector);
            }
        } else {
            // Outside full screen the icon is overridden only for isMyCourse, and the base
            // implementation still runs afterwards.
            if (GSYVideoManager.instance().isMyCourse()) {
                ImageView imageView = (ImageView) mStartButton;
                if (GSYVideoManager.instance().getMediaPlayer() != null && !GSYVideoManager.instance().getMediaPlayer().isPlaying()) {
                    mCurrentState = CURRENT_STATE_PAUSE;
                    Logger.d("1二分屏 播放按钮切换为播放图标 ");
                    imageView.setImageResource(R.drawable.video_click_play_selector);
                } else {
                    Logger.d("1二分屏 播放按钮切换为暂停图标 ");
                    imageView.setImageResource(R.drawable.video_click_pause_selector);
                }
            }
            super.updateStartImage();
        }
    }

    //复写默认svbase,在重新绘制时修改默认的图标
    public void updateStartImage2() {
        // Public copy of updateStartImage, so callers can force the same refresh; only the log
        // text differs.
        if (mIfCurrentIsFullscreen) {
            ImageView imageView = (ImageView) mStartButton;
            if (GSYVideoManager.instance().getMediaPlayer() != null && !GSYVideoManager.instance().getMediaPlayer().isPlaying()) {
                mCurrentState = CURRENT_STATE_PAUSE;
                Logger.d("2播放按钮切换为播放图标 ");
                imageView.setImageResource(R.drawable.video_click_play_selector);
            } else {
                Logger.d("2播放按钮切换为暂停图标 ");
                imageView.setImageResource(R.drawable.video_click_pause_selector);
            }
        } else {
            if (GSYVideoManager.instance().isMyCourse()) {
                ImageView imageView = (ImageView) mStartButton;
                if (GSYVideoManager.instance().getMediaPlayer() != null && !GSYVideoManager.instance().getMediaPlayer().isPlaying()) {
                    mCurrentState = CURRENT_STATE_PAUSE;
                    Logger.d("2二分屏 播放按钮切换为播放图标 ");
                    imageView.setImageResource(R.drawable.video_click_play_selector);
                } else {
                    Logger.d("2二分屏 播放按钮切换为暂停图标 ");
                    imageView.setImageResource(R.drawable.video_click_pause_selector);
                }
            }
            super.updateStartImage();
        }
    }

    /**
     * Ignores full screen and isMyCourse and never calls the base implementation; the icon depends
     * only on the player state.
     */
    public void updateStartImage3() {
        ImageView imageView = (ImageView) mStartButton;
        if (GSYVideoManager.instance().getMediaPlayer() != null && !GSYVideoManager.instance().getMediaPlayer().isPlaying()) {
            mCurrentState = CURRENT_STATE_PAUSE;
            Logger.d("2播放按钮切换为播放图标 ");
            imageView.setImageResource(R.drawable.video_click_play_selector);
        } else {
            Logger.d("2播放按钮切换为暂停图标 ");
            imageView.setImageResource(R.drawable.video_click_pause_selector);
        }
    }

    public void setTitle(String titleStr) {
    }

    /**
     * 设置播放url
     *
     * @param url                 播放url
     * @param cacheWithPlay       是否边播边缓存
     * @param title               title
     */
    public boolean setUp(List<VideoResourceEntity> url, boolean cacheWithPlay, String title) {

        //加入信息
        GSYVideoManager.instance().videoMap.clear();

        try {
            // Sorts the caller's list in place; if sorting throws, the list keeps its incoming
            // order and its last entry is still used.
            Collections.sort(url, new sortUrlList());
        } catch (Exception e) {

        }
        // Keyed by ratioLevel, so a repeated level keeps only the entry that comes later in the
        // list.
        for (int i = 0; i < url.size(); i++) {
            VideoResourceEntity one = url.get(i);
            GSYVideoManager.instance().videoMap.put(one.ratioLevel, one);
        }



        //取排序后的最后一个
        int position = 0;
        position = url.size();
        // After the descending sort, the last entry has the lowest level, so playback starts at
        // the lowest quality. An empty list makes this index -1, and nothing is set up.
        position -= 1;
        if (position < 0) {
            return false;
        }

        // Example: levels [1, 3, 2] sort to [3, 2, 1], position becomes 2, and level 1 is played
        // first.
        VideoResourceEntity videoResourceEntity = url.get(position);


        //设置是否为听音频
        if (GSYVideoManager.instance().isAudio()) {
            //屏蔽切换按钮
            setHideSwitch(true);

        } else {
            //显示切换按钮
            setHideSwitch(false);
            // The switch button shows the label of the starting level; audio mode hides it
            // instead.
            String name = getVideoTypeName(videoResourceEntity.ratioLevel);
            mSwitchSize.setText(name);
        }


        // Shared current level that showSwitchDialog compares against and updates.
        GSYVideoManager.instance().mRatioLevel = videoResourceEntity.ratioLevel;

        // path is preferred, and encodePath is used when path is null or empty.
        String currenturl = videoResourceEntity.path;
        if (TextUtils.isEmpty(videoResourceEntity.path)) {
            currenturl = videoResourceEntity.encodePath;
        }


        mVideoTitle = title;


        // Hands the chosen URL to the base player's setUp.
        return setUp(currenturl, cacheWithPlay, title);
    }

    /**
     * 设置播放url
     *
     * @param url                 播放url
     * @param title               title
     */
    public boolean setDefaultVideoUrl(List<VideoResourceEntity> url, String title) {

        //加入信息
        GSYVideoManager.instance().videoMap.clear();


        try {
            Collections.sort(url, new sortUrlList());
        } catch (Exception e) {

        }

        for (int i = 0; i < url.size(); i++) {
            VideoResourceEntity one = url.get(i);
            GSYVideoManager.instance().videoMap.put(one.ratioLevel, one);
        }


        // Expects a non-empty list: with none, size - 1 is -1 and get throws.
        int size = url.size();
        size -= 1;
        VideoResourceEntity videoResourceEntity = url.get(size);


        //屏蔽切换按钮
        setHideSwitch(true);
        // The switch button is hidden here, but the map and level are still filled, as in setUp.
        GSYVideoManager.instance().mRatioLevel = videoResourceEntity.ratioLevel;

        String currenturl = videoResourceEntity.path;
        if (TextUtils.isEmpty(videoResourceEntity.path)) {
            currenturl = videoResourceEntity.encodePath;
        }


        mVideoTitle = title;


        return setUp(currenturl, false, title);

    }

    /**
     * Leaves videoMap and mRatioLevel untouched, so the switch dialog keeps whatever an earlier
     * setUp stored; the list must be non-empty.
     */
    public boolean setUp(List<VideoResourceEntity> url, boolean cacheWithPlay, File cachePath, String title) {


        try {
            Collections.sort(url, new sortUrlList());
        } catch (Exception e) {

        }

        int size = url.size();
        size -= 1;
        VideoResourceEntity videoResourceEntity = url.get(size);
        String currenturl = videoResourceEntity.path;
        if (TextUtils.isEmpty(videoResourceEntity.path)) {
            currenturl = videoResourceEntity.encodePath;
        }


        mVideoTitle = title;
        return setUp(currenturl, cacheWithPlay, cachePath, title);
    }

    /**
     * 弹出切换分辨率dialog
     */
    public void showSwitchDialog(View v) {
        // Refreshes the label from the shared level before the dialog opens.
        mSwitchSize.setText(getVideoTypeName(GSYVideoManager.instance().mRatioLevel));

        SwitchVideoTypeDialog2 switchVideoTypeDialog = new SwitchVideoTypeDialog2(getContext());
        switchVideoTypeDialog.initList(GSYVideoManager.instance().videoMap,GSYVideoManager.instance().mRatioLevel, new SwitchVideoTypeDialog2.OnListItemClickListener() {
            @Override
            public void onItemClick(int ratioLevel) {
                // Ignores taps on the current level or on a level missing from the map.
                if (GSYVideoManager.instance().mRatioLevel != ratioLevel && GSYVideoManager.instance().videoMap.containsKey(ratioLevel)) {
                    String name = getVideoTypeName(ratioLevel);

                    VideoResourceEntity videoResourceEntity = (VideoResourceEntity) GSYVideoManager.instance().videoMap.get(ratioLevel);
                    String path = videoResourceEntity.path;
                    if (TextUtils.isEmpty(videoResourceEntity.path)) {
                        path = videoResourceEntity.encodePath;
                    }
                    final String url = path;


                    onVideoPause();
                    // The position is copied before releaseMediaPlayer, so the new source can seek
                    // to where the old one stopped.
                    final long currentPosition = mCurrentPosition;
                    GSYVideoManager.instance().releaseMediaPlayer();
                    cancelProgressTimer();
                    hideAllWidget();
                    // The new source is set up 500 ms later on a Handler for the calling thread;
                    // it is cached like the old one, seeks to the saved position and starts.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setUp(url, mCache, mCachePath, mVideoTitle);
                            setSeekOnStart(currentPosition);
                            startPlayLogic();
                            //after setUp
                            cancelProgressTimer();
                            // Hides the widgets again after setUp and start, so the controls stay
                            // hidden during the switch.
                            hideAllWidget();

                        }
                    }, 500);

                    // The label and level change at once, before the delayed setUp runs.
                    mSwitchSize.setText(name);
                    GSYVideoManager.instance().mRatioLevel = ratioLevel;
                }
            }
        });


        int[] location = new int[2];
        // Overwritten by the next call; only the screen coordinates are used below.
        v.getLocationInWindow(location); //获取在当前窗口内的绝对坐标

        v.getLocationOnScreen(location);//获取在整个屏幕内的绝对坐标



        Window dialogWindow = switchVideoTypeDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // With RIGHT|TOP gravity, x is measured from the right edge and y from the top.
        lp.gravity = Gravity.RIGHT | Gravity.TOP;
        lp.height = CommonUtil.dip2px(mContext, 120);
        lp.width = CommonUtil.dip2px(mContext, 70);
        // Places the dialog above the anchor, e.g. at density 2 with the view at y 1000: 1000 −
        // 240 − 112/2 = 704 px.
        lp.y =  location[1]- CommonUtil.dip2px(mContext, 120) - CommonUtil.dip2px(mContext, 56)/2;
        lp.x =  paddingRight ;

        Logger.e("showSwitchDialog","view--->x坐标:" + location[0] + "view--->y坐标:" + location[1]);
        Logger.e("showSwitchDialog","lp.x:" + lp.x + ", lp.y:" + lp.y);
        dialogWindow.setAttributes(lp);


        View decorView = dialogWindow.getDecorView();
        // Immersive full-screen flags are applied to the dialog's own window, so showing it keeps
        // the system bars hidden.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //隐藏虚拟按键
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        switchVideoTypeDialog.show();
    }

    /**
     * Levels 1 to 3 map to labels; any other level returns an empty label.
     */
    public String getVideoTypeName(int ratioLevel) {
        String name = "";

        switch (ratioLevel) {
            case 1:
                name = "低清";   //流畅
                break;
            case 2:
                name = "标清";  //标清
                break;
            case 3:
                name = "高清";  //高清

                break;
        }


        return name;
    }


    /**
     * The progress bar must be a MySeekBar, or the cast throws.
     */
    public void setProgressNode(float[] list){
        ((MySeekBar) mProgressBar).setTagList(list);
    }


    /**
     * Raw Comparator used by every setUp overload to sort the list before the last entry is
     * picked.
     */
    public class sortUrlList implements Comparator
    {


        //高清在前面
        @Override
        public int compare(Object arg0, Object arg1)
        {
            VideoResourceEntity url1 = (VideoResourceEntity) arg0;
            VideoResourceEntity url2 = (VideoResourceEntity) arg1;
            // Compares the decimal strings in reverse order, so levels 1 to 3 sort as 3, 2, 1.
            int flag = String.valueOf(url2.ratioLevel).compareTo(String.valueOf(url1.ratioLevel));
            return flag;

        }

    }
}

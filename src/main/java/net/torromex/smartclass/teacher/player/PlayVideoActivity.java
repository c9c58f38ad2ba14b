/*
 * Full-screen player screen for one study resource: it plays video, or audio with a notification
 * when sourceType is 2. Intent extras are read in initView. initViewData then calls initPlayer,
 * which configures the shared GSYVideoManager and the LandLayoutVideo view, filters the resource's
 * files and starts playback. A listener reacts to prepare, completion, errors and leaving
 * fullscreen, while a 500 ms handler loop keeps the notification in sync. Seek progress is
 * compared with exam time points so that a drag reaching the next point is frozen. The play state
 * is cached across pause and resume and cleared on destroy.
 */
package net.torromex.smartclass.teacher.player;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.quamenix.info.libraryapi.net.bean.StudyResourceEntity;
import com.quamenix.info.libraryapi.net.bean.VideoResourceEntity;
import com.welsania.libraryutils.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.base.BaseJWActivity;
import net.torromex.smartclass.teacher.utils.CacheUtils;
import net.torromex.smartclass.teacher.utils.ToastUtil;

import rx.functions.Action1;

public class PlayVideoActivity extends BaseJWActivity implements View.OnClickListener {
    public static String TAG = "DynamicPlayVideoActivity";

    @InjectView(R.id.play_rootView)
    RelativeLayout rootView;
    @InjectView(R.id.video_player)
    LandLayoutVideo videoPlayer;
    @InjectView(R.id.head_layout)
    LinearLayout layoutHead;
    @InjectView(R.id.head_view)
    RelativeLayout head_view;
    @InjectView(R.id.btn_back)
    ImageButton btnBack;
    @InjectView(R.id.btn_layout)
    LinearLayout btnLayout;
    @InjectView(R.id.question_btn)
    ImageView question_btn;
    @InjectView(R.id.notes_btn)
    ImageView notes_btn;
    @InjectView(R.id.menu_btn)
    ImageView menu_btn;
    @InjectView(R.id.tv_title)
    TextView tvTitle;

    @InjectView(R.id.adapter_player_control)
    RelativeLayout adapter_player_control;
    @InjectView(R.id.layout_transcoding)
    RelativeLayout layout_transcoding;
    @InjectView(R.id.tv_error)
    TextView tvError;

    //屏幕宽高
    private int screenWidth = 0;
    private int screenHeigth = 0;

    //播放的课堂资源
    private StudyResourceEntity studyResourceEntity;
    private String mLevel3Name;
    private List<VideoResourceEntity> videoList = new ArrayList<>();
    private Handler tm_handler = new Handler();
    private boolean isExercisesRunning = false;
    /**
     * Last known playback position, written by pausePlayer, submitVideoProgress and seek bar
     * changes.
     */
    private long studyTime;
    /**
     * Keeps its first positive value, because onPrepared reads the duration only while this is 0
     * or less.
     */
    private long mFileLength;//资源总长度
    private boolean isFinish = false;
    private boolean isComplete = false;

    /**
     * True between onPause and onResume; play_runnable checks exam time points only while it is
     * set.
     */
    private boolean isOnPause = false;
    /**
     * Time points compared with the play position. Entries are searched in array order for the
     * first one beyond a given time.
     */
    private int[] examTimelist;
    private GsyVideoListener mySampleListener = new GsyVideoListener() {
        @Override
        public void onPrepared(String url, Object... objects) {
            super.onPrepared(url, objects);
            isComplete = false;
            layout_transcoding.setVisibility(View.GONE);
            videoPlayer.setVisibility(View.VISIBLE);
            layoutHead.setVisibility(View.GONE);
            if(mFileLength <=0) {
                mFileLength = videoPlayer.getDuration();
            }
            if (GSYVideoManager.instance().isAudio()) {
                JWNotification.instance().initMusicInfo(mLevel3Name, (int) mFileLength);
            }
            // Removing the callback first keeps a second prepare from starting a second 500 ms
            // loop next to the first.
            tm_handler.removeCallbacks(play_runnable);
            tm_handler.post(play_runnable);
        }

        @Override
        public void onAutoComplete(String url, Object... objects) {
            super.onAutoComplete(url, objects);
            isComplete = true;
            // Reports RESULT_OK to the caller once playback reaches its end.
            setResult(Activity.RESULT_OK);
        }

        @Override
        public void onPlayError(String url, Object... objects) {
            super.onPlayError(url, objects);
            Logger.e("播放错误 ");
            tvError.setText("播放错误");
            ToastUtil.showLong(PlayVideoActivity.this, "播放错误");
            // Swaps the player for the transcoding panel carrying the error text and brings back
            // the header that onPrepared hid.
            showPlayerTranscoding();
            layoutHead.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClickStop(String url, Object... objects) {
            super.onClickStop(url, objects);
            submitVideoProgress();
        }

        @Override
        public void onClickResume(String url, Object... objects) {
            super.onClickResume(url, objects);
        }

        @Override
        public void onQuitFullscreen(String url, Object... objects) {
            super.onQuitFullscreen(url, objects);
            // initPlayer forces the player into fullscreen, so leaving fullscreen saves the
            // position and closes the screen with RESULT_OK.
            submitVideoProgress();
            setResult(Activity.RESULT_OK);
            PlayVideoActivity.this.finish();
        }
    };

    private Runnable play_runnable = new Runnable() {
        @Override
        public void run() {
            // Each tick reads the shared media player. The loop is posted from onPrepared and
            // removed in onDestroy before the player is released.
            JWNotification.instance().updateNotificationInfo(
                    (int) GSYVideoManager.instance().getMediaPlayer().getCurrentPosition(),
                    GSYVideoManager.instance().getMediaPlayer().isPlaying());
            if (isOnPause) {
                checkProgressTime(GSYVideoManager.instance().getMediaPlayer().getCurrentPosition());
            }
            // Reposting itself turns this into a 500 ms loop that runs until removeCallbacks.
            tm_handler.postDelayed(play_runnable, 500);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_play_video);
        // Fields are bound before super.onCreate, so they are already set while the superclass's
        // onCreate runs.
        ButterKnife.inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findView() {

    }

    @Override
    public void initView() {
        isShowBtn = this.getIntent().getBooleanExtra("isShowBtn", true);
        studyResourceEntity = (StudyResourceEntity) this.getIntent().getSerializableExtra("resourceEntity");
        // The name extra is used only when no name is set yet and the extra is non-empty;
        // otherwise the title stays unset.
        if (TextUtils.isEmpty(mLevel3Name) && !TextUtils.isEmpty(this.getIntent().getStringExtra("name"))) {
            mLevel3Name = this.getIntent().getStringExtra("name");
        }

        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeigth = wm.getDefaultDisplay().getHeight();

    }

    @Override
    public void registerEvents() {
        btnBack.setOnClickListener(this);
        question_btn.setOnClickListener(this);
        notes_btn.setOnClickListener(this);
        menu_btn.setOnClickListener(this);

        GSYVideoManager.instance().setVideoType(this, 2);
        videoPlayer.getBackButton().setOnClickListener(this);
        videoPlayer.getLayoutNext().setOnClickListener(this);
        videoPlayer.getLayoutAddQuestion().setOnClickListener(this);
        videoPlayer.getLayoutAddNote().setOnClickListener(this);
        videoPlayer.getLayoutCatalog().setOnClickListener(this);

        videoPlayer.setVideoAllCallBack(mySampleListener);
        // Any post of this event closes the screen.
        mRxManager.on("event_colse_resource_view", new Action1<Object>() {
            @Override
            public void call(Object o) {
                PlayVideoActivity.this.finish();
            }
        });
    }

    @Override
    public void initViewData() {
        tvTitle.setText(mLevel3Name);
        question_btn.setVisibility(isShowBtn ? View.VISIBLE : View.GONE);
        notes_btn.setVisibility(isShowBtn ? View.VISIBLE : View.GONE);
        menu_btn.setVisibility(!isShowBtn ? View.GONE : View.VISIBLE);
        initPlayer();
    }


    private void initPlayer() {
        videoPlayer.getSeekBar().setEnabled(false);
        GSYVideoManager.instance().setMyCourse(true);
        GSYVideoManager.instance().setShowRightMenu(isShowBtn);
        if (studyResourceEntity != null && studyResourceEntity.sourceType == 2) {//音频
            GSYVideoManager.instance().setAudio(true);
            // Audio also gets a notification that points back to this activity.
            JWNotification.instance().initNotification(this, PlayVideoActivity.class);

        } else {//视频
            GSYVideoManager.instance().setAudio(false);
        }
        // The right menu shows only when both the extra and the manager flag are true.
        videoPlayer.setShowRightMenu(isShowBtn && GSYVideoManager.instance().isShowRightMenu());
        videoPlayer.setVideoBackground();

        videoPlayer.setTwoScreen(false);
        videoPlayer.setIsTouchWiget(true);
        videoPlayer.setRotateViewAuto(false);
        videoPlayer.setLockLand(true);
        videoPlayer.setShowFullAnimation(false);
        videoPlayer.setNeedLockFull(true);
        videoPlayer.setIfCurrentIsFullscreen(true);
        // Sets mySeekBar, which checkProgressTime uses, before playback is started below.
        addSeekBarListen();

        if (studyResourceEntity != null) {
            RefreshRecentlyPlay(studyResourceEntity);
        }
    }

    @Override
    public void onClick(View v) {
        // Only R.id.back and R.id.btn_back close the screen; clicks from the other registered
        // views fall through to default.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void RefreshRecentlyPlay(final StudyResourceEntity resourceEntity) {
        videoList.clear();
        studyResourceEntity = resourceEntity;
        // A status other than 2 shows the transcoding panel and leaves videoList empty, so nothing
        // is set up or played.
        checkVideoStatus(studyResourceEntity);
        if (2 == studyResourceEntity.status) {
            if (studyResourceEntity.list != null && studyResourceEntity.list.size() > 0) {
                for (int i = 0; i < studyResourceEntity.list.size(); i++) {
                    // Example: with sourceType 1, an entry whose path contains .mp4 is kept. With
                    // any other sourceType, the same entry is kept only if its encodePath contains
                    // .m3u8 or .mp3.
                    if (studyResourceEntity.sourceType == 1) {
                        if (studyResourceEntity.list.get(i).path.indexOf(".m3u8") != -1) {
                            videoList.add(studyResourceEntity.list.get(i));
                        } else if (studyResourceEntity.list.get(i).path.indexOf(".flv") != -1) {
                            videoList.add(studyResourceEntity.list.get(i));
                        } else if (studyResourceEntity.list.get(i).path.indexOf(".mp4") != -1) {
                            videoList.add(studyResourceEntity.list.get(i));
                        }
                    } else {
                        if (studyResourceEntity.list.get(i).encodePath.indexOf(".m3u8") != -1) {
                            videoList.add(studyResourceEntity.list.get(i));
                        } else if (studyResourceEntity.list.get(i).encodePath.indexOf(".mp3") != -1) {
                            videoList.add(studyResourceEntity.list.get(i));
                        }
                    }
                }
            }
        }
        // Only the first entry decides whether playback starts, using path first and encodePath as
        // the fallback. setUp receives the whole list.
        String tempUrl = "";
        if (videoList != null && videoList.size() > 0) {
            tempUrl = videoList.get(0).path;
            if (TextUtils.isEmpty(tempUrl)) {
                tempUrl = videoList.get(0).encodePath;
            }
            videoPlayer.setUp(videoList, false, mLevel3Name);
        }

        if (!TextUtils.isEmpty(tempUrl)) {
            videoPlayer.startPlayLogic();
        }

    }

    private void submitVideoProgress() {

        // Records the position only while the player is visible, so nothing is taken while the
        // transcoding panel replaces it.
        if (videoPlayer != null && videoPlayer.getVisibility() == View.VISIBLE) {
            studyTime = GSYVideoManager.instance().getMediaPlayer().getCurrentPosition();

        }
    }

    private void hidePlayer() {
        videoPlayer.onVideoPause();
        videoPlayer.setVisibility(View.INVISIBLE);
        layout_transcoding.setVisibility(View.GONE);
        adapter_player_control.setVisibility(View.VISIBLE);
    }

    /**
     * Pauses and hides the player and shows the transcoding panel; used when status is not 2 and
     * on play errors.
     */
    private void showPlayerTranscoding() {
        videoPlayer.onVideoPause();
        videoPlayer.setVisibility(View.INVISIBLE);
        adapter_player_control.setVisibility(View.VISIBLE);
        layout_transcoding.setVisibility(View.VISIBLE);
    }



    private void checkVideoStatus(StudyResourceEntity resourceEntity) {
        if (2 != resourceEntity.status) {
            showPlayerTranscoding();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set before pausing, so play_runnable, which keeps ticking, starts checking exam time
        // points.
        isOnPause = true;
        if (videoPlayer != null) {
            pausePlayer();
        }
    }

    private void pausePlayer() {
        // Stores "2" if the player was playing at pause time and "5" otherwise; onResume resumes
        // playback only for "2".
        String mCurrentState = "5";
        if (GSYVideoManager.instance().getMediaPlayer().isPlaying()) {
            mCurrentState = "2";
        }
        CacheUtils.getInstance().putEncrypt(TeacherApplication.constant_yunclass_media_status, mCurrentState);
        studyTime = GSYVideoManager.instance().getMediaPlayer().getCurrentPosition();
        videoPlayer.onVideoPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isOnPause = false;
        setWindowFullScrenn();
        GSYVideoManager.instance().setShowRightMenu(isShowBtn);
        if (videoPlayer != null && videoPlayer.getVisibility() == View.VISIBLE) {
            String mCurrentState = CacheUtils.getInstance().getStringNOEncrypt(TeacherApplication.constant_yunclass_media_status);
            // An empty cached state re-runs initPlayer and clears maxTimepoint. onDestroy writes
            // that empty value, so this branch runs whenever no pause has stored a state since
            // then.
            if (!TextUtils.isEmpty(mCurrentState)) {
                // Resumes only when the saved state is "2" and the player is not already playing.
                if (Integer.valueOf(mCurrentState) == 2
                        && !GSYVideoManager.instance().getMediaPlayer().isPlaying()) {
                    videoPlayer.onVideoResume();
                }
            } else {
                initPlayer();
                maxTimepoint=-1;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isFinish = true;
        // Stops the loop before the media player is released below, because each tick reads it.
        tm_handler.removeCallbacks(play_runnable);
        JWNotification.instance().hideNotification();
        if (videoPlayer != null) {
            // Clears the seek bar marks before the player is paused and released.
            videoPlayer.setProgressNode(new float[]{});
            videoPlayer.onVideoPause();
        }
        GSYVideoManager.instance().releaseMediaPlayer();
        CacheUtils.getInstance().putEncrypt(TeacherApplication.constant_yunclass_media_status, "");
        mRxManager.post("event_coursestudy_refresh_catalog", "");
        ButterKnife.reset(this);
    }


    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void UmAppDataResume() {

    }

    @Override
    public void UmAppDataPause() {

    }





    /**
     * The player's seek bar viewed as a MySeekBar, assigned in addSeekBarListen.
     */
    private MySeekBar mySeekBar;

    //视频播放监听
    private void addSeekBarListen() {
        mySeekBar = (MySeekBar) videoPlayer.getSeekBar();
        mySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress changes are ignored while a drag is frozen at an exam time point.
                if (!touchShowExam) {
                    seekBarProgress = progress;
                    // Progress is read as per-mille of mFileLength: a length of 600000 with
                    // progress 250 gives 150000.
                    long time = (long) (mFileLength * progress / 1000f);
                    studyTime = time;
                    if (isShowBtn) {
                        checkProgressTime(time);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // A new drag clears any earlier freeze and turns move events back on for both the
                // player and the seek bar.
                touchMoveBar = true;
                touchShowExam = false;
                videoPlayer.setTouchMove(true);
                mySeekBar.seTouchMove(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                videoPlayer.setTouchMove(false);
                // The last progress recorded before a freeze is put back on the bar and passed to
                // the player's seek; a value of 0 skips the seek.
                if (seekBarProgress > 0) {
                    seekBar.setProgress(seekBarProgress);
                    videoPlayer.onStopTrackingTouch(seekBar);
                }
                touchMoveBar = false;
            }
        });
    }


    /**
     * True only between the start and the end of a seek bar drag.
     */
    private boolean touchMoveBar = false;
    /**
     * True once a drag has reached maxTimepoint; it stays set until the next drag starts.
     */
    private boolean touchShowExam = false;
    private int seekBarProgress = 0;
    /**
     * -1 means no time point has been chosen yet.
     */
    private int maxTimepoint = -1;
    private boolean isCheckTime = false;
    private List<Integer> learnExamList=new ArrayList<>();

    /**
     * Example: with examTimelist {30000, 90000} and maxTimepoint -1, time 10000 picks 30000. A
     * later time of 35000 during a drag then freezes the seek bar. Times of 0 or less are ignored.
     */
    private void checkProgressTime(long time) {
        if (time > 0) {
            if (time >= maxTimepoint && maxTimepoint != -1) {
                // Runs on the UI thread because it changes the seek bar's touch state, and it
                // freezes the bar only during an active drag.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (touchMoveBar && !touchShowExam) {
                            mySeekBar.seTouchMove(false);
                            touchShowExam = true;
                        }
                    }
                });
            } else {
                if (examTimelist != null) {
                    for (int ttime : examTimelist) {
                        // Entries are taken in array order, so the first one above time wins even
                        // if a smaller one comes later.
                        if (ttime > time) {
                            maxTimepoint = ttime;
                            break;
                        }
                    }
                }

            }
        }
    }

    /**
     * Moves to the first entry greater than the current maxTimepoint, or to -1 when there is none;
     * with a null list the value stays as it is. Example: {30000, 90000} starting from 30000 gives
     * 90000, and the next call gives -1.
     */
    public void setNextMaxTimepoint() {
        if (examTimelist != null) {
            for (int t : examTimelist) {
                if (t > maxTimepoint) {
                    maxTimepoint = t;
                    return;
                }
            }
            maxTimepoint = -1;
        }
    }

}

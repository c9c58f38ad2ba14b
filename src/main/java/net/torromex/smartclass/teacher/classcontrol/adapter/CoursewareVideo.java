/*
 * Shows one video or audio courseware item and acts as its remote control over the LAN link. init
 * asks the API for the item's info; updataView then fills in the title and length, wires the seek
 * bar and registers three LanServer listeners. The play, pause, seek, volume and full-screen
 * buttons send messages through LanServer or CommandHelper. Incoming play, seek and play-time
 * events are applied only when their snapshotContentId matches this item, and are posted through
 * mHandler to update the buttons and the seek bar. releaseView takes the listeners off again.
 */
package net.torromex.smartclass.teacher.classcontrol.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.socket.emitter.Emitter;

import java.util.HashMap;
import java.util.Map;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.classcontrol.command.CommandHelper;
import net.torromex.smartclass.teacher.net.APIServiceManage;
import net.torromex.smartclass.teacher.net.bean.BaseJWSBean;
import net.torromex.smartclass.teacher.net.bean.JWTeacherCourseware;
import net.torromex.smartclass.teacher.net.bean.JWTeacherCoursewareInfo;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlVideoInfo;
import net.torromex.smartclass.teacher.utils.DateUtil;
import net.torromex.smartclass.teacher.utils.NetUtil;
import net.torromex.smartclass.teacher.utils.ScreenUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;

import rx.Subscription;
import rx.functions.Action1;

public class CoursewareVideo extends CoursewareView {

    private Context mContext;
    private TextView title;
    private LinearLayout layout_content;
    private RelativeLayout layout_common_main;
    private TextView current_time_tv;
    private SeekBar seekbar;
    private TextView end_time_tv;
    private View pause_btn;
    private View play_btn;
    private View loading_view;

    /**
     * Bound to the looper of the thread that builds the view, so the socket listeners post their
     * view changes there instead of touching views on the callback's own thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Item length in milliseconds from the API; updataView replaces 0 with 1000 so the seek math
     * never divides by zero.
     */
    private int fileLength;
    /**
     * Playback position in milliseconds, set by seek bar drags and by remote seek or time events.
     */
    private int currentTime = 0;
    /**
     * Key of this item; every outgoing message carries it and incoming events for other items are
     * dropped.
     */
    private long snapshotContentId;

    private View btnFullScreen;
    private View btnCancelFullScreen;

    private View btnVolAdd;
    private View btnVolLess;
    /**
     * Sent as the "cmd" value of a volume message: "1" raises and "0" lowers.
     */
    private static final String VOLUME_CMD_UP = "1";
    private static final String VOLUME_CMD_DOWN = "0";

    /**
     * False until a play state has been set after init; while false, the first play-time event
     * switches the buttons to playing.
     */
    private boolean initPlayState = false;
    /**
     * Only value 1 enables the full-screen buttons, the video type label and the auto-scene steps.
     */
    private int sourceType = -1;

    public CoursewareVideo(Context context, JWTeacherCourseware.Coursewares coursewares) {
        super(context);
        mContext = context;
        sourceType = coursewares.sourceType;
        LayoutInflater.from(mContext).inflate(R.layout.courseware_video_layout, this);
        layout_common_main = (RelativeLayout) findViewById(R.id.layout_common_main);
        layout_content = (LinearLayout) findViewById(R.id.layout_content);
        title = (TextView) findViewById(R.id.title);
        current_time_tv = (TextView) findViewById(R.id.current_time_tv);
        seekbar = (SeekBar) findViewById(R.id.seekbar);
        end_time_tv = (TextView) findViewById(R.id.end_time_tv);
        pause_btn = findViewById(R.id.pause_btn);
        play_btn = findViewById(R.id.play_btn);
        loading_view = findViewById(R.id.loading_view);
        btnFullScreen = findViewById(R.id.btn_fullscreen);
        btnFullScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onFullScreen();
            }
        });
        btnCancelFullScreen = findViewById(R.id.btn_cancel_fullscreen);
        btnCancelFullScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelFullScreen();
            }
        });

        // For other source types both full-screen buttons are GONE, and the full-screen event
        // handler below leaves them that way.
        if (sourceType == 1) {
            btnCancelFullScreen.setVisibility(View.INVISIBLE);
            btnFullScreen.setVisibility(View.VISIBLE);
        } else {
            btnCancelFullScreen.setVisibility(View.GONE);
            btnFullScreen.setVisibility(View.GONE);
        }

        btnVolAdd = findViewById(R.id.ic_vol_add);
        btnVolAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onBtnAdd();
            }
        });

        btnVolLess = findViewById(R.id.ic_vol_less);
        btnVolLess.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onBtnLess();
            }
        });

        pause_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent and the buttons stay unchanged unless LanServer reports that
                // class has started.
                if (LanServer.getInstance().checkStartClass()) {
                    sendPlay(0);
                    // The local button state changes at once, without waiting for the remote side
                    // to echo the play event.
                    setPlay(false);
                }
            }
        });

        play_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LanServer.getInstance().checkStartClass()) {
                    sendPlay(1);
                    setPlay(true);
                    // Starting playback of a video also runs the scene through the API when both
                    // auto-scene flags are on.
                    if (LanServer.autoSceneMessageOpen && LanServer.haveAutoSceneMessageOpen && coursewares.sourceType == 1) {
                        exeScene(1);
                    }
                }
            }
        });

        // Phones get fixed 30 dp spacing: for example, the content gets a 60 dp top margin and
        // 60/30 dp horizontal/vertical padding. Tablets change spacing only in PPT mark mode, or
        // later through the mode-switch event.
        if (!TeacherApplication.isTablet()) {
            int dpWH = ScreenUtil.dip2px(mContext, 30);
            setViewMarginLayoutParams(layout_common_main, dpWH, dpWH, dpWH, dpWH);
            setViewMarginLayoutParams(layout_content, dpWH, 2 * dpWH, dpWH, dpWH);
            setViewPadding(layout_content, 2 * dpWH, dpWH, 2 * dpWH, dpWH);
        } else {
            if (LanServer.isOpenPptMarkMode) {
                int dp_w = ScreenUtil.dip2px(mContext, 30);
                int dp_h = (int) getResources().getDimension(R.dimen.courseware_view_padding_h);
                setViewMarginLayoutParams(layout_common_main, dp_w, dp_h, dp_w, dp_h);
                setViewMarginLayoutParams(layout_content, dp_w, dp_h, dp_w, dp_h);
                setViewPadding(layout_content, 2 * dp_w, dp_h, 2 * dp_w, dp_h);
            }
        }

        // Must run after the buttons are found, because it calls setPlay, which changes their
        // visibility.
        init(coursewares);

        // Leaving synchronised mode releases this view the same way an explicit releaseView call
        // does.
        mRxManager.on("event_exit_synchro", new Action1<Object>() {
            @Override
            public void call(Object o) {
                releaseView();
            }
        });

        // The payload is a Boolean; only the button pair is swapped here, and no command is sent.
        mRxManager.on("event_video_fullscreen", new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (sourceType != 1) {
                    return;
                }
                Boolean full = (Boolean) o;
                if (full) {
                    btnCancelFullScreen.setVisibility(View.VISIBLE);
                    btnFullScreen.setVisibility(View.INVISIBLE);
                } else {
                    btnCancelFullScreen.setVisibility(View.INVISIBLE);
                    btnFullScreen.setVisibility(View.VISIBLE);
                }
            }
        });

        // The payload is a Boolean for mark mode; phones ignore the event and keep their fixed
        // spacing.
        mRxManager.on("event_ppt_mode_switch", new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (TeacherApplication.isTablet()) {
                    int dp_18 = ScreenUtil.dip2px(mContext, 30);
                    int dp_50 = ScreenUtil.dip2px(mContext, 50);
                    int dp_60 = ScreenUtil.dip2px(mContext, 60);
                    int dp_w = (int) getResources().getDimension(R.dimen.courseware_view_padding_w);
                    int dp_h = (int) getResources().getDimension(R.dimen.courseware_view_padding_h);
                    Boolean isMarkMode = (Boolean) o;
                    if (isMarkMode) {
                        setViewMarginLayoutParams(layout_common_main, dp_18, dp_h, dp_18, dp_h);
                        setViewMarginLayoutParams(layout_content, dp_18, dp_h, dp_18, dp_h);
                        setViewPadding(layout_content, 2 * dp_18, dp_h, 2 * dp_18, dp_h);
                    } else {
                        setViewMarginLayoutParams(layout_common_main, dp_w, dp_h, dp_w, dp_h);
                        setViewMarginLayoutParams(layout_content, dp_w, dp_h, dp_w, dp_h);
                        setViewPadding(layout_content, dp_50, dp_60, dp_50, 0);
                    }
                }
            }
        });

    }

    private void onBtnAdd() {
        sendVolumeCMD(VOLUME_CMD_UP);

        ToastUtil.showShort(mContext, R.string.vol_add);
    }

    private void onBtnLess() {
        sendVolumeCMD(VOLUME_CMD_DOWN);
        ToastUtil.showShort(mContext, R.string.vol_less);
    }

    private void init(JWTeacherCourseware.Coursewares coursewares) {
        // setPlay sets initPlayState to true, so it is cleared again right after to mark that no
        // real play state has arrived yet.
        setPlay(false);
        initPlayState = false;

        snapshotContentId = coursewares.snapshotContentId;

        // The subscription is added to the inherited composite so it is tracked together with this
        // view's other subscriptions; on error, only NetUtil reports the throwable.
        Subscription getSourceSub = APIServiceManage.getInstance()
                .getSource(LanServer.mSnapshotId, coursewares.snapshotContentId)
                .subscribe(new Action1<JWTeacherCoursewareInfo>() {
                    @Override
                    public void call(JWTeacherCoursewareInfo teacherCoursewareInfo) {
                        updataView(teacherCoursewareInfo);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        NetUtil.throwableError(throwable, mContext);
                    }
                });
        mCompositeSubscription.add(getSourceSub);

    }

    private void updataView(JWTeacherCoursewareInfo teacherCoursewareInfo) {
        // sourceType 1 gets the first type label; every other value gets the second.
        if (teacherCoursewareInfo.sourceType == 1) {
            setType("视频");
        } else {
            setType("音频");
        }
        title.setText(teacherCoursewareInfo.title);
        fileLength = teacherCoursewareInfo.fileLength;
        // The end-time label is set before the zero check, so a zero-length item still shows its
        // real length.
        end_time_tv.setText(DateUtil.mSecondToMS(fileLength));
        if (fileLength == 0) {
            fileLength = 1000;
        }
        // The seek bar and the LAN listeners are set up only after the info arrives, because both
        // depend on fileLength.
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Progress is a percent of fileLength: progress 25 on a 120000 ms file gives 30000
                // ms.
                currentTime = (int) (progress * 1.0f / 100 * fileLength);
                upProgress();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!LanServer.getInstance().checkStartClass()) {
                    // When class has not started, a seek to second 0 is sent instead of the
                    // dragged position.
                    sendSeekTime(0);
                    return;
                }
                // A user seek counts as a play state, so later time events no longer flip the
                // buttons to playing.
                initPlayState = true;
                loading_view.setVisibility(View.VISIBLE);
                // The loading indicator is hidden after a fixed 1000 ms, not when playback
                // confirms the seek.
                loading_view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loading_view.setVisibility(View.GONE);
                    }
                }, 1000);
                // Seconds are sent with integer division: 30500 ms goes out as 30.
                sendSeekTime(currentTime / 1000);
            }
        });
        addListener();
    }

    private void addListener() {
        // Each call to this method adds one more registration of the same listener objects.
        LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_COURSE_PLAY, playListener);
        LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_COURSE_SEEK, seekListener);
        LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_COURSE_PLAY_TIME, synchroTimeListener);
    }

    @Override
    public void releaseView() {
        // Uses the same listener instances that addListener registered, so later LAN events stop
        // reaching this view.
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_COURSE_PLAY, playListener);
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_COURSE_SEEK, seekListener);
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_COURSE_PLAY_TIME, synchroTimeListener);
        removeAllViews();
        super.releaseView();
    }

    /**
     * Sends the full-screen command and swaps the button pair locally without waiting for an echo.
     */
    private void onFullScreen() {
        CommandHelper.sendVideoFullScreen(true);
        btnCancelFullScreen.setVisibility(View.VISIBLE);
        btnFullScreen.setVisibility(View.INVISIBLE);
    }

    private void onCancelFullScreen() {
        CommandHelper.sendVideoFullScreen(false);
        btnCancelFullScreen.setVisibility(View.INVISIBLE);
        btnFullScreen.setVisibility(View.VISIBLE);
    }

    private void upProgress() {
        current_time_tv.setText(DateUtil.mSecondToMS(currentTime));
    }

    private Emitter.Listener playListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // The first argument holds the JSON payload; it is logged and then parsed into a
            // ControlVideoInfo.
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_COURSE_PLAY, args[0].toString());
            GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();
            final ControlVideoInfo info = gson.fromJson(args[0].toString(), ControlVideoInfo.class);
            if (info.snapshotContentId == snapshotContentId) {
                final int state = info.playstate;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // playstate 1 shows the pause button; 0 and -1 show the play button; any
                        // other value changes nothing.
                        if (state == 1) {
                            setPlay(true);
                        } else if (state == 0) {
                            setPlay(false);
                        } else if (state == -1) {
                            setPlay(false);
                        }
                    }
                });
            }

        }
    };

    private Emitter.Listener seekListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_COURSE_SEEK, args[0].toString());
            GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();
            ControlVideoInfo info = gson.fromJson(args[0].toString(), ControlVideoInfo.class);
            if (info.snapshotContentId == snapshotContentId) {
                // The seek position in seconds is cut down to an int before it is posted to
                // setPlayTime.
                final int s = (int) info.second;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setPlayTime(s);
                    }
                });
            }
        }
    };

    private Emitter.Listener synchroTimeListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_COURSE_PLAY_TIME, args[0].toString());
            GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();
            final ControlVideoInfo info = gson.fromJson(args[0].toString(), ControlVideoInfo.class);
            if (info.snapshotContentId == snapshotContentId) {
                final int s = (int) info.second;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A time update means the remote side is playing, so the first one after
                        // init switches the buttons to playing if the play button is still
                        // showing.
                        if (!initPlayState) {
                            if(play_btn.getVisibility()==VISIBLE) {
                                setPlay(true);
                            }
                        }
                        setPlayTime(s);
                    }
                });
            }
        }
    };

    private void setPlay(boolean isPlay) {
        // Any explicit play or pause, local or remote, ends the initial state that
        // synchroTimeListener checks.
        initPlayState = true;
        if (isPlay) {
            play_btn.setVisibility(View.INVISIBLE);
            pause_btn.setVisibility(View.VISIBLE);
            // Playing a video while both auto-scene flags are on marks the scene as executed on
            // the shared LanServer state.
            if (LanServer.autoSceneMessageOpen && LanServer.haveAutoSceneMessageOpen && sourceType == 1) {
                LanServer.sceneExe = true;
            }
        } else {
            play_btn.setVisibility(View.VISIBLE);
            pause_btn.setVisibility(View.INVISIBLE);
        }
    }

    private void setPlayTime(int second) {
        // Example: second 30 of a 120000 ms file gives 30 * 100 / 120 = 25.
        // progress in percent of the whole length; files shorter than one second count as one second
        int pro = second * 100 / Math.max(1, fileLength / 1000);
        seekbar.setProgress(pro);
        // The position is stored in whole seconds times 1000, so any sub-second part is dropped.
        currentTime = second * 1000;
        upProgress();
    }

    /**
     * Sets the shared sceneExe flag before the request is made; the subscription's success and
     * error callbacks are empty.
     */
    private void exeScene(int flag) {
        LanServer.sceneExe = true;
        Subscription exeSub = APIServiceManage.getInstance().exeScene(LanServer.sceneId, flag)
                .subscribe(new Action1<BaseJWSBean>() {
                    @Override
                    public void call(BaseJWSBean baseBean) {

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
        mCompositeSubscription.add(exeSub);
    }

    /**
     * The state is 1 for play and 0 for pause; all values are sent as strings in the map.
     */
    private void sendPlay(int state) {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("snapshotContentId", snapshotContentId + "");
        dataMap.put("playstate", state + "");
        LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_COURSE_PLAY, dataMap);
    }

    /**
     * The time is in whole seconds, keyed by "second", the same field that seekListener reads from
     * incoming events.
     */
    private void sendSeekTime(int time) {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("snapshotContentId", snapshotContentId + "");
        dataMap.put("second", time + "");
        LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_COURSE_SEEK, dataMap);
    }

    /**
     * Takes one of the VOLUME_CMD constants and sends it on the volume event for this item.
     */
    private void sendVolumeCMD(String cmd) {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("snapshotContentId", snapshotContentId + "");
        dataMap.put("cmd", cmd);
        LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_COURSE_VOLUME, dataMap);
    }
}

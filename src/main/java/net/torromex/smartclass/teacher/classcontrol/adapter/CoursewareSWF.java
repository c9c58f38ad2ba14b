/*
 * Drives a Flash-video or audio courseware item remotely: it shows play, pause, seek, volume and
 * full-screen controls, sends each user action through LanServer as a message tagged with this
 * item's snapshotContentId, and mirrors play state and position reported back for that same id.
 * The constructor wires the buttons and margins, then init fetches the item's info, and updataView
 * fills in title and duration, installs the seek bar listener and registers the three socket
 * listeners. Socket callbacks parse JSON off the UI path and post every view change through
 * mHandler. releaseView, also triggered by "event_exit_synchro", unregisters those same listener
 * instances.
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
import net.torromex.smartclass.teacher.net.lannet.SocketIoRspListener;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ControlVideoInfo;
import net.torromex.smartclass.teacher.utils.DateUtil;
import net.torromex.smartclass.teacher.utils.NetUtil;
import net.torromex.smartclass.teacher.utils.ScreenUtil;
import net.torromex.smartclass.teacher.utils.ToastUtil;

import rx.Subscription;
import rx.functions.Action1;

public class CoursewareSWF extends CoursewareView {

    private Context mContext;
    private RelativeLayout layout_common_main;
    private LinearLayout layout_content;
    private TextView title;
    private TextView current_time_tv,end_time_tv;
    private SeekBar seekbar;
    private View play_btn,pause_btn,loading_view;
    private View btnCancelFullScreen;
    private View btnFullScreen;
    private View btnVolAdd, btnVolLess;
    /**
     * Position in milliseconds: set from seek bar progress or from a reported second times 1000,
     * shown by upProgress, and sent back divided by 1000 when a drag ends.
     */
    private int currentTime = 0;
    /**
     * Identifies this item in every outgoing message; incoming messages carrying any other id are
     * ignored.
     */
    private long snapshotContentId;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds this view; socket listeners use it to get back to that thread before touching views.
     */
    private Handler mHandler = new Handler();
    /**
     * Duration in milliseconds, since it is formatted with mSecondToMS and divided by 1000 for
     * seconds; a reported length of 0 is replaced by 1000.
     */
    private int fileLength;
    //是否初始化了播放状态
    private boolean initPlayState = false;
    /**
     * Sent as the "cmd" value of a volume message: "1" raises, "0" lowers.
     */
    private static final String VOLUME_CMD_UP = "1";
    private static final String VOLUME_CMD_DOWN = "0";
    /**
     * 1 means Flash video (see updataView); only then are the full-screen buttons shown and scene
     * execution triggered.
     */
    private int sourceType = -1;

    public CoursewareSWF(Context context, final JWTeacherCourseware.Coursewares coursewares) {
        super(context);
        mContext = context;
        sourceType = coursewares.sourceType;
        LayoutInflater.from(mContext).inflate(R.layout.courseware_swf_layout,this);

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
        // Video shows one of the two full-screen buttons, and INVISIBLE keeps the hidden one's
        // space; audio uses GONE so both take no room.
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

        // Acts only once checkStartClass passes; sends playstate 0, then switches the buttons
        // right away without waiting for the echo.
        pause_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LanServer.getInstance().checkStartClass()) {
                    sendPlay(0);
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

                    // Scene execution happens only when both auto-scene flags are set and the item
                    // is a video.
                    if(LanServer.autoSceneMessageOpen && LanServer.haveAutoSceneMessageOpen) {

                        if (coursewares.sourceType == 1) {
                            exeScene(1);
                        }
                    }
                }
            }
        });
        // Phones get fixed 30dp margins, with a 60dp content top margin and 60dp horizontal
        // padding; tablets change only if PPT mark mode is already on, otherwise they keep layout
        // defaults until "event_ppt_mode_switch" arrives.
        if (!TeacherApplication.isTablet()) {
            int margin_30 = ScreenUtil.dip2px(mContext, 30);
            setViewMarginLayoutParams(layout_common_main, margin_30, margin_30, margin_30, margin_30);
            setViewMarginLayoutParams(layout_content, margin_30, margin_30 * 2, margin_30, margin_30);
            setViewPadding(layout_content, 2 * margin_30, margin_30, 2 * margin_30, margin_30);
        }else {//判断状态
            if (LanServer.isOpenPptMarkMode) {
                int margin_30 = ScreenUtil.dip2px(mContext, 30);
                int paddingH = (int) getResources().getDimension(R.dimen.courseware_view_padding_h);
                setViewMarginLayoutParams(layout_common_main, margin_30, paddingH, margin_30, paddingH);
                setViewMarginLayoutParams(layout_content, margin_30, paddingH, margin_30, paddingH);
                setViewPadding(layout_content, 2 * margin_30, paddingH, 2 * margin_30, paddingH);
            }
        }
        // Runs after every view is looked up, because init calls setPlay, which changes the play
        // and pause buttons.
        init(coursewares);

        mRxManager.on("event_exit_synchro",new Action1<Object>() {
            @Override
            public void call(Object o) {
                releaseView();
            }
        });

        // Keeps the button pair in step with full-screen changes made elsewhere; audio items
        // return early since their buttons are GONE.
        mRxManager.on("event_video_fullscreen", new Action1<Object>() {
            @Override
            public void call(Object value) {
                Boolean full = (Boolean) value;
                if (sourceType != 1) {
                    return;
                }
                if (full) {
                    btnCancelFullScreen.setVisibility(View.VISIBLE);
                    btnFullScreen.setVisibility(View.INVISIBLE);
                } else {
                    btnCancelFullScreen.setVisibility(View.INVISIBLE);
                    btnFullScreen.setVisibility(View.VISIBLE);
                }
            }
        });
        // Tablet-only re-layout: true applies the PPT margins, false uses the padding_w dimension
        // horizontally and content padding of 50, 60, 50 and 0 dp.
        mRxManager.on("event_ppt_mode_switch", new Action1<Object>() {
            @Override
            public void call(final Object value) {
                if (TeacherApplication.isTablet()) {
                    int marginLeft_Right_ppt_byPad = ScreenUtil.dip2px(mContext, 30);
                    int dp50 = ScreenUtil.dip2px(mContext, 50);
                    int dp60 = ScreenUtil.dip2px(mContext, 60);
                    int paddingH_withPPT = (int) getResources().getDimension(R.dimen.courseware_view_padding_h);
                    int paddingH_withOut_PPT = (int) getResources().getDimension(R.dimen.courseware_view_padding_w);
                    if ((boolean) value) {
                        setViewMarginLayoutParams(layout_common_main, marginLeft_Right_ppt_byPad, paddingH_withPPT, marginLeft_Right_ppt_byPad, paddingH_withPPT);
                        setViewMarginLayoutParams(layout_content, marginLeft_Right_ppt_byPad, paddingH_withPPT, marginLeft_Right_ppt_byPad, paddingH_withPPT);
                        setViewPadding(layout_content, 2 * marginLeft_Right_ppt_byPad, paddingH_withPPT, 2 * marginLeft_Right_ppt_byPad, paddingH_withPPT);
                    } else {
                        setViewMarginLayoutParams(layout_common_main, paddingH_withOut_PPT, paddingH_withPPT, paddingH_withOut_PPT, paddingH_withPPT);
                        setViewMarginLayoutParams(layout_content,paddingH_withOut_PPT, paddingH_withPPT, paddingH_withOut_PPT, paddingH_withPPT);
                        setViewPadding(layout_content, dp50, dp60, dp50, 0);
                    }
                }
            }
        });
    }

    private void onBtnAdd() {
        sendVolumeCMD(VOLUME_CMD_UP);
        ToastUtil.showShort(mContext,R.string.vol_add);
    }

    private void onBtnLess() {
        sendVolumeCMD(VOLUME_CMD_DOWN);
        ToastUtil.showShort(mContext,R.string.vol_less);
    }

    /**
     * setPlay(false) sets initPlayState to true, so the reset on the next line must come after it,
     * or the first time sync would never mark playback as started. The fetch subscription is kept
     * in mCompositeSubscription.
     */
    private void init(JWTeacherCourseware.Coursewares coursewares) {
        setPlay(false);
        initPlayState = false;
        snapshotContentId = coursewares.snapshotContentId;
        Subscription getSourceSub = APIServiceManage.getInstance().getSource(LanServer.mSnapshotId,coursewares.snapshotContentId)
                .subscribe(new Action1<JWTeacherCoursewareInfo>() {
                    @Override
                    public void call(JWTeacherCoursewareInfo teacherCoursewareInfo) {
                        updataView(teacherCoursewareInfo);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        NetUtil.throwableError(throwable,mContext);
                    }
                });
        mCompositeSubscription.add(getSourceSub);
    }

    /**
     * The end label shows the raw length even when it is 0; only afterwards is 0 replaced by 1000,
     * so the progress-to-time mapping below still yields a nonzero scale.
     */
    private void updataView(final JWTeacherCoursewareInfo teacherCoursewareInfo) {
        if (teacherCoursewareInfo.sourceType == 1) {
            setType("FLASH视频");
        } else {
            setType("音频");
        }
        title.setText(teacherCoursewareInfo.title);
        fileLength = teacherCoursewareInfo.fileLength;
        end_time_tv.setText(DateUtil.mSecondToMS(fileLength));
        if (fileLength == 0) {
            fileLength = 1000;
        }
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Treats progress as a percentage: with fileLength 120000, progress 25 gives 30000
                // ms. It also fires for setProgress calls from setPlayTime, not only for user
                // drags.
                currentTime = (int) ((progress * 1f / 100) * fileLength);
                upProgress();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Before class has started, the seek sent is second 0 and not the dragged
                // position; otherwise a loading view shows for 1000 ms and whole seconds are sent,
                // so 30500 ms becomes 30.
                if (!LanServer.getInstance().checkStartClass()) {
                    sendSeekTime(0);
                }else {
                    initPlayState = true;
                    loading_view.setVisibility(VISIBLE);
                    loading_view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loading_view.setVisibility(GONE);
                        }
                    },1000);
                    sendSeekTime(currentTime/1000);
                }
            }
        });
        // Listeners are registered only after the source info arrives; if the fetch fails, this
        // view never receives play, seek or time messages.
        addListener();
    }

    private void addListener() {
        LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_COURSE_PLAY, playListener);
        LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_COURSE_SEEK, seekListener);
        LanServer.getInstance().receiveTeacherMessages(LanServer.EVENT_COURSE_PLAY_TIME, synchroTimeListener);
    }

    @Override
    public void releaseView() {
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_COURSE_PLAY, playListener);
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_COURSE_SEEK, seekListener);
        LanServer.getInstance().receiveTeacherOff(LanServer.EVENT_COURSE_PLAY_TIME, synchroTimeListener);
        removeAllViews();
        super.releaseView();
    }

    /**
     * Sends the full-screen command and swaps the buttons locally at once; the event handler above
     * applies the same swap when the change comes from elsewhere.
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

    /**
     * playstate 1 shows playing, while 0 and -1 both show paused; any other value leaves the
     * buttons as they are.
     */
    private Emitter.Listener playListener = new SocketIoRspListener(LanServer.EVENT_COURSE_PLAY) {
        @Override
        public void callBack(final String args) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_COURSE_PLAY, args);
            Gson gson = new GsonBuilder().create();
            ControlVideoInfo controlVideoInfo = gson.fromJson(args, ControlVideoInfo.class);
            if (controlVideoInfo.snapshotContentId == snapshotContentId) {
                final int state = controlVideoInfo.playstate;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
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

    /**
     * The reported second is truncated to int and applied through setPlayTime on the handler's
     * thread.
     */
    private Emitter.Listener seekListener = new SocketIoRspListener(LanServer.EVENT_COURSE_SEEK) {
        @Override
        public void callBack(String args) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_COURSE_SEEK, args);
            Gson gson = new GsonBuilder().create();
            ControlVideoInfo controlVideoInfo = gson.fromJson(args, ControlVideoInfo.class);
            if (controlVideoInfo.snapshotContentId == snapshotContentId) {
                final int s = (int) controlVideoInfo.second;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setPlayTime(s);
                    }
                });
            }
        }
    };
    /**
     * Besides moving the position, the first report after init flips a still-visible play button
     * to playing, because a time update implies playback is running; setPlay then sets
     * initPlayState, so this happens once per init.
     */
    private Emitter.Listener synchroTimeListener = new SocketIoRspListener(LanServer.EVENT_COURSE_PLAY_TIME) {
        @Override
        public void callBack(String args) {
            LanServer.getInstance().showReceiveMsglog(LanServer.EVENT_COURSE_PLAY_TIME, args);
            Gson gson = new GsonBuilder().create();
            ControlVideoInfo controlVideoInfo = gson.fromJson(args, ControlVideoInfo.class);
            if (controlVideoInfo.snapshotContentId == snapshotContentId) {
                final int s = (int) controlVideoInfo.second;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!initPlayState ) {
                            if (play_btn.getVisibility() == View.VISIBLE) {
                                setPlay(true);
                            }
                        }
                        setPlayTime(s);
                    }
                });
            }
        }
    };

    private void upProgress() {
        current_time_tv.setText(DateUtil.mSecondToMS(currentTime));
    }

    /**
     * Every call marks the play state as initialized, including the pause shown during init, which
     * init then undoes.
     */
    private void setPlay(boolean isPlay) {
        initPlayState = true;
        if (isPlay) {
            play_btn.setVisibility(INVISIBLE);
            pause_btn.setVisibility(VISIBLE);
            // Playing a video with both auto-scene flags on sets the shared LanServer.sceneExe
            // flag.
            if(LanServer.autoSceneMessageOpen && LanServer.haveAutoSceneMessageOpen && sourceType == 1) {
                LanServer.sceneExe = true;
            }
        } else {
            play_btn.setVisibility(VISIBLE);
            pause_btn.setVisibility(INVISIBLE);
        }
    }

    private void setPlayTime(int second) {
        int pro = second * 100 / Math.max(1, fileLength / 1000);
        seekbar.setProgress(pro);
        currentTime = second * 1000;
        upProgress();
    }

    /**
     * Sets sceneExe, then calls the scene API with LanServer.sceneId and the flag; both the result
     * and any error are ignored.
     */
    private void exeScene(int flag){
        LanServer.sceneExe = true;
        Subscription exeSub = APIServiceManage.getInstance().exeScene(LanServer.sceneId,flag)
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
     * All values go as strings; playstate 1 means play and 0 means pause in the calls above.
     */
    private void sendPlay(int state) {
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("snapshotContentId", snapshotContentId + "");
        dataMap.put("playstate", state + "");
        LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_COURSE_PLAY, dataMap);
    }

    /**
     * time is in whole seconds.
     */
    private void sendSeekTime(int time) {
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("snapshotContentId", snapshotContentId + "");
        dataMap.put("second", time + "");
        LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_COURSE_SEEK, dataMap);
    }

    /**
     * cmd is VOLUME_CMD_UP or VOLUME_CMD_DOWN.
     */
    private void sendVolumeCMD(String cmd) {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("snapshotContentId", snapshotContentId + "");
        dataMap.put("cmd", cmd);
        LanServer.getInstance().sendMsgToTeacher(LanServer.EVENT_COURSE_VOLUME, dataMap);

    }
}

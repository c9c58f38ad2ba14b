/*
 * Keeps one process-wide media-control notification, built from a RemoteViews layout with a
 * play/pause button and a progress bar, and relays button taps back to the shared GSY media
 * player. initNotification must run first: it creates the manager, the view, the channel and the
 * receiver, and every other method does nothing while the manager is null. initMusicInfo resets
 * the track text and progress, and the update methods redraw the time and icon and re-post the
 * same notification object. hideNotification cancels the notification, unregisters the receiver
 * and nulls the manager, so a later initNotification rebuilds everything. isShowNotification gates
 * the updates and the re-post on screen-on.
 */
package net.torromex.smartclass.teacher.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.RemoteViews;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

import net.torromex.smartclass.teacher.R;

public class JWNotification {
    /**
     * Used as the tag in every notify and cancel call together with NOTIFICATION_ID, so each of
     * those calls addresses the same single notification; it is also the channel's display name.
     */
    private static String PALYER_TAG = "JWMusic";
    private static int NOTIFICATION_ID = 61102;
    public Notification notification;
    private Context context;
    private NotificationManager notificationManager;
    private Notification.Builder builder;
    private RemoteViews contentView;
    private static JWNotification jwNotification;
    /**
     * Action of the play/pause button broadcast; the pending intent and the receiver filter both
     * use this field, so they stay matched.
     */
    public String MUSIC_PLAY_AND_PAUSE = "jw.music.play.pause";
    /**
     * Max of the progress bar and the upper clamp for every current-time update; it is set only by
     * initMusicInfo.
     */
    private int totalTime;
    private boolean isShowNotification = false;//是否正在显示通知
    private boolean isPlay = true;//标记当前是否正在播放
    private ScreenBroadcastReceiver mScreenReceiver;

    private JWNotification() {

    }

    /**
     * Lazy singleton behind a class lock, so every caller shares one manager, view and flag set.
     */
    public static synchronized JWNotification instance() {
        if (jwNotification == null) {
            jwNotification = new JWNotification();
        }
        return jwNotification;
    }


    /**
     * Builds everything only while notificationManager is null, that is, on the first call or the
     * first call after hideNotification; other calls just replace the stored context, and a null
     * context is ignored.
     */
    public void initNotification(Context contextLast, Class showActivity) {
        if (contextLast != null) {
            // The application context is kept, so the singleton and its receiver registration are
            // tied to the process rather than to the calling screen.
            this.context = contextLast.getApplicationContext();
            if (notificationManager == null) {
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                contentView = new RemoteViews(context.getPackageName(), R.layout.music_notification_view);
                // Starts at 0 of 100 until initMusicInfo sets the real total as the max.
                contentView.setProgressBar(R.id.pb_play_progress, 100, 0, false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // On API 26+ a notification needs a channel; the channel id is the package
                    // name, which the builder below reuses, with lights, vibration and sound
                    // switched off.
                    NotificationChannel channel = new NotificationChannel(context.getPackageName(), PALYER_TAG, NotificationManager.IMPORTANCE_HIGH);
                    channel.enableLights(false);//如果使用中的设备支持通知灯，则说明此通知通道是否应显示灯
                    channel.enableVibration(false);//是否应为此频道的通知启用震动
                    channel.setVibrationPattern(new long[]{0});//设置震动
                    channel.setSound(null, Notification.AUDIO_ATTRIBUTES_DEFAULT);

                    notificationManager.createNotificationChannel(channel);
                    builder = new Notification.Builder(context, context.getPackageName())
                            .setOnlyAlertOnce(true)
                            .setDefaults(Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_NO_CLEAR)
                            .setVibrate(new long[]{0})
                            .setSound(null);
                } else {
                    //API26以下
                    builder = new Notification.Builder(context)
                            .setOnlyAlertOnce(true) //当存在相同通知时,只存在一个
                            .setDefaults(Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_NO_CLEAR) //设置默认配置
                            .setVibrate(new long[]{0})   //需要震动则注释该行
                            .setSound(null);   //有声音的地方
                }


                Intent intentPause = new Intent(MUSIC_PLAY_AND_PAUSE);
                // Request code 2 with FLAG_UPDATE_CURRENT; the broadcast reaches
                // ScreenBroadcastReceiver through the MUSIC_PLAY_AND_PAUSE filter entry.
                PendingIntent pIntentPause = PendingIntent.getBroadcast(context, 2, intentPause, PendingIntent.FLAG_UPDATE_CURRENT);
                contentView.setOnClickPendingIntent(R.id.music_pause_play, pIntentPause);


                // A launcher-style intent for showActivity; NEW_TASK is needed because it starts
                // from a notification rather than from an activity.
                Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
                notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                notificationIntent.setComponent(new ComponentName(context, showActivity));
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                PendingIntent intent3 = PendingIntent.getActivity(context, 0, notificationIntent, 0);

                builder.setContent(contentView)
                        .setSmallIcon(R.mipmap.app_icon)
                        .setContentIntent(intent3);
                notification = builder.build();
                // Assigning flags directly replaces whatever the builder set, leaving the
                // notification alert-once and not clearable.
                notification.flags = Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_NO_CLEAR;//仅弹出一次，不可清除

                notification.sound = null;
                notification.number = 1;

                //注册广播锁屏监听
                registerReceiver();
            }
        }
    }

    /**
     * Posts only once; repeated calls do nothing until hideNotification clears the flag.
     */
    public void showNotification() {
        if (notificationManager != null) {
            if (!isShowNotification) {
                isShowNotification = true;
                notificationManager.notify(PALYER_TAG, NOTIFICATION_ID, notification);
            }
        }
    }


    /**
     * 更新控制器的数据
     *
     * @param name      名称
     * @param totalTime 总时长
     */
    public void initMusicInfo(String name, int totalTime) {
        // Marks the notification as shown itself, so this method both fills in the track and posts
        // it even without showNotification; the icon is reset to jw_play with isPlay true, so a
        // later updateMusicState(false) changes it.
        if (notificationManager != null) {
            isShowNotification = true;
            this.totalTime = totalTime;
            contentView.setTextViewText(R.id.music_name, name);
            contentView.setTextViewText(R.id.tv_current_time, "00:00");
            contentView.setTextViewText(R.id.tv_total_time, CommonUtil.stringForTime(totalTime));
            contentView.setProgressBar(R.id.pb_play_progress, totalTime, 0, false);
            isPlay = true;
            contentView.setImageViewResource(R.id.music_pause_play, R.mipmap.jw_play);
            notificationManager.notify(PALYER_TAG, NOTIFICATION_ID, notification);
        }
    }

    /**
     * update 时间
     *
     * @param currentTime 当前时间
     */
    public void updateCurrentTime(int currentTime) {
        if (notificationManager != null && isShowNotification) {
            // Clamps the value to the total, e.g. total 300 and current 305 draws 300, the same as
            // the end of the track.
            if (currentTime > totalTime) {
                currentTime = totalTime;
            }
            contentView.setTextViewText(R.id.tv_current_time, CommonUtil.stringForTime(currentTime));
            contentView.setProgressBar(R.id.pb_play_progress, totalTime, currentTime, false);
            notificationManager.notify(PALYER_TAG, NOTIFICATION_ID, notification);
        }
    }

    /**
     * 更新当前播放状态
     *
     * @param isPlay 是否正在播放
     */
    public void updateMusicState(boolean isPlay) {
        if (notificationManager != null && isShowNotification) {
            // Redraws and re-posts only when the state actually changes, so repeated calls with
            // the same state post nothing.
            if (this.isPlay != isPlay) {
                this.isPlay = isPlay;
                //update pause state
                contentView.setImageViewResource(R.id.music_pause_play, isPlay ? R.mipmap.jw_play : R.mipmap.jw_pause);
                notificationManager.notify(PALYER_TAG, NOTIFICATION_ID, notification);
            }
        }
    }

    /**
     * update 时间 播放状态
     *
     * @param currentTime 当前时间
     * @param isPlay      是否正在播放
     */
    public void updateNotificationInfo(int currentTime, boolean isPlay) {
        // Unlike updateMusicState, this re-posts on every call, whether or not the play state
        // changed.
        if (notificationManager != null && isShowNotification) {
            if (this.isPlay != isPlay) {
                this.isPlay = isPlay;
                //update pause state
                contentView.setImageViewResource(R.id.music_pause_play, isPlay ? R.mipmap.jw_play : R.mipmap.jw_pause);
            }

            if (currentTime > totalTime) {
                currentTime = totalTime;
            }
            contentView.setTextViewText(R.id.tv_current_time, CommonUtil.stringForTime(currentTime));
            contentView.setProgressBar(R.id.pb_play_progress, totalTime, currentTime, false);
            notificationManager.notify(PALYER_TAG, NOTIFICATION_ID, notification);

        }
    }

    public void hideNotification() {
        if (notificationManager != null) {
            // Unregisters while the context is still set; nulling the manager afterwards turns
            // every other method into a no-op until initNotification runs again.
            unRegisterReceiver();
            isShowNotification = false;
            notificationManager.cancel(PALYER_TAG, NOTIFICATION_ID);
            notificationManager = null;
        }
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);//开屏
        filter.addAction(Intent.ACTION_SCREEN_OFF);//锁屏
        filter.addAction(Intent.ACTION_USER_PRESENT);//解锁
        filter.addAction(MUSIC_PLAY_AND_PAUSE);
        // A new receiver is made on each registration; because initNotification builds only while
        // the manager is null and hideNotification unregisters, at most one is registered at a
        // time.
        mScreenReceiver = new ScreenBroadcastReceiver();
        context.registerReceiver(mScreenReceiver, filter);
    }

    /**
     * The null check and the reset make a second call do nothing.
     */
    public void unRegisterReceiver() {
        if (mScreenReceiver != null) {
            context.unregisterReceiver(mScreenReceiver);
            mScreenReceiver = null;
        }
    }

    /**
     * 锁屏 广播监听
     */
    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            // Screen-on re-posts the current notification only while it is marked shown;
            // screen-off and user-present fall through with no action.
            if (Intent.ACTION_SCREEN_ON.equals(action)) {  //开屏
                if (isShowNotification) {
                    notificationManager.notify(PALYER_TAG, NOTIFICATION_ID, notification);
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {  //锁屏
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {//解锁
            } else if (MUSIC_PLAY_AND_PAUSE.equals(action)) {
                // Toggles the shared player directly; the notification icon is not touched here
                // and changes only when a caller passes the new state to updateMusicState or
                // updateNotificationInfo.
                if (GSYVideoManager.instance().getMediaPlayer().isPlaying()) {
                    GSYVideoManager.instance().getMediaPlayer().pause();
                } else {
                    GSYVideoManager.instance().getMediaPlayer().start();
                }
            }
        }
    }
}

// Stand-in for com.shuyu.gsyvideoplayer.GSYVideoManager of the GSYVideoPlayer fork (not served by any registry).
// There is no ijk decoder here: the one shared player plays through android.media.MediaPlayer as the host offers it.
package com.shuyu.gsyvideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the one media player of the process, the view that uses it (the listener) and the
 * settings the screens share: quality levels of the current source, audio / my-course / right-menu
 * flags.
 */
public class GSYVideoManager {
    private static final String TAG = "GSYVideoManager";
    private static GSYVideoManager videoManager;

    /** Sources of the current video by quality level. */
    public Map<Integer, Object> videoMap = new HashMap<>();
    /** Quality level now playing. */
    public int mRatioLevel;

    private final Player player = new Player();
    private GSYMediaPlayerListener listener;
    private Context context;
    private int videoType;
    private List<VideoOptionModel> optionModelList = new ArrayList<>();
    private int videoWidth;
    private int videoHeight;
    private boolean audio;
    private boolean myCourse;
    private boolean showRightMenu;

    public static synchronized GSYVideoManager instance() {
        if (videoManager == null) {
            videoManager = new GSYVideoManager();
        }
        return videoManager;
    }

    /** The context opens the sources; the type names the player core the caller wants. */
    public void setVideoType(Context context, int type) {
        // The type, and the option list set below, only reach the log line in open. Here they pick
        // no player core and apply no options, whereas the library uses them to choose its decoder
        // and configure it.
        this.context = context.getApplicationContext();
        this.videoType = type;
    }

    public void setOptionModelList(List<VideoOptionModel> optionModelList) {
        this.optionModelList = optionModelList;
    }

    public Player getMediaPlayer() {
        return player;
    }

    public GSYMediaPlayerListener listener() {
        return listener;
    }

    /**
     * Opens url for newListener. A view that held the player before is told it lost it.
     */
    public void prepare(GSYMediaPlayerListener newListener, String url, boolean looping) {
        // Releasing the old player and opening the new source both happen at once on the caller's
        // thread. The library hands prepare and release to its own background handler thread.
        GSYMediaPlayerListener old = listener;
        listener = newListener;
        player.release();
        if (old != null && old != newListener) {
            old.onReleased();
        }
        player.open(url, looping);
    }

    public void setDisplay(Surface surface) {
        player.setSurface(surface);
    }

    public void releaseMediaPlayer() {
        player.release();
        GSYMediaPlayerListener old = listener;
        listener = null;
        if (old != null) {
            old.onReleased();
        }
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public boolean isAudio() {
        return audio;
    }

    public void setAudio(boolean audio) {
        this.audio = audio;
    }

    public boolean isMyCourse() {
        return myCourse;
    }

    public void setMyCourse(boolean myCourse) {
        this.myCourse = myCourse;
    }

    public boolean isShowRightMenu() {
        return showRightMenu;
    }

    public void setShowRightMenu(boolean showRightMenu) {
        this.showRightMenu = showRightMenu;
    }

    /**
     * The shared player. Calls made before the source is prepared, or after release, are ignored
     * and read as not playing, position 0.
     */
    public class Player {
        private MediaPlayer mediaPlayer;
        private boolean prepared;

        void open(String url, boolean looping) {
            final MediaPlayer mp = new MediaPlayer();
            mediaPlayer = mp;
            videoWidth = 0;
            videoHeight = 0;
            Log.d(TAG, "open " + url + " core " + videoType + " options " + optionModelList);
            mp.setLooping(looping);
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer p) {
                    if (p == mediaPlayer) {
                        prepared = true;
                        if (listener != null) listener.onPrepared();
                    }
                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer p) {
                    if (p == mediaPlayer && listener != null) listener.onAutoCompletion();
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer p, int what, int extra) {
                    if (p == mediaPlayer && listener != null) listener.onError(what, extra);
                    return true;
                }
            });
            mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer p, int percent) {
                    if (p == mediaPlayer && listener != null) listener.onBufferingUpdate(percent);
                }
            });
            mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer p, int width, int height) {
                    if (p == mediaPlayer) {
                        videoWidth = width;
                        videoHeight = height;
                        if (listener != null) listener.onVideoSizeChanged();
                    }
                }
            });
            try {
                if (context != null) {
                    mp.setDataSource(context, Uri.parse(url));
                } else {
                    mp.setDataSource(url);
                }
                mp.prepareAsync();
            } catch (Exception e) {
                Log.e(TAG, "cannot open " + url, e);
                if (listener != null) listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }

        void setSurface(Surface surface) {
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(surface);
            }
        }

        void release() {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            prepared = false;
        }

        public boolean isPrepared() {
            return prepared;
        }

        public boolean isPlaying() {
            return prepared && mediaPlayer.isPlaying();
        }

        public void start() {
            if (prepared) mediaPlayer.start();
        }

        public void pause() {
            if (prepared) mediaPlayer.pause();
        }

        public long getCurrentPosition() {
            return prepared ? mediaPlayer.getCurrentPosition() : 0;
        }

        public long getDuration() {
            return prepared ? mediaPlayer.getDuration() : 0;
        }

        public void seekTo(long msec) {
            if (prepared) mediaPlayer.seekTo((int) msec);
        }
    }
}

/*
 * Shows a countdown in this TextView, ticking each second through TimeCountUtil. The start time is
 * stored with ZZSPUtil under the key mType+"START" so a countdown can resume later. start begins a
 * fresh countdown and stores its start time after one second. restartCountdown reads the stored
 * start, works out the elapsed time and either continues with what is left or finishes at once.
 * getTime replaces the device clock with a remote server's Date header on a background thread, and
 * the one-second delays give that request time to finish before currentTime is read.
 */
package net.torromex.smartclass.teacher.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import net.torromex.smartclass.teacher.utils.DateUtil;
import net.torromex.smartclass.teacher.utils.TimeCountUtil;
import net.torromex.smartclass.teacher.utils.ZZSPUtil;

public class CountDownView extends TextView {

    private TimeCountUtil timeCountUtil;
    /**
     * Default of one minute, in milliseconds.
     */
    private int mDownTime = 1 * 60 * 1000;
    private Context mContext;
    private countdownListen mCountdownListen;
    private String mType;
    private long currentTime;
    private TextView mTextView;
    private boolean isHasHour = false;

    public CountDownView(Context context) {
        super(context);
        init(context);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public CountDownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context ctx) {
        mContext = ctx;
    }

    /**
     * 设置是否要小时
     **/
    public void setHasHour(boolean isHas) {
        this.isHasHour = isHas;
    }

    private void getTime() {
        // The device clock is the fallback if the network request fails.
        currentTime = System.currentTimeMillis();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL("http://www.sina.com.cn/");// 取得资源对象
                    URLConnection uc = url.openConnection();// 生成连接对象
                    uc.connect(); // 发出连接
                    // URLConnection.getDate returns 0 when the Date header is absent. That makes
                    // runTime negative in restartCountdown, which then treats the countdown as
                    // expired.
                    currentTime = uc.getDate(); // 取得网站日期时间
                    if (uc instanceof HttpURLConnection) {
                        ((HttpURLConnection) uc).disconnect();
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    /**
     * @param time     时间，毫秒为单位
     * @param typeName 标志，用于区分不同的倒计时
     **/
    public void restartCountdown(int time, String typeName) {
        // Acts only when no timer is running; otherwise the call is ignored.
        if (timeCountUtil == null) {
            mDownTime = time - 1;
            mType = typeName;
            getTime();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // With no stored start there is nothing to resume, so it shows zero and
                    // finishes, which also notifies the listener.
                    if (ZZSPUtil.get(mContext, mType + "START", Long.valueOf(0)) == 0) {
                        dwonTick(0);
                        countdown();
                    } else {
                        // For example, mDownTime 59999, stored start 1000 and currentTime 21000
                        // give runTime 20000, so 39999 ms remain.
                        long runTime = currentTime - ZZSPUtil.get(mContext, mType + "START", Long.valueOf(0));
                        // A negative value means the stored start is later than the fetched time.
                        if (runTime > mDownTime || runTime < 0) {// 过时
                            dwonTick(0);
                            countdown();
                        } else {// 没过时
                            timeCountUtil = new TimeCountUtil(mDownTime - runTime, 1000, new TimeCountUtil.IcountdownFinish() {
                                @Override
                                public void countdownFinish() {
                                    dwonTick(0);
                                    countdown();
                                }

                                @Override
                                public void countdownTick(long millisUntilFinished) {
                                    dwonTick(millisUntilFinished);
                                }
                            });
                            // Writes back the same start value, since currentTime - runTime equals
                            // the stored start.
                            ZZSPUtil.put(mContext, mType + "START", currentTime - runTime);
                            timeCountUtil.start();
                        }
                    }
                }
            }, 1000);

        }
    }

    public void setCountdownListen(countdownListen ls) {
        mCountdownListen = ls;
    }

    /**
     * 完成倒计时
     **/
    private void countdown() {
        // Stops any running timer before notifying, so no tick arrives after the finish.
        if (timeCountUtil != null) {
            timeCountUtil.cancel();
            timeCountUtil = null;
        }
        if (mCountdownListen != null) {
            mCountdownListen.downFinish();
        }

        // Removing the key makes a later restartCountdown finish at once instead of resuming.
        ZZSPUtil.remove(mContext, mType + "START");
    }

    /**
     * 更新ui
     **/
    private void dwonTick(long millisUntilFinished) {
        String showTime = DateUtil.longToDHMS(millisUntilFinished, false, isHasHour);
        setText(showTime);
        if (mTextView != null) {
            mTextView.setText(showTime);
        }

    }

    /**
     * 设置其他显示到的地方
     **/
    public void setShowTextView(TextView tv) {
        mTextView = tv;
    }

    /**
     * 开始倒计时
     *
     * @param time     时间，毫秒为单位
     * @param typeName 标志，用于区分不同的倒计时
     */
    public void start(int time, String typeName) {
        // The full time is shown at once, before the first tick arrives.
        mDownTime = time;
        mType = typeName;
        getTime();
        dwonTick(time);
        timeCountUtil = new TimeCountUtil(mDownTime, 1000, new TimeCountUtil.IcountdownFinish() {
            @Override
            public void countdownFinish() {
                dwonTick(0);
                countdown();
            }

            @Override
            public void countdownTick(long millisUntilFinished) {
                dwonTick(millisUntilFinished);
            }
        });
        timeCountUtil.start();
        // Delayed so the background time request can update currentTime before the start time is
        // saved.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                ZZSPUtil.put(mContext, mType + "START", currentTime);
            }
        }, 1000);

    }

    /**
     * Stops ticking but keeps the stored start, so a later restartCountdown counts the paused time
     * as elapsed.
     */
    public void pauseCountdown() {
        if (timeCountUtil != null) {
            timeCountUtil.cancel();
            timeCountUtil = null;
        }
    }

    /**
     * Unlike countdown, this clears the timer and the stored start without notifying the listener.
     */
    public void finishCountdown() {
        if (timeCountUtil != null) {
            timeCountUtil.cancel();
            timeCountUtil = null;
        }
        ZZSPUtil.remove(mContext, mType + "START");
    }

    /**
     * Called when the timer reaches zero, or when restartCountdown finds no stored start or an
     * expired one.
     */
    public interface countdownListen {
        void downFinish();
    }

}

/*
 * Adapts CountDownTimer to the IcountdownFinish callback: each tick forwards the remaining
 * milliseconds and the end forwards a finish call. The listener is called without a null check, so
 * it must be supplied.
 */
package net.torromex.smartclass.teacher.utils;

import android.os.CountDownTimer;

public class TimeCountUtil extends CountDownTimer {

    private IcountdownFinish icountdownFinish;

    public TimeCountUtil(long millisInFuture, long countDownInterval, IcountdownFinish icountdownFinish) {
        super(millisInFuture, countDownInterval);
        this.icountdownFinish = icountdownFinish;
    }

    @Override
    public void onFinish() {
        icountdownFinish.countdownFinish();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        icountdownFinish.countdownTick(millisUntilFinished);
    }

    public interface IcountdownFinish {
        void countdownFinish();

        void countdownTick(long millisUntilFinished);
    }
}

/*
 * Presenter for a single air conditioner screen: it forwards switch, mode and temperature commands
 * to a shared model and reports progress and results back to the view. Loading reads only the
 * first AC in the model's list and forces its temperature into the 16 to 30 range. Temperature
 * presses are buffered: each press changes a pending value that is shown at once, and a delayed
 * runnable sends it only after the presses stop. Two fields hold the last confirmed temperature
 * and the pending one, so a failed send can roll the display back.
 */
package net.torromex.smartclass.teacher.iot.module.ac;

import android.os.Handler;

import java.util.List;

import net.torromex.smartclass.teacher.iot.common.OnModelRequestListener;
import net.torromex.smartclass.teacher.net.bean.iot.ACBean;

public class ControlACPresenter implements ControlACContract.Presenter<ACBean>{


    /**
     * Allowed temperature range, inclusive. A loaded value outside it is replaced by
     * TEMP_AC_DEFAULT, and the buttons stop at either bound.
     */
    public static final int TEMP_AC_MIN = 16;
    public static final int TEMP_AC_MAX = 30;
    public static final int TEMP_AC_DEFAULT = 26;

    /**
     * Debounce interval in milliseconds between the last press and the temperature command.
     */
    public static final int TEMP_AC_SET_DELAY = 500;

    private ControlACContract.View view;
    private ControlACContract.Model model;

    /**
     * Last temperature that was loaded or confirmed by the device. currentMemTemp is the pending
     * value the user is adjusting, and the two are equal when nothing is pending.
     */
    private int currentACTemp = 0;
    private int currentMemTemp = 0;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the presenter, and the delayed send runs on that thread.
     */
    private Handler delayHandler = new Handler();

    // Sends the buffered temperature once the user stops pressing for TEMP_AC_SET_DELAY ms
    private Runnable setTempRunnable = new Runnable() {
        @Override
        public void run() {
            view.onExecuteStart();
            model.setACTemp(currentMemTemp, new OnModelRequestListener() {
                @Override
                public void onSuccess() {
                    // Success turns the pending value into the confirmed one.
                    currentACTemp = currentMemTemp;
                    view.onExecuteTempSuccess();
                }

                @Override
                public void onError(Throwable throwable) {
                    // On failure the pending value and the displayed temperature go back to the
                    // last confirmed one. For example, with 26 confirmed, the user presses up to
                    // 28 and the send fails, so both become 26 and the view shows 26.
                    currentMemTemp = currentACTemp;
                    view.onTemp(currentACTemp);
                    view.onExecuteTempFail();
                    view.onRequestError(throwable);
                }
            });
        }
    };


    public ControlACPresenter(ControlACContract.View view) {
        this.view = view;
        this.model = ControlACModel.getInstance();
    }

    @Override
    public void onDestroy() {

        // Releases the shared model. Removing the callback stops a pending temperature send from
        // firing after teardown.
        model.clear();

        if (delayHandler != null && setTempRunnable != null) {
            delayHandler.removeCallbacks(setTempRunnable);
            setTempRunnable = null;
            delayHandler = null;
        }
    }

    @Override
    public List<ACBean> getData() {
        return model.getACs();
    }

    @Override
    public void loadACs() {
        view.onLoadStart();
        model.loadACs(new OnModelRequestListener() {
            @Override
            public void onSuccess() {

                List<ACBean> acBeanList = model.getACs();
                // An empty list is shown as the empty state; otherwise only element 0 is used.
                if (acBeanList.size() == 0) {
                    view.onEmpty();
                } else {
                    ACBean acBean = acBeanList.get(0);
                    view.onSwitch(acBean.isACOpen());
                    currentACTemp = acBean.getACTemp();
                    // For example, a stored 0 or 35 becomes 26, and the bean is updated too so
                    // later reads of it agree.
                    if (currentACTemp < TEMP_AC_MIN || currentACTemp > TEMP_AC_MAX) {
                        currentACTemp = TEMP_AC_DEFAULT;
                        acBean.setACTemp(TEMP_AC_DEFAULT);
                    }
                    // Resetting the pending value here drops any unsent adjustment made before the
                    // reload.
                    currentMemTemp = currentACTemp;
                    view.onTemp(currentACTemp);
                    view.onMode(acBean.getACMode());
                    view.onLoadSuccess();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                view.onEmpty();
                view.onRequestError(throwable);
            }
        });
    }

    @Override
    public void openAC() {
        view.onExecuteStart();
        model.openAC(new OnModelRequestListener() {
            @Override
            public void onSuccess() {
                // The new on state is passed with success; a failure is reported without a state.
                view.onExecuteSwitchSuccess(true);
            }

            @Override
            public void onError(Throwable throwable) {
                view.onExecuteSwitchFail();
                view.onRequestError(throwable);
            }
        });
    }

    @Override
    public void closeAC() {
        view.onExecuteStart();
        model.closeAC(new OnModelRequestListener() {
            @Override
            public void onSuccess() {
                view.onExecuteSwitchSuccess(false);
            }

            @Override
            public void onError(Throwable throwable) {
                view.onExecuteSwitchFail();
                view.onRequestError(throwable);
            }
        });
    }

    @Override
    public void setModeHot() {
        view.onExecuteStart();
        model.setACModeHot(new OnModelRequestListener() {
            @Override
            public void onSuccess() {
                view.onExecuteModeSuccess();
            }

            @Override
            public void onError(Throwable throwable) {
                view.onExecuteModeFail();
                view.onRequestError(throwable);
            }
        });
    }

    @Override
    public void setModeCold() {
        view.onExecuteStart();
        model.setACModeCode(new OnModelRequestListener() {
            @Override
            public void onSuccess() {
                view.onExecuteModeSuccess();
            }

            @Override
            public void onError(Throwable throwable) {
                view.onExecuteModeFail();
                view.onRequestError(throwable);
            }
        });
    }

    @Override
    public void addTemp() {
        // Each press cancels the scheduled send and schedules it again, so a burst of presses
        // sends one command with the final value. For example, three quick presses from 26 send 29
        // once, 500 ms after the last press. At the upper bound the press is ignored and nothing
        // is rescheduled.
        if (currentMemTemp < TEMP_AC_MAX) {
            delayHandler.removeCallbacks(setTempRunnable);
            currentMemTemp++;
            view.onTemp(currentMemTemp);
            delayHandler.postDelayed(setTempRunnable, TEMP_AC_SET_DELAY);
        }
    }

    @Override
    public void minusTemp() {
        // Same as addTemp in the other direction, stopping at TEMP_AC_MIN.
        if (currentMemTemp > TEMP_AC_MIN) {
            delayHandler.removeCallbacks(setTempRunnable);
            currentMemTemp--;
            view.onTemp(currentMemTemp);
            delayHandler.postDelayed(setTempRunnable, TEMP_AC_SET_DELAY);
        }
    }
}

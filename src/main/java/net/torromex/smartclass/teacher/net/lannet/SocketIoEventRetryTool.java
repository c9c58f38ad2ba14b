/*
 * Resends outgoing events that expect a reply until a matching reply arrives or the attempts or
 * time run out. addRetryEvent stores each RetryEventInfo under its tag and schedules a fixed-rate
 * task; that task sends through LanServer and, when it gives up, posts event_send_finish with
 * isSuccess false. The constructor's event_socket_rsp handler matches a reply's eventTime against
 * that tag, removes the entry, posts event_send_finish with the stored info and cancels the task.
 * Two synchronized maps keyed by tag are shared between the handler and the tasks. close() shuts
 * everything down, after which addRetryEvent only logs.
 */
package net.torromex.smartclass.teacher.net.lannet;

import android.text.TextUtils;
import android.util.Log;

import com.quamenix.info.libraryapi.RxEvent.RxManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.entity.RetryEventInfo;

import org.json.JSONObject;

import rx.functions.Action1;

/**
 * socket 事件回复重试工具
 */

public class SocketIoEventRetryTool {
    private static final String TAG = "SocketIoEventRetryTool";
    private RxManager mRxManager = new RxManager();
    /**
     * Pending events keyed by RetryEventInfo.tag. The reply handler looks up the reply's
     * eventTime, so a reply matches only when tag equals that eventTime. tag is also compared with
     * System.currentTimeMillis() as a start time in milliseconds.
     */
    private Map<Long, RetryEventInfo> retryEventInfoList = Collections.synchronizedMap(new HashMap<Long, RetryEventInfo>());
    /**
     * Futures of the scheduled tasks, under the same keys; an entry is removed when its reply
     * arrives or when its task stops itself.
     */
    private Map<Long, ScheduledFuture> retryScheduledFutureList = Collections.synchronizedMap(new HashMap<Long, ScheduledFuture>());
    /**
     * Tasks for different events may run at the same time on these four threads, which is why both
     * maps are synchronized.
     */
    private ScheduledExecutorService executorService= new ScheduledThreadPoolExecutor(4);


    public SocketIoEventRetryTool() {
        // The message must be a JSON string with eventName and data; data is itself a JSON string
        // holding eventTime and originId.
        mRxManager.on("event_socket_rsp", new Action1<Object>() {
            @Override
            public void call(Object message) {
                try {
                    // A non-String message or any parse failure goes to the catch below and is
                    // only logged.
                    JSONObject jsonObject = new JSONObject((String) message);
                    String eventName = jsonObject.getString("eventName");
                    String data = jsonObject.getString("data");

                    if(TextUtils.isEmpty(data)) {
                        showLog("EVENT_SOCKET_RSP eventName = " + eventName + " data = null");
                        return;
                    }
                    JSONObject jsonData = new JSONObject(data);
                    if(!jsonData.has("eventTime")) {
                        showLog("EVENT_SOCKET_RSP eventName = " + eventName +" eventTime = null");
                        return;
                    }
                    Long key = jsonData.getLong("eventTime");

                    if(!jsonData.has("originId")) {
                        showLog("EVENT_SOCKET_RSP eventName = " + eventName +" originId = null");
                        return;
                    }

                    String originId = jsonData.getString("originId");

                    if(TextUtils.isEmpty(originId)) {
                        return;
                    }

                    // A reply for another originId leaves every pending event untouched, even if
                    // its eventTime equals a pending tag.
                    if(!originId.equals(TeacherApplication.getUserInfoBean().getOriginId())) {
                        showLog("EVENT_SOCKET_RSP eventName = " + eventName +" originId = " + originId + " right originId = " + TeacherApplication.getUserInfoBean().getOriginId());
                        return;
                    }

                    showLog("EVENT_SOCKET_RSP eventName = " + eventName + " data = " + data);
                    if(retryEventInfoList != null && retryEventInfoList.containsKey(key)) {
                        showLog("EVENT_SOCKET_RSP contain ----> eventName = " + eventName);
                        // Removing inside this lock, and posting only when remove returned
                        // non-null, means this handler and the task's give-up paths, which remove
                        // under the same lock, post at most once between them for a tag.
                        synchronized (retryEventInfoList) {
                            RetryEventInfo info = retryEventInfoList.remove(key);
                            if(info != null) {
                                mRxManager.post("event_send_finish", info);
                            }
                        }
                    }

                    // Cancelling stops further resends; cancel(true) may interrupt a run already
                    // in progress.
                    if(retryScheduledFutureList != null && retryScheduledFutureList.containsKey(key)) {
                        ScheduledFuture sf = retryScheduledFutureList.get(key);

                        synchronized (retryScheduledFutureList) {
                            retryScheduledFutureList.remove(key);
                        }

                        if(sf != null && !sf.isCancelled()) {
                            sf.cancel(true);
                            showLog("ScheduledFuture cancel eventName = " + eventName);
                        }
                    }

                } catch (Exception e) {
                    showLog("EVENT_SOCKET_RSP Exception = " + e.getMessage());
                }
            }
        });
    }



    private void showLog(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * Sends nothing itself; the task's first send comes retryTime ms after scheduling.
     */
    public void addRetryEvent(RetryEventInfo retryEventInfo) {
        if(executorService == null) {
            showLog("error: executorService = null");
            return;
        }

        // Without reply support the event is reported finished at once, with isSuccess left as
        // given, and nothing is stored or scheduled.
        if(!LanServer.isSupportEventReply) {
            mRxManager.post("event_send_finish", retryEventInfo);
            showLog("当前版本不支持SOCKET重发机制！");
            return;
        }

        retryEventInfoList.put(retryEventInfo.tag, retryEventInfo);

        // The body reads scheduledFuture, which saveScheduledFuture sets only after
        // scheduleAtFixedRate returns; the first run is delayed by retryTime.
        SocketIoEventRetryTool.RetryRunnable retryRunnable = new SocketIoEventRetryTool.RetryRunnable(retryEventInfo) {
            @Override
            public void run() {
                showLog("start run event = " + retryEventInfo.event + " ......");

                Long nowTime = System.currentTimeMillis();
                // After 4100 ms from tag, the event is dropped, failure is posted if it is still
                // pending, and its task is cancelled. Example: with retryTime 2000 and retryNumber 3,
                // sends happen at about 2000 and 4000 ms, and the run at 6000 ms ends here.
                if(nowTime - retryEventInfo.tag > 4100) {
                    synchronized (retryEventInfoList) {
                        if(retryEventInfoList.containsValue(retryEventInfo)) {
                            retryEventInfoList.remove(retryEventInfo.tag);
                            retryEventInfo.isSuccess = false;
                            mRxManager.post("event_send_finish", retryEventInfo);
                        }
                    }

                    if(retryScheduledFutureList.containsValue(scheduledFuture)) {
                        retryScheduledFutureList.remove(retryEventInfo.tag);
                    }

                    scheduledFuture.cancel(true);
                    return;
                }


                // Each run sends once while retryNumber is positive and decrements it; when the
                // count reaches zero the same run removes the entry and posts failure. For
                // example, with retryNumber 2, the first run sends and leaves 1. If no reply has
                // arrived, the second run sends, leaves 0 and posts isSuccess false. A retryNumber
                // of 0 posts failure on the first run without sending.
                if(retryEventInfoList != null && retryEventInfoList.containsKey(retryEventInfo.tag) && retryEventInfo != null) {
                    if(retryEventInfo.retryNumber > 0) {
                        showLog("run retry send event = " + retryEventInfo.event + " retryNumber = " + retryEventInfo.retryNumber);
                        LanServer.getInstance().sendToTeacherMsg(retryEventInfo.event, retryEventInfo.data);
                        retryEventInfo.retryNumber --;
                    }

                    if(retryEventInfo.retryNumber > 0) // 还有重发必要
                        return;

                    synchronized (retryEventInfoList) {
                        if(retryEventInfoList.remove(retryEventInfo.tag) != null) {
                            retryEventInfo.isSuccess = false;
                            mRxManager.post("event_send_finish", retryEventInfo);
                        }
                    }
                }

                showLog("end run event = " + retryEventInfo.event + " ......");

                // Also reached when a reply has already removed the entry, so the task always
                // tries to cancel its own future and stop repeating once the event is no longer
                // pending.
                if(retryScheduledFutureList != null && retryScheduledFutureList.containsKey(retryEventInfo.tag)) {
                    ScheduledFuture sf = retryScheduledFutureList.get(retryEventInfo.tag);
                    if(sf != null && !sf.isCancelled()) {
                        sf.cancel(true);
                        showLog("addRetryEvent cancel eventName = " + retryEventInfo.event);
                    }
                    synchronized (retryScheduledFutureList) {
                        retryScheduledFutureList.remove(retryEventInfo.tag);
                    }
                }


            }
        };

        // First run after retryTime ms, then every retryTime ms until cancelled; a retryTime of
        // zero or less makes scheduleAtFixedRate throw IllegalArgumentException.
        ScheduledFuture scheduledFuture = executorService.scheduleAtFixedRate(retryRunnable, retryEventInfo.retryTime, retryEventInfo.retryTime, TimeUnit.MILLISECONDS);

        retryRunnable.saveScheduledFuture(scheduledFuture);

        showLog("addRetryEvent event = " + retryEventInfo.event + " retryNumber = " + retryEventInfo.retryNumber);

        // A reply that arrives before this put finds no future. The task then finds its entry gone
        // on its next run and cancels this future through the cleanup at the end of run.
        retryScheduledFutureList.put(retryEventInfo.tag, scheduledFuture);

    }

    /**
     * Carries the event and its future for the task; this run only logs, and addRetryEvent
     * overrides it with the real work.
     */
    public class RetryRunnable implements Runnable {
        public RetryEventInfo retryEventInfo;
        public ScheduledFuture scheduledFuture;

        public RetryRunnable(RetryEventInfo retryEventInfo) {
            this.retryEventInfo = retryEventInfo;
        }

        public void saveScheduledFuture(ScheduledFuture scheduledFuture) {
            this.scheduledFuture = scheduledFuture;
        }

        @Override
        public void run() {

            showLog("Runnable event = " + retryEventInfo.event + " ......");
        }
    }

    /**
     * Interrupts running tasks, then empties and nulls both maps; addRetryEvent afterwards stops
     * at its null executor check.
     */
    public void close() {
        executorService.shutdownNow();
        executorService = null;
        retryScheduledFutureList.clear();
        retryScheduledFutureList = null;

        retryEventInfoList.clear();
        retryEventInfoList = null;

        mRxManager.clear();
    }
}

/*
 * Filters out repeated socket.io deliveries. Each event's first argument, as a string, is compared
 * against the arguments seen in the last 4000 ms; only new ones are acknowledged through
 * LanServer.sendRspMsg and passed to callBack. All instances share one static list, newest first,
 * and one single-thread executor, so checks run one at a time in arrival order.
 */
package net.torromex.smartclass.teacher.net.lannet;

import com.welsania.libraryutils.logger.Logger;

import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.torromex.smartclass.teacher.entity.EventInfo;

/**
 * socket.io socket客户端收到服务器返回的监听类 此类解决高并发问题及相同任务重复收到的问题
 */

public class SocketIoRspListener implements Emitter.Listener {
    /**
     * Window in milliseconds within which an identical argument string counts as a duplicate.
     */
    public final static int DURATION_TIME = 4000;
    /**
     * Shared across all instances and event names, so equal data received under two different
     * events also counts as a duplicate. eventManage touches it only on the executor thread.
     */
    public final static List<EventInfo> eventInfoList = new ArrayList<>();
    private String event;
    public static ExecutorService executorService = Executors.newSingleThreadExecutor();

    public SocketIoRspListener(String event) {
        this.event = event;
    }

    private void eventManage(final Object... args) {
        Logger.d("SocketIORspListener 添加任务：" + event);
        SIRunnable runnable = new SIRunnable(args) {
            @Override
            public void run() {
                Long nowTime = System.currentTimeMillis();
                // Walks from the oldest end and removes expired entries until it meets one younger
                // than 4000 ms; new entries go in at index 0, so everything before that one is
                // younger too. For example, ages 5000, 4500 and 100 at indices 2, 1 and 0 remove
                // indices 2 and 1, then stop.
                int count = eventInfoList.size() - 1;
                Logger.d("new_socket_io receive ：" + event + " event count = " + (count + 1));
                while (count >= 0) {
                    if (eventInfoList.get(count) == null) {
                        count--;
                        continue;
                    }
                    if (nowTime - eventInfoList.get(count).time < DURATION_TIME) {
                        break;
                    } else {
                        eventInfoList.remove(count);
                    }
                    count--;
                }
                if (eventInfoList.size() > 0) {
                    Logger.d("SocketIORspListener 当前事件：" + siArgs);
                    for (EventInfo ei : eventInfoList) {
                        Logger.d("SocketIORspListener -->记录事件：" + ei.eventData);
                        if (ei.eventData.equals(siArgs)) {
                            Logger.d("SocketIORspListener 已收过相同事件：" + siArgs);
                            return;
                        }
                    }

                }
                EventInfo ei = new EventInfo();
                ei.time = System.currentTimeMillis();
                ei.eventData = siArgs;
                Logger.d("SocketIORspListener 添加事件：" + siArgs);
                eventInfoList.add(0, ei);

                LanServer.getInstance().sendRspMsg(event, siArgs);
                callBack(siArgs);
            }
        };
        executorService.execute(runnable);
    }

    /**
     * The base version only logs; override it to handle each event that is not a duplicate.
     */
    public void callBack(String args) {
        Logger.d("SocketIORspListener : " + args);
    }

    public class SIRunnable implements Runnable {
        public String siArgs = "";

        public SIRunnable(Object... args) {
            if (null != args && args.length > 0) {
                // Only the first argument is kept. With no arguments siArgs stays empty, so a
                // second argument-less event within 4000 ms is dropped as a duplicate.
                siArgs = args[0].toString();
            }
        }

        @Override
        public void run() {

        }
    }

    @Override
    public void call(Object... args) {
        eventManage(args);
    }
}

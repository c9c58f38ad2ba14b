package com.quamenix.info.libraryapi.RxEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Event bus keyed by string. A post from any RxManager reaches every action subscribed to that
 * key through any RxManager, on the main thread. Each screen keeps its own manager and clears it
 * when it goes away.
 */
public class RxManager {

    private static final Subject<Object[], Object[]> BUS = new SerializedSubject<>(PublishSubject.<Object[]>create());

    private final Map<String, List<Subscription>> subscriptions = new HashMap<>();

    public void on(final String eventName, Action1<Object> action) {
        Subscription subscription = BUS
                .filter(new Func1<Object[], Boolean>() {
                    @Override
                    public Boolean call(Object[] event) {
                        return eventName.equals(event[0]);
                    }
                })
                .map(new Func1<Object[], Object>() {
                    @Override
                    public Object call(Object[] event) {
                        return event[1];
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action);
        synchronized (subscriptions) {
            List<Subscription> list = subscriptions.get(eventName);
            if (list == null) {
                list = new ArrayList<>();
                subscriptions.put(eventName, list);
            }
            list.add(subscription);
        }
    }

    public void post(String eventName, Object content) {
        BUS.onNext(new Object[]{eventName, content});
    }

    /**
     * Drops every action this manager subscribed to eventName. The second argument is not
     * read.
     */
    public void remove(String eventName, Object unused) {
        List<Subscription> list;
        synchronized (subscriptions) {
            list = subscriptions.remove(eventName);
        }
        if (list != null) {
            for (Subscription subscription : list) {
                subscription.unsubscribe();
            }
        }
    }

    /** Drops every action this manager subscribed. */
    public void clear() {
        List<String> names;
        synchronized (subscriptions) {
            names = new ArrayList<>(subscriptions.keySet());
        }
        for (String name : names) {
            remove(name, null);
        }
    }
}

// Stand-in for the BLE mesh SDK's RxBus (event bus on RxJava 1).
package com.antheroiot.mesh;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * The bus keeps its latest event and hands it to each new subscriber, so one that subscribes on
 * another thread (subscribeOn) just after a report still gets it.
 */
public class RxBus {
    private static final RxBus instance = new RxBus();

    private final Subject<Object, Object> bus = new SerializedSubject<>(BehaviorSubject.create());

    public static RxBus getInstance() {
        return instance;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObserverable(Class<T> eventType) {
        return bus.ofType(eventType);
    }
}

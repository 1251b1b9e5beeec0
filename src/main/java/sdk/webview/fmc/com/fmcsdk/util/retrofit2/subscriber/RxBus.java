/*
 * A process-wide event bus on one PublishSubject. Subscribers get only events sent after they
 * subscribe, and toObservable filters those events by class and casts them.
 */
package sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * 事件总线：send发出的事件按类型交给toObservable的订阅者
 */
public class RxBus {
    private static volatile RxBus defaultInstance;
    private final Subject<Object, Object> bus;

    public RxBus() {
        // SerializedSubject serializes onNext calls that arrive from several threads, as the Rx
        // contract requires.
        bus = new SerializedSubject<Object, Object>(PublishSubject.create());
    }

    public static RxBus getDefault() {
        // This uses double-checked locking; volatile makes the fully built bus visible to other
        // threads.
        if (defaultInstance == null) {
            synchronized (RxBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new RxBus();
                }
            }
        }
        return defaultInstance;
    }

    public void send(Object o) {
        bus.onNext(o);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return bus.ofType(eventType);
    }
}

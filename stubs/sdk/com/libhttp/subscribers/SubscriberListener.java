// Stand-in for the camera cloud SDK's SubscriberListener: the callback of a cloud request; not the vendor's code.
package com.libhttp.subscribers;

public interface SubscriberListener<T> {
    void onStart();

    void onNext(T result);

    void onError(String error, Throwable throwable);
}

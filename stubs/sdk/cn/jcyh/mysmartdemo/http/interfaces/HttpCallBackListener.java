// Stand-in for the doorbell SDK demo's HttpCallBackListener; not the vendor's code.
package cn.jcyh.mysmartdemo.http.interfaces;

public interface HttpCallBackListener<T> {
    void onSuccess(T result);

    void onFailure(String msg);
}

// Stand-in for the doorbell cloud SDK's OnHttpRequestListener: the callback of a cloud request; not the vendor's code.
package cn.jcyh.nimlib.http;

public interface OnHttpRequestListener<T> {
    void onSuccess(T result);

    void onFailure(int httpCode, String errorMsg);
}

/*
 * Holds one view reference; getView returns null until attachView has been called.
 */
package com.SmartHome.zhongnan;

/**
 * 所有Presenter的基类，持有对应的View（Activity或者Fragment）
 * 子类重写getView()把View转换成自己的类型
 */
public class BasePresenter<V> {
    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public V getView() {
        return view;
    }
}

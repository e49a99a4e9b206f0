/*
 * Reusable holder for list item views. When the adapter gets no recycled view, get inflates the
 * layout once and tags the inflated root with the new holder; on later calls it recovers that
 * holder from the recycled view's tag. getView finds a child by id only the first time and caches
 * it in a SparseArray, so each id is searched once per holder. Adapters call get, then getView,
 * then return getConvertView.
 */
package com.SmartHome.zhongnan.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 万能ViewHolder
 */
@SuppressWarnings("unchecked")
public class ViewHolder {

    private View mConvertView; // 接下来的一些控件实例的存放地
    private final SparseArray<View> mViews; // SparseArray是android.util包下的类，提供更高效地查找功能(为了替代HashMap<Object,Object>)

    private ViewHolder(Context context, ViewGroup parent, int layoutId,
                       int position) {
        this.mViews = new SparseArray<>(); // 初始化mViews
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false); // mConvertView实例
        mConvertView.setTag(this); // mConvertView与ViewHolder绑定
    }

    /**
     * 拿到一个ViewHolder对象
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent,
                                 int layoutId, int position) {
        if (convertView == null) { // 该条目未被初始化
            return new ViewHolder(context, parent, layoutId, position);
        } else { // 该条目已经被初始化
            // The cast assumes the recycled view was inflated and tagged by this class; a view
            // tagged with anything else fails here.
            return (ViewHolder) convertView.getTag();
        }
    }

    /**
     * 通过控件的Id获取视图对象
     */
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId); // 在key(viewId)所在的索引位置取value(视图对象)
        if (view == null) { // 未被初始化
            view = mConvertView.findViewById(viewId); // 通过控件的id在mConvertView中查找
            mViews.put(viewId, view); // 以viewId为key将一个新的键值对view存入mViews
        }
        return (T) view;
    }

    public View getConvertView() {
        return mConvertView;
    }
}

/*
 * Holds a named group of items and puts the name at index 0. A group with two items has a count of
 * 3, and getItem(1) returns the first item.
 */
package com.SmartHome.zhongnan.util;

import java.util.ArrayList;
import java.util.List;

/**
 * // 可获取各分项数据
 */

public class Category<T> {
    public List<T> mList;
    public String name;

    public Category(String name){
        mList = new ArrayList<>();
        this.name = name;
    }

    public void addItem(T item){
        mList.add(item);
    }

    public boolean removeItem(T item){
        return mList.remove(item);
    }

    public void addAll(List<T> itemList){
        mList.addAll(itemList);
    }

    public void clearItem(){
        mList.clear();
    }



    public Object getItem(int index){
        return index == 0 ? this.name : mList.get(index - 1);
    }

    public int getCount(){
        return mList.size() + 1;
    }


}

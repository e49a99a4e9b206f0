/*
 * Presents a brand group as one flat list whose position 0 is the group title and whose later
 * positions are the brands, in the order addItem added them.
 */
package com.SmartHome.zhongnan.model;

import com.SmartHome.zhongnan.util.YKCenter.model.Brand;

import java.util.ArrayList;
import java.util.List;

public class CategoryBrandModel {

    public String mCategoryBrandName; //CategoryBrandModel中的Item的标题
    public List<Brand> mCategoryBrandItem = new ArrayList<Brand>();

    public CategoryBrandModel(String name){
        this.mCategoryBrandName=name;
    }
    public String getmCategoryBrandName(){
        return mCategoryBrandName;
    }

    public void addItem(Brand deviceModel){
        mCategoryBrandItem.add(deviceModel);
    }

    /**
     * Positions are shifted by one. With three brands, getItemCount() is 4 and position 2 gives
     * the name of brand index 1; position 0 gives the title, and getItem(0) gives null.
     */
    public String getItemName(int position){
        if(position==0){
            return mCategoryBrandName;
        }else{
            return mCategoryBrandItem.get(position-1).getName();
        }

    }

    public Brand getItem(int position){
        if(position==0){
            return null;
        }else{
            return mCategoryBrandItem.get(position-1);
        }

    }

    public int getItemCount(){
        return (mCategoryBrandItem.size()+1);
    }
}

/*
 * Grid adapter listing remote-control device types. Labels come from the names list, while icons
 * and the values getItem returns come from arrays held by a YKViewModel. getItem picks which tid
 * array to index from the current ykCenterModel's isNew flag, and setYkCenterModel can swap that
 * model later. The count comes from names, so the image array must be at least as long as names.
 */
package com.SmartHome.zhongnan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.YKCenterModel;
import com.SmartHome.zhongnan.model.YKViewModel;

import java.util.List;

/**
 * 万能遥控适配器
 */

public class YKGridViewAdapter extends BaseAdapter{

    private Context context;
    private List<String> names;
    private YKCenterModel ykCenterModel;
    private YKViewModel model;

    public YKGridViewAdapter(Context context, YKCenterModel ykCenterModel, List<String> names) {
        this.context = context;
        this.ykCenterModel=ykCenterModel;
        this.names=names;
        model=new YKViewModel();
    }

    @Override
    public int getCount() {
        return names.size();
    }

    public void setYkCenterModel(YKCenterModel ykCenterModel){
        this.ykCenterModel = ykCenterModel;
    }

    @Override
    public Object getItem(int i) {
        // A null center model counts as false, so with none set getTids(false)[i] is returned; the
        // array is fetched anew on each call.
        return model.getTids(ykCenterModel==null?false:ykCenterModel.isNew())[i];
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.act_code_api_item, null);
            holder.yk_img = (ImageView) convertView.findViewById(R.id.yk_img);
            holder.yk_name = (TextView) convertView.findViewById(R.id.yk_name);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The icon and label for one position come from two separate arrays that must stay in the
        // same order.
        holder.yk_img.setBackgroundResource(model.getImgs()[position]);
        holder.yk_name.setText(names.get(position));
        return convertView;
    }

    class ViewHolder {
        private ImageView yk_img;
        private TextView yk_name;
    }

}

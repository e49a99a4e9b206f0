/*
 * Lists roles by name and marks the checked ones with a different background. The list passed in
 * is read directly and not copied, so toggling a role's check flag and then calling
 * notifyDataSetChanged redraws its highlight.
 */
package com.SmartHome.zhongnan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.RoleModel;

import java.util.List;

public class RoleAdapter extends BaseAdapter {
    private List<RoleModel> list;
    private Context context;

    public RoleAdapter(Context context,List<RoleModel> list){
        this.context=context;
        this.list=list;
    }

    @Override
    public RoleModel getItem(int i) {
        return list.get(i);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if(view==null){
            viewHolder=new ViewHolder();
            view= LayoutInflater.from(context).inflate(R.layout.lv_role_item,viewGroup,false);
            viewHolder.tvRoleName=(TextView)view.findViewById(R.id.tvRoleName);
            viewHolder.roles_ll=(LinearLayout) view.findViewById(R.id.roles_ll);
            view.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder) view.getTag();
        }
        RoleModel info=getItem(i);
        viewHolder.tvRoleName.setText(info.name);
       // Both branches set the background, so a recycled row never keeps the previous role's
       // highlight; checked roles get a plain color, and the others get the rg_back drawable.
       if(info.ischeck()){
           viewHolder.roles_ll.setBackgroundResource(R.color.health);
       }else{
           viewHolder.roles_ll.setBackground(context.getResources().getDrawable(R.drawable.rg_back));
       }
        return view;
    }

    @Override
    public long getItemId(int i) {
        // Ids are the position plus one.
        return i+1;
    }
    private class ViewHolder{
        TextView tvRoleName;
        LinearLayout roles_ll;
    }
}

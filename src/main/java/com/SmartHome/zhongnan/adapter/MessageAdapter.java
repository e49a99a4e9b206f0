/*
 * Shows two kinds of family messages in one ListView: invitations first, then notices of removal
 * from a family. Positions below the invite count map into the invite list, and later positions
 * map into the removal list. Each model's type field picks one of two row layouts, and the
 * ListView recycles each layout separately. setList swaps both lists at once, and the remove
 * methods delete a message by id and refresh the list.
 */
package com.SmartHome.zhongnan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.BaseMessageModel;
import com.SmartHome.zhongnan.model.InviteMessageModel;
import com.SmartHome.zhongnan.model.RemoveMessageModel;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {
    /**
     * Both lists start empty, but the constructor and setList replace them with the caller's
     * lists, so removals made here change the caller's lists too.
     */
    private List<InviteMessageModel> listData=new ArrayList<InviteMessageModel>();
    private List<RemoveMessageModel> listRemove=new ArrayList<RemoveMessageModel>();
    private Context context;

    private final int TYPE_SIZE=2;
    public MessageAdapter(Context context,List<InviteMessageModel> list,List<RemoveMessageModel> listRemove){
        this.context=context;
        this.listData=list;
        this.listRemove=listRemove;
    }

    public void setList(List<InviteMessageModel> list,List<RemoveMessageModel> listRemove){
        this.listData=list;
        this.listRemove=listRemove;
        notifyDataSetChanged();
    }
    @Override
    public int getItemViewType(int position) {
        // The row type comes from the model itself; the ListView requires it to be 0 or 1 here,
        // and getView only handles those two values, 0 for invites and 1 for removals.
        return getItem(position).type;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_SIZE;
    }

    @Override
    public int getCount() {
        // The total row count is both lists together; for example 2 invites and 3 removals give 5
        // rows.
        return listData.size()+listRemove.size();
    }

    @Override
    public BaseMessageModel getItem(int position) {
        // With 2 invites, positions 0 and 1 are invites, and position 3 maps to listRemove.get(1).
        if(position<listData.size()){
            return listData.get(position);
        }else{
            return listRemove.get(position-listData.size());
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows are found by position or by the model's own id.
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)){
            case 0:
                ViewHolder0 viewHolder0;
                if(convertView==null){
                    viewHolder0=new ViewHolder0();
                    convertView= LayoutInflater.from(context).inflate(R.layout.message_item,null);
                    viewHolder0.message_name=(TextView)convertView.findViewById(R.id.message_name);
                    viewHolder0.message_time=(TextView)convertView.findViewById(R.id.message_time);
                    viewHolder0.message_statu=(TextView)convertView.findViewById(R.id.message_statu);
                    convertView.setTag(viewHolder0);
                }else{
                    viewHolder0=(ViewHolder0) convertView.getTag();
                }
                // The cast assumes every model that reports type 0 is an InviteMessageModel, and
                // in practice these come from the first list.
                InviteMessageModel item = (InviteMessageModel)getItem(position);
                viewHolder0.message_name.setText(item.getParent_name());
                viewHolder0.message_time.setText(item.getTime());
                // Status "-1" shows the refused text in red and "1" shows the agreed text in
                // green.
                if("-1".equals(item.getStatus())){
                    viewHolder0.message_statu.setText(context.getResources().getString(R.string.message_refuse));
                    viewHolder0.message_statu.setTextColor(context.getResources().getColor(R.color.menu_red));
                }else if("1".equals(item.getStatus())){
                    viewHolder0.message_statu.setText(context.getResources().getString(R.string.message_agree));
                    viewHolder0.message_statu.setTextColor(context.getResources().getColor(R.color.menu_green));
                }else{
                    // Any other status clears the text so that a recycled row does not show the
                    // previous row's result.
                    viewHolder0.message_statu.setText("");
                }
                break;

            case 1:
                ViewHolder1 viewHolder1;
                if(convertView==null){
                    viewHolder1=new ViewHolder1();
                    convertView=LayoutInflater.from(context).inflate(R.layout.layout_remove_family,null);
                    viewHolder1.tvInfo=(TextView)convertView.findViewById(R.id.tvRemoveFamily);
                    convertView.setTag(viewHolder1);
                }else{
                    viewHolder1=(ViewHolder1) convertView.getTag();
                }
                RemoveMessageModel remove=(RemoveMessageModel)getItem(position);
                // The removal notice puts the family name inside square brackets in a fixed
                // sentence.
                viewHolder1.tvInfo.setText("您已经被移出家庭["+remove.familyName+"]");
                break;
        }
        return convertView;
    }

    public void removeInvite(int msgId){
        // Removes only the first invite with a matching id; the break right after the removal
        // stops the for-each loop before its iterator runs over the changed list, which would
        // otherwise throw ConcurrentModificationException.
        for(InviteMessageModel model:listData){
            if(model.id==msgId){
                listData.remove(model);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void removeRemove(int msgId){
        // Does the same as removeInvite but on the removal list: it removes the first matching id
        // and stops at once.
        for(RemoveMessageModel model:listRemove){
            if(model.id==msgId){
                listRemove.remove(model);
                notifyDataSetChanged();
                break;
            }
        }
    }

    class ViewHolder0{
        private TextView message_name;
        private TextView message_time;
        private TextView message_statu;
    }

    class ViewHolder1{
        private TextView tvInfo;
    }
}

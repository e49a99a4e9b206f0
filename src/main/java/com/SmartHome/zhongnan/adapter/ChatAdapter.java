/*
 * Renders a chat transcript in which each entry is a map holding an Integer "sender" and either a
 * "content" string or a "contentExtra" SpannableString. Sender 0 uses the "me" layout with the
 * current user's avatar, and any other sender uses the other layout with a fixed helper avatar.
 * The row is inflated anew on every call, and the holder is only kept as the view tag.
 */
package com.SmartHome.zhongnan.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.manager.UserManager;
import com.SmartHome.zhongnan.util.Manager.GlideImgManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;

public class ChatAdapter extends BaseAdapter{
    private List<HashMap<String, Object>> chatList;
    private Context context;

    public ChatAdapter(Context context, List<HashMap<String, Object>> chatList){
        this.chatList = chatList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return chatList.size();
    }

    @Override
    public Object getItem(int position) {
        return chatList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Row layouts, with index 0 for the user's own messages and index 1 for the other side.
     */
    int[] layout = new int[]{
            R.layout.item_chat_list_me,
            R.layout.item_chat_list_op
    };
    /**
     * Pairs of avatar and text-bubble ids per side: entry index*2 is the avatar and entry
     * index*2+1 is the text view.
     */
    int[] views = new int[] {
            R.id.meAvatar,R.id.meTextBub,	//me
            R.id.opAvatar, R.id.opTextbub		//op
    };
    int[] btnSpeakLocation = new int[2];
    int[] layoutCancelLocation = new int[2];
    private class ViewHolder{
        private CircleImageView ivAvatar;
        private TextView tvContent;
    }
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        HashMap<String, Object> item = chatList.get(position);
        final int sender = ((Integer)item.get("sender")).intValue();
        // Maps sender 2 onto the other side's slot, so senders 1 and 2 both pick entries 2 and 3
        // from views, while sender 0 picks entries 0 and 1.
        final int index = sender == 2 ? 1 : sender;
        if(convertView==null){
            holder = new ViewHolder();
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Inflating on every call, even when convertView exists, keeps the layout matched to this
        // row's sender, since a recycled row may belong to the other side.
        convertView = LayoutInflater.from(context).inflate(
                layout[sender == 0 ? 0 : 1], null);
        holder.ivAvatar = (CircleImageView) convertView.findViewById(views[index * 2 + 0]);
        if (sender == 0) {
            // An empty head string falls back to the bundled default avatar; otherwise
            // GlideImgManager loads the head value into the avatar view.
            if(UserManager.getUserManager().getCurrentUser(context).head.length() > 0) {
                GlideImgManager.loadImage(context, UserManager.getUserManager().getCurrentUser(context).head,holder.ivAvatar);
            }else{
                holder.ivAvatar.setImageResource(R.mipmap.avatar_1);
            }
        } else {
            holder.ivAvatar.setImageResource(R.mipmap.iv_speak_helper);
        }
        // 设置文本
        holder.tvContent = (TextView) convertView.findViewById(views[index * 2 + 1]);
        convertView.setTag(holder);
        // A "contentExtra" span takes precedence over plain "content", and LinkMovementMethod lets
        // clickable spans inside it respond to taps.
        if (item.containsKey("contentExtra")) {
            holder.tvContent.setText((SpannableString)item.get("contentExtra"));
            holder.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            holder.tvContent.setText((String) item.get("content"));
        }
        return convertView;
    }
}

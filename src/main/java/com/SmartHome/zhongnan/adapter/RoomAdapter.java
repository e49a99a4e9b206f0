/*
 * Pages through room images in a ViewPager, where each page is an ImageView from mList and that
 * view is also the page's key object. Rooms are matched to pages by index in the current family's
 * room list, so mList must stay in the same order as those rooms. The list is changed in place by
 * add, remove, editRoomPic and clear, and each of these calls notifyDataSetChanged.
 */
package com.SmartHome.zhongnan.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.RoomModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class RoomAdapter extends PagerAdapter {
    private List<ImageView> mList;
    private Context context;

    public RoomAdapter(Context context, List<ImageView> list){
        this.context=context;
        this.mList=list;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Because instantiateItem returns the view itself, a page matches its key only when the
        // two are the same object.
        return view==object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same ImageView is added to the container and returned as the key, so an ImageView
        // must not be attached to another parent when its page is created.
        container.addView(mList.get(position));
        ImageView imageView=mList.get(position);
        return mList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The list can shrink through remove or clear before the pager destroys old pages, so
        // positions past the end are skipped instead of indexing out of range.
        if(position<mList.size()){
            container.removeView(mList.get(position));
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    public void remove(int position){
        // The position is one-based: remove(1) deletes the first page.
        mList.remove(position-1);
        notifyDataSetChanged();
    }

    public void add(){
        // A new page starts with the default living-room picture as its background.
        ImageView imageView=new ImageView(context);
        imageView.setBackgroundResource(R.mipmap.living_room);
        mList.add(imageView);
        notifyDataSetChanged();
    }
    public void editRoomPic(int roomId,String url){
        int index=0;
        ImageView img=null;
        RoomModel room=null;
        // Walks mList and the current family's rooms together and stops at the shorter of the two,
        // treating page i as room i; for example roomId 7 at rooms index 2 updates mList.get(2).
        for (int i=0; i<mList.size() && i<FamilyManager.getFamilyManager().getCurrentFamily().rooms.size(); i++){
            room = FamilyManager.getFamilyManager().getCurrentFamily().rooms.get(i);
            if(roomId==room.id){
                img=mList.get(i);
                index=i;
                break;
            }
        }
        if(room!=null&&img!=null) {
            // Loads the URL with both the memory and disk caches turned off, so an image replaced
            // at the same URL is fetched again; the default picture is shown if loading fails.
            Glide.with(context)
                    .load(url).dontAnimate().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop()
                    .error(R.mipmap.living_room).into(img);
            mList.set(index,img);
        }
        notifyDataSetChanged();
    }

    public void clear(){
        // notifyDataSetChanged is still called when the list was already empty.
        if(mList.size()!=0){
            mList.clear();
        }
        notifyDataSetChanged();
    }
    public void setList(List<ImageView> list){
        // Replaces the list reference itself, so later changes made through this adapter go into
        // the caller's list.
        this.mList=list;
        notifyDataSetChanged();
    }
}

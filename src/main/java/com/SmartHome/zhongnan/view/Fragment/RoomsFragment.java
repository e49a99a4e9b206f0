/*
 * Hosts the room screen: a pager of rooms with page-indicator dots, a draggable device grid, a
 * camera monitor area that can go full screen, and a connection-status title bar. After
 * onCreateView inflates the layout, initUI binds every view and hands the plus menu and camera
 * button to the MainActivity presenter. The presenter then drives the screen through the public
 * setters and show/hide methods. The grid's drag mode is entered elsewhere; this fragment's two
 * text buttons end it, either saving the new order through the presenter or dropping it. The
 * monitor's laid-out height is captured once so FullScreen(false) can restore it.
 */
package com.SmartHome.zhongnan.view.Fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.DeviceAdapter;
import com.SmartHome.zhongnan.adapter.RoomAdapter;
import com.SmartHome.zhongnan.model.DeviceModel;
import com.SmartHome.zhongnan.model.YKModel;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.view.MainActivity;
import com.SmartHome.zhongnan.widget.DragGridView;

import java.util.List;

public class RoomsFragment extends Fragment {

    /**
     * Several views are public, so other classes can reach them directly as well as through the
     * methods below.
     */
    public ViewPager vpRooms;
    public RelativeLayout roomContainer;
    private RelativeLayout layoutSubTitle;
    public DragGridView gvDevices;
    public LinearLayout layoutDots;
    public TextView tvRoomTitle;
    private TextView tvTitle;
    private TextView tvEmpty;
    public TextView ivPlus_text;
    public TextView ivPlus_cancel_text;
    private ProgressBar pbReconnect;
    private ImageView ivCamera;
    public ImageView ivPlus;
    private ScrollView device_scr;
    private PopupMenu menuPlus;
    public RelativeLayout title;

    //这三个变量用来设置全屏
    public RelativeLayout monitor;

    public RelativeLayout DeviceInfo;
    public RelativeLayout device_rl;
    public int monitorHeight;//这个变量用来记录监视器原始高度

    /**
     * Index of the highlighted dot; initViewPagerDots resets it to 0 and moveDot sets it.
     */
    private int dotIndex;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rooms, container, false);
        initUI(view);
        return view;
    }

    /**
     * The host activity must be a MainActivity, because the presenter is reached by casting
     * getActivity().
     */
    private void initUI(View view) {
        monitor = (RelativeLayout)view.findViewById(R.id.monitor);

        roomContainer = (RelativeLayout) view.findViewById(R.id.roomContainer);
        vpRooms = (ViewPager) view.findViewById(R.id.vpRooms);
        tvRoomTitle = (TextView) view.findViewById(R.id.tvRoomTitle);
        layoutDots = (LinearLayout) view.findViewById(R.id.layoutDots);
        gvDevices = (DragGridView) view.findViewById(R.id.gvDevices);
        tvEmpty = (TextView) view.findViewById(R.id.tvEmpty);
        ivCamera = (ImageView) view.findViewById(R.id.ivCamera);
        ivPlus = (ImageView) view.findViewById(R.id.ivPlus);
        // The popup is anchored to ivPlus, and showMenuPlus later shows it; its items and click
        // handling come from the presenter.
        menuPlus = new PopupMenu(getActivity(), ivPlus);
        ((MainActivity) getActivity()).getPresenter().initPopupMenu(menuPlus);
        ((MainActivity) getActivity()).getPresenter().initCameraClickListener(ivCamera);
        title = (RelativeLayout)view.findViewById(R.id.room_main_title);
        DeviceInfo = (RelativeLayout) view.findViewById(R.id.deviceInfo);
        device_rl = (RelativeLayout)view.findViewById(R.id.device_rl);

        layoutSubTitle = (RelativeLayout) view.findViewById(R.id.layoutSubTitle);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        pbReconnect = (ProgressBar) view.findViewById(R.id.pbReconnect);
        ivPlus_text = (TextView) view.findViewById(R.id.ivPlus_text);
        ivPlus_cancel_text = (TextView) view.findViewById(R.id.ivPlus_cancel_text);
        device_scr = (ScrollView) view.findViewById(R.id.device_scr);
        // Confirm button for drag mode: saves the order the user dragged the grid into.
        ivPlus_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each item's new position is its index in the adapter's current list. For
                // example, [DeviceModel, YKModel, DeviceModel] gets positions 0, 1, 2. Any item
                // that is not a DeviceModel is cast to YKModel, so the list must hold only these
                // two types.
                List<Object> mList = ((DeviceAdapter) gvDevices.getAdapter()).getData();
                for(int i =0;i<mList.size();i++){
                    if(mList.get(i) instanceof DeviceModel){
                        ((DeviceModel) mList.get(i)).setDevPosition(i);
                    }else{
                        ((YKModel) mList.get(i)).setYKPosition(i);
                    }

                }
                // Drag is switched off and the buttons swap back before the presenter gets the
                // reordered list.
                gvDevices.changeDrage(false);
                ivPlus_text.setVisibility(View.GONE);
                ivPlus_cancel_text.setVisibility(View.GONE);
                ivPlus.setVisibility(View.VISIBLE);
                ((MainActivity) getActivity()).getPresenter().EditDevicePosition(mList);
            }
        });
        // Cancel button for drag mode: sends nothing to the presenter and calls the grid's
        // restoreDrage after turning drag off.
        ivPlus_cancel_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gvDevices.changeDrage(false);
                gvDevices.restoreDrage();
                ivPlus_text.setVisibility(View.GONE);
                ivPlus_cancel_text.setVisibility(View.GONE);
                ivPlus.setVisibility(View.VISIBLE);
            }
        });

        // Both specs are UNSPECIFIED with size 0, so the monitor measures at its own content size
        // before the first real layout.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        monitor.measure(w, h);
        //布局完成后记录监视器高度
        ViewTreeObserver vto = monitor.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so monitorHeight records only the
                // first laid-out height. It stays 0 until that pass, and FullScreen(false) called
                // earlier would give the monitor zero height.
                monitor.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                monitorHeight = monitor.getHeight();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
                // startGuide runs only when an activity is attached; here it runs after the
                // activity has been created.
                if (getActivity() != null) {
                    ((MainActivity)getActivity()).startGuide();
                }
    }

    /**
     * true hides the title bar and device info and stretches the monitor to fill its parent. false
     * shows them again and gives the monitor back its recorded height. Each branch builds
     * LinearLayout.LayoutParams for the monitor, so its parent must be a LinearLayout.
     */
    public void FullScreen(boolean isFull){
        if(isFull){
            title.setVisibility(View.GONE);
            DeviceInfo.setVisibility(View.GONE);
            LinearLayout.LayoutParams boxParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            monitor.setLayoutParams(boxParam);
        }else{
            title.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams drawableParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
            DeviceInfo.setVisibility(View.VISIBLE);
            // DeviceInfo's parent must be a FrameLayout for these params, and device_rl's and
            // roomContainer's must be LinearLayouts.
            DeviceInfo.setLayoutParams(drawableParam);

            LinearLayout.LayoutParams deviceParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
            device_rl.setLayoutParams(deviceParam);

            LinearLayout.LayoutParams boxParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,monitorHeight);
            monitor.setLayoutParams(boxParam);
            if (roomContainer!=null) {
                LinearLayout.LayoutParams roomParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
                roomContainer.setLayoutParams(roomParam);
            }
        }
    }

    public void setRoomAdapter(RoomAdapter roomAdapter) {
        vpRooms.setAdapter(roomAdapter);
    }

    public void setRoomPageChangeListener(ViewPager.OnPageChangeListener roomPageChangeListener) {
        vpRooms.setOnPageChangeListener(roomPageChangeListener);
    }

    public void setRoomName(String roomName) {
        tvRoomTitle.setText(roomName);
    }

    /**
     * Rebuilds the indicator from scratch with the first dot current. Each dot is a 6dp square
     * with an 8dp gap before every dot after the first. For example, pagers = 3 gives dot_now,
     * dot, dot with left margins 0, 8, 8dp. pagers = 0 just clears the row.
     */
    public void initViewPagerDots(int pagers) {
        layoutDots.removeAllViews();
        dotIndex = 0;
        for (int i = 0; i < pagers; i++) {
            ImageView dot = new ImageView(getActivity());
            if (i == dotIndex) {
                dot.setImageResource(R.mipmap.dot_now);
            } else {
                dot.setImageResource(R.mipmap.dot);
            }
            Tools tools = new Tools();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(tools.dp2px(getActivity(), 6), tools.dp2px(getActivity(), 6));
            if (i > 0) layoutParams.leftMargin = tools.dp2px(getActivity(), 8);
            dot.setLayoutParams(layoutParams);
            layoutDots.addView(dot);
        }
    }

    /**
     * Highlights only the dot at pos. If pos is outside the children, every dot is drawn plain.
     */
    public void moveDot(int pos) {
        dotIndex = pos;
        for (int i = 0; i < layoutDots.getChildCount(); i++) {
            ImageView dot = (ImageView) layoutDots.getChildAt(i);
            if (i == pos) {
                dot.setImageResource(R.mipmap.dot_now);
            } else {
                dot.setImageResource(R.mipmap.dot);
            }
        }
    }

    /**
     * The appended dot is never current, and it always gets the 8dp left margin, even if it
     * becomes the only dot.
     */
    public void addDot() {
        ImageView dot = new ImageView(getActivity());
        dot.setImageResource(R.mipmap.dot);
        Tools tools = new Tools();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(tools.dp2px(getActivity(), 6), tools.dp2px(getActivity(), 6));
        layoutParams.leftMargin = tools.dp2px(getActivity(), 8);
        dot.setLayoutParams(layoutParams);
        layoutDots.addView(dot);
    }

    /**
     * Drops the last dot; it does not change dotIndex or the highlighted dot.
     */
    public void removeDot() {
        layoutDots.removeView(layoutDots.getChildAt(layoutDots.getChildCount() - 1));
    }

    public void setCurrentPage(int position) {
        vpRooms.setCurrentItem(position);
    }

    public void setGridViewDevices(DeviceAdapter adapter) {
        gvDevices.setAdapter(adapter);
    }

    public void setOnDeviceClickListener(AdapterView.OnItemClickListener itemClickListener) {
        gvDevices.setOnItemClickListener(itemClickListener);
    }

    public void showEmpty() {
        tvEmpty.setVisibility(View.VISIBLE);
    }

    public void hideEmpty() {
        tvEmpty.setVisibility(View.GONE);
    }

    public void showCamera() {
        ivCamera.setVisibility(View.VISIBLE);
    }

    public void hideCamera() {
        ivCamera.setVisibility(View.GONE);
    }

    public void showMenuPlus() {
        menuPlus.show();
    }

    public void showSubTitle() {
        layoutSubTitle.setVisibility(View.VISIBLE);
    }

    public void hideSubTitle() {
        layoutSubTitle.setVisibility(View.GONE);
    }

    /**
     * Long-press handling goes through the grid's own listener type rather than AdapterView's.
     */
    public void setOnDeviceLongClickListener(DragGridView.DrageOnItemLongClickListener itemLongClickListener) {
        gvDevices.setDrageOnItemLongClickListener(itemLongClickListener);
    }

    /**
     * state 0 shows the app name, 1 shows reconnecting with the spinner, and 2 shows no-internet
     * in red. Any other value changes nothing. The null check makes calls before onCreateView do
     * nothing.
     */
    public void setTitle(int state) {
        if (tvTitle != null) {
            switch (state) {
                case 0:
                    tvTitle.setText(R.string.app_name);
                    tvTitle.setTextColor(getResources().getColor(R.color.bg_white));
                    pbReconnect.setVisibility(View.GONE);
                    break;
                case 1:
                    tvTitle.setText(R.string.tv_reconnecting);
                    tvTitle.setTextColor(getResources().getColor(R.color.bg_white));
                    pbReconnect.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    tvTitle.setText(R.string.no_internet);
                    tvTitle.setTextColor(getResources().getColor(R.color.red_ee4239));
                    pbReconnect.setVisibility(View.GONE);
                    break;
            }
        }
    }
}

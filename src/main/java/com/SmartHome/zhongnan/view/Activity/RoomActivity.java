/*
 * Hosts the room-management screen as the passive view of a RoomPresenter. onCreate builds the
 * widgets, installs the presenter, and lets it load data, fill the list and wire the
 * pull-to-refresh layout through the view callbacks below. The activity subscribes to the default
 * EventBus so that each EventMessage reaches the presenter on the main thread. Gallery or camera
 * picks are handed back to the presenter for cropping. Registration happens in onCreate and is
 * undone in onDestroy, so the two must stay paired.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.RoomContract;
import com.SmartHome.zhongnan.presenter.RoomPresenter;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.view.Fragment.RoomsFragment;
import com.SmartHome.zhongnan.widget.PullToRefreshLayout;
import com.SmartHome.zhongnan.widget.PullableListView;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoomActivity extends BaseActivity implements RoomContract.View, View.OnClickListener {
    private ImageView ivPlus;
    public PullableListView lvRoom;
    private TextView tvEmpty;
    private PullToRefreshLayout layoutRefresh;
    private ImageView Exit;
    private RoomsFragment roomsFragment;

    /*intent requestCode*/
    public int INTENT_TO_GALLERY = 0x0100;
    /**
     * Request codes compared in onActivityResult. Only the gallery code and this camera code are
     * handled there, so a result arriving with the crop code falls through and this activity
     * ignores it.
     */
    public int INTENT_TO_CAMETA = 0x0101;
    public int INTENT_TO_CROP = 0x0102;
    /*临时相机文件*/
    public File tempFile;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_manage_room);
        // The view methods below dereference lvRoom, tvEmpty and layoutRefresh. The widgets are
        // therefore looked up before the presenter is installed and told to initialise.
        initUi();
        setPresenter(new RoomPresenter());
        getPresenter().initData(savedInstanceState);
        EventBus.getDefault().register(this);//注册订阅者
        getPresenter().initRoom();
        getPresenter().initRefreshLayout();
    }

    @Override
    public RoomPresenter getPresenter() {
        return (RoomPresenter) super.getPresenter();
    }

    private void initUi() {
        // Created eagerly here, so the lazy branch in getRoomsFragment only runs if this field is
        // null when it is called.
        roomsFragment = new RoomsFragment();
        ivPlus = (ImageView) findViewById(R.id.ivRoomAdd);
        tvEmpty = (TextView) findViewById(R.id.roomEmpty);
        Exit = (ImageView) findViewById(R.id.ivRoomBack);
        layoutRefresh = (PullToRefreshLayout) findViewById(R.id.layoutRefresh);
        lvRoom = (PullableListView) findViewById(R.id.lvPullable);//只能下拉刷新
        lvRoom.setPullDown(true);
        Exit.setOnClickListener(this);
        ivPlus.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivRoomAdd:
                getPresenter().addRoom();
                break;
            case R.id.ivRoomBack:
                finish();
                break;
        }
    }

    @Override
    public void showEmpty() {
        tvEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmpty() {
        tvEmpty.setVisibility(View.GONE);
    }

    @Override
    public void setListAdapter(ListAdapter adapter) {
        lvRoom.setAdapter(adapter);
    }

    @Override
    public void refreshDone() {
        layoutRefresh.refreshFinish(0);
    }

    @Override
    public void setOnRefreshListener(PullToRefreshLayout.OnRefreshListener listener) {
        layoutRefresh.setOnRefreshListener(listener);
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        lvRoom.setOnItemClickListener(listener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage message) {
        getPresenter().handleEventMessage(message);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops further events from being routed to an
        // activity that is being torn down.
        EventBus.getDefault().unregister(this);
        layoutRefresh.clearHandler();
        super.onDestroy();
    }

    @Override
    public RoomsFragment getRoomsFragment() {
        if (roomsFragment == null) {
            roomsFragment = new RoomsFragment();
        }
        return roomsFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are forwarded; a cancelled pick does nothing. Both branches end
        // in startCropPhoto with a Uri. The gallery returns it in the Intent's data, while for the
        // camera it is rebuilt from tempFile.
        if (requestCode == INTENT_TO_GALLERY) {
            if (resultCode == Activity.RESULT_OK) {
                Uri photoUri = data.getData();
                getPresenter().startCropPhoto(photoUri);
            }

        }
        else if (requestCode == INTENT_TO_CAMETA) {
            if (resultCode == Activity.RESULT_OK) {
                // tempFile must already hold the file the camera wrote to by the time this result
                // arrives.
                Uri photoUri = Uri.fromFile(tempFile);
                getPresenter().startCropPhoto(photoUri);
            }
        }
    }
}

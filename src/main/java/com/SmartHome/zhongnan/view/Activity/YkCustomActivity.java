/*
 * Shows a grid of custom remote buttons for one remote, whose name, room and id arrive as Intent
 * extras. onCreate binds the views, then asks the presenter to load the buttons for the numeric
 * id, install the click and long-click listeners, and register on the event bus. The presenter
 * pushes results back through the View methods: adapter, listeners, empty hint and online dot. The
 * online state is refreshed on every onResume, and the event bus registration made in onCreate is
 * undone in onDestroy.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.YKCustomGridAdapter;
import com.SmartHome.zhongnan.contract.YkCustomContract;
import com.SmartHome.zhongnan.presenter.YkCustomPresenter;

/**
 * 自定义遥控器：用户自己添加的按键，点击发送按键的红外码，长按编辑或删除
 */
public class YkCustomActivity extends BaseActivity implements YkCustomContract.View, View.OnClickListener {
    private GridView gvCustom;
    private TextView tvEmpty;
    private ImageView ivOnline;
    /**
     * These public fields are filled from the Intent extras "name", "room" and "id" in onCreate.
     */
    public String name;
    public String room;
    public String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new YkCustomPresenter());
        setContentView(R.layout.act_yk_custom);
        name = getIntent().getStringExtra("name");
        room = getIntent().getStringExtra("room");
        id = getIntent().getStringExtra("id");
        ((TextView) findViewById(R.id.tvTitle)).setText(room);
        ((TextView) findViewById(R.id.tvMatch)).setText(name);
        gvCustom = (GridView) findViewById(R.id.gvCustom);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
        ivOnline = (ImageView) findViewById(R.id.ivOnline);
        findViewById(R.id.ivBack).setOnClickListener(this);
        // Integer.parseInt throws if the "id" extra is missing or not a decimal number, which ends
        // onCreate with an exception.
        getPresenter().initYKCustom(Integer.parseInt(id));
        // Listeners are installed after loading starts, and registration on the event bus comes
        // last.
        getPresenter().initOnItemClickListener();
        getPresenter().initOnItemLongClickListener();
        getPresenter().registerEventBus();
    }

    @Override
    public YkCustomPresenter getPresenter() {
        return (YkCustomPresenter) super.getPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to this screen, not only the first, so the dot is re-read after
        // other screens have been shown.
        getPresenter().refreshYKOnline();
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerEventBus in onCreate.
        getPresenter().unregisterEventBus();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack)
            finish();
    }

    @Override
    public void setGridAdapter(YKCustomGridAdapter adapter) {
        gvCustom.setAdapter(adapter);
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        gvCustom.setOnItemClickListener(listener);
    }

    @Override
    public void setOnItemLongClickListerer(AdapterView.OnItemLongClickListener longListerer) {
        gvCustom.setOnItemLongClickListener(longListerer);
    }

    @Override
    public void hideEmpty() {
        // Only the hint text is hidden or shown. The grid itself stays in place.
        tvEmpty.setVisibility(View.GONE);
    }

    @Override
    public void showEmpty() {
        tvEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void setOnline() {
        ivOnline.setImageResource(R.drawable.shape_online);
    }

    @Override
    public void setOffline() {
        ivOnline.setImageResource(R.drawable.shape_offline);
    }
}

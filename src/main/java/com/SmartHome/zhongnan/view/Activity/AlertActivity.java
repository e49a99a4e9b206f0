/*
 * Lists alarm records and lets the user sort them by type, room or time, each ascending or
 * descending. The list data, adapter, paging and item clicks are all driven by AlertPresenter. The
 * presenter reaches the widgets through the setter and show/hide methods here. This activity keeps
 * only the sort buttons' icons in step with the presenter's currentSort, lastType, lastRoom and
 * lastTime values. Results from activities it starts either redraw the list or are passed back to
 * this activity's own caller.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.AlertAdapter;
import com.SmartHome.zhongnan.contract.AlertContract;
import com.SmartHome.zhongnan.presenter.AlertPresenter;
import com.SmartHome.zhongnan.widget.PullToRefreshLayout;
import com.SmartHome.zhongnan.widget.PullableListView;

public class AlertActivity extends BaseActivity implements AlertContract.View , View.OnClickListener , View.OnTouchListener {

    private PullableListView lvAlert;
    private TextView tvEmpty;
    private PullToRefreshLayout layoutRefresh;

    private RadioButton rbAll;
    private RadioButton rbType;
    private RadioButton rbRoom;
    private RadioButton rbTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new AlertPresenter());
        setContentView(R.layout.activity_alert);
        initUI();
        // All presenter calls come after initUI, because the presenter installs its listeners and
        // adapter through the setters below, and those write into the views that initUI found.
        getPresenter().initOnRefreshListener();
        getPresenter().initOnItemClickListener();
        getPresenter().initAlert();
    }

    @Override
    public AlertPresenter getPresenter() {
        return (AlertPresenter) super.getPresenter();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack) {
            finish();
        }
    }

    private void initUI() {
        lvAlert = (PullableListView) findViewById(R.id.lvPullable);
        // Both pull directions are enabled. What a refresh or a load-more does depends on the
        // listener the presenter passes to setOnRefreshListener.
        lvAlert.setPullDown(true);
        lvAlert.setPullUp(true);
        layoutRefresh = (PullToRefreshLayout) findViewById(R.id.layoutRefresh);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);

        rbAll = (RadioButton) findViewById(R.id.rbAllAlert);
        // A touch listener is used rather than a click listener so that the checked state can be
        // read before the RadioButton changes it.
        rbAll.setOnTouchListener(this);
        rbType = (RadioButton) findViewById(R.id.rbTypeAlert);
        rbType.setOnTouchListener(this);
        rbRoom = (RadioButton) findViewById(R.id.rbRoomAlert);
        rbRoom.setOnTouchListener(this);
        rbTime = (RadioButton) findViewById(R.id.rbTimeAlert);
        rbTime.setOnTouchListener(this);
    }

    /**
     * Acts only on ACTION_DOWN, which arrives before the RadioButton toggles itself. isChecked
     * therefore tells whether the pressed button was already the selected one. Returning false
     * lets the button handle the touch normally, so it still becomes checked.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //按下时切换排序方式 重复点击已选中的按钮时切换升降序并更换图标
        //排序类型: 0全部 1/2类型 3/4房间 5/6时间
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            Drawable drawable;
            Drawable bg;
            switch (v.getId()) {
                case R.id.rbAllAlert:
                    // "All" has no direction, so it re-sorts only when a different sort is
                    // currently active.
                    if (getPresenter().currentSort != 0) {
                        getPresenter().sortListByType(0);
                    }
                    break;
                case R.id.rbTypeAlert:
                    if (rbType.isChecked()) {
                        // Example: while type sort 1 is active, a press switches to 2 and shows
                        // the rg_select icon. A further press sees currentSort 2, not 1, so it
                        // switches back to 1 with rg_select_up.
                        if (getPresenter().currentSort == 1) {
                            drawable = getResources().getDrawable(R.mipmap.rg_type);
                            // setCompoundDrawables draws each drawable using its current bounds.
                            // Without setBounds the icons would have zero size.
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            bg = getResources().getDrawable(R.mipmap.rg_select);
                            bg.setBounds(0, 0, bg.getMinimumWidth(), bg.getMinimumHeight());
                            rbType.setCompoundDrawables(drawable, null, bg, null);
                            getPresenter().sortListByType(2);
                        } else {
                            drawable = getResources().getDrawable(R.mipmap.rg_type);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            bg = getResources().getDrawable(R.mipmap.rg_select_up);
                            bg.setBounds(0, 0, bg.getMinimumWidth(), bg.getMinimumHeight());
                            rbType.setCompoundDrawables(drawable, null, bg, null);
                            getPresenter().sortListByType(1);
                        }
                    } else {
                        // Coming back to this button from another sort reapplies the direction
                        // last used for it. The icon is not touched, so it still shows that
                        // direction.
                        if (getPresenter().lastType == 1) {
                            getPresenter().sortListByType(1);
                        } else {
                            getPresenter().sortListByType(2);
                        }
                    }
                    break;
                case R.id.rbRoomAlert:
                    // Room sorting follows the same toggle scheme as type, with codes 3 and 4 and
                    // the location icon.
                    if (rbRoom.isChecked()) {
                        if (getPresenter().currentSort == 3) {
                            drawable = getResources().getDrawable(R.mipmap.rg_location);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            bg = getResources().getDrawable(R.mipmap.rg_select);
                            bg.setBounds(0, 0, bg.getMinimumWidth(), bg.getMinimumHeight());
                            rbRoom.setCompoundDrawables(drawable, null, bg, null);
                            getPresenter().sortListByType(4);
                        } else {
                            drawable = getResources().getDrawable(R.mipmap.rg_location);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            bg = getResources().getDrawable(R.mipmap.rg_select_up);
                            bg.setBounds(0, 0, bg.getMinimumWidth(), bg.getMinimumHeight());
                            rbRoom.setCompoundDrawables(drawable, null, bg, null);
                            getPresenter().sortListByType(3);
                        }
                    }else {
                        if (getPresenter().lastRoom == 3) {
                            getPresenter().sortListByType(3);
                        } else {
                            getPresenter().sortListByType(4);
                        }
                    }
                    break;
                case R.id.rbTimeAlert:
                    // Time sorting follows the same scheme with codes 5 and 6 and the time icon.
                    if (rbTime.isChecked()) {
                        if (getPresenter().currentSort == 5) {
                            drawable = getResources().getDrawable(R.mipmap.rg_time);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            bg = getResources().getDrawable(R.mipmap.rg_select);
                            bg.setBounds(0, 0, bg.getMinimumWidth(), bg.getMinimumHeight());
                            rbTime.setCompoundDrawables(drawable, null, bg, null);
                            getPresenter().sortListByType(6);
                        } else {
                            drawable = getResources().getDrawable(R.mipmap.rg_time);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            bg = getResources().getDrawable(R.mipmap.rg_select_up);
                            bg.setBounds(0, 0, bg.getMinimumWidth(), bg.getMinimumHeight());
                            rbTime.setCompoundDrawables(drawable, null, bg, null);
                            getPresenter().sortListByType(5);
                        }
                    } else {
                        if (getPresenter().lastTime == 5) {
                            getPresenter().sortListByType(5);
                        } else {
                            getPresenter().sortListByType(6);
                        }
                    }
                    break;
            }
        }
        return false;
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        lvAlert.setOnItemClickListener(listener);
    }

    @Override
    public void setOnRefreshListener(PullToRefreshLayout.OnRefreshListener listener) {
        layoutRefresh.setOnRefreshListener(listener);
    }

    /**
     * Ends the pull-down animation, passing 0 to refreshFinish. loadDone below does the same for
     * pull-up with loadmoreFinish.
     */
    @Override
    public void refreshDone() {
        layoutRefresh.refreshFinish(0);
    }

    @Override
    public void loadDone() {
        layoutRefresh.loadmoreFinish(0);
    }

    /**
     * The presenter calls showEmpty and hideEmpty to match the list contents. This activity never
     * sets the empty text's visibility itself.
     */
    @Override
    public void showEmpty() {
        tvEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmpty() {
        tvEmpty.setVisibility(View.GONE);
    }

    @Override
    public void setAdapter(AlertAdapter adapter) {
        lvAlert.setAdapter(adapter);
    }

    /**
     * Only resultCode is checked, and requestCode is ignored. Code 1 redraws the list from the
     * adapter's current data without reloading it. Code 2 passes the returned intent on to this
     * activity's caller under code 3 and closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1) {
            getPresenter().alertAdapter.notifyDataSetChanged();
        } else if (resultCode == 2) {
            setResult(3,data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // refreshMain runs before the refresh handler is cleared and before super.onDestroy.
        getPresenter().refreshMain();
        layoutRefresh.clearHandler();
        super.onDestroy();
    }
}

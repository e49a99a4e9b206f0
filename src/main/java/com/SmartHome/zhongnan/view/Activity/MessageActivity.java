/*
 * Message list screen. onCreate finds the widgets, then asks the presenter to set up item clicks,
 * pull-to-refresh and the initial messages. The view methods here only forward listeners and the
 * adapter to the widgets, end a refresh, and toggle the empty label.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.MessageAdapter;
import com.SmartHome.zhongnan.contract.MessageContract;
import com.SmartHome.zhongnan.presenter.MessagePresenter;
import com.SmartHome.zhongnan.widget.PullToRefreshLayout;
import com.SmartHome.zhongnan.widget.PullableListView;

public class MessageActivity extends BaseActivity implements MessageContract.View, View.OnClickListener {
    private PullableListView messageList;
    private TextView tvEmpty;
    private PullToRefreshLayout layoutRefresh;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new MessagePresenter());
        setContentView(R.layout.activity_message);
        // initView runs before the presenter calls so that the list and refresh layout exist when
        // listeners or an adapter are handed in.
        initView();
        getPresenter().initOnItemClickListener();
        getPresenter().initOnRefreshListener();
        getPresenter().initMessage();
    }

    @Override
    public MessagePresenter getPresenter() {
        return (MessagePresenter) super.getPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            default:
        }
    }

    public void initView() {
        messageList = (PullableListView) findViewById(R.id.lvPullable);
        // Only pull-down refresh is enabled; pulling up does nothing.
        messageList.setPullDown(true);
        messageList.setPullUp(false);
        layoutRefresh = (PullToRefreshLayout) findViewById(R.id.layoutRefresh);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        messageList.setOnItemClickListener(listener);
    }

    @Override
    public void setOnRefreshListener(PullToRefreshLayout.OnRefreshListener listener) {
        layoutRefresh.setOnRefreshListener(listener);
    }

    @Override
    public void refreshDone() {
        // Ends the pull-to-refresh state once loading has finished.
        layoutRefresh.refreshFinish(0);
    }

    @Override
    public void showEmpty() {
        // Shown when there are no messages; hideEmpty reverses it.
        tvEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmpty() {
        tvEmpty.setVisibility(View.GONE);
    }

    @Override
    public void setAdapter(MessageAdapter messageAdapter) {
        messageList.setAdapter(messageAdapter);
    }

    @Override
    protected void onDestroy() {
        // Releases the refresh layout's handler before the base class tears the activity down.
        layoutRefresh.clearHandler();
        super.onDestroy();
    }
}

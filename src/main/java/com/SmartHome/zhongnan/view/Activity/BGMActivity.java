/*
 * Shows the music list of one OTT box, chosen by the "mac" intent extra, and sends play, pause,
 * continue, previous and next commands for it through the MqttManager singleton. onCreate resolves
 * the box, builds the views, fills the list from ottModel.music and then asks the presenter for
 * music. Status updates and list-refresh completions arrive through an OnMusicOperateListener and
 * are applied on the UI thread. onDestroy removes that listener and unsubscribes the box.
 * currentMusicPosition is shared by item clicks, the status callback and the control buttons,
 * which all read items back through listAdapter.getItem.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.ListAdapter;
import com.SmartHome.zhongnan.adapter.ViewHolder;
import com.SmartHome.zhongnan.contract.BGMContract;
import com.SmartHome.zhongnan.model.MusicModel;
import com.SmartHome.zhongnan.model.OTTModel;
import com.SmartHome.zhongnan.model.UserModel;
import com.SmartHome.zhongnan.model.manager.UserManager;
import com.SmartHome.zhongnan.presenter.BGMPresenter;
import com.SmartHome.zhongnan.util.Category;
import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.util.OnMusicOperateListener;
import com.SmartHome.zhongnan.widget.PullToRefreshLayout;
import com.SmartHome.zhongnan.widget.PullableListView;

import java.util.ArrayList;
import java.util.List;

public class BGMActivity extends BaseActivity implements BGMContract.View, View.OnClickListener {

    private PullableListView lvMusic;
    private PullToRefreshLayout layoutRefresh;
    private TextView tvEmpty, tvSinger, tvTitle, tvMusicId;
    private ImageView ivPlay, ivPrevious, ivNext;

    private ListAdapter listAdapter;
    private Category<MusicModel> category;
    private OTTModel ottModel;
    /**
     * Adapter position of the selected song. -1 means nothing has been clicked or reported yet,
     * and in that case the play, previous and next buttons do nothing.
     */
    private int currentMusicPosition = -1;//当前选中的音乐,默认为-1

    /**
     * Debounce window in milliseconds for list item clicks. canPlay stays false for this long
     * after each accepted click.
     */
    private final int CLICK_TIME = 600;//点击间隔时间
    private boolean canPlay = true;//是否允许播放
    private Handler handler = new Handler();//延时点击

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new BGMPresenter());

        setContentView(R.layout.activity_bgm);

        // getOTT may call finish() and leave ottModel null. initUI still runs, so layoutRefresh
        // exists when onDestroy calls clearHandler. The early return skips initMusic and getMusic,
        // which both dereference ottModel.
        getOTT();
        initUI();
        if (ottModel == null) {
            return;
        }
        initMusic();

        getPresenter().getMusic(ottModel.mac);
    }

    @Override
    public BGMPresenter getPresenter() {
        return (BGMPresenter) super.getPresenter();
    }

    //初始化界面控件
    private void initUI() {
        lvMusic = (PullableListView) findViewById(R.id.lvPullable);
        lvMusic.setPullDown(true);
        layoutRefresh = (PullToRefreshLayout) findViewById(R.id.layoutRefresh);
        layoutRefresh.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A pull-down only asks MQTT for the list again. The list view itself is updated
                // later in onGetMusicComplete, which also ends the refresh animation.
                MqttManager.getMqttManager().getOTTMusicList(ottModel.mac);//重新获取音乐
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });

        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
        tvSinger = (TextView) findViewById(R.id.tvArtist);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvMusicId = (TextView) findViewById(R.id.tvMusicId);
        ivPlay = (ImageView) findViewById(R.id.ivPlay);
        ivPlay.setOnClickListener(this);
        ivPrevious = (ImageView) findViewById(R.id.ivPrevious);
        ivPrevious.setOnClickListener(this);
        ivNext = (ImageView) findViewById(R.id.ivNext);
        ivNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack://返回
                finish();
                break;
            case R.id.ivPlay://播放或暂停音乐
                // Play toggles on the selected item's status. Status 1 (playing) sends pause, and
                // every other status, including 2 (paused), sends play.
                if (currentMusicPosition == -1 || category.getCount() < 1) {
                    return;
                }
                MusicModel musicModel = (MusicModel) listAdapter.getItem(currentMusicPosition);
                switch (musicModel.getStatus()) {
                    case 1:
                        MqttManager.getMqttManager().pauseMusic(ottModel.mac,
                                musicModel.getId(), musicModel.getTitle(), musicModel.getSinger());
                        break;
                    default:
                        MqttManager.getMqttManager().playMusic(ottModel.mac,
                                musicModel.getId(), musicModel.getTitle(), musicModel.getSinger());
                        break;
                }
                break;
            case R.id.ivPrevious://上一首音乐
                if (currentMusicPosition == -1 || category.getCount() < 1) {
                    return;
                }
                // Steps back one position unless the position is 1 or less, and then wraps to
                // count - 1. For example, with count 5, position 3 goes to 2 and position 1 goes
                // to 4. The item sent and the stored position use the same rule.
                if (currentMusicPosition > 1) {
                    musicModel = (MusicModel) listAdapter.getItem(currentMusicPosition - 1);
                } else {
                    musicModel = (MusicModel) listAdapter.getItem(category.getCount() - 1);
                }
                MqttManager.getMqttManager().previousMusic(ottModel.mac,
                        musicModel.getId(), musicModel.getTitle(), musicModel.getSinger());
                currentMusicPosition = currentMusicPosition > 1 ? currentMusicPosition - 1 : category.getCount() - 1;
                break;
            case R.id.ivNext://下一首音乐
                if (currentMusicPosition == -1 || category.getCount() < 1) {
                    return;
                }
                // Steps forward while the position is below count - 1, and otherwise wraps to
                // position 1. For example, with count 5, position 2 goes to 3 and position 4 goes
                // to 1.
                if (currentMusicPosition < category.getCount() - 1) {
                    musicModel = (MusicModel) listAdapter.getItem(currentMusicPosition + 1);
                } else {
                    musicModel = (MusicModel) listAdapter.getItem(1);
                }
                MqttManager.getMqttManager().nextMusic(ottModel.mac,
                        musicModel.getId(), musicModel.getTitle(), musicModel.getSinger());
                currentMusicPosition = currentMusicPosition < category.getCount() - 1 ? currentMusicPosition + 1 : 1;
                break;
        }
    }

    //初始化音乐列表
    @Override
    public void initMusic() {
        // A single category whose list is the box's own music list object. Status changes made
        // through category.mList therefore change the same MusicModel objects held in
        // ottModel.music.
        category = new Category<>(getString(R.string.choose_music));
        category.mList = ottModel.music;//获取音乐列表
        List<Category> categories = new ArrayList<>();
        categories.add(category);

        //设置适配器
        listAdapter = new ListAdapter(BGMActivity.this, categories, R.layout.lv_music_item) {
            @Override
            public void convert(ViewHolder holder, Object object) {
                final MusicModel musicModel = (MusicModel) object;

                TextView tvId = holder.getView(R.id.tvMusicId);
                tvId.setText(String.valueOf(musicModel.getId()));

                TextView tvTitle = holder.getView(R.id.tvTitle);
                tvTitle.setText(musicModel.getTitle());

                TextView tvArtist = holder.getView(R.id.tvArtist);
                tvArtist.setText(musicModel.getSinger());

                TextView tvStatus = holder.getView(R.id.tvStatus);
                // Status 0 hides the label. Statuses 1, 2 and 3 show playing, paused and stopped
                // text.
                tvStatus.setVisibility(musicModel.getStatus() == 0 ? View.GONE : View.VISIBLE);
                if (musicModel.getStatus() == 1) {//播放中
                    tvStatus.setText("播放中");
                } else if (musicModel.getStatus() == 2) {//已暂停
                    tvStatus.setText("已暂停");
                } else if (musicModel.getStatus() == 3) {//已停止
                    tvStatus.setText("已停止");
                }
            }
        };
        lvMusic.setAdapter(listAdapter);
        notifyEmpty();
        //设置音乐操作监听
        MqttManager.getMqttManager().setOnMusicOperateListener(new OnMusicOperateListener() {
            @Override
            public void onMusicOperate(final int musicId, final int status) {
                //更新控制界面
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Every entry whose id matches takes the reported status and fills the
                        // control bar. All other entries are reset to 0, so only the reported song
                        // keeps a status in the list.
                        for (int i = 0; i < category.mList.size(); i++) {
                            MusicModel musicModel = category.mList.get(i);
                            if (musicModel.getId() == musicId) {
                                musicModel.setStatus(status);
                                //更新控制信息
                                tvMusicId.setText(String.valueOf(musicModel.getId()));
                                tvTitle.setText(musicModel.getTitle());
                                tvSinger.setText(musicModel.getSinger());
                                if (musicModel.getStatus() == 1) {//播放中
                                    ivPlay.setImageResource(R.mipmap.pause);
                                } else if (musicModel.getStatus() == 2) {//已暂停
                                    ivPlay.setImageResource(R.mipmap.play);
                                } else if (musicModel.getStatus() == 3) {//已停止
                                    ivPlay.setImageResource(R.mipmap.play);
                                }
                                // Stores list index i as adapter position i + 1, the value the
                                // button handlers pass to listAdapter.getItem. For example, the
                                // first song (i = 0) is stored as 1.
                                currentMusicPosition = i + 1;//记录当前播放的音乐
                            } else {
                                musicModel.setStatus(0);
                            }
                        }
                        listAdapter.notifyDataSetChanged();//通知列表有数据更新
                    }
                });
            }

            @Override
            public void onGetMusicComplete() {
                //已刷新音乐列表
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        layoutRefresh.refreshFinish(0);
                        // Re-reads ottModel.music so the category shows whatever list that field
                        // holds after the refresh, then updates the empty hint to match.
                        category.mList = ottModel.music;
                        listAdapter.notifyDataSetChanged();
                        notifyEmpty();
                    }
                });
            }
        });

        //音乐列表点击
        lvMusic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Clicks within CLICK_TIME of the last accepted one are ignored. For example, a
                // click at 0 ms sends a command, one at 300 ms is dropped and one at 700 ms is
                // sent.
                if (!canPlay) {
                    return;
                }
                // Item clicks store the clicked adapter position i directly, before the command is
                // chosen from the item's status.
                currentMusicPosition = i;
                MusicModel musicModel = (MusicModel) listAdapter.getItem(i);
                // Status 3 (stopped) sends play, the same as status 0.
                switch (musicModel.getStatus()) {
                    case 0://未播放
                    case 3://已停止
                        MqttManager.getMqttManager().playMusic(ottModel.mac,
                                musicModel.getId(), musicModel.getTitle(), musicModel.getSinger());
                        break;
                    case 1://播放中
                        MqttManager.getMqttManager().pauseMusic(ottModel.mac,
                                musicModel.getId(), musicModel.getTitle(), musicModel.getSinger());
                        break;
                    case 2://已暂停
                        MqttManager.getMqttManager().continueMusic(ottModel.mac,
                                musicModel.getId(), musicModel.getTitle(), musicModel.getSinger());
                        break;
                }
                // Clicks are blocked only after a command has been sent. The Runnable posted on
                // handler re-enables them after CLICK_TIME.
                canPlay = false;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        canPlay = true;
                    }
                }, CLICK_TIME);
            }
        });
    }

    @Override
    public void notifyEmpty() {
        // Relies on category, which is built in initMusic. The empty text is shown exactly when
        // the music list has no entries.
        tvEmpty.setVisibility(category.mList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Clearing the listener keeps later MQTT callbacks from touching this activity's views.
        // Unsubscribing is skipped when getOTT found no box.
        MqttManager.getMqttManager().setOnMusicOperateListener(null);//移除音乐操作监听
        if (ottModel != null) {
            MqttManager.getMqttManager().unsubscribeOTT(ottModel.mac);//取消订阅OTT
        }
        layoutRefresh.clearHandler();//清除刷新列表队列
        super.onDestroy();
    }

    //获取所选中的OTT
    @Override
    public void getOTT() {
        // Looks up the box whose mac equals the "mac" extra in the current user's list and
        // subscribes to it. With no user or no match it shows a toast and finishes, leaving
        // ottModel null for onCreate to check.
        UserModel userModel = UserManager.getUserManager().getCurrentUser(BGMActivity.this);
        if (userModel == null) {
            showToast(R.string.exception);
            finish();
            return;
        }
        String mac = getIntent().getStringExtra("mac");
        for (OTTModel ottModel : userModel.ott) {
            if (ottModel.mac.equals(mac)) {
                this.ottModel = ottModel;
                MqttManager.getMqttManager().subscribeOTT(mac);//订阅OTT
                return;
            }
        }
        showToast(R.string.ott_not_found);
        finish();
    }
}

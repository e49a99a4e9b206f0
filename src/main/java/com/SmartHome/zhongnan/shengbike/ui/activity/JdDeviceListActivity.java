/*
 * Shows the names of the devices JdPlayManager currently knows. When one is tapped, it asks for a
 * song source, loads that source's list as JSON, converts it to EglSong objects through
 * MusicCastUtils and lists their names. Choosing a name hands the whole list and the chosen index
 * to JdPlayManager.play for that device. The devices field is the list the adapter's names were
 * built from, in the same order, so a row position indexes it directly.
 */
package com.SmartHome.zhongnan.shengbike.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.shengbike.entity.LrtsEntityInfo;
import com.SmartHome.zhongnan.shengbike.utils.MusicCastUtils;
import com.SmartHome.zhongnan.shengbike.utils.Utils;
import com.judian.support.jdplay.api.JdPlayManager;
import com.judian.support.jdplay.api.data.resource.EglSong;
import com.judian.support.jdplay.api.data.resource.SongSource;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐投放设备列表：选择设备，再选择咪咕音乐或懒人听书的歌曲投放到设备上播放
 */
public class JdDeviceListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView lvDevice;
    private List<JdPlayManager.JdDevice> devices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_jd_device_list);
        lvDevice = (ListView) findViewById(R.id.lvDevice);
        lvDevice.setEmptyView(findViewById(R.id.tvEmpty));
        findViewById(R.id.ivBack).setOnClickListener(this);

        // The device list is read once here, so a device found later is not shown until the
        // activity is created again.
        devices = JdPlayManager.getInstance().getDevices();
        List<String> names = new ArrayList<>();
        for (JdPlayManager.JdDevice device : devices)
            names.add(device.name);
        lvDevice.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        lvDevice.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack)
            finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (Utils.isFastDoubleClick())
            return;
        final JdPlayManager.JdDevice device = devices.get(position);
        // 选择音乐来源
        new AlertDialog.Builder(this)
                .setTitle(device.name)
                .setItems(new String[]{"咪咕音乐", "懒人听书"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog has two items, so which is 0 or 1; anything other than 0
                        // selects SongSource.LrtsMusic.
                        chooseSong(device, which == 0 ? SongSource.Migu : SongSource.LrtsMusic);
                    }
                })
                .show();
    }

    private void chooseSong(final JdPlayManager.JdDevice device, SongSource source) {
        String json = JdPlayManager.getInstance().getSongList(source);
        List<EglSong> songs = new ArrayList<>();
        // A null JSON skips both branches and leaves songs empty, which ends in the toast below.
        // The second source is parsed in two steps, first to LrtsEntityInfo and then to songs, and
        // a null LrtsEntityInfo also leaves the list empty.
        if (json != null && source == SongSource.Migu) {
            songs = MusicCastUtils.parseMiguJson2EglSongs(json);
        } else if (json != null) {
            LrtsEntityInfo info = MusicCastUtils.parseLrstEntityInfo(json);
            if (info != null)
                songs = MusicCastUtils.parseLrtsInfos2EglSongs(info);
        }
        if (songs.isEmpty()) {
            Toast.makeText(this, "没有可播放的歌曲", Toast.LENGTH_SHORT).show();
            return;
        }
        // songs is reassigned above, so the anonymous listener needs this final copy to capture
        // it.
        final List<EglSong> list = songs;
        String[] names = new String[list.size()];
        // names is filled in list order, so the dialog's which argument is also an index into
        // list.
        for (int i = 0; i < names.length; i++)
            names[i] = list.get(i).Name;
        new AlertDialog.Builder(this)
                .setTitle("选择音乐")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JdPlayManager.getInstance().play(device, list, which);
                        Toast.makeText(JdDeviceListActivity.this, "正在播放：" + list.get(which).Name,
                                Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }
}

/*
 * Shows alarm snapshot images from the camera download directory as a list that loads in pages
 * when the user pulls up. initImage takes one snapshot of the directory's entries into list.
 * getImage then walks that list from currentIndex, adding up to COUNT entries per call to the
 * adapter. Tapping an image opens a dialog with three actions: view it in ImageActivity, delete
 * that file, or delete the whole directory. The delete and clear actions keep list, currentIndex
 * and the adapter in step so that later pages neither skip nor repeat files.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.ListAdapter;
import com.SmartHome.zhongnan.adapter.ViewHolder;
import com.SmartHome.zhongnan.contract.AlarmImageContract;
import com.SmartHome.zhongnan.model.manager.CameraManager;
import com.SmartHome.zhongnan.presenter.AlarmImagePresenter;
import com.SmartHome.zhongnan.util.Manager.SPManager;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.widget.MAlertDialog;
import com.SmartHome.zhongnan.widget.PullToRefreshLayout;
import com.SmartHome.zhongnan.widget.PullableListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlarmImageActivity extends BaseActivity implements AlarmImageContract.View , View.OnClickListener {

    private ListAdapter listAdapter;
    private PullableListView lvImage;
    private PullToRefreshLayout layoutRefresh;
    private TextView tvEmpty;

    /**
     * Holds the directory entries captured once in initImage. currentIndex is the position in list
     * of the next entry getImage will examine, and COUNT is how many entries one call examines.
     */
    private List<File> list;
    private int currentIndex = 0;
    private final int COUNT = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new AlarmImagePresenter());
        setContentView(R.layout.activity_alarm_image);
        initUI();
        // initImage uses lvImage, layoutRefresh and tvEmpty, so it must run after initUI has
        // looked them up.
        initImage();
    }

    private void initUI() {
        layoutRefresh = (PullToRefreshLayout) findViewById(R.id.layoutRefresh);
        layoutRefresh.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            // Pull-down refresh is left empty. Only pull-up paging is enabled on the list, and it
            // appends the next page.
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

            }
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                getImage();
            }
        });
        lvImage = (PullableListView) findViewById(R.id.lvPullable);
        lvImage.setPullUp(true);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack) {
            finish();
        }
    }

    @Override
    public void initImage() {
        String path = CameraManager.getCameraManager().getDownloadDir();
        final File file = new File(path);
        // listFiles returns null when the path is not a readable directory. In that case, and when
        // the path is missing, the activity shows a toast and closes instead of building the list.
        if (file.exists() && file.listFiles() != null) {
            listAdapter = new ListAdapter(new ArrayList<>(),R.layout.gv_image_item,this) {
                @Override
                public void convert(ViewHolder helper, Object item) {
                    ImageView iv = (ImageView) helper.getView(R.id.ivImage);

                    // Every adapter item is a File, so the cast holds. The image is loaded
                    // straight from its file URI.
                    Uri uri = Uri.fromFile((File) item);
                    iv.setImageURI(uri);
                }
            };
            lvImage.setAdapter(listAdapter);
            lvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // The item comes from the adapter at the tapped position, so it is always a
                    // file that getImage has already loaded.
                    final File file = (File) parent.getItemAtPosition(position);
                    if (file != null && file.exists()) {
                        View contentView = LayoutInflater.from(AlarmImageActivity.this).inflate(R.layout.layout_alarm_image_menu,null);
                        final MAlertDialog md = new MAlertDialog.Builder(AlarmImageActivity.this).setContentView(contentView).setCanceledOnTouchOutside(true).create();

                        Button btnCheck = (Button) contentView.findViewById(R.id.btnCheckAlarm);
                        btnCheck.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                md.dismiss();
                                Intent intent = new Intent(AlarmImageActivity.this,ImageActivity.class);
                                intent.putExtra("fileName",file.getAbsolutePath());
                                // ImageActivity reads the camera id as an int.
                                intent.putExtra("id",Integer.parseInt(SPManager.getSPManager().getCameraImage(AlarmImageActivity.this,file.getAbsolutePath())));
                                startActivity(intent);
                            }
                        });

                        Button btnDelete = (Button) contentView.findViewById(R.id.btnDeleteAlarm);
                        btnDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                md.dismiss();
                                boolean success = file.delete();
                                if (success) {
                                    // A loaded file always sits before currentIndex, so removing
                                    // it shifts every later entry left by one. Decrementing keeps
                                    // currentIndex on the next unloaded file. Example: 45 files
                                    // with 20 loaded gives currentIndex 20. After a delete, list
                                    // has 44 entries and currentIndex is 19, which is where the
                                    // old 21st file now sits.
                                    if (list.remove(file)) {
                                        currentIndex--;
                                    }
                                    listAdapter.removeItem(position);
                                    listAdapter.notifyDataSetChanged();
                                    notifyEmpty();
                                    showToast(R.string.delete_success);
                                }
                            }
                        });

                        Button btnClear = (Button) contentView.findViewById(R.id.btnClearAlarm);
                        btnClear.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                md.dismiss();
                                String path = CameraManager.getCameraManager().getDownloadDir();
                                File file = new File(path);
                                Tools tool = new Tools();
                                tool.deleteAllFiles(file);
                                // Emptying list and resetting currentIndex to 0 makes the next
                                // pull-up take the no-more-content branch of getImage.
                                list.clear();
                                currentIndex = 0;
                                listAdapter.clear();
                                notifyEmpty();
                                showToast(R.string.delete_success);
                            }
                        });
                        md.show();
                    } else {
                        showToast("文件不存在");
                    }
                }
            });

            // File.listFiles gives no ordering guarantee, so images appear in whatever order the
            // file system returns them.
            list = new ArrayList<>(Arrays.asList(file.listFiles()));
            getImage();

        } else {
            showToast(R.string.no_alarm_image);
            finish();
        }
    }

    /**
     * Appends the next page of list to the adapter. Example with 45 entries: three calls cover
     * indices 0–19, 20–39 and 40–44, and the third call breaks out of the loop early. A fourth
     * call finds currentIndex at 45, which is not less than the size, so it shows the toast and
     * passes 1 rather than 0 to loadmoreFinish.
     */
    private void getImage() {
        if (currentIndex >= list.size()) {
            showToast(R.string.no_more_content);
            layoutRefresh.loadmoreFinish(1);
            return;
        }

        for (int i = 0; i < COUNT; i++) {
            if (currentIndex < list.size()) {
                File f = list.get(currentIndex);
                // Only names ending in "jpg" are shown, but every examined entry still advances
                // currentIndex. A page can therefore add fewer than COUNT images, or none at all.
                if (f.getName().endsWith("jpg")) {
                    listAdapter.addItem(f);
                }
                currentIndex++;
            } else {
                break;
            }
        }
        listAdapter.notifyDataSetChanged();
        notifyEmpty();
        layoutRefresh.loadmoreFinish(0);
    }

    private void notifyEmpty() {
        // Runs after every page load, delete and clear. The empty text is visible exactly when the
        // adapter holds no items.
        if (listAdapter.getCount() <= 0) {
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // The refresh layout's handler is cleared before the activity is torn down in
        // super.onDestroy.
        layoutRefresh.clearHandler();
        super.onDestroy();
    }
}

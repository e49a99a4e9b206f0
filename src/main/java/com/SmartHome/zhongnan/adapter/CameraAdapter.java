/*
 * Shows camera entries in a grid, one cell per CameraModel, with only its name as text. The list
 * is kept by reference, so the grid reads the caller's list directly. Cells are reused through the
 * holder kept in the view tag.
 */
package com.SmartHome.zhongnan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.CameraModel;

import java.util.List;

public class CameraAdapter extends BaseAdapter {
    private List<CameraModel> listCameras;
    private Context context;

    public CameraAdapter(Context context, List<CameraModel> listCameras) {
        this.context = context;
        this.listCameras = listCameras;
    }

    @Override
    public CameraModel getItem(int position) {
        return listCameras.get(position);
    }

    @Override
    public long getItemId(int position) {
        // One-based id, so position 3 gives 4.
        return position + 1;
    }

    @Override
    public int getCount() {
        return listCameras.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHoler holer = null;
        // A null convertView means no recycled cell is available, so a new one is inflated and its
        // name view is cached in the tag; otherwise the cached view is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.gv_camera_item, parent, false);
            holer = new ViewHoler();
            holer.tvDeviceName = (TextView) convertView.findViewById(R.id.tvDeviceName);
            convertView.setTag(holer);
        } else {
            holer = (ViewHoler) convertView.getTag();
        }
        CameraModel camera = getItem(position);
        holer.tvDeviceName.setText(camera.name);

        return convertView;
    }

    private class ViewHoler{
        private TextView tvDeviceName;
    }
}

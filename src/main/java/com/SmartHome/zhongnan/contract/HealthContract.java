/*
 * Describes a health screen in which the Presenter builds grid and role adapters and click and
 * touch listeners, then hands them to the View. The View installs what it is given, toggles the
 * two empty placeholders, and shows a line chart picked by an int id.
 */
package com.SmartHome.zhongnan.contract;

import android.widget.AdapterView;

import com.SmartHome.zhongnan.adapter.HealthGrideAdapter;
import com.SmartHome.zhongnan.adapter.RoleAdapter;
import com.SmartHome.zhongnan.model.HealthyModel;
import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;

public interface HealthContract {
    interface View {
        void setGridAdapter(HealthGrideAdapter adapter);
        void showEmpty();
        void hideEmpty();
        void showEmptyRoles();
        void hideEmptyRoles();
        void setAdapter(RoleAdapter adapter);
        void showLineChart(int fId);
        void setItemListern(AdapterView.OnItemClickListener listern);
        /**
         * Written fully qualified because inside this contract the simple name View means the
         * nested interface, not android.view.View.
         */
        void setOntouchListern(android.view.View.OnTouchListener listern);
    }

    interface Presenter {
        /**
         * The LineChart instances are created outside the Presenter and passed in as a list.
         */
        void initRoles(ArrayList<LineChart> chartlist);
        void changShowGrid(boolean isFirst);
        void setData(ArrayList<HealthyModel> healthylist);
    }
}

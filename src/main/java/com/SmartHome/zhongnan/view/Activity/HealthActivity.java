/*
 * Shows health measurements for linked family members as up to four line charts or as a grid, with
 * HealthPresenter driving the content through the HealthContract.View callbacks. onCreate installs
 * the presenter, inflates the layout and binds the views. It then passes the four charts to the
 * presenter through initRoles, so the chart list must be filled before that call. The presenter
 * supplies the adapters and listeners and reports empty states, while this class only switches
 * visibility. The chart/grid mode is held in two places that onClick keeps in step: the toggle
 * label's text and the presenter's isGridShow flag.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.HealthGrideAdapter;
import com.SmartHome.zhongnan.adapter.RoleAdapter;
import com.SmartHome.zhongnan.contract.HealthContract;
import com.SmartHome.zhongnan.presenter.HealthPresenter;
import com.SmartHome.zhongnan.widget.MHealthGridView;
import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;

public class HealthActivity extends BaseActivity implements HealthContract.View, View.OnClickListener {

    /**
     * Holds the four charts in the fixed order lineChart, lineChart1, lineChart2, lineChart3.
     * initUI fills it and initRoles receives it, so a chart's list index matches its field suffix,
     * with lineChart at 0.
     */
    ArrayList<LineChart> mlineChart = new ArrayList<>();//折线图集合

    private LineChart lineChart;
    private LineChart lineChart1;
    private LineChart lineChart2;
    private LineChart lineChart3;

    private RadioButton rb_weight;//体重选项
    private RadioButton rb_eart;//心率选项
    private RadioButton rb_blood;//血压选项
    private RadioButton rb_bsuper;
    private RadioButton rb_fat;//脂肪选项

    private Spinner spType;//时间选项
    private TextView tvTimeRange;


    private ListView lvRoles;
    public MHealthGridView health_grid;//表格
    private RelativeLayout layoutEmpty;//图表无数据图
    private RelativeLayout layoutEmpty_noroles;//空白图
    private LinearLayout line_chart_ll;//图表显示区域
    private LinearLayout no_roles_ll;//关联成员显示区域
    private LinearLayout health_grid_ll;//表格
    private TextView health_tv;//切换图表和表格


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must happen before the call to initRoles below, because getPresenter casts whatever
        // presenter the base class holds.
        setPresenter(new HealthPresenter());
        setContentView(R.layout.activity_health);
        initUI();
        getPresenter().initRoles(mlineChart);
    }



    private void initUI() {
        layoutEmpty = (RelativeLayout) findViewById(R.id.layoutEmpty);
        lineChart = (LineChart) findViewById(R.id.lineChart);
        lineChart1 = (LineChart) findViewById(R.id.lineChart1);
        lineChart2 = (LineChart) findViewById(R.id.lineChart2);
        lineChart3 = (LineChart) findViewById(R.id.lineChart3);
        // Order matters here: showLineChart hides and shows charts by field, and the presenter
        // gets them by list index, so both views of the charts have to line up.
        mlineChart.add(lineChart);
        mlineChart.add(lineChart1);
        mlineChart.add(lineChart2);
        mlineChart.add(lineChart3);

        rb_weight = (RadioButton) findViewById(R.id.rb_weight);
        rb_eart = (RadioButton) findViewById(R.id.rb_eart);
        rb_blood = (RadioButton) findViewById(R.id.rb_blood);
        rb_bsuper = (RadioButton) findViewById(R.id.rb_bsuper);
        rb_fat = (RadioButton) findViewById(R.id.rb_fat);

        spType = (Spinner) findViewById(R.id.spType);
        tvTimeRange = (TextView) findViewById(R.id.tvTimeRange);

        lvRoles = (ListView) findViewById(R.id.lvRoles);
        line_chart_ll = (LinearLayout) findViewById(R.id.line_chart_ll);
        no_roles_ll = (LinearLayout) findViewById(R.id.no_roles_ll);
        health_grid_ll = (LinearLayout) findViewById(R.id.health_grid_ll);
        layoutEmpty_noroles = (RelativeLayout) findViewById(R.id.layoutEmpty_noroles);
        health_grid = (MHealthGridView) findViewById(R.id.health_grid);
        health_tv = (TextView) findViewById(R.id.health_tv);

        // Only the toggle label is registered here. The ivBack branch of onClick runs only for a
        // view that has this activity set as its click listener.
        health_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            //切换折线图和表格
            case R.id.health_tv:
                //如果是表格
                if("表格".equals(health_tv.getText().toString())){
                    // The label names the mode the next click switches to. When it reads the grid
                    // text, the grid is shown and the label flips to the chart text, and the
                    // reverse on the next click. changShowGrid updates isGridShow, which hideEmpty
                    // reads later.
                    health_tv.setText("图表");
                    getPresenter().changShowGrid(true);
                    line_chart_ll.setVisibility(View.GONE);
                    health_grid_ll.setVisibility(View.VISIBLE);
                }else{
                    health_tv.setText("表格");
                    getPresenter().changShowGrid(false);
                    line_chart_ll.setVisibility(View.VISIBLE);
                    health_grid_ll.setVisibility(View.GONE);
                }
                break;
        }
    }




    @Override
    public void showEmpty() {
        // Hides both content areas and the toggle, so an empty data set cannot be switched between
        // chart and grid.
        line_chart_ll.setVisibility(View.GONE);
        health_tv.setVisibility(View.GONE);
        health_grid_ll.setVisibility(View.GONE);
        layoutEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmpty() {
        // Restores only the area that matches the presenter's current mode, so the mode chosen
        // before the empty state survives it.
        if(getPresenter().isGridShow){
            health_grid_ll.setVisibility(View.VISIBLE);
        }else{
            line_chart_ll.setVisibility(View.VISIBLE);
        }
        layoutEmpty.setVisibility(View.GONE);
        health_tv.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmptyRoles() {
        // Also hides the toggle. hideEmptyRoles brings back the member area but not the toggle,
        // which is left to hideEmpty.
        no_roles_ll.setVisibility(View.GONE);
        health_tv.setVisibility(View.GONE);
        layoutEmpty_noroles.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmptyRoles() {
        no_roles_ll.setVisibility(View.VISIBLE);
        layoutEmpty_noroles.setVisibility(View.GONE);
    }

    @Override
    public void showLineChart(int i) {
        // The value picks which charts are visible: 1, 2 and 4 show only lineChart, 3 shows the
        // first three, and 5 shows all four. Any other value leaves visibility unchanged. For
        // example, showLineChart(3) keeps lineChart3 hidden.
        switch (i) {
            case 1:
                lineChart.setVisibility(View.VISIBLE);
                lineChart1.setVisibility(View.GONE);
                lineChart2.setVisibility(View.GONE);
                lineChart3.setVisibility(View.GONE);
                break;
            case 2:
                lineChart.setVisibility(View.VISIBLE);
                lineChart1.setVisibility(View.GONE);
                lineChart2.setVisibility(View.GONE);
                lineChart3.setVisibility(View.GONE);
                break;
            case 3:
                lineChart.setVisibility(View.VISIBLE);
                lineChart1.setVisibility(View.VISIBLE);
                lineChart2.setVisibility(View.VISIBLE);
                lineChart3.setVisibility(View.GONE);
                break;
            case 4:
                lineChart.setVisibility(View.VISIBLE);
                lineChart1.setVisibility(View.GONE);
                lineChart2.setVisibility(View.GONE);
                lineChart3.setVisibility(View.GONE);
                break;
            case 5:
                lineChart.setVisibility(View.VISIBLE);
                lineChart1.setVisibility(View.VISIBLE);
                lineChart2.setVisibility(View.VISIBLE);
                lineChart3.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void setAdapter(RoleAdapter adapter) {
        lvRoles.setAdapter(adapter);
    }

    @Override
    public void setGridAdapter(HealthGrideAdapter adapter) {
        health_grid.setAdapter(adapter);
    }

    @Override
    public void setItemListern(AdapterView.OnItemClickListener listern) {
        lvRoles.setOnItemClickListener(listern);
    }

    @Override
    public void setOntouchListern(View.OnTouchListener listern){
            // One listener is shared by all five measurement buttons, so it has to tell them apart
            // by the view it is passed.
            rb_weight.setOnTouchListener(listern);
            rb_eart.setOnTouchListener(listern);
            rb_blood.setOnTouchListener(listern);
            rb_bsuper.setOnTouchListener(listern);
            rb_fat.setOnTouchListener(listern);
    }

    @Override
    public HealthPresenter getPresenter() {
        // Narrowing to HealthPresenter is valid because onCreate installs a HealthPresenter before
        // any caller can reach this method.
        return (HealthPresenter) super.getPresenter();
    }

}

/*
 * Drives a health screen where the user picks a family member's role and a measurement type, then
 * sees that member's readings either as a table in a grid or as one or more line charts. initRoles
 * wires the listeners and starts GetRoleTask, which loads the roles, preselects the first one and
 * starts getHealthData. Role taps and type button presses start getHealthData again. getHealthData
 * parses the response into the shared GridDatas list and the hmodelList of chart models, then
 * calls setData, which renders whichever mode isGridShow selects. initRoles must run first so that
 * the chart views and the grid adapter exist before any result is rendered.
 */
package com.SmartHome.zhongnan.presenter;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.HealthGrideAdapter;
import com.SmartHome.zhongnan.adapter.RoleAdapter;
import com.SmartHome.zhongnan.contract.HealthContract;
import com.SmartHome.zhongnan.model.FamilyModel;
import com.SmartHome.zhongnan.model.HealthyModel;
import com.SmartHome.zhongnan.model.RoleModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.view.Activity.HealthActivity;
import com.SmartHome.zhongnan.widget.MyXFormatter;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter for HealthActivity; listener callbacks and task results update the screen through
 * getView().
 */
public class HealthPresenter extends BasePresenter implements HealthContract.Presenter {
    /**
     * Created once, by the first GetRoleTask result that contains roles; while it is null, the
     * default first-role selection has not happened yet.
     */
    private RoleAdapter roleAdapter;
    /**
     * Measurement type sent with each health request: 1 weight, 2 ear temperature, 3 blood
     * pressure, 4 blood sugar, 5 body fat, per the comment on getHealthData. It also picks the
     * parse branch, the grid column count and the chart layout. The value that counts is the one
     * present when doInBackground runs.
     */
    public int type;

    /**
     * Narrows the base view to HealthActivity so its screen-specific methods and the health_grid
     * field can be used; the cast assumes the attached view is that activity.
     */
    @Override
    public HealthActivity getView() {
        return (HealthActivity) super.getView();
    }

    //定义一个list作为role绑定的数据源
    private List<RoleModel> listRoles = new ArrayList<>();

    /**
     * Chart models from the last parse, one per plotted series; changShowGrid re-renders from this
     * list without a new request, and each health result clears it first.
     */
    private ArrayList<HealthyModel> hmodelList = new ArrayList<>();

    //折线图集合
    private ArrayList<LineChart> mlineChart = new ArrayList<>();

    /**
     * Grid cell texts, row by row: first the column headers, then, for each reading, its values
     * followed by the formatted time. The grid adapter holds this same list object, so it is
     * cleared and refilled in place rather than replaced.
     */
    private ArrayList<String> GridDatas = new ArrayList<>();

    /**
     * Charts are taken from the supplied list by index, so types 3 and 5 need at least three and
     * four charts. When the network check fails, no listeners are set, no request runs and
     * gridAdapter stays null.
     */
    @Override
    public void initRoles(ArrayList<LineChart> lineCharts) {
        this.mlineChart = lineCharts;
        if (NetManager.getNetManager().isNetworkAvailable(getView())) {
            FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
            // With no current family there is no id to ask roles for, so the empty state is shown;
            // the listeners below are still installed.
            if (familyModel != null) {
                new GetRoleTask(familyModel.id).execute();
            } else {
                getView().showEmpty();
            }
            //设置角色Item点击事件
            AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener() {
                // Selects the tapped role and reloads its data for the current type. lastPosition
                // starts at -1, so the first tap always reloads, even on the row GetRoleTask
                // already preselected; after that, tapping the row last tapped does nothing.
                // Example: taps on rows 2, 2, 0 start loads on the first and third taps only.
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //已点击过：仅在切换到其他角色时刷新
                    if (lastPosition != -1) {
                        if (lastPosition != position) {
                            // Clearing every flag before setting the tapped one leaves exactly one
                            // role checked in the adapter.
                            for (RoleModel rl : listRoles) {
                                rl.setIscheck(false);
                            }
                            // roleid must be set before the task starts, because doInBackground
                            // reads the field rather than a captured value.
                            roleid = listRoles.get(position).id;
                            listRoles.get(position).setIscheck(true);
                            roleAdapter.notifyDataSetChanged();
                            new getHealthData().execute();
                        }
                    }
                    //首次点击
                    else {
                        for (RoleModel rl : listRoles) {
                            rl.setIscheck(false);
                        }
                        roleid = listRoles.get(position).id;
                        listRoles.get(position).setIscheck(true);
                        roleAdapter.notifyDataSetChanged();
                        new getHealthData().execute();
                    }
                    // Stored on every tap, including ignored repeats, so the next comparison is
                    // against the row tapped last.
                    lastPosition = position;
                }
            };
            getView().setItemListern(myOnItemClickListener);
            //设置健康切换按钮点击事件
            View.OnTouchListener myOnTouchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        switch (v.getId()) {
                            case R.id.rb_weight:
                                type = 1;
                                break;
                            case R.id.rb_eart:
                                type = 2;
                                break;
                            case R.id.rb_blood:
                                type = 3;
                                break;
                            case R.id.rb_bsuper:
                                type = 4;
                                break;
                            case R.id.rb_fat:
                                type = 5;
                                break;
                        }
                        // The load runs 200 ms later through mHandler. Each touch-down posts
                        // another run, and each run sends the type set at that moment. A view id
                        // not listed above keeps the old type but still triggers a reload.
                        mHandler.postDelayed(loadDataRunnable, 200);
                    }
                    // Returning false leaves the event unconsumed, so the button's own touch
                    // handling still runs.
                    return false;
                }
            };

            getView().setOntouchListern(myOnTouchListener);
            // The adapter holds the GridDatas list itself, so the later clear-and-add calls in
            // getHealthData appear once notifyDataSetChanged is called.
            gridAdapter = new HealthGrideAdapter(getView(), GridDatas);
            getView().setGridAdapter(gridAdapter);
        }
    }

    /**
     * Display mode: true shows the grid table and false shows the line charts; in this class it
     * changes only through changShowGrid.
     */
    public boolean isGridShow = true;

    /**
     * Id of the selected role sent with each health request; GetRoleTask sets it to the first
     * role, and each role tap sets it too.
     */
    private int roleid;

    /**
     * Null until initRoles runs with the network available; grid mode in setData calls
     * notifyDataSetChanged on it.
     */
    private HealthGrideAdapter gridAdapter;

    /**
     * Renders data that has already been parsed. Grid mode ignores the argument and shows
     * GridDatas; chart mode draws one chart per model in the given list.
     */
    @Override
    public void setData(ArrayList<HealthyModel> hmodelList) {
        // The column count must equal the number of headers getHealthData adds for the type, or
        // rows misalign. Type 3 has three values plus time, type 5 has four values plus time, and
        // every other type has one value plus time.
        if (isGridShow) {
            if (type == 3) {
                getView().health_grid.setNumColumns(4);
            } else if (type == 5) {
                getView().health_grid.setNumColumns(5);
            } else {
                getView().health_grid.setNumColumns(2);
            }
            gridAdapter.notifyDataSetChanged();
            getView().hideLoading();
        } else {
            //显示折线图容器
            getView().showLineChart(type);
            // Each model carries its own chart view, so types 3 and 5 style and fill several
            // charts in one pass; an empty list draws nothing.
            for (HealthyModel model : hmodelList) {
                model.getMlineChart().setTouchEnabled(true); // 设置可以触摸
                model.getMlineChart().setDragEnabled(false);// 是否可以拖拽
                model.getMlineChart().setScaleEnabled(false);// 是否可以缩放
                model.getMlineChart().setPinchZoom(true);

                model.getMlineChart().getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM); // 将X轴显示位置改为在底部
                model.getMlineChart().getXAxis().setGridColor(Color.WHITE);
                model.getMlineChart().getXAxis().setTextColor(Color.WHITE);
                model.getMlineChart().getAxisLeft().setGridColor(Color.WHITE);
                model.getMlineChart().getAxisLeft().setTextColor(Color.WHITE);

                // 不显示右侧Y轴
                model.getMlineChart().getAxisRight().setEnabled(false);
                // 不显示网格线
                model.getMlineChart().getAxisLeft().setDrawGridLines(false);
                model.getMlineChart().getXAxis().setDrawGridLines(false);

                // 设置描述文本
                Description description = new Description();
                description.setText("单位：日");
                description.setTextColor(Color.WHITE);
                model.getMlineChart().setDescription(description);
                // 设置示例（形状，大小，颜色）
                Legend mLegend = model.getMlineChart().getLegend();
                mLegend.setForm(Legend.LegendForm.CIRCLE);// 样式
                mLegend.setFormSize(6f);// 图示大小
                mLegend.setPosition(Legend.LegendPosition.ABOVE_CHART_LEFT);
                mLegend.setTextColor(Color.WHITE);// 颜色
                // The x axis is numeric: entries use the indices 0..n-1, and the formatter maps
                // each index back to the date label at that position in xData.
                MyXFormatter xAxisFormatter = new MyXFormatter(model.getxData());
                XAxis xAxis = model.getMlineChart().getXAxis();
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setDrawGridLines(false);
                // Asks for one label per reading; seven readings ask for seven labels.
                xAxis.setLabelCount(model.getxData().size());
                xAxis.setValueFormatter(xAxisFormatter);
                // 数据源
                ArrayList<Entry> values = new ArrayList<Entry>();
                // Loops over xData's length and reads yData at the same index, so both lists must
                // be the same length; getHealthData fills them in the same loop. Example: two
                // readings with weights 60 and 61 give the entries (0,60) and (1,61).
                for (int i = 0; i < model.getxData().size(); i++) {
                    values.add(new Entry(i, model.getyData().get(i)));
                }
                //设置数据
                LineDataSet set1 = new LineDataSet(values, model.getTip());
                set1.setDrawIcons(false);
                // 设置曲线展示为虚线
                set1.enableDashedLine(10f, 5f, 0f);
                set1.enableDashedHighlightLine(10f, 5f, 0f);
                // 设置折线的颜色
                set1.setColor(Color.WHITE);
                set1.setCircleColor(Color.WHITE);
                set1.setLineWidth(2f);
                set1.setCircleRadius(6f);
                set1.setDrawCircleHole(false);
                set1.setValueTextSize(9f);
                set1.setValueTextColor(Color.WHITE);
                set1.setDrawFilled(false);

                set1.setFormLineWidth(1f);
                set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
                set1.setFormSize(15.f);

                ArrayList<ILineDataSet> ilineDataSet = new ArrayList<>();
                ilineDataSet.add(set1);
                //使用接口ILineDataSet 集合也就是LineDataSet 的父类
                LineData data = new LineData(ilineDataSet);

                //设置数据
                model.getMlineChart().setData(data);
                //显示动画
                model.getMlineChart().animateXY(5000, 5000);
                // Loading is hidden after one second even though the animation runs for five; with
                // several models, the same runnable is posted once per model.
                mHandler2.postDelayed(hideLoadingRunnable, 1000);
            }
        }
    }

    /**
     * Switches the display mode and re-renders from the cached hmodelList. No request is made, so
     * the other mode shows the data of the last load.
     */
    @Override
    public void changShowGrid(boolean flag) {
        isGridShow = flag;
        setData(hmodelList);
    }

    /**
     * Position of the last tapped role row; -1 means no row has been tapped yet.
     */
    private int lastPosition = -1;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the presenter; the delayed reload runs there.
     */
    Handler mHandler = new Handler();
    // 延时加载当前类型的健康数据
    Runnable loadDataRunnable = new Runnable() {
        // Starts a new task on every run, since an AsyncTask instance can be executed only once.
        @Override
        public void run() {
            new getHealthData().execute();
        }
    };

    //健康type:1体重 2耳温 3血压 4血糖 5体脂肪
    class getHealthData extends AsyncTask {
        /**
         * onPostExecute hides this indicator again, and chart-mode setData hides it once more
         * later.
         */
        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        /**
         * Runs off the main thread and reads roleid and type as they are at that moment, not as
         * they were when the task was created.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            Log.d("health", "onPostExecute: " + type);
            return NetManager.getNetManager().getHealth(roleid, type);
        }

        /**
         * Parses the health response for the current type into GridDatas and chart models, then
         * renders them. If the view is already gone, nothing is done.
         */
        @Override
        protected void onPostExecute(Object o) {
            if (getView() != null) {
                try {
                    getView().hideLoading();
                    String string = o.toString();
                    Log.d("health", "onPostExecute: " + string);
                    // GridDatas, and hmodelList a few steps below, are cleared before parsing. A
                    // server error therefore leaves both empty instead of holding the previous
                    // role's data.
                    GridDatas.clear();
                    ArrayList<String> xData;
                    ArrayList<Float> yData;
                    ArrayList<Float> yData_height;
                    ArrayList<Float> yData_low;
                    ArrayList<Float> yData_pulse;
                    ArrayList<Float> yData_fat;
                    ArrayList<Float> yData_water;
                    ArrayList<Float> yData_muscle;
                    ArrayList<Float> yData_visceral;
                    ArrayList<ArrayList<Float>> yDatas = new ArrayList<>();
                    JSONArray healthArray;
                    xData = new ArrayList<>();
                    yData = new ArrayList<>();
                    yData_height = new ArrayList<>();
                    yData_low = new ArrayList<>();
                    yData_pulse = new ArrayList<>();
                    yData_fat = new ArrayList<>();
                    yData_water = new ArrayList<>();
                    yData_muscle = new ArrayList<>();
                    yData_visceral = new ArrayList<>();
                    // Two formats per reading: the short month/day form labels the chart axis, and
                    // the long form with year and time fills the grid's time column. Both use the
                    // default locale and time zone.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd");
                    SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                    hmodelList.clear();
                    // For this sentinel string, only a toast is shown; the cleared lists stay
                    // empty and the grid or charts are not redrawn.
                    if (string.equals("SERVER_EXCEPTION")) {
                        getView().showToast(R.string.internet_exception);
                    } else {
                        // Expects an object holding a healthy array; each element carries time as
                        // epoch seconds in a string, plus the fields for the current type.
                        JSONObject jsonObject = new JSONObject(string);
                        healthArray = jsonObject.getJSONArray("healthy");
                        switch (type) {
                            case 1:
                                HealthyModel model = new HealthyModel();
                                GridDatas.add("体重(kg)");
                                GridDatas.add("时间(日)");
                                for (int i = 0; i < healthArray.length(); i++) {
                                    JSONObject everyObject = healthArray.getJSONObject(i);
                                    // Seconds are multiplied by 1000 because the formatter expects
                                    // milliseconds; the Long product is passed to format as a
                                    // Number.
                                    String time = simpleDateFormat.format(new Long(everyObject.getString("time")) * 1000L);
                                    // Drops only a leading zero of the month: "03/07" becomes
                                    // "3/07", "12/05" is unchanged, and the day keeps its zero.
                                    if (time.startsWith("0")) {
                                        time = time.substring(1, time.length());
                                    }
                                    xData.add(time);
                                    yData.add(Float.valueOf(everyObject.getString("weight")));
                                    GridDatas.add(everyObject.getString("weight"));
                                    GridDatas.add(simpleDateFormat1.format(new Long(everyObject.getString("time")) * 1000L));
                                }
                                // An empty array gets the empty state and no model. Otherwise one
                                // model is built on the first chart view and rendered.
                                if (healthArray.length() > 0) {
                                    model.setxData(xData);
                                    model.setyData(yData);
                                    model.setTip("体重变化图(单位：KG)");
                                    model.setMlineChart(mlineChart.get(0));
                                    hmodelList.add(model);
                                    setData(hmodelList);
                                    getView().hideEmpty();
                                } else {
                                    getView().hideLoading();
                                    getView().showEmpty();
                                }
                                break;
                            case 2:
                                HealthyModel model2 = new HealthyModel();
                                GridDatas.add("耳温(℃)");
                                GridDatas.add("时间(日)");
                                for (int i = 0; i < healthArray.length(); i++) {
                                    JSONObject everyObject = healthArray.getJSONObject(i);
                                    String time = simpleDateFormat.format(new Long(everyObject.getString("time")) * 1000L);
                                    if (time.startsWith("0")) {
                                        time = time.substring(1, time.length());
                                    }
                                    xData.add(time);
                                    yData.add(Float.valueOf(everyObject.getString("ear_temperature")));
                                    GridDatas.add(everyObject.getString("ear_temperature"));
                                    GridDatas.add(simpleDateFormat1.format(new Long(everyObject.getString("time")) * 1000L));
                                }
                                if (healthArray.length() > 0) {
                                    model2.setxData(xData);
                                    model2.setyData(yData);
                                    model2.setTip("耳温变化图(单位：℃)");
                                    model2.setMlineChart(mlineChart.get(0));
                                    hmodelList.add(model2);
                                    setData(hmodelList);
                                    getView().hideEmpty();
                                } else {
                                    getView().hideLoading();
                                    getView().showEmpty();
                                }
                                break;
                            case 3:
                                // Blood pressure yields three series that share one xData list, so
                                // the grid has four columns: systolic, diastolic, pulse and time.
                                GridDatas.add("收缩压(mmHg)");
                                GridDatas.add("舒张压(mmHg)");
                                GridDatas.add("脉搏(min)");
                                GridDatas.add("时间(日)");
                                for (int i = 0; i < healthArray.length(); i++) {
                                    JSONObject everyObject = healthArray.getJSONObject(i);
                                    String time = simpleDateFormat.format(new Long(everyObject.getString("time")) * 1000L);
                                    if (time.startsWith("0")) {
                                        time = time.substring(1, time.length());
                                    }
                                    xData.add(time);
                                    yData_height.add(Float.valueOf(everyObject.getString("height_blood_pressure")));
                                    yData_low.add(Float.valueOf(everyObject.getString("low_blood_pressure")));
                                    yData_pulse.add(Float.valueOf(everyObject.getString("pulse")));
                                    GridDatas.add(everyObject.getString("height_blood_pressure"));
                                    GridDatas.add(everyObject.getString("low_blood_pressure"));
                                    GridDatas.add(everyObject.getString("pulse"));
                                    GridDatas.add(simpleDateFormat1.format(new Long(everyObject.getString("time")) * 1000L));
                                }
                                // The series order in yDatas must match the blood titles and the
                                // chart views: index 0 systolic, 1 diastolic, 2 pulse.
                                if (healthArray.length() > 0) {
                                    yDatas.add(yData_height);
                                    yDatas.add(yData_low);
                                    yDatas.add(yData_pulse);
                                    // Needs at least three charts in mlineChart, since get(i)
                                    // throws for a missing index.
                                    for (int i = 0; i < 3; i++) {
                                        HealthyModel models = new HealthyModel();
                                        models.setxData(xData);
                                        models.setyData(yDatas.get(i));
                                        models.setMlineChart(mlineChart.get(i));
                                        models.setTip(blood[i]);
                                        hmodelList.add(models);
                                    }
                                    setData(hmodelList);
                                    getView().hideEmpty();
                                } else {
                                    getView().hideLoading();
                                    getView().showEmpty();
                                }
                                break;
                            case 4:
                                HealthyModel model4 = new HealthyModel();
                                GridDatas.add("血糖(mmol/L)");
                                GridDatas.add("时间(日)");
                                for (int i = 0; i < healthArray.length(); i++) {
                                    JSONObject everyObject = healthArray.getJSONObject(i);
                                    String time = simpleDateFormat.format(new Long(everyObject.getString("time")) * 1000L);
                                    if (time.startsWith("0")) {
                                        time = time.substring(1, time.length());
                                    }
                                    xData.add(time);
                                    yData.add(Float.valueOf(everyObject.getString("blood_sugar")));
                                    GridDatas.add(everyObject.getString("blood_sugar"));
                                    GridDatas.add(simpleDateFormat1.format(new Long(everyObject.getString("time")) * 1000L));
                                }
                                if (healthArray.length() > 0) {
                                    model4.setxData(xData);
                                    model4.setyData(yData);
                                    model4.setTip("血糖变化图(单位：mmol/L)");
                                    model4.setMlineChart(mlineChart.get(0));
                                    hmodelList.add(model4);
                                    setData(hmodelList);
                                    getView().hideEmpty();
                                } else {
                                    getView().hideLoading();
                                    getView().showEmpty();
                                }
                                break;
                            case 5:
                                // Body fat yields four series and a five-column grid: fat rate,
                                // water, muscle, visceral, then time.
                                GridDatas.add("脂肪率(％)");
                                GridDatas.add("水分率(％)");
                                GridDatas.add("肌肉(kg)");
                                GridDatas.add("内脏脂肪等级(％)");
                                GridDatas.add("时间(日)");
                                for (int i = 0; i < healthArray.length(); i++) {
                                    JSONObject everyObject = healthArray.getJSONObject(i);
                                    String time = simpleDateFormat.format(new Long(everyObject.getString("time")) * 1000L);
                                    if (time.startsWith("0")) {
                                        time = time.substring(1, time.length());
                                    }
                                    xData.add(time);
                                    yData_fat.add(Float.valueOf(everyObject.getString("fat_rate")));
                                    yData_water.add(Float.valueOf(everyObject.getString("water")));
                                    yData_muscle.add(Float.valueOf(everyObject.getString("muscle")));
                                    yData_visceral.add(Float.valueOf(everyObject.getString("visceral")));
                                    GridDatas.add(everyObject.getString("fat_rate"));
                                    GridDatas.add(everyObject.getString("water"));
                                    GridDatas.add(everyObject.getString("muscle"));
                                    GridDatas.add(everyObject.getString("visceral"));
                                    GridDatas.add(simpleDateFormat1.format(new Long(everyObject.getString("time")) * 1000L));
                                }
                                if (healthArray.length() > 0) {
                                    yDatas.add(yData_fat);
                                    yDatas.add(yData_water);
                                    yDatas.add(yData_muscle);
                                    yDatas.add(yData_visceral);
                                    // Follows the same pattern as blood pressure with four series;
                                    // titles come from fat by the same index, and at least four
                                    // chart views are required.
                                    for (int i = 0; i < 4; i++) {
                                        HealthyModel models = new HealthyModel();
                                        models.setxData(xData);
                                        models.setyData(yDatas.get(i));
                                        models.setMlineChart(mlineChart.get(i));
                                        models.setTip(fat[i]);
                                        hmodelList.add(models);
                                    }
                                    setData(hmodelList);
                                    getView().hideEmpty();
                                } else {
                                    getView().hideLoading();
                                    getView().showEmpty();
                                }
                                break;
                            // Any other type code adds no headers and no models; loading was
                            // already hidden at the start of this method.
                            default:
                                break;
                        }
                    }
                } catch (JSONException e) {
                    // Only JSONException is caught here; when it occurs, parsing stops and keeps
                    // whatever had been added up to that point.
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * A separate handler, used only to hide loading after chart rendering.
     */
    Handler mHandler2 = new Handler();
    /**
     * Posted by setData in chart mode to remove the loading indicator that getHealthData showed.
     */
    Runnable hideLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            getView().hideLoading();
        }
    };

    //获取家庭角色异步任务
    class GetRoleTask extends AsyncTask {
        /**
         * Family whose roles are requested, taken from the current family in initRoles.
         */
        private int familyId;

        public GetRoleTask(int familId) {
            this.familyId = familId;
        }


        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        /**
         * Blocking network call on the background thread; onPostExecute converts its result with
         * toString and compares it with the sentinel string.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().getFamilyRoles(familyId);
        }

        /**
         * Rebuilds listRoles from the response and, on the first run that finds roles, selects the
         * first role and starts the first health load.
         */
        @Override
        protected void onPostExecute(Object o) {
            if (getView() != null) {
                getView().hideLoading();

                String string = o.toString();
                Log.d("health", "onPostExecute: " + string);
                if (string.equals("SERVER_EXCEPTION")) {
                    getView().showToast(R.string.internet_exception);
                } else {
                    // The list is shared with roleAdapter, so it is refilled in place; the
                    // server-error branch above leaves the old roles untouched.
                    listRoles.clear();
                    try {
                        JSONObject jsonObject = new JSONObject(string);
                        // Each role needs an integer id and a role_name.
                        JSONArray roles = jsonObject.getJSONArray("role");
                        for (int i = 0; i < roles.length(); i++) {
                            JSONObject everyRole = roles.getJSONObject(i);
                            RoleModel role = new RoleModel(everyRole.getInt("id"), everyRole.getString("role_name"));
                            listRoles.add(role);
                        }
                        // A response with no roles shows the empty-roles state instead.
                        if (listRoles.size() > 0) {
                            //默认第一个为选中
                            if (roleAdapter == null) {
                                // The default selection happens only once. On later runs
                                // roleAdapter already exists, so the refilled list gets no check
                                // flag, roleid is unchanged and no load starts from here.
                                listRoles.get(0).setIscheck(true);
                                roleid = listRoles.get(0).id;
                                // The first load is always weight, whatever type was set before.
                                type = 1;
                                roleAdapter = new RoleAdapter(getView(), listRoles);
                                getView().setAdapter(roleAdapter);
                                getView().hideEmptyRoles();
                                // Initial health load for the preselected role; lastPosition is
                                // left at -1.
                                new getHealthData().execute();
                            }
                        } else {
                            getView().showEmptyRoles();
                        }
                    } catch (Exception e) {
                        // Any failure here, including a JSONException, leaves listRoles cleared or
                        // partly filled and shows a generic error toast.
                        e.printStackTrace();
                        getView().showToast(R.string.exception);
                    }

                }
            }
        }
    }

    /**
     * Chart titles for blood pressure, indexed like the series in getHealthData: systolic,
     * diastolic, pulse.
     */
    private String[] blood = {
            "收缩压变化图(单位：mmHg)",
            "舒张压变化图(单位：mmHg)",
            "脉搏变化图(单位：min)"
    };

    /**
     * Chart titles for body fat, in the same order as its series: fat rate, water, muscle,
     * visceral.
     */
    private String[] fat = {
            "脂肪率变化图(单位：％)",
            "水分率变化图(单位：％)",
            "肌肉率变化图(单位：KG)",
            "内脏脂肪等级变化图(单位：％)"
    };

}

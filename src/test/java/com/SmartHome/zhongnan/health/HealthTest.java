/*
 * Exercises the health screen against roles and records seeded in the simulated cloud before
 * login. records adds two roles with weight, blood pressure and body-fat records at known times,
 * opens the health entry from the daily tab, and waits until the first role's weight appears. The
 * tests then switch roles and measures, flip between the grid and the line charts, and read chart
 * series and x-axis labels to check what each record becomes.
 */
package com.SmartHome.zhongnan.health;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.SmartHome.zhongnan.HomeBase;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.view.Activity.HealthActivity;
import com.SmartHome.zhongnan.view.MainActivity;
import com.SmartHome.zhongnan.widget.MyXFormatter;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HealthTest extends HomeBase {
    private HealthActivity screen;

    /**
     * Seconds since the epoch for 10:00 local time on that day; the month is zero-based, as the
     * Calendar constants give it.
     */
    private static String at(int year, int month, int day) {
        return String.valueOf(new GregorianCalendar(year, month, day, 10, 0).getTimeInMillis() / 1000);
    }

    @Before
    public void records() throws Exception {
        // Roles are added in this order and are listed at positions 0 and 1.
        int dad = hosts.cloud.addHealthRole(familyId, "爸爸");
        int mum = hosts.cloud.addHealthRole(familyId, "妈妈");
        // 爸爸 gets two weights nine months apart, two blood readings a week apart and one body-fat
        // reading; the chart checks below expect them in time order.
        hosts.cloud.addHealthRecord(dad, 1, new JSONObject().put("weight", "70.5").put("time", at(2024, Calendar.MARCH, 5)));
        hosts.cloud.addHealthRecord(dad, 1, new JSONObject().put("weight", "69.8").put("time", at(2024, Calendar.DECEMBER, 1)));
        hosts.cloud.addHealthRecord(dad, 3, new JSONObject().put("height_blood_pressure", "120").put("low_blood_pressure", "80")
                .put("pulse", "72").put("time", at(2024, Calendar.MARCH, 5)));
        hosts.cloud.addHealthRecord(dad, 3, new JSONObject().put("height_blood_pressure", "118").put("low_blood_pressure", "78")
                .put("pulse", "70").put("time", at(2024, Calendar.MARCH, 12)));
        hosts.cloud.addHealthRecord(dad, 5, new JSONObject().put("fat_rate", "21").put("water", "55").put("muscle", "30")
                .put("visceral", "8").put("time", at(2024, Calendar.MARCH, 5)));
        hosts.cloud.addHealthRecord(mum, 1, new JSONObject().put("weight", "52")        // taken in the afternoon
                .put("time", String.valueOf(new GregorianCalendar(2024, Calendar.MARCH, 6, 15, 30).getTimeInMillis() / 1000)));
        MainActivity main = login();
        main.findViewById(R.id.rbTabDaily).performClick();
        AppHost.settle();
        main.findViewById(R.id.daily_health).performClick();
        screen = (HealthActivity) AppHost.follow(main);
        // At most 10 settle rounds, ending early once 70.5 is shown.
        for (int i = 0; i < 10 && !AppHost.texts(screen).contains("70.5"); i++)      // the first role's weight
            AppHost.settle();
    }

    private void measure(int button) {
        // A down touch, a click, then 300 ms of main looper time, so any delayed work posted by
        // the switch runs before the checks.
        long t = SystemClock.uptimeMillis();
        screen.findViewById(button).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        screen.findViewById(button).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        AppHost.settle();
    }

    private LineChart chart(int id) {
        return (LineChart) screen.findViewById(id);
    }

    private static List<Float> values(LineChart chart) {
        // Collects the y values of the chart's first data set in entry order.
        LineDataSet set = (LineDataSet) chart.getData().getDataSets().get(0);
        Float[] values = new Float[set.getEntryCount()];
        for (int i = 0; i < values.length; i++)
            values[i] = set.getEntryForIndex(i).getY();
        return Arrays.asList(values);
    }

    @Test
    public void aRolesMeasureShowsAsAGridOrALineChart() {
        List<String> texts = AppHost.texts(screen);
        // The grid shows both role names, the weight header, both weights and the time formatted
        // as 2024年03月05日 10:00.
        assertTrue(texts.containsAll(Arrays.asList("爸爸", "妈妈", "体重(kg)", "70.5", "2024年03月05日 10:00", "69.8")));
        ((ListView) screen.findViewById(R.id.lvRoles)).performItemClick(null, 1, 1);       // 妈妈
        AppHost.settle();
        assertTrue(AppHost.texts(screen).containsAll(Arrays.asList("52", "2024年03月06日 15:30")));
        // The first role's weight must be gone once the second role is selected.
        assertFalse(AppHost.texts(screen).contains("70.5"));

        ((ListView) screen.findViewById(R.id.lvRoles)).performItemClick(null, 0, 0);       // 爸爸
        AppHost.settle();
        measure(R.id.rb_blood);
        assertTrue(AppHost.texts(screen).containsAll(Arrays.asList("收缩压(mmHg)", "舒张压(mmHg)", "脉搏(min)", "118", "78")));
        // After one tap the toggle's label reads 表格 and the charts hold the records.
        screen.findViewById(R.id.health_tv).performClick();                                   // 图表
        assertEquals("表格", ((TextView) screen.findViewById(R.id.health_tv)).getText().toString());
        // Systolic and diastolic values go on lineChart and lineChart1 in record order, March 5
        // then March 12.
        assertEquals(Arrays.asList(120f, 118f), values(chart(R.id.lineChart)));
        assertEquals(Arrays.asList(80f, 78f), values(chart(R.id.lineChart1)));
        // Entry 1's label is the March 12 record's day, written 3/12.
        assertEquals("3/12", chart(R.id.lineChart).getXAxis().getFormattedLabel(1));
    }

    private static String title(LineChart chart) {
        // Returns the first data set's label for a visible chart, and null for one that is hidden
        // or gone.
        return chart.getVisibility() == View.VISIBLE ? chart.getData().getDataSets().get(0).getLabel() : null;
    }

    @Test
    public void eachMeasureHasItsOwnSeries() {
        screen.findViewById(R.id.health_tv).performClick();                                   // 图表
        measure(R.id.rb_fat);
        // Body fat puts its one visceral reading, 8, on lineChart3.
        assertEquals(Arrays.asList(8f), values(chart(R.id.lineChart3)));
        assertEquals("内脏脂肪等级变化图(单位：％)", title(chart(R.id.lineChart3)));
        measure(R.id.rb_blood);
        // Blood pressure uses three charts and hides the fourth, whose title therefore comes back
        // null.
        assertEquals(Arrays.asList("收缩压变化图(单位：mmHg)", "舒张压变化图(单位：mmHg)", "脉搏变化图(单位：min)", null),
                Arrays.asList(title(chart(R.id.lineChart)), title(chart(R.id.lineChart1)), title(chart(R.id.lineChart2)),
                        title(chart(R.id.lineChart3))));
        assertEquals(Arrays.asList(72f, 70f), values(chart(R.id.lineChart2)));
        // rb_eart has no seeded records, so the empty notice shows and the chart container is
        // gone.
        measure(R.id.rb_eart);                                                               // no records
        assertTrue(AppHost.texts(screen).contains("暂无健康数据"));
        assertEquals(View.GONE, screen.findViewById(R.id.line_chart_ll).getVisibility());
    }

    @Test
    public void xAxisLabelsAreTheRecordsDays() {
        screen.findViewById(R.id.health_tv).performClick();                                   // 图表
        LineChart weight = chart(R.id.lineChart);
        assertEquals(Arrays.asList(70.5f, 69.8f), values(weight));
        // only the month loses its leading zero
        assertEquals("3/05 12/01", weight.getXAxis().getFormattedLabel(0) + " " + weight.getXAxis().getFormattedLabel(1));
        // The formatter maps an x value to a label: 0.4 gives the first, 0.5 and 1 give the
        // second, as rounding to the nearest index would; -1 and 2 lie outside and give empty
        // strings.
        MyXFormatter labels = new MyXFormatter(Arrays.asList("3/05", "12/01"));
        assertEquals("3/05 12/01 12/01", labels.getFormattedValue(0.4f, null) + " " + labels.getFormattedValue(0.5f, null)
                + " " + labels.getFormattedValue(1f, null));
        assertEquals("", labels.getFormattedValue(-1f, null) + labels.getFormattedValue(2f, null));
    }
}

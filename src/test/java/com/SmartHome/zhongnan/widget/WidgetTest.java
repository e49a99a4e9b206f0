package com.SmartHome.zhongnan.widget;

import android.content.Context;
import android.view.MotionEvent;

import com.SmartHome.zhongnan.adapter.DateNumericAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private Context context = RuntimeEnvironment.getApplication();

    @Test
    public void temperatureDialReportsTheAngleItIsDraggedToAndCompletesOnlyOnAChange() {
        TempControlView dial = new TempControlView(context);
        dial.layout(0, 0, 200, 200);
        dial.setTemp(16, 30, 20);
        final List<Integer> changes = new ArrayList<>(), completes = new ArrayList<>();
        dial.setOnTempChangeListener(new TempControlView.OnTempChangeListener() {
            public void change(int temp) {
                changes.add(temp);
            }
        });
        dial.setOnTempChangeCompleteListener(new TempControlView.OnTempChangeCompleteListener() {
            public void changeComplete(int temp) {
                completes.add(temp);
            }
        });
        // straight up is the middle of the 270° dial: 16 + 14 / 2
        dial.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 0, 0));
        dial.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 0, 0));
        // the same place again changes nothing, so nothing completes
        dial.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 0, 0));
        dial.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 0, 0));
        assertEquals("[23]", changes.toString());
        assertEquals("[23]", completes.toString());
    }

    @Test
    public void wheelKeepsItsItemInRangeAndWrapsWhenCyclic() {
        WheelView wheel = new WheelView(context);
        wheel.setViewAdapter(new DateNumericAdapter(context, 1, 31));
        wheel.setCurrentItem(30);
        // a shorter month moves the day to its last day
        wheel.setViewAdapter(new DateNumericAdapter(context, 1, 28));
        assertEquals(27, wheel.getCurrentItem());
        wheel.setCurrentItem(40);
        assertEquals(27, wheel.getCurrentItem());
        wheel.setCyclic(true);
        wheel.setCurrentItem(30);
        assertEquals(2, wheel.getCurrentItem());
    }
}

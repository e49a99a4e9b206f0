/*
 * Checks two app rules under Robolectric: TimerManager.getDays turns a seven-character repeat mask
 * into day names, and UniqueUtil.getUniqueId returns the same non-empty id when called twice.
 */
package com.SmartHome.zhongnan.model;

import com.SmartHome.zhongnan.model.manager.TimerManager;
import com.SmartHome.zhongnan.util.UniqueUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    @Test
    public void repeatDaysReadSundayFirst() {
        TimerManager timers = TimerManager.getTimerManager();
        // Index 0 is Sunday, so the set positions 1 and 5 in "0100010" read as 周一 and 周五. An
        // all-ones mask and an all-zeros mask get their own words.
        assertEquals("周一 周五", timers.getDays("0100010"));
        assertEquals("每天", timers.getDays("1111111"));
        assertEquals("不重复", timers.getDays("0000000"));
    }

    @Test
    public void theInstallIdStaysTheSame() {
        String id = UniqueUtil.getUniqueId(RuntimeEnvironment.getApplication());
        assertEquals(id, UniqueUtil.getUniqueId(RuntimeEnvironment.getApplication()));
        assertEquals(false, id.isEmpty());
    }
}

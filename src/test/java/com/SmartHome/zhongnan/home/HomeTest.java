package com.SmartHome.zhongnan.home;

import com.SmartHome.zhongnan.HomeBase;
import com.SmartHome.zhongnan.view.MainActivity;

import org.junit.Test;

import host.AppHost;

import static org.junit.Assert.assertNotNull;

public class HomeTest extends HomeBase {

    @Test
    public void homeShowsTheFamilysRoomsAndDevices() throws Exception {
        MainActivity main = login();
        AppHost.settle();
        assertNotNull(viewWithText(main.getWindow().getDecorView(), "台灯"));
    }
}

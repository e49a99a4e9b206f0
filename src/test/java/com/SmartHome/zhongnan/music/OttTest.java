package com.SmartHome.zhongnan.music;

import android.app.Dialog;
import android.widget.EditText;

import com.SmartHome.zhongnan.HomeBase;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.misc.Scanner;
import com.SmartHome.zhongnan.view.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import host.AppHost;
import host.OttBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class OttTest extends HomeBase {

    @Test
    public void scanningTheBoxCodeNamesAndBindsTheBox() throws Exception {
        OttBox box = new OttBox(hosts.broker.url(), "ott001");
        box.start();
        MainActivity main = login();
        Scanner.scan(main, new JSONObject().put("type", "qr_login").put("id", "q1").put("client", "OTT")
                .put("has_name", 0).put("mac", "ott001").toString());
        Dialog ask = ShadowDialog.getLatestDialog();
        viewWithText(ask.getWindow().getDecorView(), "同意").performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.etOTTName)).setText("客厅盒子");
        viewWithText(name.getWindow().getDecorView(), "确定").performClick();
        // The reply comes over the broker asynchronously, so this settles up to 20 times until the
        // box has recorded it.
        for (int i = 0; i < 20 && box.login == null; i++)
            AppHost.settle();
        assertNotNull(box.login);
        assertEquals(1, box.login.getInt("result"));
        assertEquals("q1", box.login.getString("id"));
        box.stop();
    }
}

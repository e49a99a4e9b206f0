/*
 * These tests drive the centre and appliance management lists the way a user does, then check the
 * effect in the cloud's rows or on the centre device. Each test logs in with the centre online and
 * opens a list screen with manage(). menu() then taps a row and one action of the dialog it opens.
 * rename() and press() fill in and confirm the follow-up dialog. The steps must run in order:
 * after a rename, the row is only found under its new name, so the later menu calls pass that
 * name.
 */
package com.SmartHome.zhongnan.ir;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.SmartHome.zhongnan.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.AppHost;

import static org.junit.Assert.assertEquals;

/** Managing the centres and the appliance remotes (Mine → 管理). */
public class ManageTest extends IrBase {

    /** Taps the row showing the text, then the button of the menu dialog that opens. */
    private void menu(Activity screen, String row, int button) {
        // The tap opens the row's action dialog, so the latest dialog is that menu and the button
        // id is looked up in it.
        tap(screen, (ListView) screen.findViewById(R.id.lvPullable), row);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        AppHost.settle();
    }

    /**
     * The field id is looked up in the latest dialog, so this must come right after the menu
     * action that opened the naming dialog.
     */
    private static void rename(int field, String name) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(field)).setText(name);
        press("确定");
    }

    @Test
    public void centreIsRenamedUpdatedAndDeleted() throws Exception {
        addCenter(MAC, 1);
        // The version published here is the one the update step later expects the centre to report
        // in fwVer.
        hosts.cloud.publish("ir", new JSONObject().put("version", "2.0"));
        Activity screen = manage(loginOnline(), R.id.btnManage_ir_yk);
        menu(screen, "遥控中心", R.id.btn_renameIR);
        rename(R.id.btn_editeirname, "客厅遥控");
        assertEquals("客厅遥控", hosts.cloud.rows("remotes").getJSONObject(0).getString("name"));
        // The row is now found under its new name, which shows that the list refreshed after the
        // rename.
        menu(screen, "客厅遥控", R.id.btn_updateIR);
        AppHost.settle();
        assertEquals("2.0", center.fwVer);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        menu(screen, "客厅遥控", R.id.btn_deleteIR);
        press("确定");
        assertEquals(0, hosts.cloud.rows("remotes").length());
    }

    @Test
    public void applianceIsRenamedMovedAndDeleted() throws Exception {
        int bedroom = hosts.cloud.addRoom(familyId, "卧室");
        // The id returned by addIr is later matched, as a string, against the item field of the
        // places rows.
        int ir = hosts.cloud.addIr(addCenter(MAC, 1), "电视", "2", "0", "", "", roomId);
        Activity screen = manage(loginOnline(), R.id.btnManageIr);
        menu(screen, "电视", R.id.btn_updateIR);
        rename(R.id.btn_editeirname, "大电视");
        assertEquals("大电视", hosts.cloud.rows("irs").getJSONObject(0).getString("name"));
        menu(screen, "大电视", R.id.btnMoveRoom);
        // Index 1 picks the spinner's second room. The assertion below expects that to be the
        // newly added 卧室.
        Dialog rooms = ShadowDialog.getLatestDialog();
        ((Spinner) rooms.findViewById(R.id.spinnerFamily)).setSelection(1);
        AppHost.settle();
        press(rooms, "确定");
        // Every places row of kind ir that points at this appliance is collected. A list holding
        // only the bedroom shows the move replaced the old room rather than adding a second place.
        List<Integer> in = new ArrayList<>();
        JSONArray places = hosts.cloud.rows("places");
        for (int i = 0; i < places.length(); i++)
            if (String.valueOf(ir).equals(places.getJSONObject(i).optString("item")) && "ir".equals(places.getJSONObject(i).getString("kind")))
                in.add(places.getJSONObject(i).getInt("room_id"));
        assertEquals(Arrays.asList(bedroom), in);
        menu(screen, "大电视", R.id.btn_deleteIR);
        press("确定");
        assertEquals(0, hosts.cloud.rows("irs").length());
    }
}

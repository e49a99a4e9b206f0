/*
 * Checks the local database helper under Robolectric. Room, gateway and Wi-Fi device lists are
 * stored per family id, and a second insert for the same family replaces that family's rows. Each
 * insert also records the current family's version in shared preferences, and clearing empties the
 * tables and sets the cleared flags. setUp makes family 1 current with roomVer 7 and
 * gatewayDeviceVer 3, the values the version assertions expect.
 */
package com.SmartHome.zhongnan.greendao;

import android.content.Context;

import com.SmartHome.zhongnan.model.FamilyModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.util.Manager.SPManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DaoHelperTest {
    private Context context;
    /**
     * Every test uses the helper returned by getHelper.
     */
    private DaoHelper dao = DaoHelper.getHelper();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        FamilyModel family = new FamilyModel(1, "我的家", true);
        family.roomVer = 7;
        family.gatewayDeviceVer = 3;
        // The versions written by the inserts are read from this current family, not from the JSON
        // passed in.
        FamilyManager.getFamilyManager().familyList.add(family);
        FamilyManager.getFamilyManager().setCurrentFamily(1);
    }

    /**
     * Builds a room_list reply from id, name pairs; an odd count throws at idAndName[i + 1]. Each
     * room carries one equipment entry with mac AA, index 0, position 3.
     */
    private static JSONObject rooms(String... idAndName) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < idAndName.length; i += 2)
            list.put(new JSONObject().put("id", idAndName[i]).put("room_name", idAndName[i + 1]).put("is_main", "0")
                    .put("room_img", "1.png").put("camera", new JSONArray()).put("ir", new JSONArray())
                    .put("wifi_dev", new JSONArray()).put("equipment", new JSONArray().put(
                            new JSONObject().put("mac", "AA").put("index", "0").put("position", "3"))));
        return new JSONObject().put("room_list", list);
    }

    @Test
    public void roomsAreKeptPerFamilyAndReplacedWithTheirVersion() throws Exception {
        dao.insertRoomData(context, rooms("11", "客厅", "12", "卧室"), "1");
        dao.insertRoomData(context, rooms("21", "书房"), "2");
        // Inserting family 1 again with only room 11 leaves one row for it, while family 2's room
        // stays.
        dao.insertRoomData(context, rooms("11", "客厅"), "1");
        assertEquals(1, dao.queryRoom(context, "1").size());
        // The equipment entry is flattened to mac_index-position plus a comma: AA, 0 and 3 give
        // AA_0-3,.
        assertEquals("AA_0-3,", dao.queryRoom(context, "1").get(0).getMac());
        assertEquals("书房", dao.queryRoom(context, "2").get(0).getRoom_name());
        assertEquals(7, SPManager.getSPManager().getFamilyRoomVer(context, 1));
    }

    @Test
    public void gatewaysAreFoundByUuidAndReplacedWithTheFamilysList() throws Exception {
        // Two inserts for family 1 with the same uuid leave one row that holds the later name.
        dao.insertGatewayData(context, gateways("旧网关"), "1");
        dao.insertGatewayData(context, gateways("网关"), "1");
        assertEquals(1, dao.queryGateway(context, "1").size());
        assertEquals("网关", dao.queryGatewayfromUuid(context, "gw1").getName());
        // Each equipment entry is stored as name, type, mac and pass joined by _jshouse_, ending
        // in &&.
        assertEquals("台灯_jshouse_light_sw_1_jshouse_AA_jshouse_false&&", dao.queryGatewayfromUuid(context, "gw1").getEquipment());
        assertNull(dao.queryGatewayfromUuid(context, "gw2"));
        assertEquals(3, SPManager.getSPManager().getFamilyGatewayDeviceVer(context, 1));
    }

    @Test
    public void wifiDevicesStoreTheirOwnVersion() throws Exception {
        // wifiDeviceVer 9 is set only on the current family; the Wi-Fi insert stores it and leaves
        // the gateway version at 3.
        FamilyManager.getFamilyManager().getCurrentFamily().wifiDeviceVer = 9;
        dao.insertGatewayData(context, gateways("网关"), "1");
        dao.insertWifiDeviceData(context, new JSONObject().put("dev_list", new JSONArray()), "1");
        assertEquals(3, SPManager.getSPManager().getFamilyGatewayDeviceVer(context, 1));
        assertEquals(9, SPManager.getSPManager().getFamilyWifiDeviceVer(context, 1));
    }

    private static JSONObject gateways(String name) throws Exception {
        return new JSONObject().put("gateway_list", new JSONArray().put(new JSONObject()
                .put("id", "5").put("uuid", "gw1").put("name", name).put("equipment", new JSONArray()
                        .put(new JSONObject().put("name", "台灯").put("type", "light_sw_1").put("mac", "AA").put("pass", "false")))));
    }

    @Test
    public void clearingTheCacheEmptiesTablesAndSetsTheFlags() throws Exception {
        dao.insertRoomData(context, rooms("11", "客厅"), "1");
        // clearSqlite empties the room table and sets all four cleared flags checked below.
        dao.clearSqlite(context);
        assertEquals(0, dao.queryRoom(context, "1").size());
        assertTrue(SPManager.getSPManager().getRoomIsClearSqlite(context));
        assertTrue(SPManager.getSPManager().getGWIsClearSqlite(context));
        assertTrue(SPManager.getSPManager().getCameraIsClearSqlite(context));
        assertTrue(SPManager.getSPManager().getYKIRIsClearSqlite(context));
    }
}

/*
 * Holds the list of families available to the widget and which one is current.
 * resolveGetFamilyResult refills the list from JSON, setWidgetCurrentFamily selects by id, and
 * nextFamily and beforeFamily step through the list with wraparound. WidgetDeviceManager reads the
 * current family to store devices.
 */
package com.SmartHome.zhongnan.model.manager;

import com.SmartHome.zhongnan.model.WidgetFamilyModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetFamilyManager {

    private static volatile WidgetFamilyManager widgetFamilyManager;

    private WidgetFamilyModel widgetCurrentFamily;

    public List<WidgetFamilyModel> widgetFamilyList = new ArrayList<>();

    public static WidgetFamilyManager getWidgetFamilyManager() {
        if (widgetFamilyManager == null) {
            synchronized (FamilyManager.class) {
                if (widgetFamilyManager == null) {
                    widgetFamilyManager = new WidgetFamilyManager();
                }
            }
        }
        return widgetFamilyManager;
    }

    /**
     * Scans the whole list without stopping, so with duplicate ids the last match wins; an unknown
     * id leaves the current family unchanged.
     */
    public void setWidgetCurrentFamily(int familyId) {
        for (WidgetFamilyModel wfm : widgetFamilyList) {
            if (familyId == wfm.getFamilyId())
                widgetCurrentFamily = wfm;
        }
    }

    /**
     * Falls back to the first listed family when nothing is selected; with an empty list get(0)
     * throws IndexOutOfBoundsException.
     */
    public WidgetFamilyModel getWidgetCurrentFamily() {
        if (widgetCurrentFamily == null) {
            widgetCurrentFamily = widgetFamilyList.get(0);
        }
        return widgetCurrentFamily;
    }


    public WidgetFamilyModel nextFamily() {
        if (widgetFamilyList == null) {
            return null;
        }
        if (widgetCurrentFamily != null) {
            // Matches by family id, not by reference, so a current family left over from before a
            // list refill still finds its position. With ids [5, 8, 9] and current 9, the step
            // wraps to 5; if the id is absent, the current family is returned unchanged.
            for (int i = 0; i < widgetFamilyList.size(); ++i) {
                if (widgetCurrentFamily.getFamilyId() == widgetFamilyList.get(i).getFamilyId()) {
                    if (i == widgetFamilyList.size() - 1) {
                        widgetCurrentFamily = widgetFamilyList.get(0);
                    } else {
                        widgetCurrentFamily = widgetFamilyList.get(i + 1);
                    }
                    break;
                }
            }
        } else {
            return null;
        }
        return widgetCurrentFamily;
    }

    public WidgetFamilyModel beforeFamily() {
        if (widgetFamilyList == null) {
            return null;
        }
        if (widgetCurrentFamily != null) {
            for (int i = 0; i < widgetFamilyList.size(); ++i) {
                if (widgetCurrentFamily.getFamilyId() == widgetFamilyList.get(i).getFamilyId()) {
                    // Mirror of nextFamily: with ids [5, 8, 9] and current 5, the step wraps back
                    // to 9.
                    if (i == 0) {
                        widgetCurrentFamily = widgetFamilyList.get(widgetFamilyList.size() - 1);
                    } else {
                        widgetCurrentFamily = widgetFamilyList.get(i - 1);
                    }
                    break;
                }
            }
        } else {
            return null;
        }
        return widgetCurrentFamily;
    }


    /**
     * Own families are appended before other families, which fixes the order the next and previous
     * steps follow; the current family is not reset here.
     */
    public void resolveGetFamilyResult(JSONObject data) throws JSONException {
        JSONArray myFamiliesData = data.getJSONArray("my_family_list");

        if (widgetFamilyList != null) {
            widgetFamilyList.clear();
        }

        for (int i = 0; i < myFamiliesData.length(); ++i) {
            JSONObject familyData = myFamiliesData.getJSONObject(i);
            int familyID = familyData.getInt("id");
            String familyName = familyData.getString("name");
            WidgetFamilyModel familyModel = new WidgetFamilyModel(familyID, familyName);
            widgetFamilyList.add(familyModel);
        }

        JSONArray otherFamiliesData = data.getJSONArray("other_family_list");
        for (int i = 0; i < otherFamiliesData.length(); ++i) {
            JSONObject familyData = otherFamiliesData.getJSONObject(i);
            int familyID = familyData.getInt("id");
            String familyName = familyData.getString("name");
            WidgetFamilyModel familyModel = new WidgetFamilyModel(familyID, familyName);
            widgetFamilyList.add(familyModel);
        }
    }
}

/*
 * Runs the flow that matches an IR code for a chosen type (tid) and brand (bid), then saves the
 * chosen model as a new remote. init starts GetModeListTask, which fills modeModelList and then
 * chains GetBrandCodeTask to fill brandCodeList with codes keyed by kfid. operate sends the code
 * of the model at the view's current_type over MQTT and updates the counter labels.
 * getRemoteControl registers that model through asAddNewYK. On success, that task chains
 * GetYKIRTask, which stores the IR data locally, links it to a room and posts a completion event.
 * Both lists are shared state filled only by the tasks, and operate and getRemoteControl index
 * them with current_type.
 */
package com.SmartHome.zhongnan.presenter;

import android.os.AsyncTask;
import android.util.Log;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.MatchContract;
import com.SmartHome.zhongnan.greendao.DaoHelper;
import com.SmartHome.zhongnan.greendao.model.RoomInfo;
import com.SmartHome.zhongnan.model.BrandCodeModel;
import com.SmartHome.zhongnan.model.ModeModel;
import com.SmartHome.zhongnan.model.manager.YKManager;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.YKCenter.http.YkanIRInterface;
import com.SmartHome.zhongnan.view.Activity.NewMatchActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewYKMatchPresenter extends BasePresenter implements MatchContract.Presenter {
    private static String TAG="NewYKMatchPresenter";
    public YkanIRInterface ykanInterface;
    /**
     * Entries are appended in server order, and the view's current_type is used as an index into
     * this list.
     */
    public List<ModeModel> modeModelList=new ArrayList<>();
    /**
     * A code belongs to a model when its kfid equals that model's id.
     */
    public List<BrandCodeModel> brandCodeList=new ArrayList<>();
    @Override
    public NewMatchActivity getView() {
        return (NewMatchActivity) super.getView();
    }

    @Override
    public void init() {
        new GetModeListTask(getView().tid+"").execute();
    }

    @Override
    public void operate() {
        // When the device is offline or no models have loaded yet, the method returns before
        // sending anything and before touching the labels.
        if (!NetManager.getNetManager().isNetworkAvailable(getView()) || modeModelList.size()<=0)
            return;

        // For example, current_type 0 takes the first model's id and looks up the brand code whose
        // kfid matches it.
        String code = getCode(modeModelList.get(getView().current_type).getId());
        Log.d(TAG, "SrcCode: "+code);
        // A missing code sends nothing but still updates the labels. This happens when the brand
        // codes have not arrived or no kfid matched. The empty-string check comes first, so a null
        // code is handled safely.
        if (!"".equals(code) && code != null)
            MqttManager.getMqttManager().operate(YKManager.getykManager().getCurrentDevice(),code);
        // The counter is 1-based: with current_type 2 and 5 models, the label reads "3 / 5".
        getView().tvTypeNum.setText((getView().current_type + 1) + " / " + modeModelList.size());
        getView().tvType.setText(modeModelList.get(getView().current_type).getModel());
    }

    /**
     * Returns the code of the first entry with a matching kfid after a linear scan, or null when
     * none matches.
     */
    public String getCode(String kfId){
        for (BrandCodeModel model:brandCodeList){
            if (model.getKfid().equals(kfId)){
                return model.getCode();
            }
        }
        return null;
    }

    @Override
    public void getRemoteControl(String name,int roomId){
        // Reads the model at current_type, so it needs modeModelList to be loaded; an empty list
        // throws IndexOutOfBoundsException.
        new asAddNewYK(YKManager.getykManager().getCurrentDevice().getUuid(),name,getView().tid+"",roomId,modeModelList.get(getView().current_type).getId(),modeModelList.get(getView().current_type).getKey_squency()).execute();
    }

    /**
     * Appends the new remote id and a trailing comma to the room's comma-terminated ir_id string,
     * for example "3," becomes "3,7," for id 7. newData is the same object as roomInfo, so the
     * change is saved on the queried record itself.
     */
    private void addIr2Room(int r_id, String id) {
        RoomInfo roomInfo = DaoHelper.getHelper().queryRoomfromRid(getView(), String.valueOf(r_id));
        String newIR_id = roomInfo.getIr_id() + id + ",";
        RoomInfo newData = roomInfo;
        newData.setIr_id(newIR_id);
        DaoHelper.getHelper().save(getView(), newData, 1);
    }

    //    添加遥控器
    class asAddNewYK extends AsyncTask<String, String, String> {
        private String uuid;
        private String name;
        private String type;
        private int roomId;
        private String modelid;
        private String squency;

        public asAddNewYK(String uuid, String name, String type, int roomId, String modelid, String squency) {
            this.uuid = uuid;
            this.name = name;
            this.type = type;
            this.roomId = roomId;
            this.modelid = modelid;
            this.squency = squency;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Sends the current device uuid, the name, the type, the selected model id and the
            // room to the server, off the UI thread.
            return NetManager.getNetManager().addNewYK(uuid, name, type, modelid, roomId);
        }

        @Override
        protected void onPostExecute(String s) {
            if (getView() == null)
                return;

            // A null result means the request failed, while the "SERVER_EXCEPTION" string marks a
            // server or network error and gets its own message.
            if (s == null) {
                getView().hideLoading();
                getView().showToast("添加失败");
            } else if (s.equals("SERVER_EXCEPTION")) {
                getView().hideLoading();
                getView().showToast(getView().getString(R.string.internet_exception));
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getBoolean("success")) {
                        // Loading stays visible on success, because GetYKIRTask hides it when the
                        // IR data has been handled.
                        new GetYKIRTask(jsonObject.getString("id"), roomId).execute();
                    } else {
                        getView().showToast(jsonObject.getString("info"));
                        getView().hideLoading();
                    }
                } catch (JSONException e) {
                    getView().hideLoading();
                    e.printStackTrace();
                }
            }
        }
    }




    /**
     * 获取遥控器红外信息
     */
    private class GetYKIRTask extends AsyncTask {

        private String model_id;
        private int roomId;

        public GetYKIRTask(String model_id, int roomId){
            this.model_id = model_id;
            this.roomId = roomId;
        }


        @Override
        protected void onPreExecute() {
            Log.d("JSHouse","onPreExecute: ");
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Fetches the full IR record for the server-assigned remote id, off the UI thread.
            String s = NetManager.getNetManager().getOneYKIR(model_id);
            Log.d("JSHouse","doInBackground: "+s);
            JSONObject info=new JSONObject();
            try {
                JSONObject jsonObject= null;
                jsonObject = new JSONObject(s);
                boolean success = jsonObject.getBoolean("success");
                if (success){
                    // success is stored as a string, and the later getBoolean still reads it
                    // because org.json converts "true" and "false" strings.
                    info.put("success",jsonObject.getString("success"));
                    info.put("info",jsonObject.getString("info"));
                    info.put("id",jsonObject.getString("id"));
                    info.put("name",jsonObject.getString("name"));
                    info.put("modelid",jsonObject.getString("modelid"));
                    info.put("type",jsonObject.getString("type"));
                    info.put("version",jsonObject.getString("version"));
                    info.put("key_squency",jsonObject.getString("key_squency"));
                    info.put("uuid",jsonObject.getString("uuid"));
                    // The full server response is written to the local database here, before the
                    // UI thread learns about the result.
                    DaoHelper.getHelper().insertOneNewYKIRData(getView(), jsonObject, jsonObject.getString("uuid"));
                }else {
                    // Not JSON, so onPostExecute's parse throws, the loading indicator is hidden
                    // and a failure toast is shown.
                    return "SERVER_EXCEPTION";
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure here leads to the same sentinel, including a null response or a
                // missing field.
                return "SERVER_EXCEPTION";
            }


            return info.toString();
        }

        @Override
        protected void onPostExecute(Object response) {
            if (getView() != null) {

                String s = response.toString();
                getView().hideLoading();
                Log.d("JSHouse","onPostExecute: "+s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    boolean success = jsonObject.getBoolean("success");
                    if(success){
                        getView().showToast("添加成功");
                        // Runs in this order: first the room link is saved, then YKManager takes
                        // in the result, and only then is the completion event posted, so
                        // subscribers see the finished state.
                        addIr2Room(roomId, jsonObject.getString("id"));
                        YKManager.getykManager().resolveOneNewYKResult(getView(), jsonObject);
                        EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanADD_IR_COMPLETE"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    getView().showToast("添加失败");
                }
            }
        }
    }

    /**
     * 获取该类型遥控器下命令集
     */
    class GetModeListTask extends AsyncTask {
        private String device_id;

        public GetModeListTask(String device_id){
            this.device_id = device_id;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object[] params) {
            // Asks for the models of this type and brand on the current device, reading the view's
            // bid from the background thread.
            return NetManager.getNetManager().getNewYkMode(device_id,YKManager.getykManager().getCurrentDevice().getMac(),getView().bid+"");
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            if (getView() == null)
                return;

            try {
                getView().hideLoading();
                JSONArray jsonArray= new JSONArray(response.toString());
                for (int i=0;i<jsonArray.length();i++){
                    ModeModel modeModel=new ModeModel();
                    modeModel.setId(jsonArray.getJSONObject(i).getString("id"));
                    // A model's display name comes from the "bn" field of its entry.
                    modeModel.setModel(jsonArray.getJSONObject(i).getString("bn"));
                    modeModel.setKey_squency(jsonArray.getJSONObject(i).getString("key_squency"));
                    modeModelList.add(modeModel);
                }
                // Brand codes are fetched only after the models parse; a JSON error stops the
                // chain, so operate will never find a code.
                new GetBrandCodeTask().execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 获取品牌编码库
     */
    class GetBrandCodeTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            getView().showLoading();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object[] params) {
            Log.d(TAG, "doInBackground tid:  "+getView().tid+"  doInBackground bid:  "+getView().bid);
            // Fetches the code table for this type and brand.
            return NetManager.getNetManager().getBrandCode(getView().tid+"",getView().bid + "");
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            if (getView() == null)
                return;

            try {
                getView().hideLoading();
                JSONObject jsonObject = new JSONObject(response.toString());
                Log.d(TAG, "onPostExecute SrcCode: "+response.toString());
                boolean success = jsonObject.getBoolean("success");
                String info = jsonObject.getString("info");
                if (success) {
                    // Each entry adds one code paired with its kfid; a success response without
                    // "data" is handled by the JSON catch.
                    JSONArray jsonArray=jsonObject.getJSONArray("data");
                    for (int a=0;a<jsonArray.length();a++){
                        BrandCodeModel brandCodeModel=new BrandCodeModel();
                        brandCodeModel.setCode(jsonArray.getJSONObject(a).getString("code"));
                        brandCodeModel.setKfid(jsonArray.getJSONObject(a).getString("kfid"));
                        brandCodeList.add(brandCodeModel);
                    }
                } else {
                    // On failure the server's info text is shown and no codes are added.
                    getView().showToast(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}

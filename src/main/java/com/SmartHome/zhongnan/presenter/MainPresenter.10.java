package com.SmartHome.zhongnan.presenter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.MainContract;
import com.SmartHome.zhongnan.greendao.DaoHelper;
import com.SmartHome.zhongnan.greendao.DbManager;
import com.SmartHome.zhongnan.greendao.model.YKInfo;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.util.Chatter;
import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.Manager.SPManager;
import com.SmartHome.zhongnan.util.YKCenter.http.YkanSDKManager;
import com.SmartHome.zhongnan.view.Activity.AddGatewayActivity;
import com.SmartHome.zhongnan.widget.MAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainPresenter extends BasePresenter implements MainContract.Presenter, Chatter{

    /**
     * Downloads an update APK and verifies it. The result is "success", or "SERVER_EXCEPTION" for
     * any failure, including a host mismatch or a bad signature.
     */
    class DownloadTask extends AsyncTask {
        private String apkPath;
        private float version;
        private String downloadUrl;

        public DownloadTask(float version, String downloadUrl) {
            this.version = version;
            this.downloadUrl = downloadUrl;
        }

        @Override
        protected void onPreExecute() {
            getView().startDownloading();
        }

        @Override
        protected String doInBackground(Object... params) {
            try {
                String initDir = initDownloadDir();
                URL baseUrl = new URL("http://www.update-server.example");
                URL url = new URL(baseUrl.toString() + downloadUrl);
                // The relative path is appended to the base as plain text, so a path starting with
                // "." or "@" could change the host. Only URLs whose host still matches the base
                // are fetched.
                if (!baseUrl.getHost().equalsIgnoreCase(url.getHost())) {
                    return "SERVER_EXCEPTION";
                }
                URLConnection urlConnection = url.openConnection();
                // Asking for the uncompressed body keeps getContentLength() in the same units as
                // the bytes counted below. It is -1 when the server sends no length.
                urlConnection.setRequestProperty("Accept-Encoding", "identity");
                InputStream is = urlConnection.getInputStream();
                // The version is part of the file name, e.g. version 2.1 gives
                // ".../JSHouse2.1.apk".
                apkPath = initDir + "/JSHouse" + version + ".apk";
                File file = new File(apkPath);
                FileOutputStream fos = new FileOutputStream(file);
                int total = urlConnection.getContentLength();
                int count = 0;
                byte[] bs = new byte[1024 * 10];
                int len;
                // Progress is published once per chunk of up to 10 KB, as (bytes so far, total
                // length).
                while ((len = is.read(bs)) != -1) {
                    fos.write(bs, 0, len);
                    count += len;
                    publishProgress(count, total);
                }
                is.close();
                fos.close();
                // The signature is checked only after the file is fully written and closed. A file
                // that fails the check is deleted, so no unverified APK is left behind for
                // ensureInstall.
                if (!hasAppSignature(apkPath)) {
                    file.delete();
                    return "SERVER_EXCEPTION";
                }
                return "success";
            } catch (Exception e) {
                e.printStackTrace();
                return "SERVER_EXCEPTION";
            }
        }

        private boolean hasAppSignature(String path) throws Exception {
            PackageManager pm = getView().getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getView().getPackageName(), PackageManager.GET_SIGNATURES);
            // The download passes only if it parses as a package, has the same package name as the
            // running app, and carries exactly the same signature set. An unparseable file gives a
            // null archive and fails.
            return archive != null && archive.signatures != null && archive.signatures.length > 0
                    && installed.packageName.equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // The view may be detached by the time this runs on the UI thread, so updates are
            // skipped when it is null.
            if (getView() != null) {
                getView().showDownload(Integer.parseInt(values[0].toString()), Integer.parseInt(values[1].toString()));
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() != null) {
                getView().endDownloading();
                String result = o.toString();
                if (result.equals("SERVER_EXCEPTION")) {
                    getView().showToast(getView().getString(R.string.internet_exception));
                } else if (result.equals("success")) {
                    getView().ensureInstall(apkPath);
                }
            }
        }
    }

    /**
     * Set showDialog to true for a user-started check: it shows a loader, the update dialog, and
     * the "already latest" toast. When false, the check only shows a long toast if a newer version
     * exists.
     */
    private class CheckUpdateTask extends AsyncTask {
        private boolean showDialog;

        public CheckUpdateTask(boolean showDialog) {
            this.showDialog = showDialog;
        }

        @Override
        protected void onPreExecute() {
            if (showDialog) {
                getView().showLoading();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().checkUpdate(15);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() != null) {
                if (showDialog) {
                    getView().hideLoading();
                }
                String result = o.toString();
                if (result.equals("SERVER_EXCEPTION")) {
                    getView().showToast(getView().getString(R.string.internet_exception));
                } else {
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.getBoolean("success")) {
                            float version = Float.parseFloat(object.getString("version"));
                            String versionName = getView().getPackageManager().getPackageInfo(getView().getPackageName(), 0).versionName;
                            // Both versions are compared as floats, so "1.10" counts as 1.1 and
                            // ranks below 1.9. A non-numeric versionName throws and ends in the
                            // generic exception toast.
                            if (Float.valueOf(versionName) < version) {
                                if (showDialog) {
                                    String HistoryKey = object.getString("log");
                                    String downloadUrl = object.getString("url");
                                    getView().ensureUpdate(version, downloadUrl, HistoryKey);
                                } else {
                                    getView().showLongToast(R.string.new_version_available);
                                }
                            } else {
                                if (showDialog) {
                                    getView().showToast(getView().getString(R.string.lastest_version_already));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        getView().showToast(getView().getString(R.string.exception));
                    }
                }
            }
        }
    }

    private class addYKIR extends AsyncTask {
        private String family_id, name, mac;

        public addYKIR(String name, String mac) {
            this.mac = mac;
            // The family id is captured when the task is created, so switching family while it
            // runs does not change where the remote is added. The field initializers in
            // GetYKIRTask and GetNewYKIRTask do the same.
            this.family_id = "" + FamilyManager.getFamilyManager().getCurrentFamily().id;
            this.name = name;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().addYKIR(family_id, name, mac);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() != null) {
                getView().hideLoading();
                String result = o.toString();
                if (result.equals("SERVER_EXCEPTION")) {
                    getView().showToast(getView().getString(R.string.internet_exception));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getBoolean("success")) {
                            String yid = jsonObject.getString("remote_id");
                            String uuid = jsonObject.getString("remote_uuid");
                            YkanSDKManager.getInstance().setDeviceId(uuid);
                            // The locally cached entry for this mac is removed on both success and
                            // server-side failure.
                            SPManager.getSPManager().removeYKRomete(getView(), Integer.parseInt(family_id), mac);
                            // An existing record with the same uuid is updated rather than
                            // duplicated.
                            YKInfo remoteController = DaoHelper.getHelper().queryYKfromUUid(getView(), uuid);
                            if (remoteController == null) {
                                remoteController = new YKInfo();
                            }
                            remoteController.setMac(mac);
                            remoteController.setUuid(uuid);
                            remoteController.setYid(yid);
                            remoteController.setName(name);
                            DaoHelper.getHelper().save(getView(), remoteController, 3);

                            getView().showToast(R.string.configuration_successful);
                        } else {
                            String info = jsonObject.getString("info");
                            getView().showToast(info);
                            SPManager.getSPManager().removeYKRomete(getView(), Integer.parseInt(family_id), mac);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If the response is not the expected JSON, the raw response text is shown
                        // to the user.
                        getView().showToast(result);
                    }
                }
            }
        }


    }

    private class GetYKIRTask extends AsyncTask {
        private int familyId = FamilyManager.getFamilyManager().getCurrentFamily().id;
        private boolean flag;

        public GetYKIRTask(boolean flag) {
            this.flag = flag;
        }

        @Override
        protected void onPreExecute() {
            getView().getStoreFragment().setLoad(true);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().getYKIR(familyId);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() != null) {
                String result = o.toString();
                Log.d("JSHouse", "onPostExecute:YK " + result);
                if (result.equals("SERVER_EXCEPTION")) {
                    getView().showToast(R.string.internet_exception);
                } else {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // If parsing failed, jsonObject is still null here and is passed on as null.
                    getYKComplete(jsonObject, familyId, true);
                }
                // The new-style list is fetched only after the old one has been handled. It runs
                // on the thread pool, so it does not queue behind other serial AsyncTasks.
                if (flag) {//重新获取遥控器
                    Log.d("JSHouse", "GetNewYKIRTask:start ");
                    new GetNewYKIRTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                getView().getStoreFragment().setLoad(false);
            }
        }
    }

    /**
     * 新获取遥控器接口
     */
    private class GetNewYKIRTask extends AsyncTask {
        private int familyId = FamilyManager.getFamilyManager().getCurrentFamily().id;

        public GetNewYKIRTask() {}

        @Override
        protected void onPreExecute() {
            getView().getStoreFragment().setLoad(true);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().getNewYKIR(familyId, 0);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() != null) {
                String result = o.toString();
                Log.d("JSHouse", "onPostExecute:NewYK " + result);
                if (result.equals("SERVER_EXCEPTION")) {
                    getView().showToast(R.string.internet_exception);
                } else {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Records are inserted before getNewYKComplete runs, so the callback sees the
                    // stored data.
                    DaoHelper.getHelper().insertNewYKData(getView(), jsonObject, familyId + "", false);
                    getNewYKComplete(jsonObject, familyId, true);
                }
                getView().getStoreFragment().setLoad(false);

            }
        }
    }

    //设备学习码
    public class GetIrEquipmentLearnCodeTask extends AsyncTask<String,String,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... strs) {
            String result = NetManager.getNetManager().getIrEquipmentLearnCode(strs[0]);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                if (getView() == null) {
                    return;
                }
                // An empty response does nothing. A null response throws and is swallowed by the
                // catch below.
                if (!s.isEmpty()) {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getBoolean("success")) {
                        JSONArray learnCodeArray = jsonObject.getJSONArray("learn");
                        //清空学习码
                        if(learnCodeArray.length() > 0){
                            DbManager.getInstance().getDaoSession(MainPresenter.this.getView()).getNewIRLearnInfoDao().deleteAll();
                        }

                        for (int i = 0; i < learnCodeArray.length(); i++) {
                            // Every entry must have "mid" and "ir_id". A missing key stops the
                            // loop, and entries after it are not stored even though the old codes
                            // are already deleted.
                            DaoHelper.getHelper().insertNewYKIRLearnCodeData(getView(), learnCodeArray.getJSONObject(i), learnCodeArray.getJSONObject(i).getString("mid"), learnCodeArray.getJSONObject(i).getString("ir_id"), false);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class UploadGaetwayTask extends AsyncTask {
        private String uuid, mac;

        public UploadGaetwayTask(String uuid, String mac) {
            this.uuid = uuid;
            this.mac = mac;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().checkGateway(uuid);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() != null) {
                getView().hideLoading();
                String result = o.toString();
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // If gateway_family is false, the add-gateway screen opens with this uuid and
                    // mac. Otherwise only the notice dialog is shown. A missing key throws, and
                    // nothing is shown.
                    if (!jsonObject.getBoolean("gateway_family")) {
                        Intent intent = new Intent(getView(), AddGatewayActivity.class);
                        intent.putExtra("uuid", uuid);
                        intent.putExtra("mac", mac);
                        getView().startActivity(intent);
                    } else {
                        MAlertDialog.Builder builder = new MAlertDialog.Builder(getView());
                        builder.setTitle(R.string.tv_become_child)
                                .setMessage(R.string.tv_child_user_info)
                                .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(R.string.btn_cancel, null).create().show();
                        //孩子用户提示
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    //获取远程服务分组ID号
    private class GetServerTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().getMqttServer();
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() != null) {
                String result = o.toString();
                // Known failure replies are ignored without any message, and serverId keeps its
                // previous value.
                if (result.equals("SERVER_EXCEPTION") || "fail".equals(result) || "code错误".equals(result)) {

                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // serverId changes only when the reply parses and contains an integer
                        // "id".
                        MqttManager.getMqttManager().serverId = jsonObject.getInt("id");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}

/*
 * Shows and edits the current user's nickname, sex, email and head image for UserInfoActivity.
 * Each modify method reads the cached user from UserManager, builds a dialog, and on OK starts an
 * AsyncTask that calls NetManager off the main thread. The task's onPostExecute reads the reply,
 * updates the cached UserModel, saves it through DaoHelper, refreshes the activity's views and
 * posts an EventBus message. For the head image, modifyImg starts the gallery (code 101) or the
 * camera (code 100, writing into tempFile), startCropPhoto opens ClipActvity (code 102), and
 * setUserImg uploads a path. initData must set tempFile before the camera button is used.
 */
package com.SmartHome.zhongnan.presenter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.UserInfoContract;
import com.SmartHome.zhongnan.greendao.DaoHelper;
import com.SmartHome.zhongnan.model.UserModel;
import com.SmartHome.zhongnan.model.manager.UserManager;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.view.Activity.ClipActvity;
import com.SmartHome.zhongnan.view.Activity.UserInfoActivity;
import com.SmartHome.zhongnan.widget.MAlertDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoPresenter extends BasePresenter implements UserInfoContract.Presenter{
    /**
     * Spinner entries in display order, rebuilt by each MySpinnerAdapter constructor; modifySex's
     * OK handler uses the selected position as an index into this list to get the text it sends.
     */
    private ArrayList<String> lists;
    private String sex;

    /**
     * Narrows the base view to UserInfoActivity so its fields (tempFile, tv_sex, tv_nick, tvEmail)
     * can be reached directly; the cast throws ClassCastException if another view type is
     * attached.
     */
    @Override
    public UserInfoActivity getView() {
        return (UserInfoActivity) super.getView();
    }

    /**
     * Edits the nickname in a dialog prefilled with the current name; on OK a non-blank value is
     * sent with the user's unchanged sex, and the dialog is dismissed only when the network is
     * available.
     */
    @Override
    public void modifyNickNmae() {

        final MAlertDialog.Builder builder = new MAlertDialog.Builder(getView());
        View view = getView().getLayoutInflater().inflate(R.layout.layout_edit_nick,null);
        builder.setContentView(view);
        final EditText nick = (EditText)view.findViewById(R.id.btn_editename);
        new Tools().setEditTextInhibitInputSpeChat(getView(),nick);
        final String name = UserManager.getUserManager().getCurrentUser(getView()).name;
        nick.setText(name);
        // Puts the cursor after the last character, so for a name of 3 characters the selection
        // index is 3 and typing appends.
        nick.setSelection(name.length());

        builder.setTitle("修改昵称");

        builder.setPositiveButton(getView().getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String nickText = nick.getText().toString().trim();
                // The check runs after trim, so input of only spaces counts as empty and only
                // shows a toast.
                if("".equals(nickText)){
                    getView().showToast(getView().getString(R.string.usernick_empty));
                }else{
                    //调接口
                    if (NetManager.getNetManager().isNetworkAvailable(getView())) {
                        UserModel userModel = UserManager.getUserManager().getCurrentUser(getView());
                        // editInfo takes sex and name together, so the current sex is resent
                        // unchanged next to the new nickname.
                        new editUserTask(userModel.uid, userModel.sex, nickText).execute();
                        // editUserTask writes the new nickname to the cached model and saves it
                        // to the database only on "success".
                        dialog.dismiss();
                    }
                }
            }
        });
        builder.setNegativeButton(getView().getString(R.string.btn_cancel),null);
        builder.create().show();
    }

    @Override
    public void modifyImg(){
        final Dialog dialog = new Dialog(getView(),R.style.BottomDialog);
        View contentView = getView().getLayoutInflater().inflate(R.layout.layout_picture_item,null);
        dialog.setContentView(contentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        // With x at 0, full width and y set to the display height, the sheet is placed along the
        // bottom edge of the screen.
        lp.y = getView().getWindowManager().getDefaultDisplay().getHeight();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Applies the edited attributes to the dialog's window.
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.BotttomDialog_Animation);//添加动画
        dialog.show();

        Button btn_gallery = (Button) contentView.findViewById(R.id.btn_gallery);
        Button btn_camera = (Button) contentView.findViewById(R.id.btn_camera);
        Button btn_cancel = (Button) contentView.findViewById(R.id.btn_cancel);
        btn_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 101 marks a gallery pick; the activity must use the same codes (100
                // camera, 101 gallery, 102 crop) when it receives results.
                getView().startActivityForResult(Intent.createChooser(intent,"请选择图片"),101);
            }
        });

        btn_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full photo to tempFile rather than returning it in the
                // result, so initData must have run; Uri.fromFile throws NullPointerException on a
                // null file.
                imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(getView().tempFile));
                getView().startActivityForResult(imageCaptureIntent, 100);
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }


    //相册图片设置
    public void setUserHead(){
        byte[] bytes = new byte[0];
        getView().setUserHead(bytes);
    }


    /**
     * 裁剪图片方法实现
     * @param uri
     */
    public void startCropPhoto(Uri uri) {
        // No crop activity is started when the Uri is null.
        if(uri == null){
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getView(), ClipActvity.class);
        intent.setData(uri);
        // The side length and image type go to ClipActvity as extras; its result comes back to the
        // activity with request code 102.
        intent.putExtra("side_length", 200);
        intent.putExtra("imgType","headImg");
        getView().startActivityForResult(intent, 102);
    }

    /**
     * Reuses the file kept under key "tempFile" in the saved state, so a photo taken while the
     * activity was recreated still has a known target; otherwise it names a new file "<current
     * millis>.jpg" in the image directory.
     */
    public void initData(Bundle savedInstanceState){
        if (savedInstanceState != null && savedInstanceState.containsKey("tempFile")) {
            getView().tempFile = (File) savedInstanceState.getSerializable("tempFile");
        } else {
            getView().tempFile = new File(CheckDirPath(Environment.getExternalStorageDirectory().getPath() + "/JSHouse/JSUserImage/image"),
                    System.currentTimeMillis() + ".jpg");
        }
    }


    //目录不存在时创建目录
    private String CheckDirPath(String dirPath) {
        // A null or empty path returns an empty string without touching the file system; otherwise
        // missing directories, parents included, are created and the path is returned as given.
        if (dirPath == null || dirPath.length() <= 0 || "".equals(dirPath)) {
            return "";
        }
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dirPath;
    }

    /**
     * Uploads the image at path for the current user's uid; editHeadTask handles the reply.
     */
    public void setUserImg(String path){
        UserModel userModel = UserManager.getUserManager().getCurrentUser(getView());
        new editHeadTask(userModel.uid , path).execute();
    }


    @Override
    public void modifySex() {
        final MAlertDialog.Builder builder = new MAlertDialog.Builder(getView());
        View view = getView().getLayoutInflater().inflate(R.layout.layout_edit_sex,null);
        builder.setContentView(view);

        final Spinner spinner = (Spinner)view.findViewById(R.id.user_sex);
        final UserModel userModel = UserManager.getUserManager().getCurrentUser(getView());
        spinner.setAdapter(new MySpinnerAdapter(getView().getApplicationContext(),userModel.sex));
        builder.setTitle("性别");

        builder.setPositiveButton(getView().getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (NetManager.getNetManager().isNetworkAvailable(getView())) {
                    UserModel user = userModel;
                    new editUserTask(user.uid, lists.get(spinner.getSelectedItemPosition()), user.name).execute();
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton(getView().getString(R.string.btn_cancel),null);
        builder.create().show();
    }

    /**
     * Builds the shared lists field in its constructor and draws each entry as one text row.
     */
    private class MySpinnerAdapter extends BaseAdapter {
        private LayoutInflater inflate;

        public MySpinnerAdapter(Context context,String sex){
            lists = new ArrayList<>();
            lists.add(0,"男");
            lists.add(1,"女");
            lists.add(2,"保密");

            // The current sex replaces index 0 and its duplicate is removed; for example "女" goes
            // [男,女,保密] to [女,女,保密] to [女,保密] to [女,保密,男], "保密" ends as [保密,男,女], "男" stays
            // [男,女,保密], and "未设置" gets a fourth entry, [未设置,女,保密,男].
            lists.set(0,sex);
            // These comparisons read lists after index 0 was overwritten, so indexes 1 and 2 still
            // hold "女" and "保密" at this point.
            if(sex.equals(lists.get(1))){
                lists.remove(1);
                lists.add(2, "男");
            }else if(sex.equals(lists.get(2))){
                lists.remove(2);
                lists.add(1,"男");
            }else if("未设置".equals(sex)){
                lists.add(3,"男");
            }
            inflate = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            // Three entries, or four when the sex is "未设置".
            return lists.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem returns null and every id is 0; the code here reads the choice by position
            // from lists instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is passed in; the holder is stored
            // as the view's tag so reused rows skip findViewById.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = inflate.inflate(R.layout.layout_spinner_item,null);
                holder.sex_tv = (TextView)convertView.findViewById(R.id.tv_item);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            holder.sex_tv.setText(lists.get(position));
            // Stores the row's text in the outer sex field. modifySex sends the spinner's selected
            // item on OK, not this field.
            sex = holder.sex_tv.getText().toString().trim();

            return convertView;
        }
    }

    /**
     * Caches the row's TextView between getView calls.
     */
    private class ViewHolder{
        public TextView sex_tv;
    }

    @Override
    public void modifyEmail(){
        final MAlertDialog.Builder builder = new MAlertDialog.Builder(getView());
        View view = getView().getLayoutInflater().inflate(R.layout.layout_modify_email,null);
        final EditText new_email = (EditText)view.findViewById(R.id.btn_newpass);
        final UserModel userModel = UserManager.getUserManager().getCurrentUser(getView());
        if(!"".equals(userModel.email)) {
            new_email.setText(userModel.email);
            new_email.setSelection(userModel.email.length());
        }
        builder.setContentView(view);

        builder.setPositiveButton(getView().getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Validation sees the untrimmed text, while the comparison and the request below
                // use the trimmed text.
                if(new Tools().isEmail(new_email.getText().toString())) {
                    if(!userModel.email.equals(new_email.getText().toString().trim())) {
                        if (NetManager.getNetManager().isNetworkAvailable(getView())) {
                            dialog.dismiss();
                            new editEmailTask(userModel.uid, new_email.getText().toString().trim(), userModel.sex, userModel.name).execute();
                        }
                    }
                }else {
                    getView().showToast(getView().getString(R.string.email_invaild));
                }

            }
        });
        builder.setNegativeButton(getView().getString(R.string.btn_cancel),null);
        builder.create().show();
    }

    /**
     * Uploads a head image; the reply is either the text "SERVER_EXCEPTION" or JSON with
     * "success", "info" and, on success, "url".
     */
    private class editHeadTask extends AsyncTask {
        private int uid;
        private String head_pic;

        public editHeadTask(int uid, String head_pic){
            this.uid = uid;
            this.head_pic = head_pic;
        }

        @Override
        protected void onPreExecute(){
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().editHead(uid, head_pic);
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);

            // Stops if no view is attached by the time the upload returns.
            if (getView() == null) return;

            getView().hideLoading();

            String result = object.toString();
            if (result.equals("SERVER_EXCEPTION")) {
                getView().showToast(getView().getString(R.string.internet_exception));
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean success = jsonObject.getBoolean("success");
                    String info = jsonObject.getString("info");
                    // The server's info text is shown whether the upload succeeded or not.
                    getView().showToast(info);
                    if(success){
                        String url = jsonObject.getString("url");
                        //更新本地信息
                        UserModel userModel = UserManager.getUserManager().getCurrentUser(getView());
                        // The stored head value is a fixed server image path followed by the file
                        // name returned in "url".
                        userModel.head = "http://203.0.113.10/Public/img/header/" + url;
                        // Saves the same cached model that was just changed, so memory and
                        // database agree.
                        DaoHelper.getHelper().insertUserData(getView(),UserManager.getUserManager().getCurrentUser(getView()));
                        getView().setUserHead(new byte[0]);
                        // Lets any EventBus subscriber know the head image changed.
                        EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanEDIT_HEAD_COMPLETE"));
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or lacks one of the keys, is only logged; the
                    // loading indicator was already hidden above.
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * Sends sex and name together; the reply is plain text, "success", "fail", or any other
     * message.
     */
    private class editUserTask extends AsyncTask {
        private int uid;
        private String sex;
        private String name;

        public editUserTask(int uid, String sex, String name){
            this.uid = uid;
            this.sex = sex;
            this.name = name;
        }

        @Override
        protected void onPreExecute(){
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().editInfo(uid, sex, name);
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);

            if (getView() == null) return;

            getView().hideLoading();

            String result = object.toString();
            if (result.equals("SERVER_EXCEPTION")) {
                getView().showToast(getView().getString(R.string.internet_exception));
            } else {
                // Both fields are written locally even if only one changed, since both were sent
                // to the server.
                if("success".equals(result)){
                    UserModel userModel2 = UserManager.getUserManager().getCurrentUser(getView());
                    userModel2.sex = sex;
                    userModel2.name = name;
                    DaoHelper.getHelper().insertUserData(getView(),userModel2);
                    // Refreshes the activity's labels directly so the screen shows the new values
                    // without reloading.
                    getView().tv_sex.setText(sex);
                    getView().tv_nick.setText(name);
                    //发布更新昵称的事件
                    EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanEDIT_NICK_COMPLETE"));
                    getView().showToast(getView().getString(R.string.edit_success));
                }else if("fail".equals(result)){
                    getView().showToast("修改失败！");
                }else{
                    // Any other reply is shown to the user as it came.
                    getView().showToast(result);
                }
            }
        }

    }


    /**
     * Loads an image URL with Glide on the background thread and returns either the Bitmap or the
     * caught exception, so the result must be type-checked.
     */
    class getUserHead extends AsyncTask{
        String url;

        public getUserHead(String url){
            this.url = url;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // into(width, height) returns a future and get() blocks until the image is loaded,
                // which is why this runs in doInBackground.
                Bitmap b =  Glide.with(getView())
                        .load(url)
                        .asBitmap()
                        .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .get();
                return b;
            } catch (Exception e) {
                e.printStackTrace();
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object object) {
            // Does nothing further when no view is attached; the loaded result is not otherwise
            // used here.
            if (getView() == null) return;

            super.onPostExecute(object);
        }
    }

    /**
     * Sends the new email with the user's current sex and name through the four-argument editInfo.
     */
    private class editEmailTask extends AsyncTask{

        private int uid;
        private String email;
        private String sex;
        private String name;

        public editEmailTask(int uid, String email, String sex, String name) {
            this.uid = uid;
            this.email = email;
            this.sex = sex;
            this.name = name;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return  NetManager.getNetManager().editInfo(uid, email, sex, name);
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);

            if (getView() == null) return;
            getView().hideLoading();

            String result = object.toString();
            if (result.equals("SERVER_EXCEPTION")) {
                getView().showToast(getView().getString(R.string.internet_exception));
            } else {
                if("success".equals(result)){
                    UserModel userModel = UserManager.getUserManager().getCurrentUser(getView());
                    // Only the email field changes locally; sex and name were sent unchanged.
                    userModel.email = email;
                    DaoHelper.getHelper().insertUserData(getView(), userModel);
                    getView().tvEmail.setText(email);
                    getView().showToast(getView().getString(R.string.edit_success));
                }else if("邮箱已经存在！".equals(result)){
                    getView().showToast("邮箱未做修改！");
                }else{
                    getView().showToast(result);
                }
            }
        }
    }

}

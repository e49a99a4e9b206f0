/*
 * Presents the room list for the current family and handles every edit made to it. Each network
 * call runs on its own AsyncTask, and each task updates the shared list objects when it finishes.
 * A load builds one Category of RoomModels, wraps it in a new ListAdapter and hands that adapter
 * to the activity. Tapping a row stores that room in the roomModel field, and the rename, delete
 * and image tasks that follow read it. Successful changes are saved to the greenDAO stores
 * (DaoHelper RoomInfo rows and UserInfo rows) and announced on EventBus. Image changes go through
 * EventBus, the activity's picker, camera and crop results, and finally setRoomImg.
 */
package com.SmartHome.zhongnan.presenter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.ListAdapter;
import com.SmartHome.zhongnan.adapter.ViewHolder;
import com.SmartHome.zhongnan.contract.RoomContract;
import com.SmartHome.zhongnan.greendao.DaoHelper;
import com.SmartHome.zhongnan.greendao.model.RoomInfo;
import com.SmartHome.zhongnan.model.FamilyModel;
import com.SmartHome.zhongnan.model.RoomModel;
import com.SmartHome.zhongnan.model.UserInfo;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.util.Category;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.GreenDaoManager;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.view.Activity.ClipActvity;
import com.SmartHome.zhongnan.view.Activity.RoomActivity;
import com.SmartHome.zhongnan.widget.MAlertDialog;
import com.SmartHome.zhongnan.widget.PullToRefreshLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomPresenter extends BasePresenter implements RoomContract.Presenter {
    /**
     * Rebuilt on every successful load. The add, rename, delete and image tasks call
     * notifyDataSetChanged on it, so a successful load must have happened before any of them
     * finish.
     */
    private ListAdapter roomAdapter;
    /**
     * The single category shown in the list. It is replaced on each load, and the add and delete
     * tasks add or remove models in it directly.
     */
    private Category<RoomModel> categoryRooms;
    /**
     * The room last tapped in the list. The menu callbacks, EditRoomTask, DeleteRoomTask and
     * setRoomImg/EditRoomPic all read this field when they run, so a tap on another row changes
     * which model a later callback updates.
     */
    private RoomModel roomModel;
    /**
     * Room count from the last load, raised by one on each add and lowered by one on each delete.
     * addRoom compares it against 18 to decide whether the add dialog may open.
     */
    private int myRoomSize;
    /**
     * Outer list given to the adapter. After a successful load it holds exactly one category,
     * whatever number of rooms that category contains.
     */
    private List<Category> lists = new ArrayList<>();

    @Override
    public RoomActivity getView() {
        // Narrows the base view to RoomActivity, so this class can reach the activity's tempFile
        // field and its request-code constants.
        return (RoomActivity) super.getView();
    }

    @Override
    public void initRoom() {
        // With no current family there is nothing to request, so the empty state is shown and no
        // network call is made.
        FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
        if (familyModel != null) {
            new getRoom(familyModel.id).execute();
        } else {
            getView().showEmpty();
        }
    }

    /**
     * Loads the room list for one family id. The background result is either the string
     * "SERVER_EXCEPTION" or JSON text holding a "room_list" array.
     */
    private class getRoom extends AsyncTask {
        private int familyId;

        public getRoom(int familyId) {
            this.familyId = familyId;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs off the main thread. onPostExecute parses only the toString() of the object
            // returned here.
            return NetManager.getNetManager().getRoom(familyId);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The activity may be gone by the time the response arrives, and in that case nothing
            // is touched.
            if (getView() == null) return;
            String result = o.toString();
            // The error string is checked before any JSON parsing. On a match, the refresh
            // indicator is ended and the previous adapter stays in place.
            if (result.equals("SERVER_EXCEPTION")) {
                getView().refreshDone();
                getView().showToast(R.string.internet_exception);
            } else {
                try {
                    // A new category on each load drops the rooms from earlier loads. Clearing the
                    // shared lists means the adapter never shows two copies of the category.
                    categoryRooms = new Category<>(getView().getString(R.string.room_info));
                    if (categoryRooms != null) {
                        categoryRooms.clearItem();
                    }
                    if (lists != null) {
                        lists.clear();
                    }

                    // Expected shape:
                    // {"room_list":[{"room_name":…,"is_main":…,"id":…,"room_img":…}]}. Any missing
                    // key throws JSONException, which is caught below.
                    JSONObject jo = new JSONObject(result);
                    JSONArray ja = jo.getJSONArray("room_list");
                    // For example, five entries in room_list set myRoomSize to 5, and addRoom will
                    // then open the add dialog.
                    myRoomSize = ja.length();
                    //用户的房间列表
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jsonObject = ja.getJSONObject(i);
                        String name = jsonObject.getString("room_name");
                        int isMainRoom = jsonObject.getInt("is_main");
                        int roomId = jsonObject.getInt("id");
                        // The server sends only a file name in room_img. The full URL is built by
                        // appending it to the fixed room-image folder, the same base used by
                        // AddRoomTask, RestoreTask and EditRoomPic.
                        String imageUrl = "http://203.0.113.10/Public/img/room/" + jsonObject.getString("room_img");
                        RoomModel roomModel = new RoomModel(roomId, name, isMainRoom, imageUrl);
                        categoryRooms.addItem(roomModel);
                    }
                    // Exactly one category is added, so notifyEmpty hides the empty view even when
                    // the array was empty.
                    lists.add(categoryRooms);

                    // convert binds each RoomModel to its row: the name goes into the text view
                    // and the image URL into the circular image.
                    roomAdapter = new ListAdapter(getView(), lists, R.layout.layout_room_item) {
                        @Override
                        public void convert(ViewHolder holder, Object item) {
                            TextView textView = (TextView) holder.getView(R.id.roomName);
                            CircleImageView circleImageView = (CircleImageView) holder.getView(R.id.roomImg);
                            RoomModel model = (RoomModel) item;
                            textView.setText(model.name);
                            // With both the disk and memory caches off, every bind fetches the URL
                            // again, so a new image under an unchanged URL still shows. A failed
                            // load falls back to the bundled living_room image.
                            Glide.with(RoomPresenter.this.getView()).load(model.room_img).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).dontAnimate().centerCrop().error(R.mipmap.living_room).into(circleImageView);
                        }
                    };
                    // The refresh indicator is ended and the empty state decided before the new
                    // adapter and click listener are installed.
                    getView().refreshDone();
                    notifyEmpty();
                    getView().setListAdapter(roomAdapter);
                    getView().setOnItemClickListener(mOnItemClick);
                } catch (JSONException e) {
                    // For malformed JSON, the refresh indicator is ended but no toast is shown.
                    e.printStackTrace();
                    getView().refreshDone();
                }
            }
        }
    }

    /**
     * item点击事件
     */
    private AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The family is read again on every tap. Without a current family the tap does
            // nothing.
            FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
            if (familyModel != null) {
                // Only the user's own family gets the edit menu. Any other family gets a
                // no-permission notice instead.
                if (familyModel.isMyFamily) {
                    final MAlertDialog.Builder builder = new MAlertDialog.Builder(getView()).setTitle(R.string.room_menu);
                    View mRoomView = getView().getLayoutInflater().inflate(R.layout.layout_room_menu, null);
                    builder.setContentView(mRoomView);
                    builder.setCanceledOnTouchOutside(true);
                    final MAlertDialog dialog = builder.create();
                    dialog.show();

                    // The tapped row is stored before the buttons are wired, because every button
                    // callback below and the tasks they start read roomModel.
                    roomModel = (RoomModel) roomAdapter.getItem(position);
                    Button btnEdit = mRoomView.findViewById(R.id.btnEditRoom);
                    Button btnDelete = mRoomView.findViewById(R.id.btnDeleteRoom);
                    Button btnImg = mRoomView.findViewById(R.id.btnImgRoom);
                    Button btnReStore = mRoomView.findViewById(R.id.btnRestore);

                    // A room with is_main == 1 cannot be deleted from this menu, so its delete
                    // button is hidden.
                    if (roomModel.isMainRoom == 1) {
                        btnDelete.setVisibility(View.GONE);
                    }

                    //修改房间名称
                    btnEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The menu is closed first, so only the rename dialog is on screen.
                            dialog.dismiss();
                            final MAlertDialog.Builder builder = new MAlertDialog.Builder(getView());
                            builder.setTitle(R.string.btn_edit_room);
                            View mView = getView().getLayoutInflater().inflate(R.layout.layout_edit_room, null);
                            final EditText editName = mView.findViewById(R.id.etRoomName);
                            new Tools().setEditTextInhibitInputSpeChat(getView(), editName);
                            editName.setText(roomModel.name);
                            // Places the cursor after the current name so the user can edit it
                            // right away.
                            editName.setSelection(roomModel.name.length());
                            builder.setContentView(mView);
                            builder.setCanceledOnTouchOutside(true);
                            builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The dialog closes before validation, so a rejected name ends
                                    // the edit with a toast. In addRoom, by contrast, the field
                                    // shows an error instead.
                                    dialog.dismiss();
                                    String name = editName.getText().toString().trim();
                                    // The same-name check comes before the empty check, and the
                                    // text is trimmed first, so a name of only spaces counts as
                                    // empty.
                                    if (roomModel.name.equals(name)) {
                                        getView().showToast(getView().getString(R.string.room_name_same));
                                    } else if ("".equals(name)) {
                                        getView().showToast(getView().getString(R.string.room_name_empty));
                                    } else if (NetManager.getNetManager().isNetworkAvailable(getView())) {
                                        new EditRoomTask(roomModel.id, name).execute();
                                    }
                                }
                            });
                            builder.setNegativeButton(R.string.btn_cancel, null);
                            builder.create().show();
                        }
                    });

                    //删除房间
                    btnDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Deletion asks for a second confirmation before any request is sent.
                            new MAlertDialog.Builder(getView()).setTitle(R.string.btn_delete_room).setMessage(R.string.delete_room_desc).setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (NetManager.getNetManager().isNetworkAvailable(getView())) {
                                        // Sends the id of the tapped room. DeleteRoomTask later
                                        // removes that same roomModel locally.
                                        new DeleteRoomTask(roomModel.id).execute();
                                    }
                                }
                            }).setNegativeButton(R.string.btn_cancel, null).create().show();
                        }
                    });

                    //修改房间头像
                    btnImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The picture menu is a separate Dialog with the BottomDialog style
                            // rather than an MAlertDialog.
                            final Dialog bottomDialog = new Dialog(getView(), R.style.BottomDialog);
                            View view = LayoutInflater.from(getView()).inflate(R.layout.layout_picture_item, null);
                            bottomDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            WindowManager.LayoutParams params = bottomDialog.getWindow().getAttributes();
                            params.x = 0;
                            // Setting y to the display height places the window at the bottom
                            // edge. The width and height lines below make it span the screen and
                            // fit its content.
                            params.y = getView().getWindowManager().getDefaultDisplay().getHeight();
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            // Applies the changed layout parameters to the dialog window before it
                            // is shown.
                            bottomDialog.onWindowAttributesChanged(params);
                            bottomDialog.setCanceledOnTouchOutside(true);
                            bottomDialog.getWindow().setWindowAnimations(R.style.BotttomDialog_Animation);
                            bottomDialog.show();
                            Button btnGallery = view.findViewById(R.id.btn_gallery);
                            Button btnCapture = view.findViewById(R.id.btn_camera);
                            Button btnCancel = view.findViewById(R.id.btn_cancel);
                            btnGallery.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    bottomDialog.dismiss();
                                    // The picker is started from handleEventMessage's FROM_GALLERY
                                    // branch. That branch does not read room_index; the later
                                    // upload uses the roomModel field instead.
                                    EventMessage msg = new EventMessage("FROM_GALLERY");
                                    msg.put("room_index", roomModel.id);
                                    EventBus.getDefault().post(msg);
                                }
                            });
                            btnCapture.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    bottomDialog.dismiss();
                                    // Matches the FROM_CAPTURE branch of handleEventMessage, which
                                    // opens the camera and writes the photo into the activity's
                                    // tempFile.
                                    EventMessage msg = new EventMessage("FROM_CAPTURE");
                                    msg.put("room_index", roomModel.id);
                                    EventBus.getDefault().post(msg);
                                }
                            });
                            btnCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    bottomDialog.dismiss();
                                }
                            });
                        }
                    });

                    //恢复默认头像
                    btnReStore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            new MAlertDialog.Builder(getView())
                                    .setTitle(R.string.btn_restore_room_pic)
                                    .setMessage(R.string.btn_restore_room_pic_desc)
                                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // The main-room flag is passed on because RestoreTask
                                            // uses it to choose which default image name to store.
                                            restorePic(roomModel.id, roomModel.isMainRoom);
                                        }
                                    })
                                    .setNegativeButton(R.string.btn_cancel, null).create().show();
                        }
                    });
                } else {
                    // Shown for families the user does not own. Both buttons only close the
                    // notice.
                    new MAlertDialog.Builder(getView()).setTitle(R.string.no_permission).setMessage(R.string.cant_edit_family).setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.btn_cancel, null).create().show();
                }
            }
        }
    };

    /**
     * Renames one room on the server and, on success, mirrors the new name into the list, the
     * local RoomInfo store and an EventBus message.
     */
    private class EditRoomTask extends AsyncTask {
        private int roomId;
        private String roomName;

        public EditRoomTask(int roomId, String roomName) {
            this.roomId = roomId;
            this.roomName = roomName;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the main thread, so the loading indicator appears before the
            // request starts.
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().editRoomName(roomId, roomName);
        }

        @Override
        protected void onPostExecute(Object o) {
            // Loading is hidden only while the view still exists. With no view the result is
            // ignored.
            if (getView() != null) {
                getView().hideLoading();
                String result = o.toString();
                if (result.equals("SERVER_EXCEPTION")) {
                    getView().showToast(getView().getString(R.string.internet_exception));
                } else {
                    try {
                        JSONObject object = new JSONObject(result);
                        // On success the shared roomModel is renamed in place, so the adapter
                        // refresh shows the new name without reloading.
                        if (object.getBoolean("success")) {
                            roomModel.name = roomName;
                            roomAdapter.notifyDataSetChanged();
                            // The local row is keyed by the room id as a string. A new row is
                            // created when none exists, so the following save always has a row
                            // carrying this id and name.
                            RoomInfo roomInfo = DaoHelper.getHelper().queryRoomfromRid(getView(), roomId + "");
                            if (roomInfo == null) {
                                roomInfo = new RoomInfo();
                            }
                            roomInfo.setRoom_id(roomId + "");
                            roomInfo.setRoom_name(roomName);
                            DaoHelper.getHelper().save(getView(), roomInfo, 1);
                            // Carries the room id and the new name so subscribers can update their
                            // own copies.
                            EventMessage msg = new EventMessage("com.SmartHome.zhongnanEDIT_ROOM_NAME_SUCCESS");
                            msg.put("roomId", roomModel.id);
                            msg.put("roomName", roomName);
                            EventBus.getDefault().post(msg);
                            getView().showToast(R.string.edit_success);
                        } else {
                            getView().showToast(getView().getString(R.string.fail));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Deletes one room on the server. When the server replies "success", the room is removed from
     * the list, the family's room list, both local stores and every subscriber.
     */
    private class DeleteRoomTask extends AsyncTask {
        private int roomId;
        public DeleteRoomTask(int roomId) {
            this.roomId = roomId;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The current family is read at run time on the background thread. Its id and the room
            // id make up the request.
            return NetManager.getNetManager().deleteRoom(FamilyManager.getFamilyManager().getCurrentFamily().id, roomId);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() != null) {
                getView().hideLoading();
                String result = o.toString();
                // This endpoint answers with plain strings: the error string, "success", "fail",
                // or any other text, which is shown as it is.
                if (result.equals("SERVER_EXCEPTION")) {
                    getView().showToast(getView().getString(R.string.internet_exception));
                } else if (result.equals("success")) {
                    // Scans the current family's rooms for the deleted id. For example, with rooms
                    // [id 3, id 7], deleting 7 matches at i = 1, and 1 is posted as the position.
                    // If no id matches, nothing local changes.
                    for (int i = 0; i < FamilyManager.getFamilyManager().getCurrentFamily().rooms.size(); i++) {
                        if (FamilyManager.getFamilyManager().getCurrentFamily().rooms.get(i).id == roomId) {
                            // These removals act on the shared roomModel field, the tapped room,
                            // not on the entry found at index i.
                            roomModel.clear(getView(), true);
                            categoryRooms.removeItem(roomModel);
                            myRoomSize--;
                            roomAdapter.notifyDataSetChanged();
                            FamilyManager.getFamilyManager().getCurrentFamily().rooms.remove(roomModel);
                            // Removes the UserInfo row for this room id. That table is filled with
                            // an encoded default image by AddRoomTask.
                            GreenDaoManager.getInstance().getNewSession().getUserInfoDao().delete(new UserInfo(roomModel.id, null));
                            RoomInfo roomInfo = new RoomInfo();
                            roomInfo.setRoom_id(roomId + "");
                            DaoHelper.getHelper().delete(getView(), roomInfo, 1);
                            EventMessage msg = new EventMessage("com.SmartHome.zhongnanREMOVE_ROOM_SUCCESS");
                            msg.put("position", i);
                            EventBus.getDefault().post(msg);
                            // The removal message carries the index; the refresh message carries
                            // no data.
                            EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanREFRESH_FAMILY"));
                            // Stops after the first match, so only one room is removed even if the
                            // id appeared twice.
                            break;
                        }
                    }
                } else if ("fail".equals(result)) {
                    getView().showToast(getView().getString(R.string.fail));
                } else {
                    getView().showToast(result);
                }
            }
        }
    }

    /**
     * Decides the empty state from the number of categories, not from the number of rooms inside
     * them.
     */
    private void notifyEmpty() {
        int size = lists.size();
        if (size > 0) {
            getView().hideEmpty();
        } else {
            getView().showEmpty();
        }
    }

    @Override
    public void initRefreshLayout() {
        PullToRefreshLayout.OnRefreshListener onRefreshListener = new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                FamilyManager.getFamilyManager().getCurrentFamily();
                // A pull reloads the whole list through initRoom, which reads the current family
                // again.
                initRoom();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        };
        getView().setOnRefreshListener(onRefreshListener);
    }

    @Override
    public void restorePic(int roomId, int isMainRoom) {
        // The restore request is sent only when the network check passes.
        if (NetManager.getNetManager().isNetworkAvailable(getView())) {
            new RestoreTask(roomId, isMainRoom).execute();
        }
    }

    private class RestoreTask extends AsyncTask {
        private int roomId;
        private int isMainRoom;

        public RestoreTask(int roomId, int isMainRoom) {
            this.roomId = roomId;
            this.isMainRoom = isMainRoom;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The background call sends only the room id. isMainRoom is used locally in
            // onPostExecute.
            return NetManager.getNetManager().restRoomPic(roomId);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (getView() == null) return;
            getView().hideLoading();
            // Unlike the other tasks, this one has no check for the error string. That string
            // fails the JSON parse and ends in the generic exception toast below.
            String result = o.toString();
            try {
                JSONObject object = new JSONObject(result);
                // The server's info text is shown whether or not the restore succeeded.
                String info = object.getString("info");
                getView().showToast(info);
                boolean success = object.getBoolean("success");
                if (success) {
                    // Updates the UserInfo row for this room with a null image.
                    GreenDaoManager.getInstance().getNewSession().getUserInfoDao().update(new UserInfo(roomId, null));
                    RoomInfo roomInfo = DaoHelper.getHelper().queryRoomfromRid(getView(), String.valueOf(roomId));
                    // A room with isMainRoom == 1 gets "0.png", and any other room gets "2.png",
                    // the same name AddRoomTask uses for new rooms.
                    String image = isMainRoom == 1 ? "0.png" : "2.png";
                    // A local RoomInfo row is only changed when one already exists; none is
                    // created here.
                    if (roomInfo != null) {
                        roomInfo.setRoom_img(image);
                        DaoHelper.getHelper().save(getView(), roomInfo, 1);
                    }
                    EventMessage msg = new EventMessage("com.SmartHome.zhongnanUPLOAD_IMG_SUCCESS");
                    msg.put("roomId", roomId);
                    msg.put("roomUrl", "http://203.0.113.10/Public/img/room/" + image);
                    EventBus.getDefault().post(msg);
                    // Instead of patching the model, the whole list is reloaded from the server so
                    // the restored image appears.
                    initRoom();
                }
            } catch (Exception e) {
                e.printStackTrace();
                getView().showToast(R.string.exception);
            }
        }
    }

    @Override
    public void addRoom() {
        FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
        if (familyModel != null) {
            if (familyModel.isMyFamily) {
                // For example, with myRoomSize at 18 the name dialog opens, and at 19 the
                // room-limit notice is shown instead.
                if (myRoomSize <= 18) {
                    MAlertDialog.Builder builder = new MAlertDialog.Builder(getView());
                    builder.setTitle(getView().getString(R.string.btn_add_room));
                    View mView = getView().getLayoutInflater().inflate(R.layout.layout_edit_room, null);
                    final EditText etRoomName = mView.findViewById(R.id.etRoomName);
                    new Tools().setEditTextInhibitInputSpeChat(getView(), etRoomName);
                    builder.setContentView(mView);
                    builder.setPositiveButton(getView().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String roomName = etRoomName.getText().toString().trim();
                            // The name is trimmed first, so spaces alone count as empty. The
                            // dialog is dismissed explicitly only when a name was entered.
                            if ("".equals(roomName)) {
                                etRoomName.setError(getView().getString(R.string.room_name_empty));
                            } else {
                                dialog.dismiss();
                                addRoom(roomName);
                            }
                        }
                    });
                    builder.setNegativeButton(getView().getString(R.string.btn_cancel), null);
                    builder.create().show();
                } else {
                    new MAlertDialog.Builder(getView()).setTitle(R.string.room_prompt).setMessage(R.string.room_max).setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.btn_cancel, null).create().show();
                }
            } else {
                new MAlertDialog.Builder(getView()).setTitle(R.string.no_permission).setMessage(R.string.cant_edit_family).setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.btn_cancel, null).create().show();
            }
        }
    }

    /**
     * The current family's id is read here, when the request is made, not when the dialog was
     * opened.
     */
    private void addRoom(String roomName) {
        if (NetManager.getNetManager().isNetworkAvailable(getView())) {
            new AddRoomTask(FamilyManager.getFamilyManager().getCurrentFamily().id, roomName).execute();
        }
    }

    /**
     * Creates a room on the server and, on success, builds the new model locally instead of
     * reloading the list.
     */
    private class AddRoomTask extends AsyncTask {
        private int familyId;
        private String roomName;

        public AddRoomTask(int familyId, String roomName) {
            this.familyId = familyId;
            this.roomName = roomName;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            //2为默认自定义图片
            return NetManager.getNetManager().addRoom(familyId, roomName, 2);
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
                        JSONObject jo = new JSONObject(result);
                        // A successful reply carries the new room's "id". Otherwise the server's
                        // info text is shown.
                        if (jo.getBoolean("success")) {
                            RoomModel roomModel = new RoomModel();
                            roomModel.id = jo.getInt("id");
                            roomModel.name = roomName;
                            roomModel.room_img = "http://203.0.113.10/Public/img/room/2.png";
                            // The new room is appended to the end of the shared category, and the
                            // room count rises by one for addRoom's limit check.
                            categoryRooms.addItem(roomModel);
                            myRoomSize++;
                            roomAdapter.notifyDataSetChanged();
                            EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanADD_ROOM_SUCCESS"));
                            // The local row is keyed by the new id and created if absent, the same
                            // upsert pattern EditRoomTask uses.
                            RoomInfo roomInfo = DaoHelper.getHelper().queryRoomfromRid(getView(), roomModel.id + "");
                            if (roomInfo == null) {
                                roomInfo = new RoomInfo();
                            }
                            roomInfo.setRoom_id(roomModel.id + "");
                            roomInfo.setRoom_name(roomModel.name);
                            DaoHelper.getHelper().save(getView(), roomInfo, 1);
                            // The room is also added to the family's rooms list, so
                            // DeleteRoomTask's id scan can find it later.
                            FamilyManager.getFamilyManager().getCurrentFamily().rooms.add(roomModel);
                            Bitmap bitmap = BitmapFactory.decodeResource(getView().getResources(), R.mipmap.living_room);
                            // Stores the bundled living_room image for the new room id: the bitmap
                            // is converted to bytes and then Base64 text. The bitmap is recycled
                            // only after encoding.
                            GreenDaoManager.getInstance().getNewSession().getUserInfoDao().insert(new UserInfo(roomModel.id, Base64.encodeToString(Tools.convertByte(bitmap), Base64.DEFAULT)));
                            bitmap.recycle();
                        } else {
                            getView().showToast(jo.getString("info"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        getView().showToast(getView().getString(R.string.exception));
                    }
                }
            }

        }
    }


    /**
     * 处理事件
     * 1，从相册选择
     * 2，从拍照
     * 3，上传图片
     */
    //处理eventbus事件
    @Override
    public void handleEventMessage(EventMessage msg) {
        // Three actions are handled: the first two open the gallery or the camera, and the third
        // uploads a finished image. Any other action is ignored.
        String action = msg.getAction();
        if (action.equals("FROM_GALLERY")) {
            //调用相册
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // The picked image returns to the activity under its INTENT_TO_GALLERY request code.
            getView().startActivityForResult(Intent.createChooser(intent, "请选择图片"), getView().INTENT_TO_GALLERY);
        } else if (action.equals("FROM_CAPTURE")) {
            // 调用相机
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the photo into tempFile, so initData must have set that file
            // before this branch runs.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getView().tempFile));
            getView().startActivityForResult(cameraIntent, getView().INTENT_TO_CAMETA);
        } else if (action.equals("com.SmartHome.zhongnanGET_ROOM_PIC_COMPLETE")) {
            //上传房间图片
            String imgUrl = String.valueOf(msg.get("result", -1));
            setRoomImg(imgUrl);
        }
    }

    // 剪切选择的图片，回调
    public void startCropPhoto(Uri uri) {
        // Without a source image there is nothing to crop, so no screen is started.
        if (uri == null) return;
        Intent intent = new Intent();
        // Opens ClipActvity with the image type "roomImg" and a side length of 200. The crop
        // result returns under INTENT_TO_CROP.
        intent.setClass(getView().getApplicationContext(), ClipActvity.class);
        intent.putExtra("imgType", "roomImg");
        intent.setData(uri);
        intent.putExtra("side_length", 200);
        getView().startActivityForResult(intent, getView().INTENT_TO_CROP);
    }


    public void initData(Bundle savedInstanceState) {
        // Restoring tempFile from the saved state keeps the camera's output path valid after the
        // activity is recreated.
        if (savedInstanceState != null && savedInstanceState.containsKey("tempFile")) {
            getView().tempFile = (File) savedInstanceState.getSerializable("tempFile");
        } else {
            // Otherwise a new file is named from the current time in milliseconds, for example
            // 1234 gives "1234.jpg", inside a folder on external storage created on demand.
            getView().tempFile = new File(CheckDirPath(Environment.getExternalStorageDirectory().getPath() + "//JSHouse/JSRoomImage/image"), System.currentTimeMillis() + ".jpg");
        }
    }

    private String CheckDirPath(String dirPath) {
        // A null or zero-length path returns "" without touching the file system.
        if (dirPath == null || dirPath.length() <= 0 || "".equals(dirPath)) {
            return "";
        }
        File dir = new File(dirPath);
        // Missing parent folders are created, and the path is returned unchanged either way.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dirPath;
    }

    /**
     * 上传房间图片
     *
     * @param img 图片
     */
    public void setRoomImg(String img) {
        // The upload needs a room tapped earlier, and it sends the id of that roomModel, not one
        // taken from the event.
        if (roomModel != null) {
            if (NetManager.getNetManager().isNetworkAvailable(getView())) {
                new EditRoomPic(roomModel.id, img).execute();
            }
        }
    }

    /**
     * Uploads a new image for one room. On completion it updates the shared model, the adapter,
     * both local stores and every subscriber.
     */
    private class EditRoomPic extends AsyncTask {
        private int roomId;
        private String img;

        public EditRoomPic(int roomId, String img) {
            this.roomId = roomId;
            this.img = img;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The image string from the event is sent together with the room id.
            return NetManager.getNetManager().editRoomPic(roomId, img);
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
                        JSONObject jo = new JSONObject(result);
                        // Success is decided only by whether a current family exists, not by a
                        // flag in the reply. A missing "img_url" throws JSONException, which is
                        // only logged.
                        if (FamilyManager.getFamilyManager().getCurrentFamily() != null) {
                            String imgUrl = jo.getString("img_url");
                            // The server returns a file name, which is turned into a full URL on
                            // the shared roomModel so the row reloads its image.
                            roomModel.room_img = "http://203.0.113.10/Public/img/room/" + imgUrl;
                            roomAdapter.notifyDataSetChanged();
                            EventMessage msg = new EventMessage("com.SmartHome.zhongnanUPLOAD_IMG_SUCCESS");
                            msg.put("roomId", roomId);
                            msg.put("roomUrl", roomModel.room_img);
                            EventBus.getDefault().post(msg);
                            //放数据库
                            GreenDaoManager.getInstance().getNewSession().getUserInfoDao().update(new UserInfo(roomId, img));
                            RoomInfo roomInfo = DaoHelper.getHelper().queryRoomfromRid(getView(), roomId + "");
                            // As in RestoreTask, a RoomInfo row is updated only if one already
                            // exists.
                            if (roomInfo != null) {
                                roomInfo.setRoom_img(imgUrl);
                                DaoHelper.getHelper().save(getView(), roomInfo, 1);
                            }
                        } else {
                            getView().showToast(getView().getString(R.string.fail));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}

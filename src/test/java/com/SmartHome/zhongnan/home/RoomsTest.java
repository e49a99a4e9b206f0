/*
 * Drives the room screens as a user would and checks both the widgets and the cloud's rows
 * afterwards. Each test logs in, walks Main → Mine → 管理 or the "+" menu through the helpers at the
 * bottom and the inherited Screens taps, and calls AppHost.settle(), sometimes in bounded loops,
 * before it asserts. Room tests look up the cloud's "rooms" rows by name through cloudRoom.
 * Tile-order tests read the device grid's adapter through tiles and the cloud's "places" rows
 * through place. The picture tests share one all-blue photo from picture(), so the home screen
 * test can recognise it by colour.
 */
package com.SmartHome.zhongnan.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.DeviceAdapter;
import com.SmartHome.zhongnan.device.Ui;
import com.SmartHome.zhongnan.model.DeviceModel;
import com.SmartHome.zhongnan.model.YKModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.util.Manager.SPManager;
import com.SmartHome.zhongnan.view.Activity.ClipActvity;
import com.SmartHome.zhongnan.view.Activity.RoomActivity;
import com.SmartHome.zhongnan.view.Fragment.RoomsFragment;
import com.SmartHome.zhongnan.view.MainActivity;
import com.SmartHome.zhongnan.widget.DragGridView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Managing rooms and rearranging a room's tiles. */
public class RoomsTest extends Screens {

    @Test
    public void manageRoomsAddRenamePictureAndDelete() throws Exception {
        MainActivity main = login();
        Activity screen = addRoom(main, "书房");
        assertEquals(RoomActivity.class, screen.getClass());
        assertNotNull(find(screen, "书房"));
        // The rooms fragment shows one dot per room: the family starts with one room, so adding 书房
        // makes two, and deleting it later brings the count back to 1.
        assertEquals(2, main.getRoomsFragment().layoutDots.getChildCount());
        // rename
        clickItem(screen, "书房");
        clickInDialog("修改房间名称");
        ((EditText) dialogView(R.id.etRoomName)).setText("儿童房");
        clickInDialog("确定");
        AppHost.settle();
        assertNotNull(find(screen, "儿童房"));
        // The cloud row is kept because its id is needed later to check the uploaded picture's
        // name.
        JSONObject room = cloudRoom("儿童房");
        assertNotNull(room);
        // a picture from the gallery, cropped in ClipActvity, goes up to the cloud
        clickItem(screen, "儿童房");
        clickInDialog("更换房间图片");
        clickInDialog("从相册选择");
        AppHost.settle();
        // The gallery pick goes out as a chooser intent. receiveResult then hands the photo's file
        // uri back to the screen as if the user had picked it, which opens the crop screen.
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        Activity clip = AppHost.follow(screen);
        assertEquals(ClipActvity.class, clip.getClass());
        clip.findViewById(R.id.btn_ok).performClick();
        AppHost.settle();
        assertTrue(clip.isFinishing());
        // The uploaded picture's name begins with room_, then the room's cloud id, then an
        // underscore, so it ties the image to this room.
        assertTrue(cloudRoom("儿童房").getString("room_img").startsWith("room_" + room.getInt("id") + "_"));
        // and back to the default picture
        clickItem(screen, "儿童房");
        clickInDialog("恢复默认图片");
        clickInDialog("确定");
        AppHost.settle();
        assertEquals("2.png", cloudRoom("儿童房").getString("room_img"));
        // delete
        clickItem(screen, "儿童房");
        clickInDialog("删除房间");
        clickInDialog("确定");
        AppHost.settle();
        assertNull(find(screen, "儿童房"));
        assertNull(cloudRoom("儿童房"));
        assertEquals(1, main.getRoomsFragment().layoutDots.getChildCount());
    }

    @Test
    public void aRoomAddedOnAnotherPhoneCanBeRenamedAndGetAPicture() throws Exception {
        MainActivity main = login();
        // The room is written straight into the cloud, so the phone only learns of it by loading,
        // which is why roomsScreen waits for it to be listed.
        int study = hosts.cloud.addRoom(familyId, "书房");
        Activity screen = roomsScreen(main, "书房");
        clickItem(screen, "书房");
        clickInDialog("修改房间名称");
        ((EditText) dialogView(R.id.etRoomName)).setText("儿童房");
        clickInDialog("确定");
        AppHost.settle();
        assertTrue(ShadowToast.showedToast("修改成功"));
        pictureFromAlbum(screen, "儿童房");
        assertTrue(cloudRoom("儿童房").getString("room_img").startsWith("room_" + study + "_"));
        assertNotNull(find(screen, "儿童房"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void roomPictureShowsOnTheHomeScreenAfterTheRoomsLoadAgain() throws Exception {
        MainActivity main = login();
        Activity screen = roomsScreen(main, "客厅");
        pictureFromAlbum(screen, "客厅");
        // clearing the cache loads the rooms again from the cloud, pictures too
        Activity settings = mine(main, R.id.btnSettings);
        settings.findViewById(R.id.setting_clear).performClick();
        // Waits at most five rounds for the 清除成功 toast. If it never shows, the test still goes on
        // and fails on the picture check instead.
        for (int i = 0; i < 5 && !ShadowToast.showedToast("清除成功"); i++)
            AppHost.settle();
        main.findViewById(R.id.rbTabRoom).performClick();
        AppHost.settle();
        // The first page of the rooms pager is an ImageView showing the first room, 客厅, whose
        // picture was just changed.
        ImageView page = (ImageView) main.getRoomsFragment().vpRooms.getChildAt(0);
        assertNotNull(page.getDrawable());
        // The drawable is drawn into a 16×16 bitmap so its colours can be read. The centre pixel
        // must be strongly blue and weak in red and green, matching the Color.BLUE photo from
        // picture(). The hex pixel is the failure message.
        Bitmap shown = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        page.getDrawable().setBounds(0, 0, 16, 16);
        page.getDrawable().draw(new Canvas(shown));
        int pixel = shown.getPixel(8, 8);
        assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 200 && Color.red(pixel) < 60 && Color.green(pixel) < 60);
    }

    @Test
    public void dragModeSavesTheNewOrder() throws Exception {
        int tv = withTv();
        MainActivity main = login();
        RoomsFragment rooms = main.getRoomsFragment();
        // Waits for both tiles: the lamp comes with the devices and the TV with the remotes, in
        // that order.
        assertEquals(Arrays.asList("台灯", "电视"), tiles(rooms.gvDevices, 2));
        plusMenu(main, "拖拽排序");
        clickInDialog("我知道了");
        assertTrue(rooms.ivPlus_text.isShown());
        // Dragging tile 1 (电视) onto tile 0 swaps the two on screen at once. Nothing is saved until
        // ivPlus_text is tapped.
        drag(rooms.gvDevices, 1, 0);
        assertEquals(Arrays.asList("电视", "台灯"), tiles(rooms.gvDevices));
        rooms.ivPlus_text.performClick();
        AppHost.settle();
        assertFalse(rooms.ivPlus_text.isShown());
        // After saving, the cloud holds the TV remote (kind "ir", keyed by its id) at position 0
        // and the light (kind "dev") at position 1.
        assertEquals(0, place("ir", String.valueOf(tv)).getInt("position"));
        assertEquals(1, place("dev", LIGHT).getInt("position"));
    }

    @Test
    public void aCancelledDragIsNotSavedAndTheSavedOrderComesBack() throws Exception {
        int tv = withTv();
        MainActivity main = login();
        RoomsFragment rooms = main.getRoomsFragment();
        tiles(rooms.gvDevices, 2);
        // Room version stored locally before the drag. The loop below waits for it to change, up
        // to 20 rounds.
        int saved = SPManager.getSPManager().getFamilyRoomVer(main, familyId);
        plusMenu(main, "拖拽排序");
        clickInDialog("我知道了");
        drag(rooms.gvDevices, 1, 0);
        rooms.ivPlus_text.performClick();
        // the cloud's notice (9999) of the change marks this phone's rooms current
        for (int i = 0; i < 20 && SPManager.getSPManager().getFamilyRoomVer(main, familyId) == saved; i++)
            AppHost.settle();
        // a cancelled drag sends nothing
        plusMenu(main, "拖拽排序");
        clickInDialog("我知道了");
        drag(rooms.gvDevices, 0, 1);
        rooms.ivPlus_cancel_text.performClick();
        AppHost.settle();
        // The cancelled drag would have put the lamp first; the cloud still has the order from the
        // first save, TV 0 and lamp 1.
        assertEquals(0, place("ir", String.valueOf(tv)).getInt("position"));
        assertEquals(1, place("dev", LIGHT).getInt("position"));
        // the rooms loaded again, from the local cache, keep the saved order
        Activity manage = mine(main, R.id.btnManage);
        manage.findViewById(R.id.btnManageFamily).performClick();
        // Pulling to refresh on the family screen reloads the rooms. The grid must still show the
        // saved order, TV first.
        pull(AppHost.follow(manage).findViewById(R.id.layoutRefresh));
        AppHost.settle();
        assertEquals(Arrays.asList("电视", "台灯"), tiles(rooms.gvDevices, 2));
    }

    @Test
    public void tilesWhoseSavedPlacesClashStillShow() throws Exception {
        int tv = withTv();
        // one phone put the TV first; another, that did not know the TV yet, put the lamp first
        Ui.cloud("editDevicePosition", "data", new JSONObject().put("room_id", roomId)
                .put("ir", new JSONArray().put(new JSONObject().put("ir_id", tv).put("position", 0))));
        Ui.cloud("editDevicePosition", "data", new JSONObject().put("room_id", roomId)
                .put("equipment", new JSONArray().put(new JSONObject().put("mac", LIGHT + "_0").put("position", 0))));
        MainActivity main = login();
        // With the clash, both tiles must still be listed, the lamp ahead of the TV.
        assertEquals(Arrays.asList("台灯", "电视"), tiles(main.getRoomsFragment().gvDevices, 2));
    }

    @Test
    public void anAddedRoomIsLoadedAgainFromTheLocalDatabase() throws Exception {
        addRoom(login(), "健身房");
        // started again from the launcher with the saved user
        MainActivity again = (MainActivity) AppHost.launch();
        RoomsFragment rooms = again.getRoomsFragment();
        // Only one tile is expected here because no TV was added in this test.
        assertEquals(Arrays.asList("台灯"), tiles(rooms.gvDevices, 1));
        assertEquals(2, rooms.layoutDots.getChildCount());
        // The added room is the second room of the current family, after the one it started with.
        assertEquals("健身房", FamilyManager.getFamilyManager().getCurrentFamily().rooms.get(1).name);
    }

    /** Main → Mine → 管理 → rooms, once the room is listed; returns the rooms screen. */
    private static Activity roomsScreen(MainActivity main, String room) {
        // Same path as addRoom, but instead of adding it waits up to 10 rounds for the room's name
        // to appear. It returns the screen either way, so a missing room fails at the caller's
        // click.
        Activity manage = mine(main, R.id.btnManage);
        manage.findViewById(R.id.btnManageRoom).performClick();
        Activity screen = AppHost.follow(manage);
        for (int i = 0; i < 10 && find(screen, room) == null; i++)
            AppHost.settle();
        return screen;
    }

    /** Gives the room a picture from the album, cropped and saved. */
    private static void pictureFromAlbum(Activity screen, String room) throws Exception {
        clickItem(screen, room);
        clickInDialog("更换房间图片");
        clickInDialog("从相册选择");
        AppHost.settle();
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        // Unlike the first test, the crop screen is not checked: its OK button is tapped straight
        // away, and the upload is left to settle.
        AppHost.follow(screen).findViewById(R.id.btn_ok).performClick();
        AppHost.settle();
    }

    /** Main → Mine → 管理 → rooms, and adds a room there; returns the rooms screen. */
    private static Activity addRoom(MainActivity main, String name) {
        Activity manage = mine(main, R.id.btnManage);
        manage.findViewById(R.id.btnManageRoom).performClick();
        Activity screen = AppHost.follow(manage);
        screen.findViewById(R.id.ivRoomAdd).performClick();
        ((EditText) dialogView(R.id.etRoomName)).setText(name);
        clickInDialog("确定");
        AppHost.settle();
        return screen;
    }

    /** A TV remote (of a new-style IR centre) in the main room, after the light; returns its id. */
    private int withTv() {
        // The remote centre is registered first, and the TV is then added under it into the main
        // room; only the TV's id is returned.
        String center = hosts.cloud.addRemote(familyId, "18fe34000001", "遥控中心", 1);
        return hosts.cloud.addIr(center, "电视", "2", "0", "", "020011", roomId);
    }

    /** The names on the grid's tiles, once it shows this many (the remotes load after the devices). */
    private static List<String> tiles(DragGridView grid, int count) {
        // Up to 10 rounds. The list is returned even if still short, so a failing assertion shows
        // what was actually loaded.
        for (int i = 0; i < 10 && tiles(grid).size() < count; i++)
            AppHost.settle();
        return tiles(grid);
    }

    /** The names on the grid's tiles, in order. */
    private static List<String> tiles(DragGridView grid) {
        List<String> names = new ArrayList<>();
        for (Object item : ((DeviceAdapter) grid.getAdapter()).getData())
            names.add(item instanceof DeviceModel ? ((DeviceModel) item).name : ((YKModel) item).name);
        return names;
    }

    /** Long-presses the tile at from and drags it onto the tile at to. */
    private static void drag(DragGridView grid, int from, int to) {
        // Measuring and laying out the grid, 480 wide and at most 800 tall, gives its children
        // real positions to aim touches at.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 480, grid.getMeasuredHeight());
        View tile = grid.getChildAt(from), target = grid.getChildAt(to);
        long now = SystemClock.uptimeMillis();
        // Each touch lands 5 px inside the tile's top-left corner. The long-click listener is
        // called directly between the down and move events, since no real time passes for a long
        // press; all events share one timestamp.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, tile.getLeft() + 5, tile.getTop() + 5, 0));
        grid.getOnItemLongClickListener().onItemLongClick(grid, tile, from, grid.getItemIdAtPosition(from));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, target.getLeft() + 5, target.getTop() + 5, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, target.getLeft() + 5, target.getTop() + 5, 0));
    }

    /** The cloud's row of the room with this name, or null. */
    private JSONObject cloudRoom(String name) throws Exception {
        JSONArray rooms = hosts.cloud.rows("rooms");
        for (int i = 0; i < rooms.length(); i++)
            if (name.equals(rooms.getJSONObject(i).getString("room_name")))
                return rooms.getJSONObject(i);
        return null;
    }

    /** Where the cloud keeps an item of the main room. */
    private JSONObject place(String kind, String item) throws Exception {
        JSONArray places = hosts.cloud.rows("places");
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            if (kind.equals(place.getString("kind")) && item.equals(place.getString("item")) && place.getInt("room_id") == roomId)
                return place;
        }
        // A missing row fails with the kind and item in the message.
        throw new AssertionError(kind + " " + item);
    }

    /** A photo in the gallery. */
    private static File picture() throws Exception {
        // The same cache file is overwritten on every call: a 640×480 image filled with
        // Color.BLUE, saved as a PNG.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}

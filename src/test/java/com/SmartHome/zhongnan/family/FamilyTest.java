/*
 * Tests family management through the app's screens against the simulated cloud: creating,
 * listing, renaming, transferring, leaving and deleting families, inviting members from the
 * contacts, and answering invitations and removal notices in the message centre and in popups that
 * arrive while the app is open. Besides the logged-in user, two more users are registered before
 * each test: MEMBER (小红) and WANG (老王). Tests seed families and members in the cloud, drive the
 * screens from login, then check both what the screens show and what the cloud holds. The cloud is
 * read through the app's own NetManager.
 */
package com.SmartHome.zhongnan.family;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.TextView;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.home.Screens;
import com.SmartHome.zhongnan.model.manager.UserManager;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.view.Activity.FamilyActivity;
import com.SmartHome.zhongnan.view.Activity.FamilyInfoActivity;
import com.SmartHome.zhongnan.view.Activity.InviteActivity;
import com.SmartHome.zhongnan.view.Activity.MessageActivity;
import com.SmartHome.zhongnan.view.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Families, members, invitations and the message centre. */
public class FamilyTest extends Screens {
    /**
     * Phones of the two users registered before each test, besides the logged-in one.
     */
    private static final String MEMBER = "13800000002", WANG = "13800000003";
    /**
     * 小红's cloud id, used to read the invitations and removal messages stored for her.
     */
    private int memberId;

    @Before
    public void seedPeople() {
        // registerUser returns the new id; 老王's is not kept, since his families are reached
        // through the ids addFamily returns.
        memberId = hosts.cloud.registerUser(MEMBER, "secret2", "小红");
        hosts.cloud.registerUser(WANG, "secret3", "老王");
    }

    @Test
    public void createFamilyFromThePlusMenu() throws Exception {
        MainActivity main = login();
        plusMenu(main, "添加家庭");
        // Confirming with an empty name leaves an error on the name field instead of adding.
        clickInDialog("确定");
        assertEquals("家庭名称不能为空", ((EditText) dialogView(R.id.add_family_name)).getError().toString());
        ((EditText) dialogView(R.id.add_family_name)).setText("新家");
        clickInDialog("确定");
        AppHost.settle();
        assertTrue(ShadowToast.showedToast("添加成功"));
        // getFamily returns the user's families as JSON text; the check only needs the new name to
        // appear in it.
        assertTrue(net().getFamily(uid()).contains("新家"));
    }

    @Test
    public void aSixthFamilyIsRefused() throws Exception {
        // These four plus the family the user already has make five.
        for (String name : new String[]{"二号家", "三号家", "四号家", "五号家"})
            hosts.cloud.addFamily(PHONE, name);
        MainActivity main = login();
        Dialog before = ShadowDialog.getLatestDialog();
        plusMenu(main, "添加家庭");
        assertTrue(ShadowToast.showedToast("最多只能创建5个家庭"));
        // The latest dialog being the same object as before shows that no add-family dialog
        // opened, only the toast.
        assertTrue(ShadowDialog.getLatestDialog() == before);
    }

    @Test
    public void browseFamiliesAndMembers() throws Exception {
        hosts.cloud.addMember(familyId, MEMBER);
        Activity list = families(login());
        assertNotNull(find(list, "我的家"));
        // a family that another user adds this user to shows after a pull
        hosts.cloud.addMember(hosts.cloud.addFamily(WANG, "王家"), PHONE);
        pull(list.findViewById(R.id.layoutRefresh));
        AppHost.settle();
        assertNotNull(find(list, "王家"));
        clickItem(list, "我的家");
        Activity info = AppHost.follow(list);
        assertEquals(FamilyInfoActivity.class, info.getClass());
        assertNotNull(find(info, "小明"));
        assertNotNull(find(info, "小红"));
        // A member is shown both by name and by phone number.
        assertNotNull(find(info, MEMBER));
    }

    @Test
    public void ownerRenamesRemovesAMemberAndDeletesAFamily() throws Exception {
        hosts.cloud.addMember(familyId, MEMBER);
        hosts.cloud.addFamily(PHONE, "老房子");
        Activity list = families(login());
        clickItem(list, "我的家");
        Activity info = AppHost.follow(list);
        // rename
        info.findViewById(R.id.ivFamilyMenu).performClick();
        clickInDialog("修改家庭名称");
        ((EditText) dialogView(R.id.etGatewayName)).setText("温馨小家");
        clickInDialog("确定");
        AppHost.settle();
        assertNotNull(find(info, "温馨小家"));
        assertTrue(net().getFamily(uid()).contains("温馨小家"));
        // remove the member
        clickItem(info, "小红");
        clickInDialog("确定");
        AppHost.settle();
        assertNotNull(find(info, "暂无其他成员"));
        assertFalse(net().getFamilyMember(familyId).contains(MEMBER));
        // The removal leaves a message for 小红 naming the family by its new name.
        assertTrue(net().getRemoveMessage(memberId).contains("温馨小家"));
        // Closing the info screen returns to the list, which already shows the new name.
        info.finish();
        AppHost.settle();
        assertNotNull(find(list, "温馨小家"));
        // delete another family
        clickItem(list, "老房子");
        info = AppHost.follow(list);
        info.findViewById(R.id.ivFamilyMenu).performClick();
        clickInDialog("删除家庭");
        clickInDialog("确定");
        AppHost.settle();
        // Deleting closes the info screen and drops the family from both the list and the cloud.
        assertTrue(info.isFinishing());
        assertNull(find(list, "老房子"));
        assertFalse(net().getFamily(uid()).contains("老房子"));
    }

    @Test
    public void transferNeedsTenTapsAndTheManagerPassword() throws Exception {
        hosts.cloud.addMember(familyId, MEMBER);
        Activity list = families(login());
        clickItem(list, "我的家");
        Activity info = AppHost.follow(list);
        info.findViewById(R.id.ivFamilyMenu).performClick();
        // Until the hidden step below, the owner's family menu has no transfer item.
        assertNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "转让家庭"));
        ShadowDialog.getLatestDialog().dismiss();
        // Ten taps on the family area open the manager password dialog.
        for (int i = 0; i < 10; i++)
            info.findViewById(R.id.family_ll).performClick();
        ((EditText) dialogView(R.id.etManagerPw)).setText("123456");
        clickInDialog("确定");
        // A rejected password leaves the dialog showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((EditText) dialogView(R.id.etManagerPw)).setText("1008611");
        clickInDialog("确定");
        // After the accepted password the menu holds the transfer item used next.
        info.findViewById(R.id.ivFamilyMenu).performClick();
        clickInDialog("转让家庭");
        ((EditText) dialogView(R.id.etPhone)).setText(MEMBER);
        ((EditText) dialogView(R.id.etEnsurePhone)).setText(MEMBER);
        clickInDialog("确定");
        // the last confirmation counts down before it can be pressed
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        clickInDialog("确定");
        AppHost.settle();
        assertTrue(info.isFinishing());
        // After the transfer the family appears in 小红's my_family_list.
        assertTrue(new JSONObject(net().getFamily(memberId)).getJSONArray("my_family_list").toString().contains("我的家"));
        // the list now shows the family among the joined ones
        assertTrue(AppHost.texts(list).indexOf("加入的家庭") < AppHost.texts(list).indexOf("我的家"));
    }

    @Test
    public void aMemberCannotAdministerButCanLeave() throws Exception {
        int wang = hosts.cloud.addFamily(WANG, "王家");
        hosts.cloud.addMember(wang, PHONE);
        hosts.cloud.addMember(wang, MEMBER);
        Activity list = families(login());
        clickItem(list, "王家");
        Activity info = AppHost.follow(list);
        assertNotNull(find(info, "老王"));
        // A plain member sees no invite button and no family menu.
        assertNull(find(info, "邀请成员"));
        assertFalse(info.findViewById(R.id.ivFamilyMenu).isShown());
        Dialog before = ShadowDialog.getLatestDialog();
        clickItem(info, "小红");
        // Tapping another member opens no dialog, so the latest dialog is the same object as
        // before.
        assertTrue(ShadowDialog.getLatestDialog() == before);
        info.findViewById(R.id.btnExitFamily).performClick();
        clickInDialog("确定");
        AppHost.settle();
        assertTrue(info.isFinishing());
        assertNull(find(list, "王家"));
        // Leaving removes this user from the family's members in the cloud.
        assertFalse(net().getFamilyMember(wang).contains(PHONE));
    }

    @Test
    public void inviteAMemberFromTheContacts() throws Exception {
        // Registers the Contacts provider below under the contacts authority, so the invite screen
        // lists its rows.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Activity list = families(login());
        clickItem(list, "我的家");
        Activity info = AppHost.follow(list);
        info.findViewById(R.id.btnInvite).performClick();
        Activity invite = AppHost.follow(info);
        assertEquals(InviteActivity.class, invite.getClass());
        // a number nobody registered is refused by the cloud
        ((EditText) invite.findViewById(R.id.etInviteUsername)).setText("13900000000");
        invite.findViewById(R.id.btnInvite).performClick();
        AppHost.settle();
        // The unregistered number is refused and the invite screen stays open.
        assertTrue(ShadowToast.showedToast("该用户未注册"));
        assertFalse(invite.isFinishing());
        ((EditText) invite.findViewById(R.id.etInviteUsername)).setText("");
        AppHost.settle();
        // Picking 小红 from the contacts fills the field with her number; the assertion shows it
        // arrives as 13800000002, without the spaces the contacts row holds.
        clickItem(invite, "小红");
        assertEquals(MEMBER, ((EditText) invite.findViewById(R.id.etInviteUsername)).getText().toString());
        invite.findViewById(R.id.btnInvite).performClick();
        AppHost.settle();
        assertTrue(ShadowToast.showedToast("邀请已发送"));
        assertTrue(invite.isFinishing());
        // The invitation stored for 小红 names the inviting family.
        assertTrue(net().getInvite(memberId).contains("\"family_name\":\"我的家\""));
    }

    @Test
    public void messageCentreAnswersInvitationsAndDeletesRemovals() throws Exception {
        int wang = hosts.cloud.addFamily(WANG, "王家");
        int li = hosts.cloud.addFamily(MEMBER, "李家");
        hosts.cloud.addMember(li, PHONE);
        // The user gets one invitation, from 老王 to 王家.
        assertEquals("success", net().invite(wang, PHONE));
        // 小红 removes the user from 李家, leaving the user a removal message.
        assertEquals("success", net().removeChildren(li, memberUid(li, PHONE)));
        MainActivity main = login();
        Activity messages = mine(main, R.id.btnMessage);
        assertEquals("1", ((TextView) main.findViewById(R.id.tvMessageCount)).getText().toString());
        assertEquals(MessageActivity.class, messages.getClass());
        assertNotNull(find(messages, "您已经被移出家庭[李家]"));
        // The invitation is listed by its sender's name; tapping it offers to accept.
        clickItem(messages, "老王");
        clickInDialog("同意");
        AppHost.settle();
        assertNotNull(find(messages, "已同意"));
        // Accepting adds the user to 王家 in the cloud.
        assertTrue(net().getFamilyMember(wang).contains(PHONE));
        // Tapping the removal notice offers to delete it; confirming removes it from the list and
        // from the cloud.
        clickItem(messages, "您已经被移出家庭[李家]");
        clickInDialog("确定");
        AppHost.settle();
        assertNull(find(messages, "您已经被移出家庭[李家]"));
        assertFalse(net().getRemoveMessage(uid()).contains("李家"));
    }

    @Test
    public void liveInvitationAndRemovalRefreshTheFamilies() throws Exception {
        int wang = hosts.cloud.addFamily(WANG, "王家");
        Activity list = families(login());
        assertEquals("success", net().invite(wang, PHONE));
        // An invitation sent while the family list is open pops up a dialog naming the sender, his
        // phone and the family.
        Dialog popup = waitForDialog("收到一份邀请");
        assertNotNull(find(popup.getWindow().getDecorView(), "老王(" + WANG + ")邀请您加入家庭(王家)"));
        clickIn(popup, "同意");
        // The list refreshes after a delay, so this settles up to twenty times until the family
        // shows.
        for (int i = 0; i < 20 && find(list, "王家") == null; i++)
            AppHost.settle();
        assertNotNull(find(list, "王家"));
        assertEquals("success", net().removeChildren(wang, uid()));
        // Being removed while the app is open pops up a notice naming the family, and the list
        // drops it.
        assertNotNull(find(waitForDialog("您已被移出家庭").getWindow().getDecorView(), "您被移出了[王家]"));
        for (int i = 0; i < 20 && find(list, "王家") != null; i++)
            AppHost.settle();
        assertNull(find(list, "王家"));
    }

    // ---------------- helpers ----------------

    /** The cloud as another phone (or this user's other screens) reaches it. */
    private static NetManager net() {
        return NetManager.getNetManager();
    }

    private static int uid() {
        return UserManager.getUserManager().getCurrentUser(RuntimeEnvironment.getApplication()).uid;
    }

    /** The user id of a family's member, as the cloud lists it. */
    private static int memberUid(int familyId, String phone) throws Exception {
        // Returns the id of the children_list entry with this phone, failing with the phone as
        // message when none matches.
        JSONArray members = new JSONObject(net().getFamilyMember(familyId)).getJSONArray("children_list");
        for (int i = 0; i < members.length(); i++)
            if (phone.equals(members.getJSONObject(i).getString("phone")))
                return members.getJSONObject(i).getInt("id");
        throw new AssertionError(phone);
    }

    /** Main → Mine → Manage → Family: the family list. */
    private static Activity families(MainActivity main) {
        Activity manage = mine(main, R.id.btnManage);
        manage.findViewById(R.id.btnManageFamily).performClick();
        Activity list = AppHost.follow(manage);
        // The manage button must lead to FamilyActivity, or the test fails here.
        assertEquals(FamilyActivity.class, list.getClass());
        return list;
    }

    /** The phone's contacts, as the contacts provider gives them. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query, whatever its uri, projection or selection, returns the same two rows of
            // display name and number.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            // 小红's number holds spaces; picked on the invite screen, it must still end up as
            // MEMBER.
            cursor.addRow(new Object[]{"小红", "138 0000 0002"});
            // A number no test user registered.
            cursor.addRow(new Object[]{"张三", "13700000000"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Only query is served; getType, insert, delete and update store nothing and report
            // null or zero rows.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

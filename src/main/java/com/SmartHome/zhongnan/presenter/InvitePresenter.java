/*
 * Loads the device's phone contacts into letter categories for an invite screen, lets the user
 * filter them by number and sends an invitation for the family id taken from the launching intent.
 * initContact builds listContacts and listTemp and binds the adapter, so it must run before
 * selectPhone or resetList. Those two swap the adapter between a single search category and the
 * full list. invite runs InviteTask off the main thread when a network is available.
 */
package com.SmartHome.zhongnan.presenter;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.widget.TextView;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.ListAdapter;
import com.SmartHome.zhongnan.adapter.ViewHolder;
import com.SmartHome.zhongnan.contract.InviteContract;
import com.SmartHome.zhongnan.model.ContactModel;
import com.SmartHome.zhongnan.util.Category;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.view.Activity.InviteActivity;

import java.util.ArrayList;
import java.util.List;

public class InvitePresenter extends BasePresenter implements InviteContract.Presenter {

    /**
     * Single search-result category reused by selectPhone; created in initContact.
     */
    private List<Category> listTemp;
    private List<Category> listContacts;
    private ListAdapter listAdapter;
    /**
     * Family id read by getFamilyId and sent by InviteTask; -1 when the intent carries none.
     */
    private int familyid;

    @Override
    public InviteActivity getView() {
        return (InviteActivity) super.getView();
    }

    @Override
    public void initContact() {
        // One category per letter A-Z, plus a trailing catch-all category
        listContacts = new ArrayList<>();
        // Codes 65 to 90 are the characters A to Z, so the catch-all category added next sits at
        // index 26.
        for (int i = 65; i <= 90; i++) {
            listContacts.add(new Category(String.valueOf((char) i)));
        }
        listContacts.add(new Category("其他"));

        Tools tools = new Tools();
        Cursor cursor = getView().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);

        while (cursor.moveToNext()) {
            String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            StringBuilder phoneNumber = new StringBuilder(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
            // Spaces are removed by splitting and rejoining, so "138 0000 1111" becomes
            // "13800001111" and later substring searches match on digits alone.
            if (phoneNumber.toString().contains(" ")) {
                String[] numberParts = phoneNumber.toString().split(" ");
                phoneNumber.setLength(0);
                for (String s : numberParts) {
                    phoneNumber.append(s);
                }
            }
            ContactModel contact = new ContactModel(contactName, phoneNumber.toString());
            // A contact whose pinyin head character matches no letter falls into the last
            // category.
            int index = indexOf(tools.getPinYinHeadChar(contactName));
            listContacts.get(index).addItem(contact);
        }
        cursor.close();
        // Drop categories that hold no contacts
        for (int i = 0; i < listContacts.size(); i++) {
            Category items = listContacts.get(i);
            if (items.getCount() <= 1) {
                listContacts.remove(items);
                // Step back so the element that shifted into slot i is checked too.
                i--;
            }
        }
        listAdapter = new ListAdapter(getView(), listContacts, R.layout.lv_family) {
            @Override
            public void convert(ViewHolder holder, Object item) {
                ContactModel contact = (ContactModel) item;
                ((TextView) holder.getView(R.id.tvItem)).setText(contact.name);
                ((TextView) holder.getView(R.id.tvItemSub)).setText(contact.phoneNumber);
            }
        };
        getView().lvContact.setAdapter(listAdapter);
        getView().lvContact.setOnItemClickListener((parent, view, position, id) -> {
            ContactModel contact = (ContactModel) listAdapter.getItem(position);
            getView().setPhoneNumber(contact.phoneNumber);
        });
        // After pruning, an empty list means no contacts were read.
        if (listContacts.size() < 1) {
            getView().showEmpty();
        } else {
            getView().hideEmpty();
        }

        listTemp = new ArrayList<>();
        listTemp.add(new Category("搜索结果"));
    }

    /**
     * Linear scan comparing each category's first item to the key. With no match it returns the
     * last index, which during initContact is the catch-all category, or 0 when at most one
     * category exists.
     */
    private int indexOf(String key) {
        for (int i = 0; i < listContacts.size(); i++) {
            if (listContacts.get(i).getItem(0).equals(key)) {
                return i;
            }
        }
        if (listContacts.size() > 1) {
            return listContacts.size() - 1;
        }
        return 0;
    }

    @Override
    public void invite(String username) {
        // Without a network the request is skipped and no message is shown.
        if (NetManager.getNetManager().isNetworkAvailable(getView())) {
            new InviteTask(username).execute();
        }
    }

    @Override
    public void selectPhone(String phone) {
        // Cleared first so successive searches don't pile up; matching is a substring test, so
        // "800" matches "13800001111".
        listTemp.get(0).clearItem();
        for (Category category : listContacts) {
            for (Object items : category.mList) {
                ContactModel model = (ContactModel) items;
                if (model.phoneNumber.contains(phone)) {
                    listTemp.get(0).addItem(model);
                }
            }
        }
        listAdapter.setList(listTemp);
    }

    @Override
    public void resetList() {
        // Puts the full categorized list back after a search.
        listAdapter.setList(listContacts);
    }

    @Override
    public void getFamilyId() {
        // Must run before invite, since InviteTask sends whatever familyid holds when it runs.
        familyid = getView().getIntent().getIntExtra("familyId", -1);
    }

    private class InviteTask extends AsyncTask {

        private String username;

        public InviteTask(String username) {
            this.username = username;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().invite(familyid, username);
        }

        @Override
        protected void onPostExecute(Object object) {
            // The activity may be gone when the request returns, and then nothing is updated.
            if (getView() == null) {
                return;
            }
            getView().hideLoading();
            // The result string picks the message: SERVER_EXCEPTION, "success" (which also closes
            // the screen), "fail", or any other text shown as is.
            String result = object.toString();
            if (result.equals("SERVER_EXCEPTION")) {
                getView().showToast(getView().getString(R.string.internet_exception));
            } else if (result.equals("success")) {
                getView().showToast(R.string.invite_succeed);
                getView().finish();
            } else if ("fail".equals(result)) {
                getView().showToast(getView().getString(R.string.fail));

            } else {
                getView().showToast(result);
            }
        }
    }

}

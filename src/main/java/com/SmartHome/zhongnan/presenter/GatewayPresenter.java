/*
 * Shows the current family's gateways in a one-category list, opens a gateway's info screen on
 * tap, and refreshes on pull by posting a REFRESH_ROOMS event. When a GET_DEV_COMPLETE event
 * arrives the list is rebuilt from the family, and a gateway whose uuid matches
 * SettingsManager.gatewayUuid is opened directly, the first such jump also passing checkUpdate.
 * initGateway must run before events or notifyEmpty, since both use categoryMine and listAdapter.
 */
package com.SmartHome.zhongnan.presenter;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.ListAdapter;
import com.SmartHome.zhongnan.adapter.ViewHolder;
import com.SmartHome.zhongnan.contract.GatewayContract;
import com.SmartHome.zhongnan.model.FamilyModel;
import com.SmartHome.zhongnan.model.GatewayModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.util.Category;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.SettingsManager;
import com.SmartHome.zhongnan.view.Activity.GatewayActivity;
import com.SmartHome.zhongnan.view.Activity.GatewayInfoActivity;
import com.SmartHome.zhongnan.widget.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GatewayPresenter extends BasePresenter implements GatewayContract.Presenter {

    private Category<GatewayModel> categoryMine;
    private ListAdapter listAdapter;
    /**
     * True until the first automatic jump, so only that jump carries checkUpdate.
     */
    private boolean needJump2GatewayInfo = true;

    @Override
    public GatewayActivity getView() {
        return (GatewayActivity) super.getView();
    }

    @Override
    public void initGateway() {
        // The category is named with the "all" string and renamed to the family name when a family
        // exists; without a family it stays empty and no adapter or click listener is set.
        categoryMine = new Category<GatewayModel>(getView().getString(R.string.all));
        FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
        if (familyModel != null) {
            categoryMine.name = familyModel.name;
            for (GatewayModel gatewayModel : familyModel.gateways)
                categoryMine.addItem(gatewayModel);
            List<Category<GatewayModel>> devs = new ArrayList<>();
            devs.add(categoryMine);
            // The adapter gets a list holding the single category; convert fills each row with the
            // gateway's name.
            listAdapter = new ListAdapter(getView(), (List) devs, R.layout.lv_item) {

                @Override
                public void convert(ViewHolder holder, Object obj) {
                    String item = ((GatewayModel) obj).name;
                    ((TextView)(holder.getView(R.id.tvItem))).setText(item);
                }

            };
            getView().setListAdapter(listAdapter);
            AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    GatewayModel item = (GatewayModel) listAdapter.getItem(position);
                    Intent intent = new Intent(getView(), GatewayInfoActivity.class);
                    // Only the gateway id is handed to the info screen, which looks the gateway up
                    // itself.
                    intent.putExtra("gatewayId", ((GatewayModel) item).id);
                    getView().startActivity(intent);
                }
            };

            getView().setOnItemClickListener(onItemClickListener);
        }
        notifyEmpty();
    }

    @Override
    public void refreshGateway() {
        EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanREFRESH_ROOMS"));
    }

    @Override
    public void initRefreshLayout() {

        PullToRefreshLayout.OnRefreshListener onRefreshListener = new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pulling with no current family does nothing.
                if (FamilyManager.getFamilyManager().getCurrentFamily() != null)
                    refreshGateway();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            }
        };
        getView().setOnRefreshListener(onRefreshListener);
    }

    @Override
    public void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    /**
     * Without a threadMode, EventBus delivers on the thread that posted the event.
     */
    @Subscribe
    public void onEventMainThread(EventMessage eventMessage) {

        if (eventMessage.getAction().equals("com.SmartHome.zhongnanGET_DEV_COMPLETE")) {
            // The category is cleared and refilled in place, so the adapter, which holds this same
            // object, sees the new gateways after notifyDataSetChanged.
            categoryMine.clearItem();
            FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
            for (GatewayModel gatewayModel : familyModel.gateways) {
                this.categoryMine.addItem(gatewayModel);
                // A uuid match opens that gateway and clears gatewayUuid, so each stored uuid
                // triggers one jump.
                if (gatewayModel.uuid.equals(SettingsManager.gatewayUuid)) {
                    Intent intent = new Intent(getView(), GatewayInfoActivity.class);
                    intent.putExtra("gatewayId", gatewayModel.id);
					if (needJump2GatewayInfo) {
						intent.putExtra("checkUpdate", true);
						needJump2GatewayInfo = false;
					}
                    getView().startActivity(intent);
                    SettingsManager.gatewayUuid = null;
                }
            }
            listAdapter.notifyDataSetChanged();
            notifyEmpty();
            (getView()).refreshDone();

        }
    }

    @Override
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void notifyEmpty() {
        // A count of 1 is treated as having no gateways.
        if (categoryMine.getCount() == 1) {
            getView().showEmpty();
        } else {
            getView().hideEmpty();
        }
    }

    // List position of the gateway passed in the intent; the +1 skips the category header
    private int getIndex() {
        Intent intent = getView().getIntent();
        int gatewayId = intent.getIntExtra("gatewayId", 0);
        int index = 0;
        // With no gatewayId extra (default 0) the position is 0, the top of the list.
        if (gatewayId == 0) {
            return index;
        }
        int count = 0;
        for (GatewayModel gatewayModel : this.categoryMine.mList) {
            if (gatewayModel.id == gatewayId) {
                count = categoryMine.mList.indexOf(gatewayModel) + 1;
                break;
            } else {
                count += categoryMine.getCount();
            }
        }
        return count;
    }

    @Override
    public void checkIntent() {
        // Two delayed runs, a smooth scroll at 100 ms and a direct selection at 300 ms, each
        // recompute the index from the intent.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                getView().lvGateway.smoothScrollToPosition(getIndex());
            }
        }, 100);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                getView().lvGateway.setSelection(getIndex());
            }
        }, 300);
    }
}

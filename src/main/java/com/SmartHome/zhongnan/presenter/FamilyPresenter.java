/*
 * Backs the family list screen. It splits FamilyManager's familyList into two sections, families
 * the user owns and families owned by others, and shows both through one ListAdapter. Refresh is
 * driven by events: a pull posts REFRESH_FAMILY, and when a GET_FAMILY_COMPLETE message arrives
 * the sections are refilled, the adapter notified and the spinner stopped. initFamily must run
 * before the other methods, which use the sections and adapter it creates, and registerEventBus
 * and unregisterEventBus must be called in pairs.
 */
package com.SmartHome.zhongnan.presenter;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.ListAdapter;
import com.SmartHome.zhongnan.adapter.ViewHolder;
import com.SmartHome.zhongnan.contract.FamilyContract;
import com.SmartHome.zhongnan.model.FamilyModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.util.Category;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.view.Activity.FamilyActivity;
import com.SmartHome.zhongnan.view.Activity.FamilyInfoActivity;
import com.SmartHome.zhongnan.widget.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FamilyPresenter extends BasePresenter implements FamilyContract.Presenter {

    private Category<FamilyModel> myFamily;
    private Category<FamilyModel> othersFamily;
    /**
     * Created in initFamily; initOnItemClickListener reads rows from it to find the tapped family.
     */
    public ListAdapter familyAdapter;

    @Override
    public FamilyActivity getView() {
        return (FamilyActivity) super.getView();
    }

    @Override
    public void initFamily() {
        myFamily = new Category<>(getView().getString(R.string.my_family));
        othersFamily = new Category<>(getView().getString(R.string.others_family));
        //在这里加载数据
        for (FamilyModel family : FamilyManager.getFamilyManager().familyList) {
            // isMyFamily alone decides the section; every family lands in exactly one of the two.
            if (family.isMyFamily) {
                myFamily.addItem(family);
            }else {
                othersFamily.addItem(family);
            }
        }
        // The order added here is the order the sections appear: own families first, then others.
        List adapterList = new ArrayList();
        adapterList.add(myFamily);
        adapterList.add(othersFamily);

        familyAdapter = new ListAdapter(getView(), adapterList, R.layout.lv_item) {
            @Override
            public void convert(ViewHolder holder, Object object) {
                ImageView ivImg = (ImageView) holder.getView(R.id.ivImg);
                ivImg.setImageResource(R.mipmap.iv_family);
                TextView tvItem = (TextView) holder.getView(R.id.tvItem);
                FamilyModel model = (FamilyModel) object;
                tvItem.setText(model.name);
            }
        };
        getView().lvFamily.setAdapter(familyAdapter);
        // This listener does nothing. initOnItemClickListener installs the one that opens the
        // details page and replaces it, so it has to be called after initFamily.
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        };
        getView().lvFamily.setOnItemClickListener(listener);
        //根据列表是否为空显示/隐藏页面
        notifyEmpty();
    }

    @Override
    public void initRefreshListener() {
        PullToRefreshLayout.OnRefreshListener listener = new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Only posts the event; the pull spinner keeps turning until a GET_FAMILY_COMPLETE
                // message reaches onEventMainThread, which calls refreshDone.
                refresh();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            }
        };
        getView().layoutRefresh.setOnRefreshListener(listener);
    }

    @Override
    public void refresh() {
        //刷新数据
        EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanREFRESH_FAMILY"));
    }

    @Override
    public void registerEventBus() {
        // EventBus throws if the same presenter is registered twice without unregistering in
        // between.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEventMainThread(final EventMessage msg) {
        if (msg.getAction().equals("com.SmartHome.zhongnanGET_FAMILY_COMPLETE")) {
            // Both sections are cleared first; otherwise each refresh would append every family
            // again.
            myFamily.clearItem();
            othersFamily.clearItem();
            //数据更新完成
            for (FamilyModel family : FamilyManager.getFamilyManager().familyList) {
                if (family.isMyFamily) {
                    myFamily.addItem(family);
                }else {
                    othersFamily.addItem(family);
                }
            }
            familyAdapter.notifyDataSetChanged();
            getView().refreshDone();
            //根据列表是否为空显示/隐藏页面
            notifyEmpty();
        }
    }

    @Override
    public void initOnItemClickListener() {
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the family id travels to the details page, where FamilyInfoPresenter looks
                // the family up again in familyList.
                FamilyModel model = (FamilyModel) familyAdapter.getItem(position);
                //点击进入家庭详情页面
                Intent intent = new Intent(getView(), FamilyInfoActivity.class);
                intent.putExtra("familyId", model.id);
                getView().startActivity(intent);
            }
        };
        getView().lvFamily.setOnItemClickListener(listener);
    }

    @Override
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void notifyEmpty() {
        // For example, 0 own plus 0 other families gives 0 and the empty page is shown; one family
        // in either section hides it.
        if ((myFamily.getCount() + othersFamily.getCount()) < 1) {
            getView().showEmpty();
        } else {
            getView().hideEmpty();
        }
    }
}

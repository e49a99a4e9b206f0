/*
 * Defines the gateway-details screen as a passive View and a Presenter that does the work. The
 * View only takes display values, edit-button and refresh toggles, and online/offline state. The
 * Presenter fetches, refreshes, renames, restarts and deletes the gateway, and pushes each result
 * back through the View setters. clearListener is the only teardown counterpart to the two
 * set...Listener members.
 */
package com.SmartHome.zhongnan.contract;

public interface GatewayInfoContract {
    interface View {

        void setGatewayName(String name);

        void setGatewayUuid(String UUID);

        void setGatewayMac(String MAC);

        void setGatewayRouterMac(String routerMac);

        void setGatewaySoftwareVer(String version);

        void setGatewayHardwareVer(String version);

        /**
         * Takes a count, not an address, so the caller passes how many bound IPs there are.
         */
        void setBindIp(int count);

        //显示编辑按钮
        void showEditName();

        //隐藏编辑按钮
        void hideEditName();

        //开始刷新
        void startRefresh();

        //模拟点击刷新
        void showGuide();

        //结束刷新
        void endRefresh();

        //网关上线
        void gatewayOnline();

        //网关下线
        void gatewayOffline();
    }

    interface Presenter {
        void getGateway();//初始化页面数据

        //获取网关数据
        void getGatewaySoftware(int type);

        void autoCheckUpdate();

        void refreshGatewayInfo();

        void editName();

        void notifyGatewayNetChanged();

        void setOnGatewayNetChangeListener();

        void btnRemoveGateway();

        /**
         * Takes one key and one value, so each call names a single field and its new value as
         * strings.
         */
        void updateGateway(String key, String value);

        void restartGateway();

        void setDeleteListener();

        void deleteGateway();

        void clearListener();
    }
}

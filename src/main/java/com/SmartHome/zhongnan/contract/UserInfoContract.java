/*
 * Pairs a View that shows the avatar from bytes with a Presenter that edits the image, nickname,
 * email and sex.
 */
package com.SmartHome.zhongnan.contract;

public interface UserInfoContract {
    /**
     * The nested View type here is named in lower case, view, unlike the other contracts.
     */
    interface view {
        void setUserHead( byte[] head);
    }

    interface Presenter {
       void modifyImg();
       void modifyNickNmae();
       void modifyEmail();
       void modifySex();
    }

}

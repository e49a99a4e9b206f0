/*
 * Models phone registration. The View exposes the typed phone, password, confirmation and code,
 * and a setter for each field's error. The Presenter sends the validation code, then submits it
 * with the form values.
 */
package com.SmartHome.zhongnan.contract;

public interface RegisterContract {
    interface View {
        String getTel();

        String getPassword();

        String getConfirmPassword();

        String getValidationCode();

        void setTelError(String error);

        void setPasswordError(String error);

        void setConfirmPassError(String error);

        void setValidationCodeError(String error);

        /**
         * Between disableValidation and enableValidation, setValidateTime is the only member that
         * gives the View a changing int to show.
         */
        void disableValidation();

        void enableValidation();

        void setValidateTime(int time);
    }

    interface Presenter {
        void sendValidationCode();

        void submitValidationCode();
    }
}

/*
 * Password reset contract: the presenter reads the username, validation code and both new
 * passwords from the view, and sets or clears an error message for each field. It sends a
 * validation code, resets the password, and can move the view to its next step.
 */
package com.SmartHome.zhongnan.contract;

public interface ForgetPassContract {
    interface View{
        void clearNewPassErorr();
        void clearConfirmPassError();
        void clearTelError();
        void clearValidationCodeError();
        String getNewPassword();
        String getConfirmNewPassword();
        String getUsername();
        String getValidationCode();
        void setNewPassError(String newPassError);
        void setConfirmPassError(String confirmPassError);
        void setTelError(String telError);
        void setValidationError(String validationError);
        void nextStep();
    }

    interface Presenter{
        void sendValidationCode();
        void forgetPass();
    }
}

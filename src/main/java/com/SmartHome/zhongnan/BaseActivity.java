/*
 * Base for the app's screens: each activity adds itself to ActivityManager on create, removes
 * itself on destroy, and can bind a presenter and show loading dialogs, toasts and input dialogs.
 * showLoading, hideLoading and the toasts post their work with runOnUiThread, so they may be
 * called from any thread. The one MProgressDialog is created on first use and reused, and
 * progressCount counts showLoading calls since the last hide. showLoading(int) arms a single
 * shared hideRunnable on the activity's handler, so a later timed call replaces an earlier timeout
 * instead of adding a second one.
 */
package com.SmartHome.zhongnan;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.SmartHome.zhongnan.util.Manager.ActivityManager;
import com.SmartHome.zhongnan.widget.ImputDialog;
import com.SmartHome.zhongnan.widget.MProgressDialog;

/**
 * 所有Activity的基类：绑定Presenter，提供加载框、Toast和输入框
 */
public class BaseActivity extends Activity {
    /**
     * Only returned by getPresenter; setPresenter also attaches this activity as the presenter's
     * view.
     */
    private BasePresenter presenter;
    private MProgressDialog progressDialog;
    // 正在显示的加载框次数，退出登录前要等它为0
    private int progressCount = 0;
    /**
     * Created with the activity, so hideRunnable runs on the thread that built it, the main thread
     * for activities.
     */
    private Handler handler = new Handler();
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideLoading();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks this activity current at once; MyApp's lifecycle callbacks also set it on create
        // and resume.
        ActivityManager.getActivityManager().setCurrentActivity(this);
        ActivityManager.getActivityManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityManager.getActivityManager().removeActivity(this);
        // Drops a pending timed hide so it cannot run after this activity is gone.
        handler.removeCallbacks(hideRunnable);
        // Dismissing here keeps a showing dialog from staying attached to a destroyed activity.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroy();
    }

    public void setPresenter(BasePresenter presenter) {
        this.presenter = presenter;
        // After this call the presenter reaches this activity through getView.
        presenter.attachView(this);
    }

    public BasePresenter getPresenter() {
        return presenter;
    }

    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Once the activity is finishing, no dialog is shown and nothing is counted.
                if (isFinishing())
                    return;
                if (progressDialog == null)
                    progressDialog = new MProgressDialog(BaseActivity.this);
                // Counts every call, even when the dialog is already up: three calls leave 3 with
                // one dialog on screen.
                progressCount++;
                if (!progressDialog.isShowing())
                    progressDialog.show();
            }
        });
    }

    /**
     * 显示加载框，超过ms毫秒自动关闭
     */
    public void showLoading(int ms) {
        showLoading();
        // Removing first keeps one timer: showLoading(5000) then showLoading(2000) hides 2000 ms
        // after the second call.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, ms);
    }

    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Resets to 0 however many shows came before, so one hide ends all of them.
                progressCount = 0;
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });
    }

    /**
     * Not posted to the UI thread, so when read off it the value can lag a pending show or hide.
     */
    public int getProgressCount() {
        return progressCount;
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showToast(final String text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public void showLongToast(int resId) {
        showLongToast(getString(resId));
    }

    public void showLongToast(final String text) {
        toast(text, Toast.LENGTH_LONG);
    }

    private void toast(final String text, final int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread because of the runOnUiThread wrapper, so background
                // callers can show toasts.
                Toast.makeText(BaseActivity.this, text, duration).show();
            }
        });
    }

    /**
     * 弹出输入框，点确定时把输入的内容交给listener
     */
    public void showInputDialog(ImputDialog.MyInputClickListner listener, int title, int hint, String defaultText, int ok, int cancel) {
        // All four resource ids are resolved before the dialog is built; defaultText is passed
        // through as given.
        new ImputDialog(this, getString(title), getString(hint), defaultText, getString(ok), getString(cancel), listener).show();
    }

    /**
     * 联动设置的页面，设置完成后一起关闭
     */
    public void addLinkageActivity(Activity activity) {
        ActivityManager.getActivityManager().addLinkageActivity(activity);
    }
}

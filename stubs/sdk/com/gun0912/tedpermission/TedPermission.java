// Stand-in for TedPermission 2.x's TedPermission (checks a set of runtime permissions).
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Asks the user nothing: check grants what the host has already granted. Each permission is
 * checked with Context.checkSelfPermission; the listener gets onPermissionGranted when all are
 * granted, else onPermissionDenied with those that are not, and the denied message is shown.
 */
public class TedPermission {
    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PermissionListener listener;
        private String deniedMessage;
        private String[] permissions = new String[0];

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setDeniedMessage(String deniedMessage) {
            this.deniedMessage = deniedMessage;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public void check() {
            ArrayList<String> denied = new ArrayList<>();
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
            if (listener == null) return;
            if (denied.isEmpty()) {
                listener.onPermissionGranted();
            } else {
                if (!TextUtils.isEmpty(deniedMessage)) {
                    Toast.makeText(context, deniedMessage, Toast.LENGTH_LONG).show();
                }
                listener.onPermissionDenied(denied);
            }
        }
    }
}

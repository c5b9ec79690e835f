// Stand-in for gun0912:tedpermission-rx1 (not served): a small working replacement written from this app's
// calls (ProfiloFragment), on rxjava 1.x. request() checks the permissions when subscribed: granted if all are;
// otherwise the denied message is shown in a dialog.
package com.tedpark.tedpermission.rx1;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import rx.Observable;

public class TedRxPermission {

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {

        private final Context context;
        private String deniedMessage;
        private String[] permissions = new String[0];

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setDeniedMessage(String deniedMessage) {
            this.deniedMessage = deniedMessage;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Observable<TedPermissionResult> request() {
            // This only checks the permissions; TedPermission also asks the user for the missing
            // ones before reporting.
            return Observable.fromCallable(() -> {
                boolean concessi = true;
                for (String permesso : permissions) {
                    if (ContextCompat.checkSelfPermission(context, permesso) != PackageManager.PERMISSION_GRANTED) concessi = false;
                }
                if (!concessi && deniedMessage != null) {
                    new AlertDialog.Builder(context).setMessage(deniedMessage).setPositiveButton(android.R.string.ok, null).show();
                }
                return new TedPermissionResult(concessi);
            });
        }
    }
}

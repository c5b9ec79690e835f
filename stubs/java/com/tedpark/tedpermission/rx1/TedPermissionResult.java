// Stand-in for gun0912:tedpermission-rx1 (not served): a small working replacement written from this app's
// calls (ProfiloFragment). The outcome of TedRxPermission's request().
package com.tedpark.tedpermission.rx1;

public class TedPermissionResult {

    private final boolean granted;

    TedPermissionResult(boolean granted) {
        this.granted = granted;
    }

    public boolean isGranted() {
        return granted;
    }
}

// Stand-in for TedPermission's own screen (the library is not served): shows the rationale, asks the
// system for the missing permissions and hands the answer to the waiting TedPermission; on a denial
// it shows the denied message.
package com.gun0912.tedpermission;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class TedPermissionActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";
    private static final int REQUEST_CODE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TedPermission request = TedPermission.pending;
        if (request != null && request.rationaleMessage != null) {
            Toast.makeText(this, request.rationaleMessage, Toast.LENGTH_LONG).show();
        }
        requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        TedPermission request = TedPermission.pending;
        TedPermission.pending = null;
        if (request != null && request.deliver(permissions, grantResults) && request.deniedMessage != null) {
            Toast.makeText(this, request.deniedMessage, Toast.LENGTH_LONG).show();
        }
        finish();
    }
}

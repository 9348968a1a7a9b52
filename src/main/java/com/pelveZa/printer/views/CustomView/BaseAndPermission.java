/*
 * A base activity that gates work behind runtime permissions. requestPermission either runs the
 * callback at once or stores it with a rationale and asks the system. onRequestPermissionsResult
 * later runs or drops the stored callback. Only one request is tracked at a time, so a second call
 * before the answer arrives replaces the first callback and rationale.
 */
package com.pelveZa.printer.views.CustomView;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Base activity of the app's screens, with a runtime permission request.
 */
public class BaseAndPermission extends AppCompatActivity {

    public interface PermissionCallback {
        void onGranted();
    }

    /**
     * Ties the system's answer to this request; results with other codes are left to super.
     */
    private static final int PERMISSION_REQUEST = 0x501;

    private PermissionCallback permissionCallback;

    private String permissionRationale;

    /**
     * Runs callback at once when every permission is held; otherwise asks for them and runs it
     * once all are granted. A refusal shows the rationale.
     */
    public void requestPermission(Activity activity, String[] permissions, String rationale, PermissionCallback callback) {
        boolean granted = true;
        for (String permission : permissions) {
            // granted stays true only if every permission is held. An empty array counts as
            // granted, so the callback runs at once.
            granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onGranted();
            return;
        }
        permissionCallback = callback;
        permissionRationale = rationale;
        // The answer is delivered to the activity passed in, so callers must pass this activity
        // for the stored callback to run.
        ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST || permissionCallback == null) {
            return;
        }
        // The callback is cleared before it runs, so a repeated or stale answer cannot run it a
        // second time.
        PermissionCallback callback = permissionCallback;
        permissionCallback = null;
        // A single refusal shows the rationale and drops the callback.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, permissionRationale, Toast.LENGTH_LONG).show();
                return;
            }
        }
        // An empty result, as when the request is interrupted, runs nothing.
        if (grantResults.length > 0) {
            callback.onGranted();
        }
    }
}

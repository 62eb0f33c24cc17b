package com.talnolin.toolbox.base;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.common.base.utils.PermissionUtils;

/**
 * Base of the app's screens. Runtime permissions are asked for here; one request is pending at a
 * time, and a new one replaces the pending one's answer.
 */
public class BaseActivity extends AppCompatActivity {

    protected interface PermissionResultListener {
        void onResult(boolean granted);
    }

    private PermissionResultListener permissionResultListener;

    /**
     * Calls back onGranted at once when all are granted. Otherwise, if the user refused before,
     * calls onRationale and shows title and tip first; Cancel there counts as denied.
     */
    public void checkPermissions(String title, String tip, PermissionUtils.Callback callback, String... permissions) {
        askWithRationale(title, tip, () -> callback.onRationale(new PermissionUtils.Result(permissions)),
                callback::onGranted, callback::onDenied, permissions);
    }

    /**
     * The shared form of the requests whose callback has a rationale step: onGranted at once when
     * all are granted; otherwise, if the user refused before, onRationale, then title and tip with
     * Cancel counting as denied; then the platform asks.
     */
    protected void askWithRationale(String title, String tip, Runnable onRationale, Runnable onGranted,
                                    Runnable onDenied, String... permissions) {
        if (PermissionUtils.hasPermissions(this, permissions)) {
            onGranted.run();
            return;
        }
        PermissionResultListener listener = granted -> {
            if (granted) {
                onGranted.run();
            } else {
                onDenied.run();
            }
        };
        if (PermissionUtils.shouldShowRationale(this, permissions)) {
            onRationale.run();
            PermissionUtils.showRationale(this, title, tip,
                    (dialog, which) -> askPermissions(listener, permissions),
                    (dialog, which) -> onDenied.run());
            return;
        }
        askPermissions(listener, permissions);
    }

    /**
     * Asks the platform; the listener hears whether all were granted.
     */
    protected void askPermissions(PermissionResultListener listener, String... permissions) {
        permissionResultListener = listener;
        ActivityCompat.requestPermissions(this, permissions, PermissionUtils.REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PermissionUtils.REQUEST_CODE || permissionResultListener == null) return;
        PermissionResultListener listener = permissionResultListener;
        permissionResultListener = null;
        listener.onResult(PermissionUtils.allGranted(grantResults));
    }
}

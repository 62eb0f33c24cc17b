package com.common.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talnolin.model.Constants;

/**
 * Checks runtime permissions and holds the callbacks of the base activities' requests:
 * PermissionCallback for BaseActivity2.requestPermission, Callback for
 * BaseActivity.checkPermissions; PermissionHelper holds the one of requestPermissionsWithTip.
 */
public class PermissionUtils {
    /**
     * Request code of every permission request the base activities make.
     */
    public static final int REQUEST_CODE = Constants.REQUEST_CODE_PERMISSION_STORAGE;

    public interface PermissionCallback {
        /**
         * Called before the title and tip are shown, when the user refused before.
         */
        void onRationale();

        void onGranted();

        void onDenied(@Nullable PermissionDenied permissionDenied);
    }

    public interface Callback {
        /**
         * Called before the title and tip are shown, when the user refused before.
         */
        void onRationale(@Nullable Result result);

        void onGranted();

        void onDenied();
    }

    /**
     * The permissions that were asked for and not all granted.
     */
    public static class PermissionDenied {
        public final String[] permissions;

        public PermissionDenied(String[] permissions) {
            this.permissions = permissions;
        }
    }

    /**
     * The permissions a rationale is shown for.
     */
    public static class Result {
        public final String[] permissions;

        public Result(String[] permissions) {
            this.permissions = permissions;
        }
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the user refused one of the permissions before without choosing not to be asked
     * again.
     */
    public static boolean shouldShowRationale(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty result, from a cancelled request, counts as denied.
     */
    public static boolean allGranted(int[] grantResults) {
        if (grantResults.length == 0) return false;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /**
     * Shows the title and tip; OK runs onConfirm, Cancel runs onCancel.
     */
    public static void showRationale(Context context, String title, String tip,
                                     DialogInterface.OnClickListener onConfirm,
                                     DialogInterface.OnClickListener onCancel) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(tip)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, onConfirm)
                .setNegativeButton(android.R.string.cancel, onCancel)
                .show();
    }
}

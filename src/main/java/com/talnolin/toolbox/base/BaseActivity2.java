package com.talnolin.toolbox.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.common.base.utils.PermissionHelper;
import com.common.base.utils.PermissionUtils;

/**
 * A screen that sets its content view from getLayoutId and then runs init, both in onCreate.
 */
public abstract class BaseActivity2 extends BaseActivity {

    protected abstract int getLayoutId();

    protected abstract void init();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        init();
    }

    /**
     * Calls back onGranted at once when all are granted. Otherwise, if the user refused before,
     * calls onRationale and shows title and tip first; Cancel there counts as denied.
     */
    public void requestPermission(String title, String tip, PermissionUtils.PermissionCallback callback, String... permissions) {
        askWithRationale(title, tip, callback::onRationale, callback::onGranted,
                () -> callback.onDenied(new PermissionUtils.PermissionDenied(permissions)), permissions);
    }

    /**
     * Calls back onGranted at once when all are granted. Otherwise, if the user refused before,
     * shows title and tip first; Cancel there counts as denied. A refusal where the user chose
     * not to be asked again calls onNeverAsk, any other refusal onDenied.
     */
    public void requestPermissionsWithTip(String title, String tip, PermissionHelper.PermissionCallback callback, String... permissions) {
        askWithRationale(title, tip, () -> { }, callback::onGranted, () -> {
            if (PermissionUtils.shouldShowRationale(this, permissions)) {
                callback.onDenied(new PermissionHelper.PermissionRequest(permissions));
            } else {
                callback.onNeverAsk();
            }
        }, permissions);
    }
}

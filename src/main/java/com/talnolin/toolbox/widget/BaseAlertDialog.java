/*
 * AlertDialog subclass whose protected constructor lets only subclasses or this package create it;
 * its setMessage and setView overrides pass straight through to AlertDialog.
 */
package com.talnolin.toolbox.widget;

import androidx.annotation.NonNull;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public class BaseAlertDialog extends AlertDialog {
    protected BaseAlertDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void setMessage(CharSequence message) {
        super.setMessage(message);
    }

    @Override
    public void setView(View view) {
        super.setView(view);
    }

}

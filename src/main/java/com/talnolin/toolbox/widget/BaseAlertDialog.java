package com.talnolin.toolbox.widget;

import base.annotation.NonNullArg;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Only subclasses can create it, through the protected constructor.
 */
public class BaseAlertDialog extends AlertDialog {
    protected BaseAlertDialog(@NonNullArg Context context) {
        super(context);
    }

    /**
     * Pass-through override; its behaviour is exactly that of the superclass.
     */
    @Override
    public void t(CharSequence message) {
        super.t(message);
    }

    @Override
    public void u(View view) {
        super.u(view);
    }

}

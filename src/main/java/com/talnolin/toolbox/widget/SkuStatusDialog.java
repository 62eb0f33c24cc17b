/*
 * Alert dialog showing a description and one action button, with a close icon that dismisses it.
 * The constructor inflates and binds the views, sets them as content and calls create(). setDesc
 * and setAction can therefore be chained right after construction to fill in the text, background
 * and click listener.
 */
package com.talnolin.toolbox.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talnolin.toolbox.R;

public class SkuStatusDialog extends AlertDialog {
    private TextView descText;
    private View contentView;
    private Button actionButton;
    private ImageView closeIcon;

    /**
     * Replaces the button's text, background resource and listener; nothing here dismisses the
     * dialog on click, so the listener must close it if needed.
     */
    public SkuStatusDialog setAction(String text, int bgRes, View.OnClickListener listener) {
        actionButton.setText(text);
        actionButton.setBackgroundResource(bgRes);
        actionButton.setOnClickListener(listener);
        return this;
    }

    public SkuStatusDialog setDesc(String text) {
        descText.setText(text);
        return this;
    }

    public SkuStatusDialog(Context context) {
        super(context);

        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_sku_status, null, false);
        descText = contentView.findViewById(R.id.tv_sku_status_desc);
        actionButton = contentView.findViewById(R.id.btn_sku_status_action);
        closeIcon = contentView.findViewById(R.id.ic_sku_status_close);

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setView(contentView);
        create();
    }
}

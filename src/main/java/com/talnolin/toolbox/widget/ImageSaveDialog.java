/*
 * Shows a bitmap preview in an alert dialog with save and cancel buttons; save writes the bitmap
 * to the gallery through ImageStore, shows a toast and dismisses. Calls must run in order: build()
 * creates the ImageView and the dialog, setBitmap() fills the view and show() displays it. Calling
 * setBitmap before build throws because imageView is still null.
 */
package com.talnolin.toolbox.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.common.base.utils.DisplayUtils;
import com.common.base.utils.ImageStore;
import com.common.base.utils.ToastUtils;

import com.talnolin.toolbox.R;

public class ImageSaveDialog {

    private Bitmap bitmap;

    private ImageView imageView;

    private Context context;

    private AlertDialog dialog;

    private ImageSaveDialog host;

    public ImageSaveDialog(Context context) {
        this.context = context;
    }

    public ImageSaveDialog build() {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        dialog = new AlertDialog.Builder(context)
                .setView(imageView)
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Saves whichever bitmap was last passed to setBitmap at the moment of the
                        // click.
                        ImageStore.saveToGallery(context, "pudding", bitmap);
                        ToastUtils.show(context.getResources().getString(R.string.text_image_save_to_gallery_can_share));
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create();

        return this;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
    }

    public void show() {
        // Does nothing until build() has created the dialog.
        if (dialog == null) return;
        dialog.show();

        // Applied after dialog.show(), once the dialog has placed the view in its layout; the
        // preview is fixed at 128 by 128 dp and centered horizontally.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                DisplayUtils.dp2px(context, 128),
                DisplayUtils.dp2px(context, 128)
        );
        params.gravity = Gravity.CENTER_HORIZONTAL;
        imageView.setLayoutParams(params);
    }
}

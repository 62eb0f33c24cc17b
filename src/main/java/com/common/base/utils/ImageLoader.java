package com.common.base.utils;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Loads an image URL into a Fresco view. Fresco must be initialized first, from the Application.
 */
public class ImageLoader {

    /**
     * A null URL clears the view to its placeholder.
     */
    public static void load(SimpleDraweeView view, String url) {
        view.setImageURI(url);
    }

    public static void loadImage(SimpleDraweeView view, String url) {
        load(view, url);
    }
}

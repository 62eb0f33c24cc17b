/*
 * Clickable span that draws its text in a fixed colour without an underline; its own onClick does
 * nothing, so callers override it to act.
 */
package com.talnolin.toolbox.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.common.base.utils.ColorUtils;

public class LinkSpan extends ClickableSpan {
    @Override
    public void onClick(View widget) {

    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ColorUtils.parseColor("#ae3935"));
        ds.setUnderlineText(false);
    }
}

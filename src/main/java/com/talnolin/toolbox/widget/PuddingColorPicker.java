/*
 * Shows a colour swatch with overlay images for four named states: empty, picking, picked and
 * selected. applyState maps a name to a code and sets which overlays are visible. setPickedColor
 * tints the main image's shape background, stores the colour and switches to picked. Construction
 * inflates the layout and starts in the empty state.
 */
package com.talnolin.toolbox.widget;

import androidx.annotation.Nullable;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talnolin.toolbox.R;

public class PuddingColorPicker extends LinearLayout {
    private Context context;

    /**
     * Starts at 0 and is overwritten by setPickedColor with the picked colour value, so after a
     * pick it holds a colour, not a state code.
     */
    private int state = 0;
    private boolean active = true;

    private ImageView mainImage, pickingImage, selectedImage, emptyImage;

    private String stateName = "empty";

    private void initViews() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.widget_pudding_color_picker, null, false);
        mainImage = contentView.findViewById(R.id.iv_pudding_color_picker_main);
        pickingImage = contentView.findViewById(R.id.iv_pudding_color_picker_picking);
        selectedImage = contentView.findViewById(R.id.iv_pudding_color_picker_selected);
        emptyImage = contentView.findViewById(R.id.iv_pudding_color_picker_empty);
        addView(contentView);
        applyState("empty");
    }

    /**
     * Any name other than the four known ones leaves stateCode at -1, which matches no case, so
     * the overlays keep their visibility while stateName is still replaced. mainImage is never
     * hidden here.
     */
    public void applyState(String stateName) {
        this.stateName = stateName;
        int stateCode = -1;
        switch (stateName) {
            case "empty":
                stateCode = 0;
                break;
            case "picking":
                stateCode = 1;
                break;
            case "picked":
                stateCode = 2;
                break;
            case "selected":
                stateCode = 3;
                break;
        }
        switch (stateCode) {
            case 0:
                pickingImage.setVisibility(GONE);
                selectedImage.setVisibility(GONE);
                emptyImage.setVisibility(VISIBLE);
                break;
            case 1:
                pickingImage.setVisibility(VISIBLE);
                selectedImage.setVisibility(GONE);
                emptyImage.setVisibility(GONE);
                break;
            // Picked hides all three overlays, so only the tinted main image shows.
            case 2:
                pickingImage.setVisibility(GONE);
                selectedImage.setVisibility(GONE);
                emptyImage.setVisibility(GONE);
                break;
            case 3:
                pickingImage.setVisibility(GONE);
                selectedImage.setVisibility(VISIBLE);
                emptyImage.setVisibility(GONE);
                break;
        }
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getStateName() {
        return stateName;
    }

    /**
     * Only stores the name; unlike applyState it changes no view.
     */
    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public void setPickedColor(int picked) {
        // Assumes the main image background is a GradientDrawable; mutate() gives this view its
        // own drawable state, so the colour change does not reach other views sharing the
        // resource.
        GradientDrawable shapeDrawable = (GradientDrawable)mainImage.getBackground();
        shapeDrawable.mutate();
        shapeDrawable.setColor(picked);
        state = picked;
        applyState("picked");
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public PuddingColorPicker(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public PuddingColorPicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }
}

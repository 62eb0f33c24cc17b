/*
 * Displays one control mode as an icon and a name, with three sub-mode radio buttons in a
 * RadioGroup. Each constructor inflates the layout and binds the views. Callers then set the mode
 * info and give each sub-mode button its label and click listener. clearSubModes clears the
 * checked button through the group.
 */
package com.talnolin.toolbox.widget;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talnolin.toolbox.R;

public class PuddingControlModeItem extends FrameLayout {
    private ImageView iconImage;
    private TextView nameText;
    private RadioGroup subModeGroup;
    private RadioButton subModeOne, subModeTwo, subModeThree;
    private Context context;
    public void clearSubModes() {
        subModeGroup.clearCheck();
    }
    public void setModeInfo(String name, int resId) {
        nameText.setText(name);
        iconImage.setImageResource(resId);
    }
    /**
     * Each of the three setters replaces any earlier listener on its own button; a button never
     * set keeps whatever text the layout gave it and has no listener from this class.
     */
    public void setSubModeOne(String name, OnClickListener listener) {
        subModeOne.setText(name);
        subModeOne.setOnClickListener(listener);
    }
    public void setSubModeTwo(String name, OnClickListener listener) {
        subModeTwo.setText(name);
        subModeTwo.setOnClickListener(listener);
    }
    public void setSubModeThree(String name, OnClickListener listener) {
        subModeThree.setText(name);
        subModeThree.setOnClickListener(listener);
    }
    private void initViews() {
        // Inflated without a parent and then added with addView, so the root's layout attributes
        // are ignored and the content gets this FrameLayout's default params.
        View contentView = LayoutInflater.from(context).inflate(R.layout.ly_pudding_control_mode_item, null, false);

        iconImage = contentView.findViewById(R.id.iv_pudding_control_mode_image);
        nameText = contentView.findViewById(R.id.tv_pudding_control_mode_name);
        subModeGroup = contentView.findViewById(R.id.rg_pudding_control_sub_mode);
        subModeOne = contentView.findViewById(R.id.rb_pudding_control_sub_mode_one);
        subModeTwo = contentView.findViewById(R.id.rb_pudding_control_sub_mode_two);
        subModeThree = contentView.findViewById(R.id.rb_pudding_control_sub_mode_three);

        addView(contentView);
    }

    public PuddingControlModeItem(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public PuddingControlModeItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }
}

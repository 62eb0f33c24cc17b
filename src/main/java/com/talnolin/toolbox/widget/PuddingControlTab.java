/*
 * A tab made of a label and an underline view. Selecting shows the line and switches the label
 * between two colours. isTabSelected reads the line's visibility back, so the selected state lives
 * in the views themselves.
 */
package com.talnolin.toolbox.widget;

import androidx.annotation.Nullable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnolin.toolbox.R;

public class PuddingControlTab extends LinearLayout {
    private TextView textView;
    private View lineView;
    private Context context;
    public void setTabText(String name) {
        textView.setText(name);
    }
    /**
     * Selected uses newsGray and shows the line; unselected uses homeGray and hides the line with
     * GONE, which also frees its space.
     */
    public void setTabSelected(boolean selected) {
        textView.setTextColor(selected ?
                        context.getResources().getColor(R.color.newsGray) :
                        context.getResources().getColor(R.color.homeGray));
        lineView.setVisibility(selected ? VISIBLE : GONE);
    }
    /**
     * True only while the line is VISIBLE, which only setTabSelected(true) sets in this class.
     */
    public boolean isTabSelected() { return lineView.getVisibility() == VISIBLE; }
    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.widget_pudding_control_tab, null, false);
        textView = view.findViewById(R.id.tv_pudding_control_tab_text);
        lineView = view.findViewById(R.id.v_pudding_control_tab_line);

        // Centers the inflated content horizontally inside this LinearLayout.
        setGravity(Gravity.CENTER_HORIZONTAL);
        addView(view);
    }

    public PuddingControlTab(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public PuddingControlTab(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }
}

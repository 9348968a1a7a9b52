/*
 * A RelativeLayout header bar that builds its own children in code: a button pinned to the start
 * edge, a button pinned to the end edge, and a bold title centred in the bar. The constructor
 * reads the text, colours and size from the TopBar styleable attributes, then creates and adds the
 * three views. Clicks on either button go to the single OnTopBarClickListener stored by
 * setOnClickTopBar, so it must be set before a button can be tapped. Callers can later change the
 * right button's text and the title through the setters.
 */
package com.pelveZa.printer.views.CustomView;

import com.pelveZa.printer.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TopBar extends RelativeLayout {

    private Button leftButton, rightButton;

    private TextView titleView;

    private int leftTextColor;

    private Drawable leftBackground;

    private String leftText;

    private int rightTextColor;

    private Drawable rightBackground;

    private String rightText;

    private float textSize;

    private int titleTextColor;

    private String titleText;

    private LayoutParams leftParams, rightParams, titleParams;

    /**
     * Both button handlers read this field when a click happens, so a listener set after
     * construction still takes effect.
     */
    public OnTopBarClickListener clickListener;

    /**
     * onLeftClick fires for the start-edge button and onRightClick for the end-edge button.
     */
    public interface OnTopBarClickListener {
        void onRightClick();

        void onLeftClick();
    }

    public TopBar(Context context, AttributeSet attrs) {
        // Passes 0 as the default style attribute to the three-argument constructor, which is
        // where the child views get built.
        this(context, attrs, 0);
    }

    /**
     * Each call creates three new child views and adds them to this layout; the constructor runs
     * it once.
     */
    public void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TopBar);

        // Indices into the TopBar styleable attribute array
        leftTextColor = typedArray.getColor(2, 0);
        leftBackground = typedArray.getDrawable(0);
        leftText = typedArray.getString(1);

        rightTextColor = typedArray.getColor(5, 0);
        rightBackground = typedArray.getDrawable(3);
        rightText = typedArray.getString(4);

        // The size is read as a dimension in pixels, defaulting to 0, which is why setTextSize
        // below uses COMPLEX_UNIT_PX.
        textSize = typedArray.getDimension(8, 0);

        titleTextColor = typedArray.getColor(7, 0);
        titleText = typedArray.getString(6);

        // Recycled only after every read, because the TypedArray must not be used once it is
        // recycled.
        typedArray.recycle();

        leftButton = new Button(context);
        rightButton = new Button(context);
        titleView = new TextView(context);
        leftButton.setTextColor(leftTextColor);
        leftButton.setBackgroundColor(getResources().getColor(2131099648));
        leftButton.setText(leftText);
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        leftButton.getPaint().setFakeBoldText(false);
        leftButton.setAllCaps(false);

        TypedValue typedValue = new TypedValue();
        // Passing resolveRefs as true makes typedValue.resourceId hold the final resource, and
        // both buttons reuse that same value.
        getContext().getTheme().resolveAttribute(2130969395, typedValue, true);
        leftButton.setBackgroundResource(typedValue.resourceId);

        rightButton.setTextColor(rightTextColor);
        rightButton.setBackgroundColor(getResources().getColor(2131099648));
        rightButton.setText(rightText);
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        rightButton.getPaint().setFakeBoldText(false);
        rightButton.setAllCaps(false);

        rightButton.setBackgroundResource(typedValue.resourceId);

        titleView.setTextColor(titleTextColor);
        // Only the title uses fake bold; both buttons turn it off.
        titleView.getPaint().setFakeBoldText(true);
        titleView.setText(titleText);
        titleView.setGravity(Gravity.CENTER);

        setBackgroundColor(getResources().getColor(2131099648));

        // Each child fills the bar's height and wraps its own width, and the rules below place
        // them at the start, the end and the centre.
        leftParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);

        addView(leftButton, leftParams);

        rightParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);

        addView(rightButton, rightParams);

        titleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        addView(titleView, titleParams);

        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onLeftClick();
            }
        });

        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onRightClick();
            }
        });
    }

    /**
     * Looks up the right button's text in a string array resource by position, so index must lie
     * within that array's bounds.
     */
    public void setRightButtonStatus(int index) {
        String[] statusTexts = getResources().getStringArray(2130903088);
        rightButton.setText(statusTexts[index]);
    }

    public void setRightButtonText(String text) {
        rightButton.setText(text);
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public TopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(context,attrs);
    }

    public TextView getLightButton() {
        return rightButton;
    }

    /**
     * Button extends TextView, so the right button can be returned through this type without a
     * cast.
     */
    public TextView getRightButton() {
        return rightButton;
    }

    /**
     * Replaces any earlier listener, because the bar holds only one.
     */
    public void setOnClickTopBar(OnTopBarClickListener listener) {
        this.clickListener = listener;
    }
}

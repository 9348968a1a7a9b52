/*
 * Edits and prints a label: it loads template elements into a shared DragView canvas, wires
 * several property panels to whichever element the canvas reports as selected, and turns the
 * canvas into printer commands. onCreateView finds views in both this fragment's layout and the
 * host activity's, registers the panel listeners through initViews and the top bar through
 * setupTopBar, and onStart then loads the template once and shows the connection state. Each panel
 * handler looks the selection up in labelElements, dragView's item list, at the moment it fires,
 * and changes that element through LabelElementView methods or moveOrResize. The top bar's right
 * button runs printLabel, which queues size, gap or black-mark, clear, image and print commands
 * and then steps serial numbers with incrementNumber or decrementNumber.
 */
package com.pelveZa.printer.views.LabelPrint;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import application.MyApplication;

import app.barcode.BarcodeBitmapFactory;
import callback.CommandSupplier;
import callback.PrintCallback;
import com.google.gson.Gson;
import picker.ScrollerNumberPicker;
import printer.portselect.PortSelectFragment;
import serializer.LabelSerializer;
import command.TscCommands;
import commands.TscImageOptions;
import app.label.ui.ImageUtils;
import app.label.ui.SettingsFragment;
import config.AppConfig;
import util.BitmapUtil;
import util.DisplayUtil;

import com.pelveZa.printer.R;
import com.pelveZa.printer.views.CustomView.ButtonBgUi;
import com.pelveZa.printer.views.CustomView.TabMenuLayout;
import com.pelveZa.printer.views.CustomView.TopBar;
import com.pelveZa.printer.views.CustomView.switchbutton.SwitchButton;
import com.pelveZa.printer.views.MainInterface.MainActivity;

import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no element data of its own: the elements live in dragView's item list, and this class
 * keeps a reference to that list and edits the selected item in place. Several views it drives
 * come from the host activity rather than from the fragment's own layout.
 */
public class LabelListFragment extends Fragment {
    /**
     * Found in the host activity's layout, not this fragment's. onStart sets its title from the
     * connection state, and setupTopBar gives its left button the job of closing the activity and
     * its right button the job of printing.
     */
    private TopBar topBar;
    /**
     * Host-activity field whose text printLabel parses as the copy count for the final print
     * command, so it must hold an integer by the time the command list is built.
     */
    private EditText copiesText;
    /**
     * Static, so every instance shares it, and initViews replaces it each time a view is created.
     * Its children are shown one at a time, chosen by the selected element's type.
     */
    public static RelativeLayout labelContainer;
    /**
     * The editing canvas from the host activity. Its item list, selected ID, labelWidth,
     * labelHeight and scale feed every lookup, millimetre readout and print size in this class.
     */
    private DragView dragView;
    /**
     * Tab strip from the host activity; the listener set in initViews uses its selected index to
     * decide background zoom and which panel of labelContainer to show.
     */
    private TabMenuLayout tabMenuLayout;
    /**
     * Log tag for the messages printLabel writes.
     */
    private String tag = "print";
    /**
     * Static, so all instances share it. onCreateView and every tab change other than index 1
     * reset it from the label settings, tab index 1 forces it false, and the selected element is
     * always given the opposite value through setZoomBg.
     */
    public static boolean allowZoomBg = true;
    /**
     * Cleared after the first onStart, so one fragment instance loads the template once even
     * though onStart runs each time the fragment becomes visible again.
     */
    private boolean needsLoad = true; // 标记是否需要加载
    /**
     * Taken from dragView.getItems() in initViews. Its items are cast to LabelElementView and
     * looked up by dragView.getSelectedID().
     */
    private List labelElements;
    /**
     * The date or time format dialog most recently built. Its item handlers dismiss it through
     * LabelListFragment.this because their own parameter named dialog hides this field.
     */
    private AlertDialog dialog;
    // moveOrResize 的操作模式
    private final int zero = 0;
    /**
     * one selects vertical centring in moveOrResize and is the first argument of adjustSpacing
     * when a width scale is chosen from the group or the number picker.
     */
    private final int one = 1;
    /**
     * two moves the top margin, three the left margin, four changes the width and five the height;
     * see moveOrResize for each case.
     */
    private final int two = 2;
    private final int three = 3;
    private final int four = 4;
    private final int five = 5;
    /**
     * Step size: one pixel per touch event for moves and resizes, and the step passed to
     * adjustTextSize.
     */
    private final int unit = 1;

    /**
     * Order matters here: initViews must run before setupTopBar, which uses the topBar it finds.
     * The view is inflated without attaching to container because the framework adds the returned
     * view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_label_property, container, false);
        onViewCreated(view, savedInstanceState);

        initViews(view);
        // Read from the settings after initViews has registered the tab listener; that listener
        // later overrides the value whenever the tab changes.
        allowZoomBg = SettingsFragment.labelSettings.isZoomBgAllowed();
        setupTopBar();

        return view;
    }

    /**
     * Loads the template only on the first start, then refreshes the title on every start, so a
     * change of PortSelectFragment.connected shows up the next time the fragment starts.
     */
    @Override
    public void onStart() {
        super.onStart();

        // needsLoad is cleared even when loadLabelElements throws JSONException, so a failed load
        // is not retried. Only JSONException is caught; a NumberFormatException from a bad
        // coordinate leaves onStart uncaught.
        if (needsLoad) {
            try {
                loadLabelElements();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            needsLoad = false;
        }

        if (!PortSelectFragment.connected
        ) {
            topBar.setTitleText(getString(R.string.text_unconnected));
        } else {
            topBar.setTitleText(getString(R.string.text_connected));
        }
    }

    /**
     * Must run before the panel setup methods it calls, whose handlers read dragView and
     * labelElements later, and before setupTopBar. The lookups through getActivity() need the
     * fragment attached to an activity whose layout holds these ids; a missing id gives null and
     * the next call on it throws NullPointerException.
     */
    public void initViews(View view) {
        topBar = getActivity().findViewById(R.id.top_bar);
        labelContainer = view.findViewById(R.id.labelContainer);
        // AppConfig.controllerLayout receives the same container, so code reading it sees the
        // panels of the most recently created view.
        AppConfig.controllerLayout = labelContainer;
        dragView = getActivity().findViewById(R.id.drag_view);
        copiesText = getActivity().findViewById(R.id.copiesText);
        // Taken once, before onStart loads the template through dragView.addItem; every handler
        // afterwards looks elements up through this same reference.
        labelElements = dragView.getItems();

        tabMenuLayout = getActivity().findViewById(R.id.tabMenuLayout);
        tabMenuLayout.setOnTabMenuChangedListener(new TabMenuLayout.TabMenuChangedListener() {
            // Runs on every tab change. Tab index 1 turns background zoom off and any other tab
            // restores the setting; the selected element then gets the opposite of allowZoomBg,
            // and the panel whose child index equals the element's type is shown, so a type-3
            // element shows child 3.
            @Override
            public void onTabMenuChanged(boolean one, boolean two, boolean three, int selectedIndex) {
                if (selectedIndex == 1) {
                    allowZoomBg = false;
                } else {
                    allowZoomBg = SettingsFragment.labelSettings.isZoomBgAllowed();
                }
                // The bounds check keeps a missing selection (-1) or an ID past the end of the
                // list from reaching labelElements.get.
                if (dragView.getSelectedID() != -1 && dragView.getSelectedID() < labelElements.size())
                    ((LabelElementView) labelElements.get(dragView.getSelectedID())).setZoomBg(!allowZoomBg);

                // 先隐藏全部view
                for (int i = 0; i < labelContainer.getChildCount(); i++) {
                    labelContainer.getChildAt(i).setVisibility(View.GONE);
                }

                // 再根据type显示所选的view
                if (dragView.getSelectedID() >= 0 && dragView.getSelectedID() < labelElements.size() && ((LabelElementView) labelElements.get(dragView.getSelectedID())).type < labelContainer.getChildCount()) {
                    // The panel is shown only when both the selection and its type are in
                    // range; otherwise every panel stays hidden.
                    labelContainer.getChildAt(((LabelElementView) labelElements.get(dragView.getSelectedID())).type).setVisibility(View.VISIBLE);
                }
            }
        });

        dragView.setOnClickListener(new View.OnClickListener() {//如果selected不等于-1同时selected小于列表大小，那么背景变幻
            @Override
            public void onClick(View view) {
                if (dragView.getSelectedID() != -1 && dragView.getSelectedID() < labelElements.size())
                    ((LabelElementView) labelElements.get(dragView.getSelectedID())).setHighlighted(false);
            }
        });

        // Each setup method wires one panel inside labelContainer. The panels are looked up in
        // this fragment's view, so their ids must exist in fragment_label_property or the first
        // setOn...Listener call throws NullPointerException.
        setupTextControls(view);

        setupShapeControls(view);

        setupCodeControls(view);

        setupLineControls(view);

        setupImageControls(view);

        setupLabelControls(view);

        setupDateControls(view);

    }

    /**
     * The left button finishes the host activity and the right button prints; topBar must already
     * have been found by initViews.
     */
    public void setupTopBar() {//顶部控制

        topBar.setOnClickTopBar(new TopBar.OnTopBarClickListener() {
            @Override
            public void onLeftClick() {
                getActivity().finish();
            }

            @Override
            public void onRightClick() {
                printLabel();
            }
        });
    }

    /**
     * Edits the view's RelativeLayout parameters in place and writes them back with
     * setLayoutParams. The parent must be a RelativeLayout, or the cast throws ClassCastException.
     * Modes 0 and 1 add centring rules and ignore updown; modes 2 and 3 shift the top or left
     * margin by updown pixels; modes 4, 5 and 7 add updown to the width or height. For mode 3 with
     * leftMargin 25 and updown -1, leftMargin becomes 24.
     */
    public void moveOrResize(View view, int viewMode, int updown) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();

        // All four margins are read so that setMargins can rewrite the one that changes while
        // keeping the other three as they were.
        int left = lp.leftMargin;
        int top = lp.topMargin;
        int bottom = lp.bottomMargin;
        int right = lp.rightMargin;
        int width = lp.width;
        int height = lp.height;

        switch (viewMode) {
            // Centring works through layout rules, not margins, so the margin values stay in the
            // params after these cases.
            case 0:
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                break;
            case 1:
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                break;
            case 2:
                top += updown;
                lp.setMargins(left, top, right, bottom);
                break;
            case 3:
                left += updown;
                lp.setMargins(left, top, right, bottom);
                break;
            case 4:
                width += updown;
                lp.width = width;
                break;
            case 5:
            case 7:
                height += updown;
                lp.height = height;
                break;
            // Any other mode returns before setLayoutParams, leaving the view exactly as it was.
            default:
                return;
        }

        // Editing lp alone does not request a new layout; writing the params back through
        // setLayoutParams is what makes the change take effect.
        view.setLayoutParams(lp);
    }

    /**
     * Wires the text panel. Every handler here reads the selection when it fires and indexes
     * labelElements with it unchecked, so a valid selection is assumed. Touch handlers step once
     * per touch event and show the new position or size in millimetres; click handlers step text
     * size and spacing once per click.
     */
    public void setupTextControls(View view) {
        RadioGroup angleGroup = view.findViewById(R.id.angleGroup);
        // The angle comes from the checked button's position in the group, not its id: the third
        // child gives 180 degrees. The group's children must therefore be exactly these four
        // buttons in this order.
        final int rotations[] = {0, 90, 180, 270};
        angleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int checkedIndex = group.indexOfChild(group.findViewById(checkedId));
                ((LabelElementView) labelElements.get(dragView.getSelectedID())).setViewRotation(rotations[checkedIndex]);
            }
        });

        RadioGroup barScaleGroup = view.findViewById(R.id.barScaleGroup);
        barScaleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // setBarTxtLoc receives the checked button's position in the group as its value.
                int checkedIndex = group.indexOfChild(group.findViewById(checkedId));
                ((LabelElementView) labelElements.get(dragView.getSelectedID())).setBarTxtLoc(checkedIndex);
            }
        });

        RadioGroup reverseColourGroup = view.findViewById(R.id.reverseColourGroup);
        reverseColourGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Style code 6 is sent with the checked button's position as its value; the date
                // switches in the label and date panels send codes 2 to 5 with their on/off state
                // instead.
                int checkedIndex = group.indexOfChild(group.findViewById(checkedId));
                ((LabelElementView) labelElements.get(dragView.getSelectedID())).setStyle(6, true, checkedIndex);
            }
        });

        //设置序列号
        ButtonBgUi serialization = view.findViewById(R.id.serialization);
        // Opens the serial-number dialog for whichever element is selected at the moment the
        // button is pressed.
        serialization.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSerializeDialog(getActivity());
            }
        });

        ButtonBgUi x0 = view.findViewById(R.id.x0);
        // Centres the selected element horizontally in its parent by adding a layout rule; its
        // margins are left in the params.
        x0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), zero, 0);
            }
        });


        ButtonBgUi y0 = view.findViewById(R.id.y0);
        // Centres the selected element vertically by adding a layout rule, in the same way.
        y0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), one, 0);
            }
        });

        // Two decimal places for every millimetre readout in this panel, so a value of 7.5 shows
        // as 7.50.
        final DecimalFormat decimalFormat = new DecimalFormat("0.00");
        final Context context = getActivity().getApplicationContext();

        final TextView topValue = view.findViewById(R.id.topTxtValue);//上偏移

        Button upButton = view.findViewById(R.id.upBtn);
        // Raises the top margin by one pixel on each touch event and converts the new margin to
        // millimetres by the ratio of labelHeight to the canvas size at index 1. Returning false
        // leaves the event to the button's own handling, which keeps later events of the gesture
        // arriving, so a tap (down, then up) moves at least two pixels.
        upButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), two, unit);
                float y = ((LabelElementView) labelElements.get(dragView.getSelectedID())).getMTop()
                        /
                        DisplayUtil.getViewSize(dragView)[1]
                        *
                        dragView.labelHeight;
                String mmpy = decimalFormat.format(y) + "mm";
                topValue.setText(mmpy);
                return false;
            }
        });


        Button downButton = view.findViewById(R.id.downBtn);
        // Same as the up button with -unit, so the top margin shrinks by one pixel per touch event
        // and the readout follows.
        downButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), two, -unit);
                float y = ((LabelElementView) labelElements.get(dragView.getSelectedID())).getMTop()
                        /
                        DisplayUtil.getViewSize(dragView)[1]
                        *
                        dragView.labelHeight;
                String mmpy = decimalFormat.format(y) + "mm";
                topValue.setText(mmpy);
                return false;
            }
        });

        final TextView leftValue = view.findViewById(R.id.leftTxtValue);// 左偏移

        Button leftButton = view.findViewById(R.id.leftBtn);
        // Adds one pixel to the left margin per touch event; the readout scales getMLeft by
        // labelWidth over the canvas size at index 0.
        leftButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), three, unit);
                float x = ((LabelElementView) labelElements.get(dragView.getSelectedID())).getMLeft()
                        /
                        DisplayUtil.getViewSize(dragView)[0]
                        *
                        dragView.labelWidth;
                String mmpy = decimalFormat.format(x) + "mm";
                leftValue.setText(mmpy);
                return false;
            }
        });

        Button rightButton = view.findViewById(R.id.rightBtn);
        // Subtracts one pixel from the left margin per touch event, with the same readout as the
        // button above.
        rightButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), three, -unit);
                float x = ((LabelElementView) labelElements.get(dragView.getSelectedID())).getMLeft()
                        /
                        DisplayUtil.getViewSize(dragView)[0]
                        *
                        dragView.labelWidth;
                String mmpy = decimalFormat.format(x) + "mm";
                leftValue.setText(mmpy);
                return false;
            }
        });

        final TextView widthValue = view.findViewById(R.id.widthTxtValue);

        Button widthRightButton = view.findViewById(R.id.widthRightBtn);
        // Widens the element by one pixel per touch event. The readout casts getWidth to float
        // before dividing, so a 240-pixel element on a 480-pixel canvas with labelWidth 40 shows
        // 20.00mm.
        widthRightButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), four, unit);
                float width = (float) ((LabelElementView) labelElements.get(dragView.getSelectedID())).getWidth()
                        /
                        DisplayUtil.getViewSize(dragView)[0]
                        *
                        dragView.labelWidth;
                String mmpy = decimalFormat.format(width) + "mm";
                widthValue.setText(mmpy);
                return false;
            }
        });

        Button widthLeftButton = view.findViewById(R.id.widthLeftBtn);
        // Narrows the element by one pixel per touch event, with the same width readout.
        widthLeftButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), four, -unit);
                float width = (float) ((LabelElementView) labelElements.get(dragView.getSelectedID())).getWidth()
                        /
                        DisplayUtil.getViewSize(dragView)[0]
                        *
                        dragView.labelWidth;
                String mmpy = decimalFormat.format(width) + "mm";
                widthValue.setText(mmpy);
                return false;
            }
        });

        final TextView heightValue = view.findViewById(R.id.heightTxtValue);

        Button heightRightButton = view.findViewById(R.id.heightRightBtn);
        // Adds one pixel of height per touch event; the readout scales by labelHeight over index 1
        // of the canvas size, so 120 pixels of 480 with labelHeight 30 shows 7.50mm.
        heightRightButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), five, unit);
                float height = (float) ((LabelElementView) labelElements.get(dragView.getSelectedID())).getHeight()
                        /
                        DisplayUtil.getViewSize(dragView)[1]
                        *
                        dragView.labelHeight;
                String mmpy = decimalFormat.format(height) + "mm";
                heightValue.setText(mmpy);
                return false;
            }
        });

        Button heightLeftButton = view.findViewById(R.id.heightLeftBtn);
        // Removes one pixel of height per touch event, with the same height readout.
        heightLeftButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), five, -unit);
                float height = (float) ((LabelElementView) labelElements.get(dragView.getSelectedID())).getHeight()
                        /
                        DisplayUtil.getViewSize(dragView)[1]
                        *
                        dragView.labelHeight;
                String mmpy = decimalFormat.format(height) + "mm";
                heightValue.setText(mmpy);
                return false;
            }
        });

        // rotationTxt shows the text size returned by adjustTextSize, not an angle; angles come
        // from angleGroup above.
        final TextView rotationTxt = view.findViewById(R.id.rotationTxt);

        Button rotationRightBtn = view.findViewById(R.id.rotationRightBtn);
        rotationRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps the text size by +unit and shows the value adjustTextSize returns.
                int textSize = ((LabelElementView) labelElements.get(dragView.getSelectedID())).adjustTextSize(unit);
                rotationTxt.setText(String.valueOf(textSize));
            }
        });

        Button rotationLeftBtn = view.findViewById(R.id.rotationLeftBtn);
        rotationLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps the text size by -unit.
                int textSize = ((LabelElementView) labelElements.get(dragView.getSelectedID())).adjustTextSize(-unit);
                rotationTxt.setText(String.valueOf(textSize));
            }
        });

        final TextView scaleTxt = view.findViewById(R.id.widthScaleTxtView);
        Button addScaleBtn = view.findViewById(R.id.addWidthScaleBtn);
        // Spacing buttons call adjustSpacing with mode zero and a step of 0.01 and show the value
        // it returns with two decimals.
        addScaleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float scale = ((LabelElementView) labelElements.get(dragView.getSelectedID())).adjustSpacing(zero, (float) 0.01);
                scaleTxt.setText(decimalFormat.format(scale));
            }
        });
        Button subtractScaleBtn = view.findViewById(R.id.subtractWidthScaleBtn);
        // The same call with a step of -0.01.
        subtractScaleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float scale = ((LabelElementView) labelElements.get(dragView.getSelectedID())).adjustSpacing(zero, (float) -0.01);
                scaleTxt.setText(decimalFormat.format(scale));
            }
        });
    }


    /**
     * Wires the shape panel: rotation, centring and the pixel-step position and size controls
     * behave as in the text panel. This panel has no style, serial-number or text-size controls.
     */
    public void setupShapeControls(View view) {
        RadioGroup angleGroup = view.findViewById(R.id.shapeAngleGroup);
        // The checked child's position picks the angle, so the group's four children must stay in
        // this order.
        final int rotations[] = {0, 90, 180, 270};
        angleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int checkedIndex = group.indexOfChild(group.findViewById(checkedId));
                ((LabelElementView) labelElements.get(dragView.getSelectedID())).setViewRotation(rotations[checkedIndex]);
            }
        });

        ButtonBgUi x0 = view.findViewById(R.id.sx0);
        // Adds the horizontal centring rule to the selected shape.
        x0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), zero, 0);
            }
        });


        ButtonBgUi y0 = view.findViewById(R.id.sy0);
        // Adds the vertical centring rule to the selected shape.
        y0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), one, 0);
            }
        });

        // Two decimals for this panel's millimetre readouts.
        final DecimalFormat decimalFormat = new DecimalFormat("0.00");

        final TextView topValue = view.findViewById(R.id.topShapeTxtValue);//上偏移

        Button upButton = view.findViewById(R.id.supBtn);
        // Top margin +1 pixel per touch event, then the margin is shown in millimetres scaled by
        // labelHeight.
        upButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), two, unit);
                float y = ((LabelElementView) labelElements.get(dragView.getSelectedID())).getMTop()
                        /
                        DisplayUtil.getViewSize(dragView)[1]
                        *
                        dragView.labelHeight;
                String mmpy = decimalFormat.format(y) + "mm";
                topValue.setText(mmpy);
                return false;
            }
        });


        Button downButton = view.findViewById(R.id.sdownBtn);
        // Top margin -1 pixel per touch event, with the same readout.
        downButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), two, -unit);
                float y = ((LabelElementView) labelElements.get(dragView.getSelectedID())).getMTop()
                        /
                        DisplayUtil.getViewSize(dragView)[1]
                        *
                        dragView.labelHeight;
                String mmpy = decimalFormat.format(y) + "mm";
                topValue.setText(mmpy);
                return false;
            }
        });

        final TextView leftValue = view.findViewById(R.id.leftShapeTxtValue);// 左偏移

        Button leftButton = view.findViewById(R.id.sleftBtn);
        // Left margin +1 pixel per touch event; the readout scales by labelWidth over index 0 of
        // the canvas size.
        leftButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), three, unit);
                float x = ((LabelElementView) labelElements.get(dragView.getSelectedID())).getMLeft()
                        /
                        DisplayUtil.getViewSize(dragView)[0]
                        *
                        dragView.labelWidth;
                String mmpy = decimalFormat.format(x) + "mm";
                leftValue.setText(mmpy);
                return false;
            }
        });

        Button rightButton = view.findViewById(R.id.srightBtn);
        // Left margin -1 pixel per touch event, with the same readout.
        rightButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), three, -unit);
                float x = ((LabelElementView) labelElements.get(dragView.getSelectedID())).getMLeft()
                        /
                        DisplayUtil.getViewSize(dragView)[0]
                        *
                        dragView.labelWidth;
                String mmpy = decimalFormat.format(x) + "mm";
                leftValue.setText(mmpy);
                return false;
            }
        });

        final TextView widthValue = view.findViewById(R.id.widthShapeTxtValue);

        Button widthRightButton = view.findViewById(R.id.swidthRightBtn);
        // Width +1 pixel per touch event; the float cast keeps the width ratio from being cut to
        // zero by integer division.
        widthRightButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), four, unit);
                float width = (float) ((LabelElementView) labelElements.get(dragView.getSelectedID())).getWidth()
                        /
                        DisplayUtil.getViewSize(dragView)[0]
                        *
                        dragView.labelWidth;
                String mmpy = decimalFormat.format(width) + "mm";
                widthValue.setText(mmpy);
                return false;
            }
        });

        Button widthLeftButton = view.findViewById(R.id.swidthLeftBtn);
        // Width -1 pixel per touch event, with the same readout.
        widthLeftButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), four, -unit);
                float width = (float) ((LabelElementView) labelElements.get(dragView.getSelectedID())).getWidth()
                        /
                        DisplayUtil.getViewSize(dragView)[0]
                        *
                        dragView.labelWidth;
                String mmpy = decimalFormat.format(width) + "mm";
                widthValue.setText(mmpy);
                return false;
            }
        });

        final TextView heightValue = view.findViewById(R.id.heightShapeTxtValue);

        Button heightRightButton = view.findViewById(R.id.sheightRightBtn);
        // Height +1 pixel per touch event, shown in millimetres scaled by labelHeight.
        heightRightButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), five, unit);
                float height = (float) ((LabelElementView) labelElements.get(dragView.getSelectedID())).getHeight()
                        /
                        DisplayUtil.getViewSize(dragView)[1]
                        *
                        dragView.labelHeight;
                String mmpy = decimalFormat.format(height) + "mm";
                heightValue.setText(mmpy);
                return false;
            }
        });

        Button sheightLeftButton = view.findViewById(R.id.sheightLeftBtn);
        // Height -1 pixel per touch event, with the same readout.
        sheightLeftButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), five, -unit);
                float height = (float) ((LabelElementView) labelElements.get(dragView.getSelectedID())).getHeight()
                        /
                        DisplayUtil.getViewSize(dragView)[1]
                        *
                        dragView.labelHeight;
                String mmpy = decimalFormat.format(height) + "mm";
                heightValue.setText(mmpy);
                return false;
            }
        });
    }

    /**
     * Wires the line panel with the same rotation, centring, position and size controls as the
     * shape panel, under ids that start with l.
     */
    public void setupLineControls(View view) {
        RadioGroup angleGroup = view.findViewById(R.id.lineAngleGroup);
        // The checked child's position picks the angle; its four children must stay in this order.
        final int rotations[] = {0, 90, 180, 270};
        angleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int checkedIndex = group.indexOfChild(group.findViewById(checkedId));
                ((LabelElementView) labelElements.get(dragView.getSelectedID())).setViewRotation(rotations[checkedIndex]);
            }
        });

        ButtonBgUi x0 = view.findViewById(R.id.lx0);
        // Adds the horizontal centring rule to the selected line.
        x0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), zero, 0);
            }
        });


        ButtonBgUi y0 = view.findViewById(R.id.ly0);
        // Adds the vertical centring rule to the selected line.
        y0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), one, 0);
            }
        });

        // Two decimals for this panel's millimetre readouts.
        final DecimalFormat decimalFormat = new DecimalFormat("0.00");

        final TextView topValue = view.findViewById(R.id.topLineTxtValue);//上偏移

        Button upButton = view.findViewById(R.id.lupBtn);
        // Top margin +1 pixel per touch event, read back through getMTop and scaled by
        // labelHeight.
        upButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), two, unit);
                float y = ((LabelElementView) labelElements.get(dragView.getSelectedID())).getMTop()
                        /
                        DisplayUtil.getViewSize(dragView)[1]
                        *
                        dragView.labelHeight;
                String mmpy = decimalFormat.format(y) + "mm";
                topValue.setText(mmpy);
                return false;
            }
        });


        Button downButton = view.findViewById(R.id.ldownBtn);
        // Top margin -1 pixel per touch event, with the same readout.
        downButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), two, -unit);
                float y = ((LabelElementView) labelElements.get(dragView.getSelectedID())).getMTop()
                        /
                        DisplayUtil.getViewSize(dragView)[1]
                        *
                        dragView.labelHeight;
                String mmpy = decimalFormat.format(y) + "mm";
                topValue.setText(mmpy);
                return false;
            }
        });

        final TextView leftValue = view.findViewById(R.id.leftLineTxtValue);// 左偏移

        Button leftButton = view.findViewById(R.id.lleftBtn);
        // Left margin +1 pixel per touch event, read back through getMLeft and scaled by
        // labelWidth.
        leftButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), three, unit);
                float x = ((LabelElementView) labelElements.get(dragView.getSelectedID())).getMLeft()
                        /
                        DisplayUtil.getViewSize(dragView)[0]
                        *
                        dragView.labelWidth;
                String mmpy = decimalFormat.format(x) + "mm";
                leftValue.setText(mmpy);
                return false;
            }
        });

        Button rightButton = view.findViewById(R.id.lrightBtn);
        // Left margin -1 pixel per touch event, with the same readout.
        rightButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), three, -unit);
                float x = ((LabelElementView) labelElements.get(dragView.getSelectedID())).getMLeft()
                        /
                        DisplayUtil.getViewSize(dragView)[0]
                        *
                        dragView.labelWidth;
                String mmpy = decimalFormat.format(x) + "mm";
                leftValue.setText(mmpy);
                return false;
            }
        });

        final TextView widthValue = view.findViewById(R.id.widthLineTxtValue);

        Button widthRightButton = view.findViewById(R.id.lwidthRightBtn);
        // Width +1 pixel per touch event, shown in millimetres of the label width.
        widthRightButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), four, unit);
                float width = (float) ((LabelElementView) labelElements.get(dragView.getSelectedID())).getWidth()
                        /
                        DisplayUtil.getViewSize(dragView)[0]
                        *
                        dragView.labelWidth;
                String mmpy = decimalFormat.format(width) + "mm";
                widthValue.setText(mmpy);
                return false;
            }
        });

        Button widthLeftButton = view.findViewById(R.id.lwidthLeftBtn);
        // Width -1 pixel per touch event, with the same readout.
        widthLeftButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), four, -unit);
                float width = (float) ((LabelElementView) labelElements.get(dragView.getSelectedID())).getWidth()
                        /
                        DisplayUtil.getViewSize(dragView)[0]
                        *
                        dragView.labelWidth;
                String mmpy = decimalFormat.format(width) + "mm";
                widthValue.setText(mmpy);
                return false;
            }
        });

        final TextView heightValue = view.findViewById(R.id.heightLineTxtValue);

        Button heightRightButton = view.findViewById(R.id.lheightRightBtn);
        // Height +1 pixel per touch event, shown in millimetres of the label height.
        heightRightButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), five, unit);
                float height = (float) ((LabelElementView) labelElements.get(dragView.getSelectedID())).getHeight()
                        /
                        DisplayUtil.getViewSize(dragView)[1]
                        *
                        dragView.labelHeight;
                String mmpy = decimalFormat.format(height) + "mm";
                heightValue.setText(mmpy);
                return false;
            }
        });

        Button lheightLeftButton = view.findViewById(R.id.lheightLeftBtn);
        // Height -1 pixel per touch event, with the same readout.
        lheightLeftButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), five, -unit);
                float height = (float) ((LabelElementView) labelElements.get(dragView.getSelectedID())).getHeight()
                        /
                        DisplayUtil.getViewSize(dragView)[1]
                        *
                        dragView.labelHeight;
                String mmpy = decimalFormat.format(height) + "mm";
                heightValue.setText(mmpy);
                return false;
            }
        });
    }

    /**
     * Wires the code panel, ids starting with c, with the same rotation, centring, position and
     * size controls as the shape panel.
     */
    public void setupCodeControls(View view) {
        RadioGroup angleGroup = view.findViewById(R.id.codeAngleGroup);
        // The checked child's position picks the angle, so the four children must stay in this
        // order.
        final int rotations[] = {0, 90, 180, 270};
        angleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int checkedIndex = group.indexOfChild(group.findViewById(checkedId));
                ((LabelElementView) labelElements.get(dragView.getSelectedID())).setViewRotation(rotations[checkedIndex]);
            }
        });

        ButtonBgUi x0 = view.findViewById(R.id.cx0);
        // Adds the horizontal centring rule to the selected element.
        x0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), zero, 0);
            }
        });


        ButtonBgUi y0 = view.findViewById(R.id.cy0);
        // Adds the vertical centring rule to the selected element.
        y0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), one, 0);
            }
        });

        // Two decimals for this panel's millimetre readouts.
        final DecimalFormat decimalFormat = new DecimalFormat("0.00");

        final TextView topValue = view.findViewById(R.id.topCodeTxtValue);//上偏移

        Button upButton = view.findViewById(R.id.cupBtn);
        // Top margin +1 pixel per touch event; each event also updates the top readout.
        upButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), two, unit);
                float y = ((LabelElementView) labelElements.get(dragView.getSelectedID())).getMTop()
                        /
                        DisplayUtil.getViewSize(dragView)[1]
                        *
                        dragView.labelHeight;
                String mmpy = decimalFormat.format(y) + "mm";
                topValue.setText(mmpy);
                return false;
            }
        });


        Button downButton = view.findViewById(R.id.cdownBtn);
        // Top margin -1 pixel per touch event, with the same readout.
        downButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), two, -unit);
                float y = ((LabelElementView) labelElements.get(dragView.getSelectedID())).getMTop()
                        /
                        DisplayUtil.getViewSize(dragView)[1]
                        *
                        dragView.labelHeight;
                String mmpy = decimalFormat.format(y) + "mm";
                topValue.setText(mmpy);
                return false;
            }
        });

        final TextView leftValue = view.findViewById(R.id.leftCodeTxtValue);

        Button leftButton = view.findViewById(R.id.cleftBtn);
        // Left margin +1 pixel per touch event; each event also updates the left readout.
        leftButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), three, unit);
                float x = ((LabelElementView) labelElements.get(dragView.getSelectedID())).getMLeft()
                        /
                        DisplayUtil.getViewSize(dragView)[0]
                        *
                        dragView.labelWidth;
                String mmpy = decimalFormat.format(x) + "mm";
                leftValue.setText(mmpy);
                return false;
            }
        });

        Button rightButton = view.findViewById(R.id.crightBtn);
        // Left margin -1 pixel per touch event, with the same readout.
        rightButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), three, -unit);
                float x = ((LabelElementView) labelElements.get(dragView.getSelectedID())).getMLeft()
                        /
                        DisplayUtil.getViewSize(dragView)[0]
                        *
                        dragView.labelWidth;
                String mmpy = decimalFormat.format(x) + "mm";
                leftValue.setText(mmpy);
                return false;
            }
        });

        final TextView widthValue = view.findViewById(R.id.widthCodeTxtValue);


        Button widthRightButton = view.findViewById(R.id.cwidthRightBtn);
        // Width +1 pixel per touch event, converted to millimetres with labelWidth.
        widthRightButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), four, unit);
                float width = (float) ((LabelElementView) labelElements.get(dragView.getSelectedID())).getWidth()
                        /
                        DisplayUtil.getViewSize(dragView)[0]
                        *
                        dragView.labelWidth;
                String mmpy = decimalFormat.format(width) + "mm";
                widthValue.setText(mmpy);
                return false;
            }
        });

        Button widthLeftButton = view.findViewById(R.id.cwidthLeftBtn);
        // Width -1 pixel per touch event, with the same readout.
        widthLeftButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), four, -unit);
                float width = (float) ((LabelElementView) labelElements.get(dragView.getSelectedID())).getWidth()
                        /
                        DisplayUtil.getViewSize(dragView)[0]
                        *
                        dragView.labelWidth;
                String mmpy = decimalFormat.format(width) + "mm";
                widthValue.setText(mmpy);
                return false;
            }
        });

        final TextView heightValue = view.findViewById(R.id.heightCodeTxtValue);

        Button heightRightButton = view.findViewById(R.id.cheightRightBtn);
        // Height +1 pixel per touch event, converted to millimetres with labelHeight.
        heightRightButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), five, unit);
                float height = (float) ((LabelElementView) labelElements.get(dragView.getSelectedID())).getHeight()
                        /
                        DisplayUtil.getViewSize(dragView)[1]
                        *
                        dragView.labelHeight;
                String mmpy = decimalFormat.format(height) + "mm";
                heightValue.setText(mmpy);
                return false;
            }
        });

        Button cheightLeftButton = view.findViewById(R.id.cheightLeftBtn);
        // Height -1 pixel per touch event, with the same readout.
        cheightLeftButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), five, -unit);
                float height = (float) ((LabelElementView) labelElements.get(dragView.getSelectedID())).getHeight()
                        /
                        DisplayUtil.getViewSize(dragView)[1]
                        *
                        dragView.labelHeight;
                String mmpy = decimalFormat.format(height) + "mm";
                heightValue.setText(mmpy);
                return false;
            }
        });
    }

    /**
     * Wires the image panel: the shape panel's controls plus a border stroke that is stepped by
     * one pixel per touch event.
     */
    public void setupImageControls(View view) {
        RadioGroup angleGroup = view.findViewById(R.id.imageAngleGroup);
        // The checked child's position picks the angle; the four children must stay in this order.
        final int rotations[] = {0, 90, 180, 270};
        angleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int checkedIndex = group.indexOfChild(group.findViewById(checkedId));
                ((LabelElementView) labelElements.get(dragView.getSelectedID())).setViewRotation(rotations[checkedIndex]);
            }
        });

        ButtonBgUi x0 = view.findViewById(R.id.ix0);
        // Adds the horizontal centring rule to the selected image.
        x0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), zero, 0);
            }
        });


        ButtonBgUi y0 = view.findViewById(R.id.iy0);
        // Adds the vertical centring rule to the selected image.
        y0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), one, 0);
            }
        });

        // Two decimals for this panel's millimetre readouts, border included.
        final DecimalFormat decimalFormat = new DecimalFormat("0.00");

        final TextView topValue = view.findViewById(R.id.topImageTxtValue);//上偏移

        Button upButton = view.findViewById(R.id.iupBtn);
        // Top margin +1 pixel per touch event, shown in millimetres of the label height.
        upButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), two, unit);
                float y = ((LabelElementView) labelElements.get(dragView.getSelectedID())).getMTop()
                        /
                        DisplayUtil.getViewSize(dragView)[1]
                        *
                        dragView.labelHeight;
                String mmpy = decimalFormat.format(y) + "mm";
                topValue.setText(mmpy);
                return false;
            }
        });


        Button downButton = view.findViewById(R.id.idownBtn);
        // Top margin -1 pixel per touch event, with the same readout.
        downButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), two, -unit);
                float y = ((LabelElementView) labelElements.get(dragView.getSelectedID())).getMTop()
                        /
                        DisplayUtil.getViewSize(dragView)[1]
                        *
                        dragView.labelHeight;
                String mmpy = decimalFormat.format(y) + "mm";
                topValue.setText(mmpy);
                return false;
            }
        });

        final TextView leftValue = view.findViewById(R.id.leftImageTxtValue);

        Button leftButton = view.findViewById(R.id.ileftBtn);
        // Left margin +1 pixel per touch event, shown in millimetres of the label width.
        leftButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), three, unit);
                float x = ((LabelElementView) labelElements.get(dragView.getSelectedID())).getMLeft()
                        /
                        DisplayUtil.getViewSize(dragView)[0]
                        *
                        dragView.labelWidth;
                String mmpy = decimalFormat.format(x) + "mm";
                leftValue.setText(mmpy);
                return false;
            }
        });

        Button rightButton = view.findViewById(R.id.irightBtn);
        // Left margin -1 pixel per touch event, with the same readout.
        rightButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), three, -unit);
                float x = ((LabelElementView) labelElements.get(dragView.getSelectedID())).getMLeft()
                        /
                        DisplayUtil.getViewSize(dragView)[0]
                        *
                        dragView.labelWidth;
                String mmpy = decimalFormat.format(x) + "mm";
                leftValue.setText(mmpy);
                return false;
            }
        });

        final TextView widthValue = view.findViewById(R.id.widthImageTxtValue);


        Button widthRightButton = view.findViewById(R.id.iwidthRightBtn);
        // Width +1 pixel per touch event, with the float-cast width readout.
        widthRightButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), four, unit);
                float width = (float) ((LabelElementView) labelElements.get(dragView.getSelectedID())).getWidth()
                        /
                        DisplayUtil.getViewSize(dragView)[0]
                        *
                        dragView.labelWidth;
                String mmpy = decimalFormat.format(width) + "mm";
                widthValue.setText(mmpy);
                return false;
            }
        });

        Button widthLeftButton = view.findViewById(R.id.iwidthLeftBtn);
        // Width -1 pixel per touch event, with the same readout.
        widthLeftButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), four, -unit);
                float width = (float) ((LabelElementView) labelElements.get(dragView.getSelectedID())).getWidth()
                        /
                        DisplayUtil.getViewSize(dragView)[0]
                        *
                        dragView.labelWidth;
                String mmpy = decimalFormat.format(width) + "mm";
                widthValue.setText(mmpy);
                return false;
            }
        });

        final TextView heightValue = view.findViewById(R.id.heightImageTxtValue);

        Button heightRightButton = view.findViewById(R.id.iheightRightBtn);
        // Height +1 pixel per touch event, with the float-cast height readout.
        heightRightButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), five, unit);
                float height = (float) ((LabelElementView) labelElements.get(dragView.getSelectedID())).getHeight()
                        /
                        DisplayUtil.getViewSize(dragView)[1]
                        *
                        dragView.labelHeight;
                String mmpy = decimalFormat.format(height) + "mm";
                heightValue.setText(mmpy);
                return false;
            }
        });

        Button iheightLeftButton = view.findViewById(R.id.iheightLeftBtn);
        // Height -1 pixel per touch event, with the same readout.
        iheightLeftButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), five, -unit);
                float height = (float) ((LabelElementView) labelElements.get(dragView.getSelectedID())).getHeight()
                        /
                        DisplayUtil.getViewSize(dragView)[1]
                        *
                        dragView.labelHeight;
                String mmpy = decimalFormat.format(height) + "mm";
                heightValue.setText(mmpy);
                return false;
            }
        });

        // Shows the border width in millimetres as dragView.scale times the stroke width in
        // pixels.
        final TextView borderValue = view.findViewById(R.id.borderTxtValue);

        Button borderRightButton = view.findViewById(R.id.borderRightBtn);
        borderRightButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The image view's drawable must be a GradientDrawable, or the cast throws
                // ClassCastException. The element's edgeWidth field is the stored width; it is
                // raised by one and applied to the drawable.
                GradientDrawable drawable = (GradientDrawable) ((LabelElementView) labelElements.get(dragView.getSelectedID())).getImageView().getDrawable();
                int borderWidth = ((LabelElementView) labelElements.get(dragView.getSelectedID())).edgeWidth + 1;
                drawable.setStroke(borderWidth, Color.BLACK);
                ((LabelElementView) labelElements.get(dragView.getSelectedID())).edgeWidth = borderWidth;
                // With a scale of 0.125, a stroke of 4 shows as 0.50mm.
                String bordermm = decimalFormat.format(dragView.scale * borderWidth) + "mm";
                borderValue.setText(bordermm);
                return false;
            }
        });

        Button borderLeftButton = view.findViewById(R.id.borderLeftBtn);
        // Lowers edgeWidth by one per touch event and reapplies the black stroke; the element
        // field and the drawable are updated together, so the next step starts from the width
        // shown.
        borderLeftButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                GradientDrawable drawable = (GradientDrawable) ((LabelElementView) labelElements.get(dragView.getSelectedID())).getImageView().getDrawable();
                int borderWidth = ((LabelElementView) labelElements.get(dragView.getSelectedID())).edgeWidth - 1;
                drawable.setStroke(borderWidth, Color.BLACK);
                ((LabelElementView) labelElements.get(dragView.getSelectedID())).edgeWidth = borderWidth;
                String bordermm = decimalFormat.format(dragView.scale * borderWidth) + "mm";
                borderValue.setText(bordermm);
                return false;
            }
        });
    }

    /**
     * Adds elements to dragView from LabelPrintActivity.templateList. When templateJson has
     * "labelWidth", it also adds the entries in templateJson's "controllerArray". Nothing loads
     * when templateList is null, the JSON entries included. Each entry sets shared values in
     * dragView and static bitmaps before its addItem call. Values an entry does not set carry
     * over from the previous entry.
     */
    public void loadLabelElements() throws JSONException {

        if (LabelPrintActivity.templateList != null) {
            List listItem = new ArrayList<>();

            List< HashMap< String, String > > templateList = LabelPrintActivity.templateList;
            for (int i = 0; i < templateList.size(); i++) {
                // Entries without an "X" key are skipped. For the rest, X, Y, W, H and T must all
                // be integer strings: a missing key gives null, and Integer.parseInt rejects null
                // or non-numeric text with NumberFormatException.
                if (!templateList.get(i).containsKey("X")) {
                    continue;
                }

                int x = Integer.parseInt(templateList.get(i).get("X"));
                int y = Integer.parseInt(templateList.get(i).get("Y"));
                int w = Integer.parseInt(templateList.get(i).get("W"));
                int h = Integer.parseInt(templateList.get(i).get("H"));
                // C is the element's content. It becomes the default text for every type, and a
                // missing C sets defaultText to null.
                dragView.defaultText = templateList.get(i).get("C");

                // T chooses the addItem type: 0 draws a bitmap with createBarcode, 1 with
                // createQrCode, 2 adds no bitmap and 3 decodes one from C. Any other value adds
                // nothing.
                switch (Integer.parseInt(templateList.get(i).get("T"))) {
                    case 0: {
                        System.out.println("进来了条码");
                        // The barcode is drawn at the element's pixel size, W wide and H high.
                        LabelPrintFragment.labelBitmap = BarcodeBitmapFactory.createBarcode(getContext(), templateList.get(i).get("C"), w, h, false);
                        // addItem takes left, top, right and bottom, so X 10, Y 20, W 100, H 50
                        // gives 10, 20, 110, 70.
                        dragView.addItem(R.layout.label_seekbox, x, y, x + w, y + h, false, true, 0, true);
                        break;
                    }
                    case 1: {
                        // createQrCode takes only W, so the code image is sized from the width
                        // alone.
                        LabelPrintFragment.labelBitmap = BarcodeBitmapFactory.createQrCode(templateList.get(i).get("C"), w);
                        dragView.addItem(R.layout.label_seekbox, x, y, x + w, y + h, false, true, 1, true);
                        break;
                    }
                    case 2: {
                        dragView.addItem(R.layout.label_seekbox, x, y, x + w, y + h, false, true, 2, true);
                        break;
                    }
                    case 3: {
                        // The decoded bitmap goes into both static fields, so when several type-3
                        // entries exist the last one is left in backgroundBitmap.
                        Bitmap bitmap = BitmapUtil.decodeBitmap(templateList.get(i).get("C"));
                        LabelPrintFragment.labelBitmap = bitmap;
                        LabelPrintActivity.backgroundBitmap = bitmap;
                        dragView.addItem(R.layout.label_seekbox, x, y, x + w, y + h, false, true, 3, true);
                        break;
                    }
                    default:
                        break;
                }
            }

            // templateJson must be non-null here. A missing key read with get or getJSONObject
            // throws JSONException, which onStart catches; the load stops at that entry, and
            // elements already added are not removed here.
            if (LabelPrintActivity.templateJson.has("labelWidth")) {

                JSONObject paramObject = new JSONObject();
                paramObject = LabelPrintActivity.templateJson;
                // controllerArray is turned into text and parsed again, so it may be stored either
                // as a JSON array or as a string holding one.
                String controllerArray = LabelPrintActivity.templateJson.get("controllerArray").toString();
                JSONArray jsonArrayElements = new JSONArray(controllerArray);
                // 调试输出
                System.out.println("-------------------------");
                System.out.println(jsonArrayElements);
                System.out.println("-------------------------");

                // 创建SimpleDateFormat对象
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                JSONObject controllerJSON = null;

                for (int i = 0; i < jsonArrayElements.length(); i++) {
                    controllerJSON = jsonArrayElements.getJSONObject(i);
                    LabelSerializer serializer = null;

                    // serializa is optional, and serializer starts as null for every entry; when
                    // present it must be a JSON object, or getJSONObject throws JSONException, and
                    // Gson maps its fields onto LabelSerializer.
                    if (controllerJSON.has("serializa")) {

                        JSONObject serializerJson = controllerJSON.getJSONObject("serializa");

                        Gson gson = new Gson();
                        if (serializerJson != null) {
                            serializer = gson.fromJson(serializerJson.toString(), LabelSerializer.class);
                        }

                    }

                    System.out.println("-------------2------------");
                    // 调试输出
                    System.out.println(serializer);
                    System.out.println("-------------2------------");
                    // 输出当前时间
                    System.out.println(dateFormat.format(new Date()));

                    // Coordinates go through toString and parseInt, so both 12 and "12" are
                    // accepted, but 12.5 throws NumberFormatException, which onStart does not
                    // catch.
                    int itemsLeft = Integer.parseInt(controllerJSON.get("left").toString());
                    int itemsTop = Integer.parseInt(controllerJSON.get("top").toString());
                    int itemsWidth = Integer.parseInt(controllerJSON.get("width").toString());
                    int itemsHeight = Integer.parseInt(controllerJSON.get("height").toString());

                    // content is optional at this point; without it, defaultText keeps the
                    // previous entry's text, though types 0, 1 and 3 read content again below and
                    // throw JSONException when it is absent.
                    if (controllerJSON.has("content")) {
                        dragView.defaultText = controllerJSON.get("content").toString();
                    }
                    // Set for every entry before its addItem call.
                    dragView.config = controllerJSON;

                    // controllerType chooses the addItem type from 0 to 6; other values add
                    // nothing. Only types 0 and 2 pass the entry's serializer to dragView, null
                    // when the entry has none.
                    int controllerType = Integer.parseInt(controllerJSON.get("controllerType").toString());
                    switch (controllerType) {
                        case 0: {
                            // Barcode drawn at the JSON width and height, as in the template
                            // branch above.
                            LabelPrintFragment.labelBitmap = BarcodeBitmapFactory.createBarcode(getContext(), controllerJSON.get("content").toString(), itemsWidth, itemsHeight, false);
                            dragView.setSerializer(serializer);
                            dragView.addItem(R.layout.label_seekbox, itemsLeft, itemsTop, itemsLeft + itemsWidth, itemsTop + itemsHeight, false, true, 0, true);
                            break;
                        }
                        case 1: {
                            // QR code sized from the width alone, as in the template branch.
                            LabelPrintFragment.labelBitmap = BarcodeBitmapFactory.createQrCode(controllerJSON.get("content").toString(), itemsWidth);
                            dragView.addItem(R.layout.label_seekbox, itemsLeft, itemsTop, itemsLeft + itemsWidth, itemsTop + itemsHeight, false, true, 1, true);
                            break;
                        }
                        case 2: {
                            dragView.setSerializer(serializer);
                            dragView.addItem(R.layout.label_seekbox, itemsLeft, itemsTop, itemsLeft + itemsWidth, itemsTop + itemsHeight, false, true, 2, true);
                            break;
                        }
                        case 3: {
                            // content is passed to BitmapUtil.decodeBitmap, and the result fills
                            // both static bitmap fields, as in the template branch.
                            Bitmap bitmap = BitmapUtil.decodeBitmap(controllerJSON.get("content").toString());
                            LabelPrintFragment.labelBitmap = bitmap;
                            LabelPrintActivity.backgroundBitmap = bitmap;
                            dragView.addItem(R.layout.label_seekbox, itemsLeft, itemsTop, itemsLeft + itemsWidth, itemsTop + itemsHeight, false, true, 3, true);
                            break;
                        }
                        // Types 4 and 6 add an element with no setup beyond the shared defaultText
                        // and config.
                        case 4: {
                            dragView.addItem(R.layout.label_seekbox, itemsLeft, itemsTop, itemsLeft + itemsWidth, itemsTop + itemsHeight, false, true, 4, true);
                            break;
                        }
                        case 5: {
                            // "childType" is optional; without it, shapeType keeps the value from
                            // an earlier entry.
                            if (controllerJSON.has("childType")) {
                                dragView.shapeType = Integer.parseInt(controllerJSON.get("childType").toString());
                            }
                            dragView.addItem(R.layout.label_seekbox, itemsLeft, itemsTop, itemsLeft + itemsWidth, itemsTop + itemsHeight, false, true, 5, true);
                            break;
                        }
                        case 6: {
                            dragView.addItem(R.layout.label_seekbox, itemsLeft, itemsTop, itemsLeft + itemsWidth, itemsTop + itemsHeight, false, true, 6, true);
                            break;
                        }
                        default:
                            break;
                    }
                    // A second timestamp after addItem, so each entry's handling is bracketed by
                    // two times on standard output.
                    System.out.println(dateFormat.format(new Date()));
                }

            }
        }

    }


    /**
     * Wires the panel whose ids start with label: the text panel's controls plus a width-scale
     * group, a serial-number button and four switches that send style codes 2 to 5. Only the
     * text-size increase button checks the selection bounds; the other handlers assume a valid
     * selection.
     */
    public void setupLabelControls(View view) {
        RadioGroup angleGroup = view.findViewById(R.id.labelAngleGroup);
        // The checked child's position picks the angle; the four children must stay in this order.
        final int rotations[] = {0, 90, 180, 270};
        angleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int checkedIndex = group.indexOfChild(group.findViewById(checkedId));
                ((LabelElementView) labelElements.get(dragView.getSelectedID())).setViewRotation(rotations[checkedIndex]);
            }
        });

        RadioGroup widthScaleGroup = view.findViewById(R.id.labelWidthScaleGroup);
        // Children 0 to 2 map to 1, 1.5 and 2: the second child passes 1.5 to adjustSpacing with
        // mode one and shows its returned value followed by 倍. Child 4 opens a number picker
        // instead, and child 3, or any other position, does nothing.
        final float widthScales[] = {1, 1.5f, 2};
        final TextView labelWidthScaleTxt = view.findViewById(R.id.labelWidthScaleTxt);
        widthScaleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int checkedIndex = group.indexOfChild(group.findViewById(checkedId));
                if (checkedIndex >= zero && checkedIndex <= two) {
                    String labelWidthScale = ((LabelElementView) labelElements.get(dragView.getSelectedID())).adjustSpacing(one, widthScales[checkedIndex]) + "倍";
                    labelWidthScaleTxt.setText(labelWidthScale);
                }

                if (checkedIndex == 4) {
                    // The picker is built anew on each selection of child 4; its close button and
                    // its number selection both dismiss it.
                    final ScrollerNumberPicker.PickerDialog picker = new ScrollerNumberPicker.PickerDialog(getContext(), R.style.AlertDialog);
                    picker.setCancelable(false).setCloseListener(new ScrollerNumberPicker.CloseListener() {
                        @Override
                        public void onCloseClick() {
                            picker.dismiss();
                        }
                    }).setNumberPickerListener(new ScrollerNumberPicker.ScrollerNumberPickerListener() {
                        @Override
                        public void onNumberSelected(String number) {
                            // The picked string goes through Float.parseFloat, so it must be
                            // numeric; this result is shown with an mm suffix instead of 倍.
                            String labelWidthScale = ((LabelElementView) labelElements.get(dragView.getSelectedID())).adjustSpacing(one, Float.parseFloat(number)) + "mm";
                            labelWidthScaleTxt.setText(labelWidthScale);
                            picker.dismiss();
                        }
                    }).show();
                }
            }
        });

        // Style code 6 with the checked position as its value, as in the text panel.
        RadioGroup reverseColourGroup = view.findViewById(R.id.labelReverseColourGroup);
        reverseColourGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int checkedIndex = group.indexOfChild(group.findViewById(checkedId));
                ((LabelElementView) labelElements.get(dragView.getSelectedID())).setStyle(6, true, checkedIndex);
            }
        });

        ButtonBgUi x0 = view.findViewById(R.id.labelX0);
        // Adds the horizontal centring rule to the selected element.
        x0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), zero, 0);
            }
        });

        //设置序列号
        ButtonBgUi labelSerialization = view.findViewById(R.id.labelSerialization);
        // Opens the serial-number dialog for the current selection.
        labelSerialization.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSerializeDialog(getActivity());
            }
        });


        ButtonBgUi y0 = view.findViewById(R.id.labelY0);
        // Adds the vertical centring rule to the selected element.
        y0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), one, 0);
            }
        });

        // Two decimals for this panel's millimetre readouts.
        final DecimalFormat decimalFormat = new DecimalFormat("0.00");
        final Context context = getActivity().getApplicationContext();

        final TextView topValue = view.findViewById(R.id.topLabelValue);//上偏移

        Button upButton = view.findViewById(R.id.labelUpBtn);
        // Top margin +1 pixel per touch event; returning false leaves the event to the button, so
        // a tap moves at least two pixels.
        upButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), two, unit);
                float y = ((LabelElementView) labelElements.get(dragView.getSelectedID())).getMTop()
                        /
                        DisplayUtil.getViewSize(dragView)[1]
                        *
                        dragView.labelHeight;
                String mmpy = decimalFormat.format(y) + "mm";
                topValue.setText(mmpy);
                return false;
            }
        });


        Button downButton = view.findViewById(R.id.labelDownBtn);
        // Top margin -1 pixel per touch event, with the same readout.
        downButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), two, -unit);
                float y = ((LabelElementView) labelElements.get(dragView.getSelectedID())).getMTop()
                        /
                        DisplayUtil.getViewSize(dragView)[1]
                        *
                        dragView.labelHeight;
                String mmpy = decimalFormat.format(y) + "mm";
                topValue.setText(mmpy);
                return false;
            }
        });

        final TextView leftValue = view.findViewById(R.id.leftLabelValue);
        Button leftButton = view.findViewById(R.id.labelLeftBtn);
        // Left margin +1 pixel per touch event, scaled to millimetres with labelWidth.
        leftButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), three, unit);
                float x = ((LabelElementView) labelElements.get(dragView.getSelectedID())).getMLeft()
                        /
                        DisplayUtil.getViewSize(dragView)[0]
                        *
                        dragView.labelWidth;
                String mmpy = decimalFormat.format(x) + "mm";
                leftValue.setText(mmpy);
                return false;
            }
        });

        Button rightButton = view.findViewById(R.id.labelRightBtn);
        // Left margin -1 pixel per touch event, with the same readout.
        rightButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), three, -unit);
                float x = ((LabelElementView) labelElements.get(dragView.getSelectedID())).getMLeft()
                        /
                        DisplayUtil.getViewSize(dragView)[0]
                        *
                        dragView.labelWidth;
                String mmpy = decimalFormat.format(x) + "mm";
                leftValue.setText(mmpy);
                return false;
            }
        });

        // Despite its id, heightValue shows the text size returned by adjustTextSize, not a height
        // in millimetres.
        final TextView heightValue = view.findViewById(R.id.heightLabelValue);

        Button heightRightButton = view.findViewById(R.id.labelHeightRightBtn);
        heightRightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike its partner below, this handler checks the selection bounds and does
                // nothing when no valid element is selected.
                int selectedID = dragView.getSelectedID();
                if (selectedID >= 0 && selectedID < labelElements.size()) {
                    // Steps the text size by +unit and shows the returned value in heightValue.
                    int textSize = ((LabelElementView) labelElements.get(selectedID)).adjustTextSize(unit);
                    heightValue.setText(String.valueOf(textSize));
                }
            }
        });

        Button heightLeftButton = view.findViewById(R.id.labelHeightLeftBtn);
        // Lowers the text size by unit, with no bounds check on the selection.
        heightLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int textSize = ((LabelElementView) labelElements.get(dragView.getSelectedID())).adjustTextSize(-unit);
                heightValue.setText(String.valueOf(textSize));
            }
        });

        final TextView scaleTxt = view.findViewById(R.id.labelWidthScaleTxtView);
        Button addScaleBtn = view.findViewById(R.id.addLabelWidthScaleBtn);
        // Mode zero with a step of 0.01; the returned spacing is shown with two decimals.
        addScaleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float scale = ((LabelElementView) labelElements.get(dragView.getSelectedID())).adjustSpacing(zero, (float) 0.01);
                scaleTxt.setText(decimalFormat.format(scale));
            }
        });
        Button subtractScaleBtn = view.findViewById(R.id.subtractLabelWidthScaleBtn);
        // The same call with a step of -0.01.
        subtractScaleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float scale = ((LabelElementView) labelElements.get(dragView.getSelectedID())).adjustSpacing(zero, (float) -0.01);
                scaleTxt.setText(decimalFormat.format(scale));
            }
        });


        // 日期开关
        SwitchButton switchYear = view.findViewById(R.id.switchYear);
        // The four switches send style codes 2, 3, 4 and 5 with their checked state and a value of
        // 0; what each code does is up to LabelElementView.setStyle.
        switchYear.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ((LabelElementView) labelElements.get(dragView.getSelectedID())).setStyle(2, isChecked, 0);
            }
        });

        SwitchButton switchMon = view.findViewById(R.id.switchMon);
        // Style code 3 with this switch's state.
        switchMon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ((LabelElementView) labelElements.get(dragView.getSelectedID())).setStyle(3, isChecked, 0);
            }
        });

        SwitchButton switchDay = view.findViewById(R.id.switchDay);
        // Style code 4 with this switch's state.
        switchDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ((LabelElementView) labelElements.get(dragView.getSelectedID())).setStyle(4, isChecked, 0);
            }
        });

        SwitchButton switchTime = view.findViewById(R.id.switchTime);
        // Style code 5 with this switch's state.
        switchTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ((LabelElementView) labelElements.get(dragView.getSelectedID())).setStyle(5, isChecked, 0);
            }
        });

    }


    /**
     * Wires the date panel: the label panel's controls plus date and time format pickers and an
     * auto-update switch. Each format choice stores a SimpleDateFormat pattern on the selected
     * element and rewrites its text from the current time at once.
     */
    public void setupDateControls(View view) {
        RadioGroup angleGroup = view.findViewById(R.id.dateAngleGroup);
        // The checked child's position picks the angle; the four children must stay in this order.
        final int rotations[] = {0, 90, 180, 270};
        angleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int checkedIndex = group.indexOfChild(group.findViewById(checkedId));
                ((LabelElementView) labelElements.get(dragView.getSelectedID())).setViewRotation(rotations[checkedIndex]);
            }
        });

        RadioGroup widthScaleGroup = view.findViewById(R.id.dateWidthScaleGroup);
        // Same mapping as the label panel: children 0 to 2 give 1, 1.5 and 2, and child 4 opens a
        // number picker.
        final float widthScales[] = {1, 1.5f, 2};
        final TextView dateWidthScaleTxt = view.findViewById(R.id.dateWidthScaleTxt);
        widthScaleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int checkedIndex = group.indexOfChild(group.findViewById(checkedId));
                // zero and two serve as plain bounds here, so only the first three children take a
                // preset scale.
                if (checkedIndex >= zero && checkedIndex <= two) {
                    String dateWidthScale = ((LabelElementView) labelElements.get(dragView.getSelectedID())).adjustSpacing(one, widthScales[checkedIndex]) + "倍";
                    dateWidthScaleTxt.setText(dateWidthScale);
                }

                if (checkedIndex == 4) {
                    // A new picker is built each time child 4 is selected; closing or choosing a
                    // number dismisses it.
                    final ScrollerNumberPicker.PickerDialog picker = new ScrollerNumberPicker.PickerDialog(getContext(), R.style.AlertDialog);
                    picker.setCancelable(false).setCloseListener(new ScrollerNumberPicker.CloseListener() {
                        @Override
                        public void onCloseClick() {
                            picker.dismiss();
                        }
                    }).setNumberPickerListener(new ScrollerNumberPicker.ScrollerNumberPickerListener() {
                        @Override
                        public void onNumberSelected(String number) {
                            // The picked value must parse as a float; the returned spacing is
                            // shown with an mm suffix.
                            String dateWidthScale = ((LabelElementView) labelElements.get(dragView.getSelectedID())).adjustSpacing(one, Float.parseFloat(number)) + "mm";
                            dateWidthScaleTxt.setText(dateWidthScale);
                            picker.dismiss();
                        }
                    }).show();
                }
            }
        });

        RadioGroup reverseColourGroup = view.findViewById(R.id.dateReverseColourGroup);
        // Style code 6 with the checked position as its value, as in the other panels.
        reverseColourGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int checkedIndex = group.indexOfChild(group.findViewById(checkedId));
                ((LabelElementView) labelElements.get(dragView.getSelectedID())).setStyle(6, true, checkedIndex);
            }
        });

        ButtonBgUi x0 = view.findViewById(R.id.dateX0);
        // Adds the horizontal centring rule to the selected element.
        x0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), zero, 0);
            }
        });


        ButtonBgUi y0 = view.findViewById(R.id.dateY0);
        // Adds the vertical centring rule to the selected element.
        y0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), one, 0);
            }
        });

        // Two decimals for this panel's millimetre readouts.
        final DecimalFormat decimalFormat = new DecimalFormat("0.00");
        final Context context = getActivity().getApplicationContext();

        final TextView topValue = view.findViewById(R.id.topDateValue);//上偏移

        Button upButton = view.findViewById(R.id.dateUpBtn);
        // Top margin +1 pixel per touch event, shown in millimetres of the label height.
        upButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), two, unit);
                float y = ((LabelElementView) labelElements.get(dragView.getSelectedID())).getMTop()
                        /
                        DisplayUtil.getViewSize(dragView)[1]
                        *
                        dragView.labelHeight;
                String mmpy = decimalFormat.format(y) + "mm";
                topValue.setText(mmpy);
                return false;
            }
        });


        Button downButton = view.findViewById(R.id.dateDownBtn);
        // Top margin -1 pixel per touch event, with the same readout.
        downButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), two, -unit);
                float y = ((LabelElementView) labelElements.get(dragView.getSelectedID())).getMTop()
                        /
                        DisplayUtil.getViewSize(dragView)[1]
                        *
                        dragView.labelHeight;
                String mmpy = decimalFormat.format(y) + "mm";
                topValue.setText(mmpy);
                return false;
            }
        });

        final TextView leftValue = view.findViewById(R.id.leftDateValue);
        Button leftButton = view.findViewById(R.id.dateLeftBtn);
        // Left margin +1 pixel per touch event, shown in millimetres of the label width.
        leftButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), three, unit);
                float x = ((LabelElementView) labelElements.get(dragView.getSelectedID())).getMLeft()
                        /
                        DisplayUtil.getViewSize(dragView)[0]
                        *
                        dragView.labelWidth;
                String mmpy = decimalFormat.format(x) + "mm";
                leftValue.setText(mmpy);
                return false;
            }
        });

        Button rightButton = view.findViewById(R.id.dateRightBtn);
        // Left margin -1 pixel per touch event, with the same readout.
        rightButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveOrResize((View) labelElements.get(dragView.getSelectedID()), three, -unit);
                float x = ((LabelElementView) labelElements.get(dragView.getSelectedID())).getMLeft()
                        /
                        DisplayUtil.getViewSize(dragView)[0]
                        *
                        dragView.labelWidth;
                String mmpy = decimalFormat.format(x) + "mm";
                leftValue.setText(mmpy);
                return false;
            }
        });

        // Here too the value shown is the text size from adjustTextSize, not a height.
        final TextView heightValue = view.findViewById(R.id.heightDateValue);

        Button heightRightButton = view.findViewById(R.id.dateHeightRightBtn);
        heightRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps the text size by +unit and shows the returned value in heightValue.
                int textSize = ((LabelElementView) labelElements.get(dragView.getSelectedID())).adjustTextSize(unit);
                heightValue.setText(String.valueOf(textSize));
            }
        });

        Button heightLeftButton = view.findViewById(R.id.dateHeightLeftBtn);
        // Lowers the text size by unit; the selection is not bounds-checked here.
        heightLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int textSize = ((LabelElementView) labelElements.get(dragView.getSelectedID())).adjustTextSize(-unit);
                heightValue.setText(String.valueOf(textSize));
            }
        });

        final TextView scaleTxt = view.findViewById(R.id.dateWidthScaleTxtView);
        Button addScaleBtn = view.findViewById(R.id.addDateWidthScaleBtn);
        // Spacing mode zero, step 0.01, shown with two decimals.
        addScaleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float scale = ((LabelElementView) labelElements.get(dragView.getSelectedID())).adjustSpacing(zero, (float) 0.01);
                scaleTxt.setText(decimalFormat.format(scale));
            }
        });
        Button subtractScaleBtn = view.findViewById(R.id.subtractDateWidthScaleBtn);
        // The same call with a step of -0.01.
        subtractScaleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float scale = ((LabelElementView) labelElements.get(dragView.getSelectedID())).adjustSpacing(zero, (float) -0.01);
                scaleTxt.setText(decimalFormat.format(scale));
            }
        });

        SwitchButton switchYear = view.findViewById(R.id.switchDateYear);
        // Style code 2 with this switch's state, as in the label panel.
        switchYear.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ((LabelElementView) labelElements.get(dragView.getSelectedID())).setStyle(2, isChecked, 0);
            }
        });

        SwitchButton switchMon = view.findViewById(R.id.switchDateMon);
        // Style code 3 with this switch's state.
        switchMon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ((LabelElementView) labelElements.get(dragView.getSelectedID())).setStyle(3, isChecked, 0);
            }
        });

        SwitchButton switchDay = view.findViewById(R.id.switchDateDay);
        // Style code 4 with this switch's state.
        switchDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ((LabelElementView) labelElements.get(dragView.getSelectedID())).setStyle(4, isChecked, 0);
            }
        });

        SwitchButton switchTime = view.findViewById(R.id.switchDateTime);
        // Style code 5 with this switch's state.
        switchTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ((LabelElementView) labelElements.get(dragView.getSelectedID())).setStyle(5, isChecked, 0);
            }
        });

        final TextView dateSelect = view.findViewById(R.id.dateSelect);
        // Builds the list on each click, so the examples show the time at which the dialog opened.
        dateSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Eleven patterns; the loop below uses the same count, and the dialog's item index
                // maps straight back into this array, so the count and the order must stay in
                // step.
                String[] dateFormats = {"yyyy年MM月dd日", "yyyy年MM月", "MM月dd日",
                        "yyyy/MM/dd", "yyyy/MM", "MM/dd",
                        "yyyy-MM-dd", "yyyy-MM", "MM-dd",
                        "MM-dd-yyyy", "dd-MM-yyyy"};

                List dateExamples = new ArrayList<>();
                SimpleDateFormat simpleDateFormat;
                String example;
                // Each example is the current time formatted with one pattern, so the list shows
                // what the element would display.
                for (int i = 0; i < 11; i++) {
                    //将日期格式对象化展示时间
                    simpleDateFormat = new SimpleDateFormat(dateFormats[i]);
                    example = simpleDateFormat.format(new Date(System.currentTimeMillis()));
                    dateExamples.add(example);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("日期格式");
                // Items are the example strings, so which indexes both dateExamples and
                // dateFormats.
                builder.setItems((CharSequence[]) dateExamples.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((LabelElementView) labelElements.get(dragView.getSelectedID())).dateFormat = dateFormats[which];
                        // The new text joins the example string built when the dialog opened, a
                        // space, and the element's stored time pattern applied to the current
                        // time.
                        SimpleDateFormat timeFormat = new SimpleDateFormat(((LabelElementView) labelElements.get(dragView.getSelectedID())).timeFormat);
                        Date date = new Date(System.currentTimeMillis());

                        ((LabelElementView) labelElements.get(dragView.getSelectedID())).updateDateText(getActivity(),
                                dateExamples.get(which) + " " + timeFormat.format(date));
                        dateSelect.setText(dateFormats[which]);
                        LabelListFragment.this.dialog.dismiss();

                    }
                });
                // The field is assigned before show, so it already refers to this dialog when an
                // item is clicked and the handler dismisses it.
                dialog = builder.create();
                dialog.show();


            }

        });
        final TextView timeSelect = view.findViewById(R.id.dateTimeSelect);
        // Like the date picker, but index 0 stores an empty time pattern and writes the date
        // alone.
        timeSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                {

                    // Index 0 is the choice to show no time; the element then keeps an empty time
                    // pattern.
                    String[] timeFormats = {"不显示", "HH:mm:ss", "HH:mm", "mm:ss"};

                    List timeExamples = new ArrayList<>();
                    SimpleDateFormat simpleDateFormat;
                    String example;
                    // Index 0 is listed as its own text; the other three show the current time in
                    // their pattern.
                    for (int i = 0; i < 4; i++) {
                        if (!timeFormats[i].equals("不显示")) {
                            //将日期格式对象化展示时间
                            simpleDateFormat = new SimpleDateFormat(timeFormats[i]);
                            example = simpleDateFormat.format(new Date(System.currentTimeMillis()));

                            timeExamples.add(example);
                        } else {
                            timeExamples.add("不显示");
                        }

                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("时间格式");
                    // which indexes both timeExamples and timeFormats, so the two arrays must keep
                    // the same order.
                    builder.setItems((CharSequence[]) timeExamples.toArray(new String[0]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((LabelElementView) labelElements.get(dragView.getSelectedID())).timeFormat = which == 0 ? "" : timeFormats[which];
                            // The element's stored date pattern is applied to the current time to
                            // rebuild the full text.
                            SimpleDateFormat dateFormat = new SimpleDateFormat(((LabelElementView) labelElements.get(dragView.getSelectedID())).dateFormat);

                            Date date = new Date(System.currentTimeMillis());
                            // For index 0 only the date is written; for the others the date, a
                            // space and the chosen time example.
                            if (timeExamples.get(which) != "不显示"){

                                ((LabelElementView) labelElements.get(dragView.getSelectedID())).updateDateText(getActivity(),
                                        dateFormat.format(date) + " " + timeExamples.get(which));

                            }else{

                                ((LabelElementView) labelElements.get(dragView.getSelectedID())).updateDateText(getActivity(),
                                        dateFormat.format(date));

                            }

                            // The picker label shows the chosen pattern, or the no-time text for
                            // index 0.
                            timeSelect.setText(timeFormats[which]);
                            LabelListFragment.this.dialog.dismiss();


                        }
                    });
                    // Stored in the field before show so the item handler can dismiss it.
                    dialog = builder.create();
                    dialog.show();


                }
            }
        });


        // Passes the switch state to the selected element's setAutoUpdate.
        final SwitchButton switchDelay = view.findViewById(R.id.switchDateDelay);
        switchDelay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                ((LabelElementView) labelElements.get(dragView.getSelectedID())).setAutoUpdate(getActivity(), isChecked);
            }
        });
    }

    /**
     * Captures the label from the host activity, which must be a LabelPrintActivity, before
     * checking the connection. When connected, it hands a command builder to the printer binder
     * and then steps serial numbers on the elements; otherwise it opens MainActivity instead. The
     * stepping loop runs right after sendCommands returns and does not wait for the success or
     * failure callback.
     */
    void printLabel() {//打印标签
        Log.e(tag, "print: 开始打印");
        // 打印位图，需要先连接上打印机
        Bitmap bitmap = ((LabelPrintActivity) getActivity()).captureLabel();
        if (PortSelectFragment.connected) {
            // onSuccess and onFailure only show a toast; the serial stepping below does not depend
            // on them.
            MyApplication.printerBinder.sendCommands(new PrintCallback() {
                @Override
                public void onSuccess() {
                    Toast.makeText(getContext(), R.string.write_success, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure() {
                    Toast.makeText(getContext(), R.string.lost_connection, Toast.LENGTH_SHORT).show();
                }
            }, new CommandSupplier() {
                @Override
                public List buildCommands() {
                    List commands = new ArrayList<>();
                    // Commands are queued in this order: size, gap or black mark, clear, bitmap
                    // data, print. Print comes last so that it prints the image sent before it.

                    // The label size is the text "width*height" in millimetres, so "40*30" gives
                    // widthMm 40, heightMm 30. The brackets make * literal; split takes a regular
                    // expression. A size without '*' throws ArrayIndexOutOfBoundsException, and a
                    // part that is not a number throws NumberFormatException.
                    int widthMm = Integer.parseInt(LabelPrintActivity.labelSize.getSize().split("[*]")[0]);
                    int heightMm = Integer.parseInt(LabelPrintActivity.labelSize.getSize().split("[*]")[1]);

                    Log.e(tag, LabelPrintActivity.labelSize.getSize());

                    double width = dragView.getWidth();
                    double height = dragView.getHeight();
                    String size = "SIZE " + widthMm + " mm," + heightMm + " mm" + "\r\n\0";
                    byte[] dataSize = size.getBytes(StandardCharsets.UTF_8);
                    commands.add(TscCommands.size(widthMm, heightMm));  //标签尺寸

                    // When isBlackLine is false a fixed gap of 3.0 and 0.0 is sent; when true, the
                    // black-mark distance and offset come from labelSize.
                    if (!LabelPrintActivity.labelSize.isBlackLine()) {
                        // 连续纸
                        commands.add(TscCommands.gap(3.0, 0.0));     //设置间隙
                    } else {
                        commands.add(TscCommands.blackLine(LabelPrintActivity.labelSize.getGap(), LabelPrintActivity.labelSize.getGapOffset())); //黑标
                    }
                    commands.add(TscCommands.clear());            //发送清除缓存命令

                    TscImageOptions.DitherMode dither = TscImageOptions.DitherMode.Dithering;
                    // The captured bitmap is scaled to labelWidth × 8 by labelHeight × 8 pixels
                    // before conversion, so 40 and 30 give 320 by 240.
                    byte[] data = ImageUtils.toPrinterBitmapBytes(0, 0, 0, BitmapUtil.scaleBitmap(bitmap, dragView.labelWidth * 8, dragView.labelHeight * 8));
                    // An empty result is only logged; the command list is still built and sent.
                    if (data.length > 0) {
                        Log.e(tag, "processDataBeforeSend: 图片格式正确"+data.length);
                    } else
                        Log.e(tag, "processDataBeforeSend: 图片格式不正确");

                    // In this branch the image bytes are queued as pieces of at most 20000 bytes,
                    // each its own entry in the list; in the other branch the whole array is a
                    // single entry.
                    if (PortSelectFragment.selectedDeviceName != "") {

                        final int chunkSize = 20000;
                        // Pieces are length / 20000 + 1. For 45000 bytes that is 3 pieces of
                        // 20000, 20000 and 5000; for 40000 bytes it is also 3, and the last piece
                        // has length 0.
                        int totalChunks = (data.length / chunkSize) + 1; // 计算总块数
                        for (int i = 0; i < totalChunks; i++) {
                            if (i < totalChunks - 1) {
                                byte[] chunk = new byte[chunkSize];
                                // Each full piece copies 20000 bytes starting at offset i × 20000.
                                System.arraycopy(data, i * chunkSize, chunk, 0, chunkSize);
                                commands.add(chunk);
                            } else {
                                // 处理最后一块数据，可能不足最大数量
                                byte[] lastChunk = new byte[data.length % chunkSize];
                                System.arraycopy(data, i * chunkSize, lastChunk, 0, data.length % chunkSize);
                                commands.add(lastChunk);
                            }
                        }
                    } else {
                        commands.add(data);
                    }

                    // The copy count comes from copiesText; empty or non-numeric text throws
                    // NumberFormatException while this list is built.
                    commands.add(TscCommands.print(Integer.parseInt(copiesText.getText().toString())));   //打印份数
                    return commands;
                }
            });

            // Each element reads its LabelSerializer. Without one it uses step 1, end 99999 and
            // rule "0", and rule "0" skips it in every branch below.
            for (LabelElementView labelElementView : (List<LabelElementView>) labelElements) {
                int type = labelElementView.getType();
                LabelSerializer config = labelElementView.getSerializer();
                int increment = 1;
                int maxValue = 99999;
                String incrementOperation = "0";
                if (config != null) {
                    increment = config.getStep();
                    maxValue = config.getEnd();
                    incrementOperation = config.getRule();
                }
                String text = labelElementView.getTextString();
                RelativeLayout.LayoutParams layoutParams;

                // Rule "1" steps the number up and rule "2" steps it down; any other rule skips
                // the element. Type 0 passes null layout params to setContent, and type 2
                // passes its current ones. Type 1 and any other type are never stepped.
                switch (type) {
                    case 0:
                        if (incrementOperation == null || incrementOperation.equals("") || incrementOperation.equals("0")) continue;
                        if (incrementOperation.equals("1")) {
                            text = incrementNumber(text, increment, maxValue);
                        } else if (incrementOperation.equals("2")) {
                            text = decrementNumber(text, increment);
                        } else {
                            continue;
                        }
                        layoutParams = null;
                        break;
                    case 1:
                        if (incrementOperation != null) incrementOperation.equals("0");
                        continue;
                    case 2:
                        if (incrementOperation == null || incrementOperation.equals("0")) continue;
                        if (incrementOperation.equals("1")) {
                            text = incrementNumber(text, increment, maxValue);
                        } else if (incrementOperation.equals("2")) {
                            text = decrementNumber(text, increment);
                        } else {
                            continue;
                        }
                        layoutParams = (RelativeLayout.LayoutParams) labelElementView.getLayoutParams();
                        break;
                    default:
                        continue;
                }

                // 用递增或递减后的文本刷新元素
                labelElementView.setContent(text, type, layoutParams);
            }
        } else {
            // Without a connection nothing is sent and serial numbers are not stepped;
            // MainActivity is opened with the extra Labelprintactivity set to 2.
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.putExtra("Labelprintactivity", 2);
            startActivity(intent);
        }
    }

    /**
     * Adds increment to the rightmost run of digits in original and returns the new string.
     * Characters that are not digits keep their place. Digits are worked from the right with
     * decimal carry. For example, "A99" plus 1 gives "A100" and "B12" plus 15 gives "B27". Only
     * the rightmost digit run changes; digits further left, behind a non-digit, are left as they
     * are. An empty string comes back empty, and a run that would pass maxValue is left as it is.
     */
    public static String incrementNumber(String original, int increment, int maxValue) {
        // The pattern finds the last digit run followed only by non-digits, which is the same run
        // the loop below changes.
        java.util.regex.Matcher run = java.util.regex.Pattern.compile("(\\d+)\\D*$").matcher(original);
        // Double.parseDouble also accepts runs too long for an int. For "A99999" with step 1 and
        // end 99999, 100000 passes the end and the text comes back unchanged; a string with no
        // digits skips this check.
        if (run.find() && Double.parseDouble(run.group(1)) + increment > maxValue) return original;
        // 使用StringBuilder进行字符串操作
        StringBuilder builder = new StringBuilder(original);

        // 从字符串末尾开始循环
        for (int i = builder.length() - 1; i >= 0; i--) {
            // Non-digits at the end are passed over until the first digit from the right is
            // reached.
            char ch = builder.charAt(i);
            if (Character.isDigit(ch)) {
                // With a step above 9 the carry can be more than 1: "17" plus 15 gives 22 in the
                // last place, writes 2 and carries 2 into the 1, giving "32".
                int digit = Character.getNumericValue(ch) + increment; // 加上increment
                int carry = digit / 10; // 计算进位
                builder.setCharAt(i, (char) (digit % 10 + '0')); // 设置当前位的值
                if (carry <= 0) {
                    return builder.toString(); // 没有进位，直接返回
                }
                // At the start of the string, or before a non-digit, the carry is inserted at
                // position i as a new leading digit, widening the run by one.
                if (i <= 0 || !Character.isDigit(builder.charAt(i - 1))) {
                    // 如果前一位不是数字，新增一位并设置为进位
                    builder.insert(i, (char) (carry + '0'));
                    return builder.toString();
                }
                // 进位加到前一位
                increment = carry;
            }
        }

        // 首位为9时在前面补1
        if (builder.length() > 0 && builder.charAt(0) == '9') {
            builder.insert(0, '1');
        }

        // Reached only when no digit was found, so original comes back as it was, and an empty
        // string comes back empty.
        return builder.toString(); // 返回处理后的字符串
    }

    /**
     * Subtracts decrement from the digits, starting at the rightmost digit and borrowing leftward.
     * Unlike incrementNumber, a borrow crosses non-digit characters into digits further left, so
     * "A1-0" minus 1 gives "A0-9". No end value is checked, and a borrow still left after the
     * leftmost digit is dropped, so "5" minus 7 gives "8".
     */
    public static String decrementNumber(String original, int decrement) {
        // A step of zero or less throws IllegalArgumentException; printLabel passes the
        // serializer's step here, so a saved step of 0 with rule "2" makes printLabel throw.
        if (decrement <= 0) {
            throw new IllegalArgumentException("Decrement value must be greater than 0");
        }

        StringBuilder builder = new StringBuilder(original);
        int lastIndex = builder.length() - 1;

        // 确保最右侧有数字
        while (lastIndex >= 0 && !Character.isDigit(builder.charAt(lastIndex))) {
            lastIndex--;
        }
        if (lastIndex == -1) {
            return original; // 如果字符串中没有数字，直接返回原字符串
        }

        // 从最右端开始减数字
        while (lastIndex >= 0 && decrement > 0) {
            char ch = builder.charAt(lastIndex);
            if (Character.isDigit(ch)) {
                // floorMod keeps the written digit within 0..9 for any decrement, and the borrow is
                // what that digit took from the next one. For example, 3 - 7 = -4 writes 6 and
                // borrows 1, 8 - 2 = 6 writes 6 with no borrow, and 0 - 15 writes 5 and borrows 2.
                int digit = Character.getNumericValue(ch);
                int newValue = digit - decrement;
                // 计算当前位的数字
                digit = Math.floorMod(newValue, 10);
                // 设置新的数字
                builder.setCharAt(lastIndex, (char) (digit + '0'));
                // 计算借位
                decrement = (digit - newValue) / 10;
            }
            lastIndex--;
        }

        // 去掉开头多余的0
        while (builder.length() > 1 && builder.charAt(0) == '0') {
            builder.deleteCharAt(0);
        }

        return builder.toString();
    }

    /**
     * Opens the serialization dialog for the selected element, prefilled from its current config.
     * Confirm replaces the element's config with a new LabelSerializer built from the fields;
     * cancel changes nothing.
     */
    private void showSerializeDialog(Context context) {
        // 加载自定义布局视图
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent because the dialog supplies its own; the same view is read again
        // when confirm is pressed.
        final View dialogView = inflater.inflate(R.layout.serialize_dialog, null);

        // 预置值
        LabelSerializer presetConfig = null;
        // Needs a valid selection. The current serializer may be null, and then the fields keep
        // the values from the layout.
        presetConfig = ((LabelElementView) labelElements.get(dragView.getSelectedID())).getSerializer();

        //将presetConfig中的值设置到界面的组件上
        RadioGroup radioGroupRule = dialogView.findViewById(R.id.radioGroupRule);
        RadioButton radioTypePlus = dialogView.findViewById(R.id.radioTypePlus);
        RadioButton radioTypeMinus = dialogView.findViewById(R.id.radioTypeMinus);
        RadioButton radioTypeCustom = dialogView.findViewById(R.id.radioTypeCustom);
        if (presetConfig != null) {

            // A rule other than "1", "2" or "0" leaves no rule button checked.
            switch (presetConfig.getRule()) {
                case "1":
                    // Mapping: "1" is plus, "2" minus and "0" custom, the codes printLabel steps by.
                    radioGroupRule.check(R.id.radioTypePlus);
                    break;
                case "2":
                    radioGroupRule.check(R.id.radioTypeMinus);
                    break;
                case "0":
                    radioGroupRule.check(R.id.radioTypeCustom);
                    break;
                default:
                    break;
            }

            EditText editTextStep = dialogView.findViewById(R.id.editTextStep);
            EditText editTextEnd = dialogView.findViewById(R.id.editTextEnd);
            EditText editTextDigits = dialogView.findViewById(R.id.editTextDigits);

            // 设置EditText的文本内容
            editTextStep.setText(String.valueOf(presetConfig.getStep()));
            editTextEnd.setText(String.valueOf(presetConfig.getEnd()));
            editTextDigits.setText(String.valueOf(presetConfig.getDigits()));
        }


        // 创建AlertDialog构建器
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // 设置自定义视图
        builder.setView(dialogView);

        String acceptText = getString(R.string.text_accec);
        String cancelText = getString(R.string.text_cancel);


        // Confirm builds a fresh LabelSerializer rather than editing the old one; with no rule
        // button checked, setRule is not called and the rule is whatever a new LabelSerializer
        // holds.
        builder.setPositiveButton(acceptText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 获取选中的点击类型
                RadioGroup radioGroupRule = dialogView.findViewById(R.id.radioGroupRule);
                // getCheckedRadioButtonId returns -1 when nothing is checked, which falls to the
                // default case.
                int selectedRuleId = radioGroupRule.getCheckedRadioButtonId();

                // 声明并初始化要设置的序列号配置
                LabelSerializer serial = new LabelSerializer();

                switch (selectedRuleId) {
                    case R.id.radioTypePlus:
                        // Plus saves "1", minus "2" and custom "0", matching the preset mapping
                        // above.
                        serial.setRule("1");
                        break;
                    case R.id.radioTypeMinus:
                        serial.setRule("2");
                        break;
                    case R.id.radioTypeCustom:
                        serial.setRule("0");
                        break;
                    default:
                        break;
                }

                // 获取用户输入的步进值、结束值和数字位数
                EditText editTextStep = dialogView.findViewById(R.id.editTextStep);
                EditText editTextEnd = dialogView.findViewById(R.id.editTextEnd);
                EditText editTextDigits = dialogView.findViewById(R.id.editTextDigits);

                String step = editTextStep.getText().toString();
                String end = editTextEnd.getText().toString();
                String digits = editTextDigits.getText().toString();


                // All three fields must hold integers. Empty or non-numeric text makes parseInt
                // throw NumberFormatException before setSerializer, so the previous config stays.
                serial.setStep(Integer.parseInt(step));
                serial.setEnd(Integer.parseInt(end));
                serial.setDigits(Integer.parseInt(digits));

                ((LabelElementView) labelElements.get(dragView.getSelectedID())).setSerializer(serial);
                // Logs the saved config under the tag serializa.
                Log.e("serializa", ((LabelElementView) labelElements.get(dragView.getSelectedID())).getSerializer().toString());
            }
        });
        // Cancel only prints to standard output; the element keeps its current config.
        builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.out.println("点击了取消");
            }
        });
        // 显示AlertDialog
        builder.create().show();
    }


}

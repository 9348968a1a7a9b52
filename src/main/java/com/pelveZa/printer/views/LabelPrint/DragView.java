/*
 * Lays out the elements of one label template on a relative-layout canvas and turns them back into
 * template JSON. addItem inflates an element layout and sets it up by its type code (0 to 6). It
 * then derives the element's frame and minimum size and passes it through addItemView to
 * addDragItem. addDragItem wraps the element in a LabelElementView, adds it to the layout and to
 * items, and fills its fields either from the shared config object or from defaults. Items report
 * selection through onDeleteMove, which stores selectedIndex, shows the AppConfig.controllerLayout
 * child whose index equals the item's type, and writes the item's values into that panel with an
 * mm suffix using scale. deleteSelectedItem removes the selected or last item, and getJSONString
 * writes the label fields plus each item's controller JSON in list order. Fields such as adaptive,
 * version, shapeType, minWidth and minHeight are set by one call and read by the next, so their
 * values at add time decide how each item is built.
 */
package com.pelveZa.printer.views.LabelPrint;

import config.AppConfig;
import util.DisplayUtil;
import util.BitmapUtil;
import serializer.LabelSerializer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelveZa.printer.R;
import com.pelveZa.printer.views.CustomView.switchbutton.SwitchButton;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Canvas for one label template. It holds the draggable LabelElementView items in add order and
 * gets selection callbacks from them through onDeleteMove.
 */
public class DragView extends RelativeLayout implements LabelElementView.OnDeleteMoveListener {
    /**
     * Handed only to items of types 0 and 2, and only when they are built from config in adaptive
     * mode; set it with setSerializer before such adds or those items get none.
     */
    protected LabelSerializer serializer;
    /**
     * Holds LabelElementView objects in add order; list positions are the indexes used by
     * selectedIndex, onDeleteMove and deleteSelectedItem, and each item's identity is kept equal
     * to its position.
     */
    private List items;
    /**
     * Last drawn size of this view, refreshed in onDraw and passed to every item as its size
     * limit.
     */
    private int width = 0;
    private int height = 0;

    /**
     * Identity for the next added item; it rises on each add and falls on each delete, so it stays
     * equal to items.size() while items change only through this class.
     */
    private int nextId = 0;
    /**
     * Index into items of the selected element, or -1 when none is selected; deleteSelectedItem
     * treats -1 as meaning the last item.
     */
    private int selectedIndex = -1;

    /**
     * One delete target shared by all items, created on the first addDragItem and handed to each
     * item through setDeleteView.
     */
    private TextView deleteView;
    /**
     * Minimum item size in pixels, overwritten by addItem for each new item as two thirds of its
     * frame and then copied into that item by addDragItem.
     */
    private int minHeight = 120;
    private int minWidth = 180;


    private Context context;

    /**
     * Guards the one-time creation of deleteView.
     */
    private boolean deleteViewCreated = false;

    /**
     * Size of the delete target in pixels; onDraw also passes it to each item as its offset.
     */
    private int deleteViewWidth = 180;
    private int deleteViewHeight = 90;

    public String labelName;
    public String fileName;

    public String thumbnail;
    public String backgroundPicture; //背景图

    /**
     * Sample content shown in new text items and measured by addItem to size their frames.
     */
    public String defaultText = "12345678";

    /**
     * Cascade offset for new items: addDragItem and deleteSelectedItem set both to items.size()
     * times offsetStep, so with 3 items they are 60, and addItem lowers one of them by a step when
     * a frame overflows.
     */
    public int offsetX = 0;
    public int offsetY = 0;
    public int offsetStep = 20;
    /**
     * Numerator of scale in onDeleteMove, so panel values come out in label units with an mm
     * suffix rather than in pixels.
     */
    public int labelWidth = 0; //标签的宽
    public int labelHeight = 0; //标签的高
    /**
     * Bitmap of the last element built by addItem, kept after the call.
     */
    private Bitmap bitmap; //标签的本地图
    /**
     * Mode of the item being added; each addItem call overwrites it, and addDragItem reads it for
     * that same item.
     */
    private boolean adaptive = false; //是否是适应模式
    /**
     * Per-item settings read by addDragItem in adaptive mode; it must be non-null and hold every
     * key that the item's type reads, since each value is fetched with get.
     */
    public JSONObject config = null; //模板的其他配置，eg: 位置，旋转角度，字体配置
    /**
     * Compared with 23 in addItem and with Build.VERSION_CODES.M, which is 23, in addDragItem;
     * getJSONString sets it to 23.
     */
    public int version = 0; //模板版本号
    /**
     * Label-to-pixel ratio, recomputed on every onDeleteMove as labelWidth over this view's width.
     */
    public float scale = 1; //比例

    /**
     * Shape choice for type 5 items; addItem reads it, and addDragItem copies it into the
     * childType of every item added afterwards.
     */
    public int shapeType = 0; //标签的类型


    /**
     * 初始化
     */
    @SuppressLint("WrongConstant")
    private void initialize(Context context, DragView view) {
        // Called from the constructor, so items exists before any add, delete or draw.
        this.context = context;
        items = new ArrayList();
    }

    private void setMinWidth(float minWidth){
        // The cast truncates: a frame 100 high gives 66.67, stored as 66.
        this.minWidth = (int) minWidth;
    }
    private void setMinHeight(float minHeight){
        this.minHeight = (int) minHeight;
    }

    /**
     * getJSONString parses this text with JSONObject, so it must stay parseable: the strings go in
     * through JSONObject.quote (a null one as ""), and org.json accepts the single-quoted
     * labelVersion.
     */
    @Override
    public String toString() {
      // Example: with version 23 the parsed object holds labelVersion as the string "23", so
      // getJSONString writes it quoted.
      return "{\"labelWidth\":"+labelWidth+", \"labelHeight\":"+labelHeight+", \"backgroundPicture\":"+JSONObject.quote(backgroundPicture)+", " +
              "\"thumbnail\":"+JSONObject.quote(thumbnail)+", \"labelName\":"+JSONObject.quote(labelName)+", \"filename\":"+JSONObject.quote(fileName)+", \"labelVersion\":'"+version+"'}";
    }

    /**
     * 获取模板的字符串数据
     */
    public String getJSONString() throws JSONException {
        // Set before toString so the saved template carries 23; because the field is shared, later
        // addItem calls skip the version<23 branch, and later adaptive addDragItem calls take the
        // config path.
        version = 23;
        // Filled in items order, so the saved order is the add order as it stands after any
        // deletions.
        JSONArray controllerArray = new JSONArray();
        //设置JSON的整个标签信息
        JSONObject data = new JSONObject(toString());
        //将其余组件信息封装
        for (int i =0;i<items.size();i++){
            LabelElementView view = (LabelElementView) items.get(i);
            // Every entry of items must be a LabelElementView, or this cast fails.
            controllerArray.put(view.getControllerJson());//组件的props
        }

        data.put("controllerArray", controllerArray);
        // Only the label fields from toString and controllerArray go into the result; offsets,
        // scale and selection are not saved.
        return data.toString();
    }

    public List getItems() {
        return items;
    }

    /**
     * Builds one element from layout resId and hands it to addDragItem; for types 0 to 6 the
     * layout must contain R.id.iv_image and R.id.label_element_text. The type selects the content:
     * 0 text under an image, 1 image only, 2 text only, 3 background picture, 4 placeholder
     * picture, 5 shape, 6 text time. Any other code skips the setup and keeps the previous minimum
     * size. Outside adaptive mode, types 0, 2 and 6 get their frame from measured content; the
     * other types keep the caller's frame.
     */
    @SuppressLint("WrongConstant")
    public void addItem(int resId, int left, int top, int right, int bottom, boolean fixedSize, boolean switchController, int type, boolean adaptive) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the layout's root params are not applied; addDragItem
        // later makes it fill its container.
        @SuppressLint("WrongViewCast") View viewContainer = inflater.inflate(resId, null);
        ImageView image = viewContainer.findViewById(R.id.iv_image);
        TextView text = viewContainer.findViewById(R.id.label_element_text);
        // Stored for addDragItem, which reads this field rather than a parameter.
        this.adaptive = adaptive;
        switch (type) {
            case 0:
                text.setVisibility(View.VISIBLE);
                image.setVisibility(View.VISIBLE);

                // The text spans the full width at the bottom, and the image is laid out above it
                // filling the rest, so the picture does not cover the text.
                RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                textParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                SpannableString spannableString = new SpannableString(defaultText);
                AlignmentSpan.Standard alignmentSpan = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
                // The span centres the text within its line.
                spannableString.setSpan(alignmentSpan, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);//居中
                text.setSingleLine(true);
                text.setText(spannableString);
                text.setLayoutParams(textParam);

                RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                imageParam.addRule(RelativeLayout.ABOVE, R.id.label_element_text);
                image.setLayoutParams(imageParam);
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                // Shared static bitmap; when it is null the image view stays empty, but the
                // element is still added.
                bitmap = LabelPrintFragment.labelBitmap;
                if (bitmap != null) {
                    image.setImageBitmap(bitmap);
                }

                // measure(0, 0) passes UNSPECIFIED specs, so each view measures to its content,
                // which the size reads below rely on.
                viewContainer.measure(0, 0);
                if (!adaptive) {
                    // Example: text measuring 120 wide in a container 60 high gives a frame 180
                    // wide and 120 high, with left and top unchanged.
                    right = left + (int) (DisplayUtil.getViewSize(text)[0] * 1.5);
                    bottom = top + DisplayUtil.getViewSize(viewContainer)[1] * 2;
                } else if (version < 23) {//6.0以下执行
                    bottom = top + DisplayUtil.getViewSize(viewContainer)[1] * 2;
                }

                // The minimum is two thirds of the frame: 180 by 120 gives 120 by 80.
                setMinWidth((right - left) / 1.5f);
                setMinHeight((bottom - top) / 1.5f);
                break;
            case 1:
                text.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                // CENTER_INSIDE keeps the picture's proportions and does not enlarge it beyond its
                // own size.
                image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                bitmap = LabelPrintFragment.labelBitmap;

                if (bitmap != null) {
                    // The scale factor is 1000 over the bitmap width, for example 2.0 for a bitmap
                    // 500 wide and 0.5 for one 2000 wide; the result goes into the field, and
                    // LabelPrintFragment.labelBitmap still refers to the bitmap it held.
                    bitmap = BitmapUtil.scaleBitmap(bitmap, 1000f / bitmap.getWidth());
                    image.setImageBitmap(bitmap);
                    setMinWidth((right - left) / 1.5f);
                    setMinHeight((bottom - top) / 1.5f);
                }else{
                    setMinWidth((right - left) / 1.5f);
                    setMinHeight((bottom - top) / 1.5f);
                }
                break;
            case 2:
                text.setVisibility(View.VISIBLE);
                image.setVisibility(View.GONE);
                text.setText(defaultText);

                if (!adaptive) {
                    right = left + DisplayUtil.getViewSize(viewContainer)[0];
                    bottom = top + DisplayUtil.getViewSize(viewContainer)[1];
                }
                setMinWidth((right - left) / 1.5f);
                setMinHeight((bottom - top) / 1.5f);
                break;
            case 3://背景图

                text.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);

                // LabelPrintActivity.backgroundBitmap must be non-null for type 3; the immutable
                // copy, not the activity's own bitmap object, is what gets scaled and shown.
                bitmap = LabelPrintActivity.backgroundBitmap.copy(LabelPrintActivity.backgroundBitmap.getConfig(), false);
                // Without a fixed size the picture keeps its proportions inside the frame; with
                // one, FIT_XY stretches it to the frame.
                if(!fixedSize){
                    bitmap = BitmapUtil.scaleBitmap(bitmap, 1000f / bitmap.getWidth());
                    image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }else{
                    image.setScaleType(ImageView.ScaleType.FIT_XY);
                }

                image.setImageBitmap(bitmap);
                setMinWidth((right - left) / 1.5f);
                setMinHeight((bottom - top) / 1.5f);
                break;
            case 4://图片
                text.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                image.setImageDrawable(getResources().getDrawable(R.drawable.defalut_picture));

                // Snapshot of the placeholder drawable as a bitmap, stored in the field.
                bitmap = BitmapUtil.drawableToBitmap(image.getDrawable());
                setMinWidth((right - left) / 1.5f);
                // Only the width follows the frame; the minimum height is a flat 10 pixels.
                setMinHeight((10));
                break;
            case 5://图形
                text.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                image.setScaleType(ImageView.ScaleType.FIT_XY);

                // shapeType must be set before calling. Any value other than the RECTANGLE_LABEL
                // ordinal gets the circle drawable. Each shape mutates its own copy, so its border
                // width is its own.
                if (shapeType == LabelElementView.ShapeType.RECTANGLE_LABEL.ordinal())//矩形
                    image.setImageDrawable(getResources().getDrawable(R.drawable.rectangle).mutate());
                else//圆形
                    image.setImageDrawable(getResources().getDrawable(R.drawable.circle).mutate());

                // Bitmap of whichever shape drawable was chosen above.
                bitmap = BitmapUtil.drawableToBitmap(image.getDrawable());
                setMinWidth((right - left) / 1.5f);
                setMinHeight((bottom - top) / 1.5f);
                break;
            case 6://文本时间
                text.setVisibility(View.VISIBLE);
                image.setVisibility(View.GONE);

                text.setText(defaultText);

                // Same sizing rule as type 2: outside adaptive mode the frame becomes the measured
                // content size.
                if (!adaptive) {
                    right = left + DisplayUtil.getViewSize(viewContainer)[0];
                    bottom = top + DisplayUtil.getViewSize(viewContainer)[1];
                }
                setMinWidth((right - left) / 1.5f);
                setMinHeight((bottom - top) / 1.5f);
                break;
            default:
                break;
        }

        // A frame past the bottom of this view moves up by one offsetStep, 20 by default; with
        // this view 800 high, a bottom of 810 becomes 790 and top drops by the same 20. Only one
        // step is taken, so a frame further out stays partly outside.
        if (bottom > DisplayUtil.getViewSize(this)[1]) {
            Log.e("DragView", "addDragView: 超出了底部");
            offsetY -= offsetStep;
            top -= offsetStep;
            bottom -= offsetStep;
        }
        // Same single-step shift to the left when the frame passes the right edge.
        if (right > DisplayUtil.getViewSize(this)[0]) {
            Log.e("DragView", "addDragView: 超出了右边");
            offsetX -= offsetStep;
            left -= offsetStep;
            right -= offsetStep;
        }

        // The frame as adjusted here becomes the item's margins and size in addDragItem.
        addItemView(viewContainer, left, top, right, bottom, fixedSize, switchController, type);
    }


    public void addItemView(View view, int left, int top, int right, int bottom, boolean fixedSize, boolean switchController, int type) {
        // Passes the minimum size that addItem just computed on to addDragItem.
        addDragItem(view, left, top, right, bottom, fixedSize, switchController, minWidth, minHeight, type);
    }

    /**
     * Wraps view in a new LabelElementView placed by margins at left and top, adds it to this
     * layout and to items, and fills the item's fields. The adaptive, version, config and
     * shapeType fields, not parameters, choose the path, so callers other than addItem must set
     * them first. The item's minimum size is taken from the minWidth and minHeight fields.
     */
    public void addDragItem(View view, int left, int top, int right, int bottom, boolean fixedSize, boolean switchController, int minWidth, int minHeight, int type) {
        LabelElementView itemView = new LabelElementView(context);
        itemView.setClickable(true);//可点击
        // A stretch margin of 13 dp, read back as strokeWidth and added on each side of the frame.
        itemView.setStretch(DisplayUtil.dpToPx(getContext(), 13));

        int strokeWidth = itemView.getStretch();
        int fixWidth = right - left;
        int fixHeight = bottom - top;

        // Example: a 180 by 120 frame with a 26-pixel stretch (13 dp at density 2) gives an item
        // of 232 by 172.
        int deltaWidth = fixWidth + strokeWidth * 2;
        int deltaHeight = fixHeight + strokeWidth * 2;
        // In adaptive mode types 2 and 6 use the frame exactly, without the stretch border.
        if(type == 2 || type == 6) {
            //适应模式下不计拉伸边距
            if(adaptive){
                deltaWidth = fixWidth;
                deltaHeight = fixHeight;
            }
            itemView.setMinWidth(DisplayUtil.dpToPx(getContext(),30));
        }

        // RelativeLayout places the item by its left and top margins; the right and bottom margins
        // stay 0.
        MarginLayoutParams param = new RelativeLayout.LayoutParams(deltaWidth, deltaHeight);//itemView作为addView的容器View，初始化大小
        param.setMargins(left, top, 0, 0);
        itemView.setLayoutParams(param);

        LayoutInflater inflater = LayoutInflater.from(context);
        // item_layout is the content wrapper: view goes into its lContainer and fills it.
        @SuppressLint("WrongViewCast") View viewContainer = inflater.inflate(R.layout.item_layout, null);//item_layout作为addView的内容View


        LinearLayout container = viewContainer.findViewById(R.id.lContainer);

        container.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // lDragSwitchView gets the vertical background only when switchController is set.
        if(switchController)
            ((LinearLayout)viewContainer.findViewById(R.id.lDragSwitchView)).setBackgroundResource(R.drawable.drag_view_vertical);

        itemView.addView(viewContainer);//内容view添加到容器view

        itemView.setFixedSize(fixedSize);
        itemView.setOnDeleteMoveListener(this);
        // The first item gets 0; because nextId tracks items.size(), the identity equals the index
        // the item will have in items.
        itemView.setIdentity(nextId++);//设置唯一标识码
        itemView.setType(type);
        // Copied for every type, not only shapes; type 5 may overwrite it from config.
        itemView.childType = shapeType;
        itemView.setMinWidth(this.minWidth);//设置最小的宽和高
        itemView.setMinHeight(this.minHeight);

        // The delete target is added before the first item, so items added later draw over it; it
        // sits at the top right and stays hidden until an item shows it.
        if (!deleteViewCreated) {
            deleteView = new TextView(context);
            deleteView.setText("delete");
            // Alpha 99 of 255 gives a translucent red.
            deleteView.setBackgroundColor(Color.argb(99, 187, 00, 00));
            ViewGroup.LayoutParams deleteViewParam = new RelativeLayout.LayoutParams(deleteViewWidth, deleteViewHeight);
            (((RelativeLayout.LayoutParams) deleteViewParam)).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            (((RelativeLayout.LayoutParams) deleteViewParam)).addRule(RelativeLayout.ALIGN_PARENT_TOP);
            deleteView.setLayoutParams(deleteViewParam);
            deleteView.setGravity(Gravity.CENTER);
            deleteView.setVisibility(View.INVISIBLE);
            addView(deleteView);
            deleteViewCreated = true;
        }
        itemView.setDeleteView(deleteView);

        // The item is added to the layout before its fields are set, and is appended to items only
        // at the end.
        addView(itemView);
        // The config path runs only in adaptive mode with version at least 23. A missing key makes
        // get throw JSONException, caught below, so the item keeps only what was set before that
        // key and is still added. A malformed number throws NumberFormatException, which this
        // catch does not handle.
        if(adaptive && version >= Build.VERSION_CODES.M) {
            try {
                switch (type) {
                    case 0:

                        // Type 0 stores its position and height, then takes rotation, gravity
                        // flags, font, text size, spacing, alignment and text location from
                        // config.
                        itemView.positionX = (int) itemView.getX();
                        itemView.positionY = (int) itemView.getY();
                        itemView.itemHeight = itemView.getHeight();

                        // Each value goes through toString before parsing, so a number or a
                        // numeric string both work: 90 or "90" gives rotation 90.
                        // Boolean.parseBoolean returns true only for "true" in any letter case,
                        // and false for anything else.
                        itemView.setViewRotation(Integer.parseInt(config.get("rotation").toString()));
                        itemView.horGravity = Boolean.parseBoolean(config.get("horGravity").toString());
                        itemView.verGravity = Boolean.parseBoolean(config.get("verGravity").toString());

                        itemView.fontType = config.get("fontType").toString();

                        itemView.setTextSize(Integer.parseInt(config.get("textSize").toString()));
                        // The first argument of setSpacing and setStyle picks the setting; types 2
                        // and 6 use the same indexes with the same keys.
                        itemView.setSpacing(0,Float.parseFloat(config.get("lesp").toString()));
                        itemView.setStyle(6,false,Integer.parseInt(config.get("alignment").toString()));
                        itemView.setBarTxtLoc(Integer.parseInt(config.get("textLoc").toString()));

                        // Only types 0 and 2 receive the serializer here.
                        if(serializer != null)
                            itemView.setSerializer(serializer);
                        break;
                    case 1:
                        itemView.positionX = (int) itemView.getX();
                        itemView.positionY = (int) itemView.getY();

                        // Type 1 gets defaultText as content on both paths.
                        itemView.content = defaultText;
                        itemView.setViewRotation(Integer.parseInt(config.get("rotation").toString()));

                        itemView.horGravity = Boolean.parseBoolean(config.get("horGravity").toString());
                        itemView.verGravity = Boolean.parseBoolean(config.get("verGravity").toString());
                        break;
                    case 2:
                        itemView.positionX = (int) itemView.getX();
                        itemView.positionY = (int) itemView.getY();

                        // The size at creation, including the stretch border unless adaptive;
                        // onDeleteMove divides the current size by it to get widthRate and
                        // heightRate, which start at 1.
                        itemView.baseWidth = deltaWidth;
                        itemView.baseHeight = deltaHeight;
                        itemView.widthRate = 1;
                        itemView.heightRate = 1;

                        itemView.setViewRotation(Integer.parseInt(config.get("rotation").toString()));

                        itemView.horGravity = Boolean.parseBoolean(config.get("horGravity").toString());
                        itemView.verGravity = Boolean.parseBoolean(config.get("verGravity").toString());

                        itemView.fontType = config.get("fontType").toString();

                        itemView.setTextSize(Integer.parseInt(config.get("textSize").toString()));
                        itemView.setSpacing(0,Float.parseFloat(config.get("lesp").toString()));
                        itemView.setSpacing(1,Float.parseFloat(config.get("lnspMulti").toString()));
                        itemView.setSpacing(7,Float.parseFloat(config.get("lnspExactly").toString()));

                        itemView.setStyle(6,false,Integer.parseInt(config.get("alignment").toString()));

                        itemView.setStyle(2,Boolean.parseBoolean(config.get("bold").toString()),0);
                        itemView.setStyle(3,Boolean.parseBoolean(config.get("italic").toString()),0);
                        itemView.setStyle(4,Boolean.parseBoolean(config.get("underline").toString()),0);
                        itemView.setStyle(5,Boolean.parseBoolean(config.get("strikethrough").toString()),0);

                        if(serializer != null)
                            itemView.setSerializer(serializer);

                        System.out.println(config);
                        break;
                    // Types 3 and 4 take only position, size, rotation and the two gravity flags,
                    // without font settings.
                    case 3:
                        itemView.positionX = (int) itemView.getX();
                        itemView.positionY = (int) itemView.getY();

                        itemView.itemWidth = itemView.getWidth();
                        itemView.itemHeight = itemView.getHeight();
                        itemView.setViewRotation(Integer.parseInt(config.get("rotation").toString()));

                        itemView.horGravity = Boolean.parseBoolean(config.get("horGravity").toString());
                        itemView.verGravity = Boolean.parseBoolean(config.get("verGravity").toString());
                        break;
                    case 4:
                        itemView.positionX = (int) itemView.getX();
                        itemView.positionY = (int) itemView.getY();
                        itemView.itemWidth = itemView.getWidth();
                        itemView.itemHeight = itemView.getHeight();
                        itemView.setViewRotation(Integer.parseInt(config.get("rotation").toString()));

                        itemView.horGravity = Boolean.parseBoolean(config.get("horGravity").toString());
                        itemView.verGravity = Boolean.parseBoolean(config.get("verGravity").toString());
                        break;
                    case 5:
                        itemView.positionX = (int) itemView.getX();
                        itemView.positionY = (int) itemView.getY();
                        itemView.itemWidth = itemView.getWidth();
                        itemView.itemHeight = itemView.getHeight();
                        itemView.setViewRotation(Integer.parseInt(config.get("rotation").toString()));

                        itemView.horGravity = Boolean.parseBoolean(config.get("horGravity").toString());
                        itemView.verGravity = Boolean.parseBoolean(config.get("verGravity").toString());

                        // Stroke width in pixels from config; the cast relies on the shape
                        // drawable set in addItem being a GradientDrawable.
                        itemView.edgeWidth = Integer.parseInt(config.get("edgeWidth").toString());//边框宽度

                        ((GradientDrawable)itemView.getImageView().getDrawable()).setStroke(itemView.edgeWidth,Color.BLACK);//黑色边框

                        // childType is optional. Without it, the shapeType copied above stays.
                        if(config.has("childType"))
                            itemView.childType = Integer.parseInt(config.get("childType").toString());//设置矩形还是直线

                        break;
                    // Type 6 reads the same keys as type 2 plus dateFormat, timeFormat and
                    // autoUpdateDate, and gets no serializer.
                    case 6:
                        itemView.positionX = (int) itemView.getX();
                        itemView.positionY = (int) itemView.getY();

                        itemView.rotation = 0;
                        itemView.content = defaultText;
                        itemView.baseWidth = deltaWidth;
                        itemView.baseHeight = deltaHeight;
                        itemView.widthRate = 1;
                        itemView.heightRate = 1;

                        itemView.setViewRotation(Integer.parseInt(config.get("rotation").toString()));

                        itemView.horGravity = Boolean.parseBoolean(config.get("horGravity").toString());
                        itemView.verGravity = Boolean.parseBoolean(config.get("verGravity").toString());

                        itemView.fontType = config.get("fontType").toString();

                        itemView.setTextSize(Integer.parseInt(config.get("textSize").toString()));
                        itemView.setSpacing(0,Float.parseFloat(config.get("lesp").toString()));
                        itemView.setSpacing(1,Float.parseFloat(config.get("lnspMulti").toString()));
                        itemView.setSpacing(7,Float.parseFloat(config.get("lnspExactly").toString()));

                        itemView.setStyle(6,false,Integer.parseInt(config.get("alignment").toString()));

                        itemView.setStyle(2,Boolean.parseBoolean(config.get("bold").toString()),0);
                        itemView.setStyle(3,Boolean.parseBoolean(config.get("italic").toString()),0);
                        itemView.setStyle(4,Boolean.parseBoolean(config.get("underline").toString()),0);
                        itemView.setStyle(5,Boolean.parseBoolean(config.get("strikethrough").toString()),0);

                        itemView.dateFormat = config.get("dateFormat").toString();
                        itemView.timeFormat = config.get("timeFormat").toString();
                        itemView.autoUpdateDate = Boolean.parseBoolean(config.get("autoUpdateDate").toString());
                        break;
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
            // Runs even after a caught JSONException, so types 0 and 2 still get content.
            if(type == 0 || type == 2)
                itemView.content = defaultText;
        }else {
            // Defaults without config: rotation 0 and defaultText for the types that carry
            // content.
            switch (type) {
                case 0:
                    itemView.positionX = (int) itemView.getX();
                    itemView.positionY = (int) itemView.getY();
                    itemView.itemHeight = itemView.getHeight();
                    itemView.rotation = 0;
                    itemView.content = defaultText;
                    // Gravity.CENTER_HORIZONTAL is 1, which onDeleteMove maps to the centre
                    // alignment button for type 0.
                    itemView.alignment = Gravity.CENTER_HORIZONTAL;
                    break;
                case 1:
                    itemView.positionX = (int) itemView.getX();
                    itemView.positionY = (int) itemView.getY();
                    itemView.rotation = 0;
                    itemView.content = defaultText;
                    break;
                case 2:
                    itemView.positionX = (int) itemView.getX();
                    itemView.positionY = (int) itemView.getY();
                    itemView.rotation = 0;
                    itemView.content = defaultText;
                    itemView.baseWidth = deltaWidth;
                    itemView.baseHeight = deltaHeight;
                    itemView.widthRate = 1;
                    itemView.heightRate = 1;
                    break;
                // The picture and shape types record only their position and size.
                case 3:
                case 4:
                case 5:
                    itemView.positionX = (int) itemView.getX();
                    itemView.positionY = (int) itemView.getY();

                    itemView.itemWidth = itemView.getWidth();
                    itemView.itemHeight = itemView.getHeight();

                    break;
                case 6:
                    itemView.positionX = (int) itemView.getX();
                    itemView.positionY = (int) itemView.getY();
                    itemView.rotation = 0;
                    itemView.content = defaultText;
                    itemView.baseWidth = deltaWidth;
                    itemView.baseHeight = deltaHeight;
                    itemView.widthRate = 1;
                    itemView.heightRate = 1;
                    break;
                default:
                    break;
            }
        }
        // Appended last, so its index is items.size() - 1.
        items.add(itemView);

        // Recomputed from the count, replacing any step taken by addItem; 4 items give 80.
        offsetX = items.size() * offsetStep;
        offsetY = items.size() * offsetStep;
    }

    //删除选中的控件，未选中时删除最后一个
    public void deleteSelectedItem() {
        // Trace with 4 items and index 2 selected: item 2 leaves the layout, item 3 gets identity
        // 2, item 1 is highlighted, the list shrinks to 3, and selectedIndex becomes 1. Nothing
        // happens on an empty list.
        if (items.size() > 0) {
            if (selectedIndex == -1) selectedIndex = items.size() - 1;
            // Keeps nextId equal to the item count after the removal.
            nextId--;
            removeView((View) items.get(selectedIndex));
            // Shifts the identities of the items after the removed one down by one, so they keep
            // matching list positions.
            for (int i = selectedIndex +1; i < items.size(); i++)
                ((LabelElementView) items.get(i)).identity = i - 1;
            // With index 0 selected, the current last item is highlighted; with 3 items that is
            // index 2, which after the removal sits at index 1, the value selectedIndex takes
            // below.
            if (selectedIndex > 0)
                ((LabelElementView) items.get(selectedIndex -1)).setHighlighted(true);
            else if (items.size() > 0)
                ((LabelElementView) items.get(items.size() -1)).setHighlighted(true);
            // Removed only after the renumbering and highlighting, which use the indexes from
            // before the removal.
            items.remove(selectedIndex);

            if (selectedIndex > 0)
                selectedIndex--;
            else {
                if (items.size() > 0)
                    selectedIndex = items.size() - 1;
            }
            // An emptied list clears the selection.
            if (items.size() == 0)
                selectedIndex = -1;
            // Same cascade rule as in addDragItem.
            offsetX = items.size() * offsetStep;
            offsetY = items.size() * offsetStep;
        }
    }

    /**
     * Listener callback from items with a new selected index; it stores the selection and
     * refreshes the property panel for that item's type from the item's current state.
     */
    @Override
    public void onDeleteMove(int newSelectedIndex) {
        // Example: labelWidth 40 on a view 800 wide gives 0.05, so an item with top 200 shows
        // "10.00mm".
        scale = (float) labelWidth / (float)DisplayUtil.getViewSize(this)[0];//计算设备比例
        for (int i = 0, len = items.size(); i < len; ++i) {
            ((LabelElementView) items.get(i)).getIdentity();
        }
        // When an index in range is unchanged, the previous item is not un-highlighted, and the
        // same item's panel is refreshed.
        if (selectedIndex != newSelectedIndex || newSelectedIndex < 0 || newSelectedIndex >= items.size()) {
            if (selectedIndex != -1 && selectedIndex >= 0 && selectedIndex < items.size()) {
                ((LabelElementView) items.get(selectedIndex)).setHighlighted(false);
            }

            selectedIndex = newSelectedIndex;

            // An out-of-range index such as -1 is stored as the selection, and the method returns
            // without touching the panels.
            if (newSelectedIndex < 0 || newSelectedIndex >= items.size()) {
                return;
            }
        }

        // The child of AppConfig.controllerLayout at the index equal to the item's type is that
        // type's panel: all children are hidden, then that one is shown.
        for (int i = 0; i < AppConfig.controllerLayout.getChildCount(); i++) {
            AppConfig.controllerLayout.getChildAt(i).setVisibility(View.GONE);
        }
        // A type with no matching child leaves all panels hidden and skips the field updates.
        if(((LabelElementView) items.get(selectedIndex)).type < AppConfig.controllerLayout.getChildCount()) {
            AppConfig.controllerLayout.getChildAt(((LabelElementView) items.get(selectedIndex)).type).setVisibility(View.VISIBLE);
        }else {
            return;
        }
        // The pattern always gives two decimals: 2.5 becomes "2.50".
        DecimalFormat decimalFormat = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.


        switch (((LabelElementView) items.get(selectedIndex)).type){
            // Type 0 first refreshes the stored position and height; the panel views are found
            // through getRootView, so each id used below must exist in this window's hierarchy.
            case 0:
                ((LabelElementView) items.get(selectedIndex)).positionX = (int) ((LabelElementView) items.get(selectedIndex)).getX();
                ((LabelElementView) items.get(selectedIndex)).positionY = (int) ((LabelElementView) items.get(selectedIndex)).getY();
                ((LabelElementView) items.get(selectedIndex)).itemHeight = (int) ((LabelElementView) items.get(selectedIndex)).getMHeight();

                RadioGroup mRgTextWithImageFontRotation = getRootView().findViewById(R.id.angleGroup);
                // Rotations 0, 90, 180 and 270 each check one button; any other angle leaves the
                // group's check as it was.
                switch (((LabelElementView) items.get(selectedIndex)).rotation) {
                    case 0:
                        mRgTextWithImageFontRotation.check(R.id.rbFontNormal);
                        break;
                    case 90:
                        mRgTextWithImageFontRotation.check(R.id.rbFontRotation90);
                        break;
                    case 180:
                        mRgTextWithImageFontRotation.check(R.id.rbFontRotation180);
                        break;
                    case 270:
                        mRgTextWithImageFontRotation.check(R.id.rbFontRotation270);
                        break;
                }

                RadioGroup mRgTextWithImageGravity = getRootView().findViewById(R.id.rgTextWithImageGravity);
                // scaleMode 0, 1 and 2 check the centre, fit-XY and fit-centre buttons.
                switch (((LabelElementView) items.get(selectedIndex)).scaleMode) {
                    case 0:
                        mRgTextWithImageGravity.check(R.id.rbBitmapFontCenter);
                        break;
                    case 1:
                        mRgTextWithImageGravity.check(R.id.rbBitmapFontFitXY);
                        break;
                    case 2:
                        mRgTextWithImageGravity.check(R.id.rbBitmapFontFitCenter);
                        break;
                }

                // Alignment 0, 1 and 2 check left, centre and right; after it, position and size
                // are written as pixels times scale with an mm suffix, and text size and letter
                // spacing are shown as stored.
                RadioGroup mRgTextWithImageFontAlignment = getRootView().findViewById(R.id.reverseColourGroup);
                switch (((LabelElementView) items.get(selectedIndex)).alignment) {
                    case 0:
                        mRgTextWithImageFontAlignment.check(R.id.rbFontAlignmentLeft);
                        break;
                    case 1:
                        mRgTextWithImageFontAlignment.check(R.id.rbFontAlignmentCenter);
                        break;
                    case 2:
                        mRgTextWithImageFontAlignment.check(R.id.rbFontAlignmentRight);
                        break;
                }

                ((TextView) getRootView().findViewById(R.id.topTxtValue)).setText(decimalFormat.format(((LabelElementView) items.get(selectedIndex)).getMTop()*scale) + "mm");
                ((TextView) getRootView().findViewById(R.id.leftTxtValue)).setText(decimalFormat.format(((LabelElementView) items.get(selectedIndex)).getMLeft()*scale) + "mm");

                ((TextView) getRootView().findViewById(R.id.widthTxtValue)).setText(decimalFormat.format(((LabelElementView) items.get(selectedIndex)).getMWidth()*scale) + "mm");
                ((TextView) getRootView().findViewById(R.id.heightTxtValue)).setText(decimalFormat.format(((LabelElementView) items.get(selectedIndex)).getMHeight()*scale) + "mm");

                ((TextView) getRootView().findViewById(R.id.rotationTxt)).setText(String.valueOf(((LabelElementView) items.get(selectedIndex)).textSize));
                ((TextView) getRootView().findViewById(R.id.widthScaleTxtView)).setText(decimalFormat.format(((LabelElementView) items.get(selectedIndex)).letterSpacing));
                break;
            case 1:
                ((LabelElementView) items.get(selectedIndex)).positionX = (int) ((LabelElementView) items.get(selectedIndex)).getX();
                ((LabelElementView) items.get(selectedIndex)).positionY = (int) ((LabelElementView) items.get(selectedIndex)).getY();

                // The type 1 panel shows rotation, position and size, with no text settings.
                RadioGroup mRgTextOnlyFontRotation = getRootView().findViewById(R.id.codeAngleGroup);
                switch (((LabelElementView) items.get(selectedIndex)).rotation) {
                    case 0:
                        mRgTextOnlyFontRotation.check(R.id.rbFontNormalOnly);
                        break;
                    case 90:
                        mRgTextOnlyFontRotation.check(R.id.rbFontRotation90Only);
                        break;
                    case 180:
                        mRgTextOnlyFontRotation.check(R.id.rbFontRotation180Only);
                        break;
                    case 270:
                        mRgTextOnlyFontRotation.check(R.id.rbFontRotation270Only);
                        break;
                }

                ((TextView) getRootView().findViewById(R.id.topCodeTxtValue)).setText(decimalFormat.format(((LabelElementView) items.get(selectedIndex)).getMTop()*scale) + "mm");
                ((TextView) getRootView().findViewById(R.id.leftCodeTxtValue)).setText(decimalFormat.format(((LabelElementView) items.get(selectedIndex)).getMLeft()*scale) + "mm");

                ((TextView) getRootView().findViewById(R.id.widthCodeTxtValue)).setText(decimalFormat.format(((LabelElementView) items.get(selectedIndex)).getMWidth()*scale) + "mm");
                ((TextView) getRootView().findViewById(R.id.heightCodeTxtValue)).setText(decimalFormat.format(((LabelElementView) items.get(selectedIndex)).getMHeight()*scale) + "mm");
                break;
            case 2:
                ((LabelElementView) items.get(selectedIndex)).positionX = (int) ((LabelElementView) items.get(selectedIndex)).getX();
                ((LabelElementView) items.get(selectedIndex)).positionY = (int) ((LabelElementView) items.get(selectedIndex)).getY();

                ((LabelElementView) items.get(selectedIndex)).widthRate = ((LabelElementView) items.get(selectedIndex)).getWidth() / ((LabelElementView) items.get(selectedIndex)).baseWidth;
                ((LabelElementView) items.get(selectedIndex)).heightRate = ((LabelElementView) items.get(selectedIndex)).getHeight() / ((LabelElementView) items.get(selectedIndex)).baseHeight;

                RadioGroup mRgDateTimeRotation = getRootView().findViewById(R.id.labelAngleGroup);
                switch (((LabelElementView) items.get(selectedIndex)).rotation) {
                    case 0:
                        mRgDateTimeRotation.check(R.id.rbDateTimeRotation0Normal);
                        break;
                    case 90:
                        mRgDateTimeRotation.check(R.id.rbDateTimeRotation90Left);
                        break;
                    case 180:
                        mRgDateTimeRotation.check(R.id.rbDateTimeRotation180Reverse);
                        break;
                    case 270:
                        mRgDateTimeRotation.check(R.id.rbDateTimeRotation270right);
                        break;
                }

                // lineSpacingMultiplier values 1, 1.5 and 2 check the 100, 150 and 200 buttons;
                // any other value leaves the group unchanged.
                RadioGroup mRgDateTimeSize = getRootView().findViewById(R.id.labelWidthScaleGroup);
                if (((LabelElementView) items.get(selectedIndex)).lineSpacingMultiplier == 1)
                    mRgDateTimeSize.check(R.id.rbDateTimeSize100);
                if (((LabelElementView) items.get(selectedIndex)).lineSpacingMultiplier == 1.5)
                    mRgDateTimeSize.check(R.id.rbDateTimeSize150);
                if (((LabelElementView) items.get(selectedIndex)).lineSpacingMultiplier == 2)
                    mRgDateTimeSize.check(R.id.rbDateTimeSize200);


                // Same alignment codes as type 0; after it, textSize is shown raw, letter spacing
                // and the multiplier with two decimals, and four switches mirror bold, italic,
                // underline and strikethrough.
                RadioGroup mRgDateTimeGravity = getRootView().findViewById(R.id.labelReverseColourGroup);
                switch (((LabelElementView) items.get(selectedIndex)).alignment) {
                    case 1:
                        mRgDateTimeGravity.check(R.id.rbDateTimeAlignmentCenter);
                        break;
                    case 0:
                        mRgDateTimeGravity.check(R.id.rbDateTimeAlignmentLeft);
                        break;
                    case 2:
                        mRgDateTimeGravity.check(R.id.rbDateTimeAlignmentRight);
                        break;
                }

                ((TextView) getRootView().findViewById(R.id.topLabelValue)).setText(decimalFormat.format(((LabelElementView) items.get(selectedIndex)).getMTop()*scale) + "mm");
                ((TextView) getRootView().findViewById(R.id.leftLabelValue)).setText(decimalFormat.format(((LabelElementView) items.get(selectedIndex)).getMLeft()*scale) + "mm");
                ((TextView) getRootView().findViewById(R.id.heightLabelValue)).setText(String.valueOf(((LabelElementView) items.get(selectedIndex)).textSize));
                ((TextView) getRootView().findViewById(R.id.labelWidthScaleTxtView)).setText(decimalFormat.format(((LabelElementView) items.get(selectedIndex)).letterSpacing));

                ((TextView) getRootView().findViewById(R.id.labelWidthScaleTxt)).setText(decimalFormat.format(((LabelElementView) items.get(selectedIndex)).lineSpacingMultiplier));

                ((SwitchButton) getRootView().findViewById(R.id.switchYear)).setChecked(((LabelElementView) items.get(selectedIndex)).isBold);
                ((SwitchButton) getRootView().findViewById(R.id.switchMon)).setChecked(((LabelElementView) items.get(selectedIndex)).isItalic);
                ((SwitchButton) getRootView().findViewById(R.id.switchDay)).setChecked(((LabelElementView) items.get(selectedIndex)).isUnderline);
                ((SwitchButton) getRootView().findViewById(R.id.switchTime)).setChecked(((LabelElementView) items.get(selectedIndex)).isStrikethrough);
                break;
            // For the picture types the stored width and height come from getBitmapSize, not from
            // the view's own size.
            case 3://背景图
                ((LabelElementView) items.get(selectedIndex)).positionX = (int) ((LabelElementView) items.get(selectedIndex)).getX();
                ((LabelElementView) items.get(selectedIndex)).positionY = (int) ((LabelElementView) items.get(selectedIndex)).getY();

                ((LabelElementView) items.get(selectedIndex)).itemWidth = ((LabelElementView) items.get(selectedIndex)).getBitmapSize()[0];
                ((LabelElementView) items.get(selectedIndex)).itemHeight = ((LabelElementView) items.get(selectedIndex)).getBitmapSize()[1];


                // Same rotation mapping as the other types.
                RadioGroup mRgBackgroundRotation = getRootView().findViewById(2131362226);
                switch (((LabelElementView) items.get(selectedIndex)).rotation) {
                    case 0:
                        mRgBackgroundRotation.check(2131362222);
                        break;
                    case 90:
                        mRgBackgroundRotation.check(2131362223);
                        break;
                    case 180:
                        mRgBackgroundRotation.check(2131362224);
                        break;
                    case 270:
                        mRgBackgroundRotation.check(2131362225);
                        break;
                }

                ((TextView) getRootView().findViewById(2131362213)).setText(decimalFormat.format(((LabelElementView) items.get(selectedIndex)).getMTop()*scale) + "mm");
                ((TextView) getRootView().findViewById(2131362212)).setText(decimalFormat.format(((LabelElementView) items.get(selectedIndex)).getMLeft()*scale) + "mm");

                ((TextView) getRootView().findViewById(2131362214)).setText(decimalFormat.format(((LabelElementView) items.get(selectedIndex)).getMWidth()*scale) + "mm");
                ((TextView) getRootView().findViewById(2131362211)).setText(decimalFormat.format(((LabelElementView) items.get(selectedIndex)).getMHeight()*scale) + "mm");
                break;
            // Same position, bitmap size and rotation handling as type 3, using the picture
            // panel's views.
            case 4:
                ((LabelElementView) items.get(selectedIndex)).positionX = (int) ((LabelElementView) items.get(selectedIndex)).getX();
                ((LabelElementView) items.get(selectedIndex)).positionY = (int) ((LabelElementView) items.get(selectedIndex)).getY();

                ((LabelElementView) items.get(selectedIndex)).itemWidth = ((LabelElementView) items.get(selectedIndex)).getBitmapSize()[0];
                ((LabelElementView) items.get(selectedIndex)).itemHeight = ((LabelElementView) items.get(selectedIndex)).getBitmapSize()[1];


                RadioGroup mRgBitmapFontRotation = getRootView().findViewById(R.id.lineAngleGroup);
                switch (((LabelElementView) items.get(selectedIndex)).rotation) {
                    case 0:
                        mRgBitmapFontRotation.check(R.id.rbPictureFontNormal);
                        break;
                    case 90:
                        mRgBitmapFontRotation.check(R.id.rbPictureFontRotation90);
                        break;
                    case 180:
                        mRgBitmapFontRotation.check(R.id.rbPictureFontRotation180);
                        break;
                    case 270:
                        mRgBitmapFontRotation.check(R.id.rbPictureFontRotation270);
                        break;
                }

                ((TextView) getRootView().findViewById(R.id.topLineTxtValue)).setText(decimalFormat.format(((LabelElementView) items.get(selectedIndex)).getMTop()* scale) + "mm");
                ((TextView) getRootView().findViewById(R.id.leftLineTxtValue)).setText(decimalFormat.format(((LabelElementView) items.get(selectedIndex)).getMLeft()*scale) + "mm");

                ((TextView) getRootView().findViewById(R.id.widthLineTxtValue)).setText(decimalFormat.format(((LabelElementView) items.get(selectedIndex)).getMWidth()*scale) + "mm");
                ((TextView) getRootView().findViewById(R.id.heightLineTxtValue)).setText(decimalFormat.format(((LabelElementView) items.get(selectedIndex)).getMHeight()*scale) + "mm");
                break;
            // The shape panel also shows the border converted with scale, so edgeWidth 4 at scale
            // 0.05 gives "0.20mm"; childType indexes graphicTypeArry, so it must lie within that
            // array.
            case 5:
                ((LabelElementView) items.get(selectedIndex)).positionX = (int) ((LabelElementView) items.get(selectedIndex)).getX();
                ((LabelElementView) items.get(selectedIndex)).positionY = (int) ((LabelElementView) items.get(selectedIndex)).getY();

                ((LabelElementView) items.get(selectedIndex)).itemWidth = ((LabelElementView) items.get(selectedIndex)).getBitmapSize()[0];
                ((LabelElementView) items.get(selectedIndex)).itemHeight = ((LabelElementView) items.get(selectedIndex)).getBitmapSize()[1];


                RadioGroup mRgGraphicFontRotation = getRootView().findViewById(R.id.imageAngleGroup);
                switch (((LabelElementView) items.get(selectedIndex)).rotation) {
                    case 0:
                        mRgGraphicFontRotation.check(R.id.rbGraphicFontNormal);
                        break;
                    case 90:
                        mRgGraphicFontRotation.check(R.id.rbGraphicFontRotation90);
                        break;
                    case 180:
                        mRgGraphicFontRotation.check(R.id.rbGraphicFontRotation180);
                        break;
                    case 270:
                        mRgGraphicFontRotation.check(R.id.rbGraphicFontRotation270);
                        break;
                }

                ((TextView) getRootView().findViewById(R.id.topImageTxtValue)).setText(decimalFormat.format(((LabelElementView) items.get(selectedIndex)).getMTop()*scale) + "mm");
                ((TextView) getRootView().findViewById(R.id.leftImageTxtValue)).setText(decimalFormat.format(((LabelElementView) items.get(selectedIndex)).getMLeft()*scale) + "mm");

                ((TextView) getRootView().findViewById(R.id.widthImageTxtValue)).setText(decimalFormat.format(((LabelElementView) items.get(selectedIndex)).getMWidth()*scale) + "mm");
                ((TextView) getRootView().findViewById(R.id.heightImageTxtValue)).setText(decimalFormat.format(((LabelElementView) items.get(selectedIndex)).getMHeight()*scale) + "mm");

                ((TextView)getRootView().findViewById(R.id.borderTxtValue)).setText(decimalFormat.format(((LabelElementView) items.get(selectedIndex)).edgeWidth*scale) + "mm");

                ((TextView)getRootView().findViewById(R.id.tvGraphicFontType)).setText(getResources().getStringArray(R.array.graphicTypeArry)[((LabelElementView) items.get(selectedIndex)).childType]);

                break;
            case 6://文本时间
                ((LabelElementView) items.get(selectedIndex)).positionX = (int) ((LabelElementView) items.get(selectedIndex)).getX();
                ((LabelElementView) items.get(selectedIndex)).positionY = (int) ((LabelElementView) items.get(selectedIndex)).getY();

                ((LabelElementView) items.get(selectedIndex)).widthRate = ((LabelElementView) items.get(selectedIndex)).getWidth() / ((LabelElementView) items.get(selectedIndex)).baseWidth;
                ((LabelElementView) items.get(selectedIndex)).heightRate = ((LabelElementView) items.get(selectedIndex)).getHeight() / ((LabelElementView) items.get(selectedIndex)).baseHeight;

                // The type 6 panel repeats the type 2 fields and adds the date format, the time
                // format and the auto-update switch.
                RadioGroup mRgTimeRotation = getRootView().findViewById(2131362087);
                switch (((LabelElementView) items.get(selectedIndex)).rotation) {
                    case 0:
                        mRgTimeRotation.check(2131362083);
                        break;
                    case 90:
                        mRgTimeRotation.check(2131362084);
                        break;
                    case 180:
                        mRgTimeRotation.check(2131362085);
                        break;
                    case 270:
                        mRgTimeRotation.check(2131362086);
                        break;
                }

                // Same multiplier rule as type 2: only 1, 1.5 and 2 check a button.
                RadioGroup mRgTimeSize = getRootView().findViewById(2131362080);
                if (((LabelElementView) items.get(selectedIndex)).lineSpacingMultiplier == 1)
                    mRgTimeSize.check(2131362077);
                if (((LabelElementView) items.get(selectedIndex)).lineSpacingMultiplier == 1.5)
                    mRgTimeSize.check(2131362078);
                if (((LabelElementView) items.get(selectedIndex)).lineSpacingMultiplier == 2)
                    mRgTimeSize.check(2131362079);

                RadioGroup mRgTimeAlignment = getRootView().findViewById(2131362068);
                switch (((LabelElementView) items.get(selectedIndex)).alignment) {
                    case 0:
                        mRgTimeAlignment.check(2131362065);
                        break;
                    case 1:
                        mRgTimeAlignment.check(2131362066);
                        break;
                    case 2:
                        mRgTimeAlignment.check(2131362067);
                        break;
                }

                ((TextView) getRootView().findViewById(2131362062)).setText(decimalFormat.format(((LabelElementView) items.get(selectedIndex)).getMTop()*scale) + "mm");
                ((TextView) getRootView().findViewById(2131362058)).setText(decimalFormat.format(((LabelElementView) items.get(selectedIndex)).getMLeft()*scale) + "mm");
                ((TextView) getRootView().findViewById(2131362060)).setText(String.valueOf(((LabelElementView) items.get(selectedIndex)).textSize));
                ((TextView) getRootView().findViewById(2131362059)).setText(decimalFormat.format(((LabelElementView) items.get(selectedIndex)).letterSpacing));
                ((TextView) getRootView().findViewById(2131362076)).setText(decimalFormat.format(((LabelElementView) items.get(selectedIndex)).lineSpacingMultiplier));

                ((SwitchButton) getRootView().findViewById(2131362070)).setChecked(((LabelElementView) items.get(selectedIndex)).isBold);
                ((SwitchButton) getRootView().findViewById(2131362073)).setChecked(((LabelElementView) items.get(selectedIndex)).isItalic);
                ((SwitchButton) getRootView().findViewById(2131362092)).setChecked(((LabelElementView) items.get(selectedIndex)).isUnderline);
                ((SwitchButton) getRootView().findViewById(2131362091)).setChecked(((LabelElementView) items.get(selectedIndex)).isStrikethrough);

                ((TextView) getRootView().findViewById(2131362056)).setText(((LabelElementView) items.get(selectedIndex)).dateFormat);
                ((TextView) getRootView().findViewById(2131362749)).setText(((LabelElementView) items.get(selectedIndex)).timeFormat);
                ((SwitchButton) getRootView().findViewById(2131362069)).setChecked(((LabelElementView) items.get(selectedIndex)).autoUpdateDate);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each draw records this view's size and gives every item that size as its limit and the
        // delete target size as its offset, so items added since the last draw get their limits on
        // the next one.
        super.onDraw(canvas);
        width = this.getWidth();
        height = this.getHeight();

        if (null != items) {
            for (int i = 0, len = items.size(); i < len; ++i) {
                ((LabelElementView) items.get(i)).setMaxSize(width, height);
                ((LabelElementView) items.get(i)).setOffset(deleteViewWidth, deleteViewHeight);
            }
        }
    }
    /**
     * Returns the selected list index, or -1 when none is selected.
     */
    public int getSelectedID() {
        return selectedIndex;
    }

    /**
     * Affects only items added after this call.
     */
    public void setSerializer(LabelSerializer serializer){
        this.serializer = serializer;
    }

    /**
     * The only constructor, the one with an AttributeSet used for layout inflation; it creates the
     * item list through initialize.
     */
    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, this);
    }


}

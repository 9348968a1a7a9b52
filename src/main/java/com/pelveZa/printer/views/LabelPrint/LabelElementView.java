/*
 * Implements one element on a label canvas that can be dragged and resized, and that shows a
 * barcode with a caption, a QR code, styled text, an image or a plain shape, depending on an
 * integer type code. A touch gesture runs in three steps. ACTION_DOWN snapshots the edges, picks a
 * drag mode with getDragMode and highlights the element. Each ACTION_MOVE rewrites the bound
 * fields through moveBy, resizeWidth or adjustBottom and applies them as new layout params.
 * ACTION_UP either treats the touch as a tap for toggleEditor or ends the drag, and notifies the
 * listener. Text style lives in the isBold to alignment fields and is reapplied to the whole
 * string each time text is shown. getControllerJson copies fields and view sizes into a nested
 * data class and parses that class's hand-built string back into a JSONObject.
 */
package com.pelveZa.printer.views.LabelPrint;

import config.AppConfig;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import app.barcode.BarcodeBitmapFactory;
import com.pelveZa.printer.R;
import serializer.LabelSerializer;
import util.BitmapUtil;
import util.DisplayUtil;

/**
 * Expects a RelativeLayout as its first child, whose children at indexes 0, 3 and 4 are toggled by
 * setHighlighted and setZoomBg. It also expects descendants with ids label_element_text and
 * iv_image, which almost every method looks up again with findViewById on each call instead of
 * caching them.
 */
public class LabelElementView extends RelativeLayout {

  // 拖拉模式
  private static final int TOP = 21;
  /**
   * Drag-mode codes returned by getDragMode. The initial dragMode of 0 matches none of them, so
   * ACTION_MOVE changes no bounds until an ACTION_DOWN has set a mode. TOP and LEFT are routed to
   * moveBy in onTouchEvent, so only RIGHT and BOTTOM actually resize.
   */
  private static final int LEFT = 22;
  private static final int BOTTOM = 23;
  private static final int RIGHT = 24;
  private static final int NONE = 25;

  /**
   * Static, so a single setStretch call changes it for every element at once. Moves may reach
   * -stretch at the top and left and maxWidth or maxHeight plus stretch at the right and bottom.
   * getMLeft and getMTop add it back, and setMinHeight and setMinWidth derive their floors from
   * it.
   */
  private static int stretch;//控制項需要專屬的stretch

  //自訂常變數
  private int dragMode = 0;  // 用于标识当前拖动的模式
  /**
   * Passed to OnDeleteMoveListener on every ACTION_UP, so the listener can tell which element
   * finished its gesture.
   */
  protected int identity = 0;  // 识别元素
  /**
   * Selects behaviour in every switch here. 0 builds a barcode with a caption, 1 a QR code, 2 and
   * 6 are text whose height follows width, and 3 exports its drawable. 4 and 5 export only
   * geometry, with 5 adding edgeWidth and childType. Type 7 appears only in setHighlighted.
   */
  protected int type = 0;  // 控制項種類
  protected int childType = 0;  // 子Type
  /**
   * Working copy of the element's edges in parent coordinates during a gesture. It is seeded from
   * getLeft, getTop, getRight and getBottom on ACTION_DOWN, changed by moveBy, resizeWidth or
   * adjustBottom, and turned into a size and left and top margins on each ACTION_MOVE. The
   * editor's confirm button also reads it for types 2 and 6.
   */
  private int boundLeft, boundRight, boundTop, boundBottom;   //控制区域
  /**
   * Upper limits for the right and bottom edges, 500 each until setMaxSize is called. Every check
   * widens them by stretch.
   */
  private int maxWidth, maxHeight;  // 控制区域上限

  protected int contentMode;//图片/文字/中心
  // 保留欄位
  protected int reservedValue;
  protected int reservedOffset;
  protected int reservedIndex;
  /**
   * Stays in step with the view's actual rotation only when set through setViewRotation.
   */
  protected int rotation;//旋转量

  /**
   * The underlying text: barcode or QR data, or the editable text. It is set by setContent and by
   * the editor's confirm button, never by setText or applyText.
   */
  protected String content;//文字

  /**
   * Caption placement recorded by setBarTxtLoc: 0 hidden, 1 above the image, 2 below it. It is
   * exported as textLoc for type 0.
   */
  protected int textLocation=2;//文字視圖位置
  protected String fontType = "";//字体
  /**
   * Integer sp size mirrored from the TextView by setTextSize and adjustTextSize, and exported as
   * is.
   */
  protected int textSize = 15;//字型大小
  protected float letterSpacing;//字距
  protected float lineSpacingMultiplier = 1F;//行距乘數
  protected float lineSpacingExtra;//行距固定
  protected Boolean isBold= false;//粗体
  protected Boolean isItalic= false;//斜体
  protected Boolean isUnderline= false;//下底
  protected Boolean isStrikethrough= false;//刪除線
  /**
   * 0 left, 1 center, 2 right. setStyle only accepts these three values, and the styling code
   * applies no alignment for any other value.
   */
  protected int alignment = 0;//水平位置

  protected boolean horGravity = false;//是否在視圖水平中間
  protected boolean verGravity = false;//是否在視圖垂直中間
  protected int edgeWidth = 5;//線寬
  /**
   * Read on every clock tick together with timeFormat, joined by one space, so a change shows on
   * the next tick without restarting the timer.
   */
  protected String dateFormat = "yyyy年MM月dd日";//日期格式
  protected String timeFormat = "HH:mm:ss";//時間格式
  protected boolean autoUpdateDate = false;//是否自動更新
  /**
   * The Timer runs its task on its own background thread, so updateDateText has to move back to
   * the UI thread before it touches any view.
   */
  protected Timer clockTimer;
  protected TimerTask clockTask;
  protected LabelSerializer serializer; // 包含轉換資料的類

  /**
   * Changed only by setHighlighted; setZoomBg shows and hides the same children but leaves this
   * flag alone.
   */
  protected boolean selected; // 控制項選取狀態
  /**
   * Reference size for types 2 and 6. resizeWidth sets their height to a whole multiple of
   * baseHeight, based on how many times the new width fits into baseWidth.
   */
  protected int baseWidth;
  protected int baseHeight;
  protected int positionX, positionY, itemWidth, itemHeight, widthRate, heightRate, scaleMode;
  // 保留欄位
  protected int reservedSize;
  protected int reservedCount;
  // 定义准许拉伸的区域大小
  private int dragEdgeSize = 60;
  // 最小高度与最小宽度
  private int minHeight = 80;
  /**
   * Together with minHeight, the floors in pixels that resizeWidth and adjustBottom enforce.
   * setMinHeight and setMinWidth can replace the value passed to them with one derived from
   * stretch.
   */
  private int minWidth = 80;

  /**
   * True until the first showEditor call. That call puts content into the input as a hint, and
   * every later call puts it in as editable text.
   */
  private boolean hintPending = true;
  /**
   * When true, getDragMode returns NONE for every touch, so the element can only be moved, never
   * resized.
   */
  private boolean fixedSize = false;  // 固定大小控制项,不准许拉伸
  /**
   * Last raw screen position seen, so each ACTION_MOVE yields a delta from the previous event
   * rather than from the down point.
   */
  private int lastRawX;
  private int lastRawY;
  private int heightOffset = 0;

  private int widthOffset = 0;
  private boolean longPressActive = false;
  int downX = 0;  // 第一次按下的X坐标
  int downY = 0;  // 第一次按下的Y坐标
  int currentX = 0;  // 当前坐标
  int currentY = 0;
  /**
   * Set on ACTION_DOWN and cleared by longPressRunnable after 250 ms, by leaving a 100 px box
   * around the down point, or on ACTION_UP and ACTION_CANCEL.
   */
  boolean longPressPending = false;//是否处于长按状态
  /**
   * True for 500 ms after a tap. A second tap inside that window opens the editor in toggleEditor;
   * otherwise toggleRunnable clears the flag.
   */
  boolean editorOpen = false;
  /**
   * Posted with a 250 ms delay on ACTION_DOWN, and removed again whenever the gesture moves far or
   * ends.
   */
  Runnable longPressRunnable = new Runnable() {
    @Override
    public void run() {
      if (longPressPending) {
        longPressPending = false;
      }
    }
  };
  Runnable toggleRunnable = new Runnable() {
    @Override
    public void run() {
      if (editorOpen) {
        editorOpen = false;
      }
    }
  };
  /**
   * getDragMode sets the flag for the edge that was grabbed, and ACTION_UP clears all four; each
   * change is followed by requestLayout.
   */
  private boolean stretchingLeft = false, stretchingTop = false, stretchingRight = false, stretchingBottom = false;  // 标记当前控制项是否处于拉伸状态
  private OnDeleteMoveListener onDeleteMoveListener = null;
  /**
   * Hidden on every ACTION_UP. It and onDeleteMoveListener must both be set before the first touch
   * ends, because ACTION_UP uses both without a null check.
   */
  private View deleteView = null;  // 刪除區

  //自訂介面
  public interface OnDeleteMoveListener{
    /**
     * Called on every ACTION_UP with the element's identity, whether the gesture was a tap or a
     * drag.
     */
    void onDeleteMove(int identity);
  }

  //覆蓋
  public LabelElementView(Context context) {
    super(context);
    // Only the size limits are set here. The child views that the other methods look up must exist
    // inside this layout before any of those methods run.
    initSizeLimits();
  }

  //普通方法
  private void initSizeLimits() {
    // Default canvas limits used by moveBy, resizeWidth and adjustBottom until setMaxSize replaces
    // them.
    maxHeight = 500;
    maxWidth = 500;
  }//初始化位置限制
  /**
   * Used only by the clock. It shows the given string with the current style but leaves content
   * unchanged, so getControllerJson still exports the last edited text rather than the time on
   * screen.
   */
  private void applyText(String content) {
    TextView textView = findViewById(R.id.label_element_text);
    ImageView barcodeView = findViewById(R.id.iv_image);

    // 創建一個SpannableString對象
    SpannableString spannableString = new SpannableString(content);

    // 添加BOLD到整个文本
    if (isBold) {
      // Every span covers the whole string with INCLUSIVE_INCLUSIVE flags. A new SpannableString
      // is built on each call, so spans from earlier calls never pile up.
      spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }
    // 添加斜体
    if (isItalic) {
      spannableString.setSpan(new StyleSpan(Typeface.ITALIC), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }
    // 添加下划线
    if (isUnderline) {
      spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }
    // 添加刪除線
    if (isStrikethrough) {
      spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }
    // While the barcode image is visible, the caption is aligned through TextView gravity;
    // otherwise it is aligned through an AlignmentSpan. Changing the image's visibility therefore
    // switches which of the two applies on the next restyle.
    if(barcodeView.getVisibility()==View.VISIBLE){
      // 條碼可見時以重力設定對齊
      switch (alignment) {
        case 0:  // Left alignment
          textView.setGravity(6);
          break;
        case 1:  // Center alignment
          textView.setGravity(25);
          break;
        case 2:  // Right alignment
          textView.setGravity(Gravity.RIGHT);
          break;
      }
    }else {
      // 设置文本的對齊方式
      switch (alignment) {
        case 0:  // Left alignment
          spannableString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
          break;
        case 1:  // Center alignment
          spannableString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
          break;
        case 2:  // Right alignment
          spannableString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
          break;
      }
    }
    textView.setText(spannableString);
  }//用SpannableString添加樣式
  /**
   * Moves only the right edge. Example with maxWidth 500, stretch 10, minWidth 80 and boundLeft
   * 100: a boundRight of 560 is clamped to 510, and a boundRight of 150 is raised to 180.
   */
  private void resizeWidth(int deltaX) {
    // 对右侧边框的调整
    boundRight += deltaX;

    // 限制最大宽度
    if (boundRight > maxWidth + LabelElementView.stretch) {
      boundRight = maxWidth + LabelElementView.stretch;
    }

    // 限制最小宽度
    if (Math.abs(boundRight - boundLeft) < minWidth) {
      boundRight = boundLeft + minWidth;
    }
    if (type == 2 || type == 6) {
      // The bottom follows the width by integer math. With baseWidth 400 and baseHeight 50, width
      // 200 gives (200/200 + 1) * 50 = 100 px and width 100 gives (300/100 + 1) * 50 = 200 px. Any
      // width of 400 or more gives 50, because the quotient truncates to 0.
      boundBottom = ((baseWidth - Math.abs(boundRight - boundLeft)) / Math.abs(boundRight - boundLeft) + 1) * baseHeight + boundTop;
      if (Math.abs(boundBottom - boundTop) < minHeight) {
        boundBottom = boundTop + minHeight;
      }
    }
  }//自適寬度
  /**
   * Moves only the bottom edge, clamped to maxHeight plus stretch and kept at least minHeight
   * below the top. Types 2 and 6 are skipped because resizeWidth derives their height, so dragging
   * their bottom edge changes nothing.
   */
  private void adjustBottom(int deltaY) {
    // 对底部边框的调整
    if (type != 2 && type != 6) {
      boundBottom += deltaY;

      // 限制最大高度
      if (boundBottom > maxHeight + LabelElementView.stretch) {
        boundBottom = maxHeight + LabelElementView.stretch;
      }

      // 限制最小高度
      if (Math.abs(boundBottom - boundTop) < minHeight) {
        boundBottom = boundTop + minHeight;
      }
    }
  }
  /**
   * Shifts the whole element while keeping its current size, starting from the last laid-out
   * edges. Example with stretch 10, maxWidth 500 and a 100-wide element at left 380: deltaX 50
   * gives right 530, which is clamped to 510 and pulls left back to 410. For an element wider than
   * the allowed range, the right clamp runs last and wins.
   */
  private void moveBy(int deltaX, int deltaY) {
    // 更新所有边框的位置信息
    int newLeft = getLeft() + deltaX;
    int newTop = getTop() + deltaY;
    int newRight = getRight() + deltaX;
    int newBottom = getBottom() + deltaY;

    // 限制移动范围，以确保不会越过边界
    if (newLeft < -LabelElementView.stretch) {
      newLeft = -LabelElementView.stretch;
      newRight = newLeft + getWidth();
    }
    if (newRight > maxWidth + LabelElementView.stretch) {
      newRight = maxWidth + LabelElementView.stretch;
      newLeft = newRight - getWidth();
    }
    if (newTop < -LabelElementView.stretch) {
      newTop = -LabelElementView.stretch;
      newBottom = newTop + getHeight();
    }
    if (newBottom > maxHeight + LabelElementView.stretch) {
      newBottom = maxHeight + LabelElementView.stretch;
      newTop = newBottom - getHeight();
    }

    // 应用新的位置信息
    boundLeft = newLeft;
    boundTop = newTop;
    boundRight = newRight;
    boundBottom = newBottom;
  }//限制移動範圍
  /**
   * x and y are in the element's own coordinates, and an edge counts if the touch lies within
   * dragEdgeSize (60 px) of it. The checks run left, top, right, bottom, so a corner goes to the
   * first edge that matches. On a 200 x 200 element, a touch at (10, 190) is LEFT and one at (190,
   * 190) is RIGHT.
   */
  private int getDragMode(int x, int y) {
    // 获取控制项的左、上、右、下边框坐标
    int left = getLeft();
    int top = getTop();
    int right = getRight();
    int bottom = getBottom();

    if (fixedSize) {
      return NONE;
    } else if (x < dragEdgeSize) {
      stretchingLeft = true;
      requestLayout();
      return LEFT;
    } else if (y < dragEdgeSize) {
      stretchingTop = true;
      requestLayout();
      return TOP;
    } else if (right - left - x < dragEdgeSize) {
      stretchingRight = true;
      requestLayout();
      return RIGHT;
    } else if (bottom - top - y < dragEdgeSize) {
      stretchingBottom = true;
      requestLayout();
      return BOTTOM;
    } else {
      return NONE;
    }
  }//拖拉;
  /**
   * Hides the view with id copy_delete and shows text_editor from the root view, except for types
   * 3, 4 and 5. Both button listeners are replaced on every call, so only the most recently opened
   * element's handlers stay attached.
   */
  public void showEditor() {
    if (type != 3 && type != 4 && type != 5) {
        getRootView().findViewById(R.id.copy_delete).setVisibility(GONE);
        getRootView().findViewById(R.id.text_editor).setVisibility(VISIBLE);

        EditText editText = getRootView().findViewById(R.id.text_editor_input);
        if (hintPending) {
          if (type == 0 || type == 1 || type == 2 || type == 6) {
            editText.setHint(content);//在編輯器中設置提示文字
          }
          hintPending = false;
        } else {
          editText.setText(content);
        }
        TextView cancelButton = getRootView().findViewById(R.id.text_editor_cancel);
        TextView confirmButton = getRootView().findViewById(R.id.text_editor_confirm);
        cancelButton.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            getRootView().findViewById(R.id.copy_delete).setVisibility(VISIBLE);
            getRootView().findViewById(R.id.text_editor).setVisibility(GONE);
          }
        });
        //單擊確認按鈕，獲取編輯框中的文本內容
        confirmButton.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            getRootView().findViewById(R.id.copy_delete).setVisibility(VISIBLE);
            getRootView().findViewById(R.id.text_editor).setVisibility(GONE);
            ImageView barcodeView = findViewById(R.id.iv_image);
            // content is updated before the type switch. It therefore changes even when barcode or
            // QR generation later returns null and the old image stays in place.
            content = editText.getText().toString();
            editText.setHint(content);
            switch (type) {
              case 0: {
                TextView textView = findViewById(R.id.label_element_text);
                textView.setSingleLine(true);
                setText(editText.getText().toString());
                // Code to execute when BARCODE is chosen
                generatedBitmap = BarcodeBitmapFactory.createBarcode(getContext(), content, barcodeView.getMeasuredWidth(), barcodeView.getMeasuredHeight(), false);
                if (generatedBitmap == null) {
                  return;
                }
                barcodeView.setImageBitmap(generatedBitmap);
              }
              break;
              case 1: {
                // Code to execute when QR_CODE is chosen
                generatedBitmap = BarcodeBitmapFactory.createQrCode(content, barcodeView.getMeasuredHeight());
                if (generatedBitmap == null) {
                  Log.e("QRCodeError", "Failed to create QR code");
                  return;
                }
                // Passes 1000 divided by the bitmap's width as the factor, for example 4 for a
                // 250-px-wide result.
                generatedBitmap = BitmapUtil.scaleBitmap(generatedBitmap, 1000f / generatedBitmap.getWidth());
                if (generatedBitmap == null) {
                  Log.e("QRCodeError", "Failed to scale QR code");
                  return;
                }
                barcodeView.setImageBitmap(generatedBitmap);
              }
              break;
              case 2: {
                TextView textView = findViewById(R.id.label_element_text);
                // Width is pinned to the current bounds. The margins put the element back at
                // boundLeft and boundTop, with -stretch on the right and bottom, the same margins
                // onTouchEvent uses.
                LayoutParams params = new LayoutParams(boundRight - boundLeft, -4);
                params.setMargins(boundLeft, boundTop, -LabelElementView.stretch, -LabelElementView.stretch);
                setText(content);
                setLayoutParams(params);

                // getMeasuredHeight is read right after setLayoutParams, which only requests a new
                // layout, so baseHeight gets the height from the last completed measure pass.
                baseHeight = getMeasuredHeight();//現在的高度

              }
              break;
              case 6: {

                TextView textView = findViewById(R.id.label_element_text);
                setText(content);
                LayoutParams params = new LayoutParams(boundRight - boundLeft, -4);
                params.setMargins(boundLeft, boundTop, -LabelElementView.stretch, -LabelElementView.stretch);
                setLayoutParams(params);

                baseHeight = getMeasuredHeight();//現在的高度

              }
              break;
            }
          }
        });
    }
  }//彈出式編輯器
  /**
   * A first tap arms editorOpen for 500 ms through toggleRunnable. A second tap within that time
   * calls showEditor and cancels the pending reset. ACTION_UP calls this only when the finger
   * stayed within 100 px of where it went down.
   */
  public void toggleEditor() {
    if (editorOpen) {
      // 第二次點擊：展開編輯器
      showEditor();
      editorOpen = false;
      removeCallbacks(toggleRunnable);
    } else {
      // 第一次點擊：等待第二次點擊
      editorOpen = true;

      // 等待一段時間以模擬雙擊間隔
      int doubleTapInterval = 500;
      postDelayed(toggleRunnable, doubleTapInterval);
    }
  }//雙擊展開編輯器
  /**
   * Each call cancels the element's earlier Timer and creates a new one. Calling with false cancels
   * the task and that new timer and sets both to null.
   */
  public void setAutoUpdate(Activity activity, boolean update) {
    autoUpdateDate = update;
    if (clockTimer != null) clockTimer.cancel();
    clockTimer = new Timer();
    if (update) {
      clockTask = new TimerTask() {
        @Override
        public void run() {
          // The pattern is rebuilt on each tick from the current dateFormat and timeFormat.
          SimpleDateFormat formatter = new SimpleDateFormat(dateFormat + " " + timeFormat);
          Date curDate = new Date(System.currentTimeMillis());//获取当前时间
          String clockFormat = formatter.format(curDate);
          updateDateText(activity, clockFormat);
        }
      };

      // Runs at once and then every 1000 ms on the timer thread, until the next setAutoUpdate call
      // cancels the timer.
      clockTimer.schedule(clockTask, 0, 1000);
    } else {
      if (clockTask != null) {
        clockTask.cancel();
        clockTask = null;
      }
      if (clockTimer != null) {
        clockTimer.cancel();
        clockTimer = null;
      }
    }
  }//自動更新
  public void updateDateText(Activity activity, String formattedDateTime) {
    // Timer callbacks arrive off the UI thread and Android views may only be changed on it, so the
    // update is posted through the activity.
    activity.runOnUiThread(() -> applyText(formattedDateTime)); // 通过runOnUiThread包装
  }//更新時間
  //公告方法
  public int adjustTextSize(int delta) {
    // Starts from the size the TextView has now, not from the textSize field: it converts px to
    // sp, adds delta and clamps to 0..100. Example: 15.6 sp + 2 applies 17.6 sp but stores and
    // returns 17, since the cast truncates. A return of 0 means either no text view or a size
    // clamped to 0.
    TextView tv = findViewById(R.id.label_element_text);
    if (tv == null) {
      return 0; // 找不到文字視圖
    }
    float textSizeInPx = tv.getTextSize();
    float sp = DisplayUtil.pxToSp(getContext(), textSizeInPx);

    // 增加或减小字体尺寸
    sp += delta;

    // 设置合理范围 (最小0，最大100)
    if (sp < 0) {
      sp = 0;
    } else if (sp > 100) {
      sp = 100;
    }
    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp); // setTextSize requires sp, not px
    textSize = (int) sp;
    return textSize;
  }//調整文字大小：px轉sp
  /**
   * pos 0 adds adj to the current letter spacing, which TextView measures in ems. pos 1 and 7 set
   * rather than add: 1 makes the line multiplier adj with zero extra, and 7 makes the extra adj
   * with multiplier 1, so each resets the other. The value read back from the TextView goes into
   * the field that getControllerJson exports; any other pos changes nothing and returns 0.
   */
  public float adjustSpacing(int pos, float adj) {
    TextView tv = findViewById(R.id.label_element_text);
    switch (pos){
      case 0://字距
        tv.setLetterSpacing(tv.getLetterSpacing()+adj);
        letterSpacing = tv.getLetterSpacing();
        return tv.getLetterSpacing();//增加字距
      case 1:
        tv.setLineSpacing(0f,adj);
        lineSpacingMultiplier = tv.getLineSpacingMultiplier();
        return tv.getLineSpacingMultiplier();//設定行距乘數
      case 7:
        tv.setLineSpacing(adj,1f);
        lineSpacingExtra = tv.getLineSpacingExtra();
        return tv.getLineSpacingExtra();//設定行距固定
      default:
        return 0f;
    }
  }
  public LabelSerializer getSerializer(){
    return serializer;
  }
  /**
   * Call this before setOffset, which reads maxWidth.
   */
  public void setMaxSize(int maxWidth, int maxHeight) {
    this.maxWidth = maxWidth;
    this.maxHeight = maxHeight;
  }
  /**
   * widthOffset is stored as maxWidth minus the argument, using whatever maxWidth is at call time;
   * heightOffset is stored as given.
   */
  public void setOffset(int widthOffset, int heightOffset) {
    this.widthOffset = maxWidth-widthOffset;
    this.heightOffset = heightOffset;
  }
  public void setSerializer(LabelSerializer serializer){
    this.serializer = serializer;
  }
  /**
   * Uses the same codes and field updates as adjustSpacing, except that pos 0 replaces the letter
   * spacing instead of adding to it.
   */
  public float setSpacing(int pos,float adj) {
    TextView tv = findViewById(R.id.label_element_text);
    switch (pos){
      case 0:
        tv.setLetterSpacing(adj);
        letterSpacing = tv.getLetterSpacing();
        return tv.getLetterSpacing();//setter
      case 1:
        tv.setLineSpacing(0f,adj);
        lineSpacingMultiplier = tv.getLineSpacingMultiplier();
        return tv.getLineSpacingMultiplier();//setter
      case 7:
        tv.setLineSpacing(adj,1f);
        lineSpacingExtra = tv.getLineSpacingExtra();
        return tv.getLineSpacingExtra();//setter
      default:
        return 0f;
    }
  }
  /**
   * pos 2 to 5 set one style flag to adj, and pos 6 sets alignment to adj2 only when adj2 is 0..2.
   * Any other pos changes no field but still restyles.
   */
  public void setStyle(int pos, Boolean adj, int adj2) {
    TextView textView = findViewById(R.id.label_element_text);
    ImageView barcodeView = findViewById(R.id.iv_image);
    // Reading the text through toString drops every old span, and all flags are then reapplied
    // from scratch. That is how turning a flag off takes effect without removing its span
    // explicitly.
    SpannableString spannableString = new SpannableString(textView.getText().toString());
    switch (pos){
      case 2:// 粗体
        isBold = adj;
        break;
      case 3:// 斜体
        isItalic = adj;
        break;
      case 4:// 下划线
        isUnderline = adj;
        break;
      case 5:// 刪除線
        isStrikethrough = adj;
        break;
      case 6:// 对其
        if(adj2>=0&&adj2<=2){
          alignment = adj2;
        }
        break;
    }
    // 添加粗体
    if (isBold) {
      spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }
    // 添加斜体
    if (isItalic) {
      spannableString.setSpan(new StyleSpan(Typeface.ITALIC), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }
    // 添加下划线
    if (isUnderline) {
      spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }
    // 添加刪除線
    if (isStrikethrough) {
      spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }
    if(barcodeView.getVisibility()==View.VISIBLE){
      // 條碼可見時以重力設定對齊
      switch (alignment) {
        case 0:  // Left alignment
          textView.setGravity(6);
          break;
        case 1:  // Center alignment
          textView.setGravity(25);
          break;
        case 2:  // Right alignment
          textView.setGravity(Gravity.RIGHT);
          break;
      }
    }else {
      // 设置文本的對齊方式
      switch (alignment) {
        case 0:  // Left alignment
          spannableString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
          break;
        case 1:  // Center alignment
          spannableString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
          break;
        case 2:  // Right alignment
          spannableString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
          break;
      }
    }
    textView.setText(spannableString);
  }
  /**
   * Stores content first, then renders according to the type argument, not the type field, which
   * this method never changes. Type 1 builds a QR code from the image view's measured height and
   * scales it as the editor does. Type 0 forces a single-line caption and builds a barcode. Type 2
   * applies params and records baseHeight before showing the text, and any other type only stores
   * the string.
   */
  public void setContent(String content, int type, LayoutParams params) {
    ImageView barcodeView = findViewById(R.id.iv_image);
    this.content = content;
    switch (type) {
      case 1:
        // Code to execute when QR_CODE is chosen
        generatedBitmap = BarcodeBitmapFactory.createQrCode(content, barcodeView.getMeasuredHeight());
        if (generatedBitmap == null) {
          return;
        }
        generatedBitmap = BitmapUtil.scaleBitmap(generatedBitmap, 1000f / generatedBitmap.getWidth());
        barcodeView.setImageBitmap(generatedBitmap);
        break;
      case 0:
        // Code to execute when BARCODE is chosen
        TextView textView = findViewById(R.id.label_element_text);
        textView.setSingleLine(true);
        setText(this.content);
        generatedBitmap = BarcodeBitmapFactory.createBarcode(getContext(), this.content, barcodeView.getMeasuredWidth(), barcodeView.getMeasuredHeight(), false);
        if (generatedBitmap == null) {
          return;
        }
        barcodeView.setImageBitmap(generatedBitmap);
        break;
      case 2:
        TextView text = findViewById(R.id.label_element_text);
        setLayoutParams(params);

        baseHeight = getMeasuredHeight();//現在的高度

        setText(this.content);
        break;
      default:
        // Code to execute when none of the above cases are matched
        break;
    }
  }//設置控制項的內容和格式
  /**
   * Sets the size in sp and mirrors it in textSize with no range check, unlike adjustTextSize.
   */
  public int setTextSize(int size) {
    TextView textView = findViewById(R.id.label_element_text);
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    textSize = size;
    return size;
  }
  /**
   * Shows the string with the current flags and alignment without storing it in content;
   * showEditor and setContent set content themselves. The same styling steps also appear in
   * applyText and setStyle, so a change to how styles are applied has to be made in all three.
   */
  public void setText(String string) {
    TextView textView = findViewById(R.id.label_element_text);
    ImageView barcodeView = findViewById(R.id.iv_image);

    // 創建一個SpannableString對象
    SpannableString spannableString = new SpannableString(string);

    // 添加BOLD到整個文本
    if (isBold) {
      spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }
    // 添加斜體
    if (isItalic) {
      spannableString.setSpan(new StyleSpan(Typeface.ITALIC), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }
    // 添加下劃線
    if (isUnderline) {
      spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }
    // 添加刪除線
    if (isStrikethrough) {
      spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }
    if(barcodeView.getVisibility()==View.VISIBLE){
      // 條碼可見時以重力設定對齊
      switch (alignment) {
        case 0:  // Left alignment
          textView.setGravity(6);
          break;
        case 1:  // Center alignment
          textView.setGravity(25);
          break;
        case 2:  // Right alignment
          textView.setGravity(Gravity.RIGHT);
          break;
      }
    }else {
      // 设置文本的對齊方式
      switch (alignment) {
        case 0:  // Left alignment
          spannableString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
          break;
        case 1:  // Center alignment
          spannableString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
          break;
        case 2:  // Right alignment
          spannableString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
          break;
      }
    }
    textView.setText(spannableString);
  }

  protected enum ShapeType {
    RECTANGLE_LABEL, // 該Enum只有兩種取值：RECTANGLE、CIRCLE
    CIRCLE_LABEL
  }
  public int getIdentity(){  //获取视图识别号
    return this.identity;
  }
  /**
   * Both views are made visible first, so pos 0 only has to hide the caption, and an unknown pos
   * leaves both visible with textLocation and layout unchanged. For pos 1 and 2 the caption wraps
   * its own height at the top or bottom, and the image fills the rest by being placed below or
   * above it. pos 0 keeps whatever layout params the views already had.
   */
  public void setBarTxtLoc(int pos) {
    ImageView barcodeView = findViewById(R.id.iv_image);
    TextView textView = findViewById(R.id.label_element_text);
    textView.setVisibility(VISIBLE);
    barcodeView.setVisibility(VISIBLE);
    RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    switch (pos){
      case 0:
        textView.setVisibility(GONE);
        textLocation = 0;
        break;
      case 1:
        textParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        textView.setLayoutParams(textParams);

        imageParams.addRule(RelativeLayout.BELOW,R.id.label_element_text);
        barcodeView.setLayoutParams(imageParams);

        textLocation = 1;
        break;
      case 2:
        textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        textView.setLayoutParams(textParams);

        imageParams.addRule(RelativeLayout.ABOVE,R.id.label_element_text);
        barcodeView.setLayoutParams(imageParams);

        textLocation = 2;
        break;
    }
  }
  public void setIdentity(int identity){  //设置视图识别号
    this.identity = identity;
  }
  public void setType(int type){  //设置视图类型
    this.type = type;
  }
  /**
   * Stores the value for export and also applies it to the view. Using plain setRotation instead
   * would leave getControllerJson reporting the old rotation.
   */
  public void setViewRotation(int rotation){
    this.rotation = rotation;
    setRotation(rotation);
  }
  /**
   * Called on every ACTION_DOWN. Selecting sets the border on child 0 of the inner layout, except
   * for types 4, 5 and 7. Unless AppConfig.locked is true, it also shows children 3 and 4, with
   * types 2 and 6 showing only child 3. Deselecting always clears the border and hides children 3
   * and 4, even when locked.
   */
  public void setHighlighted(boolean status) {
    boolean bLock;
    bLock= AppConfig.locked;
    // 获取根布局
    RelativeLayout rootLayout;
    if(status){
      selected = true;
      rootLayout = (RelativeLayout) getChildAt(0);
      switch (type){
        case 4:
        case 5:
        case 7:
          break;
        default:
          rootLayout.getChildAt(0).setBackgroundResource(R.drawable.border);
      }

      if (bLock) {
        return;
      }
      rootLayout.getChildAt(3).setVisibility(VISIBLE);
      if(type == 2||type==6){
        return;
      }
    } else {
      selected = false;
      rootLayout = (RelativeLayout) getChildAt(0);
      rootLayout.getChildAt(0).setBackgroundResource(R.drawable.border_transparent);
      rootLayout.getChildAt(3).setVisibility(GONE);
    }
    // Reached only when selecting an unlocked element whose type is neither 2 nor 6, or when
    // deselecting.
    rootLayout.getChildAt(4).setVisibility(status ? VISIBLE : GONE);
  }
  /**
   * Last barcode or QR bitmap produced by setContent or by the editor's confirm button; it is left
   * unchanged when generation returns null.
   */
  protected Bitmap generatedBitmap;//BARCODE
  public void setDeleteView(View view){
    deleteView = view;
  } //设置拖拽删除区
  public void setFixedSize(boolean fixedSize){ // 设置是否为固定大小控制项
    this.fixedSize = fixedSize;
  }
  /**
   * The argument is overwritten by the check below. With stretch 10, a non-type-4 element asking
   * for 30 gets 40. A request of 40 or more, or any request on a type 4 element, gets 2 * 10 + 3 =
   * 23.
   */
  public void setMinHeight(int minHeight){
    this.minHeight = minHeight;
    if(type!=4&&minHeight < 4*LabelElementView.stretch){
      this.minHeight = 4*LabelElementView.stretch;
    } else this.minHeight = 2*LabelElementView.stretch+3;
  }
  /**
   * The check reads minHeight, not the width passed in, so setMinHeight should run first. With
   * stretch 10, a minHeight of 23 forces minWidth to 40, while a minHeight of 40 keeps the given
   * width.
   */
  public void setMinWidth(int minWidth){
    this.minWidth = minWidth;
    if (this.minHeight < 4*LabelElementView.stretch){
      this.minWidth = 4*LabelElementView.stretch;
    }
  }
  public void setOnDeleteMoveListener(OnDeleteMoveListener listener){
    onDeleteMoveListener = listener;
  }//设置监听事件
  /**
   * Writes the static field, so the new value applies to every element at once, including those
   * already on the canvas, the next time they move or report position.
   */
  public void setStretch(int stretch){
    LabelElementView.stretch = stretch;
  }//设置控制项间距与边框线的产生间隔
  /**
   * Same handle logic as `setHighlighted`, but the border and `selected` are left unchanged.
   */
  public void setZoomBg(boolean status){
    boolean bLock;
    bLock= AppConfig.locked;
    // 获取根布局
    RelativeLayout rootLayout;

    rootLayout = (RelativeLayout) getChildAt(0);

    if (status) {
      if (bLock) {
        return;
      }
      rootLayout.getChildAt(3).setVisibility(VISIBLE);
      if(type == 2||type==6){
        return;
      }
    } else {
      rootLayout.getChildAt(3).setVisibility(GONE);
    }
    rootLayout.getChildAt(4).setVisibility(status ? VISIBLE : GONE);
  }

  //檢視類方法
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // Adds nothing to RelativeLayout's layout; the requestLayout calls from getDragMode and
    // ACTION_UP simply trigger this pass.
    super.onLayout(changed, l, t, r, b);
  }
  /**
   * A view only receives the rest of a gesture if it returns true for ACTION_DOWN. Here that is
   * whatever View.onTouchEvent returns, which depends on the view being clickable.
   */
  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    int action = event.getAction();
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        // Local coordinates decide tap versus drag and which edge was grabbed. Raw screen
        // coordinates drive the movement deltas, because local ones shift as the view itself
        // moves.
        downX = (int) event.getX();
        downY = (int) event.getY();
        longPressPending = true;
        postDelayed(longPressRunnable, 250);
        boundLeft = getLeft();
        boundRight = getRight();
        boundTop = getTop();
        boundBottom = getBottom();
        lastRawY = (int) event.getRawY();
        lastRawX = (int) event.getRawX();
        // 控制拉伸模式
        dragMode = getDragMode((int) event.getX(), (int) event.getY());
        setHighlighted(true);
        break;
      case MotionEvent.ACTION_MOVE:
        // While AppConfig.locked is true, moves are ignored, but the down still highlights the
        // element and the up can still open the editor.
        if (!AppConfig.locked){
          currentX = (int) event.getX();
          currentY = (int) event.getY();
          if (Math.abs(currentX - downX) > 100 || Math.abs(currentY - downY) > 100) {
            longPressPending = false;
            removeCallbacks(longPressRunnable);
          }
          int rawX = (int) event.getRawX();
          int rawY = (int) event.getRawY();
          int deltaX = rawX - lastRawX;
          int deltaY = rawY - lastRawY;
          lastRawX = rawX;
          lastRawY = rawY;
          // 根据拉伸模式对控制项进行拉伸
          switch (dragMode) {
            case TOP:
            case LEFT:
            case NONE:
              moveBy(deltaX,deltaY);
              break;
            case RIGHT:
              resizeWidth(deltaX);
              break;
            case BOTTOM:
              adjustBottom(deltaY);
              break;
          }

          // 根据调整后的边界值设置新的位置

          LayoutParams params = new LayoutParams(boundRight - boundLeft, boundBottom - boundTop);
          params.setMargins(boundLeft, boundTop, -LabelElementView.stretch, -LabelElementView.stretch);
          setLayoutParams(params);
        }

        break;
      case MotionEvent.ACTION_UP:
        currentX = (int) event.getX();
        currentY = (int) event.getY();
        // A release within 100 px of the down point on both axes counts as a tap and goes to
        // toggleEditor, so two such taps within 500 ms open the editor.
        if (Math.abs(currentX - downX) > 100 || Math.abs(currentY - downY) > 100) {
          longPressPending = false;
          removeCallbacks(longPressRunnable);
        } else {
          //展開按鈕
          longPressPending = false;
          removeCallbacks(longPressRunnable);
          toggleEditor();
        }
        stretchingLeft = false;
        stretchingTop = false;
        stretchingRight = false;
        stretchingBottom = false;
        requestLayout();
        deleteView.setVisibility(View.INVISIBLE); // 隐藏删除区
        onDeleteMoveListener.onDeleteMove(identity);//通知监听者
        break;
      case MotionEvent.ACTION_CANCEL:
        longPressPending = false;
        removeCallbacks(longPressRunnable);
        break;
    }
    return super.onTouchEvent(event);
  }//移動與拉伸控制项
  /**
   * Fills the data object for the current type and parses its toString output with org.json, which
   * accepts the single-quoted strings those methods write. Positions are the plain getLeft and
   * getTop values, without the stretch that getMLeft and getMTop add. Types 0, 1, 3, 4 and 5 take
   * their size from the image view, with type 0 adding the caption's height; types 2 and 6 use the
   * element's own size. An unknown type returns an empty object.
   */
  public JSONObject getControllerJson()  throws JSONException{
    JSONObject jsonObject = new JSONObject();
    switch (type) {
      case 0: {
        TextControllerData my = new TextControllerData();
        my.rotation = rotation;
        my.width = getBitmapSize()[0];
        my.height = getBitmapSize()[1] + getTextViewSize()[1];
        my.top = getTop();
        my.left = getLeft();
        my.horGravity = horGravity;
        my.verGravity = verGravity;
        my.fontType = fontType;
        my.textSize = textSize;
        my.lesp = letterSpacing;
        my.alignment = alignment;
        my.textLoc = textLocation;
        my.content = content;
        jsonObject = new JSONObject(my.toString());
        // Only types 0 and 2 embed the serializer, parsed from its toString under the key
        // serializa; a serializer set on any other type is not exported.
        if(serializer!=null){
          JSONObject childObject = new JSONObject(serializer.toString());
          jsonObject.put("serializa", childObject);
        }
        break;
      }
      case 1: {
        QrControllerData my = new QrControllerData();
        my.rotation = rotation;
        my.width = getBitmapSize()[0];
        my.height = getBitmapSize()[1];
        my.top = getTop();
        my.left = getLeft();
        my.horGravity = horGravity;
        my.verGravity = verGravity;
        my.content = content;
        jsonObject = new JSONObject(my.toString());
        break;
      }
      case 2: {
        RichTextControllerData my = new RichTextControllerData();
        my.rotation = rotation;
        my.width = getWidth();
        my.height = getHeight();
        my.top = getTop();
        my.left = getLeft();
        my.horGravity = horGravity;
        my.verGravity = verGravity;
        my.fontType = fontType;
        my.textSize = textSize;
        my.lesp = letterSpacing;
        my.lnspMulti = lineSpacingMultiplier;
        my.lnspExactly = lineSpacingExtra;
        my.bold = isBold;
        my.italic = isItalic;
        my.underline = isUnderline;
        my.strikethrough = isStrikethrough;
        my.alignment = alignment;
        my.content = content;
        jsonObject = new JSONObject(my.toString());
        if(serializer!=null){
          JSONObject childObject = new JSONObject(serializer.toString());
          jsonObject.put("serializa", childObject);
        }
        break;
      }
      case 3: {
        ImageControllerData my = new ImageControllerData();
        my.rotation = rotation;
        my.width = getBitmapSize()[0];
        my.height = getBitmapSize()[1];
        my.top = getTop();
        my.left = getLeft();
        my.horGravity = horGravity;
        my.verGravity = verGravity;
        // Type 3 exports the image itself, as the string from BitmapUtil.encodeDrawable, in place
        // of text content.
        my.content = BitmapUtil.encodeDrawable(((ImageView) findViewById(R.id.iv_image)).getDrawable());
        jsonObject = new JSONObject(my.toString());
        break;
      }
      case 4: {
        ShapeControllerData my = new ShapeControllerData();
        my.rotation = rotation;
        my.width = getBitmapSize()[0];
        my.height = getBitmapSize()[1];
        my.top = getTop();
        my.left = getLeft();
        my.horGravity = horGravity;
        my.verGravity = verGravity;
        jsonObject = new JSONObject(my.toString());
        break;
      }
      case 5:{
        LineControllerData my = new LineControllerData();
        my.rotation = rotation;
        my.width = getBitmapSize()[0];
        my.height = getBitmapSize()[1];
        my.top = getTop();
        my.left = getLeft();
        my.horGravity = horGravity;
        my.verGravity = verGravity;
        my.edgeWidth = edgeWidth;
        my.childType = childType;
        jsonObject = new JSONObject(my.toString());
        break;
      }
      case 6:
        DateControllerData my = new DateControllerData();
        my.rotation = rotation;
        my.width = getWidth();
        my.height = getHeight();
        my.top = getTop();
        my.left = getLeft();
        my.horGravity = horGravity;
        my.verGravity = verGravity;
        my.fontType = fontType;
        my.textSize = textSize;
        my.lesp = letterSpacing;
        my.lnspMulti = lineSpacingMultiplier;
        my.lnspExactly = lineSpacingExtra;
        my.bold = isBold;
        my.italic = isItalic;
        my.underline = isUnderline;
        my.strikethrough = isStrikethrough;
        my.alignment = alignment;
        my.content = content;
        my.dateFormat = dateFormat;
        my.timeFormat = timeFormat;
        my.autoUpdateDate = autoUpdateDate;
        jsonObject = new JSONObject(my.toString());
        break;
    }
    return jsonObject;
  }//獲取控制項參數字串
  // 轉義字串中的特殊字元，避免破壞單引號包住的JSON字串
  private static String escapeJson(String value) {
    // Backslashes are escaped first so that the backslashes added for quotes and line breaks are
    // not doubled again; for example a'b becomes a\'b. A null value returns null, and the caller's
    // concatenation then writes the text null between quotes, which parses back as a string rather
    // than JSON null.
    if (value == null) {
      return null;
    }
    return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
  }
  public ImageView getImageView(){
    return (ImageView) findViewById(R.id.iv_image);
  }
  public boolean getIsBold(){
    return isBold;//獲取是否加粗
  }
  public boolean getIsItalic(){
    return isItalic;//獲取是否斜体
  }
  public boolean getIsStrikethrough(){
    return isStrikethrough;//獲取是否刪除線
  }
  public boolean getIsUnderline(){
    return isUnderline;//獲取是否下底
  }
  /**
   * Every branch returns the element's laid-out height, whatever the visibility of the two views
   * or the value of textLocation.
   */
  public float getMHeight(){
    ImageView barcodeView;
    TextView textView;
    barcodeView = findViewById(R.id.iv_image);
    textView = findViewById(R.id.label_element_text);

    int barcodeMeasuredHeight;
    int textMeasuredHeight;
    barcodeMeasuredHeight = DisplayUtil.getViewSize(barcodeView)[1];
    textMeasuredHeight= DisplayUtil.getViewSize(textView)[1];
    if (barcodeView.getVisibility() == VISIBLE && textView.getVisibility() == VISIBLE) {
      switch (textLocation) {
        case 0:
          return getHeight();//文字隱藏
        case 1:
          return getHeight();//文字在上
        case 2:
          return getHeight();//文字在下
      }
    } else if(barcodeView.getVisibility() == VISIBLE && textView.getVisibility() != VISIBLE) {
      return getHeight();
    } else {
      return getHeight();
    }
    return getHeight();
  }//設置類getter
  /**
   * Left edge shifted by stretch, so an element dragged to the minimum left of -stretch reports 0.
   */
  public float getMLeft(){
    ImageView barcodeView;
    TextView textView;
    barcodeView = findViewById(R.id.iv_image);
    textView = findViewById(R.id.label_element_text);
    return getLeft()+LabelElementView.stretch;
  }//getter
  /**
   * Top edge shifted by stretch, so an element at the minimum top of -stretch reports 0.
   */
  public float getMTop(){
    ImageView barcodeView;
    TextView textView;
    barcodeView = findViewById(R.id.iv_image);
    textView = findViewById(R.id.label_element_text);
    return getTop()+LabelElementView.stretch;
  }//getter
  /**
   * Every branch returns the element's laid-out width, whatever the visibility of the two views or
   * the value of textLocation.
   */
  public float getMWidth(){
    ImageView barcodeView;
    TextView textView;
    barcodeView = findViewById(R.id.iv_image);
    textView = findViewById(R.id.label_element_text);

    int barcodeMeasuredWidth;
    int textMeasuredWidth;
    barcodeMeasuredWidth = DisplayUtil.getViewSize(barcodeView)[0];
    textMeasuredWidth= DisplayUtil.getViewSize(textView)[0];
    if (barcodeView.getVisibility() == VISIBLE && textView.getVisibility() == VISIBLE) {
      switch (textLocation) {
        case 0:
          return getWidth();//文字隱藏
        case 1:
          return getWidth();//文字在上
        case 2:
          return getWidth();//文字在下
      }
    } else if(barcodeView.getVisibility() == VISIBLE && textView.getVisibility() != VISIBLE) {
      return getWidth();
    } else {
      return getWidth();
    }
    return getWidth();
  }//設置類getter
  public int getStretch(){
    return LabelElementView.stretch;
  }
  /**
   * Laid-out size of the image view, so both entries are 0 before its first layout pass.
   */
  public int[] getBitmapSize() {
    ImageView barcodeView = findViewById(R.id.iv_image);
    int[] size = new int[2];
    size[0] = barcodeView.getWidth();
    size[1] = barcodeView.getHeight();
    return size;
  }
  /**
   * Returns the text on screen, which for a running clock is the latest tick rather than the
   * content field.
   */
  public String getTextString(){
    TextView textView = findViewById(R.id.label_element_text);
    return textView.getText().toString();
  }
  public TextView getTextView(){
    return (TextView) findViewById(R.id.label_element_text);
  }
  public int[] getTextViewSize(){
    TextView textView = findViewById(R.id.label_element_text);
    return DisplayUtil.getViewSize(textView);
  }
  public int getType(){
    return this.type;
  }
  /**
   * Each data class writes its own JSON by hand. `controllerType` must match the `type` code used
   * in `getControllerJson`.
   */
  public class TextControllerData{
    //設置和輸出通用參數
    public int width,height,top,left; //長寬上左
    /**
     * The fields are public and filled directly by getControllerJson. toString writes numbers and
     * booleans bare and strings in single quotes through escapeJson.
     */
    public boolean horGravity, verGravity; //水平垂直置中
    public int rotation; //旋轉量
    public String content; //文字内容
    //設置和輸出該類特有參數
    public String fontType; // 字體
    public int textSize; // 字體大小
    /**
     * Only letter spacing is exported for this type; line spacing and the style flags are not
     * written.
     */
    public float lesp; // 字距
    /**
     * Carries the placement chosen by setBarTxtLoc into the export.
     */
    public int textLoc; // 文字位置
    public int alignment; // 水平位置
    //設置初始化特有參數
    public final int controllerType = 0; // 控制項種類

    @Override
    public String toString() {
      return "{" +
        "\"width\":" + width +
        ", \"height\":" + height +
        ", \"top\":" + top +
        ", \"left\":" + left +
        ", \"horGravity\":" + horGravity +
        ", \"verGravity\":" + verGravity +
        ", \"rotation\":" + rotation +
        ", \"fontType\":'" + escapeJson(fontType) + '\'' +
        ", \"textSize\":" + textSize +
        ", \"lesp\":" + lesp +
        ", \"alignment\":" + alignment +
        ", \"textLoc\":" + textLoc +
        ", \"content\":'" + escapeJson(content) + '\'' +
        ", \"controllerType\":" + controllerType +
        '}';
    }
  }
  /**
   * Exports geometry and the encoded text only; the QR bitmap itself is not written.
   */
  public class QrControllerData{
    //設置和輸出通用參數
    public int width,height,top,left; //長寬上左
    public boolean horGravity, verGravity; //水平垂直置中
    public int rotation; //旋轉量
    public String content; //文字内容
    //設置初始化特有參數
    public final int controllerType = 1; // 控制項種類

    @Override
    public String toString() {
      return "{" +
        "\"width\":" + width +
        ", \"height\":" + height +
        ", \"top\":" + top +
        ", \"left\":" + left +
        ", \"horGravity\":" + horGravity +
        ", \"verGravity\":" + verGravity +
        ", \"rotation\":" + rotation +
        ", \"content\":'" + escapeJson(content) + '\'' +
        ", \"controllerType\":" + controllerType +
        '}';
    }
  }
  /**
   * Same fields and order as DateControllerData without the three clock fields, so a text option
   * added to one usually belongs in both.
   */
  public class RichTextControllerData{
    //設置和輸出通用參數
    public int width,height,top,left; //長寬上左
    public boolean horGravity, verGravity; //水平垂直置中
    public int rotation; //旋轉量
    public String content; //文字内容
    //設置和輸出該類特有參數
    public String fontType; // 字體
    public int textSize; // 字體大小
    public float lesp; // 字距
    /**
     * Filled from lineSpacingMultiplier and lineSpacingExtra. After a pos 1 or 7 spacing call, one
     * of them is back at its neutral value, 1 for the multiplier or 0 for the extra.
     */
    public float lnspMulti; // 行距多重
    public float lnspExactly; // 行距精確
    public boolean bold,italic,underline,strikethrough; // 粗體，斜體，下底，刪除線
    public int alignment; // 水平位置
    //設置初始化特有參數
    public final int controllerType = 2; // 控制項種類

    @Override
    public String toString() {
      return "{" +
        "\"width\":" + width +
        ", \"height\":" + height +
        ", \"top\":" + top +
        ", \"left\":" + left +
        ", \"horGravity\":" + horGravity +
        ", \"verGravity\":" + verGravity +
        ", \"rotation\":" + rotation +
        ", \"fontType\":'" + escapeJson(fontType) + '\'' +
        ", \"textSize\":" + textSize +
        ", \"lesp\":" + lesp +
        ", \"lnspMulti\":" + lnspMulti +
        ", \"lnspExactly\":" + lnspExactly +
        ", \"bold\":" + bold +
        ", \"italic\":" + italic +
        ", \"underline\":" + underline +
        ", \"strikethrough\":" + strikethrough +
        ", \"alignment\":" + alignment +
        ", \"content\":'" + escapeJson(content) + '\'' +
        ", \"controllerType\":" + controllerType +
        '}';
    }
  }
  /**
   * content holds the string from BitmapUtil.encodeDrawable rather than text, and still passes
   * through escapeJson.
   */
  public class ImageControllerData{
    //設置和輸出通用參數
    public int width,height,top,left; //長寬上左
    public boolean horGravity, verGravity; //水平垂直置中
    public int rotation; //旋轉量
    public String content; //圖片內容
    //設置初始化特有參數
    public final int controllerType = 3; // 控制項種類

    @Override
    public String toString() {
      return "{" +
        "\"width\":" + width +
        ", \"height\":" + height +
        ", \"top\":" + top +
        ", \"left\":" + left +
        ", \"horGravity\":" + horGravity +
        ", \"verGravity\":" + verGravity +
        ", \"rotation\":" + rotation +
        ", \"content\":'" + escapeJson(content) + '\'' +
        ", \"controllerType\":" + controllerType +
        '}';
    }
  }
  /**
   * Only geometry and rotation are exported for this type.
   */
  public class ShapeControllerData{
    //設置和輸出通用參數
    public int width,height,top,left; //長寬上左
    public boolean horGravity, verGravity; //水平垂直置中
    public int rotation; //旋轉量
    //設置初始化特有參數
    public final int controllerType = 4; // 控制項種類

    @Override
    public String toString() {
      return "{" +
        "\"width\":" + width +
        ", \"height\":" + height +
        ", \"top\":" + top +
        ", \"left\":" + left +
        ", \"horGravity\":" + horGravity +
        ", \"verGravity\":" + verGravity +
        ", \"rotation\":" + rotation +
        ", \"controllerType\":" + controllerType +
        '}';
    }
  }
  /**
   * edgeWidth comes from the element's field, which starts at 5, and childType is copied from the
   * element, so both appear as plain numbers.
   */
  public class LineControllerData{
    //設置和輸出通用參數
    public int width,height,top,left; //長寬上左
    public boolean horGravity, verGravity; //水平垂直置中
    public int rotation; //旋轉量
    //設置和輸出該類特有參數
    public int edgeWidth; //線寬
    /**
     * The initial 0 is overwritten by getControllerJson with the element's childType.
     */
    public int childType = 0; //子類型

    //設置初始化特有參數
    public final int controllerType = 5; // 控制項種類

    @Override
    public String toString() {
      return "{" +
        "\"width\":" + width +
        ", \"height\":" + height +
        ", \"top\":" + top +
        ", \"left\":" + left +
        ", \"edgeWidth\":" + edgeWidth +
        ", \"horGravity\":" + horGravity +
        ", \"verGravity\":" + verGravity +
        ", \"rotation\":" + rotation +
        ", \"controllerType\":" + controllerType +
        ", \"childType\":" + childType +
        '}';
    }
  }
  /**
   * Also carries the clock settings. content is the last edited text, not the time the clock
   * currently shows.
   */
  public class DateControllerData{
    //設置和輸出通用參數
    public int width,height,top,left; //長寬上左
    public boolean horGravity, verGravity; //水平垂直置中
    public int rotation; //旋轉量
    public String content; //文字内容
    //設置和輸出該類特有參數
    public String fontType; // 字體
    public int textSize; // 字體大小
    public float lesp; // 字距
    public float lnspMulti; // 行距多重
    public float lnspExactly; // 行距精確
    public boolean bold,italic,underline,strikethrough; // 粗體，斜體，下底，刪除線
    public int alignment; // 水平位置
    public String dateFormat; // 日期格式
    public String timeFormat; // 時間格式
    /**
     * Only the flag is exported; the Timer itself runs only after setAutoUpdate is called with
     * true on an element.
     */
    public boolean autoUpdateDate; // 是否自動更新

    //設置初始化特有參數
    public final int controllerType = 6; // 控制項種類

    @Override
    public String toString() {
      return "{" +
        "\"width\":" + width +
        ", \"height\":" + height +
        ", \"top\":" + top +
        ", \"left\":" + left +
        ", \"horGravity\":" + horGravity +
        ", \"verGravity\":" + verGravity +
        ", \"rotation\":" + rotation +
        ", \"fontType\":'" + escapeJson(fontType) + '\'' +
        ", \"textSize\":" + textSize +
        ", \"lesp\":" + lesp +
        ", \"lnspMulti\":" + lnspMulti +
        ", \"lnspExactly\":" + lnspExactly +
        ", \"bold\":" + bold +
        ", \"italic\":" + italic +
        ", \"underline\":" + underline +
        ", \"strikethrough\":" + strikethrough +
        ", \"alignment\":" + alignment +
        ", \"content\":'" + escapeJson(content) + '\'' +
        ", \"dateFormat\":'" + escapeJson(dateFormat) + '\'' +
        ", \"timeFormat\":'" + escapeJson(timeFormat) + '\'' +
        ", \"autoUpdateDate\":" + autoUpdateDate +
        ", \"controllerType\":" + controllerType +
        '}';
    }
  }
}

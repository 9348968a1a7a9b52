/*
 * Hosts the label editor. onCreate picks the template folder paths and loads a template named by
 * Intent extras into the static templateList or templateJson. setupViews then sizes the DragView
 * from that template, or asks the user for a size. The static fields are shared across the
 * package: LabelQRCode reads labelSize, and LabelScanActivity hands over its text through
 * scannedContent. An image picked through pickImage arrives in onActivityResult and becomes either
 * the DragView background or a new item, depending on the flag set by requestBackground.
 * captureLabel and clearSelection run their work on the UI thread, and the back key leads to
 * saving or printing through the two fragments.
 */
package com.pelveZa.printer.views.LabelPrint;

import util.FilePathUtil;
import config.AppConfig;
import app.label.ui.DialogState;
import app.imagecache.ImageCache;
import app.imagecache.TabPagerAdapter;
import label.LabelSize;
import util.BitmapUtil;
import util.DisplayUtil;
import utils.FileUtils;
import app.util.JsonHelper;
import app.util.ViewCapture;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pelveZa.printer.R;
import com.pelveZa.printer.views.CustomView.BaseAndPermission;
import com.pelveZa.printer.views.CustomView.TabMenuLayout;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class LabelPrintActivity extends BaseAndPermission {
    private static final String TAG = "LabelPrintActivity";
    /**
     * Template folder paths, one for each entry of pathSuffixes at the same index; onCreate
     * rewrites them for the local, per-user or system folder.
     */
    public static String[] templatePaths = {"/template"};
    /**
     * Legacy-format template from JsonHelper.parseTemplate; setupViews reads only its first entry,
     * as a HashMap of strings.
     */
    public static List templateList = new ArrayList();
    /**
     * Newer-format template; setupViews uses it only when templateList is empty.
     */
    public static JSONObject templateJson = new JSONObject();
    /**
     * Identifier of the template that was opened, taken from whichever extra was read last; null
     * for a new label.
     */
    public static String templateExtra = null;

    /**
     * Last image delivered to onActivityResult; it is reset to null at the start of every result.
     */
    public static Bitmap backgroundBitmap;
    public static ViewPager viewPager;
    /**
     * Current label size, whose getSize text has the form width*height in millimetres; setupViews
     * replaces it.
     */
    public static LabelSize labelSize = new LabelSize();

    public Bitmap previewBitmap = null;
    private LinearLayout contentLayout;
    private DragView dragView;
    private TabMenuLayout tabMenu;
    private String sizeString = "";
    private TabPagerAdapter pageAdapter;
    private ImageCache templateLoader;

    private TextView sizeText;

    /**
     * Must be as long as templatePaths, because both arrays are walked with one index.
     */
    public final String[] pathSuffixes = {"/template"};

    private Context context = this;
    private Uri imageUri;
    /**
     * Set by requestBackground so that the next picked image becomes the DragView background
     * instead of a new item; it is cleared once used.
     */
    private boolean pickingBackground = false;

    /**
     * 根据Intent加载模板数据并初始化视图
     *
     * @param bundle 保存的实例状态
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_print_label);
//        将UI设置为从左到右显示
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        Fragment labelFragment = new LabelPrintFragment();
        Fragment listFragment = new LabelListFragment();
        Fragment[] fragments = {labelFragment, listFragment};
        pageAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        // Default folder for each user: with no username, "/template" becomes
        // "/labelapp/local/template"; otherwise the username sits between "/labelapp/" and the
        // suffix.
        for (int i = 0; i < templatePaths.length; i++) {
            if (AppConfig.username == null)
                templatePaths[i] = "/labelapp/local" + pathSuffixes[i];
            else
                templatePaths[i] = "/labelapp/" + AppConfig.username + pathSuffixes[i];

        }
        // The template holders are static and outlive this activity, so they are reset here;
        // without this, a template from an earlier visit would be shown.
        templateExtra = null;
        templateList = new ArrayList();
        templateJson = new JSONObject();
        dragView = null;
        templateLoader = new ImageCache(this);

        Intent intent = getIntent();

        // A new label skips loading and leaves both holders empty, which makes setupViews ask for
        // a size.
        if (!intent.getBooleanExtra("newLabel", false)) {

            // The extras are checked in turn, and a later one overwrites templateExtra and any
            // holder set by an earlier one. A local template also switches the folder paths to the
            // local folder.
            if (intent.getStringExtra("LabelLocalTemplateMap") != null) {
                for (int i = 0; i < templatePaths.length; i++) {
                    templatePaths[i] = "/labelapp/local" + pathSuffixes[i];
                }
                templateExtra = intent.getStringExtra("LabelLocalTemplateMap");
                try {
                    String templateText = FileUtils.readFile(context, templateExtra);
                    // Text with a labelVersion value starting with 23, or with a controllerArray
                    // key, is parsed as the newer object format; any other text goes through the
                    // legacy list parser.
                    if (templateText.contains("labelVersion\":\"23") || templateText.contains("controllerArray")) {
                        templateJson = new JSONObject(templateText);
                    } else {
                        templateList = JsonHelper.parseTemplate(templateText);
                    }
                    System.out.println(templateJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (intent.getStringExtra("LabelUserTemplateMap") != null) {
                templateExtra = intent.getStringExtra("LabelUserTemplateMap");
                try {
                    // User templates are fetched through ImageCache.getOrFetch; a null text leaves
                    // both holders empty.
                    String templateText = templateLoader.getOrFetch(intent.getStringExtra("LabelUserTemplateMap"));
                    if (templateText != null) {
                        if (templateText.contains("labelVersion\":\"23") || templateText.contains("controllerArray")) {
                            templateJson = new JSONObject(templateText);
                        } else {
                            templateList = JsonHelper.parseTemplate(templateText);
                        }
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }

            // A system template also switches the folder paths to the system folder.
            if (intent.getStringExtra("LabelSystemTemplateMap") != null) {
                for (int i = 0; i < templatePaths.length; i++) {
                    templatePaths[i] = "/labelapp/system" + pathSuffixes[i];
                }
                templateExtra = intent.getStringExtra("LabelSystemTemplateMap");
                try {
                    String templateText = templateLoader.getOrFetch(intent.getStringExtra("LabelSystemTemplateMap"));
                    if (templateText != null) {
                        if (templateText.contains("labelVersion\":\"23") || templateText.contains("controllerArray")) {
                            templateJson = new JSONObject(templateText);
                        } else {
                            templateList = JsonHelper.parseTemplate(templateText);
                        }
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }

            // A scanned template is not carried in the extra itself; its text comes from the
            // static field that LabelScanActivity sets before it starts this activity.
            if (intent.getStringExtra("LabelScanActivity") != null) {
                try {
                    if (LabelScanActivity.scannedContent.contains("labelVersion\":\"23") || LabelScanActivity.scannedContent.contains("controllerArray")) {
                        templateJson = new JSONObject(LabelScanActivity.scannedContent);
                    } else {
                        templateList = JsonHelper.parseTemplate(LabelScanActivity.scannedContent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Runs after loading because setupViews chooses its branch from templateList and
        // templateJson.
        try {
            setupViews();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置标签的基本视图并设置tab布局
     *
     * @throws JSONException 当json数据有问题时抛出
     */
    private void setupViews() throws JSONException {
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(pageAdapter);
        tabMenu = findViewById(R.id.tabMenuLayout);
        tabMenu.bindViewPager(viewPager, null, null);

        // A fresh LabelSize supplies the default size, which is shown until a template or the
        // dialog sets another.
        labelSize = new LabelSize();
        sizeString = labelSize.getSize();

        sizeText = findViewById(R.id.tv_size_menu);
        sizeText.setText(getResources().getString(R.string.msg_size) + sizeString + "mm");

        dragView = findViewById(R.id.drag_view);
        contentLayout = findViewById(R.id.content_layout);

        // Three cases: a legacy template, a newer template with a labelWidth field, or neither, in
        // which case a size dialog is shown.
        if (!templateList.isEmpty()) {
            String labelWidth;
            String labelHeight;
            // Version 2.0.2 entries store the size under labelWidth and labelHeight and mark the
            // view as version 22; other legacy entries use DragWidth and DragHeight.
            if (((HashMap) templateList.get(0)).containsKey("labelVersion") && ((String) ((HashMap) templateList.get(0)).get("labelVersion")).equals("2.0.2")) {
                dragView.version = 22;
                labelWidth = (String) ((HashMap) templateList.get(0)).get("labelWidth");
                labelHeight = (String) ((HashMap) templateList.get(0)).get("labelHeight");
            } else {
                labelWidth = (String) ((HashMap) templateList.get(0)).get("DragWidth");
                labelHeight = (String) ((HashMap) templateList.get(0)).get("DragHeight");
            }
            if (((HashMap) templateList.get(0)).containsKey("BackgroundPicture")) {
                dragView.setBackground(new android.graphics.drawable.BitmapDrawable(getResources(), BitmapUtil.decodeBitmap((String) ((HashMap) templateList.get(0)).get("BackgroundPicture"))));
            }
            // The size is kept as width*height text, so 40 and 30 give "40*30".
            if (!labelWidth.isEmpty() && !labelHeight.isEmpty()) {
                labelSize.setSize(labelWidth + "*" + labelHeight);
            }
            // The size fields must hold whole numbers of millimetres for Integer.parseInt to
            // accept them.
            applyLabelSize(Integer.parseInt(labelWidth), Integer.parseInt(labelHeight));
            sizeText.setText(getResources().getString(R.string.msg_size) + labelSize.getSize() + "mm");
        } else if (templateJson.has("labelWidth")) {
            String labelWidth = templateJson.get("labelWidth").toString();
            String labelHeight = templateJson.get("labelHeight").toString();
            // In the newer format, labelVersion is read as an integer and stored on the view.
            dragView.version = Integer.parseInt(templateJson.get("labelVersion").toString());
            if (!templateJson.isNull("backgroundPicture") && templateJson.get("backgroundPicture") != "")
                dragView.setBackground(new android.graphics.drawable.BitmapDrawable(getResources(), BitmapUtil.decodeBitmap(templateJson.get("backgroundPicture").toString())));
            if (!labelWidth.isEmpty() && !labelHeight.isEmpty()) {
                labelSize.setSize(labelWidth + "*" + labelHeight);
            }
            applyLabelSize(Integer.parseInt(labelWidth), Integer.parseInt(labelHeight));
            sizeText.setText(getResources().getString(R.string.msg_size) + labelSize.getSize() + "mm");
        } else {
            // The dialog cannot be cancelled by outside touches or the back key, so the user
            // leaves it only through its cancel or confirm listener.
            final InputDialog.Builder dialogBuilder = new InputDialog.Builder(LabelPrintActivity.this, R.style.MyDialogStyleCustom);

            dialogBuilder.setCancelable(false).setCancelListener(new InputDialog.CancelListener() {
                @Override
                public void onCancel() {
                    // Cancel keeps the current size by splitting getSize on '*': "40*30" gives 40
                    // and 30.
                    int labelWidth = Integer.parseInt(labelSize.getSize().split("[*]")[0]);
                    int labelHeight = Integer.parseInt(labelSize.getSize().split("[*]")[1]);
                    applyLabelSize(labelWidth,labelHeight);
                    sizeText.setText(getResources().getString(R.string.msg_size) + labelSize.getSize() + "mm");
                    dialogBuilder.dismiss();
                }
            }).setConfirmListener(new InputDialog.ConfirmListener() {
                @Override
                public void onConfirm(String labelWidthStr, String labelHeightStr) {
                    // Confirm changes the size only when both fields are filled; otherwise the
                    // text is refreshed with the old size.
                    if (!labelWidthStr.isEmpty() && !labelHeightStr.isEmpty()) {
                        labelSize.setSize(labelWidthStr + "*" + labelHeightStr);
                        int labelWidth = Integer.parseInt(labelWidthStr);
                        int labelHeight = Integer.parseInt(labelHeightStr);
                        applyLabelSize(labelWidth, labelHeight);
                    }
                    sizeText.setText(getResources().getString(R.string.msg_size) + labelSize.getSize() + "mm");
                    dialogBuilder.dismiss();
                }
            }).create();
        }
    }

    public void pickImage() {
        // Request code 101 must match ACTION_PICK_IMAGE in onActivityResult.
        int ACTION_PICK_IMAGE = 101;

        // The picker opens only after BaseAndPermission reports that read-storage permission was
        // granted.
        requestPermission(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, getString(R.string.prompt_read_disk), new BaseAndPermission.PermissionCallback() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent, ACTION_PICK_IMAGE);
            }
        });

    }

    //将标签上选中的元素设为不选中
    public void clearSelection() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The bounds check covers a negative ID, meaning nothing is selected, and an index
                // that no longer fits the item list.
                if (dragView.getSelectedID() >= 0 && dragView.getSelectedID() < dragView.getItems().size()) {
                    ((LabelElementView) dragView.getItems().get(dragView.getSelectedID())).setHighlighted(false);
                }
            }
        });
    }

    //在Activity中把标签上的DragView截图
    public Bitmap captureLabel() {
        // Off the UI thread the capture is posted, so the caller waits for it before reading it.
        CountDownLatch captured = new CountDownLatch(1);
        LabelPrintActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The background is swapped for plain white and the selection highlight is turned
                // off, so neither appears in the capture; both are restored afterwards.
                Drawable backgroundTmp = dragView.getBackground();
                dragView.setBackgroundColor(Color.rgb(255, 255, 255));
                if (dragView.getSelectedID() >= 0 && dragView.getSelectedID() < dragView.getItems().size()) {
                    ((LabelElementView) dragView.getItems().get(dragView.getSelectedID())).setHighlighted(false);
                }
                previewBitmap = ViewCapture.getInstance().capture(dragView);
                if (dragView.getSelectedID() >= 0 && dragView.getSelectedID() < dragView.getItems().size()) {
                    ((LabelElementView) dragView.getItems().get(dragView.getSelectedID())).setHighlighted(true);
                }
                dragView.setBackground(backgroundTmp);
                captured.countDown();
            }
        });
        try {
            captured.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return previewBitmap;
    }

    /**
     * The flag must be set before the picker starts, because onActivityResult reads it when the
     * image comes back.
     */
    public void requestBackground() {
        pickingBackground = true;
        pickImage();
    }

    /**
     * Fits a label of the given millimetre size into the usable screen area while keeping its
     * aspect ratio. The longer side is scaled to its limit, and if the other side then overflows,
     * both are scaled down to that limit. Example, with 400x300 px after conversion and limits of
     * 1060x1000: the height becomes 300*1060/400 = 795 and the width 1060.
     */
    public void applyLabelSize(float labelWidth, float labelHeight) {
        dragView.labelWidth = (int) labelWidth;
        dragView.labelHeight = (int) labelHeight;
        float dragWidth = labelWidth;
        float dragHeight = labelHeight;
        dragWidth = DisplayUtil.mmToPx(this, dragWidth);
        dragHeight = DisplayUtil.mmToPx(this, dragHeight);
        int screenWidth = DisplayUtil.getScreenWidth(this);
        int screenHeight = DisplayUtil.getScreenHeight(this);
        // The usable area is the screen width less 20 dp and the screen height less 400 dp.
        int maxWidth = screenWidth - DisplayUtil.dpToPx(this, 20);
        int maxHeight = screenHeight - DisplayUtil.dpToPx(this, 400);
        do {
            if (dragWidth >= dragHeight) {
                float width = maxWidth;
                dragHeight *= width / dragWidth;
                // Overflow example: 400x390 with limits of 1060x600 gives a height of 1033.5, so
                // the width becomes 1060*600/1033.5 ≈ 615 and the height 600.
                if (dragHeight > maxHeight) {
                    width *= maxHeight / dragHeight;
                    dragHeight = maxHeight;
                }
                dragWidth = width;
            } else {
                float height = maxHeight;
                dragWidth *= height / dragHeight;
                if (dragWidth > maxWidth) {
                    height *= maxWidth / dragWidth;
                    dragWidth = maxWidth;
                }
                dragHeight = height;
            }
        } while (dragWidth > maxWidth || dragHeight > maxHeight);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) dragWidth, (int) dragHeight);
        params.setMargins(10, 10, 10, 10);
        contentLayout.updateViewLayout(dragView, params);
        // scale turns view pixels into label millimetres, e.g. 40 mm over a 1060 px view gives
        // about 0.0377; it depends on the size DisplayUtil.getViewSize reports after the layout
        // update.
        dragView.scale = (float) dragView.labelWidth / DisplayUtil.getViewSize(dragView)[0];
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        Uri selectedImage;
        int ACTIVITY_SELECT_IMAGE = 102;
        int REQUEST_CAMERA = 100;
        int ACTION_PICK_IMAGE = 101;
        // Cleared first so that a cancelled or unknown result cannot reuse the previous image.
        backgroundBitmap = null;
        // Three request codes: 101 from pickImage, with the path resolved by FilePathUtil; 102,
        // resolved by querying the DATA column; and 100 for the camera.
        if (requestCode == ACTION_PICK_IMAGE) {
            if (resultCode == RESULT_OK) {
                if (imageReturnedIntent != null) {
                    Uri uri = imageReturnedIntent.getData();
                    String path = FilePathUtil.getPath(getApplicationContext(), uri);
                    backgroundBitmap = BitmapFactory.decodeFile(path);
                }

            }
        } else if (requestCode == ACTIVITY_SELECT_IMAGE) {
            if (resultCode == RESULT_OK) {
                if (imageReturnedIntent != null) {
                    selectedImage = imageReturnedIntent.getData();
                    String[] filePath = {MediaStore.Images.Media.DATA};
                    Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePath[0]);
                    String picturePath = c.getString(columnIndex);
                    c.close();
                    backgroundBitmap = (BitmapFactory.decodeFile(picturePath));
                }
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK) {
                // With no returned Intent, the camera image is read from imageUri, and its bounds
                // are read first to choose a sample size. Example: 4000x3000 gives min(40, 30) =
                // 30, so the image decodes at about 133x100.
                if (imageReturnedIntent == null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imageUri.getPath(), options);
                    int imageWidth = options.outWidth;
                    int imageHeight = options.outHeight;
                    int sampleSize = Math.min(imageWidth / 100, imageHeight / 100);
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = sampleSize;
                    backgroundBitmap = BitmapFactory.decodeFile(imageUri.getPath(), options);
                } else {
                    // Otherwise the bitmap in the "data" extra is used.
                    if (imageReturnedIntent.hasExtra("data")) {
                        backgroundBitmap = imageReturnedIntent.getParcelableExtra("data");
                    }
                }
            }
        }
        if (backgroundBitmap != null) {
            // In background mode the image replaces the view background once; otherwise it becomes
            // a new item at the origin, sized to the bitmap.
            if (pickingBackground) {
                Drawable backgroundTmp = new BitmapDrawable(getResources(), backgroundBitmap);
                dragView.setBackground(backgroundTmp);
                pickingBackground = false;
            } else {
                Log.e(TAG, "onActivityResult: 问题在这");
                dragView.addItem(R.layout.label_seekbox, 0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), false, true, 3, false);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, so the activity closes only through the dialog's
        // finish button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While DialogState is active, back tries saving through each LabelPrintFragment and
            // stops at the first whose saveIfInitialized returns true.
            if (DialogState.instance.isActive()) {
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof LabelPrintFragment) {
                        if (((LabelPrintFragment) fragment).saveIfInitialized())
                            return true;
                    }
                }
                return true;
            } else {
                // Three buttons: ok prints through every LabelListFragment, cancel saves through
                // the first LabelPrintFragment that succeeds, and the other button finishes the
                // activity.
                MessageDialog.show(this, getResources().getString(R.string.tip), getResources().getString(R.string.tip_print_dialog),
                        getResources().getString(R.string.print_label), getResources().getString(R.string.save_label), getResources().getString(R.string.cancel))
                        .setButtonOrientation(LinearLayout.HORIZONTAL)
                        .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                                    if (fragment instanceof LabelListFragment) {
                                        ((LabelListFragment) fragment).printLabel();
                                    }
                                }
                                return false;
                            }
                        }).setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                                    if (fragment instanceof LabelPrintFragment) {
                                        if (((LabelPrintFragment) fragment).saveIfInitialized())
                                            break;
                                    }
                                }
                                return false;
                            }
                        }).setOnOtherButtonClickListener(new OnDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                finish();
                                return false;
                            }
                        });

                return true;
            }
        }
        return super.onKeyDown(keyCode, event);

    }
}

/*
 * Runs the label editor's toolbar and its saving. Each toolbar button adds an element to the
 * DragView found in the host activity, or opens a PDF picker, the printer settings, the background
 * chooser or the save dialog. Element handlers first set a shared value (defaultText, shapeType or
 * the static labelBitmap) and then call addItem with a type code. Saving fills the view's name,
 * size, encoded background and thumbnail, and picks a file path. It then either writes the JSON
 * through OssUploader under a remote root, or saves it locally and queues a print task.
 * onCreateView binds the buttons, sets folder and root paths from the saved-location mode, and
 * only then attaches the listeners.
 */
package com.pelveZa.printer.views.LabelPrint;

import app.barcode.BarcodeBitmapFactory;
import config.AppConfig;
import app.data.OssUploader;
import app.http.HttpJsonClient;
import app.imagecache.ImageCache;
import app.label.ui.LabelTemplateFragment;
import app.label.ui.SettingsFragment;
import app.label.ui.TemplateEntry;
import app.print.PrintSettings;
import util.BitmapUtil;
import util.DisplayUtil;
import utils.FileUtils;
import app.util.NetworkChecker;
import app.util.PrintTask;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.pelveZa.printer.R;
import com.pelveZa.printer.views.CustomView.TabMenuView;
import com.pelveZa.printer.views.LabelPrint.tsc.TscSettingActivity;
import com.pelveZa.printer.views.ThermalPrint.ItemPdfPdfactivity;
import com.kongzue.dialog.v3.CustomDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class LabelPrintFragment extends Fragment {

    /**
     * AppConfig.username is read once here, so templateRoots[0] starts as the construction-time
     * user name plus "/template" until onCreateView rewrites it for modes 1 and 2.
     */
    public LabelPrintFragment() {
        this.templatePath = "/template";
        this.templateRoots = new String[]{
                AppConfig.username + templatePath
        };
        this.templateDir = templatePath;
        this.itemList = new ArrayList();
        // initialized is private and assigned only here, so saveIfInitialized always goes on to
        // saveCurrentLabel.
        this.initialized = true;
        // -1 in both counters means no PDF has been loaded; onActivityResult sets currentPage to 0
        // and pageCount to the number of rendered pages.
        this.currentPage = -1;
        this.pageCount = -1;
        // Holds the path returned by the PDF picker, or null until one is picked.
        this.dataFilePath = null;
    }

    /**
     * Replaced by a new PrintTask on each printLabel call.
     */
    private PrintTask printTask;
    /**
     * The editor canvas, looked up in the activity's layout rather than this fragment's; every
     * toolbar handler and both save paths act on it.
     */
    DragView labelView;
    /**
     * Shared image slot that the barcode, QR and PDF handlers set just before they call addItem;
     * being static, it keeps its last bitmap across fragment instances.
     */
    protected static Bitmap labelBitmap;
    /**
     * Null until onViewCreated finds a connection or a remote save calls uploader(); saves go
     * through uploader(), so they never see it null.
     */
    OssUploader uploader;
    private String textContent = "";
    public static PrintSettings printSettings = new PrintSettings();
    private TabMenuView barcodeButton, qrCodeButton, textButton, pictureButton, tscSettingButton, backgroundButton, clearButton;
    private TabMenuView templateButton;
    private TabMenuView lineButton, shapeButton, dateButton, pdfButton;
    private List itemList;
    /**
     * A field rather than a local, because the item listener is built before the dialog exists and
     * must dismiss it afterwards.
     */
    private AlertDialog shapeDialog;

    /**
     * Bitmaps rendered from the last picked PDF; only the first one becomes the background.
     */
    private ArrayList pages;

    /**
     * templatePath is the suffix that every remote root ends with, as in "system/template".
     */
    public final String templatePath, templateDir;
    /**
     * A single root; every remote save uses index 0 as the prefix of its path.
     */
    public final String[] templateRoots;

    /**
     * Static and shared with SaveClickListener; onCreateView overwrites each entry with
     * "/labelmaker/local/template", which local saves append to AppConfig.rootPath.
     */
    public static String[] templateFolders = {
            "/template"
    };

    private boolean initialized;

    private int currentPage, pageCount;

    private String dataFilePath;

    /**
     * Must run after onViewCreated has bound every button and labelView, since each call below
     * dereferences one of them.
     */
    public void setupClickListeners() {
        barcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // defaultText is set before addItem so the new element starts with this content.
                labelView.defaultText = "12345678";
                // Barcode size is a fifth by a fifteenth of the view's first size value. For 1000
                // it is 200 by 66 (integer division), and the item box uses the same numbers from
                // the current offset. Type code 0.
                labelBitmap = BarcodeBitmapFactory.createBarcode(getContext(), "12345678", DisplayUtil.getViewSize(labelView)[0] / 5, DisplayUtil.getViewSize(labelView)[0] / 15, false);
                labelView.addItem(R.layout.label_seekbox, labelView.offsetX, labelView.offsetY,
                        labelView.offsetX + DisplayUtil.getViewSize(labelView)[0] / 5,
                        labelView.offsetY + DisplayUtil.getViewSize(labelView)[0] / 15, false, true, 0, false);
            }
        });
        qrCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                labelView.defaultText = "12345678";
                // The QR code is square, with side getViewSize(labelView)[1] / 3, for example 300
                // for 900. Its box takes the bitmap's real width and height. Type code 1.
                labelBitmap = BarcodeBitmapFactory.createQrCode("12345678", DisplayUtil.getViewSize(labelView)[1] / 3);
                labelView.addItem(R.layout.label_seekbox, labelView.offsetX, labelView.offsetY,
                        labelView.offsetX + labelBitmap.getWidth(), labelView.offsetY + labelBitmap.getHeight(),
                        false, true, 1, false);
            }
        });
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text gets a fixed 350 by 350 pixel box from the current offset, with type code
                // 2.
                labelView.defaultText = getResources().getString(R.string.dummy_text);
                labelView.addItem(R.layout.label_seekbox, labelView.offsetX, labelView.offsetY, labelView.offsetX + 350, labelView.offsetY + 350, false, true, 2, false);
            }
        });
        // Image picking is left to the host activity; the cast requires the host to be a
        // LabelPrintActivity.
        pictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LabelPrintActivity) getActivity()).pickImage();
            }
        });
        // A line is a 350 by 5 pixel box with type code 4.
        lineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //line
                labelView.addItem(R.layout.label_seekbox, labelView.offsetX, labelView.offsetY, labelView.offsetX + 350, labelView.offsetY + 5, false, true, 4, false);
            }
        });
        //形状选择
        shapeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choices come from the labels string array; the position of the tapped entry
                // decides the shape.
                final String[] list = getResources().getStringArray(R.array.labels);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                //标题
                builder.setTitle(getString(R.string.choose_shape));
                //列表
                builder.setItems(list, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only position 1 gives a 350 by 350 circle. Position 0 and any other give
                        // a 350 by 150 rectangle. Both use type code 5, with shapeType set first.
                        if (which == 1) {
                            labelView.shapeType = LabelElementView.ShapeType.CIRCLE_LABEL.ordinal();
                            //圆
                            labelView.addItem(R.layout.label_seekbox, labelView.offsetX, labelView.offsetY, labelView.offsetX + 350, labelView.offsetY + 350, false, true, 5, false);
                        } else {
                            labelView.shapeType = LabelElementView.ShapeType.RECTANGLE_LABEL.ordinal();
                            //矩形
                            labelView.addItem(R.layout.label_seekbox, labelView.offsetX, labelView.offsetY, labelView.offsetX + 350, labelView.offsetY + 150, false, true, 5, false);
                        }
                        shapeDialog.dismiss();
                    }
                });
                //创建
                shapeDialog = builder.create();
                //显示
                shapeDialog.show();
            }
        });
        //日期
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date text is a snapshot formatted at tap time with Chinese year, month and
                // day markers; it does not update later.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                labelView.defaultText = formatter.format(curDate);
                labelView.addItem(R.layout.label_seekbox, labelView.offsetX, labelView.offsetY, labelView.offsetX + 350, labelView.offsetY + 350, false, true, 6, false);
            }
        });
        //pdf

        pdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), ItemPdfPdfactivity.class);
                i.putExtra("fileType", "pdf");
                // Request code 1; onActivityResult acts on any RESULT_OK without checking the
                // code.
                startActivityForResult(i, 1);
            }
        });

        //tsc设置
        tscSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the TSC settings screen and expects no result.
                startActivity(new Intent(getActivity(), TscSettingActivity.class));
            }
        });
        //连接
        backgroundButton.setOnClickListener(new View.OnClickListener() {
            // Background selection is handled by the host activity, which must be a
            // LabelPrintActivity.
            @Override
            public void onClick(View v) {
                ((LabelPrintActivity) getActivity()).requestBackground();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes whichever element the DragView has selected.
                labelView.deleteSelectedItem();
            }
        });
        templateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("进来了");
                // The permission request is asynchronous, so the dialog below opens without
                // waiting for the user's answer.
                requestStoragePermission();
                //弹出信息保存对话框
                CustomDialog.build((AppCompatActivity) getActivity(), R.layout.dialog_label_save,
                        new CustomDialog.OnBindView() {
                            @Override
                            public void onBind(CustomDialog dialog, View v) {
                                LinearLayout choose_category = v.findViewById(R.id.choose_category);
                                Spinner category = v.findViewById(R.id.spinner_category);
                                TextView cancel = v.findViewById(R.id.button_cancel);
                                TextView confirm = v.findViewById(R.id.button_ok);
                                final EditText inputLine = v.findViewById(R.id.inputLine);
                                // Both start null and are filled below from the opened template,
                                // if any, to prefill the name and to decide whether the save keeps
                                // the existing file.
                                String filename = null, label = null;
                                //判断是否为用户模式，并且是管理员
                                if (AppConfig.username != null && AppConfig.userType == 0 && SettingsFragment.labelSettings.getSavedLocation() == 2) {
                                    // The category row shows only under the same condition as in
                                    // LabelDialogBinder: a logged-in user with userType 0 and
                                    // saved location 2.
                                    choose_category.setVisibility(View.VISIBLE);
                                    String[] categories = LabelTemplateFragment.templateNames;
                                    if (categories != null) {
                                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, categories);
                                        //设置下拉框类型
                                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        //在页面中显示
                                        category.setAdapter(adapter);
                                        category.setSelection(LabelTemplateFragment.selectedCategoryIndex, true);
                                    }
                                } else {
                                    choose_category.setVisibility(View.GONE);
                                }

                                // A template opened from the list supplies only its name. filename
                                // stays null, so a save from there always gets a newly generated
                                // file name.
                                if (LabelPrintActivity.templateList != null && LabelPrintActivity.templateList.size() > 0) {
                                    label = (String) ((HashMap) LabelPrintActivity.templateList.get(0)).get("LabelName");
                                    inputLine.setText(label);
                                } else if (LabelPrintActivity.templateJson != null && LabelPrintActivity.templateJson.has("labelName")) {
                                    // In the JSON branch, filename is read only after labelName
                                    // succeeded, so a missing or failing name leaves both null.
                                    try {
                                        label = LabelPrintActivity.templateJson.get("labelName").toString();
                                        inputLine.setText(label);
                                        if (LabelPrintActivity.templateJson.has("filename")) {
                                            filename = LabelPrintActivity.templateJson.get("filename").toString();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    inputLine.setText(label);
                                }
                                // Final copies let the confirm listener below read the values that
                                // were found when the dialog opened.
                                final String finalFilename = filename;
                                final String finalLabel = label;
                                confirm.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            //清除其他的功能
                                            ((LabelPrintActivity) getActivity()).clearSelection();
                                            String newName = inputLine.getText().toString();
                                            labelView.labelName = newName;
                                            //尺寸格式为 宽*高
                                            labelView.labelWidth = Integer.parseInt(LabelPrintActivity.labelSize.getSize().split("[*]")[0]);
                                            labelView.labelHeight = Integer.parseInt(LabelPrintActivity.labelSize.getSize().split("[*]")[1]);
                                            // measure(0, 0) passes UNSPECIFIED for both
                                            // dimensions, so the measured size is the view's own
                                            // wanted size; the background and thumbnail both use
                                            // it.
                                            labelView.measure(0, 0);
                                            labelView.backgroundPicture = BitmapUtil.encodeDrawable(labelView.getBackground(), labelView.getMeasuredWidth(), labelView.getMeasuredHeight());
                                            // The whole canvas is drawn into an ARGB bitmap of the
                                            // measured size, which is then encoded as the
                                            // thumbnail.
                                            Bitmap bitmap = Bitmap.createBitmap(labelView.getMeasuredWidth(), labelView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                                            Canvas canvas = new Canvas(bitmap);
                                            labelView.draw(canvas);
                                            //压缩
                                            labelView.thumbnail = BitmapUtil.encodeBitmap(bitmap);
                                            ((LabelPrintActivity) getActivity()).clearSelection();
                                            // A new file name by default; in mode 2 it goes inside
                                            // the chosen category folder, for example "Food/" plus
                                            // the generated name.
                                            String fileName = FileUtils.generateFileName();
                                            String labelPath = fileName;
                                            if (SettingsFragment.labelSettings.getSavedLocation() == 2) {
                                                labelPath = saveCategory(category) + "/" + labelPath;
                                            }
                                            labelView.fileName = fileName;
                                            // The existing file is kept only when the template
                                            // came with a filename and the name is unchanged.
                                            // Saving "A" as "A" rewrites its file, while renaming
                                            // it to "B" writes a new file.
                                            if (finalFilename != null && newName.equals(finalLabel)) {
                                                labelPath = finalFilename;
                                                if (SettingsFragment.labelSettings.getSavedLocation() == 2) {
                                                    labelPath = saveCategory(category) + "/" + finalFilename;
                                                }
                                                labelView.fileName = finalFilename;
                                            }
                                            // The cached image for templateExtra is dropped only
                                            // when the same-named template is being overwritten.
                                            if (AppConfig.username != null && LabelPrintActivity.templateExtra != null && newName.equals(finalLabel)) {
                                                ImageCache imageCache = new ImageCache(getContext());
                                                imageCache.remove(LabelPrintActivity.templateExtra);
                                            }
                                            // A logged-in user in mode 1 or 2 gets a remote save.
                                            // Everyone else saves locally under AppConfig.rootPath
                                            // plus templateFolders[0], and the label is then
                                            // printed.
                                            if (AppConfig.username != null && SettingsFragment.labelSettings.getSavedLocation() != 0) {
                                                if (NetworkChecker.isConnected(getContext())) {
                                                    //本地文件上传到服务端
                                                    uploader().writeFile(templateRoots[0] + "/" + labelPath, labelView.getJSONString());
                                                    // Mode 1 saves are also registered in the label
                                                    // table through uploadLabel; mode 2 saves only write
                                                    // the file.
                                                    if (SettingsFragment.labelSettings.getSavedLocation() != 2) {
                                                        uploadLabel(templateRoots[0] + "/" + labelPath, labelView.labelName);
                                                    }
                                                } else {
                                                    // Offline, only this toast shows. Nothing is saved,
                                                    // but the code still reaches the dismiss below and
                                                    // closes the dialog.
                                                    Toast.makeText(getContext(), getResources().getString(R.string.label_save_sync_error), Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                //直接保存到本地
                                                FileUtils.saveLabelFile(getContext(), AppConfig.rootPath + templateFolders[0], labelPath, labelView.getJSONString());
                                                System.out.println("保存成功1" + labelView.getJSONString());
                                                // Printing follows only the local save, after
                                                // labelView.fileName and labelName have been set
                                                // above.
                                                printLabel();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // The dialog stays open, so the label can be saved again.
                                            Toast.makeText(getContext(), getResources().getString(R.string.setFailed), Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        // Reached after a save or after the offline toast;
                                        // exceptions return before this point.
                                        dialog.doDismiss();
                                    }
                                });
                                cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Cancel only closes the dialog; the label fields set by
                                        // earlier saves are left as they are.
                                        dialog.doDismiss();
                                    }
                                });
                            }
                        }).setAlign(CustomDialog.ALIGN.DEFAULT)
                        .setCancelable(true)
                        .show();
            }
        });
    }

    /**
     * Queues one print entry built from labelView's fileName and labelName, so it must run after a
     * save has set both. Each call replaces printTask.
     */
    public void printLabel() {
        printTask = new PrintTask(getContext());
        TemplateEntry entry = new TemplateEntry();
        entry.writeLocalPath(labelView.fileName);
        entry.writeName(labelView.labelName);
        // One entry per call; close follows directly, so nothing else is added to this task.
        printTask.addEntry(entry);
        printTask.close();
    }



    /**
     * 上传标签
     */
    /**
     * The system category a mode-2 save goes into: the one picked in the save dialog, or, when
     * its list has no items (category row hidden), the one selected on the system pages.
     */
    static String saveCategory(Spinner spinner) {
        // With an adapter over {"A", "B"} and "B" selected this returns "B". Without an adapter it
        // indexes templateNames by selectedCategoryIndex, and a null array or an out-of-range
        // index throws into the callers' catch blocks.
        return spinner.getSelectedItem() != null ? spinner.getSelectedItem().toString() : LabelTemplateFragment.templateNames[LabelTemplateFragment.selectedCategoryIndex];
    }

    /** The cloud store client, created on first use when the editor opened offline. */
    OssUploader uploader() throws InterruptedException {
        // Construction may throw InterruptedException, which the save handlers' catch-all blocks
        // absorb.
        if (uploader == null) uploader = new OssUploader(getActivity().getApplicationContext(), getActivity());
        return uploader;
    }

    public void uploadLabel(String filePath, String labelName) {
        // The request body holds the user name, the remote file path, the label name and the
        // operation "0"; JSON errors while filling it are only printed, and the post still goes
        // out.
        JSONObject msg = new JSONObject();
        try {
            msg.put("username", AppConfig.username);
            msg.put("labelUrl", filePath);
            msg.put("labelName", labelName);
            msg.put("operation", String.valueOf(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The post runs on the caller's thread, which for the save handlers is the click
            // handler.
            JSONObject result = new HttpJsonClient().postJson(AppConfig.server + "/LabelServer/addToLabelTable.php", msg);
            // The "OK" branch does nothing, and every failure below is printed and swallowed, so
            // callers carry on whatever the server answers.
            String code = result.get("code").toString();
            if (code.equals("OK")) {
                //成功
            }
        } catch (UnsupportedEncodingException | JSONException | InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求存储权限
     */
    public void requestStoragePermission() {
        // Throws if the fragment is not attached to an activity.
        Objects.requireNonNull(getActivity());
        // The rationale check is false before the first request and after a permanent denial, so
        // the request is made in those cases. After one plain denial nothing is asked.
        if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_DENIED && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Request code 0x400 (1024); the answer goes to the activity's permission callback,
            // not to this fragment.
            ActivityCompat.requestPermissions(getActivity(), new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 0x400);
        }
    }

    /**
     * 已初始化时保存当前标签
     */
    public boolean saveIfInitialized() {
        // Returns initialized after saving so a caller can tell whether a save was attempted.
        if (initialized) {
            saveCurrentLabel();
        }
        return initialized;
    }

    public void saveCurrentLabel() {
        String filename = null, label = null;
        // The label name comes from the first entry of templateList or else from templateJson, in
        // the same order as in the save dialog.
        if (LabelPrintActivity.templateList != null && LabelPrintActivity.templateList.size() > 0) {
            label = (String) ((HashMap) LabelPrintActivity.templateList.get(0)).get("LabelName");
        } else if (LabelPrintActivity.templateJson != null && LabelPrintActivity.templateJson.has("labelName")) {
            try {
                label = LabelPrintActivity.templateJson.get("labelName").toString();
                if (LabelPrintActivity.templateJson.has("filename")) {
                    filename = LabelPrintActivity.templateJson.get("filename").toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // With no known name the user is asked through the dialog. filename is null here as well,
        // because it is read only after labelName succeeded.
        if (label == null) {
            CustomDialog.build((AppCompatActivity) getActivity(), R.layout.dialog_label_save,
                    new LabelDialogBinder(this, filename, label)).setAlign(CustomDialog.ALIGN.DEFAULT)
                    .setCancelable(true)
                    .show();
        } else {
            // A known name saves at once, without the dialog, under that same name.
            try {
                ((LabelPrintActivity) getActivity()).clearSelection();
                labelView.labelName = label;
                //尺寸格式为 宽*高
                labelView.labelWidth = Integer.parseInt(LabelPrintActivity.labelSize.getSize().split("[*]")[0]);
                labelView.labelHeight = Integer.parseInt(LabelPrintActivity.labelSize.getSize().split("[*]")[1]);
                labelView.measure(0, 0);
                labelView.backgroundPicture = BitmapUtil.encodeDrawable(labelView.getBackground(), labelView.getMeasuredWidth(), labelView.getMeasuredHeight());
                Bitmap bitmap = Bitmap.createBitmap(labelView.getMeasuredWidth(), labelView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                labelView.draw(canvas);
                labelView.thumbnail = BitmapUtil.encodeBitmap(bitmap);
                ((LabelPrintActivity) getActivity()).clearSelection();
                String fileName = FileUtils.generateFileName();
                String labelPath = fileName;
                // Mode 2 takes the category straight from the template pages' selection, since
                // there is no spinner here.
                if (SettingsFragment.labelSettings.getSavedLocation() == 2) {
                    labelPath = LabelTemplateFragment.templateNames[LabelTemplateFragment.selectedCategoryIndex] + "/" + labelPath;
                }
                labelView.fileName = fileName;
                // Unlike the dialog save, a known filename is kept whenever one was read; no name
                // comparison is needed because the name cannot change here.
                if (filename != null) {
                    labelPath = filename;
                    if (SettingsFragment.labelSettings.getSavedLocation() == 2) {
                        labelPath = LabelTemplateFragment.templateNames[LabelTemplateFragment.selectedCategoryIndex] + "/" + filename;
                    }
                    labelView.fileName = filename;
                }
                // The cached template image is dropped whenever a user is logged in and
                // templateExtra is set.
                if (AppConfig.username != null && LabelPrintActivity.templateExtra != null) {
                    ImageCache imageCache = new ImageCache(getContext());
                    imageCache.remove(LabelPrintActivity.templateExtra);
                }
                // The same remote or local choice as the dialog save: a logged-in user in mode 1
                // or 2 saves remotely, and everyone else saves locally and prints.
                if (AppConfig.username != null && SettingsFragment.labelSettings.getSavedLocation() != 0) {
                    if (NetworkChecker.isConnected(getContext())) {
                        //本地文件上传到服务器
                        uploader().writeFile(templateRoots[0] + "/" + labelPath, labelView.getJSONString());
                        if (SettingsFragment.labelSettings.getSavedLocation() != 2) {
                            uploadLabel(templateRoots[0] + "/" + labelPath, labelView.labelName);
                        }
                    } else {
                        Toast.makeText(getContext(), getResources().getString(R.string.label_save_sync_error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    //存储到本地
                    FileUtils.saveLabelFile(getContext(), AppConfig.rootPath + templateFolders[0], labelPath, labelView.getJSONString());
                    // The local path is AppConfig.rootPath plus templateFolders[0], which
                    // onCreateView sets to "/labelmaker/local/template".
                    System.out.println("保存成功3" + labelView.getJSONString());
                    printLabel();
                }
                // finish is inside the try, so the activity closes only if no step above threw. After
                // the offline toast it stays open, with the label unsaved.
                getActivity().finish();
                System.out.println("保存成功3");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the PDF picker result is handled; canceled or failed picks are ignored.
        if (resultCode == Activity.RESULT_OK) {
            // The picker returns the chosen file path in the "data_return" extra.
            dataFilePath = data.getStringExtra("data_return");
            if (dataFilePath != null) {
                // Every page is rendered to a bitmap, but only the first is used.
                pages = BitmapUtil.loadPdfPages(new File(dataFilePath), getActivity().getApplicationContext());
                pageCount = pages.size();
                currentPage = 0;
                // An empty PDF leaves labelBitmap null, and no element is added.
                labelBitmap = pages.isEmpty() ? null : (Bitmap) pages.get(currentPage);
                if (labelBitmap != null) {
                    int viewWidth = DisplayUtil.getViewSize(labelView)[0];
                    // Both branches scale by view width over page width, so the page always ends
                    // up as wide as the view: 2000 scales by 0.5 for a 1000 view, and 500 by 2.0.
                    if (labelBitmap.getWidth() > viewWidth) {
                        float scaleWidth = viewWidth / (float) labelBitmap.getWidth();
                        labelBitmap = BitmapUtil.scaleBitmap(labelBitmap, scaleWidth);
                    } else {
                        float scaleWidth = viewWidth / (float) labelBitmap.getWidth();
                        labelBitmap = BitmapUtil.scaleBitmap(labelBitmap, scaleWidth);
                    }
                    // The scaled page is also given to the activity as its backgroundBitmap, then
                    // added at 0, 0 with its full size and type code 3.
                    LabelPrintActivity.backgroundBitmap = labelBitmap;
                    labelView.addItem(R.layout.label_seekbox, 0, 0,
                            labelBitmap.getWidth(), labelBitmap.getHeight(),
                            true, true, 3, false);
                }
            }
        }
        // The superclass call runs last, after this fragment has handled the result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_lable_print, container, false);
        // Binding here lets setupClickListeners below find the buttons. The framework calls
        // onViewCreated again after this returns, so the lookups, and the online uploader
        // creation, happen twice.
        onViewCreated(root, savedInstanceState);
        // templateFolders is static, so this default path also reaches SaveClickListener and any
        // other instance.
        for (int i = 0; i < templateFolders.length; i++) {
            //设置默认路径
            templateFolders[i] = "/labelmaker/local/template";
        }
        // With no user, or in mode 0, the roots keep the constructor value. Mode 1 uses the user's
        // own folder, and mode 2 uses the shared system root, the english one for any language
        // other than 0 (Chinese).
        if (AppConfig.username != null) {
            // Mode 0 and a missing user leave the roots as the constructor set them.
            int mode = SettingsFragment.labelSettings.getSavedLocation();
            if (mode == 1) {
                for (int i = 0; i < templateRoots.length; i++) {
                    templateRoots[i] = AppConfig.username + templatePath;
                }
            } else if (mode == 2) {
                if (SettingsFragment.labelSettings.getLanguageIndex() == 0) {
                    for (int i = 0; i < templateRoots.length; i++) {
                        templateRoots[i] = "system" + templatePath;
                    }
                } else {
                    for (int i = 0; i < templateRoots.length; i++) {
                        templateRoots[i] = "system/english" + templatePath;
                    }
                }
            }
        }
        // Listeners are attached only after the buttons are bound and the roots are final.
        setupClickListeners();
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //绑定按钮
        barcodeButton = view.findViewById(R.id.barcode_button);
        qrCodeButton = view.findViewById(R.id.qrcode_button);
        textButton = view.findViewById(R.id.text_button);
        // Button fields are bound by view ID; the picture, TSC and background handlers each depend
        // on one of these lookups.
        pictureButton = view.findViewById(R.id.setting_button);
        tscSettingButton = view.findViewById(R.id.tsc_set_connect);
        backgroundButton = view.findViewById(R.id.connect_button);
        clearButton = view.findViewById(R.id.clear_button);

        templateButton = view.findViewById(R.id.template_button);
        lineButton = view.findViewById(R.id.line_button);

        shapeButton = view.findViewById(R.id.shape_button);

        dateButton = view.findViewById(R.id.date_button);

        pdfButton = view.findViewById(R.id.pdf_button);
        // labelView comes from the activity's layout, so the activity's content must already be
        // set when this runs.
        labelView = getActivity().findViewById(R.id.drag_view);

        try {
            // uploader is created here only if a connection exists at this moment; otherwise a
            // remote save creates it.
            if (NetworkChecker.isConnected(getContext())) {
                uploader = new OssUploader(getActivity().getApplicationContext(), getActivity());
            }
        } catch (InterruptedException e) {
            // After an interrupt the uploader stays null, and uploader() creates it on the next
            // remote save.
            e.printStackTrace();
        }
    }


}

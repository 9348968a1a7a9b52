/*
 * Saves the current label from the dialog that LabelDialogBinder prepares, using the typed name,
 * the category spinner and the binder's initial file and label names. It fills the fragment's
 * DragView with the name, size, encoded background and a thumbnail, then chooses the file path.
 * The label is then either written remotely through the fragment's uploader or saved locally and
 * printed. Only on success is the dialog dismissed and the host activity finished; a thrown
 * exception shows the setFailed toast and leaves both open.
 */
package com.pelveZa.printer.views.LabelPrint;

import config.AppConfig;
import app.imagecache.ImageCache;
import app.label.ui.SettingsFragment;
import utils.FileUtils;
import util.BitmapUtil;
import app.util.NetworkChecker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.pelveZa.printer.R;
import com.kongzue.dialog.v3.CustomDialog;

class SaveClickListener implements View.OnClickListener {

    final LabelDialogBinder binder;
    final EditText nameInput;
    final Spinner spinner;
    final CustomDialog dialog;

    SaveClickListener(LabelDialogBinder binder, EditText nameInput, Spinner spinner, CustomDialog dialog) {
        this.binder = binder;
        this.nameInput = nameInput;
        this.spinner = spinner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            //清除其他的功能
            ((LabelPrintActivity) binder.fragment.getActivity()).clearSelection();
            String newName = nameInput.getText().toString();
            binder.fragment.labelView.labelName = newName;
            //尺寸格式为 宽*高
            binder.fragment.labelView.labelWidth = Integer.parseInt(LabelPrintActivity.labelSize.getSize().split("[*]")[0]);
            binder.fragment.labelView.labelHeight = Integer.parseInt(LabelPrintActivity.labelSize.getSize().split("[*]")[1]);
            // UNSPECIFIED in both dimensions, so the encoded background and the thumbnail bitmap
            // share the view's wanted size.
            binder.fragment.labelView.measure(0, 0);
            binder.fragment.labelView.backgroundPicture = BitmapUtil.encodeDrawable(binder.fragment.labelView.getBackground(), binder.fragment.labelView.getMeasuredWidth(), binder.fragment.labelView.getMeasuredHeight());
            Bitmap bitmap = Bitmap.createBitmap(binder.fragment.labelView.getMeasuredWidth(), binder.fragment.labelView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            binder.fragment.labelView.draw(canvas);
            //压缩
            binder.fragment.labelView.thumbnail = BitmapUtil.encodeBitmap(bitmap);
            ((LabelPrintActivity) binder.fragment.getActivity()).clearSelection();
            // The default is a new file name, placed in the spinner's category folder for mode 2,
            // for example "Food/" plus the generated name.
            String fileName = FileUtils.generateFileName();
            String labelPath = fileName;
            if (SettingsFragment.labelSettings.getSavedLocation() == 2) {
                labelPath = LabelPrintFragment.saveCategory(spinner) + "/" + labelPath;
            }
            binder.fragment.labelView.fileName = fileName;
            // The initial file is reused only when the typed name equals the initial name. When
            // built by saveCurrentLabel both initial names are null, so that path always writes a
            // new file.
            if (binder.initialFileName != null && newName.equals(binder.initialLabelName)) {
                labelPath = binder.initialFileName;
                if (SettingsFragment.labelSettings.getSavedLocation() == 2) {
                    labelPath = LabelPrintFragment.saveCategory(spinner) + "/" + binder.initialFileName;
                }
                binder.fragment.labelView.fileName = binder.initialFileName;
            }
            // The same comparison applies here. A typed name is never null, so with a null initial
            // name the cache entry is kept.
            if (AppConfig.username != null && LabelPrintActivity.templateExtra != null && newName.equals(binder.initialLabelName)) {
                ImageCache imageCache = new ImageCache(binder.fragment.getContext());
                imageCache.remove(LabelPrintActivity.templateExtra);
            }
            // A logged-in user in a non-zero mode gets a remote save, and offline only a toast is
            // shown, with the dialog left open. Everyone else gets a local save followed by
            // printLabel.
            if (AppConfig.username != null && SettingsFragment.labelSettings.getSavedLocation() != 0) {
                if (NetworkChecker.isConnected(binder.fragment.getContext())) {
                    //本地文件上传到服务器
                    binder.fragment.uploader().writeFile(binder.fragment.templateRoots[0] + "/" + labelPath, binder.fragment.labelView.getJSONString());
                    // Only mode 1 also registers the label in the server's table; mode 2 stops at
                    // writing the file.
                    if (SettingsFragment.labelSettings.getSavedLocation() != 2) {
                        binder.fragment.uploadLabel(binder.fragment.templateRoots[0] + "/" + labelPath, binder.fragment.labelView.labelName);
                    }
                } else {
                    Toast.makeText(binder.fragment.getContext(), binder.fragment.getResources().getString(R.string.label_save_sync_error), Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                //存储到本地
                FileUtils.saveLabelFile(binder.fragment.getContext(), AppConfig.rootPath + LabelPrintFragment.templateFolders[0], labelPath, binder.fragment.labelView.getJSONString());
                System.out.println("保存成功2" + binder.fragment.labelView.getJSONString());
                // Printing follows the local save only, once the view's fileName and labelName
                // hold the values just saved.
                binder.fragment.printLabel();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(binder.fragment.getContext(), binder.fragment.getResources().getString(R.string.setFailed), Toast.LENGTH_SHORT).show();
            return;
        }
        // Dismiss and finish run only after a save; on a failure the dialog and the label stay.
        dialog.doDismiss();
        binder.fragment.getActivity().finish();
        System.out.println("保存成功2");
    }
}

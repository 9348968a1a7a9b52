/*
 * Prepares the label save dialog that saveCurrentLabel opens when the current label has no known
 * name. The category row is shown only when a user is logged in with userType 0 and the saved
 * location is 2. In that case the spinner is filled from LabelTemplateFragment.templateNames and
 * preselects selectedCategoryIndex; otherwise the row is hidden. OK is wired to a
 * SaveClickListener, which gets the name field, the spinner and the dialog, and reads this
 * binder's initial names. Cancel is wired to a CancelClickListener.
 */
package com.pelveZa.printer.views.LabelPrint;

import config.AppConfig;
import app.label.ui.LabelTemplateFragment;
import app.label.ui.SettingsFragment;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelveZa.printer.R;
import com.kongzue.dialog.v3.CustomDialog;

class LabelDialogBinder implements CustomDialog.OnBindView {
    final LabelPrintFragment fragment;
    final String initialFileName;
    final String initialLabelName;

    LabelDialogBinder(LabelPrintFragment fragment, String fileName, String labelName) {
        this.fragment = fragment;
        this.initialFileName = fileName;
        this.initialLabelName = labelName;
    }

    @Override
    public void onBind(CustomDialog dialog, View v) {
        LinearLayout choose_category = v.findViewById(R.id.choose_category);
        Spinner spinner = v.findViewById(R.id.spinner_category);
        TextView cancel = v.findViewById(R.id.button_cancel);
        TextView confirm = v.findViewById(R.id.button_ok);
        EditText inputLine = v.findViewById(R.id.inputLine);

        //判断是否为用户模式
        if (AppConfig.username != null && AppConfig.userType == 0 && SettingsFragment.labelSettings.getSavedLocation() == 2) {
            choose_category.setVisibility(View.VISIBLE);
            String[] categories = LabelTemplateFragment.templateNames;
            // With a null name array the spinner gets no adapter, so its selected item stays null
            // and saveCategory falls back to the selection on the template pages.
            if (categories != null) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(fragment.getContext(), R.layout.spinner_item, categories);
                //设置下拉框类型
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                //在页面中显示
                spinner.setAdapter(adapter);
                spinner.setSelection(LabelTemplateFragment.selectedCategoryIndex, true);
            }
        } else {
            choose_category.setVisibility(View.GONE);
        }

        // The spinner is passed even when its row is hidden; SaveClickListener reads it only for
        // saved location 2.
        confirm.setOnClickListener(new SaveClickListener(this, inputLine, spinner, dialog));
        cancel.setOnClickListener(new CancelClickListener(this, dialog));
    }
}

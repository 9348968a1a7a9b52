/*
 * An activity for composing and printing a label with two text lines and a CODE 128 barcode.
 * Tapping the barcode image opens a dialog, and confirming it stores the entered content and draws
 * a preview bitmap into the image. The print button and the top bar's right button both run
 * printLabel. It checks that all three inputs are filled and that the port is connected, then
 * sends a TSC command list built from the label size, the gap settings and the copy count held in
 * LabelPrintActivity.labelSize. The top bar's left button closes the activity.
 */
package com.pelveZa.printer.views.LabelPrint;

import barcode.BarcodeEncoder;
import com.google.zxing.BarcodeFormat;
import callback.CommandSupplier;
import callback.PrintCallback;
import command.TscCommands;

import printer.portselect.PortSelectFragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import application.MyApplication;

import com.pelveZa.printer.views.CustomView.ButtonBgUi;
import com.pelveZa.printer.views.CustomView.TopBar;

import java.util.ArrayList;
import java.util.List;

public class LabelBarcode extends AppCompatActivity {
    private TopBar topBar;
    private EditText firstInput;
    private EditText secondInput;
    private EditText barcodeInput;
    private ImageView barcodeImage;
    private View dialogView;
    private TextView dialogTitle;
    private ButtonBgUi printButton;

    /**
     * bindViews sets this from LabelPrintActivity.labelSize, and the print command list splits it
     * on '*'.
     */
    private String labelSize = "";

    /**
     * Only a confirmed barcode dialog changes this value, so a print always uses the last
     * confirmed entry.
     */
    private String barcodeContent = "";

    private void setupListeners() {
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LabelBarcode.this.printLabel();
            }
        });

        barcodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = LayoutInflater.from(LabelBarcode.this);
                // Each tap inflates a fresh dialog view and points barcodeInput at it, so
                // confirmListener reads the field in the dialog now on screen.
                dialogView = inflater.inflate(2131558487, null);
                barcodeInput = dialogView.findViewById(2131362141);
                dialogTitle = dialogView.findViewById(2131362695);
                dialogTitle.setText("请输入条码内容");
                new AlertDialog.Builder(LabelBarcode.this).setTitle("请输入条码内容").setView(dialogView)
                        .setPositiveButton("确定", confirmListener).setNegativeButton("取消", null)
                        .create()
                        .show();
            }
        });

        topBar.setOnClickTopBar(new TopBar.OnTopBarClickListener() {
            @Override
            public void onRightClick() {
                LabelBarcode.this.printLabel();
            }

            @Override
            public void onLeftClick() {
                LabelBarcode.this.finish();
            }
        });
    }

    /**
     * Runs on the dialog's positive button. barcodeContent is overwritten even when the entry is
     * empty, and that blocks printing. Only non-empty content gets a new preview, so after an
     * empty entry the old image stays.
     */
    DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Bitmap bitmap;
            barcodeContent = barcodeInput.getText().toString();
            if (!barcodeContent.equals("")) {
                // Renders a CODE_128 preview 300 by 150 pixels; if the result is null the current
                // image is left as it is.
                bitmap = BarcodeEncoder.createBarcodeBitmap(getApplicationContext(), barcodeContent, BarcodeFormat.CODE_128, 300, 150, true);
                if (bitmap != null) barcodeImage.setImageBitmap(bitmap);
            }
        }
    };

    private void printLabel() {
        System.out.println("进来了");
        String firstInputStr = firstInput.getText().toString();
        String secondInputStr = secondInput.getText().toString();
        // An empty field clears the flag, so the first line, the second line and the barcode
        // content must all be non-empty to print.
        boolean canPrintFlag = true;
        if (firstInputStr.equals("")) {
            canPrintFlag = false;
        }
        if (secondInputStr.equals("")) {
            canPrintFlag = false;
        }
        if (barcodeContent.equals("")) {
            canPrintFlag = false;
        }
        Context context = this.getApplicationContext();
        if (canPrintFlag) {
            // The connection state is a static flag on PortSelectFragment; when it is false, a
            // toast is shown and nothing is sent.
            if (PortSelectFragment.connected) {
                // sendCommands takes a callback for the outcome and a supplier that builds the
                // command list.
                MyApplication.printerBinder.sendCommands(new PrintCallback() {
                    @Override
                    public void onFailure() {
                        Toast.makeText(LabelBarcode.this.getApplicationContext(), "Send Data Failed!", Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onSuccess() {
                        Toast.makeText(LabelBarcode.this.getApplicationContext(), "Send Data Sucess!", Toast.LENGTH_SHORT).show();
                    }
                }, new CommandSupplier() {
                    @Override
                    public List buildCommands() {
                        List list = new ArrayList();
                        // The size text holds the width before the '*' and the height after it
                        list.add(TscCommands.size(Double.parseDouble(labelSize.split("[*]")[0]), Double.parseDouble(labelSize.split("[*]")[1])));

                        // Black-mark media gets the blackLine command and other media gets gap,
                        // and both use the same gap and offset values.
                        if (LabelPrintActivity.labelSize.isBlackLine()) {
                            list.add(TscCommands.blackLine(LabelPrintActivity.labelSize.getGap(), LabelPrintActivity.labelSize.getGapOffset()));
                        } else {
                            list.add(TscCommands.gap(LabelPrintActivity.labelSize.getGap(), LabelPrintActivity.labelSize.getGapOffset()));
                        }
                        // The buffer is cleared before anything is drawn, so content from an
                        // earlier label is not carried over.
                        list.add(TscCommands.clear());
                        // Both text lines start at x 10 and sit 60 units apart vertically (y 18
                        // and y 78), above the barcode at y 120.
                        list.add(TscCommands.text(10, 18, "TSS24.BF2", 0, 1, 1, firstInputStr));
                        list.add(TscCommands.text(10, 78, "TSS24.BF2", 0, 1, 1, secondInputStr));
                        list.add(TscCommands.barcode(100, 120, "128", 100, 1, 0, 2, 6, barcodeContent));
                        // The print command goes last, so the size, gap and content set above
                        // apply to every copy.
                        list.add(TscCommands.print(LabelPrintActivity.labelSize.getCopies()));
                        return list;
                    }
                });
            } else {
                Toast.makeText(context, "当前连接已断开，请重连打印机！", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "打印内容不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    private void bindViews() {
        topBar = findViewById(2131362778);
        firstInput = findViewById(2131362660);
        secondInput = findViewById(2131362661);
        barcodeImage = findViewById(2131362662);
        dialogTitle = findViewById(2131362663);
        // The size is read from the shared state of the label print screen and shown in the header
        // text view.
        labelSize = LabelPrintActivity.labelSize.getSize();
        dialogTitle.setText("Label Size:" + labelSize);
        printButton = findViewById(2131362659);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews looks up views, and bindViews must run before
        // setupListeners attaches handlers to them.
        setContentView(2131558632);
        bindViews();
        setupListeners();
    }
}

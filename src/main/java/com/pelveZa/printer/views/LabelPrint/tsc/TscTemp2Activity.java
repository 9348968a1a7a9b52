/*
 * Prints a label holding a double-size title and a QR code on a TSC printer. Tapping the image
 * opens a dialog, and confirming a non-empty value stores it in qrContent and shows a preview made
 * by BarcodeBitmapFactory. printLabel requires a non-empty title, a non-empty qrContent and a
 * connected printer. It then passes MyApplication.printerBinder a supplier that emits size, gap,
 * clear, the title text, the QR code and print, in that order, using values from the shared
 * LabelPrintActivity.labelSize.
 */
package com.pelveZa.printer.views.LabelPrint.tsc;

import printer.portselect.PortSelectFragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import application.MyApplication;

import com.pelveZa.printer.R;
import com.pelveZa.printer.views.CustomView.TopBar;
import com.pelveZa.printer.views.LabelPrint.LabelPrintActivity;

import java.util.ArrayList;
import java.util.List;

import app.barcode.BarcodeBitmapFactory;
import label.LabelItem;
import callback.CommandSupplier;
import callback.PrintCallback;
import command.TscCommands;

public class TscTemp2Activity extends AppCompatActivity {

    private EditText titleInput, qrInput;
    private ImageView qrImage;
    private Button printButton;
    private TopBar topBar;

    private TextView sizeLabel;
    private List<LabelItem> items;


    /**
     * Dialog layout inflated anew on each image tap; qrInput points into the most recent one.
     */
    private View dialogView;
    private String labelSize;
    /**
     * Starts empty, so printing is refused until a QR value has been confirmed in the dialog.
     */
    private String qrContent = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tsctemp2);
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        topBar.setOnClickTopBar(new TopBar.OnTopBarClickListener() {
            @Override
            public void onRightClick() {
                printLabel();
            }

            @Override
            public void onLeftClick() {
                finish();
            }
        });

        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printLabel();
            }
        });

        qrImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //会被打印的二维码内容
                LayoutInflater inflater = LayoutInflater.from(TscTemp2Activity.this);
                //引入定制dialog布局
                dialogView = inflater.inflate(R.layout.dialog_edittext, null);
                //获取输入框
                qrInput = dialogView.findViewById(R.id.editText);

                // The negative button passes null, so cancelling just closes the dialog and keeps
                // the previous qrContent.
                new AlertDialog.Builder(TscTemp2Activity.this).setTitle("请输入二维码内容").setView(dialogView)
                        .setPositiveButton("确定", qrConfirmListener)
                        .setNegativeButton("取消", null).create().show();
            }
        });


    }

    //二维码确认
    DialogInterface.OnClickListener qrConfirmListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // qrInput is assigned in the image click handler before the dialog is shown, so it
            // refers to the box of the dialog being confirmed. An empty entry still overwrites
            // qrContent but leaves the image as it was, and printLabel then reports empty data.
            qrContent = qrInput.getText().toString();
            if (!qrContent.equals("")) {
                // The preview bitmap at size 350 is only shown on screen; the print job sends
                // qrContent as text through TscCommands.qrCode, not this bitmap.
                Bitmap qrBitmap = BarcodeBitmapFactory.createQrCode(qrContent, 350);
                qrImage.setImageBitmap(qrBitmap);
            }

        }
    };

    /**
     * Same measure as in the text templates: chars above 0xFF count two units and others one, so a
     * title "AB中" measures 4.
     */
    private static int countCharWidth(String s) {
        int len = s.length();
        if (len == 0) return 0;
        char[] chars = s.toCharArray();
        int count = 0;
        for (char ch : chars) {
            if (ch > 0xFF) {
                count += 2;
            } else {
                count += 1;
            }
        }
        return count;
    }

    /**
     * 打印
     */
    private void printLabel() {
        // The items are rebuilt from the current input on every press; the supplier reads entry 0
        // as the title and entry 1 as the QR content.
        items.clear();

        items.add(new LabelItem(LabelItem.LabelItemType.Text, titleInput.getText().toString(), LabelItem.TextAlign.Center, LabelItem.TextSize.doubel));
        items.add(new LabelItem(LabelItem.LabelItemType.D2Code, qrContent, LabelItem.TextAlign.Center, LabelItem.TextSize.nolmar));
        // The content checks run before the connection check, so empty input gets the data-empty
        // message even when no printer is connected.
        if (!qrContent.equals("") && !titleInput.getText().toString().equals("")) {
            if (PortSelectFragment.connected) {
                MyApplication.printerBinder.sendCommands(new PrintCallback() {
                    @Override
                    public void onFailure() {
                        Toast.makeText(getApplicationContext(), "Send Data Failed!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess() {
                        Toast.makeText(getApplicationContext(), "Send Data Sucess!", Toast.LENGTH_SHORT).show();
                    }
                }, new CommandSupplier() {
                    @Override
                    public List buildCommands() {
                        List commands = new ArrayList<>();
                        // The width is before the '*' and the height after it: "40*30" gives 40 and 30.
                        double labelWidth = Double.parseDouble(labelSize.split("[*]")[0]);
                        double labelHeight = Double.parseDouble(labelSize.split("[*]")[1]);
                        commands.add(TscCommands.size(labelWidth, labelHeight));
                        // The stored orientation picks the gap command; both gap commands take the
                        // shared width and height, not the size string.
                        if (LabelPrintActivity.labelSize.isHorizontal()) {
                            commands.add(TscCommands.horizontalGap(LabelPrintActivity.labelSize.getWidth(), LabelPrintActivity.labelSize.getHeight()));
                        } else {
                            commands.add(TscCommands.verticalGap(LabelPrintActivity.labelSize.getWidth(), LabelPrintActivity.labelSize.getHeight()));
                        }
                        commands.add(TscCommands.clear());
                        int x;
                        int y;
                        //根据文本计算出宽高
                        LabelItem item = items.get(0);
                        // The title is always placed at y 16 with scale 2, 24 dots per unit.
                        // Example: width 40 and a 4-unit title give (320 - 96) / 2 = 112.
                        x = ((int) labelWidth * 8 - countCharWidth(item.getContent()) * 24) / 2;
                        y = 16;
                        //文本
                        commands.add(TscCommands.text(x, y, "TSS24.BF2", 0, 2, 2, item.getContent()));

                        item = items.get(1);
                        //二维码
                        commands.add(TscCommands.qrCode(100, 96, "H", 4, "A", 0, item.getContent()));
                        // Print closes the list after both elements; copies come from the shared
                        // settings.
                        commands.add(TscCommands.print(LabelPrintActivity.labelSize.getCopies()));
                        return commands;
                    }
                });
            } else {
                Toast.makeText(getApplicationContext(), "当前连接已断开,请重新连接打印机！", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.data_empty, Toast.LENGTH_SHORT).show();
        }

    }

    private void initViews() {
        topBar = findViewById(R.id.topBar);
        titleInput = findViewById(R.id.titleInput);
        qrImage = findViewById(R.id.qrImage);

        sizeLabel = findViewById(R.id.sizeLabel);
        labelSize = LabelPrintActivity.labelSize.getSize();
        sizeLabel.setText("Label Size:" + labelSize);

        printButton = findViewById(R.id.printButton);

        items = new ArrayList<>();
    }

}

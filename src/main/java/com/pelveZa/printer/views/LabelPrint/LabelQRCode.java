/*
 * Lets the user type text, choose a symbology from a spinner, and then either preview it as a
 * bitmap or print it as TSC commands. The spinner position is kept in selectedIndex and read by
 * both generateQrCode and printQrCode: positions 0 and 1 both mean QR code, 2 means PDF417 and 3
 * means Data Matrix. The label size text is copied from LabelPrintActivity.labelSize once in
 * initViews, while gap, black-line mode and copies are read from it at print time. initViews must
 * run before bindListeners, which attaches to the views it finds.
 */
package com.pelveZa.printer.views.LabelPrint;

import barcode.BarcodeEncoder;
import app.barcode.BarcodeBitmapFactory;
import com.google.zxing.BarcodeFormat;
import application.MyApplication;
import callback.CommandSupplier;
import callback.PrintCallback;
import printer.portselect.PortSelectFragment;
import command.TscCommands;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pelveZa.printer.R;
import com.pelveZa.printer.views.CustomView.TopBar;

import java.util.ArrayList;
import java.util.List;

public class LabelQRCode extends AppCompatActivity {
    private EditText inputEdit;

    private Spinner typeSpinner;
    private Button generateButton;
    private Button printButton;
    private TextView sizeLabel;
    private TopBar topBar;
    private ImageView qrImage;

    /**
     * Spinner position; it stays 0, a QR code, until the user selects an item.
     */
    private int selectedIndex = 0;
    /**
     * Snapshot of the size in width*height form; it is split on '*' when printing.
     */
    private String labelSizeText = "";
    private String content = "";
    private Bitmap qrBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_qr_code);
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                printQrCode();
            }
        });
        generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                generateQrCode();
            }
        });
        topBar.setOnClickTopBar(new TopBar.OnTopBarClickListener() {
            @Override
            public void onRightClick() {
                printQrCode();
            }

            @Override
            public void onLeftClick() {
                finish();
            }
        });
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                selectedIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void generateQrCode() {
        content = inputEdit.getText().toString();
        if (!content.equals("")) {//根据用户选择的编码类型，产生不同的条形码图片
            // Empty input shows R.string.qr_null; otherwise the preview is rendered at 350 px.
            switch (selectedIndex) {
                case 0:
                case 1:
                    qrBitmap = BarcodeBitmapFactory.createQrCode(content, 350);
                    break;
                case 2:
                    qrBitmap = BarcodeEncoder.createBarcode(content, BarcodeFormat.PDF_417, 350);
                    break;
                case 3:
                    qrBitmap = BarcodeEncoder.createBarcode(content, BarcodeFormat.DATA_MATRIX, 350);
                    break;
            }
            // A null result is reported with a toast, and the preview is left unchanged.
            if (qrBitmap != null) {
                qrImage.setImageBitmap(qrBitmap);
            } else {
                Toast.makeText(getApplicationContext(), "请输入正确的二维码内容！", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.qr_null, Toast.LENGTH_SHORT).show();
        }

    }

    private void printQrCode() {
        content = inputEdit.getText().toString();
        if (!content.equals("")) {
            // Commands are sent only while PortSelectFragment reports a connection; success or
            // failure comes back through PrintCallback as a toast.
            if (PortSelectFragment.connected) {
                MyApplication.printerBinder.sendCommands(new PrintCallback() {
                    @Override
                    public void onFailure() {
                        Toast.makeText(getApplicationContext(), "Send Data Failed!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess() {
                        Toast.makeText(getApplicationContext(), "Send Data Successed!", Toast.LENGTH_SHORT).show();
                    }
                }, new CommandSupplier() {
                    @Override
                    public List buildCommands() {
                        // Command order: size, gap or black-line mark, clear, the code itself,
                        // then print. A size of "40*30" becomes size(40.0, 30.0).
                        List commands = new ArrayList<String>();
                        String[] sizes = labelSizeText.split("[*]");
                        commands.add(TscCommands.size(Double.parseDouble(sizes[0]), Double.parseDouble(sizes[1])));
                        // Both modes use the same gap and offset values; isBlackLine decides which
                        // command carries them.
                        if (!LabelPrintActivity.labelSize.isBlackLine()) {
                            commands.add(TscCommands.gap(LabelPrintActivity.labelSize.getGap(), LabelPrintActivity.labelSize.getGapOffset()));
                        } else {
                            commands.add(TscCommands.blackLine(LabelPrintActivity.labelSize.getGap(), LabelPrintActivity.labelSize.getGapOffset()));
                        }
                        commands.add(TscCommands.clear());
                        switch (selectedIndex) {
                            case 0:
                            case 1:
                                // Every code is placed at position 80,20; the other arguments set
                                // options for each format.
                                commands.add(TscCommands.qrCode(80, 20, "H", 8, "A", 0, content));
                                break;
                            case 2:
                                commands.add(TscCommands.pdf417(80, 20, 400, 200, 0, "E3", content));
                                break;
                            case 3:
                                commands.add(TscCommands.dataMatrix(80, 20, 400, 400, "x12", content));
                                break;

                        }
                        // The number of copies comes from the shared LabelSize at the moment the
                        // commands are built.
                        commands.add(TscCommands.print(LabelPrintActivity.labelSize.getCopies()));
                        return commands;
                    }
                });
            } else {
                Toast.makeText(getApplicationContext(), "请连接打印机！", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.qr_null, Toast.LENGTH_SHORT).show();
        }

    }

    private void initViews() {
        topBar = findViewById(R.id.top_bar_view);
        typeSpinner = findViewById(R.id.qr_type);
        sizeLabel = findViewById(R.id.tv_size);
        // Read only here, so a size changed later in LabelPrintActivity is not seen until this
        // activity is created again.
        labelSizeText = LabelPrintActivity.labelSize.getSize();
        sizeLabel.setText("Label Size:" + labelSizeText);
        qrImage = findViewById(R.id.qr_image);
        inputEdit = findViewById(R.id.qrContent);
        generateButton = findViewById(R.id.qr_generate);
        printButton = findViewById(R.id.qr_print);
    }
}

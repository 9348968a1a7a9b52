/*
 * Builds and prints a three-line text label on a TSC printer: a centered double-size title
 * followed by two left-aligned normal lines. printLabel turns the three text boxes into LabelItem
 * entries. When PortSelectFragment.connected is set, it passes MyApplication.printerBinder a
 * supplier that converts the items into TSC commands in a fixed order: size, gap, clear, one text
 * command per item, then print. The size string, orientation, width, height and copy count come
 * from the shared LabelPrintActivity.labelSize.
 */
package com.pelveZa.printer.views.LabelPrint.tsc;

import printer.portselect.PortSelectFragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import application.MyApplication;

import com.pelveZa.printer.R;
import com.pelveZa.printer.views.CustomView.TopBar;
import com.pelveZa.printer.views.LabelPrint.LabelPrintActivity;

import java.util.ArrayList;
import java.util.List;

import label.LabelItem;
import callback.CommandSupplier;
import callback.PrintCallback;
import command.TscCommands;

public class TscTemp1Activity extends AppCompatActivity {

    private EditText titleInput, line1Input, line2Input;
    private TextView sizeLabel;
    private Button printButton;
    private TopBar topBar;

    /**
     * Size string such as "40*30", captured in initViews, so a change made on the settings screen
     * takes effect only when this activity is created again.
     */
    private String labelSize;

    /**
     * Rebuilt on each print request and read by the supplier when it builds commands.
     */
    private List<LabelItem> items;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tsctemp1);
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printLabel();
            }
        });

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
    }

    /**
     * Measures text in half-width units: each char above 0xFF counts as two and any other char as
     * one, so "AB中" gives 4. Java chars are UTF-16 units, so a character outside the BMP counts as
     * two surrogates, four units.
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
        // Clearing first keeps items from earlier presses out of this job; the list order sets the
        // row order from the top.
        items.clear();

        items.add(new LabelItem(LabelItem.LabelItemType.Text, titleInput.getText().toString(), LabelItem.TextAlign.Center, LabelItem.TextSize.doubel));
        items.add(new LabelItem(LabelItem.LabelItemType.Text, line1Input.getText().toString(), LabelItem.TextAlign.Left, LabelItem.TextSize.nolmar));
        items.add(new LabelItem(LabelItem.LabelItemType.Text, line2Input.getText().toString(), LabelItem.TextAlign.Left, LabelItem.TextSize.nolmar));
        // No emptiness check is made here, so blank boxes still produce text commands with empty
        // content.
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
                    // The stored orientation chooses the gap command, which takes the width and
                    // height from the shared settings, not from the size string.
                    if (LabelPrintActivity.labelSize.isHorizontal()) {
                        commands.add(TscCommands.horizontalGap(LabelPrintActivity.labelSize.getWidth(), LabelPrintActivity.labelSize.getHeight()));
                    } else {
                        commands.add(TscCommands.verticalGap(LabelPrintActivity.labelSize.getWidth(), LabelPrintActivity.labelSize.getHeight()));
                    }
                    commands.add(TscCommands.clear());
                    int y = 0;
                    int x = 0;
                    int textOffset = 0;
                    int lineTop = 0;
                    int fontScale = 1;
                    for (int i = 0; i < items.size(); i++) {
                        //根据文本计算出宽高
                        LabelItem item = items.get(i);
                        switch (item.getSize()) {
                            case nolmar:
                                lineTop = y;
                                y += 40;
                                textOffset = 8;
                                fontScale = 1;
                                break;
                            case doubel:
                                lineTop = y;
                                y += 80;
                                textOffset = 16;
                                fontScale = 2;
                                break;
                            // An item whose size matches neither case keeps the previous row,
                            // offset and scale.
                            default:
                                break;
                        }
                        switch (item.getAlign()) {
                            case Left:
                                // Left-aligned text starts 8 dots in, whatever its scale.
                                x = 8;
                                break;
                            case Center:
                                // A unit is 12 dots at scale 1 and 24 at scale 2. Example: width 40
                                // and "AB中" (4 units) at scale 1 give (320 - 48) / 2 = 136. Text
                                // wider than the label makes x negative, for example 30 units
                                // gives (320 - 360) / 2 = -20.
                                x = ((int) labelWidth * 8 - countCharWidth(item.getContent()) * 12 * fontScale) / 2;
                                break;
                            case Right:
                                // Example: width 40 and 4 units give 320 - 16 - 48 = 256.
                                x = (int) labelWidth * 8 - 16 - countCharWidth(item.getContent()) * 12;
                                break;
                            default:
                                break;
                        }
                        //文本
                        commands.add(TscCommands.text(x, textOffset + lineTop, "TSS24.BF2", 0, fontScale, fontScale, item.getContent()));
                    }
                    // Print ends the list, so every text command above is in the job; copies come
                    // from the shared settings.
                    commands.add(TscCommands.print(LabelPrintActivity.labelSize.getCopies()));
                    return commands;
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "当前连接已断开,请重新连接打印机！", Toast.LENGTH_SHORT).show();
        }
    }

    private void initViews() {
        topBar = findViewById(R.id.topBar);
        titleInput = findViewById(R.id.titleInput);
        line1Input = findViewById(R.id.line1Input);
        line2Input = findViewById(R.id.line2Input);
        sizeLabel = findViewById(R.id.sizeLabel);
        labelSize = LabelPrintActivity.labelSize.getSize();
        sizeLabel.setText("Label Size:" + labelSize);
        printButton = findViewById(R.id.printButton);

        items = new ArrayList<>();
    }

}

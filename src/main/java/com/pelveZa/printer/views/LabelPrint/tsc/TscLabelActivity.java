/*
 * Builds a text-only label from a list of editable rows and prints it as TSC commands. onCreate
 * parses the shared label size in millimetres and derives how many rows and characters fit. It
 * then fills the list with that many empty LabelItems before binding the list and the top bar.
 * Pressing the top bar's right button while connected sends size, gap or black line, clear, one
 * TEXT command per row placed by its size and alignment, and print. Positions are in dots at 8 per
 * mm, with rows 40 dots high at normal size and 80 at double.
 */
package com.pelveZa.printer.views.LabelPrint.tsc;

import printer.portselect.PortSelectFragment;
import label.LabelItem;
import app.imagecache.LabelItemAdapter;
import callback.CommandSupplier;
import callback.PrintCallback;
import command.TscCommands;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import application.MyApplication;

import com.pelveZa.printer.R;
import com.pelveZa.printer.views.CustomView.TopBar;
import com.pelveZa.printer.views.LabelPrint.LabelPrintActivity;

import java.util.ArrayList;
import java.util.List;

public class TscLabelActivity extends AppCompatActivity {
    private String labelSize = "";
    /**
     * This list object is handed to LabelItemAdapter, and the print code reads it by index,
     * casting each entry to LabelItem.
     */
    ArrayList labelItems;
    private LabelItemAdapter itemAdapter;
    private int labelWidthMm;
    private int labelHeightMm;
    /**
     * Characters that fit across one row, passed to the adapter; rowCount is the number of 40-dot
     * rows.
     */
    private int columnCount;
    private int rowCount;

    private ListView itemList;
    private TopBar topBar;
    private TextView labelSizeView;


    private void setTopBarListener() {
        topBar.setOnClickTopBar(new TopBar.OnTopBarClickListener() {
            @Override
            public void onRightClick() {
                System.out.println("被点击了");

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
                            List<byte[]> dataToSend = new ArrayList<>();

                            // 设置标签尺寸
                            dataToSend.add(TscCommands.size(labelWidthMm, labelHeightMm));

                            // 设置间隙（Gap）
                            if (LabelPrintActivity.labelSize.isBlackLine())
                                dataToSend.add(TscCommands.blackLine(LabelPrintActivity.labelSize.getGap(), LabelPrintActivity.labelSize.getGapOffset()));
                            else
                                dataToSend.add(TscCommands.gap(LabelPrintActivity.labelSize.getGap(), LabelPrintActivity.labelSize.getGapOffset()));

                            // 清空缓冲区
                            dataToSend.add(TscCommands.clear());

                            // nextRowY is the running Y position. Each line starts where the
                            // previous one ended: +40 dots for nolmar, +80 for doubel.
                            int textX = 0;
                            int textY = 0;
                            int textOffset = 0;
                            int nextRowY = 0;
                            int fontSize = 1;

                            // 绘制多个文本
                            for (int i = 0; i < labelItems.size(); i++) {
                                LabelItem item = (LabelItem) labelItems.get(i);

                                //设置Y坐标
                                switch (item.getSize()) {
                                    case nolmar:
                                        textY = nextRowY;
                                        nextRowY += 40;
                                        textOffset = 8;
                                        fontSize = 1;
                                        break;
                                    case doubel:
                                        textY = nextRowY;
                                        nextRowY += 80;
                                        textOffset = 16;
                                        fontSize = 2;
                                        break;
                                }
                                //设置起始X坐标
                                switch (item.getAlign()) {
                                    case Left:
                                        // Left alignment uses a fixed 8-dot margin.
                                        textX = 8;
                                        break;
                                    case Center:
                                        //计算文字打印宽度
                                        int length = TscLabelActivity.textWidth(item.getContent());
                                        // Centering example: 40 mm gives 320 dots; "ABCD" (4
                                        // units) at size 1 takes 48 dots, so textX = (320 - 48) /
                                        // 2 = 136.
                                        int region_width = labelWidthMm * 8;
                                        int totalmove = region_width - length * 12 * fontSize;
                                        textX = totalmove / 2;
                                        break;
                                    case Right:
                                        //计算文字打印宽度
                                        int length_wid = TscLabelActivity.textWidth(item.getContent());
                                        // Right edge less a 16-dot margin, 12 dots per unit at size 1
                                        // and 24 at size 2: 40 mm and 4 units at size 1 give
                                        // 320 - 16 - 48 = 256.
                                        textX = labelWidthMm * 8 - 16 - length_wid * 12 * fontSize;
                                        break;
                                    // Any other alignment keeps the previous row's textX.
                                    default:
                                        break;
                                }
                                //绘制文字
                                dataToSend.add(TscCommands.text(textX, textY + textOffset, "TSS24.BF2", 0, fontSize, fontSize, item.getContent()));
                            }
                            // 打印
                            dataToSend.add(TscCommands.print(LabelPrintActivity.labelSize.getCopies()));

                            // 返回编码后的指令数据
                            return dataToSend;
                        }
                    });
                } else {
                    Toast.makeText(getApplicationContext(), "当前连接已断开,请重新连接打印机！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onLeftClick() {
                System.out.println("被点击了");
                finish();
            }
        });

    }

    /**
     * Counts width units: a char above 255 counts 2 and any other counts 1, so "AB中" gives 4. Both
     * Center and Right multiply this by 12 dots per unit at size 1.
     */
    private static int textWidth(String str) {
        int len = str.length();
        if (len == 0) {
            return 0;
        }
        int width = 0;
        char[] list = str.toCharArray();
        for (int i = 0; i < list.length; i++) {
            if (list[i] > 255) {
                width += 2;
            } else {
                width += 1;
            }
        }
        return width;
    }


    private void loadLabelItems() {
        labelSize = LabelPrintActivity.labelSize.getSize();
        parseLabelSize(labelSize);
        // The list is reused if it already exists and is cleared, so its length always equals the
        // newly computed rowCount.
        if (labelItems == null) {
            labelItems = new ArrayList<>();
        }
        labelItems.clear();
        for (int i = 0; i < rowCount; i++) {
            LabelItem labelItem = new LabelItem();
            labelItems.add(labelItem);
        }
        // A new adapter is built each time; bindViews must run afterwards to attach it.
        itemAdapter = new LabelItemAdapter(this, labelItems, columnCount);
    }

    /**
     * Expects "W*H" in mm. For example, "40*30" gives columnCount = (320 - 16) / 12 = 25 and
     * rowCount = 240 / 40 = 6.
     */
    private void parseLabelSize(String sizeString) {
        // Integer.parseInt takes whole numbers only, so a size such as "40.5*30" throws here.
        String width = sizeString.split("[*]")[0];
        String height = sizeString.split("[*]")[1];
        labelWidthMm = Integer.parseInt(width);
        columnCount = (labelWidthMm * 8 - 16) / 12;
        labelHeightMm = Integer.parseInt(height);
        // Integer division drops partial rows: 25 mm gives 200 / 40 = 5 rows.
        rowCount = (labelHeightMm * 8) / 40;
    }


    private void bindViews() {
        itemList = findViewById(R.id.label_item_list);
        itemList.setAdapter(itemAdapter);
        topBar = findViewById(R.id.topBar);
        labelSizeView = findViewById(R.id.label_size_text);
        labelSizeView.setText("Label Size" + ":" + labelSize);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tsc_label);
        // Must precede bindViews, which sets itemAdapter on the list and shows labelSize; both are
        // assigned here.
        loadLabelItems();
        bindViews();
        setTopBarListener();
    }
}

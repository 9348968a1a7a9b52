/*
 * Prints a five-line text label on a TSC printer: a centered double-size title over four
 * left-aligned normal lines. initViews caps each box's length from the label width. printLabel
 * turns the boxes into LabelItem entries and, if any box has text and PortSelectFragment.connected
 * is set, passes MyApplication.printerBinder a supplier. The supplier emits size, gap, clear, one
 * text command per item, then print, taking orientation, width, height and copies from the shared
 * LabelPrintActivity.labelSize.
 */
package com.pelveZa.printer.views.LabelPrint.tsc;

import printer.portselect.PortSelectFragment;

import android.os.Bundle;
import android.text.InputFilter;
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

public class TscTemp4Activity extends AppCompatActivity {
    private EditText titleInput, line1Input, line2Input, line3Input, line4Input;
    private TextView sizeLabel;
    private Button printButton;
    private TopBar topBar;

    /**
     * Size string such as "40*30", read once in initViews; both the input limits and the print
     * layout use this copy.
     */
    private String labelSize;
    private List<LabelItem> items;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tsctemp4);
        initViews();
        bindListeners();
    }

    /**
     * The print button and the top bar's right action start the same print, and the left action
     * closes the screen.
     */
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
     * Counts chars above 0xFF as two units and others as one; the centering below multiplies the
     * count by 12 per unit at scale 1. Example: "中文AB" gives 6.
     */
    private static int countCharWidth(String s) {
        int len = s.length();
        if(len==0) return 0;
        char[] chars= s.toCharArray();
        int count=0;
        for(char ch:chars){
            if(ch>0xFF){
                count+=2;
            }else {
                count+=1;
            }
        }
        return count;
    }
    /**
     * 打印
     */
    private void printLabel() {
        // Clearing stops items from previous presses being printed again; the list order is the
        // order of rows.
        items.clear();

        items.add(new LabelItem(LabelItem.LabelItemType.Text, titleInput.getText().toString(), LabelItem.TextAlign.Center, LabelItem.TextSize.doubel));
        items.add(new LabelItem(LabelItem.LabelItemType.Text, line1Input.getText().toString(), LabelItem.TextAlign.Left, LabelItem.TextSize.nolmar));
        items.add(new LabelItem(LabelItem.LabelItemType.Text, line2Input.getText().toString(), LabelItem.TextAlign.Left, LabelItem.TextSize.nolmar));
        items.add(new LabelItem(LabelItem.LabelItemType.Text, line3Input.getText().toString(), LabelItem.TextAlign.Left, LabelItem.TextSize.nolmar));
        items.add(new LabelItem(LabelItem.LabelItemType.Text, line4Input.getText().toString(), LabelItem.TextAlign.Left, LabelItem.TextSize.nolmar));

        // The five texts are joined and checked as one, so a single non-empty box allows printing;
        // empty boxes still become text commands with empty content in their row.
        if((titleInput.getText().toString()+line1Input.getText()+line2Input.getText()+line3Input.getText()+line4Input.getText()).length()!=0){
            if(PortSelectFragment.connected){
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
                        commands.add(TscCommands.size(labelWidth,labelHeight));
                        if(LabelPrintActivity.labelSize.isHorizontal()){
                            commands.add(TscCommands.horizontalGap(LabelPrintActivity.labelSize.getWidth(), LabelPrintActivity.labelSize.getHeight()));
                        }else {
                            commands.add(TscCommands.verticalGap(LabelPrintActivity.labelSize.getWidth(), LabelPrintActivity.labelSize.getHeight()));
                        }
                        commands.add(TscCommands.clear());
                        int y=0;
                        int x=0;
                        int textOffset=0;
                        int lineTop=0;
                        int fontScale = 1;
                        // Each item yields exactly one text command, with x recomputed from that
                        // item's alignment.
                        for (int i = 0; i < items.size(); i++) {
                            //根据文本计算出宽高
                            LabelItem item = items.get(i);
                            switch (item.getSize()){
                                case nolmar:
                                    lineTop=y;
                                    y+=40;
                                    textOffset=8;
                                    fontScale = 1;
                                    break;
                                case doubel:
                                    lineTop=y;
                                    y+=80;
                                    textOffset=16;
                                    fontScale = 2;
                                    break;
                                // A size matching neither case keeps the previous row, offset and
                                // scale.
                                default:break;
                            }
                            switch (item.getAlign()){
                                case Left:
                                    // Left text starts 8 dots in at either scale.
                                    x=8;
                                    break;
                                case Center:
                                    // 12 dots per unit at scale 1, 24 at scale 2. Example: width 40
                                    // and "AB中" at scale 1 give (320 - 48) / 2 = 136. Content
                                    // wider than 320 makes x negative.
                                    x=((int)labelWidth*8-countCharWidth(item.getContent())*12*fontScale)/2;
                                    break;
                                case Right:
                                    // The cast applies to labelWidth before the multiply, so a
                                    // width of 40.5 counts as 40; 4 units then give 320 - 16 - 48
                                    // = 256.
                                    x=(int)labelWidth*8-16-countCharWidth(item.getContent())*12;
                                    break;
                                default:break;
                            }
                            //文本
                            commands.add(TscCommands.text(x, textOffset+lineTop, "TSS24.BF2", 0,fontScale, fontScale, item.getContent()));
                        }
                        // Print comes last so all five rows are part of the job; copies are read
                        // from the shared settings when the list is built.
                        commands.add(TscCommands.print(LabelPrintActivity.labelSize.getCopies()));
                        return commands;
                    }
                });
            }else {
                Toast.makeText(getApplicationContext(), "当前连接已断开,请重新连接打印机！", Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(getApplicationContext(), "打印内容不能为空", Toast.LENGTH_SHORT).show();
        }
    }


    private void initViews() {
        topBar = findViewById(R.id.topBar);
        titleInput = findViewById(R.id.titleInput);
        line1Input = findViewById(R.id.line1Input);
        line2Input = findViewById(R.id.line2Input);
        line3Input = findViewById(R.id.line3Input);
        line4Input = findViewById(R.id.line4Input);

        sizeLabel = findViewById(R.id.sizeLabel);
        labelSize = LabelPrintActivity.labelSize.getSize();
        sizeLabel.setText("Label Size:" + labelSize);

        // Characters per line at 24 dots each across a width of width times 8: "40*30" gives 320 /
        // 24 = 13 after integer division. Integer.parseInt needs a whole-number width before the
        // '*'.
        int lineWidth = Integer.parseInt(labelSize.split("[*]")[0]) * 8 / 24;
        // The double-size title gets half as many characters, 6 for width 40. These filters count
        // chars, not the two-unit measure that countCharWidth uses for centering.
        titleInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(lineWidth / 2)});
        line1Input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(lineWidth)});
        line2Input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(lineWidth)});
        line3Input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(lineWidth)});
        line4Input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(lineWidth)});

        printButton = findViewById(R.id.printButton);

        items = new ArrayList<>();
    }
}

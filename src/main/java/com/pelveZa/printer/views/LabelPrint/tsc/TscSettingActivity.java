/*
 * Lets the user edit the shared label settings held in LabelPrintActivity.labelSize and send
 * one-off commands to a TSC printer. initViews loads the current size, orientation, width, height
 * and gap into the widgets. bindListeners then attaches listeners so that later edits write
 * straight back into that shared object, which the template screens read when they build print
 * jobs. The two buttons each check PortSelectFragment.connected. When it is set, they hand
 * MyApplication.printerBinder a one-command supplier (a self-test or a density setting) and a
 * callback that toasts the result.
 */
package com.pelveZa.printer.views.LabelPrint.tsc;

import printer.portselect.PortSelectFragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import application.MyApplication;

import com.pelveZa.printer.R;
import com.pelveZa.printer.views.CustomView.ButtonBgUi;
import com.pelveZa.printer.views.CustomView.TopBar;
import com.pelveZa.printer.views.LabelPrint.LabelPrintActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import callback.CommandSupplier;
import callback.PrintCallback;
import command.TscCommands;

/**
 * TSC 标签打印参数设置页面
 */
public class TscSettingActivity extends AppCompatActivity {

    private Spinner sizeSpinner;
    private Spinner orientationSpinner;
    private Spinner densitySpinner;
    private EditText widthInput,heightInput,gapInput;
    private ButtonBgUi testPrintButton, densityButton;
    private TopBar topBar;
    /**
     * False until the size spinner's first selection callback has run, so that callback can tell
     * the preset selection from a choice made by the user.
     */
    private boolean sizeShown;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tscsetting);
        // initViews must run first because it fills the fields bindListeners uses, and setting the
        // text boxes before their watchers are attached keeps the initial values from being
        // written back.
        initViews();
        bindListeners();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    private void bindListeners() {

        topBar.setOnClickTopBar(new TopBar.OnTopBarClickListener() {
            @Override
            public void onRightClick() {
            }
            @Override
            public void onLeftClick() {//返回按钮
                finish();
            }
        });
        sizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // The spinner position is used as an index into tsc_size_list, so the spinner
                // entries must be in the same order as that array. The first call is the spinner
                // showing its preset entry, which must not replace a size missing from the list.
                if (sizeShown) LabelPrintActivity.labelSize.setSize(getResources().getStringArray(R.array.tsc_size_list)[position]);
                sizeShown = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        orientationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // Position 0 means horizontal, matching the mapping initViews uses when it
                // preselects this spinner; any other position stores vertical.
                LabelPrintActivity.labelSize.setHorizontal(position == 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // One watcher class serves all three boxes; each instance remembers its box so
        // afterTextChanged knows which setting to update.
        widthInput.addTextChangedListener(new SettingTextWatcher(widthInput));
        heightInput.addTextChangedListener(new SettingTextWatcher(heightInput));
        gapInput.addTextChangedListener(new SettingTextWatcher(gapInput));

        testPrintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The connection flag is read at click time; when it is false nothing is sent and
                // only a toast is shown.
                if(PortSelectFragment.connected){
                    System.out.println("被点击了");
                    Log.d("MyTag", "This is a 被点击了 message");

                    // The supplier builds a single self-test command, and the callback only
                    // reports whether sending it succeeded.
                    MyApplication.printerBinder.sendCommands(new PrintCallback() {
                        @Override
                        public void onFailure() {
                            Toast.makeText(getApplicationContext(), "数据发送失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess() {
                            Toast.makeText(getApplicationContext(), "数据发送成功", Toast.LENGTH_SHORT).show();
                        }
                    }, new CommandSupplier() {
                        @Override
                        public List buildCommands() {
                            List commands = new ArrayList<>();
                            commands.add(TscCommands.selfTest());
                            return commands;
                        }
                    });
                }else {
                    Toast.makeText(getApplicationContext(), "打印机未连接！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        densityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PortSelectFragment.connected){
                    MyApplication.printerBinder.sendCommands(new PrintCallback() {
                        @Override
                        public void onFailure() {
                            Toast.makeText(getApplicationContext(), "数据发送失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess() {
                            Toast.makeText(getApplicationContext(), "数据发送成功", Toast.LENGTH_SHORT).show();
                        }
                    }, new CommandSupplier() {
                        @Override
                        public List buildCommands() {
                            List commands = new ArrayList<>();
                            // The density is read from the spinner when the commands are built, so
                            // each spinner entry must be text that Integer.parseInt accepts,
                            // otherwise NumberFormatException is thrown here.
                            commands.add(TscCommands.density(Integer.parseInt(densitySpinner.getSelectedItem().toString()))
                            );
                            return commands;
                        }
                    });
                }else {
                    Toast.makeText(getApplicationContext(), "打印机未连接！", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Binds each widget and preloads it from the shared label settings, so the spinners and text
     * boxes show the values left by earlier visits to this screen.
     */
    private void initViews(){
        sizeSpinner = findViewById(R.id.sizeSpinner);
        // The size spinner shows the shared size (the first entry when the list lacks it).
        sizeSpinner.setSelection(Arrays.asList(getResources().getStringArray(R.array.tsc_size_list)).indexOf(LabelPrintActivity.labelSize.getSize()));
        orientationSpinner = findViewById(R.id.orientationSpinner);
        // Horizontal maps to entry 0 and vertical to entry 1, the inverse of the orientation
        // listener.
        orientationSpinner.setSelection(LabelPrintActivity.labelSize.isHorizontal() ? 0 : 1);
        densitySpinner = findViewById(R.id.densitySpinner);
        // Density starts at entry index 7 on each visit; this screen never reads a saved density.
        densitySpinner.setSelection(7);
        widthInput = findViewById(R.id.widthInput);
        widthInput.setText(String.valueOf(LabelPrintActivity.labelSize.getWidth()));
        heightInput = findViewById(R.id.heightInput);
        heightInput.setText(String.valueOf(LabelPrintActivity.labelSize.getHeight()));
        gapInput = findViewById(R.id.gapInput);
        gapInput.setText(String.valueOf(LabelPrintActivity.labelSize.getGap()));

        testPrintButton = findViewById(R.id.testPrint);
        densityButton = findViewById(R.id.printButton);
        topBar = findViewById(R.id.topBar);
    }

    /**
     * Pushes each edit of the width, height or gap box into the shared settings as an integer.
     */
    class SettingTextWatcher implements TextWatcher {

        EditText target;

        public SettingTextWatcher(EditText target) {
            this.target = target;
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // Identity comparison against the activity's fields picks the setter, and an
                // EditText not among the three is ignored. Example: typing "60" in widthInput
                // stores width 60, while "6a" leaves the previous width unchanged.
                if (target == widthInput) {
                    LabelPrintActivity.labelSize.setWidth(Integer.valueOf(s.toString()));
                } else if (target == heightInput) {
                    LabelPrintActivity.labelSize.setHeight(Integer.valueOf(s.toString()));
                } else if (target == gapInput) {
                    LabelPrintActivity.labelSize.setGap(Integer.valueOf(s.toString()));
                }
            } catch (NumberFormatException e) {
                // 输入为空或不是数字时不更新
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }

}

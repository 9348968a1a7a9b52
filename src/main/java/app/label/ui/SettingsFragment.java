/*
 * Builds the label-printing settings screen. onViewCreated fills each row from built-in defaults
 * and then from the text FileUtils.readSettings returns, replacing the shared static labelSettings
 * when that text has a language key. Each setting row opens a bottom menu whose chosen index goes
 * straight into labelSettings. onResume rereads the same file for the printer connection alone.
 * The other rows open further screens. Tapping the version row, under a package-name check, starts
 * a background download whose JSON is shown in an update dialog on the main thread.
 */
package app.label.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.pelveZa.printer.R;
import com.pelveZa.printer.views.CustomView.ButtonBgUi;
import com.pelveZa.printer.views.LabelPrint.Settings.LabelPdfPrintActivity;
import com.pelveZa.printer.views.LabelPrint.Settings.LabelServiceSet;
import com.pelveZa.printer.views.LoginAndRegister.LoginActivity;
import com.pelveZa.printer.views.MainInterface.MainActivity;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.CustomDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import util.DisplayUtil;
import utils.FileUtils;
import utils.PackageUtils;
import model.LabelSettings;
import config.AppConfig;

/**
 * Settings screen for label printing. It keeps the current settings in the static labelSettings
 * and saves them as JSON through FileUtils.saveSettings after every menu choice.
 */
public class SettingsFragment extends Fragment {
    /**
     * Public directory paths built from AppConfig.rootPath; LABEL_SETTINGS_DIR is a subfolder of
     * LOCAL_DIR.
     */
    public static final String LOCAL_DIR = AppConfig.rootPath + "/zywell/local";
    public static final String LABEL_SETTINGS_DIR = AppConfig.rootPath + "/zywell/local/labelSettings";
    /**
     * Static, so every instance shares one object. onViewCreated may replace it with a newly
     * parsed object, and any code still holding the earlier reference keeps the old one.
     */
    public static LabelSettings labelSettings = new LabelSettings();
    String settingsPath = "/thermalSettings";
    private TextView languageView;
    private TextView userNameView;
    private TextView savedLocationView;
    private TextView serviceSetView;
    private TextView printPdfView;
    private TextView printWithBarcodeView;
    private TextView printWithDashLineView;

    private TextView printerInfoView;
    private TextView versionView;

    private ImageView logoView;
    /**
     * Reassigned in onCreateView; the menu callbacks pass this field, not getContext(), to
     * FileUtils.saveSettings.
     */
    public Context context = getContext();
    /**
     * A menu's chosen index is stored as is, so the order of these arrays defines what each stored
     * number means. In yesNoOptions index 0 stands for true and index 1 for false.
     */
    private String [] languageOptions, savedLocationOptions, yesNoOptions;
    private RelativeLayout container;

    /**
     * checkForUpdate passes this address to loadUpdateInfo; both addresses hang off
     * AppConfig.server.
     */
    private String updateUrl = AppConfig.server + "/AppUpdate/json/json.txt";
    private String updateUrlBackup = AppConfig.server + "/AppUpdate/json/json1.txt";
    /**
     * Written by the download thread and read later in the dialog's bind callback on the main
     * thread.
     */
    private String updateJson = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupListeners attaches handlers to the view fields that onViewCreated looks up, so
        // onViewCreated has to run before it here; otherwise those fields would still be null.
        View root = inflater.inflate(R.layout.label_setting_detail, container, false);
        context = getContext();

        // LOCALE direction lets the layout mirror itself under right-to-left languages.
        root.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
        onViewCreated(root, savedInstanceState);
        setupListeners();
        return root;
    }

    @Override
    public void onResume() {
        // Runs every time the screen returns, for example after the printer screen opened from
        // printerInfoView, so a printer saved there shows up. Only the connection mode and address
        // are reloaded; the language and yes/no rows keep their current values.
        super.onResume();
        String localSettings;
        try{
            // 读取标签设置
            localSettings = FileUtils.readSettings(getContext());
            if (localSettings != null) {
                JSONObject localSettingsObject = new JSONObject(localSettings);
                // Both keys must be present, so a file without printerInfo leaves the connection
                // unchanged. The port value becomes the connection mode and printerKey becomes the
                // address.
                if (localSettingsObject.has("language") && localSettingsObject.has("printerInfo")) {
                    labelSettings.connection.setMode(localSettingsObject.getJSONObject("printerInfo").getInt("port"));
                    labelSettings.connection.setAddress(localSettingsObject.getJSONObject("printerInfo").getString("printerKey"));
                    printerInfoView.setText(labelSettings.connection.getPrinterInfo());
                }
            }
        }catch (JSONException e) {
            // Malformed text only logs here; the connection and printer label stay as they were.
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
        logoView = view.findViewById(R.id.logo);
        userNameView = view.findViewById(R.id.username);
        languageView = view.findViewById(R.id.language);
        container = view.findViewById(R.id.base_page);
        languageView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
        userNameView.setTextDirection(View.TEXT_DIRECTION_LOCALE);

        savedLocationView = view.findViewById(R.id.paper_size);
        printWithBarcodeView = view.findViewById(R.id.print_with_barcode);
        printWithDashLineView = view.findViewById(R.id.print_with_dash_line);
        printerInfoView = view.findViewById(R.id.logout);
        serviceSetView = view.findViewById(R.id.service_set);
        printPdfView = view.findViewById(R.id.print_file_pdf);
        versionView = view.findViewById(R.id.version);
        versionView.setText(PackageUtils.getVersionName(getContext()));


        String localSettings;
        languageOptions = getResources().getStringArray(R.array.language);
        yesNoOptions = getResources().getStringArray(R.array.yes_no);

        // Defaults come first: the language follows the current object, and both yes/no rows are
        // set to no. These writes also change the shared labelSettings, so a missing or unreadable
        // file leaves barcode and dash line off.
        languageView.setText(languageOptions[labelSettings.getLanguageIndex()]);
        printWithBarcodeView.setText(yesNoOptions[1]);
        labelSettings.setPrintWithBarcode(false);
        printWithDashLineView.setText(yesNoOptions[1]);
        labelSettings.setPrintWithDashLine(false);


        try{
            // 读取标签设置
            localSettings = FileUtils.readSettings(getContext());
            if (localSettings != null) {
                JSONObject localSettingsObject = new JSONObject(localSettings);
                // Text without a language key is ignored, and the defaults set above stay in
                // place.
                if (localSettingsObject.has("language")) {
                    // Replaces the shared object with one parsed from the whole text. Each value
                    // is then written back through its setter with the value it already has, and
                    // the matching label is updated.
                    labelSettings = new LabelSettings(localSettings);
                    // languageIndex is used directly as an array index. A saved value outside the
                    // language array throws ArrayIndexOutOfBoundsException, which the
                    // JSONException catch below does not handle.
                    languageView.setText(languageOptions[labelSettings.languageIndex]);
                    labelSettings.setLanguageIndex(labelSettings.languageIndex);
                    if (labelSettings.printWithBarcode){
                        printWithBarcodeView.setText(yesNoOptions[0]);
                        labelSettings.setPrintWithBarcode(true);
                    }else{
                        printWithBarcodeView.setText(yesNoOptions[1]);
                        labelSettings.setPrintWithBarcode(false);
                    }
                    if (labelSettings.printWithDashLine){
                        printWithDashLineView.setText(yesNoOptions[0]);
                        labelSettings.setPrintWithDashLine(true);
                    }else{
                        printWithDashLineView.setText(yesNoOptions[1]);
                        labelSettings.setPrintWithDashLine(false);
                    }
                    printerInfoView.setText(labelSettings.connection.getPrinterInfo());
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        // The save location always ends up set here, so any index loaded from the file above is replaced.
        // Logged-in users start at index 1 and logged-out users at index 0.
        if(AppConfig.username != null){
            // 初始化纸张设置和用户名
            userNameView.setText(AppConfig.username);
            // A user whose userType is not 0 sees only the first two save locations, while type 0
            // sees the whole array. For example, with four entries a type-1 user gets 2 options
            // and a type-0 user gets 4.
            if (AppConfig.userType != 0) {
                // The user_paper_size resource needs at least two entries or this copy throws. The
                // resource array is fetched again on each pass of the loop.
                savedLocationOptions = new String[2];
                for (int i = 0; i < savedLocationOptions.length; i++) {
                    savedLocationOptions[i] = getResources().getStringArray(R.array.user_paper_size)[i];
                }
                // Logged-in users of either type see index 1 here, matching setSavedLocation(1)
                // below.
                savedLocationView.setText(savedLocationOptions[1]);
            } else {
                savedLocationOptions = getResources().getStringArray(R.array.user_paper_size);
                savedLocationView.setText(savedLocationOptions[1]);
            }
            labelSettings.setSavedLocation(1);
        } else {
            // Logged-out users get a one-entry menu, so index 0 is the only save location they can
            // pick.
            savedLocationOptions = new String[1];
            savedLocationOptions[0] = getResources().getStringArray(R.array.user_paper_size)[0];
            savedLocationView.setText(savedLocationOptions[0]);
            labelSettings.setSavedLocation(0);
        }
    }

    /**
     * 设置各个设置项的点击事件
     */
    private void setupListeners() {
        // 点击“Click to login/rigster”，跳转到登录页
        userNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login screen opens only when the running package name equals this exact
                // value; otherwise the tap does nothing. Both branches below build the same
                // intent.
                if(Objects.equals(PackageUtils.getPackageName(getContext()), "com.zywell.printer")) {
                    Intent intent;
                    if (AppConfig.username == null){
                        intent = new Intent(getActivity(), LoginActivity.class);
                    }else {
                        intent = new Intent(getActivity(), LoginActivity.class);
                    }
                    startActivity(intent);
                    // Finishing the host activity removes it from the back stack, so pressing back
                    // on the login screen does not return here.
                    getActivity().finish();
                }
            }
        });
        // 点击用户图标，跳转到登录页
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same behavior as the user name row: login opens under the same package-name
                // check.
                if(Objects.equals(PackageUtils.getPackageName(getContext()), "com.zywell.printer")) {
                    Intent intent;
                    if (AppConfig.username == null){
                        intent = new Intent(getActivity(), LoginActivity.class);
                    }else {
                        intent = new Intent(getActivity(), LoginActivity.class);
                    }
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        });
        // 设置系统语言
        languageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen index is saved before the locale is applied, so the file already
                // holds the new language when the app language changes.
                BottomMenu.show((AppCompatActivity) getActivity(), languageOptions, (text, index) -> {
                    languageView.setText(text);
                    labelSettings.setLanguageIndex(index);
                    try {
                        FileUtils.saveSettings(context, labelSettings.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Index 0 selects zh, and indexes 1 and 2 both select en. Any other index is
                    // still saved but changes no locale.
                    switch (index) {
                        case 0: {
                            PackageUtils.setAppLanguage(getContext(), "zh", false);
                            break;
                        }
                        case 1:
                        case 2: {
                            PackageUtils.setAppLanguage(getContext(), "en", false);
                            break;
                        }
                    }
                }).setCancelButtonText(getResources().getString(R.string.Cancel));
            }
        });
        savedLocationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index here points into savedLocationOptions, which may have been cut to one
                // or two entries. The stored value therefore follows the trimmed menu built in
                // onViewCreated.
                BottomMenu.show((AppCompatActivity) getActivity(), savedLocationOptions, (text, index) -> {
                    savedLocationView.setText(text);
                    labelSettings.setSavedLocation(index);
                    try {
                        FileUtils.saveSettings(context, labelSettings.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).setCancelButtonText(getResources().getString(R.string.Cancel));
            }
        });
        printWithBarcodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomMenu.show((AppCompatActivity) getActivity(), yesNoOptions, (text, index) -> {
                    printWithBarcodeView.setText(text);
                    // Index 0 in yesNoOptions is yes and stores true; index 1 stores false.
                    labelSettings.setPrintWithBarcode(index == 0);
                    try {
                        FileUtils.saveSettings(context, labelSettings.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).setCancelButtonText(getResources().getString(R.string.Cancel));
            }
        });
        printWithDashLineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomMenu.show((AppCompatActivity) getActivity(), yesNoOptions, (text, index) -> {
                    printWithDashLineView.setText(text);
                    // Uses the same mapping as the barcode row: index 0 stores true, anything else
                    // false.
                    labelSettings.setPrintWithDashLine(index == 0);
                    try {
                        FileUtils.saveSettings(context, labelSettings.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).setCancelButtonText(getResources().getString(R.string.Cancel));
            }
        });

        //跳转到服务设置页
        serviceSetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), LabelServiceSet.class);
                startActivity(intent);
            }
        });
        //跳转到PDF打印页
        printPdfView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), LabelPdfPrintActivity.class);
                startActivity(intent);
            }
        });
        // Opens the main activity for the printer connection. The connection it saves is read back
        // by onResume when this fragment is shown again.
        printerInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("Labelprintactivity", 2);
                startActivity(intent);
            }
        });
        versionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Update checks run only under the same package-name check used for login.
                if(Objects.equals(PackageUtils.getPackageName(getContext()), "com.zywell.printer")) {
                    checkForUpdate();
                }
            }
        });
    }

    /**
     * Returns at once, before any network work is done. A dialog appears only if the download
     * returns a body.
     */
    public void checkForUpdate() {
        loadUpdateInfo(updateUrl);
    }

    /**
     * Downloads the update JSON on a worker thread, which posts the dialog to the main thread; the
     * caller does not wait for it.
     */
    private void loadUpdateInfo(String downloadUrl) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // Cleared at the start of each run so text from an earlier check is never
                    // parsed again.
                    updateJson = "";
                    InputStream inputStream = openUrlStream(downloadUrl);
                    // Null means the address was bad, the request failed or the server did not
                    // answer with 200. The thread then ends and no dialog is shown.
                    if (inputStream == null) {
                        return;
                    }
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Each line gets a newline appended. JSONObject parsing ignores that
                        // whitespace, so the joined text parses as the original body.
                        updateJson += line + "\n";
                    }
                    inputStream.close();

                    // 展示升级窗口
                    // Posted on the version view, so it runs while that view is attached and not
                    // after the screen has gone.
                    versionView.post(() -> CustomDialog.build((AppCompatActivity) getActivity(), R.layout.custom_update_dialog_version_1, new CustomDialog.OnBindView() {
                        @Override
                        public void onBind(CustomDialog dialog, View v) {
                            final TextView updateLog = v.findViewById(R.id.content);
                            final TextView newVersion = v.findViewById(R.id.title);
                            final ButtonBgUi updateBtn = v.findViewById(R.id.btn_ok);
                            final ImageView closeBtn = v.findViewById(R.id.btn_close);
                            final LinearLayout rightBtn = v.findViewById(R.id.right_button);
                            final ImageView img = v.findViewById(R.id.img_update);
                            // The image is the screen width minus 60 dp on each side, with height
                            // equal to width / 2.2. For example, on a 1080 px screen where dpToPx
                            // gives 180 px for 60 dp, the width is 1080 - 360 = 720 px and the
                            // height is (int) 327.27 = 327 px.
                            int imgWidth = DisplayUtil.getScreenWidth(getActivity()) - DisplayUtil.dpToPx(getActivity(), 60) * 2;
                            DisplayUtil.setViewSize(img, imgWidth, (int) (imgWidth / 2.2));
                            // An empty body still shows the dialog, but no text is filled in and
                            // none of the three button handlers is attached.
                            if (!updateJson.equals("")) {
                                try {
                                    JSONObject updateJsonObject = new JSONObject(updateJson);
                                    // version_code is read as a string and parsed to int. A
                                    // non-numeric value throws NumberFormatException, which the
                                    // JSONException catch does not handle.
                                    int newVersionCode = Integer.parseInt(updateJsonObject.getString("version_code"));
                                    int versionCode = PackageUtils.getVersionCode(getActivity());
                                    // Only a strictly higher code counts as new. An equal or lower
                                    // code shows the no-version text and hides the update button.
                                    if (newVersionCode > versionCode) {
                                        String newVersionName = updateJsonObject.getString("new_version");
                                        String targetSize = updateJsonObject.getString("target_size");
                                        String newUpdateLog = updateJsonObject.getString("update_log");
                                        if (!TextUtils.isEmpty(targetSize)) {
                                            // The size line comes first. For example, target_size
                                            // "12MB" gives the apk_size text followed by 12MB, a
                                            // blank line, and then the update log; an empty size
                                            // leaves the log alone.
                                            newUpdateLog = getResources().getString(R.string.apk_size) + targetSize + "\n\n"  + newUpdateLog;
                                        }
                                        updateLog.setText(newUpdateLog);
                                        newVersion.setText(getResources().getString(R.string.new_version) + " " + newVersionName);
                                    } else {
                                        updateLog.setText("");
                                        newVersion.setText(getResources().getString(R.string.no_version));
                                        updateBtn.setVisibility(View.GONE);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Attached after parsing even when parsing failed, so the close
                                // controls still work on a dialog with half-filled text.
                                updateBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // 打开下载链接
                                        String downloadLink = "https://files.example/PrinterApp.apk";
                                        Uri uri = Uri.parse(downloadLink);
                                        // ACTION_VIEW hands the fixed address to whatever app
                                        // handles such links. The version read from the JSON does
                                        // not change which file is opened.
                                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(it);
                                    }
                                });
                                closeBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.doDismiss();
                                    }
                                });
                                // The right-side button dismisses the dialog the same way the
                                // close icon does.
                                rightBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.doDismiss();
                                    }
                                });
                            }
                        }
                    }).setAlign(CustomDialog.ALIGN.DEFAULT).setCancelable(true).show());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Returns the body stream only for HTTP 200. Any other status, a malformed address, a non-HTTP
     * scheme or an I/O error returns null, and each exception is logged here instead of being
     * thrown to the caller.
     */
    private InputStream openUrlStream(String url) {
        InputStream inputStream = null;
        try {
            URL newUrl = new URL(url);
            URLConnection conn = newUrl.openConnection();
            if (!(conn instanceof HttpURLConnection))
                throw new IOException("URL is not an HTTP URL");
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            httpConn.setAllowUserInteraction(false);
            // HttpURLConnection follows redirects only when they stay on the same protocol, so a
            // redirect between http and https arrives as a non-200 status and gives null.
            httpConn.setInstanceFollowRedirects(true);
            httpConn.setRequestMethod("GET");
            httpConn.connect();
            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = httpConn.getInputStream();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }
}

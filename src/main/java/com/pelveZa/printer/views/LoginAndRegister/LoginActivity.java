/*
 * Signs a user in against the server, or lets them continue without an account, and on every path
 * ends by opening LabelMainActivity with the extra login set to true and finishing itself.
 * onCreate preloads the background image, inflates the layout, runs initViews to find views and
 * prefill saved credentials, then runs bindListeners. A successful login writes the shared state
 * other screens read: AppConfig.username and userType, the saved account, and
 * SettingsFragment.labelSettings, which is then written to the settings file. The guest and skip
 * paths instead clear AppConfig.username and save settings marked as logged out.
 */
package com.pelveZa.printer.views.LoginAndRegister;

import util.DisplayUtil;
import utils.FileUtils;
import utils.SavedAccountStore;

import config.AppConfig;

import com.bumptech.glide.Glide;

import app.http.HttpJsonClient;

import app.label.ui.SettingsFragment;

import tools.InputValidator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelveZa.printer.R;
import com.pelveZa.printer.views.CustomView.BaseAndPermission;
import com.pelveZa.printer.views.LabelPrint.LabelMainActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseAndPermission {
    private Context context = this;
    private ImageView backgroundImage;
    /**
     * Static, so these two fields hold the input views of whichever LoginActivity ran initViews
     * most recently.
     */
    private static EditText usernameInput, passwordInput;
    private TextView forgotPasswordLink, skipLoginLink;
    private Button registerButton, loginButton;
    private Button guestButton;

    public String pendingUsername = "", pendingPassword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams. FLAG_FULLSCREEN);//设置全屏
        //提前加载背景图
        Glide.with(this)
                .load(R.drawable.top_bg)
                .preload(DisplayUtil.getScreenSize(this)[0],
                        DisplayUtil.getScreenSize(this)[1]);
        // The Glide preload just above asks for top_bg at the same width and height that initViews
        // later passes to override, so the later load into backgroundImage can reuse what the
        // preload cached.
        setContentView(R.layout.activity_login);
        // Only initViews is guarded, so if the saved-account prefill throws, bindListeners below
        // still runs and the buttons still work.
        try {
            initViews();
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        this.bindListeners();
    }

    private void bindListeners() {
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this,RegisterActivity.class));
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //简单的验证规则
                if (InputValidator.isValidUsername(usernameInput.getText().toString())&&InputValidator.isValidPassword(passwordInput.getText().toString())){
                    // The request body carries the typed username and password; a JSONException
                    // here is only printed, and the request is still sent with whatever keys were
                    // added.
                    JSONObject baseJson = new JSONObject();
                    try {
                        baseJson.put("username",usernameInput.getText().toString());
                        baseJson.put("password",passwordInput.getText().toString());
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                    try {
                        HttpJsonClient client = new HttpJsonClient();
                        JSONObject resultJson = client.postJson(
                                AppConfig.server + "/labelapi/login.php",
                                baseJson
                        );
                        // Only a code field equal to OK counts as success; any other value shows
                        // wrong_username and leaves all state untouched.
                        if (resultJson.get("code").toString().equals("OK")){
                            //登陆成功，初始化用户类型
                            if (AppConfig.username==null){
                                // AppConfig.username still holds the value from before this login,
                                // because it is overwritten only further down. When it is null,
                                // savedLocation is reset to 1; otherwise the settings file is read
                                // and its savedLocation, if present, is kept. Moving the
                                // assignment of AppConfig.username above this check would make the
                                // second branch run every time.
                                SettingsFragment.labelSettings.setSavedLocation(1);
                            }else {
                                try {
                                    String json = FileUtils.readSettings(context);
                                    // readSettings may return null, and then savedLocation keeps
                                    // its current value.
                                    if (json != null) {
                                        JSONObject jsonObject = new JSONObject(json);
                                        if (jsonObject.has("savedLocation"))
                                            SettingsFragment.labelSettings.setSavedLocation(jsonObject.getInt("savedLocation"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            Log.e("LoginActivity",resultJson.get("username").toString());
                            //记住当前用户名
                            AppConfig.username = resultJson.get("username").toString();
                            // userType must be numeric text. Otherwise parseInt throws
                            // NumberFormatException, which the last catch handles. At that point
                            // AppConfig.username is already set, but no account is saved and the
                            // screen does not change.
                            AppConfig.userType = Integer.parseInt(resultJson.get("userType").toString());
                            // The password stored comes from the input field, not from the reply,
                            // and userType is stored as text.
                            SavedAccountStore.saveAccount(LoginActivity.this, AppConfig.username,passwordInput.getText().toString()
                                    , resultJson.get("userType").toString());
                            SettingsFragment.labelSettings.setLoggedIn(true);
                            // The settings are written after setLoggedIn(true), so the file
                            // records the logged-in state together with the savedLocation chosen
                            // above.
                            FileUtils.saveSettings(LoginActivity.this,SettingsFragment.labelSettings.toString());
                            Intent intent = new Intent(LoginActivity.this, LabelMainActivity.class);
                            // The login extra is true on the guest and skip paths as well, so the
                            // real difference reaches later screens through AppConfig.username and
                            // the logged-in flag in the saved settings.
                            intent.putExtra("login",true);
                            startActivity(intent);
                            finish();
                        }else{
                            Toast.makeText(LoginActivity.this,
                                    getResources().getString(R.string.wrong_username), Toast.LENGTH_SHORT).show();
                        }
                    } catch (UnsupportedEncodingException|JSONException | InterruptedException exception){
                        // If the reply lacks code, username or userType, get throws JSONException
                        // and control lands here. Only a stack trace is printed and no toast is
                        // shown.
                        exception.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.not_fit_rule), Toast.LENGTH_SHORT).show();
                }
            }
        });
        guestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //游客登陆
                SettingsFragment.labelSettings.setLoggedIn(false);
                // Guest and skip both mark the settings as logged out, save them and clear
                // AppConfig.username; a failed save is only printed and navigation still goes
                // ahead.
                try {
                    FileUtils.saveSettings(LoginActivity.this,SettingsFragment.labelSettings.toString());
                }catch (Exception e) {e.printStackTrace();}
                AppConfig.username = null;
                Intent intent = new Intent(LoginActivity.this, LabelMainActivity.class);
                intent.putExtra("login",true);
                startActivity(intent);
                finish();
            }
        });
        forgotPasswordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //找回密码
                startActivity(new Intent(LoginActivity.this, RetrieveActivity.class));
            }
        });
        //跳过与登陆
        skipLoginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.username = null;
                SettingsFragment.labelSettings.setLoggedIn(false);
                try {
                    FileUtils.saveSettings(LoginActivity.this,SettingsFragment.labelSettings.toString());
                }catch (Exception e) {e.printStackTrace();}
                Intent intent = new Intent(LoginActivity.this, LabelMainActivity.class);
                intent.putExtra("login",true);
                startActivity(intent);
                finish();
            }
        });
    }

    private void initViews() throws JSONException{
        usernameInput = findViewById(R.id.usernameInput);
        passwordInput = findViewById(R.id.passwordInput);
        forgotPasswordLink = findViewById(R.id.forgotPasswordLink);
        registerButton = findViewById(R.id.registerButton);
        loginButton = findViewById(R.id.loginButton);
        guestButton = findViewById(R.id.guestButton);
        backgroundImage = findViewById(R.id.backgroundImage);
        skipLoginLink = findViewById(R.id.skipLoginLink);
        Glide.with(this)
                .load(R.drawable.top_bg)
                .override(DisplayUtil.getScreenSize(this)[0],
                        DisplayUtil.getScreenSize(this)[1])
                .into(backgroundImage);
        //首先检查有无已登陆账号
        JSONObject savedAccount = SavedAccountStore.load(this);
        // Prefill needs a stored username key and then expects a password key as well. Without it,
        // get throws a JSONException that propagates out of initViews to the catch in onCreate.
        if (savedAccount.has("username")){
            usernameInput.setText((savedAccount.get("username").toString()));
            passwordInput.setText(savedAccount.get("password").toString());
        }
    }
}

/*
 * Resets a forgotten password in two steps shown in two layouts. sendCodeLink first posts the
 * phone number alone to the retrieve endpoint; only when the reply's code is OK does it have
 * SmsSender send a code, keeping the returned JSON in smsResult. verifyButton compares the typed
 * code and phone with smsResult and, on a match, hides phoneStepLayout and shows
 * passwordStepLayout. resetButton then posts the phone number and the new password to the same
 * endpoint and opens LoginActivity on success.
 */
package com.pelveZa.printer.views.LoginAndRegister;

import config.AppConfig;
import util.DisplayUtil;

import tools.InputValidator;

import tools.SmsCountdownTimer;

import com.bumptech.glide.Glide;

import app.http.HttpJsonClient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelveZa.printer.R;
import com.pelveZa.printer.views.CustomView.BaseAndPermission;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveActivity extends BaseAndPermission {

    /**
     * verifyButton is the only code in this class that changes the visibility of these two
     * layouts.
     */
    private LinearLayout phoneStepLayout, passwordStepLayout;
    private EditText newPasswordInput, confirmPasswordInput;
    //手机号输入框
    private EditText phoneInput, codeInput;
    private Button verifyButton, resetButton;
    //发送验证码
    private TextView sendCodeLink;
    private ImageView backgroundImage;
    /**
     * Empty until a code is sent, so verifying before that makes get throw JSONException, which is
     * only printed.
     */
    private JSONObject smsResult = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams. FLAG_FULLSCREEN);//设置全屏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve);
        initViews();
        this.bindListeners();
    }

    public void bindListeners(){
        sendCodeLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发送验证码
                if (!InputValidator.isValidPhone(phoneInput.getText().toString())){
                    Toast.makeText(RetrieveActivity.this, "手机号不合规", Toast.LENGTH_SHORT).show();
                }
                else {
                    //验证是否存在
                    JSONObject submitJson = new JSONObject();
                    try {
                        // In org.json, putting a null value removes the key, so this request
                        // carries only phonenumber. The reset request further down sends the same
                        // endpoint a password as well.
                        submitJson
                                .put("password",null)
                                .put("phonenumber",phoneInput.getText().toString());
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                    try {
                        HttpJsonClient client = new HttpJsonClient();
                        JSONObject resultJson = client.postJson(AppConfig.server + "/labelapi/retrieve.php", submitJson);
                        // Only an OK reply leads to an SMS being sent and to the 60000 ms
                        // countdown, ticking every 1000 ms. Any other reply shows not_fit_rule and
                        // leaves smsResult unchanged.
                        if (resultJson.get("code").toString().equals("OK")){
                            SmsSender sender = new SmsSender(phoneInput.getText().toString());
                            sender.setTemplateCode("SMS_186810418");
                            smsResult= sender.sendCode(RetrieveActivity.this);
                            //点击60秒变灰
                            SmsCountdownTimer countdownTimer = new SmsCountdownTimer(sendCodeLink,60000,1000);
                            countdownTimer.start();
                        }else {
                            Toast.makeText(RetrieveActivity.this,
                                    getResources().getString(R.string.not_fit_rule), Toast.LENGTH_SHORT).show();
                        }
                    } catch (UnsupportedEncodingException | InterruptedException | JSONException e) {
                        // A reply without a code key throws JSONException here; it is caught
                        // together with the network errors and only printed.
                        e.printStackTrace();
                    }
                }
            }
        });
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //验证验证码
                try {
                    // Both the code and the phone number must match the last send, so editing the
                    // phone field after requesting a code makes verification fail.
                    if (codeInput.getText().toString().equals(smsResult.get("code").toString()) && smsResult.get("phonenumber").toString()
                            .equals(phoneInput.getText().toString()))
                    {
                        // The password fields are cleared each time the second step is shown, so
                        // text from an earlier attempt is not carried over.
                        newPasswordInput.setText(null);
                        confirmPasswordInput.setText(null);
                        phoneStepLayout.setVisibility(View.GONE);
                        passwordStepLayout.setVisibility(View.VISIBLE);
                    }
                    // 手机号和验证码不一致或者验证码过期
                    else{
                        Toast.makeText(RetrieveActivity.this, getResources().getString(R.string.not_fit_rule), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Both fields must pass isValidPassword, be equal and be non-empty. If either fails the
        // rule check, nothing is shown; a mismatch or an empty value shows password_notsame.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重置密码
                if (InputValidator.isValidPassword(newPasswordInput.getText().toString())&&InputValidator.isValidPassword(confirmPasswordInput.getText().toString())){
                    //密码一致性验证
                    if (!newPasswordInput.getText().toString().equals(confirmPasswordInput.getText().toString())||newPasswordInput.getText().toString().isEmpty())
                        Toast.makeText(RetrieveActivity.this, getResources().getString(R.string.password_notsame), Toast.LENGTH_SHORT).show();
                    else {
                        // phonenumber is read from phoneInput as it is now, which is the verified
                        // number unless the field was edited since.
                        JSONObject submitJson = new JSONObject();
                        try {
                            submitJson
                                    .put("phonenumber",phoneInput.getText().toString())
                                    .put("password",newPasswordInput.getText().toString());
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }
                        //修改密码业务逻辑
                        try {
                            HttpJsonClient client = new HttpJsonClient();
                            //向服务器发送认证请求
                            JSONObject resultJson = client.postJson(AppConfig.server + "/labelapi/retrieve.php", submitJson);
                            // Success opens LoginActivity without finishing this screen. Any other
                            // code shows rs_fail and keeps the password step visible.
                            if (resultJson.get("code").toString().equals("OK")){
                                Toast.makeText(RetrieveActivity.this,
                                        getResources().getString(R.string.rs_success), Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(RetrieveActivity.this,LoginActivity.class));
                            }else{
                                Toast.makeText(RetrieveActivity.this,
                                        getResources().getString(R.string.rs_fail), Toast.LENGTH_SHORT).show();
                            }
                        } catch (UnsupportedEncodingException | InterruptedException | JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    public void initViews(){
        newPasswordInput = findViewById(R.id.newPasswordInput);
        confirmPasswordInput = findViewById(R.id.retrieveConfirmPasswordInput);
        phoneInput = findViewById(R.id.retrievePhoneInput);
        codeInput = findViewById(R.id.retrieveCodeInput);
        sendCodeLink = findViewById(R.id.sendCodeLink);
        resetButton = findViewById(R.id.resetButton);
        verifyButton = findViewById(R.id.verifyButton);
        phoneStepLayout = findViewById(R.id.phoneStepLayout);
        passwordStepLayout = findViewById(R.id.passwordStepLayout);
        backgroundImage = findViewById(R.id.backgroundImage);
        // The background is loaded with the same Glide call as the other login screens, sized to
        // the width and height that DisplayUtil reports.
        Glide.with(this)
                .load(R.drawable.top_bg)
                .override(DisplayUtil.getScreenSize(this)[0],
                        DisplayUtil.getScreenSize(this)[1])
                .into(backgroundImage);
    }
}

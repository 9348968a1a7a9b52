/*
 * Creates an account after checking the phone number with an SMS code. sendCodeLink asks SmsSender
 * to send a code and keeps the JSON it returns in smsResult. registerButton then checks the form
 * and compares the typed code and phone number with that stored result. Only on a match does it
 * post the username, password and phone number to the register endpoint, and a successful reply
 * opens LoginActivity.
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
import android.widget.TextView;
import android.widget.Toast;

import com.pelveZa.printer.R;
import com.pelveZa.printer.views.CustomView.BaseAndPermission;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseAndPermission {
    private ImageView backgroundImage;
    private EditText usernameInput, passwordInput, confirmPasswordInput;
    private EditText phoneInput, codeInput;
    private TextView sendCodeLink;
    private Button registerButton;
    /**
     * Starts empty, so until a code has been requested, reading code or phonenumber from it throws
     * JSONException. Each send replaces it with the JSON that sendCode returns.
     */
    private JSONObject smsResult = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, which is why both window calls come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams. FLAG_FULLSCREEN);//设置全屏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initViews();
        this.bindListeners();
    }

    public void bindListeners(){
        sendCodeLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发送验证码
                //判断是否合规
                if (!InputValidator.isValidPhone(phoneInput.getText().toString()))
                    Toast.makeText(RegisterActivity.this, getResources().getString(R.string.log_input00), Toast.LENGTH_SHORT).show();
                else {
                    SmsSender sender = new SmsSender(phoneInput.getText().toString());
                    sender.setTemplateCode("SMS_186810419");
                    // Each send replaces smsResult, so only the most recently sent code and phone
                    // number can pass the check in registerButton.
                    smsResult= sender.sendCode(RegisterActivity.this);
                    //点击60秒变灰
                    SmsCountdownTimer countdownTimer = new SmsCountdownTimer(sendCodeLink,60000,1000);
                    // The countdown starts right after sendCode, whatever that returned. It runs
                    // 60000 ms in total with a 1000 ms tick.
                    countdownTimer.start();
                }
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in a fixed order: field rules first, then password confirmation,
                // then the SMS match. The request is sent only after all of them pass.
                try{
                    //检查输入是否合法，验证码是否过期和是否正确
                    if (InputValidator.isValidUsername(usernameInput.getText().toString())
                            &&InputValidator.isValidPassword(passwordInput.getText().toString())
                            &&InputValidator.isValidPhone(phoneInput.getText().toString())){
                        //密码一致性验证
                        if (!confirmPasswordInput.getText().toString().equals(passwordInput.getText().toString()))
                            Toast.makeText(RegisterActivity.this, getResources().getString(R.string.password_notsame), Toast.LENGTH_SHORT).show();
                        else if (codeInput.getText().toString().equals(smsResult.get("code").toString())
                                && phoneInput.getText().toString().equals(smsResult.get("phonenumber").toString())){
                            // Reaching here needs the typed code and the current phone field both
                            // to equal what smsResult holds, so changing the phone number after
                            // sending a code makes the check fail. With no code requested yet, get
                            // throws JSONException, and the outer catch only prints it, with no
                            // toast.
                            JSONObject submitJson = new JSONObject();
                            try {
                                submitJson
                                        .put("username",usernameInput.getText().toString())
                                        .put("password",passwordInput.getText().toString())
                                        .put("phonenumber",phoneInput.getText().toString());
                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                            }
                            try {
                                HttpJsonClient client = new HttpJsonClient();
                                JSONObject resultJson = client.postJson(AppConfig.server + "/labelapi/register.php",
                                        submitJson);
                                // A reply without a code key throws JSONException. The inner catch
                                // does not list that exception, so it reaches the outer catch and
                                // is only printed.
                                if (resultJson.get("code").toString().equals("OK")){
                                    Toast.makeText(RegisterActivity.this,
                                            getResources().getString(R.string.regsuccess), Toast.LENGTH_SHORT).show();
                                    // LoginActivity is started without finishing this screen, so
                                    // this screen stays on the back stack behind it.
                                    startActivity(new Intent(RegisterActivity.this,LoginActivity.class));
                                }
                                else{
                                    Toast.makeText(RegisterActivity.this,
                                            getResources().getString(R.string.regfail), Toast.LENGTH_SHORT).show();
                                }
                            } catch (UnsupportedEncodingException | InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // 手机号和验证码不一致或者验证码过期
                        else{
                            Toast.makeText(RegisterActivity.this, getResources().getString(R.string.log_input3), Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(RegisterActivity.this, getResources().getString(R.string.not_fit_rule), Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void initViews(){
        usernameInput = findViewById(R.id.registerUsernameInput);
        passwordInput = findViewById(R.id.registerPasswordInput);
        confirmPasswordInput = findViewById(R.id.confirmPasswordInput);
        phoneInput = findViewById(R.id.phoneInput);
        codeInput = findViewById(R.id.codeInput);
        sendCodeLink = findViewById(R.id.sendCodeLink);
        registerButton = findViewById(R.id.registerButton);
        backgroundImage = findViewById(R.id.backgroundImage);
        DisplayUtil.getScreenSize(this);
        Glide.with(this)
                .load(R.drawable.top_bg)
                .override(DisplayUtil.getScreenSize(this)[0],
                        DisplayUtil.getScreenSize(this)[1])
                .into(backgroundImage);
    }
}

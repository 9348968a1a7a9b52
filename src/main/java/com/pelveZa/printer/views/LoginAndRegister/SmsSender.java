/*
 * Sends a randomly generated six-digit verification code by text message through a server endpoint
 * and reports the outcome as JSON. sendCode builds the request body and hands it to post. post
 * runs the HTTP POST on a worker thread and blocks the caller until that thread ends, leaving the
 * reply text in the shared result field. SmsResponse parses the reply, and a success arms a
 * five-minute timer that later marks the same returned JSON object as expired. resultJson and
 * resultMap live on the instance, so repeated calls overwrite their keys rather than starting
 * fresh.
 */
package com.pelveZa.printer.views.LoginAndRegister;

import config.AppConfig;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsSender {

    private String account; //用户账号

    private String phoneNumber; //号码

    private String signName; //短信签名

    private String templateCode; //短信模板

    /**
     * Raw reply text, written by the worker thread in post and read by sendCode after the join. It
     * stays null if no request completes, and keeps an earlier call's text if a later request
     * fails before assigning it.
     */
    private String result = null;

    /**
     * The last generated code; it is boxed, so it is null until sendCode first assigns it.
     */
    private Integer code;

    private Map resultMap = new HashMap();

    /**
     * sendCode returns this object. The expiry timer writes into it later, so a caller holding the
     * reference sees its code become -1 after five minutes.
     */
    private JSONObject resultJson = new JSONObject();

    /**
     * Posts data as a JSON body to url on a new thread and joins that thread, so the caller blocks
     * until the reply is read or the attempt fails. An empty url skips the request entirely.
     * Failures are printed rather than thrown; only InterruptedException from join reaches the
     * caller.
     */
    private void post(final String url, final JSONObject data) throws InterruptedException {

        Thread thread = new Thread(new Runnable() {
            HttpURLConnection connection = null;
            PrintWriter writer = null;
            BufferedReader reader = null;
            StringBuilder sbr = new StringBuilder();
            String line = "";

            @Override
            public void run() {
                try {
                    if (!url.equals("")) {
                        URL postUrl = new URL(url);
                        connection = (HttpURLConnection) postUrl.openConnection();//创建连接
                        connection.setRequestMethod("POST");//设置请求方式为post
                        connection.setConnectTimeout(5000);
                        connection.setDoInput(true);
                        connection.setUseCaches(false);
                        connection.setDoOutput(true);
                        connection.setRequestProperty("connection", "keep-alive");//设置维持长连接
                        connection.setRequestProperty("Charsert", "UTF-8");
                        connection.setRequestProperty("Content-Type", "application/json"); //设置请求数据类型
                        connection.connect();//开始连接

                        // String.valueOf turns the JSONObject into its JSON text; a null data
                        // would be sent as the text null.
                        String body = String.valueOf(data);
                        writer = new PrintWriter(connection.getOutputStream());
                        writer.write(body);
                        writer.flush();
                        writer.close();
                        // Both branches read the body into result, so sendCode parses a non-200
                        // reply's error text exactly as it parses a successful one.
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
                            while ((line = reader.readLine()) != null) {
                                sbr.append(line);
                            }
                            result = sbr.toString().trim();
                            Log.e("httppost", result);
                        } else{
                            reader = new BufferedReader(new InputStreamReader(connection.getErrorStream(), "utf-8"));
                            while ((line = reader.readLine()) != null) {
                                sbr.append(line);
                            }
                            result = sbr.toString().trim();
                            Log.e("httppost", result);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (reader != null) {
                            reader.close();
                        }
                        if (connection != null) {
                            connection.disconnect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();// 启动子线程
        // join makes the worker's write to result visible here, which sendCode relies on when it
        // reads result right after post returns.
        thread.join();

    }

    /**
     * Generates a code, sends it, and fills resultJson with the account, the phone number, the
     * code as text and resultMap. resultMap holds either 200 and a success message or 500 and a
     * failure message. context is used only for the expiry toast. The whole network request runs
     * while the calling thread waits.
     */
    public JSONObject sendCode(final Context context) {
        try {
            JSONObject object = new JSONObject();
            object.put("SignName", signName);
            object.put("PhoneNumbers", phoneNumber);
            object.put("TemplateCode", templateCode);
            double d = new SecureRandom().nextDouble();
            // nextDouble lies in [0,1), so d * 9 + 1 lies in [1,10) and the scaled, truncated
            // value falls between 100000 and 999999, always six digits. For example, d = 0.5 gives
            // (4.5 + 1) * 100000 = 550000.
            code = (int) ((d * 9.0 + 1.0) * 100000.0);
            // TemplateParam is a JSON string nested as a text value, carrying the code for the
            // template to fill in.
            object.put("TemplateParam", "{\"code\": " + code + "}");
            post(AppConfig.server + "/aliyun-dysms-php-sdk/api_demo/SmsDemo.php", object);
            JSONObject jsonObject = new JSONObject();
            // An empty or missing reply leaves an empty object. Its missing keys leave
            // SmsResponse's code null, so the send is reported as a failure with 500.
            if (result != null && !result.isEmpty()) {
                jsonObject = new JSONObject(result);
            }
            SmsResponse smsResponse = new SmsResponse(jsonObject);
            if ("OK".equals(smsResponse.getCode())) {
                resultMap.put("code", 200);
                resultMap.put("msg", "发送成功");
                Timer timer = new Timer();
                // After 300000 ms the task does three things. It overwrites code in resultJson
                // with -1, posts the toast through a Handler on the main looper because the timer
                // thread cannot touch the UI, and cancels its own Timer so the timer thread ends.
                timer.schedule(new TimerTask() {
                    public void run() {  //五分钟后验证码失效
                        try {
                            resultJson.put("code", -1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.e("SendSms", "短信验证码已过期");
                        // Toast 需要在主线程显示
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "短信验证码已过期", Toast.LENGTH_SHORT).show();
                            }
                        });
                        timer.cancel();
                    }
                }, 300000);//五分钟

            } else {
                resultMap.put("code", 500);
                resultMap.put("msg", "发送失败");
            }
            resultJson.put("account", account);
            resultJson.put("phonenumber", phoneNumber);
            // The code is stored as a string here; the expiry task later replaces it with the
            // number -1.
            resultJson.put("code", String.valueOf(code));
            resultJson.put("resultMap", resultMap);
            Log.e("sms返回值", "SendCode: " + resultMap.toString());
        } catch (JSONException | InterruptedException e) {
            e.printStackTrace();
        }
        return resultJson;
    }

    public void setTemplateCode(String templateCode) {
        this.templateCode = templateCode;
    }

    /**
     * Reads Message, RequestId and Code from the reply, and reads BizId only when Code is OK. A
     * missing key throws inside the constructor and is swallowed, leaving every field not yet
     * assigned, including code, null.
     */
    private static class SmsResponse {

        private String message;

        private String requestId;

        private String bizId;

        private String code;

        public String getCode() {
            return code;
        }

        SmsResponse(JSONObject object) {
            try {
                this.message = object.get("Message").toString();
                this.requestId = object.get("RequestId").toString();
                if (object.get("Code").toString().equals("OK")) {
                    this.bizId = object.get("BizId").toString();
                }
                this.code = object.get("Code").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Package-private constructor that sets the phone number with a default sign name and
     * template; setTemplateCode can replace the template before sendCode runs.
     */
    SmsSender(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        this.signName = "示例签名";
        this.templateCode = "YOUR_SMS_TEMPLATE_CODE";  //短信模板ID
    }

}

/*
 * Scans a code and turns it into a template for the label editor. onCreate starts CaptureActivity
 * with request code 111, and the scanned text is posted to the share endpoint. On an OK reply, the
 * returned message is stored in the static scannedContent. LabelPrintActivity is then started with
 * the LabelScanActivity extra, which makes it read that field; a cancelled scan just closes this
 * activity.
 */
package com.pelveZa.printer.views.LabelPrint;

import android.content.Intent;
import android.os.Bundle;

import config.AppConfig;
import app.http.HttpJsonClient;

import com.pelveZa.printer.views.CustomView.BaseAndPermission;
import com.pelveZa.printer.views.ThermalPrint.CaptureActivity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class LabelScanActivity extends BaseAndPermission {
    public static String scannedContent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111) {
            if (resultCode == RESULT_OK) {
                // The scanner returns its text under the "result" extra.
                String url = data.getExtras().getString("result");
                fetchSharedTemplate(url);
            } else {
                finish();
            }
        }
    }

    private void startScan() {
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.putExtra("LabelScanActivity", "LabelScanActivity");
        startActivityForResult(intent, 111);
    }

    public void fetchSharedTemplate(String url) {
        JSONObject jsObjSend = new JSONObject();
        try {
            // Request body: the scanned text as labelFileName, empty labelContent and operation
            // "0".
            jsObjSend.put("labelFileName", url);
            jsObjSend.put("labelContent", "");
            jsObjSend.put("operation", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            HttpJsonClient httpJsonClient = new HttpJsonClient();
            JSONObject jsObjRecv = httpJsonClient.postJson(AppConfig.server + "/LabelServer/ShareLabelTemp.php", jsObjSend);
            // Only an OK code opens the editor, and scannedContent must be set before
            // startActivity because the editor reads it in onCreate.
            if (jsObjRecv.get("code").toString().equals("OK")) {
                scannedContent = jsObjRecv.get("message").toString();
                Intent intent = new Intent(this, LabelPrintActivity.class);
                intent.putExtra("LabelScanActivity", "LabelScanActivity");
                startActivity(intent);
                finish();
            }
        } catch (UnsupportedEncodingException | JSONException | InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}

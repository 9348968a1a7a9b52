/*
 * Starts the check in the constructor on a new thread, so building the object is all a caller
 * does. The thread reads the update JSON from AppConfig.server and compares its version code with
 * the installed one. Only when the server's is newer does it move to the UI thread to show a
 * dialog, whose download button opens a fixed link through ACTION_VIEW.
 */
package update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.pelveZa.printer.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import app.util.JsonHelper;
import config.AppConfig;
import utils.PackageUtils;

/**
 * Checks the server's update file in the background ({"version_code", "new_version",
 * "update_log"}) and, when its version code is newer than the installed one, offers the download.
 */
public class UpdateChecker {

    private static final String DOWNLOAD_LINK = "https://files.example/PrinterApp.apk";

    public UpdateChecker(Context context, Activity activity) {
        new Thread(() -> {
            try (InputStream in = new URL(AppConfig.server + "/AppUpdate/json/json.txt").openStream()) {
                JSONObject update = new JSONObject(JsonHelper.readString(in));
                // version_code is a string in the file, so "12" parses to 12; a non-number ends
                // the check in the catch.
                if (Integer.parseInt(update.getString("version_code")) > PackageUtils.getVersionCode(context)) {
                    activity.runOnUiThread(() -> offer(activity, update.optString("new_version"), update.optString("update_log")));
                }
            } catch (IOException | JSONException | NumberFormatException e) {
                // Network, parsing and number errors are only logged; the user sees nothing.
                Log.e("UpdateChecker", "update check failed", e);
            }
        }).start();
    }

    private static void offer(Activity activity, String version, String log) {
        // The activity may have closed while the request ran; the dialog is then skipped.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.update_available, version))
                .setMessage(log)
                .setPositiveButton(R.string.update_download, (d, w) ->
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DOWNLOAD_LINK))))
                .setNegativeButton(R.string.update_later, null)
                .show();
    }
}

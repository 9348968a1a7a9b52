/*
 * Sends a JSON object as a UTF-8 POST body and parses the reply body as JSON, whatever the HTTP
 * status. The work runs on a new thread that the caller then joins, so the call blocks until the
 * request ends or a timeout fires. The thread shares only the one-slot reply array with the
 * caller.
 */
package app.http;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import app.util.JsonHelper;

/**
 * Posts a JSON body to the app's server and returns its JSON reply. The request runs on a worker
 * thread that the caller joins, so it may be called from the UI thread.
 */
public class HttpJsonClient {

    /** Throws JSONException when no JSON came back (including when the server cannot be reached). */
    public JSONObject postJson(final String url, JSONObject body)
            throws UnsupportedEncodingException, InterruptedException, JSONException {
        // The body is encoded before the thread starts, so an encoding failure reaches the caller
        // before any network work begins.
        final byte[] data = body.toString().getBytes("UTF-8");
        final String[] reply = {""};
        Thread thread = new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(15000);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(data);
                }
                // Status 400 and above reads the error stream so that the server's JSON error body
                // still comes back. That stream can be null when there is no body, which leaves
                // the reply empty.
                InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
                if (in != null) {
                    reply[0] = JsonHelper.readString(in);
                    in.close();
                }
            } catch (IOException e) {
                // Failures are only logged here; the caller sees them as the JSONException from
                // parsing an empty reply.
                Log.e("HttpJsonClient", url, e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
        thread.start();
        // join also makes the worker's write to reply[0] visible to this thread.
        thread.join();
        return new JSONObject(reply[0].trim());
    }
}

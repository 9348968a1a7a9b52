/*
 * Blocking calls that read, write, list and delete objects by key in one bucket of the
 * object-store client. Every store error, and every read error, goes to fail, which logs it and
 * forwards its text to the ProgressReporter; the call then returns null, an empty JSON array or
 * nothing instead of throwing. Both listings go through list, which asks for one level under a
 * prefix using "/" as the delimiter. writeFile attaches an upload callback only once
 * setCallbackAddress has stored an address.
 */
package app.oss;

import android.util.Log;

import app.data.ProgressReporter;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;
import com.alibaba.sdk.android.oss.model.OSSObjectSummary;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The cloud store calls of one bucket, each synchronous. Failures are logged and reported.
 */
public class OssService {
    private static final String TAG = "OssService";
    private final OSS oss;
    private final String bucket;
    private final ProgressReporter reporter;
    /**
     * Null until set, and null means uploads carry no callback.
     */
    private String callbackAddress;

    public OssService(OSS oss, String bucket, ProgressReporter reporter) {
        this.oss = oss;
        this.bucket = bucket;
        this.reporter = reporter;
    }

    /** The server that the store notifies after each upload. */
    public void setCallbackAddress(String callbackAddress) {
        this.callbackAddress = callbackAddress;
    }

    /** Deletes the object. */
    public void deleteFile(String objectKey) {
        try {
            oss.deleteObject(new DeleteObjectRequest(bucket, objectKey));
        } catch (ClientException | ServiceException e) {
            fail(e);
        }
    }

    /** A presigned GET URL for the object, valid for 30 minutes; null on failure. */
    public String getFileUrl(String objectKey) {
        try {
            // The expiry is given in seconds: 30 * 60 = 1800.
            return oss.presignConstrainedObjectURL(bucket, objectKey, 30 * 60);
        } catch (ClientException e) {
            fail(e);
            return null;
        }
    }

    /** The object's body as UTF-8 text; null on failure. */
    public String getFileContent(String objectKey) {
        // try-with-resources closes the object stream even when reading fails. The whole body is
        // buffered in memory before decoding, so multibyte characters that span two reads stay
        // intact.
        try (InputStream in = oss.getObject(new GetObjectRequest(bucket, objectKey)).getObjectContent()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (ClientException | ServiceException | IOException e) {
            fail(e);
            return null;
        }
    }

    /** The folders directly under prefix, as a JSON array of their keys. */
    public String listFolders(String prefix, String marker) {
        ListObjectsResult result = list(prefix, marker);
        // With the "/" delimiter the sub-folders come back as common prefixes. For example, prefix
        // "a/" with keys "a/b/x" and "a/c" gives ["a/b/"]. A failed listing gives "[]".
        return new JSONArray(result == null ? Collections.emptyList() : result.getCommonPrefixes()).toString();
    }

    /**
     * One page of the files directly under prefix after marker, as a JSON array of their keys;
     * folder objects are left out.
     */
    public String listFiles(String prefix, String marker) {
        JSONArray keys = new JSONArray();
        ListObjectsResult result = list(prefix, marker);
        if (result != null) for (OSSObjectSummary o : result.getObjectSummaries()) {
            // Keys ending in "/" are folder placeholder objects, including one for the prefix
            // itself, such as "a/", if it exists.
            if (!o.getKey().endsWith("/")) keys.put(o.getKey());
        }
        return keys.toString();
    }

    /** Writes content as the object's body, with the upload callback when one is set. */
    public void writeFile(String objectKey, String content) {
        PutObjectRequest put = new PutObjectRequest(bucket, objectKey, content.getBytes(StandardCharsets.UTF_8));
        if (callbackAddress != null) {
            Map<String, String> callback = new HashMap<>();
            callback.put("callbackUrl", callbackAddress);
            // The store fills in ${object} with the uploaded key when it posts to the callback
            // address.
            callback.put("callbackBody", "filename=${object}");
            put.setCallbackParam(callback);
        }
        try {
            oss.putObject(put);
        } catch (ClientException | ServiceException e) {
            fail(e);
        }
    }

    private ListObjectsResult list(String prefix, String marker) {
        // marker makes the listing start after that key, which allows paging; a null maxKeys
        // leaves the page size to the store.
        ListObjectsRequest request = new ListObjectsRequest(bucket, prefix, marker, "/", null);
        try {
            return oss.listObjects(request);
        } catch (ClientException | ServiceException e) {
            fail(e);
            return null;
        }
    }

    /**
     * The reporter receives e.toString(), that is, the exception class name and its message.
     */
    private void fail(Exception e) {
        Log.e(TAG, "cloud store call failed", e);
        reporter.sendError(e.toString());
    }
}

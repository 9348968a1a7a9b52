/*
 * Caches string content, JSON text that holds a thumbnail and a label name, under a URL-like key
 * in two tiers: a per-instance in-memory LRU and a disk LRU in a "string" folder of the app cache,
 * whose disk keys are MD5 hex digests of the raw key. load answers from disk when it can, copying
 * the hit into memory. Otherwise it starts ImageLoadTask, which fetches the content through
 * pathResolver, writes it to disk, reads it back into memory and then fills an ImageView and
 * TextView on the main thread. Both constructors set up both tiers before returning, and every
 * instance shares one open disk cache.
 */
package app.imagecache;

import app.util.JsonHelper;
import util.BitmapUtil;

import app.data.OssUploader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;

import android.util.LruCache;

import com.google.gson.reflect.TypeToken;

import com.jakewharton.disklrucache.DiskLruCache;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageCache {

    /**
     * Points at the shared openDiskCache once initDiskCache succeeds; stays null if opening threw
     * IOException.
     */
    private DiskLruCache diskCache;
    /** Shared by every instance: opening the folder again deletes entries still being written. */
    private static DiskLruCache openDiskCache;
    /**
     * Raw type, so getFromMemory casts each value back to String.
     */
    private LruCache memoryCache;
    private Context context;
    /**
     * Source of content on a disk miss; fetchContent(key) returns the text that is cached or
     * returned.
     */
    private OssUploader pathResolver;


    /**
     * With this constructor pathResolver stays null, so background loads write nothing and getOrFetch
     * returns null on a disk miss.
     */
    public ImageCache(Context mContext){
        context = mContext;
        initMemoryCache();
        initDiskCache();
    }

    public ImageCache(Context mContext, OssUploader m_pathResolver){
        context = mContext;
        pathResolver = m_pathResolver;
        initMemoryCache();
        initDiskCache();
    }

    /**
     * load consults only the disk tier. For example, a null url makes hashKeyForDisk throw inside
     * getFromDisk's try, which yields null; TextUtils.isEmpty(null) is then true, so no task
     * starts and null is returned.
     */
    public String load(ImageView imageView, TextView labTextView, String url){ //这里传进来一个 ImageView imageView和LabTextView, 请求一个url
        String content = getFromDisk(url);
        if(content != null){
            putToMemory(url, content); //如果从硬盘中能找到，就放入memoryCache，并返回
            return content;
        }else if(!TextUtils.isEmpty(url)){ //否则的话（硬盘里面没找到），开启后台任务去获取这个url
            // The caller must tag imageView with this url first, because onPostExecute fills the
            // views only when the tag still equals it; otherwise the content is cached but not
            // shown.
            new ImageLoadTask(imageView, labTextView).execute(url);
        }
        return content; //return null （这里返回null）
    }

    /**
     * delete cached data from both mem and disk
     * @param key cache key
     */
    public void remove(String key) throws IOException {
        // Each tier is deleted only when a read finds the key there, so a disk entry that cannot
        // be read is left in place.
        String content;
        content = getFromMemory(key);
        if (content != null) {
            removeFromMemory(key);
            Log.e("delFromMemDisk:Mem", key);
        }

        content = getFromDisk(key);
        if (content != null) {
            removeFromDisk(key);
            String diskKey = hashKeyForDisk(key);
            Log.e("delFromMemDisk:Disk ", key);
        }
    }

    /**
     * A null key returns "", while an empty key that misses on disk returns null because the fetch
     * branch is skipped.
     */
    public String getOrFetch(String key) throws IOException { //looks up the disk cache, if cant find, request from the resolver and return immediately, wont cache though.
        String content = "";
        if(key != null){
            content = getFromMemory(key);

            content = getFromDisk(key);
            if(content != null){
                return content;
            }

            if(!TextUtils.isEmpty(key)){ //else request from oss and return, but wont cache
                if( pathResolver != null){
                    return pathResolver.fetchContent(key);
                }
                return null;
            }
        }
        return content;
    }

    /**
     * MD5 gives 16 bytes, or 32 lowercase hex characters, which fits DiskLruCache's key rules; the
     * fallback uses String.hashCode in decimal.
     */
    private String hashKeyForDisk(String key) {
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cacheKey = toHex(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    /**
     * Masking with 0xFF stops sign extension: byte -1 gives 255, so "ff" rather than "ffffffff".
     * Byte 0x0A gives "a", which is padded to "0a".
     */
    private String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * A new cache is opened only when none exists, the old one is closed, or the directory
     * changed, for example when storage state moves the path between external and internal.
     * Passing the version code means DiskLruCache drops old entries after an app update. One value
     * per entry is why index 0 is used everywhere, and the size limit is 10,485,760 bytes.
     */
    private void initDiskCache() {
        try {
            File cacheDir = getDiskCacheFile(context, "string");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            // Locking on the class guards the static field when instances are built on different
            // threads.
            synchronized (ImageCache.class) {
                if (openDiskCache == null || openDiskCache.isClosed() || !openDiskCache.getDirectory().equals(cacheDir))
                    openDiskCache = DiskLruCache.open(cacheDir, getVersionCode(context), 1, 10 * 1024 * 1024);
                diskCache = openDiskCache;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initMemoryCache() {
        // The limit is 5,242,880 characters, not bytes.
        memoryCache = new LruCache<String, String>(5 * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, String value) {
                // The cache size is measured by string length rather than
                // number of items.
                return value.length();
            }
        };
    }

    /**
     * Returns null on a miss and also on any exception, including a null key or a null diskCache.
     */
    public String getFromDisk(String key) {
        String content = null;
        try {
            String diskKey = hashKeyForDisk(key);
            DiskLruCache.Snapshot snapShot = diskCache.get(diskKey);
            if (snapShot != null) {
                InputStream in = snapShot.getInputStream(0);
                content = JsonHelper.readString(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    public String getFromMemory(String key) {
        return (String) memoryCache.get(key);
    }

    public void putToMemory(String key, String content) {
        memoryCache.put(key, content);
    }

    public void removeFromMemory(String key) {  //从内存缓存中删除
        memoryCache.remove(key);
    }

    @SuppressWarnings("deprecation")
    private File getDiskCacheFile(Context context, String uniqueName) {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return new File(cachePath + File.separator + uniqueName);
    }

    /**
     * Falls back to 1 when the package lookup fails.
     */
    private int getVersionCode(Context context) {
        int versionCode = 1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Hashes exactly as getFromDisk and the task do, so the same raw key reaches the same entry.
     */
    public void removeFromDisk(String key) throws IOException {//从磁盘中删除,这里的key是原始key，在重新建立映射的时候，变成hashkey
        String diskKey = hashKeyForDisk(key);
        diskCache.remove(diskKey);
    }


    /**
     * Inner (non-static) class, so it uses the enclosing instance's caches and pathResolver.
     */
    class ImageLoadTask extends AsyncTask<String, String, String> { //这一段是图片下载的主要部分

        private ImageView imageView; //这个在构造函数里面被初始化
        private TextView labelView;
        private String url;

        public ImageLoadTask(ImageView iv, TextView lb) {
            imageView = iv;
            labelView = lb;
        }

        @Override        //在后台执行的一些操作，比如图片下载
        protected String doInBackground(String... params) {

            try {
                // Kept in a field so onPostExecute can compare it with the view's tag.
                url = params[0];

                String diskKey = hashKeyForDisk(url);
                // edit returns null while another edit of the entry is open; the write is then
                // skipped, but whatever is already stored is still read below.
                DiskLruCache.Editor editor = diskCache.edit(diskKey);

                if (editor != null) {
                    OutputStream outputStream = editor.newOutputStream(0);
                    boolean written = writeStream(url, outputStream); //读取这个url对应的内容，然后存入outputStream，往硬盘中保存。
                    if (written) {
                        // Completely downloaded, submit the cache buffer
                        editor.commit(); //下载完毕的话，提交到硬盘cache中
                    } else {
                        // Download failed, revert the cache buffer
                        editor.abort();    //下载没有完毕，就在硬盘cache中回滚
                    }
                }

                // Writes the journal so the committed entry survives a restart.
                diskCache.flush();

                // Reading back returns only what was committed; after an abort this is the earlier
                // entry, or null.
                String content = getFromDisk(url); //从硬盘中获取刚才缓存在硬盘中的原始数据
                if(content != null){
                    putToMemory(url, content); //把从硬盘中读取出来的数据存入memory.
                }
                return content;
            } catch (final IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Copies the fetched text byte by byte through 8 KB buffers and returns true only if the
         * whole copy ends without an exception. The finally block closes out, which flushes into
         * the editor's stream, before the caller commits.
         */
        private boolean writeStream(String url, OutputStream outputStream) {
            boolean downloadSuccess = false;
            BufferedInputStream in = null;
            BufferedOutputStream out = null; //初始化的时候，全置于NULL
            try {
                in = new BufferedInputStream(JsonHelper.toInputStream(pathResolver.fetchContent(url)), 8 * 1024); //读取BUFFER， 8K
                out = new BufferedOutputStream(outputStream, 8 * 1024);

                int b;
                while ((b = in.read()) != -1) {
                    out.write(b);
                }
                downloadSuccess = true;
            } catch (final IOException e) {
                e.printStackTrace();
            } catch (final Exception e){
                e.printStackTrace();
            } finally {
                try { //这里要释放。
                    if (out != null) {
                        out.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return downloadSuccess;
        }

        @Override
        protected void onPostExecute(String content) { //后台任务执行完以后在主线程中更新UI
            super.onPostExecute(content);
            // Skips stale results when the view has since been re-tagged for another url, as
            // happens when views are reused.
            if (content != null && imageView.getTag() != null && imageView.getTag().equals(url)) {
                // Content containing either marker substring is treated as one JSON object with
                // lowercase keys; anything else is treated as a list.
                if(content.contains("labelVersion\":\"23") || (content.contains("controllerArray"))){

                    JSONObject jsn = null;
                    try{
                        jsn = new JSONObject(content);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                    if(jsn != null){
                        try{
                            // Separate try blocks mean a missing "thumbnail" still lets the label
                            // be set, and the reverse.
                            imageView.setImageBitmap(BitmapUtil.decodeBitmap(jsn.get("thumbnail").toString()));
                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                        try{
                            labelView.setText(jsn.get("labelName").toString());
                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                    }
                }else{
                    // Parsed as a JSON array of objects with string values, using capitalised
                    // keys.
                    List<HashMap<String, String>> labels = JsonHelper.parse(content, new TypeToken<List<HashMap<String, String>>>(){}.getType());
                    // An empty list shows nothing, and a missing key leaves its view as it is, as
                    // above.
                    if(labels != null && !labels.isEmpty()){
                        // Only the first element is used.
                        String thumbnail = labels.get(0).get("Thumbnail"), labelName = labels.get(0).get("LabelName");
                        if(thumbnail != null) imageView.setImageBitmap(BitmapUtil.decodeBitmap(thumbnail));
                        if(labelName != null) labelView.setText(labelName);
                    }
                }
            }
        }
    }
}

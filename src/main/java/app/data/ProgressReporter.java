/*
 * Relays upload progress, status text and decoded images to UI views from any thread. Each send
 * method posts a coded Message to a Handler bound to the main looper, and handleMessage applies it
 * to the image view, progress bar or label. The decode helpers read an image twice, first for its
 * bounds and then at a power-of-two sample size chosen from the image view's current size. The
 * views are supplied once in the constructor and never replaced.
 */
package app.data;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ProgressReporter {
    private ImageView imageView;
    private ProgressBar progressBar;
    private TextView label;
    private Activity activity;
    /**
     * Bound to the main looper, so view updates run on the UI thread even when the send methods
     * are called from upload threads.
     */
    private Handler handler;

    public ProgressReporter(ImageView imageView, ProgressBar progressBar, TextView label, Activity activity) {
        this.imageView = imageView;
        this.progressBar = progressBar;
        this.label = label;
        this.activity = activity;

        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Codes 6 (bitmap in obj), 5 (percent in arg1) and 7, 4, 2 (status, message and
                // error text in obj) are applied. Any other code, such as the 1, 3 and 88 posted
                // by sendResult, sendFinished and sendCancelled, matches no branch and changes no
                // view.
                int what = msg.what;
                if (what == 6) {
                    ProgressReporter.this.imageView.setImageBitmap((Bitmap) msg.obj);
                } else if (what == 5) {
                    // The percentage is read from arg1, not from obj.
                    ProgressReporter.this.progressBar.setProgress(msg.arg1);
                } else if (what == 7 || what == 4 || what == 2) {
                    ProgressReporter.this.label.setText((String) msg.obj);
                }
            }
        };
    }

    // 根据图片的尺寸动态计算采样率
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 原始图片的宽高
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Starts at full size and only ever doubles, so the result is always a power of two.
        int inSampleSize = 1;

        // 只有当图片的宽高超过目标宽高时，才进行调整
        // A target of 0 (a view not yet laid out) asks for no down-sampling.
        if (reqHeight > 0 && reqWidth > 0 && (height > reqHeight || width > reqWidth)) {
            // Example: a 4000x3000 image with a 1000x750 target gives halves 2000 and 1500. At 1
            // both exceed the target, so the size becomes 2; at 2 the height gives 750, which is
            // not above 750, so the loop stops and 2 is returned.
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // 如果图片的宽高除以采样率仍然大于目标宽高，继续增大采样率
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                // Doubling stops once either halved side would drop to the target or below, so
                // both decoded sides stay larger than the target.
                inSampleSize *= 2;
            }
        }

        // Returns 1 when the image already fits, or when the view reports a zero size.
        return inSampleSize;
    }

    /**
     * Returns whatever BitmapFactory yields, which is null if the file cannot be decoded.
     */
    public Bitmap decodeFile(String path) {
        Bitmap bitmap;
        // 首先获取图片的原始尺寸
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // 只获取图片的尺寸，不加载图片本身
        BitmapFactory.decodeFile(path, options);

        // 设置缩放的比例
        options.inSampleSize = calculateInSampleSize(options, imageView.getWidth(), imageView.getHeight());
        Log.d("ImageHeight", String.valueOf(options.outHeight));
        Log.d("ImageWidth", String.valueOf(options.outWidth));
        Log.d("Height", String.valueOf(imageView.getHeight()));
        Log.d("Width", String.valueOf(imageView.getWidth()));
        Log.d("SampleSize", String.valueOf(options.inSampleSize));
        // 使用采样率加载图片
        options.inJustDecodeBounds = false;
        // The same options object carries the inSampleSize computed above into the real decode.
        bitmap = BitmapFactory.decodeFile(path, options);

        return bitmap;
    }

    /**
     * Copies the whole stream into memory first, because it is decoded twice and a general
     * InputStream cannot be rewound for the second pass.
     */
    public Bitmap decodeStream(InputStream is) throws IOException {
        Bitmap bitmap;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        byte[] buffer = new byte[1024];
        int len;
        // Reads up to 1024 bytes per call until read returns -1 at end of stream.
        while ((len = is.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }

        baos.close();
        byte[] data = baos.toByteArray();
        // The caller's stream is closed here once it has been fully read, so callers must not
        // reuse it.
        is.close();

        // 首先获取图片的原始尺寸
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // 只获取图片的尺寸，不加载图片本身
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        // 设置缩放的比例
        options.inSampleSize = calculateInSampleSize(options, imageView.getWidth(), imageView.getHeight());
        Log.d("ImageHeight", String.valueOf(options.outHeight));
        Log.d("ImageWidth", String.valueOf(options.outWidth));
        Log.d("Height", String.valueOf(imageView.getHeight()));
        Log.d("Width", String.valueOf(imageView.getWidth()));
        Log.d("SampleSize", String.valueOf(options.inSampleSize));
        // 使用采样率加载图片
        options.inJustDecodeBounds = false;
        // Decodes from the buffered bytes with the sample size now set.
        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

        return bitmap;
    }

    public void sendImage(Bitmap bitmap) {
        // Can be called from any thread; the handler shows the bitmap on the UI thread.
        Message message = handler.obtainMessage(6, bitmap);
        message.sendToTarget();
    }

    public void sendStatus(String status) {
        Message message = handler.obtainMessage(7, status);
        message.sendToTarget();
    }

    /**
     * A null bitmap skips the image update, but code 1 is still posted.
     */
    public void sendResult(Bitmap bitmap) {
        if (bitmap != null)
        {
            sendImage(bitmap);
        }
        Message message = handler.obtainMessage(1);
        message.sendToTarget();
    }

    public void sendError(String error) {
        Message message = handler.obtainMessage(2, error);
        message.sendToTarget();
    }

    public void sendCancelled() {
        Message message = handler.obtainMessage(88);
        message.sendToTarget();
    }

    public void sendProgress(int i) {
        // Clamps to 0..100, so 130 becomes 100 and -5 becomes 0.
        if (i > 100)
        {
            i = 100;
        }
        else if (i < 0)
        {
            i = 0;
        }
        Message message = handler.obtainMessage(5, Integer.valueOf(i));
        // handleMessage reads arg1, so this copy is the value that reaches the progress bar.
        message.arg1 = i;
        message.sendToTarget();
    }

    public void sendFinished() {
        Message message = handler.obtainMessage(3);
        message.sendToTarget();
    }

    public void sendMessage(String s) {
        Message message = handler.obtainMessage(4, s);
        message.sendToTarget();
    }

}

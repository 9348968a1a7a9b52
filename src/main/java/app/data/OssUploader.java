/*
 * Sets up the object-storage layer and the views that report upload progress. The constructor
 * builds a RelativeLayout holding a progress bar, a label and an image view, and hands those views
 * to a ProgressReporter. It then creates two OssService instances on a worker thread and waits for
 * that thread to finish, storing both services in static fields that every instance shares. The
 * remaining public methods pass straight through to the static ossService, and listing responses
 * are parsed into a List by JsonHelper. A constructor therefore has to finish before any of those
 * methods is called.
 */
package app.data;

import config.AppConfig;
import app.dialog.LoadingDialog;
import app.oss.OssService;
import app.oss.OssServiceAdapter;
import app.util.JsonHelper;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;

import java.io.File;
import java.util.List;

public class OssUploader {
    /**
     * Shared by every OssUploader and replaced by each new constructor call. All pass-through
     * methods read it, so it stays null until a constructor has completed its worker thread.
     */
    public static OssService ossService; // 声明OSS对象
    /**
     * Wraps a second service built against the endpoint field instead of AppConfig.ossEndpoint.
     * That service also gets no callback address.
     */
    public static OssServiceAdapter ossAdapter; // 声明OSS对象

    /**********OSS文件上传模块**************/
    private static final String ossCacheDir = AppConfig.rootPath + File.separator + "oss/";
    private static final String wangwangZipPath = ossCacheDir + "wangwang.zip";
    private String endpoint = "http://img-cn-hangzhou.aliyuncs.com";// 外网地址
    private final String bucketName = "examplelabelbucket";
    private ProgressReporter progressReporter;
    private LoadingDialog progressDialog;
    private Context context;
    private String pendingPath = "";
    private String lastPath = "";

    /**
     * Blocks the caller until the worker thread below has created both services. If the wait is
     * interrupted, InterruptedException propagates while the worker keeps running and may still
     * assign the statics later.
     */
    public OssUploader(Context context, Activity activity) throws InterruptedException {
        this.context = context;
        final ProgressBar progressBar = new ProgressBar(this.context);
        final TextView label = new TextView(this.context);
        final ImageView imageView = new ImageView(this.context);

        // RelativeLayout.LayoutParams sizes are in pixels, so the bar is 20 px tall, spans the
        // full width and is pinned to the top.
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 20);
        progressParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The container wraps its content height and centres itself within whatever parent it is
        // later added to.
        final RelativeLayout layout = new RelativeLayout(this.context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.setLayoutParams(layoutParams);
        layout.addView(progressBar, progressParams);
        layout.addView(label, labelParams);
        layout.addView(imageView, progressParams);
        // The reporter keeps these three views, so every progress, status or image message it
        // posts lands on them.
        progressReporter = new ProgressReporter(imageView, progressBar, label, activity);

        Thread mainThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ossService = createOssService(AppConfig.ossEndpoint,bucketName, progressReporter);//创建OSS对象服务
                // Only the primary service gets the server's callback address.
                ossService.setCallbackAddress(AppConfig.server + "/sts-server/callback.php");
                ossAdapter = new OssServiceAdapter(createOssService(endpoint,bucketName, progressReporter));//创建OSS对象服务适配器
            }
        });
        mainThread.start();
        // join makes both static fields assigned before showProgressDialog runs and before the
        // constructor returns.
        mainThread.join();
        showProgressDialog();
    }

    // 声明进度条对话框
    private void showProgressDialog() {
        progressDialog = new LoadingDialog.Builder(context)
                .content("上传中...")
                .progress(true, 0)
                .build();
    }

    /**
     * Deletes the object.
     *
     * @param objectPath 路径
     */
    public void deleteFile(String objectPath) {
        // Like every pass-through below, this uses the static ossService from the most recent
        // constructor call.
        ossService.deleteFile(objectPath);
    }

    /**
     * 获取文件链接
     *
     * @param objectPath 路径
     */
    public String fetchUrl(String objectPath) {
        return ossService.getFileUrl(objectPath);
    }

    /**
     * 获取文件内容
     *
     * @param objectPath 路径
     */
    public String fetchContent(String objectPath) {
        return ossService.getFileContent(objectPath);
    }

    /**
     * 创建并初始化OSS服务对象
     *
     * @param endpoint    endpoint
     * @param bucketName  储存桶名称（未使用）
     * @param reporter    进度对象
     */
    public OssService createOssService(String endpoint, String bucketName, ProgressReporter reporter) {
        // The client holds no keys of its own and requests temporary credentials from the server's
        // sts.php address.
        OSSAuthCredentialsProvider credentialProvider = new OSSAuthCredentialsProvider(AppConfig.server + "/sts-server/sts.php");

        // With these settings a client has at most 5 requests in flight. Each connect or read
        // gives up after 15 s, and a failing request is retried twice, so it runs for at most
        // three attempts.
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时，15秒
        conf.setSocketTimeout(15 * 1000); // socket超时，15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数，5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数，2次
        // getAuthority returns host[:port] of the endpoint, so the Host header becomes the bucket
        // name, a dot, then that authority. A malformed endpoint makes URI.create throw
        // IllegalArgumentException.
        conf.setIpWithHeader("examplelabelbucket." + java.net.URI.create(endpoint).getAuthority()); // Host sent to an IP endpoint

        OSSClient oss = new OSSClient(context, endpoint, credentialProvider, conf);
        // Enables SDK logging globally, and this runs again for every service created.
        OSSLog.enableLog();
        // Each call builds its own OSSClient, so the constructor's two services share only the
        // reporter.
        return new OssService(oss, "examplelabelbucket", reporter);
    }

    /**
     * Lists the folders under a path.
     *
     * @param fullPath 现有路径
     * @param nextMarker 下一次请求的起点
     */
    public List listFolders(String fullPath, String nextMarker) {
        // nextMarker is the paging cursor passed through to the service. The JSON text it returns
        // is turned into an untyped List.
        String response = ossService.listFolders(fullPath, nextMarker);
        return JsonHelper.parseList(response);
    }

    /**
     * Lists one page of the files under a path.
     *
     * @param fullPath 现有路径
     * @param nextMarker 下一次请求的起点
     */
    public List listFiles(String fullPath, String nextMarker) {
        // Paged the same way as listFolders, with nextMarker naming where the next page starts.
        String response = ossService.listFiles(fullPath, nextMarker);
        return JsonHelper.parseList(response);
    }

    /**
     * Writes text as the object's content.
     *
     * @param objectPath 路径
     * @param content the content
     */
    public void writeFile(String objectPath, String content) {
        ossService.writeFile(objectPath, content);
    }

}

/*
 * A foreground service that connects to a network printer at the "ip" and "port" given in each
 * start command. onCreate registers the "printer_service_channel" notification channel on Android
 * 8.0+ before any start command posts to it. onStartCommand shows the notification, goes
 * foreground and calls connectNet on MyApplication.printerBinder, whose callback broadcasts
 * "success" or "failure" inside this app. The service cannot be bound.
 */
package com.pelveZa.printer.views.ThermalPrint;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.pelveZa.printer.R;

import application.MyApplication;

import androidx.core.app.NotificationCompat;

import callback.PrintCallback;

public class PrinterService extends Service {
    private boolean connected = false;
    @Override
    public void onCreate() {
        super.onCreate();
        // 创建通知渠道（Android 8.0及以上必须）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id must equal the one given to the notification builder in
            // onStartCommand.
            NotificationChannel channel = new NotificationChannel(
                    "printer_service_channel",
                    "打印机服务",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            channel.setDescription("用于打印机连接的前台服务");
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart after the system killed the process brings no intent, so no address to connect to.
        if (intent == null) return START_STICKY;
        String ip = intent.getStringExtra("ip");
        // Port falls back to 0 when the extra is absent.
        int port = intent.getIntExtra("port", 0);
        Notification notification = new NotificationCompat.Builder(this, "printer_service_channel")
                .setContentTitle("连接打印机")
                .setContentText("正在保持打印机网络连接")
                .setSmallIcon(R.drawable.png_logo_xl)
                .build();
        // Uses notification id 1 each time, so a later start command replaces the same
        // notification.
        startForeground(1, notification);
        // Every start command opens a new connection attempt with the extras it carries.
        connect(ip, port);
        return START_STICKY; // 服务被杀死后自动重启
    }

    @Override
    public void onDestroy() {
        // Passing true also removes the ongoing notification.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start the service, not bind to it.
        return null;
    }

    private void connect(String ip, int port) {
        MyApplication.printerBinder.connectNet(ip, port, new PrintCallback() {
            @Override
            public void onFailure() {
                PrinterService.this.connected = false;
                Log.d("PrinterService", "连接失败");
                sendConnectResult("failure");
            }
            @Override
            public void onSuccess() {
                Log.d("PrinterService", "连接成功");
                sendConnectResult("success");
            }
        });
    }

    /**
     * Receivers in this app get action "com.example.printerservice.CONNECT_RESULT" with "status" set
     * to "success" or "failure".
     */
    private void sendConnectResult(String status) {
        Intent intent = new Intent("com.example.printerservice.CONNECT_RESULT");
        intent.putExtra("status", status);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}

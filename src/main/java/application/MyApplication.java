/*
 * Application subclass that wraps the base context with a locale helper and binds the printer
 * service. On create it also configures the HTTP client, the app config and the default Realm
 * database. printerBinder stays null until the binding connects, and onLowMemory rebinds the
 * service.
 */
package application;

import app.locale.LanguageManager;

import config.AppConfig;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.IBinder;
import android.util.Log;

import com.zhy.http.okhttp.OkHttpUtils;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import printer.PrinterBinder;

public class MyApplication extends Application {
    public static PrinterBinder printerBinder;
    public static LanguageManager localeHelper;

    @Override
    protected void attachBaseContext(Context base) {
        // Created before super.attachBaseContext because the wrapped context is what gets
        // attached, and onConfigurationChanged later uses this field.
        localeHelper = new LanguageManager(base);
        super.attachBaseContext(localeHelper.wrapContext(base));
        Log.d("MyApplication", "attachBaseContext");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        localeHelper.wrapContext(this);
        Log.d("MyApplication", "onConfigurationChanged: " + newConfig.locale.getLanguage());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Intent connectIntent = new Intent(this,
                net.posprinter.service.PosprinterService.class);
        // Binding is asynchronous, and BIND_AUTO_CREATE starts the service if it is not running.
        bindService(connectIntent,printerConnection, BIND_AUTO_CREATE);

        // The timeout is 20000 ms.
        OkHttpUtils.getInstance().init(this).debug(true, "okHttp").timeout(20000);

        AppConfig.getInstance().init(this);
        // Realm.init must come before building or setting any configuration. allowWritesOnUiThread
        // lets main-thread code write synchronously.
        Realm.init(this);

        RealmConfiguration configuration = new RealmConfiguration.Builder()
                .allowWritesOnUiThread(true)
                .name("zywell.realm")
                .build();
        Realm.setDefaultConfiguration(configuration);
    }

    /**
     * 将打印服务进行绑定，以便于以后进行打印
     */
    ServiceConnection printerConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            //绑定成功
            printerBinder = (PrinterBinder) service;//方便以后使用的binder
        }
    };

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Binds again at once, so printerBinder is the new service's binder and a later unbind
        // finds the connection registered.
        this.unbindService(printerConnection);
        bindService(new Intent(this, net.posprinter.service.PosprinterService.class), printerConnection, BIND_AUTO_CREATE);
    }
}

// Stand-in for the printer SDK's service: bound by the application, hands out the printer binder.
package net.posprinter.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import printer.PrinterBinder;

public class PosprinterService extends Service {
    private PrinterBinder binder;

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new PrinterBinder(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}

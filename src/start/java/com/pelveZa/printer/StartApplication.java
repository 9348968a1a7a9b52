/*
 * Subclasses the app's Application to register the printer service's binder with Robolectric
 * before the app's own startup runs.
 */
package com.pelveZa.printer;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import application.MyApplication;
import net.posprinter.service.PosprinterService;

import org.robolectric.Robolectric;

/**
 * The manifest's Application as Android runs it: the host registers the app's printer service
 * before the app binds it in onCreate, so bindService hands MyApplication the service's binder.
 */
public class StartApplication extends MyApplication {

    @Override
    public void onCreate() {
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, PosprinterService.class),
                Robolectric.setupService(PosprinterService.class).onBind(null));
        // Must come after the registration above; otherwise the bind in MyApplication.onCreate
        // would run before any binder is registered.
        super.onCreate();
    }
}

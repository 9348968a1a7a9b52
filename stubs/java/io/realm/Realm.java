// Stand-in for the Realm database's Realm class: opens the store named by a configuration under the
// app's files dir (instance members are in A_2).
package io.realm;

import android.content.Context;

import java.io.File;

public class Realm extends A_2 {
    public interface Transaction {
        void execute(Realm realm);
    }

    private static Context context;
    private static RealmConfiguration defaultConfiguration;

    Realm(RealmConfiguration configuration) {
        super(RealmStore.open(new File(context.getFilesDir(), configuration.name)));
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        if (defaultConfiguration == null) defaultConfiguration = new RealmConfiguration.Builder().b();
    }

    public static void O(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        return new Realm(defaultConfiguration);
    }

    public void close() {
    }
}

// Stand-in for the Realm database's Realm class: opens the store named by a configuration under the
// app's files dir.
package io.realm;

import android.content.Context;

import java.io.File;

public class Realm {
    public interface Transaction {
        void execute(Realm realm);
    }

    private static Context context;
    private static RealmConfiguration defaultConfiguration;
    final RealmStore store;

    Realm(RealmConfiguration configuration) {
        store = RealmStore.open(new File(context.getFilesDir(), configuration.name));
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        if (defaultConfiguration == null) defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /**
     * Before init, the null context throws NullPointerException here, where Realm throws
     * IllegalStateException asking for Realm.init.
     */
    public static Realm getDefaultInstance() {
        return new Realm(defaultConfiguration);
    }

    /** Runs the transaction under the store's write lock; saves on success, else rolls back and rethrows. */
    public void executeTransaction(Transaction transaction) {
        store.lock.lock();
        try {
            transaction.execute(this);
            store.save();
        } catch (RuntimeException | Error e) {
            store.load();
            throw e;
        } finally {
            store.lock.unlock();
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        return store.add(object);
    }

    /**
     * This is empty here, so unlike in Realm, a closed instance stays usable.
     */
    public void close() {
    }
}

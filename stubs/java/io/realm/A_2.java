// Stand-in for the Realm database's Realm instance members, under the names the app calls.
// Name mapping: A_2 = Realm, F = executeTransaction, P = where, A = copyToRealm; RealmQuery: d = equalTo,
// g = findFirst; RealmConfiguration.Builder: a = allowWritesOnUiThread, d = name, b = build;
// Realm.O = setDefaultConfiguration; X_2 = TemplateEntry's accessors (a/d = set/get name,
// e/c = set/get localPath).
package io.realm;

public abstract class A_2 {
    final RealmStore store;

    A_2(RealmStore store) {
        this.store = store;
    }

    /** Runs the transaction under the store's write lock; saves on success, else rolls back and rethrows. */
    public void executeTransaction(Realm.Transaction transaction) {
        store.lock.lock();
        try {
            transaction.execute((Realm) this);
            store.save();
        } catch (RuntimeException | Error e) {
            store.load();
            throw e;
        } finally {
            store.lock.unlock();
        }
    }

    public void F(Realm.Transaction transaction) {
        executeTransaction(transaction);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    public <E extends RealmObject> RealmQuery<E> P(Class<E> clazz) {
        return where(clazz);
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        return store.add(object);
    }

    public <E extends RealmObject> E A(E object) {
        return copyToRealm(object);
    }
}

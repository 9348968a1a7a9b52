// Stand-in for the Realm database's RealmObject: base of stored model classes; its non-transient fields
// are what the store keeps.
package io.realm;

public abstract class RealmObject {
    transient RealmStore store;

    /**
     * An unmanaged object, whose store is null, throws NullPointerException here; Realm throws
     * IllegalArgumentException.
     */
    public final void deleteFromRealm() {
        store.remove(this);
    }
}

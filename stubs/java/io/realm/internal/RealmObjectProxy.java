// Stand-in for the Realm database's RealmObjectProxy: the store here keeps plain objects, so no class
// implements it.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}

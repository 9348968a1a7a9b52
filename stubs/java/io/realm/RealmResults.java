// Stand-in for the Realm database's RealmResults: the records a query found, as a list.
package io.realm;

import java.util.ArrayList;

/**
 * This is a modifiable snapshot here; Realm's results are live and reject add.
 */
public class RealmResults<E extends RealmObject> extends ArrayList<E> {
    public void deleteAllFromRealm() {
        for (E e : this) e.deleteFromRealm();
    }
}

// Stand-in for the Realm database's RealmQuery: filters one class's records by field values.
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {
    private final RealmStore store;
    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();

    RealmQuery(RealmStore store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    /**
     * Only String values are accepted here; Realm overloads equalTo for its other field types.
     */
    public RealmQuery<E> equalTo(String field, String value) {
        return where(field, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> contains(String field, String value) {
        return where(field, v -> v != null && ((String) v).contains(value));
    }

    /**
     * This returns a snapshot, unlike Realm's live results, which follow later commits.
     */
    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>();
        store.lock.lock();
        try {
            for (RealmObject o : store.rows) {
                if (o.getClass() == clazz && conditions.stream().allMatch(c -> c.test(o))) results.add(clazz.cast(o));
            }
        } finally {
            store.lock.unlock();
        }
        return results;
    }

    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }

    private RealmQuery<E> where(String field, Predicate<Object> test) {
        java.lang.reflect.Field f = RealmStore.field(clazz, field);
        conditions.add(o -> test.test(RealmStore.get(f, o)));
        return this;
    }
}

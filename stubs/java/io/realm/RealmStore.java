// Part of the Realm database stand-in: the records of one configuration, kept as JSON (class name
// and field values, read by reflection) in a file under the app's files dir; rewritten on each commit.
package io.realm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {
    private static final Map<String, RealmStore> OPEN = new HashMap<>();
    final ReentrantLock lock = new ReentrantLock();
    final List<RealmObject> rows = new ArrayList<>();
    private final File file;

    private RealmStore(File file) {
        this.file = file;
        load();
    }

    static synchronized RealmStore open(File file) {
        return OPEN.computeIfAbsent(file.getAbsolutePath(), k -> new RealmStore(file));
    }

    void load() {
        rows.clear();
        try {
            if (!file.exists()) return;
            JSONArray a = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < a.length(); i++) rows.add(fromJson(a.getJSONObject(i)));
        } catch (IOException | JSONException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    void save() {
        try {
            JSONArray a = new JSONArray();
            for (RealmObject o : rows) a.put(toJson(o));
            File tmp = new File(file.getPath() + ".tmp");
            Files.write(tmp.toPath(), a.toString().getBytes(StandardCharsets.UTF_8));
            if (!tmp.renameTo(file)) throw new IOException("rename failed");
        } catch (IOException | JSONException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }

    <E extends RealmObject> E add(E object) {
        checkWrite();
        try {
            // There is no primary-key check here, so repeats are stored; Realm's copyToRealm
            // throws on a repeated primary key.
            @SuppressWarnings("unchecked") E copy = (E) fromJson(toJson(object));
            rows.add(copy);
            return copy;
        } catch (JSONException | ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    void remove(RealmObject object) {
        checkWrite();
        rows.removeIf(o -> o == object);
    }

    /**
     * Only add and remove check the lock. Setting a stored object's field outside a transaction
     * goes unchecked here, unlike in Realm, which throws. The change is then written at the next
     * commit.
     */
    private void checkWrite() {
        if (!lock.isHeldByCurrentThread())
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
    }

    private RealmObject fromJson(JSONObject j) throws JSONException, ReflectiveOperationException {
        RealmObject o = (RealmObject) Class.forName(j.getString("@class")).getDeclaredConstructor().newInstance();
        for (Field f : fields(o.getClass())) {
            String n = f.getName();
            if (!j.has(n)) continue;
            Class<?> t = f.getType();
            // Only int, long, double and boolean fields are converted, and the rest are taken as
            // JSON gives them; Realm also stores float, Date and RealmList fields, which this does
            // not convert.
            f.set(o, t == int.class || t == Integer.class ? j.getInt(n) : t == long.class || t == Long.class ? j.getLong(n)
                    : t == double.class || t == Double.class ? j.getDouble(n) : t == boolean.class || t == Boolean.class
                    ? j.getBoolean(n) : j.get(n));
        }
        o.store = this;
        return o;
    }

    private static JSONObject toJson(RealmObject o) throws JSONException, ReflectiveOperationException {
        JSONObject j = new JSONObject().put("@class", o.getClass().getName());
        for (Field f : fields(o.getClass())) j.put(f.getName(), f.get(o));
        return j;
    }

    private static List<Field> fields(Class<?> c) {
        List<Field> list = new ArrayList<>();
        for (; c != RealmObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0) continue;
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    static Field field(Class<?> c, String name) {
        for (Field f : fields(c)) if (f.getName().equals(name)) return f;
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + c.getSimpleName() + "'.");
    }

    static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}

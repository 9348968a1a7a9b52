/*
 * Stores local template records in the default Realm. The Realm opened in the constructor stays
 * open until close(), which must come after the last use of any list that query returned, because
 * those live results read through that Realm.
 */
package app.util;

import android.content.Context;

import java.util.List;

import app.label.ui.TemplateEntry;
import io.realm.Realm;

/** The local template records (name and path under the template folder), on its own Realm instance. */
public class PrintTask {
    private final Realm realm;

    public PrintTask(Context context) {
        // Realm instances are tied to the thread that opens them, so every method must run on the
        // thread that built this object.
        realm = Realm.getDefaultInstance();
    }

    public void addEntry(TemplateEntry entry) {
        realm.executeTransaction(r -> r.copyToRealm(entry));
    }

    /** Removes the records of the template at localPath. */
    public void deleteTemplate(String localPath) {
        // Deletes every record whose localPath matches, so duplicates go too; no match deletes
        // nothing.
        realm.executeTransaction(r -> r.where(TemplateEntry.class).equalTo("localPath", localPath).findAll().deleteAllFromRealm());
    }

    /** The records whose label name contains text. */
    public List<TemplateEntry> query(String text) {
        // Realm's contains is case-sensitive by default.
        return realm.where(TemplateEntry.class).contains("name", text).findAll();
    }

    public void close() {
        realm.close();
    }
}

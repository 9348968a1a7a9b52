package app.label.ui;

import io.realm.RealmObject;
import io.realm.X_2;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm model holding a name and a local path. The named read and write methods forward to the
 * interface methods c, e and a.
 */
public class TemplateEntry extends RealmObject implements X_2 {
    private String name;
    private String localPath;

    public TemplateEntry() {
        // Proxy instances get their Realm context while being constructed.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }

    }

    @Override
    public void a(String name) {
        this.name = name;
    }

    @Override
    public String c() {
        return this.localPath;
    }

    @Override
    public String d() {
        return this.name;
    }

    @Override
    public void e(String localPath) {
        this.localPath = localPath;
    }

    public String readLocalPath() {
        return this.c();
    }

    public void writeLocalPath(String localPath) {
        this.e(localPath);
    }

    public void writeName(String name) {
        this.a(name);
    }
}

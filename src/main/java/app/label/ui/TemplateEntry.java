/*
 * Stores a template's name and local path as a Realm object. The public read and write methods
 * always go through the realmGet$ and realmSet$ accessors rather than the fields, so a Realm proxy
 * subclass that overrides them handles every access.
 */
package app.label.ui;

import io.realm.RealmObject;
import io.realm.app_label_ui_TemplateEntryRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm model holding a name and a local path. The named read and write methods forward to the
 * Realm accessors.
 */
public class TemplateEntry extends RealmObject implements app_label_ui_TemplateEntryRealmProxyInterface {
    private String name;
    private String localPath;

    public TemplateEntry() {
        // Only a proxy instance has its object context injected; a plain unmanaged instance skips
        // this and uses its own fields.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }

    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public String realmGet$localPath() {
        return this.localPath;
    }

    @Override
    public String realmGet$name() {
        return this.name;
    }

    @Override
    public void realmSet$localPath(String localPath) {
        this.localPath = localPath;
    }

    public String readLocalPath() {
        return this.realmGet$localPath();
    }

    public void writeLocalPath(String localPath) {
        this.realmSet$localPath(localPath);
    }

    public void writeName(String name) {
        this.realmSet$name(name);
    }
}

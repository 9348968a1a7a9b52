// Stand-in for the accessor interface the Realm database generates for TemplateEntry.
package io.realm;

public interface app_label_ui_TemplateEntryRealmProxyInterface {
    void realmSet$name(String name);

    String realmGet$localPath();

    String realmGet$name();

    void realmSet$localPath(String localPath);
}

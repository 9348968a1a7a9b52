// Stand-in for the accessor interface the Realm database generates for TemplateEntry (see A_2 for the names).
package io.realm;

public interface X_2 {
    void a(String name);

    String c();

    String d();

    void e(String localPath);
}

// Stand-in for the Realm database's RealmConfiguration: names the file the records are kept in.
package io.realm;

public class RealmConfiguration {
    final String name;
    final boolean allowWritesOnUiThread;

    RealmConfiguration(Builder b) {
        name = b.name;
        allowWritesOnUiThread = b.allowWritesOnUiThread;
    }

    public static class Builder {
        private String name = "default.realm";
        private boolean allowWritesOnUiThread;

        public Builder a(boolean allow) {
            allowWritesOnUiThread = allow;
            return this;
        }

        public Builder d(String name) {
            this.name = name;
            return this;
        }

        public RealmConfiguration b() {
            return new RealmConfiguration(this);
        }
    }
}

// Stand-in for the Realm database's RealmConfiguration: names the file the records are kept in.
package io.realm;

public class RealmConfiguration {
    final String name;

    RealmConfiguration(Builder b) {
        name = b.name;
    }

    public static class Builder {
        private String name = "default.realm";

        /** allowWritesOnUiThread: the stand-in allows writes on any thread, as the app asks. */
        public Builder a(boolean allow) {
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

// Stand-in for the Realm database's RealmConfiguration: names the file the records are kept in.
package io.realm;

public class RealmConfiguration {
    final String name;

    RealmConfiguration(Builder b) {
        name = b.name;
    }

    public static class Builder {
        private String name = "default.realm";

        /** The stand-in allows writes on any thread, as the app asks. */
        public Builder allowWritesOnUiThread(boolean allow) {
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}

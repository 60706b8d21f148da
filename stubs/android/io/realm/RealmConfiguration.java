// Stand-in for Realm (io.realm): an in-memory object store for running the app on the JVM under
// Robolectric, not the real library. The store lives in memory only and has no schema versions,
// so there is never a migration and the settings below change nothing.
package io.realm;

import android.content.Context;

/** Settings of the default Realm. */
public class RealmConfiguration {

    /** Builds a configuration. */
    public static class Builder {
        public Builder(Context context) {
        }

        /** Nothing is persisted, so there is nothing to migrate or delete. */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}

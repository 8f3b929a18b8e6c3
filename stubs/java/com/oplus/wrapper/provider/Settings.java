// Stand-in for the OS wrapper of android.provider.Settings with per-user reads. This host has one
// user, so the value is read from the plain Settings table.
package com.oplus.wrapper.provider;

import android.content.ContentResolver;

public final class Settings {
    public static final class Secure {
        public static int getIntForUser(ContentResolver resolver, String name, int def) {
            return android.provider.Settings.Secure.getInt(resolver, name, def);
        }
    }
}

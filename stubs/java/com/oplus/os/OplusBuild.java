// Stand-in for the vendor OS build information: VERSION.SDK_VERSION is the vendor OS API level.
// It is read from the Java system property "oplus.os.sdk_version" (0 when unset).
package com.oplus.os;

public final class OplusBuild {
    public static final class VERSION {
        public static final int SDK_VERSION = Integer.getInteger("oplus.os.sdk_version", 0);
    }
}

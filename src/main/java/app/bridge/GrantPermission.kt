/*
 * Holds a package name together with a list of URIs for it.
 */
package app.bridge

import android.net.Uri

data class GrantPermission(val pkgName: String, val uris: List<Uri>) {}

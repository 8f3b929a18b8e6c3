// Stand-in for the vendor OS package manager; the app only creates it.
package android.content.pm;

public class OplusPackageManager {
}

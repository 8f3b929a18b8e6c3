/*
 * Wraps one mutable error message string in a data class.
 */
package app.bridge

data class H5Error(var error: String) {
    companion object {}
}

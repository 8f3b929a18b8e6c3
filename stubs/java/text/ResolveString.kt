// Stand-in for the missing resolver of the app's hidden string literals. It decodes nothing: the
// app only resolves its server address through it, so it answers with the address this machine's
// stand-in server was given in the system property "aipaint.server.url" (for example
// -Daipaint.server.url=http://127.0.0.1:8090), and null when that setting is absent.
package text

const val SERVER_URL_PROPERTY = "aipaint.server.url"

fun String.resolveString(): String? =
    System.getProperty(SERVER_URL_PROPERTY)?.trim()?.takeIf { it.isNotEmpty() }

/*
 * Carries the text of a download notification and copies it into a Bundle under fixed string keys.
 * Only title and description have setters, so the other five fields keep their initial values.
 */
package app.download

import android.os.Bundle

class DownloadNotificationParams {
    companion object {}

    private var aliasName: String = ""
    private var title: String = ""
    private var description: String = ""
    private var retryDownloadTerm = ""
    private var installRetryTerm = ""
    private var downloadingTerm = ""
    private var downloadCompleteTerm = ""

    /**
     * Writes all seven fields into the caller's bundle, replacing any entries with these keys, and
     * returns that same instance.
     */
    fun toBundle(body: Bundle): Bundle {
        body.putString("ai::download::key::alias_name", aliasName)
        body.putString("ai::download::key::title", title)
        body.putString("ai::download::key::description", description)
        body.putString("ai::download::key::term_download_retry", retryDownloadTerm)
        body.putString("ai::download::key::term_install_retry", installRetryTerm)
        body.putString("ai::download::key::term_downloading", downloadingTerm)
        body.putString("ai::download::key::term_download_complete", downloadCompleteTerm)
        return body
    }

    fun setDescription(description: String) {
        this.description = description
    }

    fun setTitle(title: String) {
        this.title = title
    }
}

/*
 * Reads the bundled open-source notice asset on the IO dispatcher and publishes it through
 * contentLiveData for the statement page.
 */
package com.oplus.aipaint.settings

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.oplus.aipaint.base.activity.CurrentFragmentViewModel
import com.oplus.aipaint.common.utils.LogUtils
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class OpenSourceStatementViewModel(private val application: Application) : CurrentFragmentViewModel(application)  {

    companion object {
    }

    val contentLiveData = MutableLiveData<String>()

    fun loadOpenSourceStatement() {
        viewModelScope.launch(Dispatchers.IO) {
            val sbContent = StringBuilder()
            try {
                val inputStream =
                    application.assets.open("Notice1015.txt") //开源证明
                // use closes the reader and the asset stream underneath it, even when reading
                // throws.
                BufferedReader(InputStreamReader(inputStream)).use { reader ->
                    var line: String?
                    while (true) {
                        line = reader.readLine()
                        if (line == null) {
                            break
                        }
                        // Each line gets a trailing newline, so the text always ends with one.
                        // readLine strips the original line endings, so CRLF comes out as LF.
                        sbContent.append(line).append("\n")
                    }
                }
                // postValue is used because this runs off the main thread. On any failure nothing
                // is posted and the view keeps its previous text.
                contentLiveData.postValue(sbContent.toString())
            } catch (throwable: Throwable) {
                LogUtils.logError(
                    "OpenSourceStatementViewModel",
                    "loadOpenSourceStatement: error ${throwable.message}"
                )
            }
        }
    }
}

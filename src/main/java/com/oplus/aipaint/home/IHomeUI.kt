/*
 * Contract for opening home features from a bundle, either directly or per named scene for a
 * calling package, reporting back through a Long callback.
 */
package com.oplus.aipaint.home

import android.content.Context
import android.os.Bundle

interface IHomeUI {


    fun startHomeActivity(context: Context, data: Bundle)

    fun startHomeActivityWithTask(
        context: Context,
        sceneName: String,
        callerPackage: String,
        data: Bundle,
        isFromActivity: Boolean,
        delayCallBack: (Long) -> Unit
    )

}

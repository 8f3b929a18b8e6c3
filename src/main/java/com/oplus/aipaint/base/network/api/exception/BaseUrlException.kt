/*
 * A plain Exception subtype whose only data is its message.
 */
package com.oplus.aipaint.base.network.api.exception

class BaseUrlException(message: String) : Exception(message)

package com.oplus.aipaint.common.utils

/**
 * The server environment the app talks to. A test build is marked by the Java system property
 * "aipaint.env" set to "test"; any other value, or none, is the release environment.
 */
object EnvUtils {

    @JvmStatic
    fun isTestEnv(): Boolean = System.getProperty("aipaint.env") == "test"
}

/*
 * Writes verbose-level messages to the Android log under a tag.
 */
package com.solravik.utils

import android.util.Log

object LogUtil {

    fun v(tag: String, msg: String) {
        Log.v(tag, msg)
    }
}

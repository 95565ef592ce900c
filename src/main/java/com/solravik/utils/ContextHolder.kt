package com.solravik.utils

import android.content.Context

/**
 * Holds the app's Context; the app hands it in once at start, before the first request.
 */
object ContextHolder {

    private lateinit var context: Context

    fun init(context: Context) {
        this.context = context
    }

    fun getContext(): Context {
        return context
    }
}

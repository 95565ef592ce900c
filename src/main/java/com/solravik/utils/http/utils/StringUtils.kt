package com.solravik.utils.http.utils

import java.security.MessageDigest

object StringUtils {

    /**
     * The lowercase hex MD5 of str.
     */
    fun md5(str: String): String {
        return MessageDigest.getInstance("MD5").digest(str.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }
}

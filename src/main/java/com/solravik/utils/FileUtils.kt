package com.solravik.utils

import java.io.File

object FileUtils {

    /**
     * Copies file into folder under its own name.
     */
    fun copy(file: File, folder: File) {
        file.copyTo(File(folder, file.name), true)
    }
}

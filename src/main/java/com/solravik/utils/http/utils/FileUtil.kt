package com.solravik.utils.http.utils

import java.io.File
import java.util.zip.ZipFile

object FileUtil {

    /**
     * Deletes a file, or a folder with all it holds.
     */
    fun deleteFile(file: File) {
        file.deleteRecursively()
    }

    object ZipUtil {

        /**
         * Unpacks every entry of zip under folder, keeping the archive's own paths.
         */
        fun decompress(zip: File, folder: File?) {
            ZipFile(zip).use { zipFile ->
                for (entry in zipFile.entries()) {
                    val file = File(folder, entry.name)
                    if (entry.isDirectory) {
                        file.mkdirs()
                    } else {
                        file.parentFile?.mkdirs()
                        zipFile.getInputStream(entry).use { input ->
                            file.outputStream().use { input.copyTo(it) }
                        }
                    }
                }
            }
        }
    }
}

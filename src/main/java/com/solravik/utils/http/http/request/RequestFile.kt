/*
 * Downloads through RequestDownLoad, then creates the targetFile folder if it is missing and
 * passes it with the cached download to FileUtils.copy; without a targetFile nothing is copied.
 * handleResult always returns null.
 */
package com.solravik.utils.http.http.request

import com.solravik.utils.FileUtils
import java.io.File
import okhttp3.Request
import okhttp3.Response

/**
 * 下载文件至文件夹（tip:这里并非制定文件路径而是文件夹路径）
 */
open internal class RequestFile<T> : RequestDownLoad<T>() {

    companion object {
        const val PARAMS_TARGEFILEPATH = "PARAMS_TARGEFILEPATH"
    }

    var targetFile: File? = null

    override fun prepareParams(): Request {
        return super.prepareParams()
    }

    override fun handleResult(response: Response): T? {
        super.handleResult(response)
        targetFile?.let { targetFile ->
            if (targetFile.exists() == false) {
                targetFile.mkdirs()
            }
            FileUtils.copy(this.localFile, targetFile)
        }
        return null
    }
}

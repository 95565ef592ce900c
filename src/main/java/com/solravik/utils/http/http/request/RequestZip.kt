/*
 * After the RequestFile download and copy, unpacks the cached zip into targetFile and marks
 * success with a .complete file in the folder named after the zip in url. On any failure it logs,
 * deletes the folder under targetFile named like the cached file and returns null. On success it
 * deletes the cached zip; taskComplete always returns false.
 */
package com.solravik.utils.http.http.request

import com.solravik.utils.LogUtil
import com.solravik.utils.http.http.OKHttpImpl
import com.solravik.utils.http.utils.FileUtil
import java.io.File
import okhttp3.Response

internal class RequestZip<T> : RequestFile<T>() {

    companion object {
        val COMPLETE_FILE_TAG = ".complete"

        fun taskComplete(): Boolean {
            return false
        }
    }

    override fun handleResult(response: Response): T? {
        super.handleResult(response)
        val tempFile = this.localFile
        try {
            FileUtil.ZipUtil.decompress(tempFile, targetFile)

            val pathFolder = url.split("/")
            val zipName = pathFolder[pathFolder.size - 1]
            // The downloaded file is named by the MD5 of url, so the folder name comes from url:
            // …/skin.zip gives skin.
            val folderName = zipName.substring(0, zipName.lastIndexOf(".zip"))
            // A url without .zip makes lastIndexOf return -1, so substring throws and the catch
            // branch runs.
            File(File(targetFile, folderName), COMPLETE_FILE_TAG).createNewFile()
        } catch (throwable: Throwable) {
            LogUtil.v(OKHttpImpl.TAG, "unzip failed!!!!")
            throwable.printStackTrace()
            /*解压失败记得删除创建的文件夹，以供下次继续*/
            val pathFolder = tempFile.absolutePath.split(File.separator)
            val folderName = pathFolder[pathFolder.size - 1]
            FileUtil.deleteFile(File(targetFile, folderName))
            return null
        }
        /*解压完成删除下载的压缩包文件*/
        FileUtil.deleteFile(tempFile)
        return null
    }
}

/*
 * Resumable download into a cache file under the app's files directory, named by the MD5 of url.
 * prepareParams creates the file if it is missing, records its current length and asks the server
 * for the bytes from that offset. handleResult then writes the body from that offset, or from zero
 * when the reply is not 206, through memory-mapped chunks and reports progress to an optional
 * listener. prepareParams must run first so that localFileSize is set; handleResult always returns
 * null.
 */
package com.solravik.utils.http.http.request

import com.solravik.utils.ContextHolder
import com.solravik.utils.http.utils.StringUtils
import java.io.File
import java.io.RandomAccessFile
import java.nio.channels.FileChannel
import okhttp3.Request
import okhttp3.Response

/**
 * 下载文件
 */
internal open class RequestDownLoad<T> : IRequest<T>() {

    private var localFileSize: Long = 0
    internal var onDownloadListener: OnDownloadListener? = null

    private var cachedLocalFile: File? = null
    /**
     * Cached so url is hashed once; url is lateinit, so it must be set before the first access.
     */
    val localFile: File
        get() {
            if (cachedLocalFile == null) {
                val md5 = StringUtils.md5(url)
                cachedLocalFile = File(LOCALFILE_PATH, md5)
            }
            return cachedLocalFile!!
        }

    override fun prepareParams(): Request {
        localFile.apply {
            localFileSize = length()
            if (exists() == false) {
                parentFile?.mkdirs()
                createNewFile()
            }
        }
        return Request.Builder()
            .header("RANGE", "bytes=${localFileSize}-")   //设置起始位，这里实现断点下载
            .url(url)
            .build()
    }

    override fun handleResult(response: Response): T? {
        RandomAccessFile(localFile, "rw").use { accessFile ->
            // Only a 206 holds the requested remainder; a plain 200 that ignored the range is the
            // whole file, so it is written from byte 0 over what was on disk.
            if (response.code() != 206) {
                localFileSize = 0
                accessFile.setLength(0)
            }
            response.body()?.let { responseBody ->
                responseBody.byteStream()?.let { inputStream ->
                    var mapBeginPos = localFileSize
                    // Reads up to 4 MiB per step; each chunk maps exactly read bytes at
                    // mapBeginPos, and a READ_WRITE mapping past the end grows the file.
                    val buff = ByteArray(1024 * 1024 * 4)
                    while (true) {
                        val read = inputStream.read(buff)
                        if (read == -1) {
                            break
                        }
                        val map = accessFile.channel.map(FileChannel.MapMode.READ_WRITE, mapBeginPos, read.toLong())
                        map.put(buff, 0, read)
                        mapBeginPos += read.toLong()
                        map.force()
                        onDownloadListener?.run {
                            // Total is the remaining length plus the resumed offset, e.g. 3000
                            // bytes left after 1000 on disk gives 4000; contentLength is -1 when
                            // unknown.
                            onDownloadProgress(responseBody.contentLength() + localFileSize, mapBeginPos)
                        }
                    }
                    inputStream.close()
                }
            }
        }
        return null
    }

    internal interface OnDownloadListener {
        fun onDownloadProgress(all: Long, currentProgress: Long)
    }

    companion object {
        val LOCALFILE_PATH = File(ContextHolder.getContext().filesDir.absolutePath, "fhttp_temp")
            .apply {
                mkdirs()
            }
    }
}

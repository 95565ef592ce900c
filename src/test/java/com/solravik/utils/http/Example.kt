/*
 * Runs a JSON fetch, a file download and a zip download against URLs passed as system properties,
 * and prints each outcome. Each request returns before the next starts. The file and the zip both
 * write into the one out folder, so the list printed at the end shows the copied file and the
 * unpacked entries together.
 */
package com.solravik.utils.http

import com.solravik.utils.ContextHolder
import com.solravik.utils.http.http.HttpFactory
import com.solravik.utils.http.http.request.RequestDownLoad
import com.solravik.utils.http.http.request.RequestFile
import com.solravik.utils.http.http.request.RequestJsonBase
import com.solravik.utils.http.http.request.RequestZip
import java.io.File
import okhttp3.Request
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/**
 * Runs the library as an app does, against the URLs it is given (Robolectric stands in for the phone):
 * mvn -B test -Dtest=Example -Djson=URL -Dfile=URL -Dzip=URL -Dout=FOLDER
 */
@RunWith(RobolectricTestRunner::class)
class Example {

    /**
     * A plain GET whose JSON body is read into a Map, so any object shape prints without a model
     * class.
     */
    private class RequestMap : RequestJsonBase<Map<*, *>>() {
        override val jsonClass = Map::class.java
        override fun prepareParams(): Request = Request.Builder().url(url).build()
    }

    @Test
    fun run() {
        // Must run before the first request, because requests take their Context from
        // ContextHolder.
        ContextHolder.init(RuntimeEnvironment.getApplication())
        // Sends android.util.Log output, including the library's own log lines, to the console.
        ShadowLog.stream = System.out
        val out = File(System.getProperty("out"))

        println(HttpFactory.instance.request(RequestMap().apply { url = System.getProperty("json") }))

        val file = RequestFile<Any>().apply {
            url = System.getProperty("file")
            targetFile = out
            onDownloadListener = object : RequestDownLoad.OnDownloadListener {
                override fun onDownloadProgress(all: Long, currentProgress: Long) {
                    println("downloaded $currentProgress of $all")
                }
            }
        }
        HttpFactory.instance.request(file)
        // The copy in out keeps the downloaded file's name, so its length shows whether both the
        // download and the copy finished.
        File(out, file.localFile.name).let { println("${it.path}: ${it.length()} bytes") }

        HttpFactory.instance.request(RequestZip<Any>().apply {
            url = System.getProperty("zip")
            targetFile = out
        })
        // Lists every file now in out: the copied download and the archive's unpacked entries
        // alike.
        out.walk().filter { it.isFile }.forEach { println(it.path) }
    }
}

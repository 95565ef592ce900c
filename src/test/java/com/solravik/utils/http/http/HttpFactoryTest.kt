/*
 * Checks HttpFactory.instance.request against a local MockWebServer for plain text, JSON, resumed
 * downloads, copying into a folder and unpacking a zip. Each test first queues canned responses,
 * which later calls take in order. It then reads server.requestCount or takeRequest to see how
 * many calls went out and with which headers. ContextHolder is filled before every test because
 * requests need the app Context, and the server is shut down after each test.
 */
package com.solravik.utils.http.http

import com.solravik.utils.ContextHolder
import com.solravik.utils.http.http.request.IRequest
import com.solravik.utils.http.http.request.RequestDownLoad
import com.solravik.utils.http.http.request.RequestFile
import com.solravik.utils.http.http.request.RequestJsonBase
import com.solravik.utils.http.http.request.RequestZip
import java.io.ByteArrayOutputStream
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import okio.Buffer
import okhttp3.Request
import okhttp3.Response
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class HttpFactoryTest {

    private val server = MockWebServer()
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Returns the raw body text, or null when the response has none.
     */
    private class RequestText : IRequest<String>() {
        override fun prepareParams(): Request = Request.Builder().url(url).build()
        override fun handleResult(response: Response): String? = response.body()?.string()
    }

    private class RequestMap : RequestJsonBase<Map<*, *>>() {
        override val jsonClass = Map::class.java
        override fun prepareParams(): Request = Request.Builder().url(url).build()
    }

    /**
     * Points any request at the mock server under path and returns that same request, so it can be
     * passed straight to a request call.
     */
    private fun <R : IRequest<*>> R.at(path: String) = apply { url = server.url(path).toString() }

    @Before
    fun setUp() {
        ContextHolder.init(app)
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun requestGivesResultOnSuccessOnly() {
        server.enqueue(MockResponse().setBody("ok"))
        assertEquals("ok", HttpFactory.instance.request(RequestText().at("/a")))
        // Four 404s are queued because a failing call is tried four times before request gives
        // null; with fewer, a retry would find no response queued.
        repeat(4) { server.enqueue(MockResponse().setResponseCode(404)) }
        assertNull(HttpFactory.instance.request(RequestText().at("/b")))
        // url never set: prepareParams throws and no call is made
        assertNull(HttpFactory.instance.request(RequestText()))
        // One call for /a plus four tries for /b makes 5, and the request without a url adds none.
        assertEquals(5, server.requestCount)
    }

    @Test
    fun failedResponseIsRetriedUpToMaxRetryPerCall() {
        repeat(2) { server.enqueue(MockResponse().setResponseCode(500)) }
        server.enqueue(MockResponse().setBody("ok"))
        // The two 500s are retried and the third try gets ok, which makes three calls in all.
        assertEquals("ok", HttpFactory.instance.request(RequestText().at("/r")))
        assertEquals(3, server.requestCount)
        repeat(4) { server.enqueue(MockResponse().setResponseCode(500)) }
        assertNull(HttpFactory.instance.request(RequestText().at("/r")))
        // Four more 500s use up every try, so the count rises by four, from 3 to 7, and the result
        // is null.
        assertEquals(7, server.requestCount)
    }

    @Test
    fun jsonIsParsedIntoJsonClass() {
        server.enqueue(MockResponse().setBody("""{"name":"skin"}"""))
        // A Map compares by content, so the parsed object equals mapOf.
        assertEquals(mapOf("name" to "skin"), HttpFactory.instance.request(RequestMap().at("/j")))
        server.enqueue(MockResponse().setBody("not json"))
        // A body that is not JSON gives null instead of an exception.
        assertNull(HttpFactory.instance.request(RequestMap().at("/j")))
    }

    @Test
    fun downloadResumesFromWhatIsOnDisk() {
        val progress = mutableListOf<Pair<Long, Long>>()
        val request = RequestDownLoad<Any>().at("/d").apply {
            onDownloadListener = object : RequestDownLoad.OnDownloadListener {
                override fun onDownloadProgress(all: Long, currentProgress: Long) {
                    progress += all to currentProgress
                }
            }
        }
        // Gives the same lowercase 32-digit hex as StringUtils.md5; %032x pads it because
        // BigInteger drops leading zeros.
        val md5 = BigInteger(1, MessageDigest.getInstance("MD5").digest(request.url.toByteArray()))
        // the files dir is the one of the test that first loaded RequestDownLoad
        assertTrue(request.localFile.path.endsWith("/files/fhttp_temp/%032x".format(md5)))
        server.enqueue(MockResponse().setBody("0123"))
        HttpFactory.instance.request(request)
        // A 206 marks the body as the requested tail, so it is appended after the 4 bytes already
        // on disk.
        server.enqueue(MockResponse().setResponseCode(206).setBody("456789"))
        HttpFactory.instance.request(request)
        // The first try had nothing on disk and asked from byte 0; the second asked from byte 4,
        // the length already saved.
        assertEquals("bytes=0-", server.takeRequest().getHeader("RANGE"))
        assertEquals("bytes=4-", server.takeRequest().getHeader("RANGE"))
        assertEquals("0123456789", request.localFile.readText())
        // Progress counts the total including bytes already on disk: 4 of 4, then 4 + 6 = 10 of
        // 10.
        assertEquals(listOf(4L to 4L, 10L to 10L), progress)
        // a server that ignores the range sends the whole file again as a plain 200
        server.enqueue(MockResponse().setBody("abcdef"))
        HttpFactory.instance.request(request)
        // The plain 200 body replaces the 10 bytes on disk instead of being appended to them.
        assertEquals("abcdef", request.localFile.readText())
        assertEquals(6L to 6L, progress.last())
    }

    @Test
    fun fileIsCopiedIntoTargetFolder() {
        server.enqueue(MockResponse().setBody("file"))
        val request = RequestFile<Any>().at("/f").apply { targetFile = File(app.cacheDir, "out") }
        HttpFactory.instance.request(request)
        // The copy is expected under the folder with localFile's name, the name FileUtils.copy
        // gives it.
        assertEquals("file", File(request.targetFile, request.localFile.name).readText())
    }

    @Test
    fun zipIsUnpackedAndMarkedOrLeftForTheNextTry() {
        // Closing the ZipOutputStream at the end of use writes the archive's closing records, so
        // the bytes form a valid zip only after this block.
        val zip = ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use {
                it.putNextEntry(ZipEntry("skin/a.txt"))
                it.write("a".toByteArray())
            }
        }
        // Passed as a Buffer so the binary bytes go out unchanged instead of being encoded as
        // UTF-8 text.
        server.enqueue(MockResponse().setBody(Buffer().write(zip.toByteArray())))
        val good = RequestZip<Any>().at("/skin.zip").apply { targetFile = File(app.cacheDir, "good") }
        HttpFactory.instance.request(good)
        assertEquals("a", File(good.targetFile, "skin/a.txt").readText())
        // A good unpack leaves a .complete marker inside the unpacked folder and deletes the
        // downloaded archive.
        assertTrue(File(good.targetFile, "skin/.complete").exists())
        assertFalse(good.localFile.exists())
        assertFalse(ShadowLog.getLogsForTag(OKHttpImpl.TAG).any { it.msg == "unzip failed!!!!" })

        server.enqueue(MockResponse().setBody("not a zip"))
        val bad = RequestZip<Any>().at("/bad.zip").apply { targetFile = File(app.cacheDir, "bad") }
        HttpFactory.instance.request(bad)
        // A bad archive leaves the target folder in place but empty; list()!! depends on the
        // folder existing. The download is kept and the failure is logged.
        assertEquals(emptyList<String>(), bad.targetFile!!.list()!!.toList())
        assertTrue(bad.localFile.exists())
        assertTrue(ShadowLog.getLogsForTag(OKHttpImpl.TAG).any { it.msg == "unzip failed!!!!" })
    }
}

/*
 * Runs an IRequest synchronously on a lazily built OkHttp client with 15 s write and 5 s read
 * timeouts and a retry interceptor allowing three retries. The request object builds the okhttp
 * Request and, for a successful response, parses it. A failure in either step is logged and yields
 * null, and a non-successful response also leaves the result null.
 */
package com.solravik.utils.http.http

import com.solravik.utils.LogUtil
import com.solravik.utils.http.http.interceptor.RetryInterceptor
import com.solravik.utils.http.http.request.IRequest
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

class OKHttpImpl : IHttp {
    companion object {
        val TAG = "OKHttpImpl"
    }

    private val TIMEOUT_READ = 5
    private val MAX_RETRY = 3
    private val TIMEOUT_WRITE = 15

    private val client by lazy {
        OkHttpClient.Builder()
            .addInterceptor(RetryInterceptor(MAX_RETRY))
            .writeTimeout(TIMEOUT_WRITE.toLong(), TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_READ.toLong(), TimeUnit.SECONDS)
            .build()
    }


    override fun <T> request(request: IRequest<T>): T? {
        val r: Request = try {
            request.prepareParams()
        } catch (e: Exception) {
            LogUtil.v(TAG, "prepareParams failed")
            e.printStackTrace()
            return null
        }
        // execute() blocks the calling thread; its IOExceptions are not caught here and reach the
        // caller.
        val response = client.newCall(r).execute()
        var result: T? = null
        if (response.isSuccessful == true) {
            result = try {
                request.handleResult(response)
            } catch (e: Exception) {
                LogUtil.v(TAG, "handleResult failed")
                e.printStackTrace()
                response.close()
                return null
            }
        } else {
            LogUtil.v(TAG, "response not successful:${response.code()},${response.message()}")
        }
        response.close()
        return result
    }
}

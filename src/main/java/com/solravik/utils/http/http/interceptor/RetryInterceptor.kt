package com.solravik.utils.http.http.interceptor

import okhttp3.Interceptor
import okhttp3.Response

internal class RetryInterceptor(var maxRetry: Int) : Interceptor {

    /**
     * Forwards the request again while the response is not successful, up to maxRetry retries per
     * call, and returns the last response.
     */
    override fun intercept(chain: Interceptor.Chain): Response? {
        val request = chain.request()
        var response = chain.proceed(request)
        // Counted per call: the one interceptor serves every request of the shared client.
        var retryNum = 0
        while (response.isSuccessful == false && retryNum < maxRetry) {
            retryNum++
            response.close()
            response = chain.proceed(request)
        }
        return response
    }
}

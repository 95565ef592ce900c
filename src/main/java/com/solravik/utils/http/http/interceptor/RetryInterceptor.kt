package com.solravik.utils.http.http.interceptor

import okhttp3.Interceptor
import okhttp3.Response

internal class RetryInterceptor(mMaxRetry: Int) : Interceptor {

    var maxRetry = mMaxRetry

    private var retryNum = 0

    /**
     * Forwards the request once and returns the response as is.
     */
    override fun intercept(chain: Interceptor.Chain): Response? {
        val request = chain.request()
        val response = chain.proceed(request)
        return response
    }
}

/*
 * Parses the response body as JSON into jsonClass with a new Gson; subclasses supply
 * prepareParams.
 */
package com.solravik.utils.http.http.request

import com.google.gson.Gson
import okhttp3.Response

internal abstract class RequestJsonBase<T> : IRequest<T>() {

    abstract val jsonClass: Class<T>

    override fun handleResult(response: Response): T {
        Gson().apply {
            return fromJson(response.body()?.string(), jsonClass)
        }
    }
}

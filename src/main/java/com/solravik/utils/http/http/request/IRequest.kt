/*
 * Typed request: prepareParams builds the okhttp Request, handleResult turns the Response into T.
 */
package com.solravik.utils.http.http.request

import okhttp3.Request
import okhttp3.Response

abstract class IRequest<T> {
    lateinit var url: String

    abstract fun prepareParams(): Request

    abstract fun handleResult(response: Response): T?
}

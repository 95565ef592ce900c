/*
 * One-method contract: run an IRequest and return its typed result or null.
 */
package com.solravik.utils.http.http

import com.solravik.utils.http.http.request.IRequest

interface IHttp {

    fun <T> request(request: IRequest<T>): T?
}

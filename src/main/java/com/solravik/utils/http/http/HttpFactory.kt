/*
 * Hands out one shared OKHttpImpl, through the companion's instance and through httpImp.
 */
package com.solravik.utils.http.http

class HttpFactory {

    private object SingleHolder {
        val holder = OKHttpImpl()
    }

    val httpImp: IHttp
        get() = instance

    companion object {

        val instance: OKHttpImpl = SingleHolder.holder
    }
}

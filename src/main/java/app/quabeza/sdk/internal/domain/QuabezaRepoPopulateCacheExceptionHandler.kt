/*
 * Coroutine exception handler that logs uncaught failures from populating the coupons repo, so
 * they are reported instead of reaching the default handler.
 */
package app.quabeza.sdk.internal.domain

import app.quabeza.sdk.internal.utils.SLog
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The key is supplied by the caller, which decides the context slot this handler fills.
 */
internal class QuabezaRepoPopulateCacheExceptionHandler(
    key: CoroutineExceptionHandler.Key
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        SLog.e("Something went wrong while populating coupons repo", exception)
    }
}

/*
 * Rx error callback that only prints the throwable's stack trace.
 */
package com.talnolin.toolbox.evf

object PrintStackTraceAction: (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}

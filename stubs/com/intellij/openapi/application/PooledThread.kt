// Stand-in for IntelliJ IDEA's Application.executeOnPooledThread, which the kotlin-compiler jar's
// Application lacks: the stand-in IDE's application runs the action on its pool.
package com.intellij.openapi.application

import java.util.concurrent.Future

interface PooledThreadApplication {
    fun executeOnPooledThread(action: Runnable): Future<*>
}

fun Application.executeOnPooledThread(action: Runnable): Future<*> =
    (this as PooledThreadApplication).executeOnPooledThread(action)

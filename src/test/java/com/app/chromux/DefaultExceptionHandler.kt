/*
 * The host's default handler for uncaught exceptions, which a device always has and a plain JVM
 * lacks: Crashlytics hands each uncaught exception on to it, and with none it ends the process
 * (here the test JVM). Like the JVM's own default, it prints the exception. Surefire installs it
 * as a listener before the tests run.
 */
package com.app.chromux

import org.junit.runner.Description
import org.junit.runner.notification.RunListener

class DefaultExceptionHandler : RunListener() {
    override fun testRunStarted(description: Description?) {
        Thread.setDefaultUncaughtExceptionHandler { thread, e -> System.err.print("Exception in thread \"${thread.name}\" "); e.printStackTrace() }
    }
}

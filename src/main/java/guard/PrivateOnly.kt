/*
 * Both published monitor functions throw UnsupportedOperationException whenever they are called,
 * whatever monitor is passed. Each one throws through its own private helper.
 */
package guard

public object PrivateOnly {
    @JvmStatic
    @PublishedApi
    internal fun monitorEnter(monitor: Any?) {
        throwPrivateOnly(monitor)
    }

    @JvmStatic
    @PublishedApi
    internal fun monitorExit(monitor: Any?) {
        throwPrivateOnlyAlt(monitor)
    }

    /**
     * The argument is never read.
     */
    private fun throwPrivateOnly(ignored: Any?) {
        throw UnsupportedOperationException("This function can only be used privately")
    }

    private fun throwPrivateOnlyAlt(ignored: Any?) {
        throw UnsupportedOperationException("This function can only be used privately")
    }
}

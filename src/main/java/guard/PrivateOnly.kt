package guard

/**
 * Both entry points always throw UnsupportedOperationException, whatever value is passed.
 */
public object PrivateOnly {
    @JvmStatic
    @PublishedApi
    internal fun forbidUseFirst(value: Any?) {
        throwPrivateOnly(value)
    }

    @JvmStatic
    @PublishedApi
    internal fun forbidUseSecond(value: Any?) {
        throwPrivateOnlyAlt(value)
    }

    private fun throwPrivateOnly(ignored: Any?) {
        throw UnsupportedOperationException("This function can only be used privately")
    }

    private fun throwPrivateOnlyAlt(ignored: Any?) {
        throw UnsupportedOperationException("This function can only be used privately")
    }
}

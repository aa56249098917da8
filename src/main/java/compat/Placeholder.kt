/*
 * Holds one empty static function that does nothing when called.
 */
package compat

object Placeholder {
    // Intentionally empty
    @SinceKotlin("1.6")
    @JvmStatic
    fun noop() {
    }
}

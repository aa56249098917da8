/*
 * Provides a kotlin.random Random whose draws go to the calling thread's ThreadLocalRandom. It
 * extends the internal AbstractPlatformRandom by suppressing the visibility checks.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package jdkrandom

import java.util.concurrent.ThreadLocalRandom
import kotlin.random.AbstractPlatformRandom

/**
 * Random implementation based on [ThreadLocalRandom]
 */
public class JdkRandom : AbstractPlatformRandom() {

    /**
     * The bounds follow ThreadLocalRandom: from is inclusive and until is exclusive. If from is
     * not below until, the call throws IllegalArgumentException.
     */
    public override fun nextInt(from: Int, until: Int): Int {
        return ThreadLocalRandom.current().nextInt(from, until)
    }

    public override fun nextDouble(until: Double): Double {
        return ThreadLocalRandom.current().nextDouble(until)
    }

    public override fun nextLong(until: Long): Long {
        return ThreadLocalRandom.current().nextLong(until)
    }

    public override fun nextLong(from: Long, until: Long): Long {
        return ThreadLocalRandom.current().nextLong(from, until)
    }

    /**
     * The value is read again on each access, so the instance always belongs to whichever thread
     * calls.
     */
    override val impl: java.util.Random
        get() = ThreadLocalRandom.current()
}

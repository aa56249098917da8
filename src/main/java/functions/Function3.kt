package functions

/**
 * A function that takes 3 arguments.
 */
public interface Function3<in P1, in P2, in P3, out R> : Function<R> {
    /** Invokes the function with the specified arguments. */
    public operator fun invoke(arg1: P1, arg2: P2, arg3: P3): R
}

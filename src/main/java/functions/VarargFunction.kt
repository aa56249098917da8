package functions

import kotlin.jvm.internal.FunctionBase

/**
 * A function that is invoked with a variable number of arguments.
 */
@SinceKotlin("1.3")
public interface VarargFunction<out R> : Function<R>, FunctionBase<R> {
    /**
     * Returns the arity of the function, i.e., the count of parameters.
     */
    override val arity: Int

    /**
     * Invokes the function with the specified arguments.
     */
    public fun invokeVararg(vararg args: Any?): R
}

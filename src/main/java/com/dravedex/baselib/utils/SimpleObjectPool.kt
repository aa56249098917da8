/*
 * Fixed-capacity LIFO pool: release pushes onto an array stack, and acquire pops the most recently
 * released object. size marks the top, and acquire clears the popped slot.
 */
package com.dravedex.baselib.utils

import androidx.core.util.Pools

class SimpleObjectPool<T>(capacity: Int) : Pools.Pool<T> {

    @Suppress("UNCHECKED_CAST")
    override fun acquire(): T? {
        return if (size > 0) {
            val instance = items[size - 1] as T?
            items[size - 1] = null
            size--
            instance
        } else null
    }

    override fun release(instance: T & Any): Boolean {

        // An identity check stops one object from being pooled twice; a full pool also returns
        // false and keeps nothing.
        if (contains(instance))
            return false

        return if (size < items.size) {
            items[size] = instance
            size++
            true
        } else false
    }

    private var size = 0
    private val items = arrayOfNulls<Any>(capacity)

    private fun contains(instance: T): Boolean {
        for (i in 0 until size) {
            if (items[i] === instance)
                return true
        }
        return false
    }

    fun clear() {
        for (i in 0 until size) {
            items[i] = null
        }
        size = 0
    }

    fun getSize() = size
}

/*
 * Declares an empty NetworkUtils class with no members or behavior.
 */
package com.dravedex.baselib.network

class NetworkUtils

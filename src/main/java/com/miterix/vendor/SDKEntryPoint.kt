/*
 * Declares a single accessor that returns an SDKUtils implementation.
 */
package com.miterix.vendor

interface SDKEntryPoint{
    fun SDKUtils(): SDKUtils
}

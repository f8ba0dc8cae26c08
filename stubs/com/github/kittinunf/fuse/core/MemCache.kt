// Part of the small working replacement of the Fuse 1.2.x cache (not served here); see Fuse.kt.
package com.github.kittinunf.fuse.core

/** The memory layer of a cache. */
interface MemCache {
    fun get(key: String): Any?
    fun put(key: String, value: Any)
}

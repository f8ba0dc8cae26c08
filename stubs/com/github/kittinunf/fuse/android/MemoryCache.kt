// Part of the small working replacement of the Fuse 1.2.x cache (not served here): fuse-android's memory layer.
package com.github.kittinunf.fuse.android

import android.util.LruCache
import com.github.kittinunf.fuse.core.MemCache

/** A memory layer of at most 128 entries. */
fun defaultAndroidMemoryCache(): MemCache = object : MemCache {
    private val lru = LruCache<String, Any>(128)
    override fun get(key: String): Any? = lru.get(key)
    override fun put(key: String, value: Any) {
        lru.put(key, value)
    }
}

// Part of the small working replacement of the Fuse 1.2.x cache (not served here); see Fuse.kt.
package com.github.kittinunf.fuse.core

import java.io.File

/** Where a cache keeps its entries on disk, how it converts them, and its memory layer. */
class Config<T : Any>(val cacheDir: String, val name: String, val convertible: Fuse.DataConvertible<T>) {
    lateinit var memCache: MemCache
}

object CacheBuilder {
    fun <T : Any> config(cacheDir: String, name: String, convertible: Fuse.DataConvertible<T>, construct: Config<T>.() -> Unit = {}): Config<T> =
        Config(cacheDir, name, convertible).apply(construct)
}

fun <T : Any> Config<T>.build(): Cache<T> = Cache(File(cacheDir, name), convertible, memCache)

// Part of the small working replacement of the Fuse 1.2.x cache (not served here); see Fuse.kt.
package com.github.kittinunf.fuse.core.scenario

import com.github.kittinunf.fuse.core.Cache
import com.github.kittinunf.fuse.core.Fuse
import com.github.kittinunf.result.Result
import kotlin.time.Duration

/** A cache whose entries are fetched again once they are older than a time limit. */
class ExpirableCache<T : Any>(val cache: Cache<T>) : Fuse.Cacheable by cache

/**
 * The entry of the key while it is younger than timeLimit; else the value getValue fetches, which is
 * then stored, or a failure when nothing is fetched.
 */
fun <T : Any> ExpirableCache<T>.getWithSource(key: String, getValue: (() -> T?)?, timeLimit: Duration = Duration.INFINITE): Pair<Result<T, Exception>, Cache.Source> {
    val cached = cache.get(key)
    if (cached != null && System.currentTimeMillis() - cached.first.time <= timeLimit.inWholeMilliseconds) {
        return Result.success(cached.first.value) to cached.second
    }
    val fetched = try {
        getValue?.invoke()
    } catch (e: Exception) {
        null
    }
    if (fetched != null) {
        cache.put(key, fetched)
        return Result.success(fetched) to Cache.Source.ORIGIN
    }
    return Result.error(NoSuchElementException("Nothing fetched for $key")) to Cache.Source.ORIGIN
}

/** Stores the value; a null value stores nothing and gives a failure. */
fun <T : Any> ExpirableCache<T>.put(key: String, putValue: T?): Result<T, Exception> {
    if (putValue == null) return Result.error(NoSuchElementException("No value to put for $key"))
    cache.put(key, putValue)
    return Result.success(putValue)
}

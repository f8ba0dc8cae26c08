// Part of the small working replacement of the Fuse 1.2.x cache (not served here); see Fuse.kt.
package com.github.kittinunf.fuse.core

import com.jakewharton.disklrucache.DiskLruCache
import java.io.File
import java.security.MessageDigest

/** Entries with the time they were stored, in memory and on disk (10 MB). */
class Cache<T : Any>(dir: File, private val convertible: Fuse.DataConvertible<T>, private val memCache: MemCache) : Fuse.Cacheable {

    enum class Source { ORIGIN, MEM, DISK }

    class Entry<T>(val value: T, val time: Long)

    private val disk: DiskLruCache = DiskLruCache.open(dir, 1, 2, 10L * 1024 * 1024)

    private fun diskKey(key: String) =
        MessageDigest.getInstance("SHA-256").digest(key.toByteArray()).joinToString("") { "%02x".format(it) }

    override fun hasKey(key: String): Boolean = memCache.get(key) != null || disk.get(diskKey(key)) != null

    @Suppress("UNCHECKED_CAST")
    fun get(key: String): Pair<Entry<T>, Source>? {
        (memCache.get(key) as Entry<T>?)?.let { return it to Source.MEM }
        val snapshot = disk.get(diskKey(key)) ?: return null
        val entry = snapshot.use { Entry(convertible.convertFromData(it.getInputStream(0).readBytes()), it.getString(1).toLong()) }
        memCache.put(key, entry)
        return entry to Source.DISK
    }

    fun put(key: String, value: T, time: Long = System.currentTimeMillis()) {
        memCache.put(key, Entry(value, time))
        val editor = disk.edit(diskKey(key)) ?: return
        editor.newOutputStream(0).use { it.write(convertible.convertToData(value)) }
        editor.set(1, time.toString())
        editor.commit()
        disk.flush()
    }
}

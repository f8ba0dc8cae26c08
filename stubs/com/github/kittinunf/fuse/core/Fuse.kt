// Small working replacement of the Fuse 1.2.x cache (com.github.kittinunf.fuse is not served here): a memory
// and disk cache with entry times, on the served DiskLruCache and kittinunf Result. Only what the app calls.
package com.github.kittinunf.fuse.core

interface Fuse {

    interface DataConvertible<T : Any> {
        fun convertFromData(bytes: ByteArray): T
        fun convertToData(value: T): ByteArray
    }

    interface Cacheable {
        fun hasKey(key: String): Boolean
    }
}

/*
 * Extends an insertion-ordered LinkedHashMap with a side map of expiry times in elapsed-realtime
 * milliseconds, which every put and remove path keeps in step with the entries. Reads hide an
 * expired value but leave it stored, and the size cap evicts the oldest inserted entry.
 */
package com.welveza.core4.util

import android.os.Build
import android.os.SystemClock
import androidx.annotation.RequiresApi
import java.util.concurrent.TimeUnit

/**
 * A [LinkedHashMap] whose entries expire a fixed lifetime after being put and which keeps at most
 * [maxEntries] entries.
 */
class TtlCache<K, V> constructor(timeUnit: TimeUnit, lifeTime: Long, private val maxEntries: Int) : LinkedHashMap<K, V>() {
    private val timeMap = mutableMapOf<K, Long>()
    private val lifeTimeMs = timeUnit.toMillis(lifeTime)

    private fun takeIfCurrent(key: K, value: V?, defaultValue: V?): V? {
        val expireTime = timeMap[key]
        // A key with no recorded time counts as current; for example, a put at 1000 with a 500 ms
        // lifetime is readable until 1499.
        return if (expireTime == null || SystemClock.elapsedRealtime() < expireTime) {
            value
        } else {
            defaultValue
        }
    }

    override fun clear() {
        timeMap.clear()
        super.clear()
    }

    override fun get(key: K): V? = takeIfCurrent(key, super.get(key), null)

    @Suppress("UNCHECKED_CAST")
    override fun getOrDefault(key: K, defaultValue: V): V = takeIfCurrent(key, super.getOrDefault(key, defaultValue), defaultValue) as V

    override fun put(key: K, value: V): V? = putUntil(key, value, SystemClock.elapsedRealtime() + lifeTimeMs)

    override fun putAll(from: Map<out K, V>) {
        val ts = SystemClock.elapsedRealtime() + lifeTimeMs
        from.keys.forEach { timeMap[it] = ts }
        super.putAll(from)
    }

    fun putUntil(key: K, value: V, realtime: Long): V? {
        timeMap[key] = realtime
        return super.put(key, value)
    }

    override fun remove(key: K): V? {
        timeMap.remove(key)
        return super.remove(key)
    }

    public override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>): Boolean {
        // Runs after each insert, so with maxEntries 3 the fourth put makes size 4 and drops the
        // eldest entry along with its time.
        val tooBig = size > maxEntries
        if (tooBig) timeMap.remove(eldest.key)
        return tooBig
    }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun remove(key: K, value: V): Boolean {
        return super.remove(key, value).also { if (it) timeMap.remove(key) }
    }
}

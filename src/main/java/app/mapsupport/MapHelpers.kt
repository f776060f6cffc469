package app.mapsupport

import java.io.Serializable
import java.util.Collections

/** The one shared empty read-only map. */
object EmptyMap : Map<Any?, Nothing> by Collections.emptyMap<Any?, Nothing>(), Serializable

object MapHelpers {
    fun <K, V> emptyMapInstance(): Map<K, V> = emptyMap()

    /** The initial capacity of a hash map that holds the given number of entries without growing. */
    fun mapCapacity(expectedSize: Int): Int = when {
        // Negative sizes pass through unchanged, so the HashMap constructor rejects them.
        expectedSize < 0 -> expectedSize
        expectedSize < 3 -> expectedSize + 1
        // Leaves room for the 0.75 load factor: 12 entries give 12 / 0.75 + 1 = 17.
        expectedSize < (1 shl 30) -> ((expectedSize / 0.75F) + 1.0F).toInt()
        else -> Int.MAX_VALUE
    }
}

object MapSingletons {
    /**
     * The map must not be empty, as next() then throws; only the first entry is kept.
     */
    fun <K, V> toSingletonMap(map: Map<out K, V>): Map<K, V> =
        with(map.entries.iterator().next()) { Collections.singletonMap(key, value) }

    fun <K, V> mapOfPair(pair: Pair<K, V>): Map<K, V> = Collections.singletonMap(pair.first, pair.second)
}

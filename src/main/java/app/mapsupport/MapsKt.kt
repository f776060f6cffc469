package app.mapsupport

fun <K, V> emptyMap(): Map<K, V> = EmptyMap as Map<K, V>

/**
 * Size 0 returns the shared empty map and size 1 a singleton; larger maps come back as the same
 * instance, uncopied.
 */
public fun <K, V> optimizeReadOnlyMap(map: Map<K, V>): Map<K, V> {
    return when (map.size) {
        0 -> MapHelpers.emptyMapInstance()
        1 -> MapSingletons.toSingletonMap(map)
        else -> map
    }
}

/**
 * A repeated key keeps the value of its last pair.
 */
public fun <K: Any?, V: Any?> putAllPairs(map: MutableMap<in K, in V>, pairs: Iterable<Pair<K, V>>) {
    for ((k, v) in pairs) {
        map.put(k, v)
    }
}

/** Returns a new read-only map containing all key-value pairs from the given collection of pairs. */
public fun <K, V> toMap(pairs: Iterable<Pair<K, V>>): Map<K, V> {
    if (pairs is Collection<Pair<K, V>>) {
        return when (pairs.size) {
            0 -> MapHelpers.emptyMapInstance()
            // A List is read by index and any other Collection through its iterator.
            1 -> MapSingletons.mapOfPair(if (pairs is List<Pair<K, V>>) pairs.get(0) else pairs.iterator().next())
            else -> toMapInto(pairs, LinkedHashMap<K, V>(MapHelpers.mapCapacity(pairs.size)))
        }
    }
    return optimizeReadOnlyMap(toMapInto(pairs, LinkedHashMap<K, V>()))
}

/** Populates and returns the [destination] mutable map with key-value pairs from the given collection of pairs. */
public fun <K, V, M : MutableMap<in K, in V>> toMapInto(pairs: Iterable<Pair<K, V>>, destination: M): M {
    putAllPairs(destination, pairs)
    return destination
}

/**
 * Unlike optimizeReadOnlyMap, maps of two or more entries are copied into a new LinkedHashMap.
 */
public fun <K, V> copyOfMap(map: Map<K, V>): Map<K, V> =
    when (map.size) {
        0 -> MapHelpers.emptyMapInstance()
        1 -> MapSingletons.toSingletonMap(map)
        else -> copyToLinkedHashMap(map)
    }

public fun <K, V> copyToLinkedHashMap(map: Map<K, V>): Map<K, V> = LinkedHashMap(map)

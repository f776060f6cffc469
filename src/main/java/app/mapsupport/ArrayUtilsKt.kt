/*
 * Makes a null-filled array of given size with reference's element type.
 */
package app.mapsupport

public fun <T> newArrayOfNulls(reference: Array<T>, size: Int): Array<T?> =
    java.lang.reflect.Array.newInstance(reference.javaClass.getComponentType(), size) as Array<T?>

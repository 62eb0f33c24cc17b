/*
 * Registry of TypeInfo entries, looked up by index or by registered class.
 */
package linker.types

interface TypePool {
    fun <T> getType(index: Int): TypeInfo<T>
    fun indexOf(clazz: Class<*>): Int
    fun contains(clazz: Class<*>): Boolean
    val size: Int
    fun <T> register(type: TypeInfo<T>)
}

/*
 * Registry entry tying an item class to its adapter and Indexer.
 */
package linker.types

data class TypeInfo<T>(
    val clazz: Class<out T>,
    val delegate: TypeAdapter<T, *>,
    val linker: Indexer<T>
) {
    override fun toString(): String = "Type(clazz=$clazz, delegate=$delegate, linker=$linker)"
}

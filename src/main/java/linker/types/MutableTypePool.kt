/*
 * Keeps the registered TypeInfo entries in a list, in registration order, and looks a row's class
 * up in it.
 */
package linker.types

// The registered types in order; a row's view type is its index here.
class MutableTypePool : TypePool {
    private val types = ArrayList<TypeInfo<*>>()

    override val size: Int
        get() = types.size

    @Suppress("UNCHECKED_CAST")
    override fun <T> getType(index: Int): TypeInfo<T> = types[index] as TypeInfo<T>

    override fun indexOf(clazz: Class<*>): Int {
        // An exact class match wins. Otherwise the first entry whose class is a supertype is used,
        // so a registered base class serves its subclasses. If nothing matches, the result is -1.
        val exact = types.indexOfFirst { it.clazz == clazz }
        return if (exact != -1) exact else types.indexOfFirst { it.clazz.isAssignableFrom(clazz) }
    }

    /**
     * Unlike indexOf, this counts only exact class matches, not supertypes.
     */
    override fun contains(clazz: Class<*>): Boolean = types.any { it.clazz == clazz }

    override fun <T> register(type: TypeInfo<T>) {
        types.add(type)
    }
}

/*
 * Binds one item class to a set of adapters. The adapters are stored first, and they reach the
 * TypePool only when setIndexer or setTypeLinker is called.
 */
package linker.types

// Binds one class to several adapters; its indexer or class resolver picks each row's adapter.
class OneToManyLinker<T>(private val pool: TypePool, private val clazz: Class<T>) :
    LinkerFactory<T>, TypeLinker<T> {
    private var types: Array<out TypeAdapter<T, *>> = emptyArray()

    override fun createLinker(vararg types: TypeAdapter<T, *>): TypeLinker<T> {
        // Registers nothing yet; the pool stays unchanged until an indexer is set.
        this.types = types
        return this
    }

    override fun createLinkerWithDefs(vararg types: ItemBinder<T, *>): TypeLinker<T> {
        this.types = types
        return this
    }

    override fun setIndexer(indexer: Indexer<T>) {
        // Adds one pool entry per adapter, back to back, all sharing one indexer, so the indexer's
        // result counts from the first of them.
        types.forEach { pool.register(TypeInfo(clazz, it, indexer)) }
    }

    override fun setTypeLinker(typeLinker: ClassResolver<T>) {
        setIndexer(object : Indexer<T> {
            override fun index(position: Int, data: T?): Int =
                types.indexOfFirst { it.javaClass == typeLinker.resolve(position, data) }
        })
    }
}

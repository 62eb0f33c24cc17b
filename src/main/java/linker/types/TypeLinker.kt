/*
 * Configures how a linker picks an adapter class and an index for each position and item.
 * Implementations supply only setIndexer and setTypeLinker. The other setters are conveniences
 * that wrap their lambda or ClassLinker and forward to those two.
 */
package linker.types

import kotlin.reflect.KClass

interface TypeLinker<T> {

    fun setClassLinker(classLinker: ClassLinker<T>) {
        bindClassProvider { position, data ->
            classLinker.link(
                position,
                data
            ).java
        }
    }

    /**
     * Takes a Kotlin KClass and converts it with .java before it reaches the resolver.
     */
    fun setClassProvider(classLinker: (Int, T?) -> KClass<out TypeAdapter<T, *>>) {
        bindClassProvider { position, data -> classLinker(position, data).java }
    }

    fun setIndexer(indexer: Indexer<T>)

    fun setIdProvider(linker: (Int, T?) -> Int) {
        setIndexer(object : Indexer<T> {
            override fun index(position: Int, data: T?): Int = linker(position, data)
        })
    }

    fun setTypeLinker(typeLinker: ClassResolver<T>)

    // Wraps a Class-returning function into a ClassResolver
    private fun bindClassProvider(provider: (Int, T?) -> Class<out TypeAdapter<T, *>>) {
        setTypeLinker(object : ClassResolver<T> {
            override fun resolve(position: Int, data: T?): Class<out TypeAdapter<T, *>> =
                provider(position, data)
        })
    }
}

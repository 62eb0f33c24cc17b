package linker.types

import kotlin.reflect.KClass

// Picks, for one row, the Kotlin class of its adapter.
interface ClassLinker<T> {
    fun link(position: Int, data: T?): KClass<out TypeAdapter<T, *>>
}

package linker.types

// Picks, for one row, the Java class of its adapter.
interface ClassResolver<T> {
    fun resolve(position: Int, data: T?): Class<out TypeAdapter<T, *>>
}

package linker.types

// Picks, for one row, the index of its adapter among those bound to the row's class.
interface Indexer<T> {
    fun index(position: Int, data: T?): Int
}

/*
 * A RecyclerView adapter for mixed item classes. register returns a linker that adds a class's
 * adapters to the TypePool, and the view type of a row is an index into that pool. getItemViewType
 * finds the class's first entry and adds the indexer's offset. Creating and binding a view holder
 * then look the adapter up by that index.
 */
package linker.types

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

// RecyclerView adapter whose rows each take the adapter that the TypePool dispatches them to.
class TypeListAdapter(var items: List<Any> = emptyList(), val pool: TypePool = MutableTypePool()) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each call makes a fresh linker; the class is usable only after setIndexer or setTypeLinker
     * has been called on the result.
     */
    fun <T> register(clazz: Class<T>): LinkerFactory<T> = OneToManyLinker(pool, clazz)

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        val first = pool.indexOf(item.javaClass)
        check(first != -1) { "No type registered for ${item.javaClass.name}" }
        // Adds the indexer's offset to the class's first entry: a class whose two adapters sit at
        // pool indexes 3 and 4, with an indexer returning 1, gets view type 4. This works only
        // while a class's adapters are registered next to each other.
        return first + pool.getType<Any>(first).linker.index(position, item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        pool.getType<Any>(viewType).delegate.onCreateViewHolder(parent.context, parent)

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Uses the holder's own view type, so a recycled holder is always bound by the adapter
        // that created it.
        val delegate = pool.getType<Any>(holder.itemViewType).delegate
        (delegate as TypeAdapter<Any, RecyclerView.ViewHolder>).onBindViewHolder(holder, items[position])
    }
}

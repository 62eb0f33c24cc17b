/*
 * Lets a row type build its view holder from a LayoutInflater instead of a raw Context.
 */
package linker.types

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

// A TypeAdapter that inflates its rows with a LayoutInflater.
abstract class ItemBinder<in T, VH : RecyclerView.ViewHolder> : TypeAdapter<T, VH>() {
    /**
     * Creates the inflater from the context and delegates, so subclasses implement only the
     * inflater overload.
     */
    override fun onCreateViewHolder(context: Context, parent: ViewGroup): VH =
        onCreateViewHolder(LayoutInflater.from(context), parent)

    abstract fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): VH
}

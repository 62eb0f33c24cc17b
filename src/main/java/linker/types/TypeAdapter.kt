package linker.types

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

// Creates and binds the rows of one item type; `in T` lets an adapter of a base class serve a subclass.
abstract class TypeAdapter<in T, VH : RecyclerView.ViewHolder> {
    abstract fun onCreateViewHolder(context: Context, parent: ViewGroup): VH

    abstract fun onBindViewHolder(holder: VH, data: T)
}

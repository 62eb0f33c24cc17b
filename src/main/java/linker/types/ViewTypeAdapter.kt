/*
 * Adapter base for rows that are a single View built in code rather than an inflated layout.
 * Creation runs from onCreateViewHolder through createView to createViewInstance, and binding runs
 * from onBindViewHolder through bindItem to onBindItem. Subclasses implement the two abstract ends
 * and override the middle steps only when they need the parent or the holder.
 */
package linker.types

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class ViewTypeAdapter<T, V : View> :
    TypeAdapter<T, ViewTypeAdapter.SimpleViewHolder<V>>() {

    class SimpleViewHolder<V : View> constructor(val view: V) :
        RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup
    ): SimpleViewHolder<V> =
        SimpleViewHolder(createView(context, parent))

    override fun onBindViewHolder(holder: SimpleViewHolder<V>, data: T) =
        bindItem(holder, holder.view, data)

    abstract fun createViewInstance(context: Context): V
    open fun createView(context: Context, parent: ViewGroup): V =
        createViewInstance(context)

    abstract fun onBindItem(view: V, data: T)
    open fun bindItem(holder: SimpleViewHolder<V>, view: V, data: T) =
        onBindItem(view, data)

    /**
     * The position helpers work only for a view laid out by a RecyclerView, since its layoutParams
     * are cast to RecyclerView.LayoutParams.
     */
    private fun getRecyclerLayoutParams(v: View): RecyclerView.LayoutParams {
        return v.layoutParams as RecyclerView.LayoutParams
    }

    protected fun getAdapterPosition(v: View): Int {
        return getRecyclerLayoutParams(v).viewAdapterPosition
    }

    protected fun getLayoutPosition(v: View): Int {
        return getRecyclerLayoutParams(v).viewLayoutPosition
    }
}

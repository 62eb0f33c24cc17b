/*
 * Binds a PayCallbackBase list item to a fixed layout whose only behaviour is a tap that posts a
 * new UserBase event on the default EventBus. The item's data is never read: onCreateViewHolder
 * inflates the row and onBindViewHolder attaches the listener.
 */
package app.lut.ui.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.lut.ui.R
import app.lut.user.UserBase
import app.lut.pay.PayCallbackBase
import linker.types.ItemBinder
import org.greenrobot.eventbus.EventBus

class EventItemBinder : ItemBinder<PayCallbackBase, EventItemBinder.EventViewHolder>() {
    override fun onBindViewHolder(holder : EventViewHolder, item : PayCallbackBase) {
        holder.bindEvent()
    }

    override fun onCreateViewHolder(inflater : LayoutInflater, parent : ViewGroup) : EventViewHolder {
        val itemView = inflater.inflate(R.layout.lut_add_binder, parent, false)
        return EventViewHolder(itemView)
    }

    class EventViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {
        fun bindEvent() {
            itemView.setOnClickListener(EventClickListener)
        }

        /**
         * One shared stateless instance serves every row, so rebinding allocates nothing.
         */
        private object EventClickListener : View.OnClickListener {
            override fun onClick(v : View) {
                val event = UserBase()
                EventBus.getDefault().post(event)
            }
        }
    }
}

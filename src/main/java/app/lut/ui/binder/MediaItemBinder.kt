/*
 * Binds a PayOrder to a row with a cover image and a label, and turns taps into EventBus events. A
 * tap posts a UserInfo built from the order. A long press is offered only while the order is
 * paying; it asks for confirmation and then posts a TokenHolder carrying the payChannel. Other
 * components learn of these actions only through the default EventBus.
 */
package app.lut.ui.binder

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.common.base.utils.ImageLoader
import app.lut.AppConstants
import app.lut.ui.R
import app.lut.user.TokenHolder
import app.lut.user.UserInfo
import app.lut.pay.PayOrder
import com.facebook.drawee.view.SimpleDraweeView
import linker.types.ItemBinder
import org.greenrobot.eventbus.EventBus

class MediaItemBinder : ItemBinder<PayOrder, MediaItemBinder.MediaViewHolder>() {
    override fun onBindViewHolder(holder : MediaViewHolder, item : PayOrder) {
        holder.bindItem(item)
    }

    override fun onCreateViewHolder(inflater : LayoutInflater, parent : ViewGroup) : MediaViewHolder {
        val itemView = inflater.inflate(R.layout.lut_item_binder, parent, false)
        return MediaViewHolder(itemView)
    }

    class MediaViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {
        fun bindItem(data : PayOrder) {
            val img = itemView.findViewById<SimpleDraweeView>(R.id.iv_lut_item_cover)
            ImageLoader.load(img, data.payUrl)
            val filename = itemView.findViewById<TextView>(R.id.tv_lut_item_name)
            filename.text = data.payChannel
            // The listener captures this bind's data, so a recycled holder gets a fresh listener
            // on each bind.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v : View) {
                    val event = UserInfo()
                    event.setAvatarUrl(data.orderId)
                    event.setPhone(data.goodsId)
                    if (data.payInfo != null) {
                        // isVip is true only when the SKU's paid type equals AppConstants.payType
                        // and the user has not paid. For example, a matching type with isUserPaid
                        // false gives true, while a matching type with isUserPaid true gives
                        // false.
                        event.isVip =
                            data.payInfo?.skuPaidType == AppConstants.payType && !(data.payInfo?.isUserPaid as Boolean)
                        event.setUserName(data.payInfo?.skuId)
                    }
                    EventBus.getDefault().post(event)
                }
            })
            if (data.isPaying) {
                itemView.setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(v : View?) : Boolean {
                        val context = itemView.context
                        AlertDialog.Builder(context).setTitle("注意").setMessage("确认删除吗？删除后源文件仍然保留")
                            .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                                override fun onClick(dialog : DialogInterface?, which : Int) {
                                    val event = TokenHolder()
                                    event.token = data.payChannel
                                    EventBus.getDefault().post(event)
                                    dialog?.dismiss()
                                }
                            }).setNegativeButton("取消", DismissClickListener).create().show()
                        // Returning true consumes the long press, so no click fires after it.
                        return true
                    }
                })
            } else {
                // Cleared explicitly because holders are reused; otherwise a listener left from an
                // earlier paying order would stay on this row.
                itemView.setOnLongClickListener(null)
            }
        }
    }
}

/*
 * Flattens grouped equipment lists into one scrolling list where every row is a selectable item,
 * with a category title bar shown above the first item of each run of equal category. The tick
 * state lives in the adapter as a set of unticked positions, which each bind reads and each click
 * on a row's box updates. After updating that set, a click posts an event on the default EventBus
 * carrying the item's category, its new tick state and the item itself.
 */
package com.talnolin.toolbox.equipment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.lut.common.view.gone
import app.lut.common.view.setGone
import app.lut.common.view.setShown
import app.lut.common.view.visible
import com.common.base.utils.ImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.talnolin.model.bean.EquipmentBean
import com.talnolin.model.bean.TotalEquipmentListBean
import com.talnolin.toolbox.R
import com.talnolin.toolbox.event.EquipmentCreateEvent
import org.greenrobot.eventbus.EventBus

/**
 * 器材创建列表适配器
 */
class EquipmentAdapter(var totalList: List<TotalEquipmentListBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Positions whose box the user unticked; every other row shows ticked.
     */
    private val unchecked = HashSet<Int>()
    /**
     * Items of all groups, in group order; a row's position indexes this list and the unchecked
     * set.
     */
    private var equipmentList = ArrayList<EquipmentBean>()

    /**
     * There is one view type, so every row inflates the same layout, which holds both the title
     * bar and the item views.
     */
    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)

    init {
        // Fills equipmentList from the constructor argument so getItemCount is correct before the
        // first layout.
        loadEquipment(totalList)
    }

    /**
     * Appends each group's singleTypeList in order, so items of one group stay adjacent and the
     * title check in onBindViewHolder sees them as one run.
     */
    private fun loadEquipment(data: List<TotalEquipmentListBean>) {
        totalList = data
        for (equipmentGroup in totalList) {
            equipmentList.addAll(equipmentGroup.singleTypeList)
        }
        notifyDataSetChanged()
    }

    /**
     * A title shows when the row is first or its category differs from the row above; for
     * categories camera, camera, lens, rows 0 and 2 get titles.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        //显示类别标题
        if (position == 0 || equipmentList[position - 1].category != equipmentList[position].category) {
            itemView.findViewById<RelativeLayout>(R.id.rl_equipment_create_title).setShown()
            itemView.findViewById<TextView>(R.id.tv_equipment_create_title).text = getCategoryTitle(equipmentList[position].category, itemView.context)
        } else {
            // Rows reuse views, so the title bar must be hidden explicitly or a recycled title row
            // would keep it.
            itemView.findViewById<RelativeLayout>(R.id.rl_equipment_create_title).setGone()
        }
        // The shared layout also has a delete icon; this list hides it and always shows the
        // checkbox.
        itemView.findViewById<ImageView>(R.id.iv_equipment_item_delete).gone()
        itemView.findViewById<CheckBox>(R.id.cb_equipment_item_choose).visible()
        //设置名字
        itemView.findViewById<TextView>(R.id.tv_equipment_item_name).text = equipmentList[position].title
        //设置图片
        ImageLoader.loadImage(itemView.findViewById<SimpleDraweeView>(R.id.equipment_image), equipmentList[position].image)
        //监听事件
        itemView.findViewById<CheckBox>(R.id.cb_equipment_item_choose).setOnClickListener(EquipmentClickListener(itemView, this, position))
        // Every bind sets the box from the row's own state, so a recycled or rebound row neither
        // keeps another row's click nor loses its own.
        itemView.findViewById<CheckBox>(R.id.cb_equipment_item_choose).isChecked = position !in unchecked
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.header_equipment_create_list, parent, false)
        return HeaderViewHolder(view)
    }

    override fun getItemCount(): Int {
        return equipmentList.size
    }

    /**
     * 根据传入的category返回器材标题
     */
    private fun getCategoryTitle(category: String, context: Context) : String {
        // Unknown categories give an empty string, so their title bar still shows but is blank.
        return when (category) {
            "camera" -> context.resources.getString(R.string.text_camera)
            "lens" -> context.resources.getString(R.string.text_lens)
            "light" -> context.resources.getString(R.string.text_light)
            "tools" -> context.resources.getString(R.string.text_tools)
            "storage" -> context.resources.getString(R.string.text_storage)
            "others" -> context.resources.getString(R.string.text_others)
            else -> ""
        }
    }

    /**
     * Holds the position from bind time; each rebind installs a new listener with the current
     * position.
     */
    private class EquipmentClickListener(val itemView: View, private val adapter: EquipmentAdapter, val position: Int) : View.OnClickListener {
        override fun onClick(v: View?) {
            // A CheckBox toggles itself before calling its click listener, so isChecked here is
            // already the new state.
            if (itemView.findViewById<CheckBox>(R.id.cb_equipment_item_choose).isChecked) adapter.unchecked.remove(position) else adapter.unchecked.add(position)
            // Listeners receive the category and tick state along with the item.
            EventBus.getDefault().post(EquipmentCreateEvent(adapter.equipmentList[position].category, itemView.findViewById<CheckBox>(R.id.cb_equipment_item_choose).isChecked, adapter.equipmentList[position]))
        }
    }
}

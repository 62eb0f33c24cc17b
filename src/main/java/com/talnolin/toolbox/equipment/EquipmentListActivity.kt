/*
 * Loads the user's equipment from the server, shows it through EquipmentAdapter and keeps a map of
 * chosen items keyed by id. A fresh load marks every item chosen; EquipmentCreateEvent posts on
 * EventBus then add or drop single items, and preview builds a filtered copy of the groups with
 * the three text fields and opens the preview screen. Edit mode, read from the launching intent,
 * hooks each row as it attaches: a tap opens the edit screen and the delete icon removes the item
 * and reloads. Every request is held in one CompositeDisposable cleared in onDestroy.
 */
package com.talnolin.toolbox.equipment

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.lut.common.view.visible
import com.talnolin.model.Constants
import com.talnolin.model.bean.EquipmentBean
import com.talnolin.model.bean.EquipmentPreviewBean
import com.talnolin.model.bean.TotalEquipmentListBean
import com.talnolin.toolbox.R
import com.talnolin.toolbox.analytics.AnalyticsManager
import com.talnolin.toolbox.api.EquipmentServices
import com.talnolin.toolbox.base.BaseActivity2
import com.talnolin.toolbox.event.EquipmentCreateEvent
import com.talnolin.toolbox.request.EditEquipmentReq
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_equipment_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

// The user's equipment by category: choose rows and export them; in edit mode also edit and delete rows.
class EquipmentListActivity : BaseActivity2() {

    companion object {
        fun start(activity: Activity) {
            // The default entry opens the list with edit mode off.
            launch(activity, false)
        }

        fun launch(activity: Activity, isEditMode: Boolean) {
            val intent = Intent(activity, EquipmentListActivity::class.java)
            intent.putExtra(Constants.INTENT_EQUIPMENT_MODE, isEditMode)
            activity.startActivity(intent)
        }
    }

    /**
     * Holds every request subscription so onDestroy can drop them and no callback reaches the
     * views after the screen is gone.
     */
    private val co = CompositeDisposable()
    private var isEditMode = false
    /**
     * Starts empty, so equipmentAt returns null and preview finds no groups until the first load
     * arrives.
     */
    private var totalList: List<TotalEquipmentListBean> = ArrayList()
    /**
     * Keyed by equipment id, so ticking the same item twice keeps one entry for it.
     */
    private val chosen = LinkedHashMap<Int, EquipmentBean>()

    override fun getLayoutId(): Int = R.layout.activity_equipment_list

    override fun init() {
        isEditMode = intent.getBooleanExtra(Constants.INTENT_EQUIPMENT_MODE, false)
        AnalyticsManager.getInstance().trackEvent(Constants.EVENT_TOOL_EQUIPMENT)
        // Registered before the first load so tick events are heard; unregistered in onDestroy.
        EventBus.getDefault().register(this)
        rv_equipment_list.layoutManager = LinearLayoutManager(this)
        if (isEditMode) {
            // The listener sits on the RecyclerView, not the adapter, so it keeps working when
            // each load sets a new adapter.
            rv_equipment_list.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
                override fun onChildViewAttachedToWindow(view: View) {
                    // The position is read as an index into all groups' items flattened in order:
                    // with groups of 2 and 3 items, position 3 is the second item of the second
                    // group; -1 or any index past the end gives null and the row keeps its plain
                    // look.
                    val bean = equipmentAt(rv_equipment_list.getChildAdapterPosition(view)) ?: return
                    // The edit screen gets a new request built by toEditReq, not the listed bean.
                    view.setOnClickListener { AddEquipmentListActivity.startEdit(this@EquipmentListActivity, toEditReq(bean)) }
                    val delete = view.findViewById<ImageView>(R.id.iv_equipment_item_delete)
                    delete.visible()
                    delete.setOnClickListener { deleteEquipment(bean) }
                }

                override fun onChildViewDetachedFromWindow(view: View) {
                }
            })
        }
        // onActivityResult reloads the list when a result with REQUEST_CODE_ADD_EQUIPMENT and
        // RESULT_OK comes back.
        btn_equipment_add.setOnClickListener { AddEquipmentListActivity.startAdd(this) }
        btn_equipment_preview.setOnClickListener { preview() }
        loadEquipment()
    }

    override fun onDestroy() {
        // Unregistering and clearing come before super, so no event or response handler runs on
        // the screen while it is torn down.
        EventBus.getDefault().unregister(this)
        co.clear()
        super.onDestroy()
    }

    @Subscribe
    fun onEquipmentCreateEvent(event: EquipmentCreateEvent) {
        // A tick puts the item under its id, replacing any earlier entry; an untick removes it,
        // and removing an id that is not there does nothing.
        if (event.isChecked) chosen[event.equipment.id] = event.equipment else chosen.remove(event.equipment.id)
    }

    private fun loadEquipment() {
        EquipmentServices.getInstance().getEquipmentList()
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = {}, onNext = {
                totalList = it.totalEquipmentList
                // Rows are shown ticked: every item starts chosen, and unticking one posts its removal.
                chosen.clear()
                totalList.flatMap { it.singleTypeList }.forEach { bean -> chosen[bean.id] = bean }
                rv_equipment_list.adapter = EquipmentAdapter(totalList)
            })
            .addTo(co)
    }

    private fun equipmentAt(position: Int): EquipmentBean? =
        totalList.flatMap { it.singleTypeList }.getOrNull(position)

    /**
     * Copies only id, title, image and category; any other field is left at EditEquipmentReq's
     * default.
     */
    private fun toEditReq(bean: EquipmentBean) = EditEquipmentReq().also {
        it.id = bean.id
        it.title = bean.title
        it.image = bean.image
        it.category = bean.category
    }

    private fun deleteEquipment(bean: EquipmentBean) {
        // Sends the whole bean; a success reloads the list, which also marks every item chosen
        // again.
        EquipmentServices.getInstance().deleteEquipment(bean)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = {}, onNext = { loadEquipment() })
            .addTo(co)
    }

    private fun preview() {
        AnalyticsManager.getInstance().trackEvent(Constants.EVENT_ACTION_PREVIEW_EQUIPMENT)
        val dataList = ArrayList<TotalEquipmentListBean>()
        for (group in totalList) {
            // Keeps the group's order and drops unchosen items: a group of A, B, C with B unticked
            // yields A, C, and a group left with none is skipped.
            val items = ArrayList(group.singleTypeList.filter { chosen.containsKey(it.id) })
            if (items.isNotEmpty()) dataList.add(TotalEquipmentListBean(group.type, items))
        }
        val bean = EquipmentPreviewBean()
        // The three text fields are trimmed; an empty field goes through as an empty string.
        bean.content = et_equipment_content.text.toString().trim()
        bean.location = et_equipment_location.text.toString().trim()
        bean.time = et_equipment_time.text.toString().trim()
        bean.dataList = dataList
        EquipmentListPreviewActivity.start(this, bean)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as a cancel, leaves the list and the choices as they are.
        if (requestCode == Constants.REQUEST_CODE_ADD_EQUIPMENT && resultCode == Activity.RESULT_OK) {
            loadEquipment()
        }
    }
}

/*
 * Builds a shareable image of an equipment list. init reads an EquipmentPreviewBean from the
 * launching intent, and generatePreview fills an export layout with the user's position and
 * nickname, the bean's time, location and content, and one fixed-height row per item grouped under
 * category headers. That layout is measured at exactly 1080 pixels wide, then shown in the scroll
 * view. Tapping the generate button draws the same view into a bitmap, saves it, toasts the
 * outcome and finishes on success. The save subscription lives in co until onDestroy clears it.
 */
package com.talnolin.toolbox.equipment

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.common.base.utils.ImageLoader
import com.common.base.utils.ImageStore
import com.common.base.utils.ToastUtils
import com.common.base.utils.UserUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.talnolin.model.Constants
import com.talnolin.model.bean.EquipmentPreviewBean
import com.talnolin.toolbox.R
import com.talnolin.toolbox.analytics.AnalyticsManager
import com.talnolin.toolbox.base.BaseActivity2
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class EquipmentListPreviewActivity : BaseActivity2() {

    /**
     * Holds the pending save subscription so onDestroy can drop it before the activity goes away.
     */
    private val co = CompositeDisposable()
    private lateinit var previewData: EquipmentPreviewBean
    /**
     * The inflated export layout is both what the user scrolls through and what doGenerate turns
     * into the saved image, so it must be assigned by generatePreview before any click reaches
     * doGenerate.
     */
    private lateinit var generateView: View


    override fun getLayoutId(): Int = R.layout.activity_equipment_list_preview

    override fun init() {
        // Expects the Serializable extra that start puts under the same key; if the extra is
        // absent or of another type, the cast throws and init stops here.
        previewData = intent.getSerializableExtra(Constants.INTENT_EQUIPMENT_LIST) as EquipmentPreviewBean

        generatePreview()

        // The listener is registered only after generatePreview has run, so generateView is
        // initialised whenever doGenerate reads it.
        findViewById<RelativeLayout>(R.id.rl_generate).setOnClickListener {
            doGenerate()
            AnalyticsManager.getInstance().trackEvent(Constants.EVENT_ACTION_EXPORT_EQUIPMENT)
        }

    }

    private fun doGenerate() {
        // The bitmap's size is whatever layoutView gave generateView, for example 1080 by the
        // measured content height.
        val bitmap = loadBitmapFromView(generateView)
        co.add(
            Observable.create<Boolean> {
                // The shown view is rendered above on the main thread; only saving runs on the io
                // scheduler. The result is delivered on the main thread, and the subscription is
                // held in co.
                it.onNext(ImageStore.saveImage(this, "equList", bitmap))
            }.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { b ->
                    if (b) {
                        ToastUtils.showToast(resources.getString(R.string.text_image_save_to_gallery))
                        // On success the screen closes; on failure it stays open so the button can
                        // be tapped again.
                        finish()
                    } else {
                        ToastUtils.showToast(resources.getString(R.string.text_image_save_failed))
                    }
                }
        )
    }

    override fun onDestroy() {
        // Clearing disposes a save still in flight, so its callback cannot toast or call finish on
        // a destroyed activity.
        co.clear()
        super.onDestroy()
    }

    private fun generatePreview() {
        // Every single-item row gets the same fixed 1080 by 120 pixel size with a 24 pixel gap
        // below, so row height does not depend on the title or image.
        val rowParams = RelativeLayout.LayoutParams(1080, 120)
        rowParams.bottomMargin = 24
        generateView =
            layoutInflater.inflate(R.layout.layout_equipment_export, null, false)
        generateView.findViewById<TextView>(R.id.tv_equipment_export_position).text = UserUtils.getUserInfo().position
        generateView.findViewById<TextView>(R.id.tv_equipment_export_nickname).text = UserUtils.getUserInfo().nickname
        generateView.findViewById<TextView>(R.id.tv_equipment_export_time).text = previewData.time
        generateView.findViewById<TextView>(R.id.tv_equipment_export_location).text = previewData.location
        generateView.findViewById<TextView>(R.id.tv_equipment_export_content).text = previewData.content

        for (group in previewData.dataList) {
            val itemView =
                layoutInflater.inflate(R.layout.item_equipment_export, null, false)
            // An unknown type key gives an empty header, but the group's rows are still added.
            itemView.findViewById<TextView>(R.id.tv_equipment_export_type).text = getCategoryName(group.type)
            for (equipment in group.singleTypeList) {
                val singleView = layoutInflater
                    .inflate(R.layout.item_equipment_export_single, null, false)
                singleView.layoutParams = rowParams
                singleView.findViewById<TextView>(R.id.tv_equipment_item_single_name).text = equipment.title

                ImageLoader.load(singleView.findViewById<SimpleDraweeView>(R.id.sdv_equipment_item_single_image), equipment.image)

                itemView.findViewById<LinearLayout>(R.id.ll_equipment_export_item).addView(singleView)
            }
            generateView.findViewById<LinearLayout>(R.id.ll_equipment_export_list).addView(itemView)
        }

        // Measuring here, before the view is attached, gives it a real width and height even if
        // the scroll view has not laid it out yet; loadBitmapFromView depends on those sizes.
        layoutView(generateView)
        findViewById<ScrollView>(R.id.sv_equipment_list_preview).addView(generateView)
    }

    private fun getCategoryName(type: String): String {
        // Only these six lowercase keys map to localized labels; any other value, including a
        // different case, falls through to an empty string.
        return when (type) {
            "lens" -> {
                resources.getString(R.string.text_lens)
            }
            "camera" -> {
                resources.getString(R.string.text_camera)
            }
            "light" -> {
                resources.getString(R.string.text_light)
            }
            "tools" -> {
                resources.getString(R.string.text_tools)
            }
            "storage" -> {
                resources.getString(R.string.text_storage)
            }
            "others" -> {
                resources.getString(R.string.text_others)
            }
            else -> {
                ""
            }
        }
    }


    private fun layoutView(v: View) {
        // This first layout gives the detached view a provisional 1080 by 100 frame; the call
        // after measure replaces it.
        v.layout(0, 0, 1080, 100)
//宽度精确为1080，高度不限
        v.measure(
            View.MeasureSpec.makeMeasureSpec(
                1080,
                View.MeasureSpec.EXACTLY
            ), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.UNSPECIFIED)
        )
        // The final frame takes the measured size; for example, content measuring 2400 pixels tall
        // yields a 1080 by 2400 frame.
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight())
    }

    private fun loadBitmapFromView(v: View): Bitmap {
        // createBitmap rejects a zero width or height, so the view must have been laid out first,
        // as layoutView does.
        val width = v.width
        val height = v.height
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Filling with white first makes any transparent parts of the layout come out white in the
        // saved image.
        canvas.drawColor(Color.WHITE)
        v.layout(0, 0, width, height)
        v.draw(canvas)
        return bitmap
    }

    companion object {
        /**
         * Entry point for this screen; passes the bean as a Serializable extra under the key init
         * reads back.
         */
        fun start(activity: Activity, bean: EquipmentPreviewBean) {
            val i = Intent(activity, EquipmentListPreviewActivity::class.java)
            i.putExtra(Constants.INTENT_EQUIPMENT_LIST, bean)
            activity.startActivity(i)
        }
    }
}

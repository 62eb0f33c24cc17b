/*
 * Previews a captured photo in two export layouts, a display card and a share card with a QR code,
 * and saves the chosen one as an image. onCreate decodes the photo named by the passed bean and
 * inflates both layouts outside the window. processImage then crops and downsizes the photo in the
 * background, and processView lays each layout out at a fixed pixel size and copies a snapshot
 * into the on-screen result images. Editing the title or toggling the location switch rebuilds
 * both layouts from the shared fields and renders them again. Export saves a new snapshot of
 * whichever layout the radio buttons selected.
 */
package com.talnolin.toolbox.evf

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.talnolin.toolbox.base.BaseActivity
import app.lut.common.view.setGone
import app.lut.common.view.setShown
import com.common.base.utils.DateUtils
import com.common.base.utils.ImageStore
import com.common.base.utils.ToastUtils

import com.talnolin.model.Constants
import com.talnolin.model.bean.EvfPreviewBean
import com.talnolin.toolbox.R
import com.talnolin.toolbox.analytics.AnalyticsManager
import com.uuzuche.lib_zxing.activity.CodeUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class EVFPreviewActivity : BaseActivity(), CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private lateinit var evfPreviewBean: EvfPreviewBean
    /**
     * Starts as the full decoded file. Once processImage delivers, it is replaced by the cropped,
     * downsized result, and any render after that reuses it.
     */
    private lateinit var photoBitmap: Bitmap
    private lateinit var inputDialog: AlertDialog
    private var shareQrBitmap: Bitmap? = null
    /**
     * Detached inflated layouts that each generate call replaces. They stay null until the first
     * generateShowPreview or generateSharePreview, so every !! on them relies on onCreate having
     * built them first.
     */
    private var showView: View? = null
    private var qrView: View? = null
    private val compositeDisposable = CompositeDisposable()

    private var title = "Brightfield"
    /**
     * Set once in initView to the time the screen opened, so every rebuild of the previews shows
     * this same timestamp.
     */
    private var date = ""

    /**
     * When false, both layouts hide the location details and the share card shows a fixed logo
     * where the QR code would be.
     */
    private var needLocation = true
    /**
     * Empty until a radio button is checked, then "show" or "qr". Export refuses to run while it
     * is empty.
     */
    private var exportMode = ""

    /**
     * Scales to a height of 906 pixels, the same height processView uses for the show layout. The
     * width is 906 / scale, which keeps the height-to-width ratio that preProcessImage set; with
     * scale 0.75 the result is 1208 x 906.
     */
    private fun compressBitmap(scale: Double, bitmap: Bitmap): Bitmap {
        return Bitmap.createScaledBitmap(
            bitmap,
            (906 / scale).toInt(),
            906,
            false
        )
    }

    /**
     * Keeps a centred region that is focus times each side. For example, with focus 0.5 on a 600 x
     * 450 bitmap, start is 0.25, so the crop begins at (150, 112) and is 300 x 225. A focus of 1
     * keeps the whole bitmap.
     */
    private fun focusCropImage(focus: Double, bitmap: Bitmap): Bitmap {
        val start = (1 - focus) / 2
        return Bitmap.createBitmap(
            bitmap,
            (bitmap.width * start).toInt(),
            (bitmap.height * start).toInt(),
            (bitmap.width * focus).toInt(),
            (bitmap.height * focus).toInt()
        )
    }

    // Map marker link for the photo's location, encoded into the share QR code
    private fun generateQrCodeString(): String {
        // Longitude comes before latitude in the position parameter. The location description is
        // URI-encoded so that spaces or & cannot break the query.
        return "http://uri.amap.com/marker?position=" +
                "${evfPreviewBean.longitude}," +
                "${evfPreviewBean.latitude}" +
                "&name=${Uri.encode(evfPreviewBean.locationDesc)}&src=BrightfieldKit&callnative=1"
    }

    /**
     * Inflates a new detached share layout and fills it from title, date and the bean. Nothing is
     * visible until processView lays this new view out and snapshots it.
     */
    private fun generateSharePreview() {
        qrView = LayoutInflater.from(this).inflate(R.layout.layout_evf_export_qr, null, false)
        val titleView: TextView = qrView!!.findViewById(R.id.tv_evf_export_qr_title)
        titleView.text = title

        val dateView: TextView = qrView!!.findViewById(R.id.tv_evf_export_qr_date)
        dateView.text = date

        val focusView: TextView = qrView!!.findViewById(R.id.tv_evf_export_qr_focus)
        focusView.text = evfPreviewBean.focus

        if (!needLocation) {
            val logoView: ImageView = qrView!!.findViewById(R.id.iv_evf_export_qr_logo)
            logoView.setGone()
            val descView: TextView = qrView!!.findViewById(R.id.tv_evf_export_qr_desc)
            descView.setGone()
            val codeView: ImageView = qrView!!.findViewById(R.id.iv_evf_export_qr_code)
            codeView.setImageResource(R.drawable.ic_evf_export_qr_logo_big)
        } else {
            // Only this branch builds a QR bitmap. The previous one is recycled before it is
            // replaced, because the layout that held it has just been discarded.
            shareQrBitmap?.recycle()
            shareQrBitmap = CodeUtils.createImage(generateQrCodeString(), 144, 144, null)
            val qrCodeView: ImageView = qrView!!.findViewById(R.id.iv_evf_export_qr_code)
            qrCodeView.setImageBitmap(shareQrBitmap)

            val logoView: ImageView = qrView!!.findViewById(R.id.iv_evf_export_qr_logo)
            logoView.setShown()
            val descView: TextView = qrView!!.findViewById(R.id.tv_evf_export_qr_desc)
            descView.setShown()
        }
    }

    /**
     * Inflates a new detached show layout and replaces showView. Like the share layout, it needs
     * processView before it appears on screen.
     */
    private fun generateShowPreview() {
        showView = LayoutInflater.from(this).inflate(R.layout.layout_evf_export_show, null, false)

        val titleView: TextView = showView!!.findViewById(R.id.tv_evf_export_title)
        titleView.text = title

        val dateView: TextView = showView!!.findViewById(R.id.tv_evf_export_date)
        dateView.text = date

        val dateBigView: TextView = showView!!.findViewById(R.id.tv_evf_export_date_big)
        dateBigView.text = date

        val focusView: TextView = showView!!.findViewById(R.id.tv_evf_export_focus)
        focusView.text = evfPreviewBean.focus

        val locationDescView: TextView = showView!!.findViewById(R.id.tv_evf_lon)
        locationDescView.text = evfPreviewBean.locationDesc

        // Without location, the small date and the location line and icon are hidden and the large
        // date takes their place. With location, the reverse applies.
        if (!needLocation) {
            showView!!.findViewById<TextView>(R.id.tv_evf_export_date).setGone()
            showView!!.findViewById<TextView>(R.id.tv_evf_export_date_big).setShown()
            showView!!.findViewById<TextView>(R.id.tv_evf_lon).setGone()
            showView!!.findViewById<ImageView>(R.id.iv_evf_location_icon).setGone()
        } else {
            showView!!.findViewById<TextView>(R.id.tv_evf_export_date).setShown()
            showView!!.findViewById<TextView>(R.id.tv_evf_export_date_big).setGone()
            showView!!.findViewById<TextView>(R.id.tv_evf_lon).setShown()
            showView!!.findViewById<ImageView>(R.id.iv_evf_location_icon).setShown()
        }
    }

    /**
     * Builds the title dialog once. Saving updates the title, then rebuilds and renders both
     * previews from whatever photoBitmap holds at that moment.
     */
    private fun initEditTitleDialog() {
        val editText = EditText(this)
        inputDialog = AlertDialog.Builder(this)
            .setTitle(resources.getString(R.string.text_evf_title))
            .setView(editText)
            .setPositiveButton(resources.getString(R.string.text_save)) { dialog, _ ->
                title = editText.text.toString()
                val titleView: TextView = findViewById(R.id.tv_evf_preview_title_edit)
                titleView.text = title
                // Both layouts show the title, so both must be regenerated before processView
                // snapshots them.
                generateShowPreview()
                generateSharePreview()
                processView(photoBitmap, showView!!, qrView!!)
                dialog.dismiss()
            }
            .setNegativeButton(resources.getString(R.string.text_cancel), DismissDialogListener)
            .create()
    }

    /**
     * Must run before the generate calls in onCreate, because they read date. It also initializes
     * inputDialog before any click can show it.
     */
    private fun initView() {
        date = DateUtils.getCurrentFormatStr("yyyy年MM月dd日 HH:mm:ss")
        initEditTitleDialog()
        val titleView: TextView = findViewById(R.id.tv_evf_preview_title_edit)
        titleView.text = title
        findViewById<ImageView>(R.id.iv_evf_preview_back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_evf_preview_title_edit).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_evf_export).setOnClickListener(this)
        val saveLocationSwitch: Switch = findViewById(R.id.s_evf_preview_save_location)
        saveLocationSwitch.setOnCheckedChangeListener(this)
        findViewById<RadioButton>(R.id.rb_evf_preview_mode_show).setOnCheckedChangeListener(this)
        findViewById<RadioButton>(R.id.rb_evf_preview_mode_qr).setOnCheckedChangeListener(this)
    }

    /**
     * The views are inflated without a parent, so nothing measures them. The width is forced
     * exactly, the height is capped by the AT_MOST spec, and the view is then laid out at its
     * measured size. Its width and height stay 0 until this has run, which loadBitmapFromView
     * depends on.
     */
    private fun layoutView(v: View, width: Int, height: Int) {
        val widthMeasureSpec: Int
        val heightMeasureSpec: Int

        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST)

        v.layout(0, 0, width, height)
        v.measure(widthMeasureSpec, heightMeasureSpec)
        v.layout(0, 0, v.measuredWidth, v.measuredHeight)
    }

    /**
     * Snapshots a view at its current laid-out size, so layoutView must have run first. A zero
     * width or height would make createBitmap throw.
     */
    private fun loadBitmapFromView(v: View): Bitmap {
        val b = Bitmap.createBitmap(
            v.width, v.height, Bitmap.Config.ARGB_8888
        )
        val c = Canvas(b)
        // White fill first, so transparent parts of the layout become white in the snapshot and
        // the saved image.
        c.drawColor(Color.WHITE)

        v.layout(0, 0, v.width, v.height)
        v.draw(c)

        return b
    }

    /**
     * Keeps the top rows so that the kept height is width × scale. For example, a 1200-wide photo
     * with scale 0.75 keeps 900 rows. Bitmap.createBitmap throws if width × scale exceeds the
     * photo's height.
     */
    private fun preProcessImage(bitmap: Bitmap, scale: Double): Bitmap {
        val keptHeight = bitmap.width.toDouble() * scale
        return Bitmap.createBitmap(
            bitmap,
            0,
            0,
            bitmap.width,
            keptHeight.toInt()
        )
    }

    /**
     * Crops and downsizes on the io scheduler, then hands the result to the main thread, which
     * draws it into the preview views current at that time.
     */
    private fun processImage(showView: View, shareView: View) {
        val subject =
            Observable.create<Bitmap> { emitter ->
                val displayBitmap =
                    preProcessImage(
                        photoBitmap,
                        evfPreviewBean.scale
                    )
                val croppedBitmap =
                    focusCropImage(
                        evfPreviewBean.focusScale,
                        displayBitmap
                    )

                emitter.onNext(
                    compressBitmap(
                        evfPreviewBean.scale,
                        croppedBitmap
                    )
                )

                // The intermediates are recycled only after the compressed bitmap has been
                // emitted; the compressed bitmap is the one the main thread receives.
                displayBitmap.recycle()
                croppedBitmap.recycle()
            }
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        // Replaces photoBitmap with the processed image and renders it into the layouts stored in
        // the fields at the moment the result arrives. This is why a title edit made before then
        // still ends up showing the cropped photo.
        val disposable = subject.subscribeBy(onError = PrintStackTraceAction, onNext = { result ->
            photoBitmap = result
            processView(photoBitmap, this.showView!!, qrView!!)
        })
        // Collected here so that onDestroy can cancel delivery if the activity closes first.
        disposable.addTo(compositeDisposable)
    }


    /**
     * Puts the same bitmap into both layouts, lays them out at 1440 x 906 and 720 x 672, and shows
     * a snapshot of each. The live layouts stay detached, and only the snapshots appear on screen.
     */
    private fun processView(bitmap: Bitmap, showView: View, shareView: View) {
        val sourceShowImage: ImageView = showView.findViewById(R.id.iv_evf_export_show_photo)
        sourceShowImage.setImageBitmap(bitmap)

        val sourceShareImage: ImageView = shareView.findViewById(R.id.iv_evf_export_qr_photo)
        sourceShareImage.setImageBitmap(bitmap)

        layoutView(showView, 1440, 906)
        layoutView(shareView, 720, 672)

        val resultImage: ImageView = findViewById(R.id.iv_evf_preview_show_result)
        resultImage.setImageBitmap(loadBitmapFromView(showView))

        val resultQRImage: ImageView = findViewById(R.id.iv_evf_preview_qr_result)
        resultQRImage.setImageBitmap(loadBitmapFromView(shareView))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // The switch rebuilds both layouts, because the location setting changes their visibility
        // and the QR content.
        when (buttonView?.id) {
            R.id.s_evf_preview_save_location -> {
                needLocation = isChecked
                // An OutOfMemoryError while rebuilding is swallowed, and the result images keep
                // showing their previous snapshots.
                try {
                    generateShowPreview()
                    generateSharePreview()
                    processView(photoBitmap, showView!!, qrView!!)
                } catch (e: OutOfMemoryError) {
                }
            }
            R.id.rb_evf_preview_mode_show -> {
                // The radio buttons are kept exclusive by hand. Unchecking the other one calls
                // back here with isChecked false, which this branch ignores, so there is no loop.
                if (isChecked) {
                    exportMode = "show"
                    findViewById<RadioButton>(R.id.rb_evf_preview_mode_qr).isChecked = false
                }
            }
            R.id.rb_evf_preview_mode_qr -> {
                if (isChecked) {
                    exportMode = "qr"
                    findViewById<RadioButton>(R.id.rb_evf_preview_mode_show).isChecked = false
                }
            }
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ll_evf_preview_title_edit -> {
                inputDialog.show()
            }
            R.id.iv_evf_preview_back -> finish()
            R.id.iv_evf_export -> {
                // Shows a toast and stops when no export style has been picked.
                if (exportMode.isEmpty()) {
                    ToastUtils.showToast("请选择导出样式")
                    return
                }

                // Takes a new snapshot of the selected layout and saves it off the main thread.
                // The result toast is shown on the main thread, and a successful save closes the
                // screen.
                val subscription: Disposable =
                    Observable.create<Boolean> { emitter ->
                        val exportView: View = if (exportMode == "qr") {
                            qrView!!
                        } else {
                            showView!!
                        }
                        emitter.onNext(
                            ImageStore.saveImage(
                                this,
                                "evf",
                                loadBitmapFromView(exportView)
                            )
                        )
                    }
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            if (it) {
                                ToastUtils.showToast(resources.getString(R.string.text_image_save_to_gallery_can_share))
                                finish()
                            } else {
                                ToastUtils.showToast(resources.getString(R.string.text_image_save_failed))
                            }
                        }
                subscription.addTo(compositeDisposable)
                // Recorded when the save starts, whatever its outcome.
                AnalyticsManager.getInstance().trackEvent(Constants.EVENT_ACTION_EXPORT_EVF)
            }
        }
    }

    /**
     * The order matters. initView sets date, the generate calls create showView and qrView, and
     * only then can processImage dereference them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_evf_preview)
        AnalyticsManager.getInstance().trackEvent(Constants.EVENT_ACTION_PREVIEW_EVF)
        // Launching without this extra makes the cast fail; start() is what supplies it.
        evfPreviewBean = intent.getSerializableExtra(Constants.INTENT_EVF_PREVIEW) as EvfPreviewBean
        photoBitmap = BitmapFactory.decodeFile(evfPreviewBean.photoPath)
        initView()
        generateShowPreview()
        generateSharePreview()
        processImage(showView!!, qrView!!)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels pending photo processing and saves, so their callbacks never touch a destroyed
        // activity.
        compositeDisposable.dispose()
    }

    companion object {
        /**
         * Passes the bean as an Intent extra under the key that onCreate reads back.
         */
        fun start(activity: AppCompatActivity, data: EvfPreviewBean) {
            val i = Intent(activity, EVFPreviewActivity::class.java)
            i.putExtra(Constants.INTENT_EVF_PREVIEW, data)
            activity.startActivity(i)
        }
    }
}

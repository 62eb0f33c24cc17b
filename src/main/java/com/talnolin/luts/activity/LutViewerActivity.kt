/*
 * Shows a three-column grid of backend LUTs, the user's own .cube LUTs and an add row, and renders
 * the chosen lookup over a photo with GPUImage. Row choices arrive as EventBus events of the types
 * UserInfo, UserBase and TokenHolder, handled on the main thread while the activity is registered
 * between onCreate and onDestroy. Every network call goes through load, which subscribes on the io
 * scheduler, delivers on the main thread and is cancelled in onDestroy. Backend LUTs arrive as
 * lookup images, while own files are parsed by CubeLutParser and drawn into a lookup bitmap; both
 * end in applyLookup. Own LUTs are copied into files/luts, and their names are kept as a JSON list
 * in SharedPrefs.
 */
package com.talnolin.luts.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.lut.AppConstants
import app.lut.api.CreateOrderApiProvider
import app.lut.api.LutApiProvider
import app.lut.cube.CubeLutParser
import app.lut.filter.TwoInputFilter
import app.lut.pay.PayOrder
import app.lut.ui.binder.EventItemBinder
import app.lut.ui.binder.MediaItemBinder
import app.lut.user.TokenHolder
import app.lut.user.UserBase
import app.lut.user.UserInfo
import app.net.JsonUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.common.base.utils.SharedPrefs
import com.common.base.utils.ToastUtils
import com.common.base.utils.WebNavigator
import com.google.gson.reflect.TypeToken
import com.talnolin.model.Constants
import com.talnolin.model.bean.LutListItemBean
import com.talnolin.model.request.CreateOrderReq
import com.talnolin.model.request.LutListReq
import com.talnolin.toolbox.R
import com.talnolin.toolbox.base.BaseActivity
import com.talnolin.toolbox.widget.SkuStatusDialog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter
import linker.types.TypeListAdapter
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

// Lists the backend's LUTs and the user's own .cube LUTs and applies the chosen one to a photo.
class LutViewerActivity : BaseActivity() {
    private val disposables = CompositeDisposable()
    private val adapter = TypeListAdapter()
    private lateinit var gpuImage: GPUImage
    /**
     * The stock lookup shader with intensity turned into a constant 1.0, so the filter has no
     * intensity uniform left to set; applyLookup hands it the lookup bitmap.
     */
    val filter = TwoInputFilter(
        GPUImageLookupFilter.LOOKUP_FRAGMENT_SHADER.replace("uniform lowp float intensity;", "const lowp float intensity = 1.0;")
    )
    /**
     * Only page 1 is requested; until it arrives, showList draws just the own LUTs and the add
     * row.
     */
    private var luts: List<LutListItemBean> = emptyList()
    /**
     * Once set, choosing a backend LUT no longer replaces the preview with that LUT's demo image.
     */
    private var photoPicked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lut_viewer)
        // The application context keeps GPUImage from holding on to this activity.
        gpuImage = GPUImage(applicationContext)
        gpuImage.setGLSurfaceView(findViewById(R.id.gl_lut_preview))
        findViewById<View>(R.id.btn_lut_pick_image).setOnClickListener {
            pick("image/*", Constants.REQUEST_CODE_LUT_IMAGE_SELECT)
        }
        adapter.register(PayOrder::class.java).createLinkerWithDefs(MediaItemBinder(), EventItemBinder())
            .setClassProvider { _, data -> if (data?.goodsId == null) EventItemBinder::class else MediaItemBinder::class }
        val list = findViewById<RecyclerView>(R.id.rv_lut_list)
        list.layoutManager = GridLayoutManager(this, 3)
        list.adapter = adapter
        EventBus.getDefault().register(this)
        // Drawn at once from local state, then drawn again when the list request succeeds.
        showList()
        load(LutApiProvider.getLutService().fetchLutList(LutListReq().apply { page = 1 })) {
            luts = it.lutList ?: emptyList()
            showList()
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        disposables.dispose()
        super.onDestroy()
    }

    private fun showList() {
        val rows = ArrayList<Any>()
        luts.mapTo(rows) { row("${it.lutId}", it.lutName, AppConstants.pngType).apply { payUrl = it.demoImage; payInfo = it.payInfo } }
        // Own rows use the file's full path under lutDir as their id and the bare file name as
        // their name.
        ownLuts().mapTo(rows) { row(File(lutDir(), it).path, it, AppConstants.cubeType).apply { isPaying = true } }
        // The add row: a PayOrder without goodsId, bound to EventItemBinder.
        rows.add(PayOrder())
        adapter.items = rows
        adapter.notifyDataSetChanged()
    }

    private fun row(id: String, name: String?, type: String) =
        PayOrder().apply { orderId = id; payChannel = name; goodsId = type }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLutChosen(event: UserInfo) {
        // phone holds the row kind and avatarUrl the id: a file path for a cube LUT, or the lutId
        // as text for a backend one.
        if (event.phone == AppConstants.cubeType) {
            // When the parser returns null, the preview is left unchanged.
            CubeLutParser.loadCubeFromFile(File(event.avatarUrl))?.let { applyLookup(it.toLookupBitmap()) }
            return
        }
        // An id not in the current list, for example before the list has loaded, ends the handler.
        val lut = luts.firstOrNull { it.lutId.toString() == event.avatarUrl } ?: return
        // Without isVip the LUT downloads at once; otherwise the server's permission answer picks
        // between downloading and the buy dialog for the SKU in userName.
        if (!event.isVip) return download(lut)
        load(LutApiProvider.getLutService().fetchLutPermission()) {
            if (it.isPermission) download(lut) else showSku(event.userName)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddLut(event: UserBase) = pick("*/*", Constants.REQUEST_CODE_LUT_FILE_SELECT)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeleteLut(event: TokenHolder) {
        // Only the saved name list changes; a token that is not in it leaves the list as it was.
        saveOwnLuts(ownLuts().apply { remove(event.token) })
        showList()
    }

    private fun showSku(skuId: String?) {
        val dialog = SkuStatusDialog(this)
        dialog.setDesc(getString(R.string.lut_sku_unpaid)).setAction(getString(R.string.lut_sku_buy), R.drawable.ic_btn_action) {
            // Unpaid until paid on its page; the next choice asks for the permission again.
            load(CreateOrderApiProvider.getCreateOrderService().createOrder(CreateOrderReq().apply { this.skuId = skuId })) {
                dialog.dismiss()
                WebNavigator.openUrl(it.payUrl)
            }
        }.show()
    }

    private fun download(lut: LutListItemBean) {
        val api = LutApiProvider.getLutService()
        // The two downloads run independently and may finish in either order, since each one only
        // sets its own part of the GPUImage state.
        if (!photoPicked) load(api.downloadLut(lut.demoImage).map { decode(it) }) { gpuImage.setImage(it) }
        load(api.downloadLut(lut.lutImage).map { decode(it) }) { applyLookup(it) }
    }

    /**
     * use closes the response body even if decoding throws.
     */
    private fun decode(body: ResponseBody): Bitmap = body.use { BitmapFactory.decodeStream(it.byteStream()) }

    // Setting the filter again re-initialises it on the GL thread, which uploads the new lookup.
    private fun applyLookup(lookup: Bitmap) {
        filter.setBitmap(lookup)
        gpuImage.setFilter(filter)
    }

    private fun pick(type: String, requestCode: Int) =
        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType(type), requestCode)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled picker, or a result without a URI, changes nothing.
        if (resultCode != RESULT_OK || uri == null) return
        if (requestCode == Constants.REQUEST_CODE_LUT_IMAGE_SELECT) {
            photoPicked = true
            gpuImage.setImage(uri)
        } else if (requestCode == Constants.REQUEST_CODE_LUT_FILE_SELECT) {
            addLut(uri)
        }
    }

    private fun addLut(uri: Uri) {
        // Uses the provider's display name as the file name and falls back to the URI's last path
        // segment; with neither, nothing is added.
        val name = contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null } ?: uri.lastPathSegment ?: return
        val file = File(lutDir(), name)
        // Copying before validating lets the parser read the very file that will be listed; a file
        // with the same name is overwritten.
        contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
        // A file that does not parse is deleted again, and the saved list is left untouched.
        if (CubeLutParser.loadCubeFromFile(file) == null) {
            file.delete()
            ToastUtils.show(getString(R.string.lut_cube_invalid))
            return
        }
        // The name is stored once, so re-adding a file with the same name replaces the file but
        // still shows one row.
        saveOwnLuts(ownLuts().apply { if (!contains(name)) add(name) })
        showList()
    }

    /**
     * Called for every path, so the directory exists before any copy into it.
     */
    private fun lutDir() = File(filesDir, "luts").apply { mkdirs() }

    /**
     * An empty stored string becomes a new empty list instead of being parsed; each call returns a
     * fresh list, which callers edit and then pass to saveOwnLuts.
     */
    private fun ownLuts(): MutableList<String> = SharedPrefs.getString(AppConstants.sharedPrefsListKey)
        .takeIf { it.isNotEmpty() }?.let { JsonUtils.fromJson(it, object : TypeToken<MutableList<String>>() {}) } ?: ArrayList()

    private fun saveOwnLuts(names: List<String>) = SharedPrefs.put(AppConstants.sharedPrefsListKey, JsonUtils.toJson(names))

    /**
     * Errors only show a toast; adding to disposables lets onDestroy cancel outstanding requests
     * so no callback reaches a destroyed activity.
     */
    private fun <T : Any> load(source: Observable<T>, onNext: (T) -> Unit) {
        source.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = { ToastUtils.show(getString(R.string.lut_network_error)) }, onNext = onNext)
            .addTo(disposables)
    }

    companion object {
        fun start(activity: AppCompatActivity) {
            // Starts this screen by its ARouter path rather than through an explicit Intent.
            ARouter.getInstance().build("/lut/viewer").navigation(activity)
        }
    }
}

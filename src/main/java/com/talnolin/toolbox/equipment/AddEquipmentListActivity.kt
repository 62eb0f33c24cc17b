/*
 * Lets the user create a new equipment entry or edit an existing one, made of a name, a category
 * and an image. The image is taken with the camera or picked from the gallery, then passed to a
 * crop activity. The cropped result is decoded and written as a JPEG into the app's temp folder,
 * then uploaded, and the returned URL is stored in imageUrl. The submit button sends imageUrl, the
 * trimmed name and the category code through EquipmentServices, and on success sets RESULT_OK and
 * finishes. The dialogs, temp paths and request codes tie these steps together through shared
 * fields, so init must run before any listener fires.
 */
package com.talnolin.toolbox.equipment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.common.base.utils.ImageLoader
import com.common.base.utils.PermissionUtils
import com.common.base.utils.ToastUtils
import com.common.base.utils.UserUtils
import com.talnolin.model.Constants
import com.talnolin.toolbox.R
import com.talnolin.toolbox.api.EquipmentServices
import com.talnolin.toolbox.base.BaseActivity2
import com.talnolin.toolbox.request.AddEquipmentReq
import com.talnolin.toolbox.request.EditEquipmentReq
import com.talnolin.toolbox.upload.OssUploader
import com.talnolin.toolbox.upload.UploadCallback
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_add_equipment_list.*
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class AddEquipmentListActivity : BaseActivity2() {
    /**
     * Set by cropRawPhoto to the file the crop activity should write, and read back when the
     * REQUEST_CODE_IMAGE_CROP result arrives.
     */
    private var mUriPath: Uri? = null
    private var mExtStorageDir: String? = null
    /**
     * In edit mode this starts as the existing image and is replaced in the upload's onSuccess. In
     * add mode it stays null until an upload succeeds, and it is sent as it stands.
     */
    private var imageUrl:String? = null
    /**
     * Holds a category code such as "lens", never the localized label. It is set from the edit
     * bean or from the category dialog.
     */
    private var type: String? = null
    private var isEditMode = false
    private var editEquipmentReq: EditEquipmentReq? = null
    override fun getLayoutId(): Int = R.layout.activity_add_equipment_list

    companion object {
        /**
         * 裁剪后图片的宽(X)和高(Y),480 X 480的正方形。
         */
        private var cropOutputX = 480
        /**
         * Passed to the crop intent as outputX and outputY.
         */
        private var cropOutputY = 480

        /**
         * 以添加模式打开
         */
        fun startAdd(activity: Activity) {
            val intent = Intent(activity, AddEquipmentListActivity::class.java)
            // init reads this extra with a default of false, so an Intent without it also opens in
            // add mode.
            intent.putExtra(Constants.INTENT_EQUIPMENT_MODE, false)
            activity.startActivityForResult(intent, Constants.REQUEST_CODE_ADD_EQUIPMENT)
        }

        /**
         * 以修改模式打开，并传入要修改的器材
         */
        fun startEdit(activity: Activity, editBean: EditEquipmentReq) {
            val intent = Intent(activity, AddEquipmentListActivity::class.java)
            intent.putExtra(Constants.INTENT_EQUIPMENT_MODE, true)
            // Travels as a Serializable and is read back in init with getSerializableExtra.
            intent.putExtra(Constants.INTENT_EDIT_EQUIPMENT_BEAN, editBean)
            activity.startActivityForResult(intent, Constants.REQUEST_CODE_ADD_EQUIPMENT)
        }
    }


    override fun init() {
        // 获取传递过来的编辑模式，如果当前传为false，则为添加模式
        isEditMode = intent.getBooleanExtra(Constants.INTENT_EQUIPMENT_MODE, false)
        // 如果当前为修改模式
        if (isEditMode) {
            // 获取传递过来的数据Bean,并显示到页面上
            editEquipmentReq = intent.getSerializableExtra(Constants.INTENT_EDIT_EQUIPMENT_BEAN) as EditEquipmentReq
            // getCategoryName turns the stored code into a label, and an unknown or null code
            // shows empty text.
            et_add_equipment_name.setText(editEquipmentReq?.title)
            tv_add_equipment_category.text = getCategoryName(editEquipmentReq?.category)
            ImageLoader.load(iv_equipment_image, editEquipmentReq?.image)
            btn_do_add_equipment.text = "修改"
            supportActionBar?.title = "修改器材"
            // Seeding imageUrl and type means that saving without picking a new image or category
            // resends the existing values.
            imageUrl = editEquipmentReq?.image
            type = editEquipmentReq?.category
        }
        // Both paths point at the same temp folder under the app-specific external files
        // directory. The camera file, the cropped output and the re-encoded upload file all live
        // there.
        captureSavePath = "${getExternalFilesDir("")?.absolutePath}/temp"
        mExtStorageDir = "${getExternalFilesDir("")?.absolutePath}/temp"
        // The order here must match the indices in initCategoryDialog (0 lens through 5 others),
        // or the shown label and the stored code drift apart.
        categoryList = arrayOf(
            resources.getString(R.string.text_lens),
            resources.getString(R.string.text_camera),
            resources.getString(R.string.text_light),
            resources.getString(R.string.text_storage),
            resources.getString(R.string.text_tools),
            resources.getString(R.string.text_others)
        )
        // Called only after categoryList is assigned, because initCategoryDialog reads it.
        initCategoryDialog()
        initImageTypeDialog()


        // The picker dialog is shown only from the permission callback's onGranted, so a denial
        // leaves the tap with no visible effect.
        iv_equipment_image.setOnClickListener {
            checkPermission()
        }

        btn_do_add_equipment.setOnClickListener {
            // 如果是修改模式点击之后走修改数据流程
            if (isEditMode) {
                doEditEquipment()
            } else {
                // 如果非修改模式，则正常添加
                doAddEquipment()
            }
        }
        // 设置器材类型
        tv_add_equipment_category.setOnClickListener {
            categoryDialog.show()
        }
    }

    private lateinit var imageTypeDialog:AlertDialog

    private lateinit var categoryList:Array<String>

    private lateinit var categoryDialog: AlertDialog
    /**
     * Computed once when the activity object is constructed, as folder_uid_timestamp.jpg. Every
     * capture and every saved crop in this instance therefore reuses the same local file name and
     * overwrites the previous one.
     */
    private val chooseFileName: String = "${OssUploader.equipmentFolder}_${UserUtils.getUserInfo().uid}_${System.currentTimeMillis()}.jpg"
    private lateinit var captureSavePath:String

    /**
     * 权限检查相关检查
     */
    private fun checkPermission() {
        // onRationale and onDenied are empty, so only a grant of all three permissions leads
        // anywhere.
        requestPermission(
            resources.getString(R.string.text_attention),
            resources.getString(R.string.text_camera_request),
            object : PermissionUtils.PermissionCallback {
                override fun onRationale() {

                }

                override fun onGranted() {
                    imageTypeDialog.show()
                }

                override fun onDenied(permissionDenied: PermissionUtils.PermissionDenied?) {
                }
            },
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
    }

    private fun initCategoryDialog(){
        categoryDialog = AlertDialog.Builder(this)
            .setItems(categoryList){
                    dialogInterface: DialogInterface?, i: Int ->

                when(i) {
                    0 -> {
                        type = "lens"
                    }
                    1 -> {
                        type = "camera"
                    }
                    2 -> {
                        type = "light"
                    }
                    3 -> {
                        type = "storage"
                    }
                    4 -> {
                        type = "tools"
                    }
                    5 -> {
                        type = "others"
                    }
                }
                tv_add_equipment_category.text = categoryList[i]
                dialogInterface?.dismiss()
            }
            .create()
    }

    private fun initImageTypeDialog() {

        val imageType = arrayOf(
            resources.getString(R.string.text_take_photo),
            resources.getString(R.string.text_gallery)
        )

        imageTypeDialog = AlertDialog.Builder(this)
            .setItems(imageType){
                dialogInterface: DialogInterface?, i: Int ->
                when(i) {
                    // Index 0 is take photo and 1 is gallery, in the order of the imageType array.
                    0 -> {
                        dialogInterface?.dismiss()
                        openCamera()

                    }
                    1 -> {
                        dialogInterface?.dismiss()
                        openGallery()
                    }
                }
            }
            .create()
    }

    /**
     * 打开相机
     */
    private fun openCamera(){
        val savePath= File(captureSavePath)
        if (!savePath.exists()) {
            // The camera app writes straight into this folder, so it has to exist first.
            savePath.mkdirs()
        }
        val pictureFile = File(captureSavePath, chooseFileName)

        var intent : Intent
        var uri : Uri

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {        //如果在Android7.0以上,使用FileProvider获取Uri
            intent= Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            uri = FileProvider.getUriForFile(
                this,
                packageName + ".fileprovider",
                pictureFile)
        } else {    //否则使用Uri.fromFile(file)方法获取Uri
            intent= Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            uri= Uri.fromFile(pictureFile)
        }
        // With EXTRA_OUTPUT the camera writes the full image to pictureFile and returns no data.
        // onActivityResult therefore rebuilds this same path instead of reading the Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        startActivityForResult(intent, Constants.REQUEST_CODE_IMAGE_CAPTURE)
    }

    /**
     * 打开相册
     */
    private fun openGallery(){
        // The result's data is a content URI of the chosen image, which is handed straight to
        // cropRawPhoto.
        val intent= Intent(Intent.ACTION_PICK, null)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(intent, Constants.REQUEST_CODE_IMAGE_GALLERY)
    }

    /**
     * 剪裁(Crop)拍摄或选取的原始图片.
     */
    private fun cropRawPhoto(uri: Uri?){
        val intent= Intent("com.android.camera.action.CROP")
        intent.setDataAndType(uri, "image/*")
        intent.putExtra("crop", "true")        //可剪裁
        // An aspect of 1:1 with a 480 by 480 output asks for a square image.
        intent.putExtra("aspectX", 1)        //X方向的比例
        intent.putExtra("aspectY", 1)
        intent.putExtra("outputX", cropOutputX)        //剪裁图片的宽高
        intent.putExtra("outputY", cropOutputY)
        intent.putExtra("return-data", true)

        // A fresh timestamped name per crop, remembered in mUriPath so the result handler can open
        // it.
        val cropFileName = "temp-" + System.currentTimeMillis() + ".jpg"
        mUriPath = Uri.parse("file://" + File(mExtStorageDir, cropFileName).absolutePath)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUriPath)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        // This replaces the earlier return-data true for the same key, so the cropper is asked to
        // write to EXTRA_OUTPUT rather than return a bitmap in the Intent.
        intent.putExtra("return-data", false)
        startActivityForResult(intent, Constants.REQUEST_CODE_IMAGE_CROP)
    }

    /**
     * 添加新的设备信息
     */
    @SuppressLint("CheckResult")
    private fun doAddEquipment() {
        // The upload is asynchronous, so submitting before onSuccess fires sends whatever imageUrl
        // held before.
        val addEquipmentBean = AddEquipmentReq()
        addEquipmentBean.image = imageUrl
        addEquipmentBean.title = et_add_equipment_name.text.toString().trim()
        addEquipmentBean.category = type
        // Work runs on the io scheduler and results arrive on the main thread. onError shows a
        // toast only for IOException, and other errors leave the screen unchanged. onNext reports
        // RESULT_OK to the caller and closes the screen.
        EquipmentServices.getInstance().addEquipment(addEquipmentBean)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    if (it is IOException) ToastUtils.show(getString(R.string.lut_network_error))
                },
                onNext = {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            )
    }

    /**
     * 修改器材信息
     */
    private fun doEditEquipment() {
        // Mutates the bean received from the Intent in place. If it is null, the safe calls skip
        // these assignments.
        editEquipmentReq?.title = et_add_equipment_name.text.toString().trim()
        editEquipmentReq?.image = imageUrl
        editEquipmentReq?.category = type
        EquipmentServices.getInstance().editEquipment(editEquipmentReq)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    if (it is IOException) ToastUtils.show(getString(R.string.lut_network_error))
                },
                onNext = {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            )
    }

    /**
     * The inverse of the category dialog's mapping. For example, "light" gives the text_light
     * label, while null or any unknown code gives "".
     */
    private fun getCategoryName(type: String?):String{
        return when (type) {
            "camera" -> resources.getString(R.string.text_camera)
            "storage" -> resources.getString(R.string.text_storage)
            "lens" -> resources.getString(R.string.text_lens)
            "tools" -> resources.getString(R.string.text_tools)
            "light" -> resources.getString(R.string.text_light)
            "others" -> resources.getString(R.string.text_others)
            else -> ""
        }
    }

    /**
     * 根据图片路径得到其对应的ContentUri.
     */
    private fun getImageContentUri(imageFile: File): Uri? {
        // Looks up a MediaStore row whose _data column equals this path.
        val filePath = imageFile.absolutePath
        val cursor  = contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Images.Media._ID ),
            "_data=? ",
            arrayOf(filePath),
            null
        )

        return when {
            cursor != null && cursor.moveToFirst() -> {
                val id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
                val baseUri = Uri.parse("content://media/external/images/media")
                Uri.withAppendedPath(baseUri, "" + id)
            }
            imageFile.exists() -> {
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, filePath)
                contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values
                ) }
            else -> {
                null
            }
        }.also { cursor?.close() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results are ignored for every request code, but super is still
        // called.
        if (resultCode == Activity.RESULT_OK) {
            when(requestCode){
                Constants.REQUEST_CODE_IMAGE_GALLERY -> cropRawPhoto(data?.data)
                // The capture returns no data because EXTRA_OUTPUT was set. The same
                // captureSavePath/chooseFileName path is rebuilt and turned into a content URI for
                // the cropper.
                Constants.REQUEST_CODE_IMAGE_CAPTURE -> cropRawPhoto(getImageContentUri(
                    File(
                        "$captureSavePath/$chooseFileName"
                    )
                ))
                Constants.REQUEST_CODE_IMAGE_CROP -> {
                    try {
                        // Reads back the file the crop activity wrote to mUriPath. A missing file
                        // is caught and an empty or undecodable one skipped; then no upload happens.
                        val bitmap = contentResolver.openInputStream(mUriPath!!)?.use { BitmapFactory.decodeStream(it) }
                        if (bitmap != null) saveBitmapFile(bitmap)
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun saveBitmapFile(bitmap: Bitmap){
        // The cropped bitmap is re-encoded at JPEG quality 100 over the same local name the camera
        // used.
        val file = File("$captureSavePath/$chooseFileName")
        try {
            val fileOutputStream = FileOutputStream(file)
            val bufferedOutputStream = BufferedOutputStream(fileOutputStream)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream)
            bufferedOutputStream.flush()
            bufferedOutputStream.close()

            // The remote name gets a new timestamp on each upload, so two uploads from one screen
            // get different names even though the local file name is reused.
            val durableName = "${OssUploader.equipmentFolder}_${UserUtils.getUserInfo().uid}_${System.currentTimeMillis()}.jpg"
            OssUploader(this).uploadEquipmentImage(file.absolutePath, durableName, object : UploadCallback{
                override fun onFailure(msg: String?) {
                    // The UI work is wrapped in runOnUiThread, while imageUrl at the next callback
                    // is assigned before the switch.
                    runOnUiThread { ToastUtils.show(getString(R.string.lut_network_error)) }
                }

                override fun onSuccess(url: String?) {
                    imageUrl = url
                    runOnUiThread {
                        ImageLoader.load(iv_equipment_image, url)
                    }
                }
            })
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}

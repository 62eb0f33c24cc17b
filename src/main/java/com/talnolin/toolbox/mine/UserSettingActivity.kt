/*
 * Lets the signed-in user edit nickname, gender, position and email, change the avatar, and log
 * out, each edit going through a dialog built once in init and shown from the matching row. Text
 * edits and the avatar URL are sent by updateUserInfo or bindEmail on an IO thread, and the
 * on-screen label changes only in the success callback on the main thread. The avatar path is a
 * chain of activity results: camera or gallery, then a square crop written to mUriPath, then
 * decode, re-encode as JPEG into captureSavePath/chooseFileName, upload through OssUploader, and
 * finally updateUserInfo with the returned URL. chooseFileName and mUriPath are saved and restored
 * so that chain survives activity recreation, and all subscriptions are disposed in onDestroy.
 */
package com.talnolin.toolbox.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.common.base.utils.ImageLoader
import com.common.base.utils.PermissionHelper
import com.common.base.utils.ToastUtils
import com.common.base.utils.UserUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.talnolin.model.Constants
import com.talnolin.model.bean.BindMainReq
import com.talnolin.toolbox.R
import com.talnolin.toolbox.api.UserServices
import com.talnolin.toolbox.base.BaseActivity2
import com.talnolin.toolbox.upload.OssUploader
import com.talnolin.toolbox.upload.UploadCallback
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * Every lateinit dialog below is assigned inside init, so any code that shows one must run after
 * init has finished.
 */
class UserSettingActivity : BaseActivity2() {

    private var mUriPath: Uri? = null  //裁剪图像的路径
    private lateinit var nickNameDialog: AlertDialog
    private lateinit var emailDialog: AlertDialog
    private lateinit var positionDialog: AlertDialog
    private lateinit var genderDialog: AlertDialog
    private lateinit var progressDialog: AlertDialog
    private lateinit var imageTypeDialog: AlertDialog
    private lateinit var logoutDialog: AlertDialog

    /**
     * Directory for the camera capture and the re-encoded crop; assigned in init, so reading it
     * before init throws UninitializedPropertyAccessException.
     */
    private lateinit var captureSavePath: String
    /**
     * Directory where the crop app writes its temp-<millis>.jpg output; init points it at the same
     * folder as captureSavePath.
     */
    private lateinit var mExtStorageDir: String
    /**
     * Holds the bindMail and updateUser subscriptions so onDestroy can dispose them and stop their
     * callbacks once the activity is gone.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Built once per activity and kept across its recreation, so the camera output and the
     * re-encoded crop in saveBitmapFile share this one path, and the crop overwrites the capture.
     */
    private var chooseFileName: String =
        UserUtils.getUserInfo().let { bean ->
            OssUploader.avatarFolder + "_" + bean.uid + "_" + System.currentTimeMillis()+".jpg"
        }

    override fun init() {
        // The image-type dialog is built first; the other dialogs are built after the profile
        // fields are filled, all before the click listeners below are attached.
        initImageTypeDialog()

        // If getExternalFilesDir returns null, Kotlin string concatenation turns it into
        // "null/temp".
        captureSavePath = getExternalFilesDir("")?.absolutePath + "/temp"

        // 剪切的图像也存在这儿
        mExtStorageDir = getExternalFilesDir("")?.absolutePath + "/temp"

        findViewById<TextView>(R.id.tv_user_setting_nickname).apply { text = UserUtils.getUserInfo().nickname }
        findViewById<TextView>(R.id.tv_user_setting_position).apply { text = UserUtils.getUserInfo().position }

        // The email label is set only when a mail is stored, and then turns newsGray, the same
        // color used after a successful bind; otherwise it keeps what the layout gives it.
        if (!UserUtils.getUserInfo().mail.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_user_setting_email).apply { text = UserUtils.getUserInfo().mail }
            findViewById<TextView>(R.id.tv_user_setting_email).setTextColor(resources.getColor(R.color.newsGray))
        }

        findViewById<SimpleDraweeView>(R.id.sdv_user_setting_avatar).apply {
            UserUtils.getUserInfo().avatar.let { avatar ->
                ImageLoader.load(this, avatar)
            }
        }

        // Stored sex codes: 0 shows female, 1 male, 2 not set; any other value leaves the label
        // untouched. The gender dialog writes the same codes.
        UserUtils.getUserInfo().sex.also { sex ->
            when (sex) {
                0 -> findViewById<TextView>(R.id.tv_user_setting_gender).apply {
                    text = resources.getString(R.string.text_female)
                }
                1 -> findViewById<TextView>(R.id.tv_user_setting_gender).apply {
                    text = resources.getString(R.string.text_male)
                }
                2 -> findViewById<TextView>(R.id.tv_user_setting_gender).apply {
                    text = resources.getString(R.string.text_no_setting)
                }
            }
        }
        initLogoutDialog()
        initNickNameDialog()
        initGenderDialog()
        initPositionDialog()
        initProgressDialog()
        initEmailDialog()

        findViewById<RelativeLayout>(R.id.rl_user_setting_nickname).setOnClickListener { nickNameDialog.show() }
        findViewById<RelativeLayout>(R.id.rl_user_setting_gender).setOnClickListener { genderDialog.show() }
        findViewById<RelativeLayout>(R.id.rl_user_setting_position).setOnClickListener { positionDialog.show() }
        findViewById<RelativeLayout>(R.id.rl_user_setting_email).setOnClickListener { emailDialog.show() }
        // The avatar row first requests permissions; the camera/gallery chooser opens only once
        // they are granted.
        findViewById<RelativeLayout>(R.id.rl_user_setting_avatar).setOnClickListener { checkPermission() }
        findViewById<TextView>(R.id.tv_user_setting_logout).setOnClickListener { logoutDialog.show() }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_user_setting
    }

    /**
     * Sends the address to bindMail and runs action on the main thread for each onNext item.
     * Completion does nothing, and errors show a toast only when they are IOExceptions; other
     * errors show nothing.
     */
    private fun bindEmail(email: String, action: () -> Unit) {
        UserServices.getInstance().bindMail(BindMainReq(email))
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onComplete = {},
                onError = { if (it is IOException) ToastUtils.show(getString(R.string.lut_network_error)) },
                onNext = { action() })
            .addTo(compositeDisposable)
    }

    /**
     * Asks for camera and storage permissions with an explanatory tip. Only on grant does it make
     * sure the crop directory exists and show the camera/gallery chooser; denial and never-ask do
     * nothing, so the tap has no visible effect.
     */
    private fun checkPermission() {
        requestPermissionsWithTip(resources.getString(R.string.text_attention), resources.getString(R.string.text_camera_request),
            object :PermissionHelper.PermissionCallback{
                override fun onGranted() {
                    val file = File(mExtStorageDir)
                    if (!file.exists()) {
                        file.mkdirs()
                    }
                    imageTypeDialog.show()
                }

                override fun onDenied(request: PermissionHelper.PermissionRequest?) {
                }

                override fun onNeverAsk() {
                }

            },
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Hands uri to a crop activity asking for a 1:1 selection scaled to cropWidth x cropHeight,
     * 480 x 480 as set in the companion. uri may be null when the gallery result had no data or
     * the capture file was missing; it is passed on as is.
     */
    private fun cropRawPhoto(uri: Uri?) {
        val intent =  Intent("com.android.camera.action.CROP").apply { setDataAndType(uri, "image/*") }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.putExtra("crop", "true")
        //设置宽高比例
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)
        //设置裁剪图片宽高
        intent.putExtra("outputX", cropWidth)
        intent.putExtra("outputY", cropHeight)
        // putExtra replaces an earlier value under the same key, so the false set below wins and
        // the cropped image is read back from EXTRA_OUTPUT rather than from the result intent.
        intent.putExtra("return-data", true)

        // A new name for each crop, from the current milliseconds, so earlier crops in the temp
        // folder are not overwritten.
        val tempName = "temp-${System.currentTimeMillis()}.jpg"

        // mUriPath is assigned only here (and restored after recreation); the crop branch of
        // onActivityResult reads it with !! and relies on this call having run first.
        mUriPath = Uri.parse("file://" + File(mExtStorageDir, tempName).absolutePath)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUriPath)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        intent.putExtra("return-data", false)
        // The result comes back to onActivityResult under REQUEST_CODE_IMAGE_CROP, which reads the
        // file at mUriPath.
        startActivityForResult(intent, Constants.REQUEST_CODE_IMAGE_CROP)
    }

    /**
     * Clears the stored login through UserUtils.logout and closes this screen; no server request
     * is made here.
     */
    private fun doLogout() {
        UserUtils.logout()
        finish()
    }

    /**
     * Looks the file up in MediaStore by its DATA path and returns the existing row's Uri; if
     * there is no row and the file exists it shares the file through the FileProvider; if the
     * file does not exist it returns null.
     */
    private fun getImageContentUri(imageFile: File): Uri? {
        val filePath = imageFile.absolutePath
        // Selects only _ID for rows whose DATA column equals the file's absolute path.
        val cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media._ID), MediaStore.Images.Media.DATA + "=? ", arrayOf(filePath), null)
        if (cursor != null && cursor.moveToFirst()) {
            // When several rows match, only the first is used.
            val id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
            cursor.close()
            val baseUri = Uri.parse("content://media/external/images/media")
            return Uri.withAppendedPath(baseUri, "" + id)
        } else {
            cursor?.close()
            // Not in the shared media database: MediaStore refuses a _data path, so it is shared here.
            if (imageFile.exists()) {
                return FileProvider.getUriForFile(this, packageName + ".fileprovider", imageFile)
            }
            return null
        }
    }

    /**
     * The positive button trims the input and sends it to bindEmail, and the dialog closes at
     * once. The label is refreshed from the EditText only when the server call emits, so a failed
     * bind leaves the old text. An empty entry is sent as well.
     */
    private fun initEmailDialog() {
        val etEmail = EditText(this)
        emailDialog = AlertDialog.Builder(this)
            .setTitle(resources.getString(R.string.text_please_edit_email))
            .setView(etEmail)
            .setPositiveButton(resources.getString(R.string.text_confirm)) { d, _ ->
                etEmail.text.toString().trim().let { mail ->

                    bindEmail(mail){
                        findViewById<TextView>(R.id.tv_user_setting_email).apply {
                            setTextColor(resources.getColor(R.color.newsGray))
                            text = etEmail.text.toString().trim()
                        }
                    }
                }
                d.dismiss()
        }.setNegativeButton(resources.getString(R.string.text_cancel)) { d, _ -> d.dismiss() }
        .create()
    }

    /**
     * List position and stored code differ: item 0 (male) sends sex=1 and item 1 (female) sends
     * sex=0, matching the mapping in init. No item writes code 2.
     */
    private fun initGenderDialog() {
        val items =
            arrayOf(resources.getString(R.string.text_male), resources.getString(R.string.text_female))
        genderDialog = AlertDialog.Builder(this).setItems(items) { _, which ->
            when (which) {
                0 -> {
                    updateUserInfo("sex", 1) {
                        findViewById<TextView>(R.id.tv_user_setting_gender)
                            .apply { text = resources.getString(R.string.text_male) }
                    }
                }
                1 -> {
                    updateUserInfo("sex", 0) {
                        findViewById<TextView>(R.id.tv_user_setting_gender)
                            .apply { text = resources.getString(R.string.text_female) }
                    }
                }
            }
        }.create()
    }

    /**
     * Item 0 starts the camera and item 1 the gallery; both results end in cropRawPhoto via
     * onActivityResult.
     */
    private fun initImageTypeDialog() {
        val items = arrayOf(resources.getString(R.string.text_take_photo),resources.getString(R.string.text_gallery))
        imageTypeDialog = AlertDialog.Builder(this)
            .setItems(items) { d, which ->
                when (which) {
                    0 -> {
                        d?.dismiss()
                        openCamera()
                    }
                    1 -> {
                        d?.dismiss()
                        openGallery()
                    }
                }
            }.create()
    }

    /**
     * Confirming logs out and finishes the activity. Cancelling only closes the dialog.
     */
    private fun initLogoutDialog() {
        logoutDialog = AlertDialog.Builder(this).setTitle(resources.getString(R.string.text_logout_attention))
            .setPositiveButton(resources.getString(R.string.text_confirm)) { d, _ ->
                doLogout();
                d.dismiss()
            }
            .setNegativeButton(resources.getString(R.string.text_cancel)) { d, _ ->
                d.dismiss()
            }.create()
    }

    /**
     * The text is sent exactly as typed, without trimming; the label is set to the trimmed text
     * only after the update succeeds.
     */
    private fun initNickNameDialog() {
        val etNickName = EditText(this)
        nickNameDialog = AlertDialog.Builder(this)
            .setTitle(resources.getString(R.string.text_please_edit_nickname))
            .setView(etNickName).setPositiveButton(resources.getString(R.string.text_confirm)) { d, _ ->
                updateUserInfo("nickname", etNickName.text.toString()){
                    findViewById<TextView>(R.id.tv_user_setting_nickname).text = etNickName.text.toString().trim()
                }
                d.dismiss()
            }.setNegativeButton(resources.getString(R.string.text_cancel)) { d, _ -> d.dismiss() }.create()
    }

    private fun initPositionDialog() {
        val etPosition = EditText(this)
        positionDialog = AlertDialog.Builder(this)
            .setTitle(resources.getString(R.string.text_please_edit_position))
            .setView(etPosition)
            .setPositiveButton(resources.getString(R.string.text_confirm)) { d, _ ->
                updateUserInfo("position", etPosition.text.toString()){
                    findViewById<TextView>(R.id.tv_user_setting_position).text = etPosition.text.toString().trim()
                }
                d.dismiss()
            }
            .setNegativeButton(resources.getString(R.string.text_cancel)) { d, _ -> d.dismiss() }
            .create()
    }

    /**
     * Non-cancelable spinner shown by saveBitmapFile before the upload; it is dismissed on upload
     * failure, in updateUserInfo's onError, or after the avatar update succeeds.
     */
    private fun initProgressDialog() {
        val progress = ProgressBar(this)
        progressDialog = AlertDialog.Builder(this)
            .setTitle("上传中。。。")
            .setView(progress)
            .setCancelable(false)
            .create()
    }

    /**
     * The camera writes its full-size image to captureSavePath/chooseFileName, the same path
     * onActivityResult reads back for the crop.
     */
    private fun openCamera() {
        val captureFile = File(captureSavePath)
        //创建目录
        if (!captureFile.exists()) {
            captureFile.mkdirs()
        }
        val chooseFile = File(captureSavePath, chooseFileName)
        val intent: Intent
        val imageUri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //android 7.0需要使用FileProvider
            intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            //参数3:共享的清单文件中给定的路径名
            imageUri = FileProvider.getUriForFile(this, packageName + ".fileprovider", chooseFile)
        } else {
            intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            imageUri = Uri.fromFile(chooseFile)
        }
        //指定照片保存路径（SD卡）
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        startActivityForResult(intent, Constants.REQUEST_CODE_IMAGE_CAPTURE)
    }

    /**
     * The picker's result Uri goes straight into cropRawPhoto.
     */
    private fun openGallery() {
        val photoPickerIntent = Intent(Intent.ACTION_PICK, null)
        photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(photoPickerIntent, Constants.REQUEST_CODE_IMAGE_GALLERY)
    }

    /**
     * Re-encodes the cropped bitmap as JPEG at quality 100 over the capture file, uploads it under
     * a new name, then stores the returned URL through updateUserInfo and shows it in the avatar
     * view.
     */
    private fun saveBitmapFile(bitmap: Bitmap) {
        val file = File("$captureSavePath/$chooseFileName")//将要保存图片的路径
        try {
            val bos = BufferedOutputStream(FileOutputStream(file))

            progressDialog.show()

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
            bos.flush()
            bos.close()

            // Takes a fresh timestamp, so the uploaded name differs from chooseFileName, e.g.
            // avatarFolder_<uid>_<millis>.jpg.
            val avatarFileName: String = OssUploader.avatarFolder + "_" + UserUtils.getUserInfo().uid + "_" + System.currentTimeMillis()+".jpg"

            val ossUploader = OssUploader(this@UserSettingActivity)
            ossUploader.uploadAvatar(file.absolutePath, avatarFileName,
                object : UploadCallback {
                    // Upload failure only hides the spinner; no message is shown.
                    override fun onFailure(strUrl: String?) {
                        progressDialog.dismiss()
                    }

                    override fun onSuccess(url: String) {
                        // The spinner stays up until the server accepts the new URL; if that call
                        // fails, onError in updateUserInfo dismisses it instead.
                        updateUserInfo("avatar", url){
                            progressDialog.dismiss()
                            ImageLoader.load(findViewById<SimpleDraweeView>(R.id.sdv_user_setting_avatar), url)
                        }
                    }
                })
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * 更新用户信息
     *
     * @param action 更新成功的操作
     */
    private fun updateUserInfo(key: String, value: Any, action: () -> Unit) {
        // Sends a one-entry map such as {"sex": 1} or {"avatar": url}; action runs on the main
        // thread for each onNext. onError also dismisses progressDialog for text edits, where
        // dismissing a dialog that is not showing has no effect.
        UserServices.getInstance().updateUser(mapOf(Pair(key, value)))
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onNext = { action() },
                onError = {
                    progressDialog.dismiss()
                    if (it is IOException) ToastUtils.show(getString(R.string.lut_network_error))
                },
                onComplete = {})
            .addTo(compositeDisposable)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results other than RESULT_OK, including cancellations, skip all three branches.
        if (resultCode == RESULT_OK) {
            if (requestCode == Constants.REQUEST_CODE_IMAGE_GALLERY) {
                cropRawPhoto(data?.data)
            } else if (requestCode == Constants.REQUEST_CODE_IMAGE_CAPTURE) {
                // The capture file is turned into a content Uri so the crop app can read it; if
                // the camera wrote no file the Uri is null.
                cropRawPhoto(getImageContentUri(File("$captureSavePath/$chooseFileName")))
            } else if(requestCode == Constants.REQUEST_CODE_IMAGE_CROP) {
                try {
                    //获得图片
                    val bitmap = contentResolver.openInputStream(mUriPath!!)?.use { BitmapFactory.decodeStream(it) }
                    // An empty or undecodable crop output is dropped like a cancelled crop.
                    bitmap?.let { saveBitmapFile(it) }
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The camera or crop app may run while this activity is destroyed. Without these values a
     * recreated instance would build chooseFileName with a new timestamp and look for the capture
     * under the wrong name.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("chooseFileName", chooseFileName)
        outState.putParcelable("mUriPath", mUriPath)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Falls back to the freshly built name when the key is absent.
        chooseFileName = savedInstanceState.getString("chooseFileName", chooseFileName)
        mUriPath = savedInstanceState.getParcelable("mUriPath")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops the pending network subscriptions so their callbacks no longer reach
        // views or dialogs of the destroyed activity.
        compositeDisposable.dispose()
    }

    /**
     * cropWidth and cropHeight are shared by all instances and are only read in this class.
     */
    companion object {
        /**
         * Plain launch with no extras; all data shown comes from UserUtils.
         */
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, UserSettingActivity::class.java))
        }

        private var cropWidth: Int = 480
        private var cropHeight: Int = 480
    }
}

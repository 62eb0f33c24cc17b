package com.talnolin.toolbox

import android.app.Application
import app.lut.network.RetrofitClient
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.facade.template.IRouteRoot
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.routes.`ARouter$$Root$$app`
import com.alibaba.android.arouter.routes.`ARouter$$Root$$storm_luts`
import com.appkit.core.ble.BleManager
import com.common.base.utils.SharedPrefs
import com.common.base.utils.ToastUtils
import com.facebook.drawee.backends.pipeline.Fresco

class ToolboxApp : Application() {
    override fun onCreate() {
        super.onCreate()
        SharedPrefs.init(this)
        ToastUtils.init(this)
        Fresco.initialize(this)
        ARouter.init(this)
        // ARouter finds its generated roots by scanning dex files; where there are none, the
        // app's own groups are handed to it here.
        val groups = HashMap<String, Class<out IRouteGroup>>()
        listOf<IRouteRoot>(`ARouter$$Root$$app`(), `ARouter$$Root$$storm_luts`()).forEach { it.loadInto(groups) }
        groups.values.forEach { ARouter.getInstance().addRouteGroup(it.newInstance()) }
        RetrofitClient.init()
        BleManager.getInstance().init(this)
    }
}

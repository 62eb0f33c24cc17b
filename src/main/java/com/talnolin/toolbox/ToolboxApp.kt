package com.talnolin.toolbox

import android.app.Application
import app.lut.network.RetrofitClient
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.facade.template.IRouteRoot
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.routes.`ARouter$$Root$$app`
import com.alibaba.android.arouter.routes.`ARouter$$Root$$arouterapi`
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
        // ARouter finds its generated roots by scanning dex files; where there are none, the
        // app's own groups and ARouter's (its interceptor service, fetched by init) are handed to it first.
        val groups = HashMap<String, Class<out IRouteGroup>>()
        listOf<IRouteRoot>(`ARouter$$Root$$app`(), `ARouter$$Root$$storm_luts`(), `ARouter$$Root$$arouterapi`()).forEach { it.loadInto(groups) }
        groups.forEach { (name, group) -> LogisticsCenter.addRouteGroupDynamic(name, group.newInstance()) }
        ARouter.init(this)
        RetrofitClient.init()
        BleManager.getInstance().init(this)
    }
}

/*
 * Maps the group name lut to the class whose loadInto adds the /lut/viewer route.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$storm_luts implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // The key matches the group string, lut, stored in that class's route metadata.
    routes.put("lut", ARouter$$Group$$lut.class);
  }
}

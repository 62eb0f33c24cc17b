/*
 * Registers the foundation group's single route, mapping /foundation/h5 to H5Activity as an
 * activity that declares one parameter, router_param_url.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.talnolin.toolbox.H5Activity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$foundation implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The path appears both as the map key and inside the metadata, so both must change together.
    atlas.put("/foundation/h5", RouteMeta.build(RouteType.ACTIVITY, H5Activity.class, "/foundation/h5", "foundation", new HashMap<String, Integer>(){{put("router_param_url", 8); }}, -1, Integer.MIN_VALUE));
  }
}

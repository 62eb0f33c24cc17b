/*
 * Registers the lut group's one route, mapping /lut/viewer to LutViewerActivity as an activity.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.talnolin.luts.activity.LutViewerActivity;

import java.util.Map;

public class ARouter$$Group$$lut implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Passing null for the parameter map means this route declares no parameters, unlike the
    // foundation route.
    atlas.put("/lut/viewer", RouteMeta.build(RouteType.ACTIVITY, LutViewerActivity.class, "/lut/viewer", "lut", null, -1, Integer.MIN_VALUE));
  }
}

package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;
import java.lang.Class;
import java.lang.Override;
import java.lang.String;
import java.util.Map;

/**
 * Route root of the app module: the groups of the paths the code navigates (written by hand in the
 * form arouter-compiler 1.5.2 gives; the tree has no @Route for the processor to read). */
public class ARouter$$Root$$app implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("easylive", ARouter$$Group$$easylive.class);
    routes.put("easylive_liblive", ARouter$$Group$$easylive_liblive.class);
  }
}

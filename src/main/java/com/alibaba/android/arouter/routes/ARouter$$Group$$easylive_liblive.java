package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.obtara.easylive.main.FansClubRankActivity;
import com.obtara.easylive.main.RankActivity;
import com.obtara.easylive.weex.activity.WXELSchemeActivity;
import com.obtara.easylive.weex.activity.WXELSchemeFragment;
import java.lang.Override;
import java.lang.String;
import java.util.Map;

/**
 * Routes of group "easylive_liblive" (written by hand in the form arouter-compiler 1.5.2 gives).
 * The params maps name the extras each target reads (TypeKind ordinals: 3 int, 8 string). */
public class ARouter$$Group$$easylive_liblive implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/easylive_liblive/rankfans", RouteMeta.build(RouteType.ACTIVITY, FansClubRankActivity.class, "/easylive_liblive/rankfans", "easylive_liblive", new java.util.HashMap<String, Integer>(){{put("rank_name", 8); }}, -1, -2147483648));
    atlas.put("/easylive_liblive/ranknoraml", RouteMeta.build(RouteType.ACTIVITY, RankActivity.class, "/easylive_liblive/ranknoraml", "easylive_liblive", new java.util.HashMap<String, Integer>(){{put("official_rank_content_type", 3); put("rank_name", 8); put("rank_type", 8); }}, -1, -2147483648));
    atlas.put("/easylive_liblive/weex", RouteMeta.build(RouteType.ACTIVITY, WXELSchemeActivity.class, "/easylive_liblive/weex", "easylive_liblive", new java.util.HashMap<String, Integer>(){{put("weexUrl", 8); }}, -1, -2147483648));
    atlas.put("/easylive_liblive/weexfragment", RouteMeta.build(RouteType.FRAGMENT, WXELSchemeFragment.class, "/easylive_liblive/weexfragment", "easylive_liblive", new java.util.HashMap<String, Integer>(){{put("endStr", 8); put("weexKey", 8); put("weexUrl", 8); }}, -1, -2147483648));
  }
}

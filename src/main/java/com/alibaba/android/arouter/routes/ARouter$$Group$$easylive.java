package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.obtara.easylive.pages.main.activitys.AudioLivingGridViewActivity;
import com.obtara.easylive.pages.main.activitys.MainActivity;
import com.obtara.easylive.pages.main.activitys.ShortVideoActivity;
import com.obtara.easylive.pages.main.activitys.ShortVideoPublishActivity;
import com.obtara.easylive.pages.main.activitys.ShortVideoShareForWXActivity;
import com.obtara.easylive.pages.personal.activity.GalleryViewActivity;
import com.obtara.easylive.pages.personal.activity.PersonalEditActivity;
import com.obtara.easylive.pages.personal.activity.PersonalHeadphotoActivity;
import com.obtara.easylive.pages.personal.activity.PersonalLevelActivity;
import com.obtara.easylive.pages.personal.activity.PersonalPageAngelsActivity;
import com.obtara.easylive.pages.personal.activity.PersonalPageFansActivity;
import com.obtara.easylive.pages.personal.activity.PersonalPageRelationshipActivity;
import com.obtara.easylive.pages.personal.activity.PersonalProductionActivity;
import com.obtara.easylive.pages.personal.activity.PersonalSetActivity;
import java.lang.Override;
import java.lang.String;
import java.util.Map;

/**
 * Routes of group "easylive" (written by hand in the form arouter-compiler 1.5.2 gives). The
 * params maps name the primitive and string extras each target reads (TypeKind ordinals: 0
 * boolean, 3 int, 8 string), so that paths opened by URI hand those query values over typed. */
public class ARouter$$Group$$easylive implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/easylive/hotAudioLive", RouteMeta.build(RouteType.ACTIVITY, AudioLivingGridViewActivity.class, "/easylive/hotAudioLive", "easylive", new java.util.HashMap<String, Integer>(){{put("isHotAudioLive", 0); }}, -1, -2147483648));
    atlas.put("/easylive/main", RouteMeta.build(RouteType.ACTIVITY, MainActivity.class, "/easylive/main", "easylive", new java.util.HashMap<String, Integer>(){{put("main_index", 3); put("sub_index", 3); }}, -1, -2147483648));
    atlas.put("/easylive/personal/angel", RouteMeta.build(RouteType.ACTIVITY, PersonalPageAngelsActivity.class, "/easylive/personal/angel", "easylive", new java.util.HashMap<String, Integer>(){{put("userid", 3); }}, -1, -2147483648));
    atlas.put("/easylive/personal/edit", RouteMeta.build(RouteType.ACTIVITY, PersonalEditActivity.class, "/easylive/personal/edit", "easylive", null, -1, -2147483648));
    atlas.put("/easylive/personal/fans", RouteMeta.build(RouteType.ACTIVITY, PersonalPageFansActivity.class, "/easylive/personal/fans", "easylive", new java.util.HashMap<String, Integer>(){{put("datamodel", 3); put("gender", 3); put("userid", 3); }}, -1, -2147483648));
    atlas.put("/easylive/personal/headphoto", RouteMeta.build(RouteType.ACTIVITY, PersonalHeadphotoActivity.class, "/easylive/personal/headphoto", "easylive", null, -1, -2147483648));
    atlas.put("/easylive/personal/level", RouteMeta.build(RouteType.ACTIVITY, PersonalLevelActivity.class, "/easylive/personal/level", "easylive", null, -1, -2147483648));
    atlas.put("/easylive/personal/production", RouteMeta.build(RouteType.ACTIVITY, PersonalProductionActivity.class, "/easylive/personal/production", "easylive", new java.util.HashMap<String, Integer>(){{put("index", 3); put("userid", 3); }}, -1, -2147483648));
    atlas.put("/easylive/personal/production/gallery", RouteMeta.build(RouteType.ACTIVITY, GalleryViewActivity.class, "/easylive/personal/production/gallery", "easylive", new java.util.HashMap<String, Integer>(){{put("index", 3); put("userId", 3); }}, -1, -2147483648));
    atlas.put("/easylive/personal/relation", RouteMeta.build(RouteType.ACTIVITY, PersonalPageRelationshipActivity.class, "/easylive/personal/relation", "easylive", new java.util.HashMap<String, Integer>(){{put("userid", 3); }}, -1, -2147483648));
    atlas.put("/easylive/personal/setting", RouteMeta.build(RouteType.ACTIVITY, PersonalSetActivity.class, "/easylive/personal/setting", "easylive", null, -1, -2147483648));
    atlas.put("/easylive/short_video/publish", RouteMeta.build(RouteType.ACTIVITY, ShortVideoPublishActivity.class, "/easylive/short_video/publish", "easylive", null, -1, -2147483648));
    atlas.put("/easylive/short_video/share", RouteMeta.build(RouteType.ACTIVITY, ShortVideoShareForWXActivity.class, "/easylive/short_video/share", "easylive", new java.util.HashMap<String, Integer>(){{put("source", 8); put("uid", 8); put("videoid", 8); }}, -1, -2147483648));
    atlas.put("/easylive/video_user/shortlive", RouteMeta.build(RouteType.ACTIVITY, ShortVideoActivity.class, "/easylive/video_user/shortlive", "easylive", new java.util.HashMap<String, Integer>(){{put("videoid", 8); }}, -1, -2147483648));
  }
}

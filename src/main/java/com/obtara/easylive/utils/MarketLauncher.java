package com.obtara.easylive.utils;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import java.util.List;

public class MarketLauncher {

    private static String easyliveMarketKey = "market_EASYLIVE";


    private static String oppoMarketKey = "market_OPPO";
    private static String vivoMarketKey = "market_VIVO";

    private static String huaweiMarketKey = "market_华为";
    private static String yingyongbaoMarketKey = "market_应用宝付费";
    private static String xiaomiMarketKey = "market_小米";
    private static String meizuMarketKey = "market_meizu";
    private static String baiduMarketKey = "market_百度";
    private static String anzhiMarketKey = "market_安智";

    private static String sogouMarketKey = "market_搜狗市场";
    private static String letvMarketKey = "market_letv";

    /**
     * 动作调到Market应用
     */
    public static void openMarket(Context context) {
        // Brands containing this literal go to the dedicated store path and never use channel
        // mapping.
        if (Build.BRAND.contains("samsung")) {
            openSamsungStore(context);
        } else {
            try {
                String market = "market://details?id=" + context.getApplicationContext().getPackageName();
                Uri uri = Uri.parse(market);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // The channel key chooses which installed store package should handle the market
                // link.
                String channel = DeviceUtils.getMarketChannel(context);

                String targetPkg = "com.tencent.android.qqdownloader";

                PackageManager pm = context.getPackageManager();
                // Lists all installed activities that can open the market link. Only these can be
                // targeted explicitly.
                List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

                if (easyliveMarketKey.equals(channel)) {
                    targetPkg = "com.tencent.android.qqdownloader";
                } else if (baiduMarketKey.equals(channel)) {
                    targetPkg = "com.baidu.appsearch";
                } else if (huaweiMarketKey.equals(channel)) {
                    targetPkg = "com.huawei.appmarket";
                } else if (oppoMarketKey.equals(channel)) {
                    targetPkg = "com.oppo.market";
                } else if (vivoMarketKey.equals(channel)) {
                    targetPkg = "com.bbk.appstore";
                } else if (xiaomiMarketKey.equals(channel)) {
                    targetPkg = "com.xiaomi.market";
                } else if (yingyongbaoMarketKey.equals(channel)) {
                    targetPkg = "com.tencent.android.qqdownloader";
                } else if (anzhiMarketKey.equals(channel)) {
                    targetPkg = "cn.goapk.market";
                } else if (sogouMarketKey.equals(channel)) {
                    targetPkg = "com.sougou.androidtool";
                } else if (meizuMarketKey.equals(channel)) {
                    targetPkg = "com.meizu.mstore";
                } else if (letvMarketKey.equals(channel)) {
                    targetPkg = "com.letv.app.appstore";
                } else {
                    targetPkg = "com.tencent.android.qqdownloader";
                }

                if (list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        ResolveInfo info = list.get(i);
                        String packageName = info.activityInfo.packageName;
                        // Package names are lowercased before comparison, so targetPkg values must
                        // stay lowercase.
                        if (packageName.toLowerCase().equals(targetPkg)) {
                            Intent i1 = new Intent(Intent.ACTION_VIEW, uri);
                            i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            ComponentName componentName = new ComponentName(packageName,
                                    info.activityInfo.name);
                            i1.setComponent(componentName);

                            context.startActivity(i1);
                            return;
                        }
                    }
                }
                // The preferred store is not installed, so any handler of the market link is tried
                // instead.
                MarketLauncher.openMarketDetail(context);
            } catch (Exception e) {
                e.printStackTrace();
                MarketLauncher.openMarketDetail(context);
            }
        }
    }

    private static void openQqDetailPage(Context context) {
        try {
            Uri uri = Uri.parse("https://sj.qq.com/myapp/detail.htm?apkName=com.obtara.easylive");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void openMarketDetail(Context context) {
        try {
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
            downloadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(downloadIntent);
        } catch (Exception e) {
            // No activity handles market links, so the user is told and a web detail page is
            // opened.
            ToastUtil.showShortToast("您的手机没有安装Android应用市场");
            MarketLauncher.openQqDetailPage(context);
            e.printStackTrace();

        }
    }

    private static void openSamsungStore(Context context) {
        Uri uri = Uri
                .parse("http://www.samsungapps.com/appquery/appDetail.as?appId="
                        + context.getPackageName());
        Intent goToMarket = null;
        goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // Pinned to one store package. If it is absent, the web detail page is opened instead.
        goToMarket.setPackage("com.sec.android.app.samsungapps");

        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            MarketLauncher.openQqDetailPage(context);
        }

    }

}

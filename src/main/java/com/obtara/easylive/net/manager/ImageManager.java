/*
 * Wraps Glide in static helpers that load network urls, files and uris into image views or into
 * caller targets, with circle, rounded, blurred and faded variants. Every loader runs
 * isContextUnusable before it starts Glide, either directly or through the method it calls. So a
 * null context, an activity that ActivityUtils rejects, or a call off the main thread makes the
 * request silently do nothing. Url loaders first pass the address through toTypedUrl, which swaps
 * a size tag such as _320_320.jpg into the file name; toSuffixedUrl does the same for a free
 * extension. LoadOptions gathers settings that loadWithOptions turns into one request with a
 * chosen decode type and target, and the lower block maps alternative caller names onto these
 * loaders.
 */
package com.obtara.easylive.net.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tortavio.blankj.utilcode.util.ActivityUtils;
import com.tortavio.bumptech.glide.GlideApp;
import com.tortavio.bumptech.glide.GlideRequest;
import com.tortavio.bumptech.glide.target.DrawableTarget;
import com.tortavio.bumptech.glide.target.ImageTarget;
import com.tortavio.bumptech.glide.transformations.BlurTransformation;
import com.tortavio.bumptech.glide.transformations.RoundedCornersTransformation;
import com.obtara.easylive.utils.ImageUtils;

import java.io.File;

/**
 * usage: 图片加载统一管理器
 */
public class ImageManager {

    /**
     * Crops the file's image to a circle, with no placeholder and no url typing.
     */
    public static void loadCircleFile(Context context, ImageView iv, File file) {
        if (isContextUnusable(context)) {
            return;
        }
        GlideApp.with(context).load(file).circleCrop().into(iv);
    }

    /**
     * Delegates with placeholder 0; Glide only loads placeholder resources with an id above 0, so
     * none is shown.
     */
    public static void loadCircleUrl(Context context, ImageView iv, String url) {
        loadCircleUrlWithPlaceholder(context, iv, url, 0);
    }

    public static void loadCircleUrlWithPlaceholder(Context context, ImageView iv, String url, @DrawableRes final int placeHolderResourceId) {
        if (isContextUnusable(context)) {
            return;
        }
        GlideApp.with(context).load(url).circleCrop().placeholder(placeHolderResourceId).into(iv);
    }

    /**
     * Rounds all four corners and passes 0 as the error resource.
     */
    public static void loadRoundedUrl(Context context, ImageView iv, String url, @DrawableRes final int placeHolderResourceId,
                                      int cornerRadius, ImageType imageType) {
        loadRoundedUrlWithCorners(context, iv, url, placeHolderResourceId, cornerRadius, imageType, RoundedCornersTransformation.CornerType.ALL, 0);
    }

    public static void loadRoundedUrlWithCorners(final Context context, final ImageView iv, String url, @DrawableRes final int placeHolderResourceId, int cornerRadius, ImageType imageType, RoundedCornersTransformation.CornerType cornerType, final int errorResourceId) {
        if (isContextUnusable(context)) {
            return;
        }
        // Rewrites the address to the size that imageType picks; an empty url becomes null here.
        url = toTypedUrl(url, imageType);
        // The centre crop runs first, so the corners are cut from the already cropped bitmap, with
        // margin 0. The same object is reused by the failure path below.
        MultiTransformation mt = new MultiTransformation(new CenterCrop(), new RoundedCornersTransformation(cornerRadius, 0, cornerType));
        DrawableTarget drawableTarget = new DrawableTarget(iv) {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // On failure the error resource is loaded again with the same crop and rounding,
                // straight into iv rather than into this target, so the fallback picture keeps the
                // shape a loaded one would have.
                GlideApp.with(context).load(errorResourceId)
                        .transform(mt)
                        .into(iv);
            }

            @Override
            public void onResourceReady(Drawable drawable) {

            }
        };

        // iv is wrapped in the target instead of being passed directly, so that the failure
        // override above can run.
        GlideApp.with(context).load(url).placeholder(placeHolderResourceId)
                .error(errorResourceId)
                .transform(mt).into(drawableTarget);
    }

    public static void loadUrl(Context context, ImageView iv, String url) {
        if (isContextUnusable(context)) {
            return;
        }
        GlideApp.with(context).load(url).into(iv);
    }

    /**
     * Saves the loaded bitmap to the given path and shows it as a circle.
     */
    public static void loadCircleAndSave(Context context, ImageView iv, String url, final String path) {
        if (isContextUnusable(context)) {
            return;
        }
        // A raw SimpleTarget. Because the request below is built with asBitmap, the resource that
        // arrives in onResourceReady is a Bitmap and the cast holds.
        SimpleTarget target = new SimpleTarget() {


            @Override
            public void onResourceReady(Object resource, Transition transition) {
                showCircleBitmap((Bitmap) resource, transition);
            }

            public void showCircleBitmap(Bitmap bitmap, Transition<? super Bitmap> transition) {
                // The bitmap is written as JPEG at quality 100 before it is shown, on the thread
                // Glide delivers results on, so a slow write delays the display.
                ImageUtils.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG, 100);
                // The circle is drawn by the drawable at draw time, not by a Glide transformation,
                // so the file saved above keeps the full square picture.
                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                roundedBitmapDrawable.setCircular(true);
                iv.setImageDrawable(roundedBitmapDrawable);
            }
        };
        GlideApp.with(context).asBitmap().load(url).into(target);
    }

    public static void loadUrlWithPlaceholder(Context context, ImageView iv, String url, @DrawableRes final int placeHolderResourceId, ImageType imageType) {
        // Despite the name, this loads a circle crop: the url is typed here and the request goes
        // to loadCircleUrlWithPlaceholder.
        url = toTypedUrl(url, imageType);
        // context must not be null, because it is dereferenced before any check. Under the
        // application context, Glide ties the request to the application's lifecycle rather than
        // to an activity's, and the activity validity check no longer applies.
        context = context.getApplicationContext();
        loadCircleUrlWithPlaceholder(context, iv, url, placeHolderResourceId);
    }

    public static void loadTypedUrl(Context context, ImageView iv, String url, ImageType imageType) {
        // Shows a circle crop of the typed url through loadCircleUrl, under the application
        // context for the same lifecycle reason as loadUrlWithPlaceholder.
        url = toTypedUrl(url, imageType);
        context = context.getApplicationContext();
        loadCircleUrl(context, iv, url);
    }

    /** The same for a fragment: nothing is loaded while it is detached. */
    public static void loadTypedUrl(Fragment fragment, ImageView iv, String url, ImageType imageType) {
        // Checked here because the Context overload calls getApplicationContext before any null
        // check.
        if (fragment.getContext() == null) {
            return;
        }
        loadTypedUrl(fragment.getContext(), iv, url, imageType);
    }

    /** A circle crop of a uri (a content, file or resource uri). */
    public static void loadCircleUrlWithPlaceholder(Context context, ImageView iv, Uri uri, @DrawableRes final int placeHolderResourceId) {
        if (isContextUnusable(context)) {
            return;
        }
        // Same circle crop and placeholder as the String overload, but the uri is not passed
        // through toTypedUrl.
        GlideApp.with(context).load(uri).circleCrop().placeholder(placeHolderResourceId).into(iv);
    }

    /**
     * Clears the memory cache and pauses the requests of the given context.
     *
     * @see #clearMemory(Context)
     */
    public static void pauseRequests(Context context) {
        if (isContextUnusable(context)) {
            return;
        }
        // GlideApp.get returns the one process-wide Glide, so this empties the memory cache for
        // every screen, while the pause that follows affects only this context's request manager.
        clearMemory(context.getApplicationContext());
        Glide.with(context).pauseRequests();
    }

    public static void clearMemory(Context context) {
        if (isContextUnusable(context)) {
            return;
        }
        // Drops all bitmaps Glide holds in memory; later loads refill it from the disk cache or
        // the source.
        GlideApp.get(context).clearMemory();
    }

    public static void resumeRequests(Context context) {
        if (isContextUnusable(context)) {
            return;
        }
        // Restarts requests held back by pauseRequests or pauseRequestsRecursive on the same
        // context's request manager.
        Glide.with(context).resumeRequests();
    }

    public static void clearRequest(View view) {
        if (view == null) {
            return;
        }
        if (isContextUnusable(view.getContext())) {
            return;
        }
        // Cancels any request running for the view and clears what Glide set on it, so a recycled
        // view is not filled late with its previous picture.
        Glide.with(view.getContext()).clear(view);
    }

    /**
     * 根据url直接加载
     *
     * @param iv
     * @param url
     */
    public static void loadUrlOfType(Context context, ImageView iv, String url, ImageType type) {
        if (isContextUnusable(context)) {
            return;
        }
        // With an empty url, toTypedUrl yields null, which Glide handles as a failed load rather
        // than an exception.
        GlideApp.with(context).load(toTypedUrl(url, type))
                .into(iv);
    }

    public static void loadUriResized(Context context, ImageView iv, Uri resource) {
        if (isContextUnusable(context)) {
            return;
        }
        // Decodes at an 800 by 800 target size instead of the view's measured size.
        GlideApp.with(context)
                .load(resource)
                .override(800, 800)
                .into(iv);
    }

    public static void loadUri(Context context, ImageView iv, Uri resource) {
        if (isContextUnusable(context)) {
            return;
        }
        GlideApp.with(context)
                .load(resource)
                .into(iv);
    }

    public static void loadUriWithPlaceholder(Context context, ImageView iv, Uri uri, int placeHolderResourceId) {
        if (isContextUnusable(context)) {
            return;
        }
        // Both caches are bypassed, so each call reads the uri afresh and a changed picture behind
        // the same uri is picked up.
        GlideApp.with(context)
                .load(uri)
                .placeholder(placeHolderResourceId)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(iv);
    }

    /**
     * 加载file
     *
     * @param iv
     * @param file
     */
    public static void loadFile(Context context, ImageView iv, File file) {
        if (isContextUnusable(context)) {
            return;
        }
        GlideApp.with(context).load(file)
                .into(iv);
    }

    /**
     * 自定义target加载
     *
     * @param context
     */
    public static void loadBitmap(Context context, String url, SimpleTarget<Bitmap> target) {
        if (isContextUnusable(context)) {
            return;
        }
        // The caller's target gets the bitmap of the url exactly as given, without toTypedUrl or
        // any transformation.
        GlideApp.with(context).asBitmap().load(url).into(target);
    }

    public static void loadCircleBitmap(Context context, String url, SimpleTarget<Bitmap> target) {
        if (isContextUnusable(context)) {
            return;
        }
        // Like loadBitmap, but the bitmap handed to the target is already cropped to a circle.
        GlideApp.with(context).asBitmap().load(url).circleCrop().into(target);
    }


    public static void loadUrlWithFade(Context context, ImageView iv, String url,
                                       int placeholderResId, ImageType imageType) {
        if (isContextUnusable(context)) {
            return;
        }
        // The placeholder also serves as the error picture, and the cross-fade animates from it to
        // the loaded image.
        GlideApp.with(context).load(ImageManager.toTypedUrl(url, imageType))
                .placeholder(placeholderResId)
                .error(placeholderResId)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(iv);
    }

    public static void loadOriginal(Context context, ImageView iv, String url) {
        // ORIGINAL leaves the url as given, and 0 shows neither placeholder nor error picture.
        loadUrlWithFade(context, iv, url, 0, ImageType.ORIGINAL);
    }

    public static void loadHotItem(Context context, ImageView iv, String url) {
        // Same fade loader, with a fixed drawable as placeholder and error.
        loadUrlWithFade(context, iv, url, com.tortavio.base.R.drawable.el_hot_item_default, ImageType.ORIGINAL);
    }

    public static void loadTransparent(Context context, ImageView iv, String url) {
        // A transparent colour resource as placeholder, so the view stays see-through until the
        // image arrives or fails.
        loadUrlWithFade(context, iv, url, com.tortavio.base.R.color.el_transparent, ImageType.ORIGINAL);
    }

    public static void loadBlurred(Context context, ImageView iv, String url, ImageType imageType) {
        // Fixed blur radius 25 and sampling 1, no placeholder, with the cross-fade.
        loadBlurWithOptions(context, iv, url, 25, 1, imageType, null, true);
    }

    public static void loadBlurredFromFragment(Fragment fragment, ImageView iv, String url, ImageType imageType) {
        // getContext is null once the fragment is detached; loadBlurWithOptions then stops at its
        // null check.
        Context context = fragment.getContext();
        loadBlurWithOptions(context, iv, url, 25, 1, imageType, null, true);
    }

    public static void loadBlurWithOptions(Context context, ImageView iv, String url, int radius, int sampling,
                                           ImageType imageType, Drawable placeholderDrawable, boolean fadeAnimation) {
        if (isContextUnusable(context)) {
            return;
        }
        // Typed before the branch, so both variants load the same address.
        url = ImageManager.toTypedUrl(url, imageType);


        // The two branches differ only in the cross-fade transition; placeholderDrawable may be
        // null and is then also the error picture.
        if (fadeAnimation) {
            GlideApp.with(context).load(url)
                    .placeholder(placeholderDrawable)
                    .error(placeholderDrawable)
                    .transform(new BlurTransformation(radius, sampling))
                    .transition(DrawableTransitionOptions.withCrossFade())// 淡入淡出效果
                    .into(iv);
        } else {
            GlideApp.with(context).load(url)
                    .placeholder(placeholderDrawable)
                    .error(placeholderDrawable)
                    .transform(new BlurTransformation(radius, sampling))
                    .into(iv);
        }


    }

    /**
     * Pauses the requests of the given context and of its child request managers.
     */
    public static void pauseRequestsRecursive(Context context) {
        if (isContextUnusable(context)) {
            return;
        }
        // Unlike pauseRequests, this also pauses the request managers of child fragments and
        // leaves the memory cache alone.
        Glide.with(context).pauseRequestsRecursive();
    }

    // The names callers use for the loaders above.

    public static void loadImage(Context context, ImageView iv, Uri uri) {
        loadUri(context, iv, uri);
    }

    public static void loadImage(Context context, ImageView iv, String url) {
        loadUrl(context, iv, url);
    }

    public static void loadImage(Context context, ImageView iv, String url, ImageType imageType) {
        loadUrlOfType(context, iv, url, imageType);
    }

    public static void loadImage(Context context, ImageView iv, String url, @DrawableRes int placeHolderResourceId, ImageType imageType) {
        // Reaches a circle crop under the application context, through loadUrlWithPlaceholder.
        loadUrlWithPlaceholder(context, iv, url, placeHolderResourceId, imageType);
    }

    public static void loadImage(Context context, ImageView iv, String url, @DrawableRes int placeHolderResourceId, int cornerRadius, ImageType imageType) {
        loadRoundedUrl(context, iv, url, placeHolderResourceId, cornerRadius, imageType);
    }

    public static void loadImageWithDefault(Context context, ImageView iv, String url, @DrawableRes int placeHolderResourceId, ImageType imageType) {
        // Identical to the five-argument loadImage: also a circle crop.
        loadUrlWithPlaceholder(context, iv, url, placeHolderResourceId, imageType);
    }

    /** A background made from a picture, blurred. */
    public static void loadBackgroundImage(Context context, ImageView iv, String url, ImageType imageType) {
        loadBlurred(context, iv, url, imageType);
    }

    public static void loadBlurImage(Context context, ImageView iv, String url, int radius, int sampling,
                                     ImageType imageType, Drawable placeholderDrawable, boolean fadeAnimation) {
        loadBlurWithOptions(context, iv, url, radius, sampling, imageType, placeholderDrawable, fadeAnimation);
    }

    public static void displayImage(Context context, ImageView iv, String url, ImageType imageType) {
        loadUrlOfType(context, iv, url, imageType);
    }

    public static void displayImage(Context context, ImageView iv, String url, @DrawableRes int placeHolderResourceId, ImageType imageType) {
        // Unlike the four-argument displayImage, this fades in and uses the placeholder as the
        // error picture.
        loadUrlWithFade(context, iv, url, placeHolderResourceId, imageType);
    }

    public static void displayAvatar(Context context, ImageView iv, String url, ImageType imageType) {
        // Shows a circle crop under the application context, through loadTypedUrl.
        loadTypedUrl(context, iv, url, imageType);
    }

    /** Animated webp covers; shown as a still picture. */
    public static void loadWebp(Context context, ImageView iv, String url) {
        loadUrl(context, iv, url);
    }

    public static String getImageUrl(String url, ImageType imageType) {
        // Returns null for an empty url, as toTypedUrl does.
        return toTypedUrl(url, imageType);
    }

    public static void clearMemoryCache(Context context) {
        clearMemory(context);
    }

    public static void clearImage(View view) {
        clearRequest(view);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable returns its own bitmap, so recycling the result also breaks the
        // drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap;
        // Drawables without a size, such as a ColorDrawable whose intrinsic size is -1, get a 1 by
        // 1 bitmap holding one pixel of their content.
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the caller's drawable as a side effect, so its bounds afterwards match
        // the bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }


    /**
     * Each constant carries the tail that toTypedUrl puts in place of the last .jpg of a url.
     */
    public enum ImageType {
        /**
         * 旧oss最初规则
         */
        ORIGINAL(".jpg"),
        /**
         * 旧oss里面带尺寸规则
         */
        SMALL("_100_100.jpg"),
        /**
         * 旧oss里面带尺寸规则
         */
        TINY("_200_200.jpg"),
        /**
         * 旧oss里面带尺寸规则
         */
        MEDIUM("_320_320.jpg"),
        /**
         * 旧oss里面带尺寸规则
         */
        LARGE("_640_640.jpg"),

        /**
         * The empty tail makes toTypedUrl return a ChatImage url unchanged, because every string
         * ends with the empty string.
         */
        ChatImage("");

        private String holder;

        private ImageType(String holder) {
            this.holder = holder;
        }

        public String getHolder() {
            return holder;
        }

    }



    /**
     * 因为旧oss的规则，".jpg"是默认规则，所以其实不需要处理，
     * 可以直接 ".jpg"  --> templateString
     *
     * @param url
     * @param imageType
     * @return
     */
    public static String toTypedUrl(String url, ImageType imageType) {
        // Null or empty input gives null, not the input itself.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // imageType must not be null here, since getHolder is called on it. ORIGINAL returns at
        // once, so even "a_100_100.jpg" keeps its size tag under ORIGINAL.
        if (ImageType.ORIGINAL.equals(imageType) || url.endsWith(imageType.getHolder())) {
            return url;
        }

        // Every size tag ends in 0, so "0.jpg" past index 0 signals a sized name, and all four
        // tags are then removed wherever they occur. Example with MEDIUM: "p/a_100_100.jpg"
        // becomes "p/a.jpg" and then "p/a_320_320.jpg".
        if (url.indexOf("0" + ".jpg") > 0) {
            url = url.replaceAll("_100_100", "");
            url = url.replaceAll("_200_200", "");
            url = url.replaceAll("_320_320", "");
            url = url.replaceAll("_640_640", "");
        }

        int index = url.lastIndexOf(".jpg");
        // A url without .jpg is returned as given; the stripping above needs .jpg too, so it never
        // ran.
        if (index < 0) {// 如果不存在图片格式信息
            return url;
        }
        // Everything after the last .jpg is dropped: "a.jpg?x=1" with MEDIUM becomes
        // "a_320_320.jpg".
        return new StringBuilder(url.substring(0, index)).append(imageType.getHolder()).toString();
    }

    /**
     * True for null, for an Activity that isActivityValid rejects, or for any call off the main
     * thread. Other contexts, such as the application context, face only the thread check.
     */
    private static boolean isContextUnusable(Context context) {
        if (context == null) {
            return true;
        }
        if (context instanceof Activity) {
            if (!ActivityUtils.isActivityValid((Activity) context)) {
                return true;
            }
        }
        return !isMainThread();
    }

    private static boolean isMainThread() {
        // A thread with no looper gets null from myLooper, so it counts as not main.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static void loadWithTarget(Context context, String url, ImageTarget target, ImageType imageType) {
        // Passes 0 as the placeholder, which also serves as the error picture, so neither is
        // shown.
        loadWithTargetPlaceholder(context, url, target, imageType, 0);
    }

    public static void loadWithTargetPlaceholder(Context context, String url, ImageTarget target, ImageType imageType, int placeholderRes) {
        if (isContextUnusable(context)) {
            return;
        }
        url = ImageManager.toTypedUrl(url, imageType);
        // Forwards only success and failure to the ImageTarget; unlike loadWithOptions, start,
        // clear and lifecycle callbacks are not passed on.
        SimpleTarget simpleTarget = new SimpleTarget() {
            @Override
            public void onResourceReady(Object resource, Transition transition) {
                target.onResourceReady(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                target.onLoadFailed(errorDrawable);
            }
        };

        // The placeholder also serves as the error picture, and the result fades in.
        GlideApp.with(context).load(url)
                .placeholder(placeholderRes)
                .error(placeholderRes)
                .transition(DrawableTransitionOptions.withCrossFade())// 淡入淡出效果
                .into(simpleTarget);
    }

    public static void loadFrameCropped(ImageView imageView, String url, Context context) {
        if (isContextUnusable(context)) {
            return;
        }
        // The view's scale type is set as well, so the view crops the same way the decoded frame
        // was cropped.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Glide's frame option takes microseconds, so 1000000 asks for the video frame at one
        // second.
        RequestOptions options = new RequestOptions()
                .frame(1000000L)
                .centerCrop();
        Glide.with(context).load(url).apply(options).into(imageView);
    }


    public static void loadWithOptions(Context context, String url, LoadOptions loadOptions) {
        if (isContextUnusable(context)) {
            return;
        }
        if (loadOptions == null) {
            return;
        }

        GlideRequest glideRequest = null;
        ImageLoadType loadType = loadOptions.loadType;
        //ImageLoadType.Default 不做处理
        switch (loadType) {
            case Bitmap:
                glideRequest = GlideApp.with(context).asBitmap();
                break;
            case Gif:
                glideRequest = GlideApp.with(context).asGif();
                break;
            case Drawable:
                glideRequest = GlideApp.with(context).asDrawable();
                break;
            case File:
                glideRequest = GlideApp.with(context).asFile();
                break;
            // 其他暂时先不处理
            case SVG:
                break;


        }

        ImageType imageType = loadOptions.imageType;
        String urlSuffix = loadOptions.urlSuffix;
        // imageType takes precedence over urlSuffix; with neither set, the url is used as given.
        if (imageType != null) {
            url = ImageManager.toTypedUrl(url, loadOptions.imageType);
        } else if (urlSuffix != null) {
            url = toSuffixedUrl(url, loadOptions.urlSuffix);

        }

        Object model = loadOptions.model;
        // A non-null model replaces the url entirely, so the url rewriting above has no effect in
        // that case.
        if (model != null) {
            if (glideRequest == null) {
                glideRequest = GlideApp.with(context).load(model);
            } else {
                glideRequest.load(model);
            }
        } else {
            if (glideRequest == null) {
                glideRequest = GlideApp.with(context).load(url);
            } else {
                glideRequest.load(url);
            }
        }

        // Turns the builder's visual settings into RequestOptions after the model is set;
        // crossFade, the targets and loadType are read here instead.
        glideRequest = glideRequest.apply(loadOptions.buildRequestOptions());

        // crossFade defaults to true, so a caller must switch it off to skip the fade.
        if (loadOptions.crossFade) {
            glideRequest = glideRequest.transition(DrawableTransitionOptions.withCrossFade());
        }

        ImageTarget imageTarget = loadOptions.target;
        ImageView viewTarget = loadOptions.view;
        DrawableTarget drawableTarget = loadOptions.drawableTarget;
        // Only one target is used, in the order view, ImageTarget, DrawableTarget. With none set,
        // the request is built but into is never called, so nothing loads.
        if (viewTarget != null) {
            glideRequest.into(viewTarget);
        } else if (imageTarget != null) {
            // Forwards every callback to the ImageTarget, including start, stop and destroy from
            // the lifecycle owner.
            glideRequest.into(new SimpleTarget() {


                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    imageTarget.onResourceReady(resource);
                }


                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    imageTarget.onLoadCleared(placeholder);
                }

                @Override
                public void onLoadStarted(@Nullable Drawable placeholder) {
                    imageTarget.onLoadStarted(placeholder);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    imageTarget.onLoadFailed(errorDrawable);
                }

                @Override
                public void onStart() {
                    imageTarget.onStart();
                }

                @Override
                public void onStop() {
                    imageTarget.onStop();
                }

                @Override
                public void onDestroy() {
                    imageTarget.onDestroy();
                }
            });
        } else if (drawableTarget != null) {
            glideRequest.into(drawableTarget);
        }
    }

    public static String toSuffixedUrl(String url, String suffix) {
        // Unlike toTypedUrl, empty input comes back as given, null or empty, rather than as null.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // All four size tags are removed wherever they occur, with no "0.jpg" test as in
        // toTypedUrl. replaceAll takes regexes, but these patterns have no special characters.
        String removeName = url.replaceAll("_100_100", "");
        removeName = removeName.replaceAll("_200_200", "");
        removeName = removeName.replaceAll("_320_320", "");
        removeName = removeName.replaceAll("_640_640", "");

        int index = removeName.lastIndexOf(".");
        if (index < removeName.lastIndexOf("/")) {
            index = -1;
        }

        // With no "." after the last "/" the stripped url is returned without the suffix.
        if (index < 0) {// 如果不存在图片格式信息
            return removeName;
        }

        return new StringBuilder(removeName.substring(0, index)).append(suffix).toString();
    }

    /**
     * Decode type for loadWithOptions; Default and SVG add no as-call to the request.
     */
    public enum ImageLoadType {
        Default,
        Bitmap,
        Gif,
        Drawable,
        File,
        SVG
    }

    /**
     * Corner radius values, with ROUND carrying 360.
     */
    public enum ImageRadius {
        /**
         * 圆形
         */
        ROUND(360),

        /**
         * 半径为 3
         */
        RADIUS_3(3),

        /**
         * 半径为 7
         */
        RADIUS_7(7),

        /**
         * 半径为 8
         */
        RADIUS_8(8),

        /**
         * 半径为 10
         */
        RADIUS_10(10);


        private int mRadius;

        ImageRadius(int radius) {
            mRadius = radius;
        }

        public int getRadius() {
            return mRadius;
        }
    }

    /**
     * Builder read by loadWithOptions. buildRequestOptions turns the visual fields into
     * RequestOptions, while imageType, urlSuffix, model, the three targets, crossFade and loadType
     * are read by loadWithOptions directly. Z is the resource type of the ImageTarget.
     */
    public static class LoadOptions<Z> {
        private DecodeFormat format;
        private boolean centerCrop = false;
        private boolean fitCenter = false;
        private int placeholderRes;
        private Drawable placeholderDrawable;
        private int errorRes = 0;
        private Drawable errorDrawable;
        private Priority priority;
        private DiskCacheStrategy diskCacheStrategy;
        private boolean onlyRetrieveFromCache = false;
        private boolean skipMemoryCache = false;
        /**
         * -1 in either slot means no size override.
         */
        private int[] overrideSize = new int[]{-1, -1};
        private boolean transformEnabled = true;
        private Transformation<Bitmap> transformation;
        private boolean circleCrop = false;
        private int cornerRadius = 0;
        private ImageType imageType;
        private String urlSuffix;
        private ImageTarget<Z> target;
        private ImageView view;
        private Object model;
        private boolean crossFade = true;
        private ImageLoadType loadType = ImageLoadType.Default;
        private DrawableTarget drawableTarget;

        /**
         * Returns the raw type, so the chained setters also return raw LoadOptions.
         */
        public static LoadOptions create() {
            LoadOptions options = new LoadOptions();
            return options;
        }

        /**
         * Each setting is applied only when it differs from its default; the placeholder drawable
         * is set after the placeholder resource, and the error drawable after the error resource.
         */
        public RequestOptions buildRequestOptions() {
            RequestOptions requestOption = new RequestOptions();
            if (format != null) {
                requestOption.format(format);
            }
            if (centerCrop) {
                requestOption.centerCrop();
            }
            if (fitCenter) {
                requestOption.fitCenter();
            }
            if (placeholderRes != 0) {
                requestOption.placeholder(placeholderRes);
            }
            if (placeholderDrawable != null) {
                requestOption.placeholder(placeholderDrawable);
            }
            if (errorRes != 0) {
                requestOption.error(errorRes);
            }
            if (errorDrawable != null) {
                requestOption.error(errorDrawable);
            }
            if (priority != null) {
                requestOption.priority(priority);
            }
            if (diskCacheStrategy != null) {
                requestOption.diskCacheStrategy(diskCacheStrategy);
            }
            if (onlyRetrieveFromCache) {
                requestOption.onlyRetrieveFromCache(true);
            }

            if (skipMemoryCache) {
                requestOption.skipMemoryCache(true);
            }
            // Both sizes must be above -1; the default {-1, -1} skips the override.
            if (overrideSize[0] > -1 && overrideSize[1] > -1) {
                requestOption.override(overrideSize[0], overrideSize[1]);
            }
            if (!transformEnabled) {
                requestOption.dontTransform();
            }

            // transformation, circleCrop and cornerRadius are applied in that order to the same
            // RequestOptions.
            if (transformation != null) {
                requestOption.transform(transformation);
            }
            if (circleCrop) {
                requestOption.circleCrop();
            }

            if (cornerRadius > 0) {
                requestOption.transform(new RoundedCorners(cornerRadius));
            }
            requestOption.priority(Priority.HIGH);
            return requestOption;
        }

        public LoadOptions setCenterCrop(boolean centerCrop) {
            this.centerCrop = centerCrop;
            return this;
        }

        public LoadOptions setPlaceholder(int res) {
            this.placeholderRes = res;
            return this;
        }

        public LoadOptions setOverrideSize(int[] overrideSize) {
            // Keeps the caller's array itself, so writes to it before buildRequestOptions change
            // the size that is used.
            this.overrideSize = overrideSize;
            return this;
        }

        public LoadOptions setTransformation(Transformation<Bitmap> transformation) {
            this.transformation = transformation;
            return this;
        }

        public LoadOptions setImageType(ImageType imageType) {
            this.imageType = imageType;
            return this;
        }

        public LoadOptions setTarget(ImageTarget<Z> target) {
            this.target = target;
            return this;
        }

        public LoadOptions setView(ImageView view) {
            this.view = view;
            return this;
        }

        public LoadOptions setCrossFade(boolean crossFade) {
            this.crossFade = crossFade;
            return this;
        }


    }

}

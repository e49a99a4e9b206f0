/*
 * Static helpers that load an image into an ImageView through Glide from a URL string, a File, a
 * drawable resource id or a Bitmap. Each request is tied to the lifecycle of the given Context by
 * Glide.with. Only the first overload sets placeholder and error images, and only the resource-id
 * overload crops to fill.
 */
package com.SmartHome.zhongnan.util.Manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class GlideImgManager {

    public static void loadImage(Context context, String imgUrl, int errorImg, int placeholder, ImageView imageView) {
        // placeholder is shown while loading, and errorImg replaces it if the load fails.
        Glide.with(context)
                .load(imgUrl)
                .placeholder(placeholder)
                .error(errorImg)
                .into(imageView);
    }

    /**
     * @param context 上下文
     * @param imgUrl  路径
     * @param imgView 需要展示的imgView
     */
    public static void loadImage(Context context, File imgUrl, ImageView imgView) {

        Glide
                .with(context)
                .load(imgUrl)
                .into(imgView);

    }

    /**
     * @param context 上下文
     * @param imgUrl  路径
     * @param imgView 需要展示的imgView
     */
    public static void loadImage(Context context, String imgUrl, ImageView imgView) {

        Glide
                .with(context)
                .load(imgUrl)
                .into(imgView);

    }

    /**
     * 加载资源图片
     */
    public static void loadImage(Context context, int resourceId, ImageView view) {
        // centerCrop scales the image to cover the whole view and cuts off what overflows.
        Glide
                .with(context)
                .load(resourceId)
                .centerCrop()
                .into(view);
    }

    public static void loadImage(Context context, Bitmap resourceBitmap, ImageView view) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Re-encodes the bitmap as PNG on the calling thread so Glide can load it as bytes; PNG is
        // lossless, so the quality of 100 has no effect.
        resourceBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        byte[] resourceByteArray = out.toByteArray();
        Glide
                .with(context)
                .load(resourceByteArray)
                .into(view);
    }
}

/*
 * gallery builds one PictureSelector configuration: images only, Glide loading, selection mode,
 * limit, camera cell and preselected items. The three public entry points differ only in
 * compression and in where compressed files go. forResult starts the picker from the given
 * activity, so the result arrives later, asynchronously. GlideEngine is the adapter the picker
 * uses to draw thumbnails, folder covers and previews; it holds no state, so one shared instance
 * serves all of them.
 */
package com.velsalor.newxunchabao_xun.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

import java.util.List;

/**
 * Opens the PictureSelector gallery for photos; the chosen pictures come back in the host's
 * onActivityResult under requestCode (PictureSelector.obtainMultipleResult).
 */
public class ImageUtil {

    /**
     * @param isCamera      show the take-photo cell in the gallery
     * @param selectionMode PictureConfig.SINGLE or PictureConfig.MULTIPLE
     * @param maxSelectNum  at most this many pictures
     * @param selectList    pictures already chosen, shown as selected
     */
    public static void selectPicture(Activity activity, boolean isCamera, int selectionMode, int maxSelectNum, List<LocalMedia> selectList, int requestCode) {
        // Originals are returned untouched.
        gallery(activity, isCamera, selectionMode, maxSelectNum, selectList)
                .isCompress(false)
                .forResult(requestCode);
    }

    //选图并压缩，压缩图由 LocalMedia.getCompressPath() 取得
    public static void selectPictureWithCompress(Activity activity, boolean isCamera, int selectionMode, int maxSelectNum, List<LocalMedia> selectList, int requestCode) {
        gallery(activity, isCamera, selectionMode, maxSelectNum, selectList)
                .isCompress(true)
                .forResult(requestCode);
    }

    //压缩图存到 compressSavePath 目录
    public static void selectPictureWithCompress(Activity activity, boolean isCamera, int selectionMode, int maxSelectNum, List<LocalMedia> selectList, int requestCode, String compressSavePath) {
        // Same as the overload above, but compressed files are written under compressSavePath
        // instead of the library's default location.
        gallery(activity, isCamera, selectionMode, maxSelectNum, selectList)
                .isCompress(true)
                .compressSavePath(compressSavePath)
                .forResult(requestCode);
    }

    private static PictureSelectionModel gallery(Activity activity, boolean isCamera, int selectionMode, int maxSelectNum, List<LocalMedia> selectList) {
        // ofImage limits the gallery to pictures, and selectionData preselects selectList so
        // reopening the picker keeps earlier choices ticked.
        return PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.INSTANCE)
                .selectionMode(selectionMode)
                .maxSelectNum(maxSelectNum)
                .isCamera(isCamera)
                .selectionData(selectList);
    }

    /**
     * Loads the gallery's pictures with Glide.
     */
    private static class GlideEngine implements ImageEngine {
        /**
         * Stateless, so one instance is shared by every picker.
         */
        static final GlideEngine INSTANCE = new GlideEngine();

        @Override
        public void loadImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).into(imageView);
        }

        //预览大图，长图交给 longImageView
        @Override
        public void loadImage(Context context, String url, final ImageView imageView, final SubsamplingScaleImageView longImageView, final OnImageCompleteCallback callback) {
            // Loads as a Bitmap so its pixel size is known before choosing which view shows it.
            Glide.with(context).asBitmap().load(url).into(new ImageViewTarget<Bitmap>(imageView) {
                @Override
                public void onLoadStarted(Drawable placeholder) {
                    super.onLoadStarted(placeholder);
                    // Keeps the picker's spinner in step with the load: shown on start, hidden on
                    // failure or success.
                    callback.onShowLoading();
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    callback.onHideLoading();
                }

                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    callback.onHideLoading();
                    // MediaUtils.isLongImg decides from width and height whether the picture goes
                    // to the zoomable subsampling view.
                    boolean isLongImg = MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
                    // Exactly one of the two views stays visible, so a view left over from the
                    // previous picture is hidden.
                    longImageView.setVisibility(isLongImg ? View.VISIBLE : View.GONE);
                    imageView.setVisibility(isLongImg ? View.GONE : View.VISIBLE);
                    if (isLongImg) {
                        longImageView.setImage(ImageSource.bitmap(resource));
                    } else {
                        // Normal pictures go through ImageViewTarget, which calls setResource
                        // below to put the bitmap into imageView.
                        super.onResourceReady(resource, transition);
                    }
                }

                @Override
                protected void setResource(Bitmap resource) {
                    imageView.setImageBitmap(resource);
                }
            });
        }

        @Override
        public void loadFolderImage(Context context, String url, ImageView imageView) {
            // Folder covers and grid cells are center-cropped to fill their views.
            Glide.with(context).asBitmap().load(url).centerCrop().into(imageView);
        }

        @Override
        public void loadGridImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).centerCrop().into(imageView);
        }
    }
}

/*
 * Prepares an image for preview and shares files with other apps. compressAndPreview shows a
 * loading dialog and, on an io thread, writes a grayscale JPEG copy of the image into a private
 * folder. Back on the main thread it dismisses the dialog and opens ImgPreviewActivity with the
 * new path, or shows a toast when nothing was written. getShareUri turns a File into a Uri another
 * app can open, and shareFile builds a send intent around it with a MIME type chosen from a short
 * type name. All methods are static and keep no state.
 */
package com.dravedex.imageking.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.ui.preview.ImgPreviewActivity;
import com.dravedex.imageking.utils.DeviceInfoUtils;
import com.dravedex.imageking.utils.ImageUtils;
import com.dravedex.imageking.utils.ToastUtils2;

import loading.LoadingDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class ImageShareHelper {

    /**
     * context must be able to show LoadingDialog and start activities. It stays referenced until
     * the background work finishes.
     */
    public static void compressAndPreview(Context context, String imgPath) {
        LoadingDialog.show(context,"");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {

                String cacheImg = "";
                try {
                    String cacheDirPath = DeviceInfoUtils.getFilesDirPath(AppAplication.getInstance())+"/compress_dir/";
                    File fileDir = new File(cacheDirPath);
                    if(!fileDir.exists()){
                        fileDir.mkdirs();
                    }
                    // Every file already in compress_dir is deleted first, so only the newest
                    // result stays on disk. A path handed to an earlier preview no longer exists
                    // once the next call runs.
                    File[] files = new File(cacheDirPath).listFiles();
                    if(files != null){
                        for(int i=0;i<files.length;i++){
                            files[i].delete();
                        }
                    }

                    // The file name is the current time in milliseconds; a clock value of 12345
                    // gives compress_dir/12345.jpg.
                    cacheImg = cacheDirPath+ System.currentTimeMillis()+".jpg";

                    //读取图片
                    Bitmap inBitmap = ImageUtils.loadRotated(imgPath);
                    Bitmap grayBitmap = ImageUtils.toGrayscale(inBitmap);//灰度
                    // Each bitmap is recycled as soon as the next step no longer needs it, so at
                    // most two bitmaps are held at once.
                    inBitmap.recycle();
                    // A false result from saveJpeg is handled like an exception: the path is
                    // blanked, which leads to the toast instead of a preview.
                    boolean saved = ImageUtils.saveJpeg(grayBitmap, 100, cacheImg);
                    grayBitmap.recycle();
                    if(!saved){
                        cacheImg="";
                    }
                }catch (Exception e){
                    cacheImg="";
                    e.printStackTrace();
                }

                // Exceptions are caught above, so exactly one path is emitted, and it is empty on
                // failure.
                emitter.onNext(cacheImg);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {  }
            @Override
            public void onNext(String destFile) {
                // The dialog is dismissed here and again in onComplete. Each call is wrapped so
                // that a second dismiss, or a window that has already closed, cannot stop the
                // preview step.
                try{
                    LoadingDialog.dismiss();
                }catch (Exception ex){
                    ex.printStackTrace();
                }

                try{
                    if(TextUtils.isEmpty(destFile)){
                        ToastUtils2.show(AppAplication.getInstance(),"");
                    }else{
                        Intent intent = new Intent(context, ImgPreviewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("inType","");
                        // The preview screen receives the written file path under the data key.
                        bundle.putString("data",destFile);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {  try{
                LoadingDialog.dismiss();
            }catch (Exception ex){
                ex.printStackTrace();
            }}

            @Override
            public void onComplete() { try{
                LoadingDialog.dismiss();
            }catch (Exception ex){
                ex.printStackTrace();
            } }

        });


    }

    /**
     * 获取要分享文件的Uri
     * @param context 上下文
     * @param sharedFile 要分享的文件
     * @return 文件的Uri
     */
    public static Uri getShareUri(Context context, File sharedFile){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){ // 注意android 支持7.0以上
            // The authority must match a FileProvider declared in the manifest, and the file must
            // lie under one of its configured paths; otherwise getUriForFile throws
            // IllegalArgumentException.
            return FileProvider.getUriForFile(context, "com.dravedex.imageking.CacheFileProvider", sharedFile);
        } else {
            return Uri.fromFile(sharedFile);
        }
    }

    public static void shareFile(Context context, String filePath, String type) {
        Intent sharingIntent = null;
        try {
            sharingIntent = new Intent(Intent.ACTION_SEND);
            final Uri uri = getShareUri(context,new File(filePath));
            sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
            if ("image".equals(type)) {
                sharingIntent.setType("image/*");
            } else if ("pdf".equals(type)) {
                sharingIntent.setType("application/pdf");
            }else if ("zip".equals(type)) {
                sharingIntent.setType("application/zip");
            }
            sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(sharingIntent, ""));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

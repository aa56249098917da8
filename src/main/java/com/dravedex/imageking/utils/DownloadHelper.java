/*
 * Downloads one file at a time through the system DownloadManager into ChannelUtils.DOWNLOAD_DIR,
 * and opens a system app found among the installed packages. downloadFile is the entry point: it
 * calls prepareDestination to create the folder and set the shared destinationFile, cancels the
 * download whose id is held in downloadId, then enqueues the new request and stores its id.
 * enqueueDownload reads destinationFile, so prepareDestination must run before it.
 * openDownloadManager scans the packages on an io thread and acts on the result on the main
 * thread.
 */
package com.dravedex.imageking.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;

import com.dravedex.imageking.AppAplication;

import channel.ChannelUtils;
import loading.LoadingDialog;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

public class DownloadHelper {
    /**
     * Id of the last enqueued download. It is 0 until the first enqueue in this process, and
     * downloadFile skips cancelling while it is 0.
     */
    private static long downloadId;
    /**
     * Set by prepareDestination and read by enqueueDownload. It is null until prepareDestination
     * has run, so calling enqueueDownload first throws a NullPointerException.
     */
    private static File destinationFile;

    /**
     * Removes the download with this id from the system DownloadManager. An
     * IllegalArgumentException is logged and swallowed.
     */
    public static void cancelDownload(Context context, long downloadId) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        try {
            dm.remove(downloadId);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public static long enqueueDownload(Context context, String fileUrl, String title, String message) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri downloadUri = Uri.parse(fileUrl);
        int version = Build.VERSION.SDK_INT;

        if (version >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        // Only Wi-Fi is allowed, so on mobile data the download waits.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Deletes any old file at the target path before the new download is written there.
        if (destinationFile.exists()) destinationFile.delete();
        request.setDestinationUri(Uri.fromFile(destinationFile));

        request.allowScanningByMediaScanner();
        request.setTitle(title);
        request.setDescription(message);
        // setRequiresDeviceIdle and setRequiresCharging exist only from API 24, hence the version
        // guard.
        if (version >= Build.VERSION_CODES.N) {
            request.setRequiresDeviceIdle(false);
            request.setRequiresCharging(false);
        }

        // Returns the id the manager assigns; downloadFile keeps it so that starting the next
        // download cancels this one.
        return downloadManager.enqueue(request);
    }

    /**
     * mkdir creates only the last folder, so it fails when a parent is missing. That result is not
     * checked, and destinationFile is set either way.
     */
    private static void prepareDestination(String filename) {
        try {
            File folder = new File(ChannelUtils.DOWNLOAD_DIR);
            if (!folder.exists()) folder.mkdir();
        } catch (Exception e) {
            e.printStackTrace();
        }

        destinationFile = new File(ChannelUtils.DOWNLOAD_DIR, filename);
    }

    // Looks up a matching system app in the background and launches it, else shows a hint
    public static void openDownloadManager(final Context context) {
        // The dialog is dismissed in onNext, onError and onComplete, so it closes on each path the
        // stream takes.
        LoadingDialog.show(context, "");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    // Runs on an io thread because of subscribeOn; observeOn delivers the result
                    // on the main thread, where the dialog and toasts are used.
                    List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
                    String managerName = "";
                    for (int i = 0; i < packages.size(); i++) {
                        PackageInfo packageInfo = packages.get(i);
                        String name = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                        String packageName = packageInfo.packageName;
                        boolean isSystemPackage = ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
                        // Each passing package overwrites managerName, so the last match in list
                        // order wins. It stays empty if none passes.
                        if (isSystemPackage && name.indexOf("") != -1) {
                            managerName = packageName;
                        }
                    }
                    emitter.onNext(managerName);
                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any failure an empty name is emitted, so the observer shows the hint
                    // instead of reaching onError.
                    emitter.onNext("");
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String name) {
                        LoadingDialog.dismiss();
                        if (TextUtils.isEmpty(name)) {
                            ToastUtils2.show(AppAplication.getInstance(), "请到系统的下载管理器查看");
                        }
                        else {
                            try {
                                // getLaunchIntentForPackage returns null for a package with no
                                // launcher activity. startActivity then throws, and the catch
                                // shows the same hint.
                                Intent launcher = context.getPackageManager().getLaunchIntentForPackage(name);
                                context.startActivity(launcher);
                            } catch (Exception e) {
                                ToastUtils2.show(AppAplication.getInstance(), "请到系统的下载管理器查看");
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onComplete() {
                        LoadingDialog.dismiss();
                    }
                });
    }

    public static void downloadFile(Context context, String fileUrl, String fileName, String title) {
        try {
            prepareDestination(fileName);
            if (downloadId != 0L) {
                cancelDownload(context, downloadId);
            }

            // The notification title is the file name and its description is the title argument,
            // because enqueueDownload takes title then message.
            downloadId = enqueueDownload(context, fileUrl, fileName, title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

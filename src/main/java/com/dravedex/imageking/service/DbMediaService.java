/*
 * Runs MediaDatabase operations on DbMediaInfo rows. Each asynchronous method wraps one database
 * call in an RxJava Observable that subscribes on the io scheduler and observes on the Android
 * main thread, so MediaCallback methods run on the main thread. Insert and single-row delete
 * report nothing back, while the two queries answer through MediaCallback. updateMedia and
 * deleteMedia call the database directly. The database is fetched through
 * MediaDatabase.getInstance with the application object on every call, and no state is kept
 * between calls.
 */
package com.dravedex.imageking.service;

import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.dbBase.bean.DbMediaInfo;

import database.MediaDatabase;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DbMediaService {
    private static final String TAG = "DbMediaService";

    /**
     * Each query calls only its matching method: queryMedia uses onMediaListLoaded and
     * queryMediaInfo uses onMediaLoaded.
     */
    public interface MediaCallback {
        void onMediaListLoaded(List<DbMediaInfo> mediaList);
        void onMediaLoaded(DbMediaInfo mediaInfo);
    }

    public static DbMediaService instance;

    /**
     * Private, so getInstance is the only way to obtain the service.
     */
    private DbMediaService() {}

    public static DbMediaService getInstance() {
        if (instance == null) {
            synchronized (DbMediaService.class) {
                if (instance == null) {
                    instance = new DbMediaService();
                }
            }
        }
        return instance;
    }

    /**
     * The subscription is not kept and onError is empty. A failing insert therefore goes
     * unreported, and the caller cannot tell when the rows are written.
     */
    public void insertMediaList(List<DbMediaInfo> mediaInfos) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                MediaDatabase.getInstance(AppAplication.getInstance()).insertAll(mediaInfos);
                // The emitted value only signals that the work is done; no observer reads it.
                emitter.onNext("");
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {}
            @Override
            public void onNext(String s) {}
            @Override
            public void onError(Throwable e) {}
            @Override
            public void onComplete() {}
        });
    }
    public void queryMediaInfo(final String mediaId,MediaCallback callback) {
        Observable.create(new ObservableOnSubscribe<DbMediaInfo>() {
            @Override
            public void subscribe(ObservableEmitter<DbMediaInfo> emitter) throws Exception {
                DbMediaInfo dbMediaInfo = MediaDatabase.getInstance(AppAplication.getInstance()).queryById(mediaId);
                emitter.onNext(dbMediaInfo);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DbMediaInfo>() {
            @Override
            public void onSubscribe(Disposable d) {  }
            @Override
            public void onNext(DbMediaInfo mediaList) {
                if(callback != null)
                    callback.onMediaLoaded(mediaList);
            }
            @Override
            public void onError(Throwable e) {
                // No row with that id: RxJava refuses the null, and the caller gets null here
                if(callback != null)
                    callback.onMediaLoaded(null);
            }
            @Override
            public void onComplete() {  }
        });
    }
    /**
     * page and pageSize are passed unchanged to queryPage, which decides how they map to rows.
     */
    public void queryMedia(final int page,final int pageSize,MediaCallback callback) {
        Observable.create(new ObservableOnSubscribe<List<DbMediaInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DbMediaInfo>> emitter) throws Exception {
                List<DbMediaInfo> list = MediaDatabase.getInstance(AppAplication.getInstance()).queryPage(page,pageSize);
                emitter.onNext(list);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<DbMediaInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {  }
            @Override
            public void onNext(List<DbMediaInfo> mediaList) {
                if(callback != null)
                    callback.onMediaListLoaded(mediaList);
            }
            @Override
            public void onError(Throwable e) {
                // Any failure hands the caller an empty list, including a null result from
                // queryPage, which the emitter turns into an error. As a result onMediaListLoaded
                // never receives null.
                if(callback != null)
                    callback.onMediaListLoaded(new ArrayList<>());
            }
            @Override
            public void onComplete() {  }
        });
    }
    /**
     * Behaves like insertMediaList: it runs off the main thread, reports no failure, and gives no
     * signal when it finishes.
     */
    public void deleteMediaInfo(DbMediaInfo mediaInfo) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                MediaDatabase.getInstance(AppAplication.getInstance()).delete(mediaInfo);
                emitter.onNext("");
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {}
            @Override
            public void onNext(String s) {}
            @Override
            public void onError(Throwable e) {}
            @Override
            public void onComplete() {}
        });
    }

    /** updateMedia and deleteMedia run on the caller's thread: the list screen reloads right after. */
    public void updateMedia(DbMediaInfo mediaInfo) {
        MediaDatabase.getInstance(AppAplication.getInstance()).update(mediaInfo);
    }

    /**
     * Removes the whole list in one MediaDatabase call, unlike deleteMediaInfo, which takes a
     * single row.
     */
    public void deleteMedia(List<DbMediaInfo> mediaList) {
        MediaDatabase.getInstance(AppAplication.getInstance()).deleteMediaList(mediaList);
    }
}

package ru.daldeno;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import ru.daldeno.util.AppLog;
import ru.yandex.maps.mapkit.MapKit;
import ru.yandex.maps.mapkit.StorageEraseListener;

/**
 * Clears the map's cached data. The map SDK keeps its cache in its native storage and names no
 * folder on the Java side, so the erase goes through MapKit.requestStorageErase.
 */
public class YandexCacheDeleteService extends IntentService {
    public static final String TAG = "YandexCacheDeleteService";

    public static void startDeleteCache(Context context) {
        Intent intent = new Intent(context, YandexCacheDeleteService.class);
        context.startService(intent);
    }

    public YandexCacheDeleteService() {
        super("YandexCacheDeleteService");
    }

    /**
     * MapKit's reference count is not thread-safe and the map views use it on the main thread, so
     * the request is made there too. The reference taken here is held until the erase is
     * reported, and given back in a later message, after MapKit has finished notifying.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        final Context context = getApplicationContext();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final MapKit mapKit = MapKit.acquire(context);
                mapKit.requestStorageErase(new StorageEraseListener() {
                    @Override
                    public void onErased() {
                        AppLog.i(TAG, "map cache erased");
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mapKit.release();
                            }
                        });
                    }
                });
            }
        });
    }
}

/*
 * Keeps one process-wide native engine behind a reference count. The first acquire builds it from
 * the package id, version name and two locales, and the release that brings the count back to zero
 * disposes it. While the engine is alive, it creates search, location, suggest, photos and reviews
 * managers, each wrapping a fresh native pointer. It also fans init errors out to listeners and
 * replays the last error to listeners added later. Storage size and erase requests coalesce: a
 * caller arriving while a request is pending joins its listener list, and the wrapper frees itself
 * after one delivery.
 */
package ru.yandex.maps.mapkit;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;

import ru.yandex.core.CoreApplication;
import ru.yandex.maps.AuthProvider;
import ru.yandex.maps.mapkit.internals.JniHelpers;
import ru.yandex.maps.mapkit.internals.LocationManagerBinding;
import ru.yandex.maps.mapkit.internals.NativeObject;
import ru.yandex.maps.mapkit.internals.PhotosManagerBinding;
import ru.yandex.maps.mapkit.internals.ReviewsManagerBinding;
import ru.yandex.maps.mapkit.internals.SearchManagerBinding;
import ru.yandex.maps.mapkit.internals.SuggestManagerBinding;
import ru.yandex.maps.mapkit.location.LocationManager;
import ru.yandex.maps.mapkit.photos.PhotosManager;
import ru.yandex.maps.mapkit.reviews.ReviewsManager;
import ru.yandex.maps.mapkit.search.SearchManager;
import ru.yandex.maps.mapkit.suggest.SuggestListener;
import ru.yandex.maps.mapkit.suggest.SuggestManager;
import ru.yandex.maps.runtime.init.InitError;
import ru.yandex.maps.runtime.init.InitErrorListener;

public final class MapKit extends NativeObject {
    /**
     * Only create calls this, after the native engine and its error listener exist, so the new
     * object owns both pointers.
     */
    private MapKit(long aPtr, InitErrorListenerImpl aInitErrorListener, long aInitErrorListenerPtr,
                   Context aContext) {
        super(aPtr);
        initErrorListenerDispatcher = aInitErrorListener;
        initErrorListenerPtr = aInitErrorListenerPtr;
        context = aContext;
    }

    /**
     * Each call must be balanced by one release. Example: two views acquire, so the count goes
     * 0→1→2, and the engine is disposed only after both release, 2→1→0.
     */
    public static MapKit acquire(Context aContext) {
        if (retainCounter == 0) {
            // This state is only logged; create then replaces the instance anyway.
            if (instance != null) {
                Log.e(LOG_TAG, "acquire()[retainCounter = 0 but instance != null]");
            }

            // Passing the application context keeps the static instance from holding an Activity
            // or View context beyond that object's lifetime.
            create(aContext.getApplicationContext());
        }
        ++retainCounter;
        Log.d(LOG_TAG, String.format("acquire()[retainCounter: %d]", retainCounter));
        return instance;
    }

    /**
     * Освобождает ресурсы, связанные с экземпляром объекта. Если освобожден
     * последний экземпляр объекта, то освобождаются и нативные ресурсы.
     */
    public void release() {
        // Extra releases are logged and ignored, so the count never goes below zero.
        if (retainCounter == 0) {
            Log.e(LOG_TAG, "release()[already deleted]");
            return;
        }

        --retainCounter;
        Log.d(LOG_TAG, String.format("release()[retainCounter: %d]", retainCounter));
        if (retainCounter == 0) {
            dispose();
        }
    }

    public void addInitErrorListener(InitErrorListener aListener) {
        initErrorListenerDispatcher.add(aListener);
    }

    public void removeInitErrorListener(InitErrorListener aListener) {
        initErrorListenerDispatcher.remove(aListener);
    }

    /**
     * Fails fast with RuntimeException if the package lookup fails or versionName is null. This
     * happens before any native object is created, so a failure leaves instance null and the count
     * at zero.
     */
    private static void create(Context aContext) {
        String appId = aContext.getPackageName();
        String appVersion;
        try {
            PackageManager manager = aContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(aContext.getPackageName(), 0);
            appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException err) {
            throw new RuntimeException("Cannot extract version infromation for package", err);
        }
        if (appVersion == null) {
            throw new RuntimeException("versionName cannot be null");
        }

        CoreApplication.initOnce(appId, aContext);

        InitErrorListenerImpl errorListener = new InitErrorListenerImpl();
        // The native listener wrapping the Java dispatcher is built first because createNative
        // takes its pointer, so the engine has an error receiver from its construction on.
        long initErrorListenerPtr = createInitErrorListenerNative(errorListener);
        // Both locales have the form language_country. The system locale uses the device language.
        // The app locale takes its language from the R.string.lang resource but still uses the
        // device country, so a resource value of ru on a device set to en_US gives ru_US.
        String systemLocale = String.format("%s_%s", aContext.getResources().getConfiguration().locale.getLanguage(),
                aContext.getResources().getConfiguration().locale.getCountry());
        String appLocale = String.format("%s_%s", aContext.getString(R.string.lang),
                aContext.getResources().getConfiguration().locale.getCountry());
        instance = new MapKit(createNative(appId, appVersion, systemLocale, appLocale, initErrorListenerPtr),
                              errorListener, initErrorListenerPtr, aContext);
    }

    /**
     * Frees the error listener pointer and any pending storage wrappers before releaseNative, then
     * clears instance so the next acquire builds a new engine.
     */
    private void dispose() {
        JniHelpers.releaseInterface(initErrorListenerPtr);
        initErrorListenerPtr = 0;
        initErrorListenerDispatcher = null;

        instance = null;

        // A pending request is dropped here: release clears its listeners without calling them and
        // frees the native pointer.
        if (storageSizeListener != null) {
            storageSizeListener.release();
        }
        if (storageEraseListener != null) {
            storageEraseListener.release();
        }

        releaseNative();
        resetNative();
    }

    /**
     * The wrapper's release calls this, so the next storage request starts a new native call
     * instead of joining a finished one.
     */
    private void releaseStorageSizeListenerWrapper(StorageSizeListenerWrapper aListener) {
        storageSizeListener = null;
    }

    private void releaseStorageEraseListenerWrapper(StorageEraseListenerWrapper aListener) {
        storageEraseListener = null;
    }

    @Deprecated
    Context getContext() {
        return context;
    }

    /**
     * MapKit keeps no reference to the bindings it returns; each binding holds the native pointer
     * it was given.
     */
    public SearchManager createSearchManager() {
        return new SearchManagerBinding(createSearchManagerNative());
    }

    public LocationManager createLocationManager() {
        return new LocationManagerBinding(createLocationManagerNative());
    }

    public SuggestManager createSuggestManager(SuggestListener aListener) {
        // The listener is wrapped natively first because the suggest manager takes its pointer at
        // creation; the binding receives both pointers.
        long listenerPtr = createSuggestManagerListenerNative(aListener);
        long suggestManagerPtr = createSuggestManagerNative(listenerPtr);
        return new SuggestManagerBinding(suggestManagerPtr, listenerPtr);
    }

    public PhotosManager createPhotosManager() {
        return new PhotosManagerBinding(createPhotosManagerNative());
    }

    public ReviewsManager createReviewsManager(AuthProvider aAuthProvider) {
        // A null provider reaches native code as pointer 0, and no native auth object is created.
        long authProviderPtr = 0;
        if (aAuthProvider != null) {
            authProviderPtr = createAuthProviderNative(aAuthProvider);
        }
        long reviewsManagerPtr = createReviewsManagerNative(authProviderPtr);
        return new ReviewsManagerBinding(reviewsManagerPtr, aAuthProvider, authProviderPtr);
    }

    /**
     * If a size request is already pending, the new listener joins it and no second native request
     * is made. Every joined listener then gets the same size.
     */
    public void requestStorageSize(StorageSizeListener aListener) {
        if (storageSizeListener != null) {
            storageSizeListener.addListener(aListener);
            return;
        }

        // The field stays non-null until the wrapper's release clears it, and that non-null field
        // is what marks a request as pending.
        storageSizeListener = new StorageSizeListenerWrapper();
        storageSizeListener.addListener(aListener);
        requestStorageSizeNative(storageSizeListener.getPtr());
    }

    /**
     * Same coalescing as requestStorageSize: listeners added while an erase is pending all share
     * its one completion.
     */
    public void requestStorageErase(StorageEraseListener aListener) {
        if (storageEraseListener != null) {
            storageEraseListener.addListener(aListener);
            return;
        }

        storageEraseListener = new StorageEraseListenerWrapper();
        storageEraseListener.addListener(aListener);
        requestStorageEraseNative(storageEraseListener.getPtr());
    }

    public void resume() {
        resumeNative();
    }

    private native static long createAuthProviderNative(AuthProvider aAuthProvider);

    private native static long createInitErrorListenerNative(InitErrorListener aListener);

    private native static long createStorageEraseListenerNative(StorageEraseListenerWrapper aListener);

    private native static long createStorageSizeListenerNative(StorageSizeListenerWrapper aListener);

    private native static long createSuggestManagerListenerNative(SuggestListener aListener);

    private native static long createNative(String aAppId, String aAppVersion,
                                            String aSystemLocale, String aAppLocale,
                                            long aInitErrorListenerPtr);

    private native long createSearchManagerNative();

    private native long createLocationManagerNative();

    private native long createSuggestManagerNative(long aListenerPtr);

    private native long createPhotosManagerNative();

    private native long createReviewsManagerNative(long aAuthProviderPtr);

    private native void releaseNative();

    private native void requestStorageSizeNative(long aListenerPtr);

    private native void requestStorageEraseNative(long aListenerPtr);

    private native void resumeNative();

    /**
     * Java side of one native size request. Its native counterpart is created in the field
     * initializer, with the wrapper itself as the target, so the pointer exists as soon as the
     * object does.
     */
    private final class StorageSizeListenerWrapper {
        private final ArrayList<StorageSizeListener> listeners = new ArrayList<StorageSizeListener>();
        private long ptr = createStorageSizeListenerNative(this);

        public void addListener(StorageSizeListener aListener) {
            listeners.add(aListener);
        }

        public long getPtr() {
            return ptr;
        }

        /**
         * Order matters: listeners are cleared and the pointer is freed and zeroed before MapKit
         * drops its reference, so getPtr returns 0 after release.
         */
        public void release() {
            listeners.clear();

            JniHelpers.releaseInterface(ptr);
            ptr = 0;
            releaseStorageSizeListenerWrapper(this);
        }

        /**
         * Delivers the size to every listener in the order they were added, then releases the
         * wrapper, so each wrapper delivers at most once.
         */
        public void onSizeCalculated(long aSize) {
            for (StorageSizeListener it : listeners) {
                it.onSizeCalculated(aSize);
            }
            release();
        }
    }

    /**
     * Erase counterpart of StorageSizeListenerWrapper, with the same lifecycle: one native
     * pointer, one delivery, then self-release.
     */
    private final class StorageEraseListenerWrapper {
        private final ArrayList<StorageEraseListener> listeners = new ArrayList<StorageEraseListener>();
        private long ptr = createStorageEraseListenerNative(this);

        public void addListener(StorageEraseListener aListener) {
            listeners.add(aListener);
        }

        public long getPtr() {
            return ptr;
        }

        public void release() {
            listeners.clear();

            JniHelpers.releaseInterface(ptr);
            ptr = 0;
            releaseStorageEraseListenerWrapper(this);
        }

        public void onErased() {
            for (StorageEraseListener it : listeners) {
                it.onErased();
            }
            release();
        }
    }

    /**
     * Dispatcher that remembers the most recent init error. onError stores the error and passes it
     * to every listener. add gives a stored error at once to a listener added later, so that
     * listener still learns of a failure that happened earlier.
     */
    private final static class InitErrorListenerImpl implements InitErrorListener {
        private final ArrayList<InitErrorListener> listeners = new ArrayList<InitErrorListener>();
        private InitError initError = null;

        public void onError(InitError aInitError) {
            initError = aInitError;
            for (InitErrorListener listener: listeners) {
                listener.onError(initError);
            }
        }

        public void add(InitErrorListener aListener) {
            listeners.add(aListener);
            if (initError != null) {
                aListener.onError(initError);
            }
        }

        public void remove(InitErrorListener aListener) {
            listeners.remove(aListener);
        }
    }

    static {
        // Runs when the class is first initialized, so the JNI library is loaded before any native
        // method here can be called.
        System.loadLibrary("YandexMapKitJni");
    }

    private static final String LOG_TAG = "MapKit";

    /**
     * instance is set when the count leaves zero and cleared by dispose when the count returns to
     * zero.
     */
    private static MapKit instance = null;
    private static int retainCounter = 0;

    /**
     * Created together in create and freed together in dispose: the Java dispatcher and the native
     * pointer that wraps it.
     */
    private InitErrorListenerImpl initErrorListenerDispatcher = null;
    private long initErrorListenerPtr = 0;

    private Context context = null;

    /**
     * Each field is non-null only while its storage request is pending.
     */
    private StorageSizeListenerWrapper storageSizeListener;
    private StorageEraseListenerWrapper storageEraseListener;
}

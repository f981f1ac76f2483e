/*
 * An abstract layout that ties one native core view to one surface view and to the window
 * lifecycle. Attaching to a window creates a NativeContext, which asks the CoreViewProvider for a
 * core view, sets up gesture recognizers and records the view in a static map by core view handle;
 * detaching pauses and disposes it. Static callbacks from native code use that map to find the
 * live view and forward redraw and graphics queries to its surface. Window visibility changes
 * drive pause and resume, and each one is also sent to native code as a view event.
 * setCoreViewProvider must be called before the view is attached.
 */
package ru.yandex.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import ru.yandex.KD;

/*
 * Kdview should have one to one relationship to coreview (1 kdview must handle only 1 coreview) 
 */
public abstract class KDView extends RelativeLayout {

	/************ interfaces *****************************/

	public interface CoreViewProvider {
		/**
		 * Returns the native core view handle that this view will own until deleteCoreView is
		 * called with it.
		 */
		public long createCoreView();

		public void deleteCoreView(long coreView);
	}

	/************ static variables *****************************/

	private static final HashMap<Long, WeakReference<KDView>> runningKDViews = new HashMap<Long, WeakReference<KDView>>();

	/**
	 * Cached by updateDisplayMetrics and returned to native display size queries; both fields stay
	 * 0 until that method runs.
	 */
	private static int displayWidth;

	private static int displayHeight;

	/************ static variables *****************************/

	/************ member variables *****************************/

	private boolean isPaused = true;

	/**
	 * Non-null only between attach and detach, or until finalize hands it off.
	 */
	private NativeContext nativeContext;

	private CoreViewProvider coreViewProvider;

	private KDSurfaceView surfaceView;

	/************ member variables *****************************/

	public KDView(Context context) {
		super(context);
	}

	public KDView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KDView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Valid only while attached, because nativeContext is null otherwise.
	 */
	protected long getCoreView() {
		return nativeContext.getCoreView();
	}

	protected KDSurfaceView getSurfaceView() {
		return surfaceView;
	}

	/**
	 * Guarded by isPaused, so repeated visibility callbacks send at most one resume event per
	 * pause.
	 */
	private void resume() {
		if (isPaused) {
			isPaused = false;
			if (surfaceView != null) {
				surfaceView.onResume();
			}
			if (nativeContext != null) {
				CoreApplication.sendEvent(nativeContext.getCoreView(), KD.KD_EVENT_VIEW_RESUME_YAN);
			}
		}
	}

	private void pause() {
		if (!isPaused) {
			isPaused = true;
			if (surfaceView != null) {
				surfaceView.onPause();
			}
			if (nativeContext != null) {
				CoreApplication.sendEvent(nativeContext.getCoreView(), KD.KD_EVENT_VIEW_PAUSE_YAN);
			}
		}
	}

	/**
	 * Repeated attaches reuse the existing context. NativeContext throws if no provider was set.
	 */
	protected void createNative() {
		if (nativeContext == null) {
			nativeContext = new NativeContext(this, coreViewProvider);
			surfaceView = new KDSurfaceView(this.getContext(), nativeContext.getCoreView(), nativeContext.getGestureRecognizer());
			this.addView(surfaceView);
		}
	}

	protected void setCoreViewProvider(CoreViewProvider aCoreViewProvider) {
		coreViewProvider = aCoreViewProvider;
	}

	protected void destroyNative() {
		// Pausing first sends the pause event while the core view still exists.
		pause();
		if (surfaceView != null) {
			this.removeView(surfaceView);
			surfaceView = null;
		}
		if (nativeContext != null) {
			nativeContext.dispose();
			nativeContext = null;
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The relayout is forced 250 ms after the configuration change.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				KDView.this.forceLayout();
				KDView.this.requestLayout();
			}
		}, 250); // force a delayed relayout after the configuration change
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		createNative();
	}

	@Override
	protected void onDetachedFromWindow() {
		destroyNative();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// Pause runs before the superclass handles a hide, and resume after it handles a show.
		if (visibility != VISIBLE) {
			pause();
		}
		super.onWindowVisibilityChanged(visibility);
		if (visibility == VISIBLE) {
			resume();
		}
	}

	/**
	 * Requires the view to be attached.
	 */
	public void onMemoryWarning() {
		CoreApplication.sendEvent(nativeContext.getCoreView(), KD.KD_EVENT_MEMORY_WARNING_YAN);
	}

	/**
	 * Returns null if the handle was never registered or the view has been garbage collected.
	 */
	private static KDView getKDViewByViewProxy(long coreView) {
		WeakReference<KDView> ref = runningKDViews.get(coreView);
		return ref != null ? ref.get() : null;
	}

	static void updateDisplayMetrics(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		displayWidth = dm.widthPixels;
		displayHeight = dm.heightPixels;
	}

	// callbacks from native code
	private static void kdGFXSetRedrawHandler(long coreView, long redrawHandler) {
		// A missing view means the weak reference was cleared, so the stale entry is dropped.
		KDView kdView = getKDViewByViewProxy(coreView);
		if (kdView != null) {
			kdView.surfaceView.setRedrawHandler(redrawHandler);
		} else {
			runningKDViews.remove(coreView);
		}
	}

	/**
	 * Answers a graphics attribute query for the given core view, returning -1 when its view is
	 * gone.
	 */
	private static int kdGFXQueryMainContextYAN(long coreView, int attribute) {
		switch (attribute) {
		// special case: server context is not supported, always reply 0
		// capability
		case KD.KD_GFX_SHARING_SUPPORTED:
			return 0;

		case KD.KD_GFX_DISPLAY_WIDTH_YAN:
			return displayWidth;
		case KD.KD_GFX_DISPLAY_HEIGHT_YAN:
			return displayHeight;
		default:
			KDView kdView = getKDViewByViewProxy(coreView);
			if (kdView != null) {
				return kdView.surfaceView.kdGFXQueryMainContextYAN(attribute);
			} else {
				runningKDViews.remove(coreView);
				return -1;
			}
		}
	}

	/**
	 * Forwards a native redraw request to the surface, or clears the stale entry.
	 */
	private static void kdGFXRequestRedraw(long coreView) {
		KDView kdView = getKDViewByViewProxy(coreView);
		if (kdView != null) {
			kdView.surfaceView.kdGFXRequestRedraw();
		} else {
			runningKDViews.remove(coreView);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		if (nativeContext != null) {
			// Disposal is posted to the main thread handler instead of running on the finalizer
			// thread.
			nativeContext.disposeInThread(CoreApplication.getMainThreadHandler());
			nativeContext = null;
		}
		super.finalize();
	}

	/********************** new gestures methods *****************************/

	private static native long initGestureRecognizers(long coreView, int gestureDispatcherConfig);

	private static native void shutdownGestureRecognizers(long gestureRecognizer);

	protected abstract int getGestureDispatcherConfig();

	/********************** new gestures methods *****************************/

	private static final class NativeContext {

		/**
		 * Native handles owned by this context; they are released once, in dispose.
		 */
		private final long gestureRecognizer;
		private boolean disposed = false;
		private final long coreView;
		private CoreViewProvider coreViewProvider;

		/**
		 * Creates the core view, then gesture recognizers bound to it, and only then registers the
		 * view so native callbacks can find it.
		 */
		public NativeContext(KDView aView, CoreViewProvider aCoreViewProvider) {
			coreViewProvider = aCoreViewProvider;
			if (coreViewProvider == null) {
				throw new RuntimeException("coreViewProvider should be initialized");
			}

			coreView = coreViewProvider.createCoreView();
			gestureRecognizer = KDView.initGestureRecognizers(coreView, aView.getGestureDispatcherConfig());
			runningKDViews.put(coreView, new WeakReference<KDView>(aView));
		}

		/**
		 * Runs at most once: disposed blocks a second release from detach and finalize. Zero
		 * handles are skipped.
		 */
		public void dispose() {
			if (!disposed) {
				if (gestureRecognizer != KD.NULL) {
					shutdownGestureRecognizers(gestureRecognizer);
				}
				if (coreView != KD.NULL) {
					runningKDViews.remove(coreView);
					coreViewProvider.deleteCoreView(coreView);
				}
				disposed = true;
			}
		}

		/**
		 * Runs dispose later on the thread behind aHandler.
		 */
		public void disposeInThread(Handler aHandler) {
			aHandler.post(new Runnable() {
				@Override
				public void run() {
					dispose();
				}
			});
		}

		public long getCoreView() {
			return coreView;
		}

		public long getGestureRecognizer() {
			return gestureRecognizer;
		}
	}
}

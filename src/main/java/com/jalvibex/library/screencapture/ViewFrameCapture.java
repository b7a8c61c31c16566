/*
 * Adds the drawing state that subclasses use to render app windows into a bitmap. It holds a
 * reusable bitmap, canvas and direct pixel buffer sized to the capture mode's resolution, plus a
 * scale and target size from the device and app resolutions. It also keeps throttlers, an LRU
 * cache of resolved theme info and cached screen rects for views. A view's rect is computed on
 * demand, cached in a weak map and dropped when the view's layout changes, through a listener
 * attached when the rect is cached. Popup and application windows get rects widened by twice their
 * elevation for shadows, with the two offsets packed into one long.
 */
package com.jalvibex.library.screencapture;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.util.LruCache;
import android.util.Size;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.jalvibex.library.ActivityUtils;
import com.jalvibex.library.FrameInfo;
import com.jalvibex.library.FrameTimer;
import com.jalvibex.library.CaptureMode;
import com.jalvibex.library.ScreenOrientation;
import com.jalvibex.library.WindowRoots;
import com.jalvibex.library.ThemeUtils;
import com.jalvibex.library.Throttler;
import com.jalvibex.library.data.ActivityThemeInfo;
import com.jalvibex.library.data.InternalVideoMode;
import com.jalvibex.library.util.DeviceInfoProvider;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

abstract class ViewFrameCapture extends FrameCaptureBase {
  protected volatile Size targetSize;
  protected volatile float scale;
  protected final Paint paint = new Paint();
  protected final Rect clipRect = new Rect();
  protected final Rect contentRect = new Rect();
  protected final Rect tempRect = new Rect();

  protected final Throttler slowThrottle = new Throttler(500, Throttler.Mode.Both);
  protected final Throttler fastThrottle = new Throttler(100, Throttler.Mode.Both);
  protected final Throttler mediumThrottle = new Throttler(250, Throttler.Mode.Both);

  private final LruCache themeCache = new LruCache(10 /* maxSize */);

  protected ByteBuffer pixelBuffer;
  protected PaintFlagsDrawFilter drawFilter;
  protected Canvas canvas;
  protected volatile Bitmap bitmap;

  protected ScreenOrientation pixelReader;
  protected FrameInfo frameBuffer;

  protected boolean pendingRefresh;

  /**
   * Set when the window manager's window list can't be read, so only the activity's decor is used.
   */
  protected final boolean skipWindowManager = WindowRoots.getInstance().getViews() == null;

  protected Long lastTimestamp;
  protected Integer lastRotation;

  protected final FrameTimer layoutCache = new FrameTimer();

  protected int lastViewIndex = -1;

  protected final ArrayList pendingViews = new ArrayList();
  /**
   * Weak keys let rects of collected views drop out, and all access is synchronized on the map
   * itself.
   */
  private final WeakHashMap viewRects = new WeakHashMap();
  protected final ArrayList dirtyViews = new ArrayList();
  /**
   * Shared output array for getLocationOnScreen; getViewRect uses it only while holding the
   * viewRects lock.
   */
  protected final int[] locationOnScreen = new int[2];

  protected final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
      removeCachedRect(view);
    }
  };

  protected ViewFrameCapture(FrameListener listener, Handler handler, ScreenCaptureController owner, InternalVideoMode videoMode, Display display) {
    super(listener, handler, owner, videoMode, display);
  }

  /**
   * The view must carry WindowManager.LayoutParams, as a window root does. Other params throw
   * ClassCastException, and null params throw NullPointerException.
   */
  protected static boolean isApplicationPanel(View view) {
    WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
    return params.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
  }

  /**
   * Scans a list of Map.Entry items with String keys and Long values. The first case-insensitive
   * match wins, and null means no key matched.
   */
  protected static Long findValueIgnoreCase(ArrayList pairList, String key) {
    for (int i = 0; i < pairList.size(); ++i) {
      Map.Entry pair = (Map.Entry) pairList.get(i);

      if (key.equalsIgnoreCase((String) pair.getKey())) {
        return (Long) pair.getValue();
      }
    }

    return null;
  }

  protected void updateScale(CaptureMode device) {
    DeviceInfoProvider deviceInfoProvider = DeviceInfoProvider.getInstance();

    Size deviceResolution = deviceInfoProvider.getResolution(device);
    Size appResolution = deviceInfoProvider.getAppResolution();

    // The app's longer side over the device resolution's width, which is square: the screen's
    // longer side at the capture mode's scale.
    scale = (float) Math.max(appResolution.getWidth(), appResolution.getHeight()) / deviceResolution.getWidth();
    targetSize = new Size(appResolution.getWidth(), appResolution.getHeight());
  }

  protected ActivityThemeInfo getThemeInfo(Context context, Resources.Theme theme) {
    String themeKey = ThemeUtils.getThemeKey(theme);
    // Each theme key is resolved once and then served from the cache until it is evicted as least
    // recently used beyond ten entries.
    ActivityThemeInfo themeInfo = (ActivityThemeInfo) themeCache.get(themeKey);
    if (themeInfo == null) {
      themeInfo = ActivityUtils.resolveThemeInfo(context, theme);
      themeCache.put(themeKey, themeInfo);
    }
    return themeInfo;
  }

  protected void removeCachedRect(View view) {
    synchronized (viewRects) {
      viewRects.remove(view);
    }
  }

  protected void ensureBuffers(CaptureMode device) {
    DeviceInfoProvider deviceInfoProvider = DeviceInfoProvider.getInstance();

    Size resolution = deviceInfoProvider.getResolution(device);
    int statusBarHeight = deviceInfoProvider.getStatusBarHeight(device);

    // Buffers are rebuilt only when the capture resolution changes, so the same bitmap and canvas
    // are reused frame after frame.
    if (bitmap == null || bitmap.getWidth() != resolution.getWidth() || bitmap.getHeight() != resolution.getHeight()) {
      // cleanup
      if (bitmap != null) {
        // The old bitmap is recycled before it is replaced, so no subclass may keep drawing into a
        // bitmap it read earlier.
        bitmap.recycle();
      }

      bitmap = Bitmap.createBitmap(resolution.getWidth(), resolution.getHeight(), Bitmap.Config.ARGB_8888);
      canvas = new Canvas(bitmap);

      // For a 1080x2400 resolution and a 60 pixel status bar, contentRect gets right 1080, top 60
      // and bottom 2280. clipRect gets left 60, right 960 and bottom 2400. The edges not set here
      // keep their earlier values.
      contentRect.right = resolution.getWidth();
      contentRect.top = statusBarHeight;
      contentRect.bottom = resolution.getHeight() - statusBarHeight * 2;

      clipRect.left = statusBarHeight;
      clipRect.right = resolution.getWidth() - statusBarHeight * 2;
      clipRect.bottom = resolution.getHeight();

      // The pixel buffer holds one full bitmap copy, row stride times height, and is reallocated
      // only when that size changes.
      int byteBufferSize = bitmap.getRowBytes() * bitmap.getHeight();
      if (pixelBuffer == null || pixelBuffer.capacity() != byteBufferSize) {
        pixelBuffer = ByteBuffer.allocateDirect(byteBufferSize);
      }

      frameBuffer = new FrameInfo(bitmap.getRowBytes(), 4);
    }
  }

  protected Rect getViewRect(View view, boolean innerRect) {
    synchronized (viewRects) {
      Rect rect = (Rect) viewRects.get(view);

      if (rect == null) {
        view.getLocationOnScreen(locationOnScreen);
        // A shadow offset is applied only when innerRect is true.
        long shadowOffset = innerRect ? getShadowOffset(view) : 0;
        int shadowOffsetLow = (int) shadowOffset;
        // The high 32 bits widen the left and top edges, and the low 32 bits widen the right and
        // bottom edges.
        int shadowOffsetHigh = (int) (shadowOffset >> 32);

        // getWidth and getHeight already include padding, so the rect matches the view's bounds.
        rect = new Rect(
                locationOnScreen[0] - shadowOffsetHigh,
                locationOnScreen[1] - shadowOffsetHigh,
                locationOnScreen[0] + view.getWidth() + shadowOffsetLow,
                locationOnScreen[1] + view.getHeight() + shadowOffsetLow
        );

        viewRects.put(view, rect);

        // Removing before adding keeps a view from holding the listener twice when its rect is
        // cached again after a layout change.
        view.removeOnLayoutChangeListener(layoutChangeListener);
        view.addOnLayoutChangeListener(layoutChangeListener);
      }

      return rect;
    }
  }

  /**
   * Views whose class name contains PopupWindow get twice their elevation on every side; when the
   * view has no elevation, a FrameLayout's first child is used instead. TYPE_APPLICATION windows
   * get twice their elevation on the left and top only. For an elevation of 8, a popup returns 16
   * in both halves, so getViewRect grows its rect by 16 on each side.
   */
  private static long getShadowOffset(View view) {
    long shadowOffset = 0L;
    boolean isPopupWindow = view.getClass().getName().contains("PopupWindow");

    if (isPopupWindow) {
      long shadow = Math.round(view.getElevation());
      if (shadow == 0 && view instanceof FrameLayout) {
        FrameLayout layout = (FrameLayout) view;
        if (layout.getChildCount() > 0) {
          View firstChild = layout.getChildAt(0);
          shadow = Math.round(firstChild.getElevation());
        }
      }

      if (shadow > 0) {
        shadow *= 2;
        shadowOffset = (shadow << 32) | shadow;
      }
    } else {
      ViewGroup.LayoutParams layout = view.getLayoutParams();

      if (layout instanceof WindowManager.LayoutParams) {
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) layout;

        if (layoutParams.type == WindowManager.LayoutParams.TYPE_APPLICATION) {
          long shadow = Math.round(view.getElevation());
          if (shadow > 0) {
            shadowOffset = (shadow * 2) << 32;
          }
        }
      }
    }

    return shadowOffset;
  }
}

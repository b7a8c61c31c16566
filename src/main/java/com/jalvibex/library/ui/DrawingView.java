/*
 * Records freehand finger strokes and keeps finished ones in an offscreen bitmap. Touches arrive
 * through the view's own onTouchEvent or, after setTouchParent, through a listener on an ancestor
 * whose coordinates are shifted by origin. Down, move and up events lead to startStroke,
 * smoothLineTo and endStroke, which build the live path and point list. endStroke paints the
 * stroke into the bitmap, stores it with its color and notifies the listener, and stored strokes
 * are repainted whenever the bitmap is recreated.
 */
package com.jalvibex.library.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalvibex.library.ActivityUtils;
import com.jalvibex.library.Logger;
import com.jalvibex.library.StrokePoints;

import java.util.ArrayList;
import java.util.List;

final class DrawingView extends View {

    private static final String TAG = "d";

    public interface StrokeListener {
        void onStrokeComplete();
    }

    private StrokeListener listener;

    private Bitmap bitmap;
    private Canvas canvas;
    private Path path;
    private StrokePoints currentPoints;
    private Paint bitmapPaint;
    private Paint strokePaint;
    private float lastX;
    private float lastY;
    /**
     * Finished strokes in drawing order; getStrokes hands out this same list and setStrokes
     * replaces it with the caller's list.
     */
    private ArrayList strokes = new ArrayList<ColoredStroke>();
    private float touchSlop;
    /**
     * Set when strokes arrive before a canvas exists, so onSizeChanged repaints them once the
     * bitmap is created.
     */
    private boolean pendingRestore;

    private ViewGroup touchParent;
    // offset of this view inside touchParent
    private final Point origin = new Point();
    /**
     * True while a parent-routed touch is drawing inside this view; cleared by an up event or by a
     * move that leaves the bounds.
     */
    private boolean strokeInProgress;
    private final OnTouchListener touchListener = new OnTouchListener() {
        public boolean onTouch(View view, MotionEvent motionEvent) {
            float x = motionEvent.getX();
            float y = motionEvent.getY();
            boolean isMove = motionEvent.getActionMasked() == MotionEvent.ACTION_MOVE;
            if (!isInsideBounds(x, y)) {
                finishTouch(isMove);
                return true;
            }
            float localX = x - origin.x;
            float localY = y - origin.y;
            // A move arriving with no stroke in progress means the finger entered from outside, so
            // it opens a new stroke at the entry point rather than extending one.
            if (strokeInProgress || !isMove) {
                handleAction(motionEvent.getActionMasked(), localX, localY);
            } else {
                startStroke(localX, localY);
                invalidate();
            }
            strokeInProgress = motionEvent.getActionMasked() != MotionEvent.ACTION_UP;
            return true;
        }
    };

    public DrawingView(Context context) {
        super(context);
        setup();
    }

    private void setup() {
        strokePaint = createStrokePaint(getContext());
        currentPoints = new StrokePoints();
        path = new Path();
        bitmapPaint = new Paint();
        bitmapPaint.setColor(0xff00ff00);
        touchSlop = ActivityUtils.dpToPx(getContext(), 2.0f);
    }

    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, bitmapPaint);
        ActivityUtils.drawPath(path, currentPoints.points, canvas, strokePaint);
    }

    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (width > 0 && height > 0) {
            // A new blank bitmap replaces the old one on every size change. Stored strokes are
            // redrawn into it.
            updateOriginOffset();
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            if (pendingRestore || !strokes.isEmpty()) {
                redrawStrokes(strokes);
                pendingRestore = false;
            }
        }
    }

    private void startStroke(float x, float y) {
        path.moveTo(x, y);
        currentPoints.points.add(new PointF(x, y));
        currentPoints.setSize(getWidth(), getHeight());
        lastX = x;
        lastY = y;
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        // With a touch parent, drawing is driven by the parent's listener, so direct events get
        // only the default View handling.
        if (touchParent != null) {
            return super.onTouchEvent(motionEvent);
        }
        handleAction(motionEvent.getActionMasked(), motionEvent.getX(), motionEvent.getY());
        return true;
    }

    public static int getDefaultStrokeWidth(Context context) {
        return ActivityUtils.dpToPx(context, 6.0f);
    }

    /**
     * Adds each view's left and top from this view up to touchParent: a view 10 px into a child
     * placed 20 px into the parent gives origin.x 30. If the chain ends before reaching
     * touchParent, it stops with the sum so far.
     */
    private void updateOriginOffset() {
        if (touchParent == null) {
            return;
        }
        origin.set(0, 0);
        View view = this;
        while (view != touchParent) {
            origin.x += view.getLeft();
            origin.y += view.getTop();
            if (view.getParent() instanceof View) {
                view = (View) view.getParent();
            } else {
                return;
            }
        }
    }

    public static Paint createStrokePaint(Context context) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(-65536);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth((float) getDefaultStrokeWidth(context));
        return paint;
    }

    private void endStroke() {
        path.lineTo(lastX, lastY);
        // The final point is added unless it repeats the last recorded one, so a tap with no moves
        // keeps its single down point.
        if (currentPoints.points.size() == 0) {
            currentPoints.points.add(new PointF(lastX, lastY));
        } else {
            ArrayList arrayList = currentPoints.points;
            PointF pointF = (PointF) arrayList.get(arrayList.size() - 1);
            if (pointF.x != lastX || pointF.y != lastY) {
                currentPoints.points.add(new PointF(lastX, lastY));
            }
        }
        ActivityUtils.drawPath(path, currentPoints.points, canvas, strokePaint);
        // The stroke takes the paint's color at release time and keeps currentPoints itself; a
        // fresh StrokePoints is assigned below so later touches never alter the stored stroke.
        strokes.add(new ColoredStroke(currentPoints, strokePaint.getColor()));
        StrokeListener strokeListener = listener;
        if (strokeListener != null) {
            strokeListener.onStrokeComplete();
        }
        path.reset();
        currentPoints = new StrokePoints();
    }

    public void setTouchParent(ViewGroup parent) {
        final ViewGroup previous = touchParent;
        // Moves the touch listener from the old ancestor to the new one; if the view is not laid
        // out yet, onSizeChanged computes the offset later.
        if (parent != previous) {
            if (previous != null) {
                previous.setOnTouchListener(null);
            }
            touchParent = parent;
            if (parent != null) {
                parent.setOnTouchListener(touchListener);
                if (ActivityUtils.isLaidOut(this, true)) {
                    updateOriginOffset();
                }
            }
        }
    }

    /**
     * Ranges are half-open: with origin.x 30 and width 100, x from 30 up to but not including 130
     * is inside.
     */
    private boolean isInsideBounds(float x, float y) {
        if (x < origin.x || x >= origin.x + getWidth()) {
            return false;
        }
        if (y < origin.y || y >= origin.y + getHeight()) {
            return false;
        }
        return true;
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
    }

    /**
     * A null list becomes an empty one. Without a canvas yet, the repaint is deferred through
     * pendingRestore.
     */
    public void setStrokes(ArrayList newStrokes) {
        if (newStrokes == null) {
            newStrokes = new ArrayList();
        }
        strokes = newStrokes;
        if (canvas == null || strokePaint == null) {
            pendingRestore = true;
        } else {
            redrawStrokes(strokes);
        }
    }

    public ArrayList getStrokes() {
        return strokes;
    }

    /**
     * Drops stored strokes and wipes the bitmap; a stroke still being drawn keeps its live path
     * and is stored when it ends.
     */
    public void clear() {
        strokes.clear();
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        } else {
            Logger.warn(TAG, "clear(): mCanvas is null");
        }
        invalidate();
    }

    public void setListener(StrokeListener strokeListener) {
        listener = strokeListener;
    }

    /**
     * Down starts, move extends and up ends a stroke; any other action, cancel included, is
     * ignored.
     */
    private void handleAction(int action, float x, float y) {
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action == MotionEvent.ACTION_MOVE) {
                    smoothLineTo(x, y);
                    invalidate();
                    return;
                }
                return;
            }
            endStroke();
            invalidate();
            return;
        }
        startStroke(x, y);
        invalidate();
    }

    /**
     * Each accepted move draws a quadratic curve with the previous touch as control point, ending
     * at the midpoint: from (0,0) to (10,4) it curves to (5,2) and records that midpoint.
     */
    private void smoothLineTo(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        if (dx >= touchSlop || dy >= touchSlop) {
            float midX = (x + lastX) / 2.0f;
            float midY = (y + lastY) / 2.0f;
            path.quadTo(lastX, lastY, midX, midY);
            currentPoints.points.add(new PointF(midX, midY));
            lastX = x;
            lastY = y;
        }
    }

    private void finishTouch(boolean isMove) {
        // Only moves leaving the area end a stroke. Resetting strokeInProgress makes re-entry
        // start a fresh stroke.
        if (isMove) {
            if (strokeInProgress && !path.isEmpty()) {
                endStroke();
                invalidate();
            }
            strokeInProgress = false;
        }
    }

    private void redrawStrokes(List<ColoredStroke> strokes) {
        // Each stroke is painted with its own color, so the paint's settings are saved first and
        // restored after, keeping the color for new strokes.
        PaintSnapshot snapshot = new PaintSnapshot(strokePaint);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for (ColoredStroke stroke : strokes) {
            strokePaint.setColor(stroke.color);
            ActivityUtils.drawPath(stroke.points.toPath(getWidth()), stroke.points.points, canvas, strokePaint);
        }
        snapshot.restore();
    }
}

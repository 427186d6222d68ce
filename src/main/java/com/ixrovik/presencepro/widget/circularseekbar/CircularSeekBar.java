package com.ixrovik.presencepro.widget.circularseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A circular slider. The arc runs clockwise over 270 degrees from the lower left to the lower right.
 * Control types: 0 and 1 a single dial, 2 a read-only gauge, 3 a dual dial (heat and cool handles).
 */
public class CircularSeekBar extends View {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

        void onStopTrackingTouch(CircularSeekBar seekBar);

        void onStartTrackingTouch(CircularSeekBar seekBar);

        void onHeatProgressChanged(CircularSeekBar circularSeekBar, int heatProgress, int coolProgress);

        void onCoolProgressChanged(CircularSeekBar circularSeekBar, int heatProgress, int coolProgress);
    }

    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    private OnSeekBarChangeListener listener;
    private int max = 100;
    private int progress = 0;
    private int heatProgress = 0;
    private int coolProgress = 0;
    private int minimumDelta = 0;
    private int markerProgress = -1;
    private int markerValue = 0;
    private int controlType = 0;
    private boolean offState = false;
    private boolean touchEnabled = true;
    private boolean draggingHeat = false;

    public CircularSeekBar(Context context) {
        super(context);
        init();
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(12f);
        circlePaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(12f);
        progressPaint.setColor(Color.BLUE);
        pointerPaint.setStyle(Paint.Style.FILL);
        pointerPaint.setColor(Color.DKGRAY);
        markerPaint.setStyle(Paint.Style.FILL);
        markerPaint.setColor(Color.RED);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setCircleColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    public void setCircleProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setPointerAlpha(int alpha) {
        pointerPaint.setAlpha(alpha);
        invalidate();
    }

    public void setMax(int max) {
        this.max = max > 0 ? max : 1;
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setProgress(int progress) {
        this.progress = clamp(progress);
        if (listener != null) {
            listener.onProgressChanged(this, this.progress, false);
        }
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /** Sets both handles of the dual dial; the heat handle stays at least minimumDelta below the cool one. */
    public void setDualProgress(int coolProgress, int heatProgress, int minimumDelta) {
        this.minimumDelta = minimumDelta;
        this.coolProgress = clamp(coolProgress);
        this.heatProgress = clamp(heatProgress);
        invalidate();
    }

    public void setMarkerProgress(int markerProgress) {
        this.markerProgress = markerProgress;
        invalidate();
    }

    public void setMarkerValue(int markerValue) {
        this.markerValue = markerValue;
    }

    public int getMarkerValue() {
        return markerValue;
    }

    public void setControlType(int controlType) {
        this.controlType = controlType;
        invalidate();
    }

    public int getControlType() {
        return controlType;
    }

    public void setOffState(boolean offState) {
        this.offState = offState;
        invalidate();
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    private int clamp(int value) {
        return Math.max(0, Math.min(max, value));
    }

    private float angleFor(int value) {
        return START_ANGLE + SWEEP_ANGLE * value / max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pad = 24f;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f + pad;
        float top = (getHeight() - size) / 2f + pad;
        arcRect.set(left, top, left + size - 2 * pad, top + size - 2 * pad);
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, circlePaint);
        if (offState) {
            return;
        }
        if (controlType == 3) {
            canvas.drawArc(arcRect, angleFor(heatProgress), SWEEP_ANGLE * (coolProgress - heatProgress) / max, false, progressPaint);
            drawPointer(canvas, heatProgress);
            drawPointer(canvas, coolProgress);
        } else {
            canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE * progress / max, false, progressPaint);
            if (controlType != 2) {
                drawPointer(canvas, progress);
            }
        }
        if (markerProgress >= 0) {
            drawDot(canvas, markerProgress, markerPaint);
        }
    }

    private void drawPointer(Canvas canvas, int value) {
        drawDot(canvas, value, pointerPaint);
    }

    private void drawDot(Canvas canvas, int value, Paint paint) {
        double rad = Math.toRadians(angleFor(value));
        float cx = arcRect.centerX() + (float) (Math.cos(rad) * arcRect.width() / 2);
        float cy = arcRect.centerY() + (float) (Math.sin(rad) * arcRect.height() / 2);
        canvas.drawCircle(cx, cy, 14f, paint);
    }

    private int progressAt(float x, float y) {
        double angle = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        double fromStart = (angle - START_ANGLE + 720) % 360;
        if (fromStart > SWEEP_ANGLE) {
            // In the gap below the dial: snap to the nearer end.
            fromStart = fromStart - SWEEP_ANGLE < (360 - SWEEP_ANGLE) / 2 ? SWEEP_ANGLE : 0;
        }
        return clamp((int) Math.round(fromStart * max / SWEEP_ANGLE));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || controlType == 2 || !isEnabled()) {
            return false;
        }
        int value = progressAt(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                draggingHeat = Math.abs(value - heatProgress) < Math.abs(value - coolProgress);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                moveTo(value);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(value);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveTo(value);
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return false;
        }
    }

    private void moveTo(int value) {
        if (controlType == 3) {
            if (draggingHeat) {
                heatProgress = Math.min(value, coolProgress - minimumDelta);
                heatProgress = clamp(heatProgress);
                if (listener != null) {
                    listener.onHeatProgressChanged(this, heatProgress, coolProgress);
                }
            } else {
                coolProgress = Math.max(value, heatProgress + minimumDelta);
                coolProgress = clamp(coolProgress);
                if (listener != null) {
                    listener.onCoolProgressChanged(this, heatProgress, coolProgress);
                }
            }
        } else {
            progress = value;
            if (listener != null) {
                listener.onProgressChanged(this, progress, true);
            }
        }
        invalidate();
    }
}

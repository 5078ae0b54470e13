package com.prinolor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.prinolor.R;

/**
 * A bar with two thumbs that pick a range between an absolute minimum and maximum. The line and
 * the thumbs are drawn on the canvas. Values are kept as fractions of the bar (0 to 1) and turned
 * back into T, rounded for whole-number types, when they are reported.
 */
public class RangeSeekBarView<T extends Number> extends View {

    private static final int NO_THUMB = 0;
    private static final int MIN_THUMB = 1;
    private static final int MAX_THUMB = 2;

    private final T absoluteMinValue;
    private final T absoluteMaxValue;
    private double normalizedMinValue = 0d;
    private double normalizedMaxValue = 1d;
    private int pressedThumb = NO_THUMB;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float lineHeight;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBarView(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMaxValue = absoluteMaxValue;
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        lineHeight = 4 * density;
    }

    public T getAbsoluteMinValue() {
        return absoluteMinValue;
    }

    public T getAbsoluteMaxValue() {
        return absoluteMaxValue;
    }

    /**
     * A minimum above the selected maximum is held at the maximum.
     */
    public void setSelectedMinValue(T value) {
        normalizedMinValue = Math.max(0d, Math.min(valueToNormalized(value), normalizedMaxValue));
        invalidate();
    }

    /**
     * A maximum below the selected minimum is held at the minimum.
     */
    public void setSelectedMaxValue(T value) {
        normalizedMaxValue = Math.min(1d, Math.max(valueToNormalized(value), normalizedMinValue));
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // As wide as the parent allows, as tall as a thumb.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) Math.ceil(2 * thumbRadius), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float minX = normalizedToScreen(normalizedMinValue);
        float maxX = normalizedToScreen(normalizedMaxValue);

        // The whole line, then the selected part over it, then the thumbs; a held thumb is darker.
        paint.setColor(getResources().getColor(R.color.prinolor_grey_light));
        canvas.drawRect(thumbRadius, centerY - lineHeight / 2, getWidth() - thumbRadius, centerY + lineHeight / 2, paint);
        paint.setColor(getResources().getColor(R.color.prinolor_grey_dark));
        canvas.drawRect(minX, centerY - lineHeight / 2, maxX, centerY + lineHeight / 2, paint);
        paint.setColor(pressedThumb == MIN_THUMB ? Color.BLACK : getResources().getColor(R.color.prinolor_grey_dark));
        canvas.drawCircle(minX, centerY, thumbRadius, paint);
        paint.setColor(pressedThumb == MAX_THUMB ? Color.BLACK : getResources().getColor(R.color.prinolor_grey_dark));
        canvas.drawCircle(maxX, centerY, thumbRadius, paint);
    }

    /**
     * Down takes the thumb nearer the touch, move drags it (reporting DidUpdate), and up or cancel
     * lets it go (reporting Changed).
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float minX = normalizedToScreen(normalizedMinValue);
                float minDistance = Math.abs(x - minX);
                float maxDistance = Math.abs(x - normalizedToScreen(normalizedMaxValue));
                // When both thumbs sit on one spot, the one that can move towards the touch is taken.
                pressedThumb = (minDistance < maxDistance || (minDistance == maxDistance && x < minX)) ? MIN_THUMB : MAX_THUMB;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != NO_THUMB) {
                    double value = screenToNormalized(x);
                    if (pressedThumb == MIN_THUMB) {
                        normalizedMinValue = Math.min(value, normalizedMaxValue);
                    } else {
                        normalizedMaxValue = Math.max(value, normalizedMinValue);
                    }
                    invalidate();
                    if (listener != null) {
                        listener.onRangeSeekBarValuesDidUpdate(this, getSelectedMinValue(), getSelectedMaxValue());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != NO_THUMB) {
                    pressedThumb = NO_THUMB;
                    invalidate();
                    if (listener != null) {
                        listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                    }
                }
                break;
        }
        return true;
    }

    private T getSelectedMinValue() {
        return normalizedToValue(normalizedMinValue);
    }

    private T getSelectedMaxValue() {
        return normalizedToValue(normalizedMaxValue);
    }

    private double valueToNormalized(T value) {
        double range = absoluteMaxValue.doubleValue() - absoluteMinValue.doubleValue();
        if (range == 0) {
            return 0d;
        }
        return (value.doubleValue() - absoluteMinValue.doubleValue()) / range;
    }

    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        double value = absoluteMinValue.doubleValue()
                + normalized * (absoluteMaxValue.doubleValue() - absoluteMinValue.doubleValue());
        Number number = value;
        if (absoluteMinValue instanceof Integer) {
            number = (int) Math.round(value);
        }
        return (T) number;
    }

    private float normalizedToScreen(double normalized) {
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double screenToNormalized(float x) {
        float width = getWidth() - 2 * thumbRadius;
        if (width <= 0) {
            return 0d;
        }
        return Math.min(1d, Math.max(0d, (x - thumbRadius) / width));
    }

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBarView<?> bar, T minValue, T maxValue);

        void onRangeSeekBarValuesDidUpdate(RangeSeekBarView<?> bar, T minValue, T maxValue);
    }
}

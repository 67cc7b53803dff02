package com.telrilio.video_to_gif.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.telrilio.video_to_gif.R;

/**
 * A bar with two thumbs that select a range between an absolute min and max. The selected values
 * are kept as fractions 0..1 of the absolute range and converted back to T when read.
 */
public class RangeSeekBar<T extends Number> extends View {

    /**
     * Hears the values after each move made by touch. The setters do not notify it.
     */
    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    private final T mAbsoluteMinValue, mAbsoluteMaxValue;
    private final double mAbsoluteMin, mAbsoluteMax;
    /**
     * Always 0 <= mNormalizedMin <= mNormalizedMax <= 1.
     */
    private double mNormalizedMin = 0d, mNormalizedMax = 1d;
    private boolean mIsMinThumbPressed;
    private OnRangeSeekBarChangeListener<T> mListener;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mRangeColor;
    /**
     * Pixels, converted from 10, 4 and 40 dp by the screen density.
     */
    private final float mThumbRadius, mLineHeight, mHeight;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        mAbsoluteMinValue = absoluteMinValue;
        mAbsoluteMaxValue = absoluteMaxValue;
        mAbsoluteMin = absoluteMinValue.doubleValue();
        mAbsoluteMax = absoluteMaxValue.doubleValue();
        mRangeColor = getResources().getColor(R.color.blue);
        float density = getResources().getDisplayMetrics().density;
        mThumbRadius = 10 * density;
        mLineHeight = 4 * density;
        mHeight = 40 * density;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        mListener = listener;
    }

    public T getAbsoluteMinValue() {
        return mAbsoluteMinValue;
    }

    public T getAbsoluteMaxValue() {
        return mAbsoluteMaxValue;
    }

    public T getSelectedMinValue() {
        return normalizedToValue(mNormalizedMin);
    }

    public T getSelectedMaxValue() {
        return normalizedToValue(mNormalizedMax);
    }

    /**
     * Clamps the value into [absolute min, selected max].
     */
    public void setSelectedMinValue(T value) {
        // The absolute min and max must differ; otherwise the fraction is not a number.
        mNormalizedMin = Math.max(0d, Math.min(valueToNormalized(value), mNormalizedMax));
        invalidate();
    }

    /**
     * Clamps the value into [selected min, absolute max].
     */
    public void setSelectedMaxValue(T value) {
        mNormalizedMax = Math.min(1d, Math.max(valueToNormalized(value), mNormalizedMin));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes all the width offered; the height is 40 dp unless the parent fixes it.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize((int) mHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float minX = normalizedToScreen(mNormalizedMin);
        float maxX = normalizedToScreen(mNormalizedMax);

        mPaint.setColor(Color.GRAY);
        // The track is inset by the thumb radius so a thumb at either end is drawn whole.
        canvas.drawRect(mThumbRadius, centerY - mLineHeight / 2, getWidth() - mThumbRadius, centerY + mLineHeight / 2, mPaint);
        mPaint.setColor(mRangeColor);
        canvas.drawRect(minX, centerY - mLineHeight / 2, maxX, centerY + mLineHeight / 2, mPaint);
        canvas.drawCircle(minX, centerY, mThumbRadius, mPaint);
        canvas.drawCircle(maxX, centerY, mThumbRadius, mPaint);
    }

    /**
     * The thumb nearer to the touch follows the finger; the listener hears every move, so the
     * caller can seek its preview while dragging.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float toMin = Math.abs(x - normalizedToScreen(mNormalizedMin));
                float toMax = Math.abs(x - normalizedToScreen(mNormalizedMax));
                // When both thumbs sit on the same spot, the side of the touch decides.
                mIsMinThumbPressed = toMin < toMax || (toMin == toMax && x < normalizedToScreen(mNormalizedMin));
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
            // UP also applies the last position and notifies the listener.
            case MotionEvent.ACTION_UP:
                double value = screenToNormalized(x);
                if (mIsMinThumbPressed) {
                    // The thumbs can meet but never cross.
                    mNormalizedMin = Math.min(value, mNormalizedMax);
                } else {
                    mNormalizedMax = Math.max(value, mNormalizedMin);
                }
                invalidate();
                if (mListener != null) {
                    mListener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                }
                break;
        }
        return true;
    }

    private float normalizedToScreen(double normalized) {
        // Example: width 400 px, radius 30 px: 0.5 gives 30 + 0.5 * 340 = 200.
        return (float) (mThumbRadius + normalized * (getWidth() - 2 * mThumbRadius));
    }

    private double screenToNormalized(float screenX) {
        double value = (screenX - mThumbRadius) / (getWidth() - 2 * mThumbRadius);
        // Clamped, so dragging past either end stops at the absolute min or max.
        return Math.max(0d, Math.min(1d, value));
    }

    private double valueToNormalized(T value) {
        // Not clamped; the setters do that.
        return (value.doubleValue() - mAbsoluteMin) / (mAbsoluteMax - mAbsoluteMin);
    }

    /**
     * Converts a fraction back to T, rounding for whole-number types.
     */
    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        double value = mAbsoluteMin + normalized * (mAbsoluteMax - mAbsoluteMin);
        // T is judged by the absolute min's class. Example: Integer range 0..10 with 0.26 gives
        // 2.6, rounded to 3.
        if (mAbsoluteMinValue instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(value));
        } else if (mAbsoluteMinValue instanceof Long) {
            return (T) Long.valueOf(Math.round(value));
        } else if (mAbsoluteMinValue instanceof Float) {
            return (T) Float.valueOf((float) value);
        }
        return (T) Double.valueOf(value);
    }
}

// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart): a radar (spider web) chart drawn
// on a Canvas: the web of spokes and rings, one filled/outlined polygon per data set, the axis
// labels, the description and the legend; it turns with a drag while rotation is enabled.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;

public class RadarChart extends View {

    private RadarData mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mYAxis = new YAxis();
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();

    private boolean mRotateEnabled = true;
    /** Angle of the first spoke in degrees, clockwise from 3 o'clock; 270 points up. */
    private float mRotationAngle = 270f;
    private float mTouchStartAngle;
    private int mWebColor = Color.rgb(122, 122, 122);
    private int mWebColorInner = Color.rgb(122, 122, 122);
    private int mWebAlpha = 150;
    private boolean mDrawWeb = true;

    private final Paint mWebPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public RadarChart(Context context) {
        this(context, null);
    }

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWebPaint.setStyle(Paint.Style.STROKE);
    }

    public void setData(RadarData data) {
        mData = data;
        invalidate();
    }

    public RadarData getData() {
        return mData;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getYAxis() {
        return mYAxis;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public boolean isRotationEnabled() {
        return mRotateEnabled;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotateEnabled = enabled;
    }

    public int getWebColor() {
        return mWebColor;
    }

    public void setWebColor(int color) {
        mWebColor = color;
    }

    public int getWebColorInner() {
        return mWebColorInner;
    }

    public void setWebColorInner(int color) {
        mWebColorInner = color;
    }

    public int getWebAlpha() {
        return mWebAlpha;
    }

    /** 0 to 255, applied to the spokes and the rings. */
    public void setWebAlpha(int alpha) {
        mWebAlpha = alpha;
    }

    public void setDrawWeb(boolean enabled) {
        mDrawWeb = enabled;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float pointX(float cx, float distance, float angle) {
        return cx + distance * (float) Math.cos(Math.toRadians(angle));
    }

    private float pointY(float cy, float distance, float angle) {
        return cy + distance * (float) Math.sin(Math.toRadians(angle));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (mData == null || mData.getMaxEntryCount() == 0) {
            mTextPaint.setColor(Color.rgb(247, 189, 51));
            mTextPaint.setTextSize(dp(12));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", cx, cy, mTextPaint);
            return;
        }
        int count = mData.getMaxEntryCount();
        float slice = 360f / count;
        boolean drawXLabels = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled();
        float labelSpace = drawXLabels ? dp(mXAxis.getTextSize()) * 2f : 0f;
        float legendSpace = mLegend.isEnabled() ? dp(mLegend.getTextSize()) * 2f : 0f;
        float radius = Math.min(getWidth(), getHeight() - legendSpace) / 2f - labelSpace - dp(4);
        if (radius <= 0) {
            return;
        }
        float yMin = Float.isNaN(mYAxis.getAxisMinimum()) ? Math.min(0f, mData.getYMin()) : mYAxis.getAxisMinimum();
        float yMax = Float.isNaN(mYAxis.getAxisMaximum()) ? mData.getYMax() : mYAxis.getAxisMaximum();
        if (yMax <= yMin) {
            yMax = yMin + 1f;
        }
        float factor = radius / (yMax - yMin);
        int rings = Math.max(2, mYAxis.getLabelCount());
        float ringStep = (yMax - yMin) / (rings - 1);

        if (mDrawWeb) {
            mWebPaint.setStrokeWidth(dp(2.5f));
            mWebPaint.setColor(mWebColor);
            mWebPaint.setAlpha(mWebAlpha);
            for (int i = 0; i < count; i++) {
                float angle = mRotationAngle + i * slice;
                canvas.drawLine(cx, cy, pointX(cx, radius, angle), pointY(cy, radius, angle), mWebPaint);
            }
            mWebPaint.setStrokeWidth(dp(1.5f));
            mWebPaint.setColor(mWebColorInner);
            mWebPaint.setAlpha(mWebAlpha);
            for (int r = 1; r < rings; r++) {
                float distance = r * ringStep * factor;
                mPath.reset();
                for (int i = 0; i < count; i++) {
                    float angle = mRotationAngle + i * slice;
                    if (i == 0) {
                        mPath.moveTo(pointX(cx, distance, angle), pointY(cy, distance, angle));
                    } else {
                        mPath.lineTo(pointX(cx, distance, angle), pointY(cy, distance, angle));
                    }
                }
                mPath.close();
                canvas.drawPath(mPath, mWebPaint);
            }
        }

        for (RadarDataSet set : mData.getDataSets()) {
            mPath.reset();
            for (int i = 0; i < set.getEntryCount(); i++) {
                // This stub clamps each value to the axis range, so a point never leaves the web,
                // unlike MPAndroidChart, which places each point at its raw distance from the
                // centre and so draws values beyond the axis maximum outside the outer ring.
                float value = Math.max(yMin, Math.min(yMax, set.getEntryForIndex(i).getValue()));
                float distance = (value - yMin) * factor;
                float angle = mRotationAngle + i * slice;
                if (i == 0) {
                    mPath.moveTo(pointX(cx, distance, angle), pointY(cy, distance, angle));
                } else {
                    mPath.lineTo(pointX(cx, distance, angle), pointY(cy, distance, angle));
                }
            }
            mPath.close();
            if (set.isDrawFilledEnabled()) {
                mDataPaint.setStyle(Paint.Style.FILL);
                mDataPaint.setColor(set.getFillColor());
                mDataPaint.setAlpha(set.getFillAlpha());
                canvas.drawPath(mPath, mDataPaint);
            }
            if (set.getLineWidth() > 0) {
                mDataPaint.setStyle(Paint.Style.STROKE);
                mDataPaint.setStrokeWidth(dp(set.getLineWidth()));
                mDataPaint.setColor(set.getColor());
                canvas.drawPath(mPath, mDataPaint);
            }
        }

        // No value text is drawn at the data points in this stub, unlike MPAndroidChart, whose
        // radar data sets draw their values by default.
        if (mYAxis.isEnabled() && mYAxis.isDrawLabelsEnabled()) {
            mTextPaint.setTextSize(dp(mYAxis.getTextSize()));
            mTextPaint.setColor(mYAxis.getTextColor());
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            for (int r = 0; r < rings; r++) {
                float value = yMin + r * ringStep;
                float distance = r * ringStep * factor;
                canvas.drawText(mYAxis.getFormattedLabel(value), pointX(cx, distance, mRotationAngle) + dp(2),
                        pointY(cy, distance, mRotationAngle), mTextPaint);
            }
        }

        if (drawXLabels) {
            mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
            mTextPaint.setColor(mXAxis.getTextColor());
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
            float baseline = -(metrics.ascent + metrics.descent) / 2f;
            for (int i = 0; i < count; i++) {
                float angle = mRotationAngle + i * slice;
                float distance = radius + labelSpace / 2f;
                canvas.drawText(mXAxis.getFormattedLabel(i), pointX(cx, distance, angle),
                        pointY(cy, distance, angle) + baseline, mTextPaint);
            }
        }

        if (mDescription.isEnabled() && mDescription.getText() != null) {
            mTextPaint.setTextSize(dp(mDescription.getTextSize()));
            mTextPaint.setColor(mDescription.getTextColor());
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription.getText(), getWidth() - dp(5), getHeight() - dp(5), mTextPaint);
        }

        if (mLegend.isEnabled()) {
            float size = dp(mLegend.getTextSize());
            mTextPaint.setTextSize(size);
            mTextPaint.setColor(mLegend.getTextColor());
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            float x = dp(5);
            float bottom = getHeight() - dp(5);
            for (RadarDataSet set : mData.getDataSets()) {
                mDataPaint.setStyle(Paint.Style.FILL);
                mDataPaint.setColor(set.getColor());
                canvas.drawRect(x, bottom - size, x + size, bottom, mDataPaint);
                x += size * 1.5f;
                String label = set.getLabel() == null ? "" : set.getLabel();
                canvas.drawText(label, x, bottom, mTextPaint);
                x += mTextPaint.measureText(label) + size;
            }
        }
    }

    private float touchAngle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mRotateEnabled || mData == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchStartAngle = touchAngle(event) - mRotationAngle;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                mRotationAngle = ((touchAngle(event) - mTouchStartAngle) % 360f + 360f) % 360f;
                invalidate();
                return true;
            // Release and taps are only consumed here, so the turn stops dead and no entry is
            // highlighted, unlike MPAndroidChart, which lets the rotation slow down after a fling
            // and highlights the touched entry on a tap.
            default:
                return true;
        }
    }
}

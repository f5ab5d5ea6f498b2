// Stand-in for Android-PickerView's wheelview (com.contrarywind:wheelview): a wheel that draws
// the adapter's items and selects one by dragging/flinging or by setCurrentItem.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.contrarywind.adapter.WheelAdapter;

public class WheelView extends View {

    public enum DividerType {
        FILL, WRAP, CIRCLE
    }

    private static final float LINE_SPACING_MULTIPLIER = 1.6f;

    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private VelocityTracker velocityTracker;

    private WheelAdapter adapter;
    private boolean isCyclic = true;
    private int itemsVisibleCount = 7;
    private final float itemHeight;
    /** Scroll position in pixels; item i is centred at i * itemHeight. */
    private float offset;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics());
        centerPaint.setTextSize(textSize);
        centerPaint.setColor(0xFF2A2A2A);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.setTextSize(textSize);
        outerPaint.setColor(0xFFA8A8A8);
        outerPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setColor(0xFFD5D5D5);
        dividerPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics()));
        Paint.FontMetrics metrics = centerPaint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        // A host without font metrics (Robolectric's default graphics) gives 0: the text size stands in.
        itemHeight = (lineHeight > 0 ? lineHeight : textSize) * LINE_SPACING_MULTIPLIER;
        scroller = new Scroller(context);
    }

    public final void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public final WheelAdapter getAdapter() {
        return adapter;
    }

    public final void setCyclic(boolean cyclic) {
        isCyclic = cyclic;
    }

    /** An even count is raised by one, so one item always sits in the middle. */
    public void setItemsVisibleCount(int visibleCount) {
        itemsVisibleCount = visibleCount % 2 == 0 ? visibleCount + 1 : visibleCount;
        requestLayout();
    }

    public final void setCurrentItem(int currentItem) {
        scroller.forceFinished(true);
        offset = currentItem * itemHeight;
        invalidate();
    }

    public final int getCurrentItem() {
        int count = itemsCount();
        if (count == 0) {
            return 0;
        }
        return wrap(Math.round(offset / itemHeight), count);
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int wrap(int index, int count) {
        if (isCyclic) {
            return ((index % count) + count) % count;
        }
        return Math.max(0, Math.min(count - 1, index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (itemHeight * itemsVisibleCount);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = itemsCount();
        float centerY = getHeight() / 2f;
        float top = centerY - itemHeight / 2f;
        canvas.drawLine(0, top, getWidth(), top, dividerPaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, dividerPaint);
        if (count == 0) {
            return;
        }
        if (!isCyclic) {
            offset = Math.max(0, Math.min((count - 1) * itemHeight, offset));
        }
        int first = (int) Math.floor(offset / itemHeight) - itemsVisibleCount / 2 - 1;
        int last = (int) Math.ceil(offset / itemHeight) + itemsVisibleCount / 2 + 1;
        int selected = Math.round(offset / itemHeight);
        Paint.FontMetrics metrics = centerPaint.getFontMetrics();
        float baseline = -(metrics.ascent + metrics.descent) / 2f;
        for (int i = first; i <= last; i++) {
            if (!isCyclic && (i < 0 || i >= count)) {
                continue;
            }
            Object item = adapter.getItem(wrap(i, count));
            // Each item is drawn flat and at full size at its offset, unlike the library's
            // WheelView, which scales and squeezes the items away from the centre so the wheel
            // looks like a turning cylinder.
            float y = centerY + i * itemHeight - offset;
            canvas.drawText(String.valueOf(item), getWidth() / 2f, y + baseline,
                    i == selected ? centerPaint : outerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                offset += lastY - event.getY();
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) -velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // Flings, then ends on the item boundary nearest to where the fling would stop.
                scroller.fling(0, (int) offset, 0, velocity, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
                int target = Math.round(scroller.getFinalY() / itemHeight);
                if (!isCyclic) {
                    target = Math.max(0, Math.min(itemsCount() - 1, target));
                }
                int distance = (int) (target * itemHeight - offset);
                scroller.forceFinished(true);
                // In this stub the settled item can only be read back through getCurrentItem,
                // unlike the library's WheelView, which also reports it to an
                // OnItemSelectedListener once scrolling stops.
                scroller.startScroll(0, (int) offset, 0, distance, 250 + Math.min(750, Math.abs(distance)));
                postInvalidateOnAnimation();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrY();
            postInvalidateOnAnimation();
        }
    }
}

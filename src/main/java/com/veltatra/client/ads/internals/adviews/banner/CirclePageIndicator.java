/*
 * Draws a row or column of dots for the pages of a bound ViewPager: a stroked circle for every
 * page and a filled dot for the current one. setViewPager makes the indicator the pager's
 * page-change listener. Each callback reduces the raw position modulo the page count from
 * PagerMath, stores it in currentPage, redraws and passes the event to an optional listener. Touch
 * input drags the pager by fake drags or, on a tap near either end, steps one page. currentPage is
 * kept across recreation through SavedState.
 */
package com.veltatra.client.ads.internals.adviews.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Draws circles (one for each view). The current view position is filled and
 * others are only stroked.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    /**
     * Fill drawn inside every page dot; transparent by default, so onDraw skips it.
     */
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int currentPage;

    /**
     * Page last reported by onPageSelected; snap mode draws the filled dot here instead of
     * following the scroll.
     */
    private int savedPage;


    private float lastMotionX = -1;
    private int activePointerId = -1;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener  pageChangeListener ;

    private boolean centered;
    private int orientation;
    private float radius;
    private boolean snap;

    private int  touchSlop;
    private boolean  isDragging;
    /**
     * Fraction of the way from currentPage toward the next page, from onPageScrolled; added to the
     * filled dot's position when snap is off.
     */
    private float positionOffset;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In the layout editor the constructor stops here, leaving paints and sizes at their field
        // defaults.
        if (isInEditMode()) return;

        centered =true;
        orientation = LinearLayout.HORIZONTAL;
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(Color.TRANSPARENT);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0xFFDDDDDD);
        strokePaint.setStrokeWidth(1);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);

        // Radius in pixels; with the 1 px stroke the inner fill radius in onDraw becomes 2.5.
        radius = 3;
        snap = false;


        final ViewConfiguration configuration = ViewConfiguration.get(context);
        // Movement past this paging slop turns a touch into a drag in onTouchEvent.
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);

    }


    public void setCentered(boolean centered) {
        this.centered = centered;
        invalidate();
    }

    public void setPageColor(int pageColor) {
        pagePaint.setColor(pageColor);
        invalidate();
    }

    public int getPageColor() {
        return pagePaint.getColor();
    }

    public void setFillColor(int fillColor) {
        fillPaint.setColor(fillColor);
        invalidate();
    }

    public int getFillColor() {
        return fillPaint.getColor();
    }

    /**
     * Only HORIZONTAL and VERTICAL are accepted; any other value throws and leaves the current
     * orientation unchanged.
     */
    public void setOrientation(int orientation) {
        switch (orientation) {
            case LinearLayout.HORIZONTAL:
            case LinearLayout.VERTICAL:
                this.orientation = orientation;
                // requestLayout rather than invalidate, since onMeasure swaps the width and height
                // calculations with the orientation.
                requestLayout();
                break;

            default:
                throw new IllegalArgumentException("Orientation must be either HORIZONTAL or VERTICAL.");
        }
    }

    public int getOrientation() {
        return orientation;
    }

    public void setStrokeColor(int strokeColor) {
        strokePaint.setColor(strokeColor);
        invalidate();
    }

    public int getStrokeColor() {
        return strokePaint.getColor();
    }

    public void setStrokeWidth(float strokeWidth) {
        strokePaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public float getStrokeWidth() {
        return strokePaint.getStrokeWidth();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public float getRadius() {
        return radius;
    }

    public void setSnap(boolean snap) {
        this.snap = snap;
        invalidate();
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null) {
            return;
        }
        final int count = InfiniteViewPager.PagerMath.getPageCount(viewPager);
        if (count == 0) {
            return;
        }

        // An out-of-range page is first pulled back to the last one; setCurrentItem invalidates,
        // so the dots are drawn on the next pass.
        if (currentPage >= count) {
            setCurrentItem(count - 1);
            return;
        }

        final int longSize;
        final int longPaddingBefore;
        final int longPaddingAfter;
        final int shortPaddingBefore;
        // Long is the axis the dots run along, short the one across it; the padding is picked to
        // match.
        if (orientation == LinearLayout.HORIZONTAL) {
            longSize = getWidth();
            longPaddingBefore = getPaddingLeft();
            longPaddingAfter = getPaddingRight();
            shortPaddingBefore = getPaddingTop();
        } else {
            longSize = getHeight();
            longPaddingBefore = getPaddingTop();
            longPaddingAfter = getPaddingBottom();
            shortPaddingBefore = getPaddingLeft();
        }

        final float threeRadius = radius * 3;
        final float shortOffset = shortPaddingBefore + radius;
        float longOffset = longPaddingBefore + radius;
        // Centres the row in the space inside the padding. With width 100, no padding, radius 3
        // and 4 pages, dots are 9 apart and the offset is 3 + 50 - 18 = 35, giving centres at 35,
        // 44, 53 and 62.
        if (centered) {
            longOffset += ((longSize - longPaddingBefore - longPaddingAfter) / 2.0f) - ((count * threeRadius) / 2.0f);
        }

        float dX;
        float dY;

        float pageFillRadius = radius;
        // The fill shrinks by half the stroke width so the stroke sits on the outer edge; the
        // default 1 px stroke gives 3 - 0.5 = 2.5.
        if (strokePaint.getStrokeWidth() > 0) {
            pageFillRadius -= strokePaint.getStrokeWidth() / 2.0f;
        }

        //Draw the stroke and pages paint marks
        for (int i = 0; i < count; i++) {
            float drawLong = longOffset + (i * threeRadius);
            if (orientation == LinearLayout.HORIZONTAL) {
                dX = drawLong;
                dY = shortOffset;
            } else {
                dX = shortOffset;
                dY = drawLong;
            }
            // Only paint fill if not completely transparent
            if (pagePaint.getAlpha() > 0) {
                canvas.drawCircle(dX, dY, pageFillRadius, pagePaint);
            }

            // Only paint stroke if a stroke width was non-zero
            if (pageFillRadius != radius) {
                canvas.drawCircle(dX, dY, radius, strokePaint);
            }
        }


        // In snap mode the dot jumps between selected pages; otherwise it slides with the scroll.
        // Continuing the example above, page 1 half scrolled puts it at 35 + 1.5 × 9 = 48.5.
        float pageOffset = snap ? savedPage : currentPage;
        if (!snap) pageOffset += positionOffset;

        float left = longOffset + (pageOffset * threeRadius);
        if (orientation == LinearLayout.HORIZONTAL) {
            dX = left;
            dY = shortOffset;
        } else {
            dX = shortOffset;
            dY = left;
        }

        canvas.drawCircle(dX, dY, radius, fillPaint);

        canvas.drawCircle(dX, dY, radius, fillPaint);

    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches the base view consumes are not handled here; with no pager or an empty adapter
        // the event is declined.
        if (super.onTouchEvent(ev)) {
            return true;
        }
        if ((viewPager == null) || (viewPager.getAdapter().getCount() == 0)) {
            return false;
        }

        final int action = ev.getAction() & MotionEventCompat.ACTION_MASK;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                lastMotionX = ev.getX();
                break;

            case MotionEvent.ACTION_MOVE: {
                final int activePointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                final float x = MotionEventCompat.getX(ev, activePointerIndex);
                // lastMotionX only moves once dragging has begun, so the slop test measures the
                // distance from the down position.
                final float deltaX = x - lastMotionX;

                if (!isDragging) {
                    if (Math.abs(deltaX) > touchSlop) {
                        isDragging = true;
                    }
                }

                if (isDragging) {
                    lastMotionX = x;
                    // A fake drag is begun on the first dragging move and kept until the pointer
                    // is released.
                    if (viewPager.isFakeDragging() || viewPager.beginFakeDrag()) {
                        viewPager.fakeDragBy(deltaX);
                    }
                }

                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                // A tap without a drag steps one page: left of one third of the width goes back,
                // right of two thirds goes forward. With width 300 the zones are x < 100 and x >
                // 200. A cancel claims the event without moving.
                if (!isDragging) {
                    final int count = InfiniteViewPager.PagerMath.getPageCount(viewPager);
                    final int width = getWidth();
                    final float halfWidth = width / 2f;
                    final float sixthWidth = width / 6f;

                    if ((currentPage > 0) && (ev.getX() < halfWidth - sixthWidth)) {
                        if (action != MotionEvent.ACTION_CANCEL) {
                            viewPager.setCurrentItem(currentPage - 1);
                        }
                        return true;
                    } else if ((currentPage < count - 1) && (ev.getX() > halfWidth + sixthWidth)) {
                        if (action != MotionEvent.ACTION_CANCEL) {
                            viewPager.setCurrentItem(currentPage + 1);
                        }
                        return true;
                    }
                }

                // Reached after a drag, or a tap in the middle third or at the end of the range;
                // ends any fake drag.
                isDragging = false;
                activePointerId = -1;
                if (viewPager.isFakeDragging()) viewPager.endFakeDrag();
                break;

            case MotionEventCompat.ACTION_POINTER_DOWN: {
                final int index = MotionEventCompat.getActionIndex(ev);
                // A second finger takes over as the active pointer.
                lastMotionX = MotionEventCompat.getX(ev, index);
                activePointerId = MotionEventCompat.getPointerId(ev, index);
                break;
            }

            case MotionEventCompat.ACTION_POINTER_UP:
                final int pointerIndex = MotionEventCompat.getActionIndex(ev);
                final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
                if (pointerId == activePointerId) {
                    // When the active finger lifts, the other of the first two pointers takes
                    // over; lastMotionX is re-read from it so the next move does not jump.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
                }
                lastMotionX = MotionEventCompat.getX(ev, MotionEventCompat.findPointerIndex(ev, activePointerId));
                break;
        }

        return true;
    }

    public void setViewPager(ViewPager view) {
        // Rebinding the same pager does nothing. The old pager loses its listener, and a pager
        // without an adapter is refused, so the adapter must be set first.
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            //Clear us from the old pager.
            viewPager.setOnPageChangeListener(null);
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        viewPager = view;
        // On an InfiniteViewPager this lands in its userPageChangeListener field, since that class
        // overrides the setter.
        viewPager.setOnPageChangeListener(this);
        invalidate();
    }

    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Raw positions on an infinite pager are folded into the real page range; with 3 pages,
        // position 7 becomes 1.
        currentPage = position % InfiniteViewPager.PagerMath.getPageCount(viewPager);
        this.positionOffset = positionOffset;
        invalidate();
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position % InfiniteViewPager.PagerMath.getPageCount(viewPager);
        // savedPage changes only on selection, which is what snap mode draws.
        savedPage = currentPage;
        invalidate();
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In vertical orientation the two measurers swap, so measureWidth always sizes the axis
        // the dots run along.
        if(orientation == LinearLayout.HORIZONTAL){
            setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
        }else{
            setMeasuredDimension(measureHeight(widthMeasureSpec), measureWidth(heightMeasureSpec));
        }

    }

    /**
     * 确定 View 水平方向尺寸，参考系为 HORIZONTAL
     * */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY || viewPager == null) {
            //确定尺寸或未绑定 ViewPager 时，直接使用父容器给出的宽度
            result = specSize;
        } else {
            // 未确定尺寸情况下，直接内容决定宽度
            int count = InfiniteViewPager.PagerMath.getPageCount(viewPager);
            //两个相邻圆圈之间预留半径距离，第一个圆圈预留半径距离，结尾处预留半径距离
            float itemMeasureSize = (count * radius * 2) + (count - 1) * radius + getPaddingLeft() + getPaddingRight() + 1;
            // For 4 pages, radius 3 and no padding: 4 × 6 + 3 × 3 + 1 = 34 px, matching the 9 px
            // spacing onDraw uses.
            result = (int) itemMeasureSize;
            //计算结果需要判定 specSize 大小，然道 result 不会大于父容器剩余容量
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * 确定 View 方向尺寸，参考系为 HORIZONTAL
     * */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // Unless forced exact, the size is one dot across plus padding and one pixel: radius 3
        // gives 7 px, capped by an AT_MOST limit.
        if (specMode == MeasureSpec.EXACTLY ) {
            result = specSize;
        } else {
            // view高度依赖内容直接计算
            result = (int) (2*radius + getPaddingTop() + getPaddingBottom() + 1);
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The state must come from onSaveInstanceState; both currentPage and savedPage are
        // restored so snap and non-snap drawing agree.
        SavedState savedState = (SavedState)state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentPage = savedState.currentItem;
        savedPage= savedState.currentItem;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.currentItem = currentPage;
        return savedState;
    }
    /**
     * Carries currentPage through a Parcel; the int is written after the parent state and read
     * back in the same order by the Parcel constructor.
     */
    static class SavedState extends BaseSavedState {
    	    int currentItem;

    	    public SavedState(Parcelable superState) {
    	        super(superState);
    	    }

    	    SavedState(Parcel in) {
    	        super(in);
    	        currentItem = in.readInt();
    	    }

    	    @Override
    	    public void writeToParcel(Parcel dest, int flags) {
    	        super.writeToParcel(dest, flags);
    	        dest.writeInt(currentItem);
    	    }

    	    public static final Parcelable.Creator<SavedState>CREATOR = new SavedStateCreator();
    	}

}

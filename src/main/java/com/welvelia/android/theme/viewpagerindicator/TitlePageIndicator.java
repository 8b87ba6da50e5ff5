/*
 * Draws a horizontal strip of page titles that follows a ViewPager: the selected title sits
 * centred, its neighbours half a view width to each side, and all titles slide as the pager
 * scrolls. setViewPager must be called before setCurrentItem or any drawing. It takes the pager's
 * adapter as the TitleProvider and registers this view as the pager's page change listener,
 * forwarding each event to the listener given to setOnPageChangeListener. Scroll callbacks update
 * currentPage and scrollOffset, which onDraw reads to place titles, crossfade the selected colour
 * and draw the footer line with a triangle or underline. Touches fake-drag the pager once they
 * pass the paging slop; a tap on the left or right third steps one page back or forward.
 */
package com.welvelia.android.theme.viewpagerindicator;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.welvelia.android.theme.ThemeResources;
import com.welvelia.android.theme.history.ThemeFonts;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A TitlePageIndicator is a PageIndicator which displays the title of left view
 * (if exist), the title of the current select view (centered) and the title of
 * the right view (if exist). When the user scrolls the ViewPager then titles are
 * also scrolled.
 */
public class TitlePageIndicator extends View implements PageIndicator
{
    /**
     * Listener for the center title
     */
    public interface OnCenterClickListener
    {
    }

    /**
     * Style of the indicator drawn under the titles
     */
    public enum IndicatorStyle
    {
        /**
         * No indicator
         */
        None(0),
        /**
         * Triangle under the center of the view
         */
        Triangle(1),
        /**
         * Underline under the current title, fading while the pager scrolls.
         */
        Underline(2);

        public final int value;

        IndicatorStyle(int value)
        {
            this.value = value;
        }

        public final int getValue()
        {
            return value;
        }

        /**
         * Linear search over the constants; returns null when no constant carries the given value.
         */
        public static IndicatorStyle fromValue(int value)
        {
            IndicatorStyle result = null;

            for (IndicatorStyle indicatorStyle : IndicatorStyle.values())
            {
                if (indicatorStyle.value == value)
                {
                    result = indicatorStyle;
                    break;
                }
            }

            return result;
        }
    }

    /**
     * Used as the message of every IllegalStateException thrown here.
     */
    private static final String EMPTY_STRING = "";
    /**
     * The single Unicode ellipsis character appended to titles cut short to fit their slot.
     */
    private static final String ELLIPSIS = "\u2026";

    private final Paint mTextPaint = new Paint();
    /**
     * Reused for the footer line, the triangle and the underline; it is reset before each shape.
     */
    private Path mPath = new Path();
    private final Paint mLinePaint = new Paint();
    private final Paint mTrianglePaint = new Paint();

    /**
     * Set once a move passes mTouchSlop and cleared on up or cancel; while set, moves are
     * forwarded to the pager as a fake drag.
     */
    private boolean dragging;
    private int mTouchSlop;
    /**
     * X of the tracked pointer at the last down, or at the last move made while dragging, so
     * deltaX before a drag is measured from the touch-down point.
     */
    private float mLastMotionX = -1;
    /**
     * Id of the pointer whose moves drive the drag; -1 when no gesture is active.
     */
    private int mActivePointerId = -1;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;
    private OnCenterClickListener centerClickListener;
    /**
     * The pager's adapter, cast in setViewPager; onDraw and measureTitle read titles from it.
     */
    private TitleProvider titleProvider;
    /**
     * Index of the page the layout centres on; onPageScrolled sets it to the leftmost visible page
     * while scrolling.
     */
    private int currentPage;
    /**
     * Last state given to onPageScrollStateChanged; onPageSelected only moves currentPage while it
     * is 0.
     */
    private int scrollState;

    private RectF measureBounds = new RectF();

    /**
     * One rectangle per page, rebuilt by each onDraw call and reused for the underline.
     */
    private ArrayList<RectF> titleBounds = new ArrayList<RectF>();

    private boolean boldSelected;
    private boolean allCaps = true;

    private float clipPadding;
    /**
     * Half of the pager's pixel offset, since titles are spaced half a view width apart while
     * pages are a full width apart.
     */
    private int scrollOffset;
    private float lineWidth;
    private float triangleWidth;
    private float titlePadding;
    private float titleOffset;
    private float selectedTextSize;

    private int selectedColor;
    private int textColor;
    private IndicatorStyle indicatorStyle;
    private boolean shrinkToFit;
    

    public TitlePageIndicator(Context context)
    {
        this(context, null);
    }

    public TitlePageIndicator(Context context, AttributeSet attrs)
    {
        this(context, attrs, ThemeResources.Attributes2.titlePageIndicatorStyle);
    }

    /**
     * Reads every size, colour and flag from the styled attributes, each falling back to a
     * resource default, then sets up the text, line and triangle paints that onDraw reuses.
     */
    public TitlePageIndicator(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        final Resources res = getResources();

        final float defaultPadding = res.getDimension(ThemeResources.Identifiers.defaultClipPadding);

        final float defaultLineWidth = res.getDimension(ThemeResources.Identifiers.defaultLineWidth);
        final float defaultTriangleWidth = res.getDimension(ThemeResources.Identifiers.defaultTriangleWidth);
        final float defaultTitlePadding = res.getDimension(ThemeResources.Identifiers.defaultTitlePadding);
        final float defaultTextSize = res.getDimension(ThemeResources.Identifiers.defaultTextSize);
        final float defaultSelectedTextSize = res.getDimension(ThemeResources.Identifiers.defaultSelectedTextSize);
        final float defaultTitleOffset = res.getDimension(ThemeResources.Identifiers.defaultTitleOffset);

        //Load attributes
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, ThemeResources.Styleables.TitlePageIndicator, defStyle, ThemeResources.Animations.titlePageIndicatorDefault);
        lineWidth = typedArray.getDimension(2, defaultLineWidth);
        // The Underline style is used when the attribute is absent.
        indicatorStyle = IndicatorStyle.fromValue(typedArray.getInteger(3, IndicatorStyle.Underline.getValue()));
        triangleWidth = typedArray.getDimension(4, defaultTriangleWidth);
        clipPadding = typedArray.getDimension(5, defaultPadding);
        titlePadding = typedArray.getDimension(6, defaultTitlePadding);
        titleOffset = typedArray.getDimension(14, defaultTitleOffset);
        selectedTextSize = typedArray.getDimension(13, defaultSelectedTextSize);
        selectedColor = typedArray.getColor(7, ThemeResources.Dimensions.defaultSelectedColor);
        textColor = typedArray.getColor(11, ThemeResources.Dimensions.defaultTextColor);
        boldSelected = typedArray.getBoolean(8, false);
        allCaps = typedArray.getBoolean(9, true);
        shrinkToFit = typedArray.getBoolean(10, false);

        final float textSize = typedArray.getDimension(12, defaultTextSize);
        final int footerColor = typedArray.getColor(1, ThemeResources.Dimensions.defaultFooterColor);

        mTextPaint.setTextSize(textSize);
        mTextPaint.setAntiAlias(true);

        final Typeface typeface = ThemeFonts.loadTypeface(context, ThemeFonts.FontFace.light);
        mTextPaint.setTypeface(typeface);
        // Adds subpixel text positioning on top of the existing flags so the sliding titles move
        // smoothly.
        mTextPaint.setFlags(mTextPaint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);

        mLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The footer stroke is as thick as lineWidth; onDraw centres it half that width above the
        // bottom edge.
        mLinePaint.setStrokeWidth(lineWidth);
        mLinePaint.setColor(footerColor);

        mTrianglePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTrianglePaint.setColor(footerColor);

        // Every attribute has been read into a field or local by this point, so the array can be
        // returned to the system.
        typedArray.recycle();

        final ViewConfiguration config = ViewConfiguration.get(context);
        // Paging slop, the distance a finger must move before a touch counts as a drag rather than
        // a tap.
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(config);
    }

    /**
     * Measures the title of a page into bounds and returns the text size to draw it with.
     */
    private float measureTitle(int index, Paint paint, RectF bounds, int availableWidth)
    {
        // Fills bounds with the title's width and height and returns the text size to draw it
        // with; availableWidth is the room left in half the view.
        float res;
        final String title;
        if (allCaps)
        {
            title = titleProvider.getPageTitle(index).toUpperCase(Locale.getDefault());
        }
        else
        {
            title = titleProvider.getPageTitle(index);
        }
        final float textSize = paint.getTextSize();
        float textWidth = paint.measureText(title);
        bounds.bottom = paint.descent() - paint.ascent();
        bounds.right = textWidth;

        if (shrinkToFit)
        {
            float currentTextSize = textSize;
            // Shrinks by one unit per step until the title fits. For example, a 300-wide title at
            // size 30 with 250 available would be remeasured at 29, 28 and so on.
            while (currentTextSize > 0 && textWidth >= availableWidth)
            {
                currentTextSize -= 1.0f;
                paint.setTextSize(currentTextSize);
                textWidth = paint.measureText(title);
            }
            // The paint is shared across pages, so its original size comes back before the next
            // title is measured.
            paint.setTextSize(textSize);
            if (currentTextSize > 0)
            {
                bounds.bottom = paint.descent() - paint.ascent();
                bounds.right = textWidth;
                res = currentTextSize;
            }
            else
            {
                // When no positive size fits, the title keeps the original size and the bounds
                // keep the unshrunk width.
                res = textSize;
            }
        }
        else if (textWidth >= availableWidth)
        {
	        // Le texte doit etre limite
	        final int maxCount = mTextPaint.breakText(title, true, availableWidth, null);
	        final String finalText;
	        if (maxCount > 0)
	        {
	            finalText = title.substring(0, maxCount - 1) + ELLIPSIS;
	        }
	        else
	        {
	            finalText = title.substring(0, maxCount);
	        }
	        bounds.right = paint.measureText(finalText);
            res = textSize;
        }
        else
        {
        	// Le texte n'a pas besoin d'etre limite
            res = textSize;
        }

        return res;
    }

    @Override
    public final void setViewPager(ViewPager view)
    {
        // The adapter must already be set on the pager and must provide titles, otherwise an
        // IllegalStateException is thrown before anything is stored.
        final PagerAdapter adapter = view.getAdapter();
        if (adapter == null)
        {
            throw new IllegalStateException(EMPTY_STRING);
        }
        if (!(adapter instanceof TitleProvider))
        {
            throw new IllegalStateException(EMPTY_STRING);
        }
        viewPager = view;
        // From here this view receives the pager's page events and passes each one on to
        // pageListener.
        viewPager.setOnPageChangeListener(this);
        titleProvider = (TitleProvider) adapter;
        invalidate();
    }

    @Override
    public final void setCurrentItem(int item)
    {
        if (viewPager == null)
        {
            throw new IllegalStateException(EMPTY_STRING);
        }
        viewPager.setCurrentItem(item);
        // Reads the index back from the pager, so currentPage matches whatever page the pager
        // actually selected.
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    public final void onPageSelected(int position)
    {
        // While the pager scrolls, onPageScrolled already keeps currentPage up to date, so only an
        // idle selection moves it here.
        if (scrollState == 0)
        {
            currentPage = position;
            invalidate();
        }
        if (pageListener != null)
        {
            pageListener.onPageSelected(position);
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        currentPage = position;
        // For example, a 480-wide pager 120 pixels into the next page gives scrollOffset 60,
        // shifting every title 60 pixels left.
        scrollOffset = (int) (positionOffsetPixels / 2.0f);
        invalidate();
        if (pageListener != null)
        {
            pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state)
    {
        scrollState = state;
        if (pageListener != null)
        {
            pageListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public final void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
    {
        pageListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Nothing is drawn until a pager is bound or while its adapter has no pages.
        if (viewPager == null) return;
        final int count = viewPager.getAdapter().getCount();
        if (count == 0) return;

        //Calculate views bounds
        titleBounds.clear();

        float[] measuredMaxTitle = new float[count];

        final int width = getWidth();
        final int halfWidth = width / 2;
        for (int i = 0; i < count; i++)
        {
            final RectF bounds = new RectF();
            // Each title may use half the width minus clipPadding; the returned size is kept so
            // the drawing loop can apply it when shrinkToFit is on.
            measuredMaxTitle[i] = measureTitle(i, mTextPaint, bounds, (int) (halfWidth - clipPadding));
            final float boundWidth = bounds.right - bounds.left;
            final float boundHeight = bounds.bottom - bounds.top;
            // Titles are spaced half a width apart around the centre. With width 480, currentPage
            // 1, scrollOffset 0 and a 100-wide title, page 1 starts at 190, page 2 at 430 and page
            // 0 at -50.
            bounds.left = halfWidth - (boundWidth / 2) - scrollOffset + ((i - currentPage) * width / 2.0f);
            bounds.right = bounds.left + boundWidth;
            bounds.top = 0;
            bounds.bottom = boundHeight;
            titleBounds.add(bounds);
        }

        //Verify if the current view is accessible
        final int titleCount = titleBounds.size();
        // If the page count shrank below currentPage, the last page is selected instead;
        // setCurrentItem invalidates, so a later draw uses the new page.
        if (currentPage >= titleCount)
        {
            setCurrentItem(titleCount - 1);
            return;
        }
        final float halfTextSize = getWidth() / 2.0f;
        final int left = getLeft();
        final int width2 = getWidth();
        final int height = getHeight();
        final int right = left + width2;

        //Set position of the center text
        int page = currentPage;
        float offsetRatio;
        // Up to a quarter of the width of scrollOffset (half a page of pager travel) the current
        // page stays the selected one; past it the next page takes over.
        if (scrollOffset <= halfTextSize / 2)
        {
            // For example, width 480 and scrollOffset 30 give 2 * 30 / 480 = 0.125.
            offsetRatio = 2.0f * scrollOffset / width2;
        }
        else
        {
            page += 1;
            // The ratio falls back toward 0 as the next page centres. For example, with a width of
            // 480 and scrollOffset 200: (480 - 400) / 480 = 0.167.
            offsetRatio = 1.0f * (width2 - 2.0f * scrollOffset) / width2;
        }

        // The selected colour shows only while the ratio is at most 0.25, and bold only up to
        // 0.05.
        final boolean currentSelected = (offsetRatio <= 0.25f);
        final boolean currentBold = (offsetRatio <= 0.05f);
        // Fades from 1 at ratio 0 to 0 at ratio 0.25, so at 0.125 the selected colour is half
        // visible.
        final float SelectedAlpha = (0.25f - offsetRatio) / 0.25f;

        //Alpha of the normal text color
        int colorTextAlpha = textColor >>> 24;
        final float currentTextSize = mTextPaint.getTextSize();

        // Draws each visible title in the normal colour, then, for the selected page, draws it
        // again in the selected colour so the two fade into each other.
        for (int i = 0; i < count; i++)
        {
            final RectF bounds = titleBounds.get(i);
            //Deny text not visible
            if (((bounds.left <= left) || (bounds.left >= right)) && ((bounds.right <= left) || (bounds.right >= right))) continue;

            // Compared against page, which may be currentPage + 1 once the scroll is past halfway.
            final boolean isCurrentPage = (i == page);
            //Bold current "title"
            mTextPaint.setFakeBoldText(isCurrentPage && currentBold && boldSelected);
	        //Normal:
	        mTextPaint.setColor(textColor);
        

        // The normal colour fades out as the selected one fades in; at SelectedAlpha 1 its alpha
        // drops to 0.
        if (isCurrentPage && currentSelected)
        {
            //selected/current page
            mTextPaint.setAlpha(colorTextAlpha - (int)(colorTextAlpha * SelectedAlpha));
        }

        final String title;
	        if (allCaps)
	        {
	            title = titleProvider.getPageTitle(i).toUpperCase(Locale.getDefault());	      
	        }
	        else
	        {
	            title = titleProvider.getPageTitle(i);
	        }
        	
	        final String finalText;
	        // With shrinkToFit the size found by measureTitle is used and the text is never cut;
	        // otherwise the text is cut to the same half-width slot.
	        if (shrinkToFit)
	        {
	        	mTextPaint.setTextSize(measuredMaxTitle[i]);
	        	finalText = title;
	        }
	        else
	        {
	            final int maxCount = mTextPaint.breakText(title, true, (halfTextSize - clipPadding), null);
	            // An ellipsis replaces the last fitting character only when the title was actually
	            // cut.
	            if (maxCount > 0 && maxCount < title.length())
	            {
	                finalText = title.substring(0, maxCount - 1) + ELLIPSIS;
	            }
	            else
	            {
	                finalText = title.substring(0, maxCount);
	            }
	        }
	
	        //Normal:
	        canvas.drawText(finalText, bounds.left, bounds.bottom + titleOffset, mTextPaint);
	
	        if (isCurrentPage && currentSelected)
	        {
	        	//selected/current page
	        	mTextPaint.setColor(selectedColor);
	        	// The selected colour's own alpha, taken from the top byte of the ARGB value, is
	        	// scaled by the fade factor.
	        	mTextPaint.setAlpha((int) ((selectedColor >>> 24) * SelectedAlpha));
                canvas.drawText(finalText, bounds.left, bounds.bottom + titleOffset, mTextPaint);
	        }
        }

        // Restore original text size
        mTextPaint.setTextSize(currentTextSize);

        // Draw the footer line
        mPath.reset();
        // The line is centred half its stroke width above the bottom so its full thickness stays
        // inside the view.
        mPath.moveTo(0, height - (lineWidth / 2));
        mPath.lineTo(width2, height - (lineWidth / 2));
        mPath.close();
        canvas.drawPath(mPath, mLinePaint);

        //Center line under the selected item
        switch (indicatorStyle)
        {
            case Triangle:
		          mPath.reset();
		          // Apex centred horizontally above the footer line, with a base of twice
		          // triangleWidth resting on it.
		          mPath.moveTo(halfTextSize, height - lineWidth - triangleWidth);
		          mPath.lineTo(halfTextSize + triangleWidth, height - lineWidth);
		          mPath.lineTo(halfTextSize - triangleWidth, height - lineWidth);
		          mPath.close();
		          canvas.drawPath(mPath, mTrianglePaint);
                break;
            case Underline:
                // No underline once the fade has finished, or when page points past the last
                // title.
                if (!currentSelected || (page >= titleCount)) break;

                final RectF underlineBounds = titleBounds.get(page);
                mPath.reset();
                // A rectangle triangleWidth tall that spans the selected title plus clipPadding on
                // each side, sitting on the footer line.
                mPath.moveTo(underlineBounds.left - clipPadding, height - lineWidth);
                mPath.lineTo(underlineBounds.right + clipPadding, height - lineWidth);
                mPath.lineTo(underlineBounds.right + clipPadding, height - lineWidth - triangleWidth);
                mPath.lineTo(underlineBounds.left - clipPadding, height - lineWidth - triangleWidth);
                mPath.close();

                mTrianglePaint.setAlpha((int) (255 * SelectedAlpha));
                canvas.drawPath(mPath, mTrianglePaint);
                // The paint is a field shared with the triangle style, so its full alpha is put
                // back after the faded underline.
                mTrianglePaint.setAlpha(255);

                break;
        }
    }

    /**
     * Width always follows the parent; height is taken as given when exact, else built from the
     * text height plus line width, title padding, title offset and, for any style but None, the
     * triangle width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        float height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY)
        {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        else
        {
            measureBounds.set(0, 0, 0, 0);
            measureBounds.bottom = mTextPaint.descent() - mTextPaint.ascent();
            height = measureBounds.bottom - measureBounds.top + lineWidth + titlePadding + titleOffset;
            if (indicatorStyle != IndicatorStyle.None)
            {
                height += triangleWidth;
            }
        }
        setMeasuredDimension(width, (int) height);
    }


    /**
     * Carries currentPage across instance state saves so the indicator reopens on the same page.
     */
    static class SavedState extends BaseSavedState
    {
        int currentPage;

        public SavedState(Parcelable superState)
        {
            super(superState);
        }

        private SavedState(Parcel in)
        {
            super(in);
            currentPage = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            super.writeToParcel(dest, flags);
            dest.writeInt(currentPage);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>()
        {
            @Override
            public SavedState createFromParcel(Parcel in)
            {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size)
            {
                return new SavedState[size];
            }
        };
    }

    /**
     * Restores the saved page and requests a new layout; the pager itself keeps its own state.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        final SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentPage = savedState.currentPage;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState()
    {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState savedState = new SavedState(superState);
        savedState.currentPage = currentPage;
        return savedState;
    }

    /**
     * Consumes every event once a pager with pages is bound, turning moves into fake drags of the
     * pager and taps on the sides into page steps.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (super.onTouchEvent(ev))
        {
            return true; //Made a choice before
        }
        if ((viewPager == null) || (viewPager.getAdapter().getCount() == 0))
        {
            return false; //Don't know what to do
        }

        final int action = ev.getAction();

        switch (action & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = MotionEventCompat.getPointerId(ev, 0);
                mLastMotionX = ev.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                // The active pointer's index is looked up on each move, since indices can change
                // as other fingers go down or up.
                final int activePointerIndex = MotionEventCompat.findPointerIndex(ev, mActivePointerId);
                final float x = MotionEventCompat.getX(ev, activePointerIndex);
                float deltaX = x - mLastMotionX;

                // Only the first move past the slop starts a drag; later moves are forwarded as
                // they come.
                if (!dragging)
                {
                    if (Math.abs(deltaX) > mTouchSlop)
                    {
                        dragging = true;
                    }
                }

                if (dragging)
                {
                    boolean isFakeDragging = viewPager.isFakeDragging();
                    if (!isFakeDragging)
                    {
                        // The pager may refuse a fake drag, in which case the move is tracked but
                        // not passed on.
                        isFakeDragging = viewPager.beginFakeDrag();
                    }
                    mLastMotionX = x;
                    if (isFakeDragging)
                    {
                        viewPager.fakeDragBy(deltaX);
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Only a lift that never became a drag counts as a tap; a cancel just ends the
                // gesture.
                if (!dragging && (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
                {

                    final int count = viewPager.getAdapter().getCount();
                    final int width = getWidth();
                    final float halfWidth = width / 2f;
                    // The centre third is the tap-free zone. With width 600, taps left of 200 go
                    // back a page and taps right of 400 go forward.
                    final float sixthWidth = width / 6f;

                    float leftCircleBounds = halfWidth - sixthWidth;

                    final float rightCircleBounds = halfWidth + sixthWidth;
                    final float x2 = ev.getX();
                    if (x2 < leftCircleBounds)
                    {
                        if (currentPage > 0)
                        {
                            viewPager.setCurrentItem(currentPage - 1);
                            return true;
                        }
                    }
                    else if (x2 > rightCircleBounds)
                    {
                        // Taps beyond the first or last page fall through and only reset the
                        // gesture state.
                        if (currentPage < count - 1)
                        {
                            viewPager.setCurrentItem(currentPage + 1);
                            return true;
                        }
                    }
                    else if (centerClickListener != null)
                    {
                        // A click on the center title triggers no action
                    }
                }

                // Resets the gesture and ends any fake drag so the pager can settle on a page.
                dragging = false;
                mActivePointerId = -1;
                if (viewPager.isFakeDragging())
		        {
		        	viewPager.endFakeDrag();
		        }
                break;

                // A new finger becomes the tracked pointer, with its own x as the drag reference.
                case MotionEvent.ACTION_POINTER_DOWN:
                    final int index = MotionEventCompat.getActionIndex(ev);
                    mLastMotionX = MotionEventCompat.getX(ev, index);
                    mActivePointerId = MotionEventCompat.getPointerId(ev, index);
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    final int pointerIndex = MotionEventCompat.getActionIndex(ev);
                    final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
                    if (pointerId == mActivePointerId)
                    {
                        // When the tracked finger lifts, tracking passes to the other of the first
                        // two pointers.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        mActivePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
                    }
                    mLastMotionX = MotionEventCompat.getX(ev, MotionEventCompat.findPointerIndex(ev, mActivePointerId));
                    break;
        }

        // Returning true keeps the following events of the gesture coming to this view.
        return true;
    }
    
}

/*
 * Draws a scrollable second-level menu of text items and animates its vertical scroll. A pluggable
 * LayoutHelper owns the item geometry: setSecondMenuItems copies the list and marks the helper
 * dirty, onLayout hands it the view bounds, and onDraw lays items out lazily, paints them and
 * nudges the scroll one step toward targetScrollY on each draw. Touches go to a gesture detector
 * first; finger-up and the scroller animation in computeScroll clamp targetScrollY into the
 * content, and scrollTowardTarget then closes the gap. setCalculateHelper and setService must be
 * called before the first draw with items, because onDraw uses both.
 */
package com.brinotro.chocolateime.view.candidatelayout;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.BuildFlavor;
import com.brinotro.chocolateime.theme.Theme;
import com.brinotro.chocolateime.settings.PopupUtils;
import com.brinotro.octopusime.R;

import java.util.ArrayList;
import java.util.List;

public class CandidateSecondMenuRegionView extends View {
    OnItemSelectedListener onItemSelectedListener;
    /**
     * One density-independent pixel expressed in pixels; the spacing constants below are multiples
     * of it.
     */
    private static final float unitDp = PopupUtils.dp(1.0F);
    private static final int padding = (int) (8 * unitDp);
    private static final int noSelection = -1;
    /**
     * Static, so the value read in the most recent constructor applies to every instance.
     */
    private static int textSize;
    /**
     * Computes and stores each item's rectangle; it must be set before items are added or drawn.
     */
    LayoutHelper calculateHelper;
    boolean animating = false;
    /**
     * The index highlighted in onDraw, or -1 when there is none.
     */
    int selectedIndex;
    /**
     * Cleared to -1 after a scroll ends and on touch actions other than down, move and up.
     */
    int pressedIndex;
    private int touchX = -1;
    private int touchY = -1;
    private GestureDetector gestureDetector;
    /**
     * Drives the fling animation and is read in computeScroll while scrolling is set.
     */
    Scroller scroller;

    // 滚动设置

    boolean scrolling;
    private Paint paint;
    /**
     * The distance moved per scrollTowardTarget call, 26 dp.
     */
    private static final int scrollStep = (int) (26 * unitDp);
    /**
     * 2000 dp and 300 dp, truncated to whole pixels before being stored as floats.
     */
    static final float maxFlingSpeed = (int) (2000 * unitDp);
    static final float minFlingSpeed = (int) (300 * unitDp);
    private Drawable originalBackground;
    private Drawable drawable;
    /**
     * The positions scrollTowardTarget moves toward; onDraw keeps stepping while the actual scroll
     * differs from them.
     */
    int targetScrollY;
    int targetScrollX;

    List<CharSequence> items = new ArrayList<CharSequence>();

    private Resources resources;
    private LatinIME latinIME;
    private ChocolateIME chocolateIME;
    private int downIndex;

    public void setSelectedId(int id) {
        setSelectedIndex(id, false);
    }

    /**
     * Without overwrite an existing selection is kept: with selectedIndex 2, setSelectedIndex(5,
     * false) leaves 2, while from -1 it sets 5.
     */
    public void setSelectedIndex(int index, boolean overwrite) {
        if (overwrite || selectedIndex == noSelection) {
            selectedIndex = index;
        }
    }

    public void setService(LatinIME service) {
        latinIME = service;
        // The application context must be a ChocolateIME, or the cast throws ClassCastException.
        chocolateIME = (ChocolateIME) latinIME.getApplicationContext();
    }

    /**
     * Unlike resetScroll, this does not move the view; the step animation in onDraw brings it back
     * to 0.
     */
    public void reset() {
        targetScrollX = 0;
        targetScrollY = 0;
        selectedIndex = noSelection;
        pressedIndex = noSelection;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public CandidateSecondMenuRegionView(final Context context) {
        this(context, null);
    }

    public CandidateSecondMenuRegionView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CandidateSecondMenuRegionView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        resources = getResources();
        textSize = resources.getDimensionPixelSize(R.dimen.key_text_size_medium_small);
        // The existing background is wrapped through PopupUtils. setBackground needs API 16, so
        // older releases use the deprecated setBackgroundDrawable.
        originalBackground = getBackground();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(PopupUtils.wrapDrawable(originalBackground));
        } else {
            setBackgroundDrawable(PopupUtils.wrapDrawable(originalBackground));
        }

        // 设置滚动组件
        scroller = new Scroller(context);

        // 初始化绘制类型
        paint = new Paint();
        // 设置手势监听器
        gestureDetector = new GestureDetector(context, new SecondMenuGestureListener(this));
        // Passing null removes the double-tap callbacks, so taps are reported without waiting for
        // double-tap detection.
        gestureDetector.setOnDoubleTapListener(null);
    }

    public void setCalculateHelper(LayoutHelper layoutHelper) {
        calculateHelper = layoutHelper;
    }

    /**
     * Clears the old items first. A null or empty list hides the view without marking the helper
     * dirty.
     */
    public void setSecondMenuItems(List<CharSequence> items) {
        this.items.clear();
        if (items != null && items.size() > 0) {
            setVisibility(View.VISIBLE);
            this.items.addAll(items);
            calculateHelper.markDirty();
            invalidate();
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * Jumps straight to the origin instead of stepping there, and clears the selection.
     */
    public void resetScroll() {
        selectedIndex = noSelection;
        targetScrollX = 0;
        targetScrollY = 0;
        scrollTo(0, 0);
    }

    /**
     * The gesture detector gets each event first and ends handling when it reports the event
     * consumed; otherwise the raw action is handled here. Always returns true, so later events of
     * the gesture keep arriving.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector.onTouchEvent(event))
            return true;

        // 捕捉触摸坐标
        touchX = (int) event.getX();
        touchY = (int) event.getY();

        // 处理动作

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_DOWN:
                // A new touch clears any scroll in progress, which also stops computeScroll from
                // following the scroller.
                scrolling = false;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (scrolling) {

                    // 滚动超出内容范围时, 将目标位置限制在内容区域内

                    final int viewportHeight = calculateHelper.getViewportHeight();
                    final int contentHeight = calculateHelper.getContentHeight();

                    // Clamps into 0 to contentHeight - viewportHeight, checking the upper bound
                    // first, so short content ends at 0: content 150 in a 200 px viewport turns a
                    // target of 30 into -50 and then 0.
                    if (targetScrollY > 0 &&
                            targetScrollY + viewportHeight > contentHeight) {
                        targetScrollY = contentHeight - viewportHeight;
                    }

                    if (targetScrollY < 0) {
                        targetScrollY = 0;
                    }
                    // Moves one step now; onDraw keeps stepping on later frames.
                    scrollTowardTarget();
                    pressedIndex = noSelection;

                    scrolling = false;
                }

                clearTouchState();
                requestLayout();

                break;
            default:

                // 清除所有触摸缓存

                pressedIndex = noSelection;
                // Any other action, such as cancel, drops the touch state without clamping the
                // scroll.
                clearTouchState();
                requestLayout();
                break;
        }

        return true;
    }

    private void clearTouchState() {
        this.touchX = -1;
        this.touchY = -1;
        invalidate();
    }

    /**
     * Runs on each draw pass while scrolling is set. It follows the scroller on the vertical axis
     * only and lets it overshoot the content by half a viewport at either end. Once the animation
     * ends, it clamps targetScrollY back inside the content so scrollTowardTarget can settle
     * there.
     */
    public void computeScroll() {
        if (scrolling && scroller != null) {

            boolean keepGoing = true;

            final int contentWidth = calculateHelper.getContentWidth();
            final int contentHeight = calculateHelper.getContentHeight();

            if (scroller.computeScrollOffset()) {
                final int lastX = getScrollX();
                final int lastY = getScrollY();
                final int currentX = scroller.getCurrX();
                final int currentY = scroller.getCurrY();
                final int diffX = currentX - lastX;
                final int diffY = currentY - lastY;
                animating = true;

                if (calculateHelper.isVertical()) {

                    final int viewportHeight = calculateHelper.getViewportHeight();
                    int scrollY = currentY;

                    // This is the same as scrollY < -viewportHeight / 2. With a 200 px viewport, the top
                    // overshoot is capped at -100.
                    if (scrollY + viewportHeight < viewportHeight / 2) {
                        scrollY = viewportHeight / 2 - viewportHeight;
                        // Hitting either cap ends the fling early, so the settle step below runs
                        // on this frame.
                        scroller.forceFinished(true);
                        keepGoing = false;
                    }

                    if (diffY > 0) {
                        // Only while moving down, the position is capped at contentHeight -
                        // viewportHeight/2; e.g. content 600 and viewport 200 give 500.
                        if ((scrollY + viewportHeight / 2) > contentHeight) {
                            scrollY = contentHeight - viewportHeight / 2;
                            scroller.forceFinished(true);
                            keepGoing = false;
                        }
                    }

                    targetScrollY = scrollY;

                    scrollTo(lastX, targetScrollY);
                }

                // postInvalidate schedules another frame, which calls computeScroll again.
                postInvalidate();
            } else {
                keepGoing = false;
            }

            // animating records that at least one scroller frame was applied, so the settle step
            // runs once when the fling stops.
            if (animating && !keepGoing) {
                animating = false;
                if (calculateHelper.isVertical()) {
                    if (targetScrollY > 0 &&
                            targetScrollY + calculateHelper.getViewportHeight() > contentHeight) {
                        targetScrollY = contentHeight - calculateHelper.getViewportHeight();
                    }

                    if (targetScrollY < 0) {
                        targetScrollY = 0;
                    }

                    scrollTowardTarget();
                }
            }

            if (!scrolling && !scroller.isFinished()) {
                scroller.forceFinished(true);
            }
        }
    }

    /**
     * Lays the items out if the helper is dirty, then paints each one centred in its rectangle.
     * The selected index gets a filled background, and dividers separate items when the viewport
     * is taller than wide.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        calculateHelper.ensureLayout(items, paint);

        if (items != null && items.size() > 0) {
            final int selectedBackgroundColor = PopupUtils.getColor(Theme.selectedBgColor);
            final int textColor = PopupUtils.getColor(Theme.textColor);
            final int selectedTextColor = PopupUtils.getColor(Theme.selectedTextColor);
            final int dividerColor = PopupUtils.getColor(Theme.dividerColor);
            paint.setTextSize(LatinIME.scaleTextSize(textSize));
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.CENTER);
            if (chocolateIME != null) {
                paint.setTypeface(chocolateIME.getTypeface(true));
            }
            // isSpecial remembers that the space typeface was switched in for the previous item,
            // so the default face can be restored for the next one.
            boolean isSpecial = false;
            Typeface defaultFace = paint.getTypeface();
            int size = items.size();
            for (int i = 0; i < size; i++) {
                CharSequence item = items.get(i);
                // 绘制每一项
                // 获取每一项的大小参数
                final MenuItem menuItem = calculateHelper.getItem(i);
                final float xPadding = (menuItem.width - menuItem.textWidth) / 2;
                final float textPadding = menuItem.textWidth / 2;
                // Reduces to the item's horizontal centre, which Align.CENTER needs: x 10, width
                // 100 and text width 40 give 10 + 30 + 20 = 60.
                final float textX = menuItem.x + xPadding + textPadding;
                // Places the baseline so the text sits mid-rectangle: y 0, height 40, text size 20
                // and descent 4 give (40 + 20 - 4) / 2 = 28.
                final int textY = menuItem.y +
                        (int) (menuItem.height + paint.getTextSize() - paint
                                .descent()) / 2;
                // With umlaut display on, every 'v' is drawn as 'ü'; otherwise an item that is a
                // lone space is drawn as a single glyph from the space typeface.
                if (latinIME.isUmlautEnabled(true)) {
                    item = item.toString().replace('v', 'ü');
                } else if (item.equals(" ")) {
                    isSpecial = true;
                    paint.setTypeface(chocolateIME.getSpaceTypeface());
                    item = "\ue00b";
                } else if (isSpecial) {
                    isSpecial = false;
                    paint.setTypeface(defaultFace);
                }
                // 开始绘制
                if (selectedIndex == i) {
                    paint.setColor(selectedBackgroundColor);
                    canvas.drawRect(menuItem.x, menuItem.y, menuItem.x + menuItem.width, menuItem.y + menuItem.height, paint);
                    paint.setColor(selectedTextColor);
                    canvas.drawText(item.toString(), textX, textY, paint);
                } else {
                    paint.setColor(textColor);
                    canvas.drawText(item.toString(), textX, textY, paint);
                }

                boolean isNarrow = calculateHelper
                        .getViewportWidth() < calculateHelper
                        .getViewportHeight();
                // Dividers are drawn only in the narrow case and never after the last item, inset
                // by a quarter of the item width on each side.
                if (isNarrow && i != size - 1) {
                    paint.setColor(dividerColor);
                    int x = menuItem.x;
                    int y = menuItem.y + menuItem.height;
                    int padding = menuItem.width / 4;
                    canvas.drawLine(x + padding, y, x + menuItem.width - padding, y, paint);
                }
            }
            // Each draw with a remaining gap calls scrollTowardTarget, which invalidates again, so
            // the step animation carries on across frames.
            if (getScrollX() != targetScrollX || getScrollY() != targetScrollY) {
                scrollTowardTarget();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Bounds reach the helper only when they change, and the text size is refreshed first with
        // the scaled size.
        if (changed) {
            paint.setTextSize(LatinIME.scaleTextSize(textSize));
            if (calculateHelper != null) {
                calculateHelper.layout(left, top, right, bottom);
            }
        }
    }

    /**
     * Moves scrollY by at most scrollStep toward targetScrollY and snaps onto the target when the
     * step would pass it, requesting layout at that point. At 1 px per dp, going from 0 to 60
     * takes 26, 52, then 60. When the view is already at the target, the else branch snaps in
     * place.
     */
    final void scrollTowardTarget() {
        int scroll = 0;

        int currentY = getScrollY();
        if (targetScrollY > currentY) {
            scroll = currentY + scrollStep;
            if (scroll >= targetScrollY) {
                scroll = targetScrollY;
                requestLayout();
            }
        } else {
            scroll = currentY - scrollStep;
            if (scroll <= targetScrollY) {
                scroll = targetScrollY;
                requestLayout();
            }
        }
        scrollTo(getScrollX(), scroll);
        invalidate();
    }

    /**
     * Base class for item geometry: subclasses fill items in layoutItems and report content size,
     * viewport size and axis. Layout is lazy: dirty starts true, markDirty sets it, and
     * ensureLayout rebuilds only when it is set.
     */
    public static abstract class LayoutHelper {
        protected static final int defaultPaddingX = 3;
        protected static final int defaultPaddingY = 3;
        protected static final int defaultMinWidth = 32;
        protected static final int defaultMinHeight = 32;
        protected MenuItem[] spareItems;
        protected MenuItem[] items;
        protected int minItemHeight;
        protected int paddingX;
        protected int paddingY;

        protected int columnWidth;
        protected Resources resources;
        private boolean dirty = true;

        /*
         * 选范围计算辅助器
         */
        LayoutHelper(final Resources resources) {
            this.resources = resources;
            DisplayMetrics dm = resources.getDisplayMetrics();
            // The paddings and minimum height are dp values converted to pixels with the display
            // density; e.g. 3 dp at density 2 becomes 6 px.
            paddingX = (int) (defaultPaddingX * dm.density);
            paddingY = (int) (defaultPaddingY * dm.density);
            columnWidth = BuildFlavor.defaultColumnWidth;
            minItemHeight = (int) (defaultMinHeight * dm.density);
        }

        void markDirty() {
            dirty = true;
        }

        void ensureLayout(List<CharSequence> items, Paint paint) {
            if (dirty) {
                layoutItems(items, paint);
                dirty = false;
            }
        }

        /**
         * 获取给定的item
         *
         * @param index 其索引
         * @return 一个完全实例化的item, 如果找不到则返回null
         */
        MenuItem getItem(final int index) {
            // Returns null for any index outside the laid-out array, and before the first layout.
            if (items == null || index < 0 || index >= items.length)
                return null;

            return items[index];
        }

        /**
         * 对触摸事件位置的候选字进行取值
         *
         * @param touchX 触摸的X
         * @param touchY 触摸的Y
         * @return 选择的索引，如果未选择任何内容则返回 {@code -1}
         */
        public int indexAt(final int touchX, final int touchY) {

            // Scans in order and returns the first item whose half-open rectangle contains the
            // point, so a point exactly on an item's right or bottom edge is outside that item.
            // Null slots are skipped.
            if (items == null)
                return -1;
            MenuItem item = null;
            for (int i = 0; i < items.length; i++) {
                item = items[i];

                if (item == null)
                    continue;

                if (touchX >= item.x && touchX < (item.x + item.width))
                    if ((touchY >= item.y && touchY < (item.y + item.height))) {
                        // 我们有了结果，所以停止处理
                        return i;
                    }

            }

            return -1;
        }

        /**
         * @return 内容区域的宽度
         */
        abstract int getContentWidth();

        abstract void layout(int left, int top, int right, int bottom);

        /**
         * @return 内容区的高度
         */
        abstract int getContentHeight();

        /**
         * 重载此对象以构建项目布局
         *
         * @param items 项目
         * @param paint 候选字画笔
         */
        protected abstract void layoutItems(List<CharSequence> items, Paint paint);

        abstract int getViewportWidth();

        abstract int getViewportHeight();

        /**
         * 是否纵向排列
         *
         * @return {@code true} 如果是
         */
        abstract boolean isVertical();

        /**
         * 是否横向排列
         *
         * @return {@code true} 如果是
         */
        abstract boolean isHorizontal();
    }

    /**
     * 项目选择监听器
     */
    public interface OnItemSelectedListener {
        /**
         * 当一个项目被选中时调用
         *
         * @param index 选择索引
         * @param item  选择项
         */
        void onItemSelected(int index, CharSequence item);
    }

    /*
     * 候选字绘制类
     */
    public static class MenuItem {

        /** 间距 */
        public float spacing;
        /** X */
        public int x;
        /** Y */
        public int y;
        /** 宽 */
        public int width;
        /** 高 */
        public int height;
        /** 文字宽度 */
        public float textWidth;
    }

}

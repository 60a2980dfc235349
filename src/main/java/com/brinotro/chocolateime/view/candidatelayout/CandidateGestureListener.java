/*
 * Turns gestures on the candidate strip into changes on the shared CandidateRegionView. A down
 * records which candidate lies under the finger, a scroll drags the view and clamps it, a fling
 * hands the velocity to the view's scroller, and a tap or long press selects or commits a
 * candidate. Each callback reads and writes the view's package-visible fields (touchedIndex,
 * selectedIndex, pendingScroll, scrollStarted, flingActive and the scroll targets) and keeps no
 * state of its own. onDown runs first in each gesture and stores the touchedIndex that later
 * callbacks use. onScroll sets scrollStarted, which onFling needs before it will start a fling.
 */
package com.brinotro.chocolateime.view.candidatelayout;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.brinotro.chocolateime.settings.AppSettings;

class CandidateGestureListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * The view whose fields every callback reads and updates; it is set once, in the constructor.
     */
    protected final CandidateRegionView regionView;

    CandidateGestureListener(final CandidateRegionView view) {
        super();
        regionView = view;
    }

    /**
     * Hit-tests the down position only when either candidate list has entries; otherwise it clears
     * both indices so a following tap selects nothing. Returning false makes the detector report
     * the down as not consumed.
     */
    public boolean onDown(final MotionEvent event) {
        // 我们应该抓住什么？
        if (regionView.candidates.size() > 0 || regionView.secondaryCandidates.size() > 0) {
            // 获取当前碰触位置
            final int touchX = (int) event.getX() + regionView.getScrollX();
            // Adding the scroll offsets turns view coordinates into content coordinates before the
            // hit test; e.g. a touch at x 40 with scrollX 200 tests content x 240.
            final int touchY = (int) event.getY() + regionView.getScrollY();
            // 对已点击的项目进行取值
            regionView.touchedIndex = regionView.layoutHelper.indexAt(touchX, touchY);

            // 标记我们尚未开始滚动
            regionView.pendingScroll = false;
        } else {
            regionView.touchedIndex = -1;
            regionView.selectedIndex = -1;
        }

        return false;
    }

    /**
     * Starts a fling only when scrollStarted is set (onScroll sets it) and either speed exceeds
     * minFlingSpeed. The axis comes from the layout helper, and a layout that is neither vertical
     * nor horizontal yields false.
     */
    public boolean onFling(final MotionEvent event1, final MotionEvent event2,
                           final float velocityX,
                           final float velocityY) {
        boolean flinged = false;
        // 判断我们是否准备滑动
        if (regionView.scrollStarted) {
            // pendingScroll is cleared as soon as a scroll has started, even if no fling is
            // launched below.
            regionView.pendingScroll = false;

            // If we have a flinger then use it
            if (regionView.flinger == null) return flinged;

            boolean hasVelocity =
                    Math.abs(velocityY) > CandidateRegionView.minFlingSpeed ||
                            Math.abs(velocityX) > CandidateRegionView.minFlingSpeed;
            if (hasVelocity) {

                // Kick off a new fling
                if (regionView.layoutHelper.isVertical()) {

                    int flingVelocityY = 0;
                    // Scroll offsets grow when the finger moves the other way, so the speed is
                    // negated and clamped to plus or minus maxFlingSpeed: with a limit of 2000, a
                    // finger speed of 3000 gives -2000 and one of -500 gives 500.
                    if (velocityY > CandidateRegionView.maxFlingSpeed) {
                        flingVelocityY = -(int) CandidateRegionView.maxFlingSpeed;
                    } else if (velocityY < -CandidateRegionView.maxFlingSpeed) {
                        flingVelocityY = -(int) -CandidateRegionView.maxFlingSpeed;
                    } else {
                        flingVelocityY = -(int) velocityY;
                    }
                    final int contentHeight = regionView.layoutHelper.getContentHeight();
                    int viewportHeight = regionView.getHeight();
                    // 开启手势滚动
                    if (contentHeight > viewportHeight) {
                        // Scroller.fling with minY 0 and maxY equal to the overflow keeps the
                        // animation inside the content; e.g. 900 px of content in a 300 px view
                        // allows 0 to 600. No fling starts when the content fits.
                        regionView.flinger.fling(0,
                                regionView.getScrollY(), 0, flingVelocityY, 0, 0, 0,
                                contentHeight - viewportHeight);
                    }


                } else {
                    // Reached for non-vertical layouts; returns false when the helper does not
                    // report a horizontal axis either.
                    if (!regionView.layoutHelper.isHorizontal()) {
                        return flinged;
                    }

                    int flingVelocityX = 0;
                    if (velocityX > CandidateRegionView.maxFlingSpeed) {
                        flingVelocityX = -(int) CandidateRegionView.maxFlingSpeed;
                    } else if (velocityX < -CandidateRegionView.maxFlingSpeed) {
                        flingVelocityX = -(int) -CandidateRegionView.maxFlingSpeed;
                    } else {
                        flingVelocityX = -(int) velocityX;
                    }

                    final int contentWidth = regionView.layoutHelper.getContentWidth();
                    int viewportWidth = regionView.getWidth();
                    // 开启手势滚动
                    if (contentWidth > viewportWidth) {
                        // Same as the vertical case on the X axis: the fling is bounded between 0
                        // and contentWidth - viewportWidth.
                        regionView.flinger.fling(regionView
                                        .getScrollX(), 0, flingVelocityX, 0, 0, contentWidth - viewportWidth, 0,
                                0);
                    }

                }

                // Set as soon as the speed passes the threshold, whether or not a fling was
                // actually started above.
                regionView.flingActive = true;
                // 刷新画面

                regionView.invalidate();
                flinged = true;
            }
        }

        return flinged;
    }

    /**
     * Acts only when the helper's viewport is wider than tall. If the host is not in pinyin mode,
     * is composing, or the continuous-spelling setting is on, the long press selects like a tap
     * and, when a long-press listener is set, also reports the selected candidate to it. Otherwise
     * the touched candidate is committed straight to the host.
     */
    public void onLongPress(final MotionEvent event) {
        boolean isHorizontal = regionView.layoutHelper.getViewportWidth() > regionView.layoutHelper
                .getViewportHeight();
        if (isHorizontal) {
            if (regionView.imeHost == null) {
                return;
            }
            if (!regionView.imeHost.isPinyinMode() || regionView.imeHost.isComposing() || AppSettings.isPinyinSelectSpellContinuously()) {
                if (regionView.longPressListener == null) {
                    onSingleTapUp(event);
                } else {
                    if (regionView.touchedIndex >= 0 && regionView.touchedIndex < regionView.candidates.size()) {
                        // The tap path runs only when the touched item is not already selected, so
                        // a repeated long press on the selected item goes straight to the
                        // listener.
                        if (regionView.selectedIndex != regionView.touchedIndex) {
                            onSingleTapUp(event);
                        }
                        CharSequence item = regionView.candidates.get(regionView.selectedIndex);
                        regionView.longPressListener.onCandidateLongPressed(regionView.selectedIndex, item.toString());
                    }
                }
            } else {
                // Commits without going through candidateListener. The touched index becomes the
                // selection, and touchedIndex is cleared so a later tap does not reuse it.
                if (regionView.touchedIndex >= 0 && regionView.touchedIndex < regionView.candidates.size()) {
                    regionView.selectedIndex = regionView.touchedIndex;
                    regionView.touchedIndex = -1;
                    //向输入框发送候选字
                    String item = regionView.candidates.get(regionView.selectedIndex).toString();

                    // The first argument to commitWord is this fixed base plus the item length;
                    // e.g. a three-character item passes 0xffff + 3.
                    int separatorIndex = 0xffff;
                    separatorIndex += item.length();
                    // In pinyin mode every 'v' in the text is replaced with 'ü' before the commit.
                    if (regionView.imeHost.isPinyinMode())
                        // 替换掉v替换成'ü'
                        item = item.replace('v', 'ü');

                    // 提交词语
                    regionView.imeHost.commitWord(separatorIndex, item, 0);
                    regionView.invalidate();
                }
            }
        }

    }

    /**
     * When the view reports active candidates, selects the touched one, optionally scrolls so the
     * choice and its neighbours are in view, then notifies candidateListener. If both lists are
     * empty, both indices are cleared instead. Always redraws and returns true.
     */
    public boolean onSingleTapUp(final MotionEvent event) {
        CharSequence item = null;

        if (regionView.hasActiveCandidates()) {

            // 获取选中的项目
            regionView.selectedIndex = regionView.touchedIndex;
            // 启用自动对齐
            if (regionView.autoAlign) {

                // Retrieve the bounds for this item

                final CandidateRegionView.Item currentItem = regionView.
                        layoutHelper.getItem(regionView.selectedIndex);

                /*
                 * 获取项进行比较
                 */

                final CandidateRegionView.Item nextItem;
                // Neighbours are looked up so auto-align can reveal one item beyond the selection
                // on either side. The first item has no previous neighbour, and the last one,
                // counted in whichever list is in use, has no next one.
                final CandidateRegionView.Item previousItem;

                if (regionView.selectedIndex == 0) {

                    // First item

                    previousItem = null;
                    nextItem = regionView.layoutHelper.getItem(regionView.selectedIndex + 1);

                } else if (regionView.
                        selectedIndex == (regionView.useSecondaryCandidates ? regionView.secondaryCandidates.size() - 1 : regionView.candidates
                        .size() - 1)) {

                    // Has to be the last item

                    previousItem = regionView.layoutHelper.getItem(regionView.selectedIndex - 1);
                    nextItem = null;

                } else {

                    // Somewhere in the middle
                    nextItem = regionView.layoutHelper.getItem(regionView.selectedIndex + 1);
                    previousItem = regionView.layoutHelper.getItem(regionView.selectedIndex - 1);
                }

                /*
                 * 在我们点击它时如果该项可见,那么我们需要什么都不用做,但如果是部分可见
                 * 那么我们就得对其进行调整
                 */

                if (currentItem.x < regionView.getScrollX() ||
                        (previousItem != null && previousItem.x < regionView.getScrollX())) {

                    // 向前滚动, 露出前一个项目

                    if (previousItem != null) {

                        // If the selection or its left neighbour starts left of the viewport, the
                        // target is the neighbour's left edge, or the selection's own edge when it
                        // is the first item; e.g. scrollX 120 with the previous item at x 90 gives
                        // a target of 90.
                        regionView.targetScrollX = previousItem.x;
                    } else {
                        regionView.targetScrollX = currentItem.x;
                    }
                    regionView.pendingScroll = true;
                    regionView.scrollToTarget();
                } else if (nextItem != null && nextItem.x + nextItem.width > regionView.getScrollX() +
                        regionView.getWidth()) {

                    /*
                     * 在展示区域的末端： 滚动以露出下一个项目
                     */

                    regionView.targetScrollX = nextItem.x + nextItem.width - regionView.getWidth();
                    // With scrollX 100, width 300 and a next item at x 380 with width 40, the
                    // target set above is 420 - 300 = 120, which lines the next item's right edge
                    // up with the viewport's right edge.
                    regionView.pendingScroll = true;
                    regionView.scrollToTarget();
                } else if (nextItem == null) {

                    /*
                     * 是最后的一个项目
                     */
                    regionView.targetScrollX = currentItem.x + currentItem.width - regionView.getWidth();
                    // For the last item its right edge is aligned to the viewport's right edge,
                    // which can also scroll backward when the item is already fully visible.
                    regionView.pendingScroll = true;
                    regionView.scrollToTarget();
                }
            }

            // 清除触摸缓存

            regionView.touchedIndex = -1;
            // The secondary list passes a null item to the listener; the primary list passes its
            // entry at selectedIndex.
            if (regionView.useSecondaryCandidates) {
                item = null;
            } else {
                item = regionView.candidates.get(regionView.selectedIndex);
            }
            regionView.candidateListener.onCandidateSelected(regionView.selectedIndex, item);
        } else if (regionView.candidates.size() <= 0 && regionView.secondaryCandidates.size() <= 0) {
            regionView.touchedIndex = -1;
            regionView.selectedIndex = -1;
        }
        regionView.invalidate();

        return true;
    }

    /**
     * Drags the view by the finger distance along the helper's axis and clamps the result. It
     * marks scrollStarted for onFling and clears touchedIndex so the drag selects nothing.
     */
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2,
                            final float distanceX, final float distanceY) {

        boolean scrolled = false;

        // Mark that we've started a scroll
        regionView.scrollStarted = true;
        // Clear out any pending touches
        regionView.touchedIndex = -1;
        regionView.pendingScroll = false;

        if (regionView.layoutHelper.isHorizontal()) {

            final int currentScrollX = regionView.getScrollX();
            final int viewportWidth = regionView.getWidth();
            final int contentWidth = regionView.layoutHelper.getContentWidth();

            int scrollX = (int) (currentScrollX + distanceX);

            // The horizontal range is -itemPadding/2 to contentWidth - viewportWidth +
            // itemPadding/2; e.g. padding 20, content 1000 and width 300 allow -10 to 710. The
            // upper bound applies only while moving forward (distanceX > 0).
            if (scrollX < -regionView.itemPadding / 2) {
                scrollX = -regionView.itemPadding / 2;
            }

            if (distanceX > 0 && scrollX + viewportWidth - regionView.itemPadding / 2 > contentWidth) {
                scrollX = contentWidth - viewportWidth + regionView.itemPadding / 2;
            }

            regionView.targetScrollX = scrollX;

            regionView.scrollTo(scrollX, regionView.getScrollY());

            regionView.invalidate();

            scrolled = true;
        } else if (regionView.layoutHelper.isVertical()) {

            int scrollY = regionView.getScrollY();
            // Unlike the horizontal branch, the viewport height here comes from the layout helper
            // rather than from the view.
            final int viewportHeight = regionView.layoutHelper.getViewportHeight();
            final int contentHeight = regionView.layoutHelper.getContentHeight();
            final CandidateRegionView.Item item = regionView.layoutHelper.getItem(0);

            scrollY = (int) (scrollY + distanceY);

            // The slack at each end is half the first item's height; e.g. item height 40, content
            // 600 and viewport 200 allow -20 to 420, and the upper bound again applies only while
            // moving down.
            if (scrollY < -item.height / 2) {
                scrollY = -item.height / 2;
            }

            if (distanceY > 0 && scrollY + viewportHeight - item.height / 2 > contentHeight) {
                scrollY = contentHeight - viewportHeight + item.height / 2;
            }

            regionView.targetScrollY = scrollY;

            regionView.scrollTo(regionView.getScrollX(), scrollY);

            regionView.invalidate();

            scrolled = true;
        }

        return scrolled;
    }
}

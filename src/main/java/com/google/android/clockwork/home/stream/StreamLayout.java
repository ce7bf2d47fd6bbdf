package com.google.android.clockwork.home.stream;

import android.animation.Animator;
import android.animation.TimeAnimator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.google.android.clockwork.home.R;
import com.google.android.clockwork.home.stream.watchface.WatchFacePicker;
import com.google.android.clockwork.home.view.CircledImageView;
import com.google.android.clockwork.home.watchfaces.HomeBackgroundService;
import com.google.android.clockwork.home.watchfaces.IInternalStyleService;
import com.google.android.clockwork.home.watchfaces.IStyleListener;
import com.google.android.clockwork.stream.StreamChangeEvent;
import com.google.android.clockwork.stream.StreamItem;
import com.google.android.clockwork.stream.StreamItemId;
import com.google.android.clockwork.stream.StreamListener;
import com.google.android.clockwork.stream.StreamManager;
import com.google.android.clockwork.stream.bridger.StreamItemConverter;
import com.google.android.clockwork.watchfaces.WatchFaceStyle;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Vertically paged stream of cards, one screen per card, over a watch face. Scrolling up past the
 * first card opens a peek area that shows the watch face with part of the first card.
 */
public class StreamLayout extends FrameLayout implements StreamletLayout.StreamletListener, StreamListener {

    private static final String TAG = "ClockworkHome.StreamLayout";

    /**
     * Intent category for watch face home background activities.
     */
    private static final Intent ENUMERATE_WATCHFACES_INTENT =
            new Intent(Intent.ACTION_MAIN).addCategory(
                    "com.google.android.clockwork.home.category.HOME_BACKGROUND");

    private static final WatchFaceStyle DEFAULT_WATCH_FACE_STYLE =
            WatchFaceStyle.Builder.forDefault()
                    .setCardPeekMode(0)
                    .setCardProgressMode(0)
                    .setBackgroundVisibility(1)
                    .setShowSystemUiTime(true)
                    .build();

    /**
     * Style used while a watch face's own style is not yet known.
     */
    private static final WatchFaceStyle PENDING_WATCH_FACE_STYLE =
            WatchFaceStyle.Builder.forDefault()
                    .setCardPeekMode(0)
                    .setCardProgressMode(0)
                    .setBackgroundVisibility(0)
                    .setOrbHidden()
                    .setShowSystemUiTime(false)
                    .build();
    public static interface StreamParent {
        /**
         * Called when the StreamLayout wants to launch a cueCard.
         *
         * @param originX The x position of the click.
         * @param originY The y position of the click.
         */
        void onLaunchCueCardRequest(float originX, float originY);
    }

    // Overflow layout
    private FrameLayout mClockBar;
    private CircledImageView mOrb;

    private StatusBarController mStatusBarController;

    private GestureDetector mWatchFaceLongPressDetector;

    // The watch face we're currently working with
    private ComponentName mWatchFaceComponent = null;

    // Persistent behavior bits from the watch face
    private boolean mWatchfaceOverridesBackground = false;

    private ValueAnimator mScrollAnimator;
    private TimeAnimator mMomentumAnimator;

    private IInternalStyleService mWatchFaceService;
    private ServiceConnection mWatchFaceServiceConnection;

    // style specs we pull from the watch face
    private boolean mShowSystemClock = true;
    private boolean mShowOrb = true;
    private boolean mOrbCustomPositioning = false;
    private int mMaxPeekHeight = Integer.MAX_VALUE;

    private WatchFacePicker mWatchFacePicker;

    private Rect mPeekingCardBounds = new Rect();

    private StreamManager mStreamManager;

    /**
     * Pixels. Card i sits at i * measured height; negative values are the peek area.
     */
    private int mScrollPosition = 0;

    private IStyleListener.Stub mWatchFaceStyleListener;

    private boolean mScrollAnimationCanceled = false;

    private View mWatchFace;

    private final int mTouchSlop;
    private final int mMinFlingVelocityPxSecs;

    private static final int GESTURE_NONE = 0;
    private static final int GESTURE_VERTICAL = 1;
    private static final int GESTURE_HORIZONTAL = 2;
    private static final int GESTURE_SYSTEMBAR = 3;
    /**
     * -1 while no gesture is being tracked.
     */
    private int mActivePointerId = -1;
    private int mCurrentGesture = GESTURE_NONE;
    private float mInitialTouchX;
    private float mInitialTouchY;
    private float mPrevTouchX;
    private float mPrevTouchY;
    private VelocityTracker mVelocityTracker = null;
    /**
     * Leftover fling in px/ms with the scroll sign; positive scrolls forward.
     */
    private float mRemainingVelocityPxMs;

    private boolean mInAmbientMode = false;

    private OnLayoutListener mOnLayoutListener;

    private BackgroundCrossfader mBackgroundContainer;
    private StreamletContainer mForegroundContainer;

    // Animation state
    private final float mTopBarHeight;
    private final int mShortPeekHeight;
    private final int mMaxVariablePeekHeight;

    private StreamletBuilder mPresentationBuilder;

    // There are 3 values we have to deal with here:
    //    * focus point: always a stream position, and the "start" position of the stream.
    //    * peek distance: how far to scroll up to show the watch face and any peek info.
    //    * scrollY: a scroll position of the stream that should always be within range of
    //               the focus point and the peek distance.
    private int mCurrentStreamletIndex = -1;
    private float mCurrentPeekDistance;
    /**
     * Half-open range [start, end) of indices into mStreamlets whose views are attached.
     */
    private int mVisibleStreamletRangeStart = 0;
    private int mVisibleStreamletRangeEnd = 0;
    /**
     * Summaries and ungrouped items in stream order; group children are kept inside their
     * summary's positioner.
     */
    private List<StreamletPositioner> mStreamlets = new ArrayList<StreamletPositioner>();
    private Map<StreamItemId, StreamletPositioner> mStreamletMap =
            new HashMap<StreamItemId, StreamletPositioner>();

    private Handler mHandler = new Handler(Looper.getMainLooper());
    private final Object mUpdateScheduledLock = new Object();
    private Runnable mHandleUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            handleStreamChange();
        }
    };

    private StreamItemConverter.PendingIntentRequestCodeGenerator mPendingRequestCodeGenerator;

    public StreamLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        mTouchSlop = vc.getScaledTouchSlop();
        // A card change by fling needs three times the platform minimum fling velocity.
        mMinFlingVelocityPxSecs = vc.getScaledMinimumFlingVelocity() * 3;
        mTopBarHeight = getResources().getDimension(R.dimen.status_bar_height);
        mShortPeekHeight = getResources().getDimensionPixelOffset(
                R.dimen.card_peek_height_short);
        mMaxVariablePeekHeight = getResources().getDimensionPixelOffset(
                R.dimen.card_peek_height_normal);
        // Animators must exist and views must be inflated before the style and watch face calls
        // below, which update the scene and touch the orb and clock bar.
        setupAnimators();

        setupViews(context);
        mPresentationBuilder = new StreamletBuilder(context);
        mCurrentPeekDistance = mTopBarHeight;
        // Starts in the peek position. Negative positions are the peek area, from minus the peek
        // distance (watch face fully shown) to 0 (first card at the top).
        mScrollPosition = Math.round(-mCurrentPeekDistance);
        setWatchfaceView(buildDefaultWatchFace());
        setWatchFaceStyle(DEFAULT_WATCH_FACE_STYLE);
    }

    public StreamLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StreamLayout(Context context) {
        this(context, null, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        bindToWatchFaceService();
        mStatusBarController.start(getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        mStatusBarController.stop(getContext());
        unbindFromWatchFaceService();
        super.onDetachedFromWindow();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mOnLayoutListener != null) {
            mOnLayoutListener.onLayoutDrawn();
        }
    }

    /**
     * Sets the layout listener.
     * <p>The listener is called for each onLayout call of this StreamLayout.
     * @param listener The listener for onLayout events.
     */
    public void setOnLayoutListener(OnLayoutListener listener) {
        mOnLayoutListener = listener;
    }

    /**
     * Removes the layout listener.
     * <p>setOnLayoutListener should be called on bind and removeOnLayoutListener should be
     * called on unbind to prevent memory leaks for runtime change on hosting activities.
     */
    public void removeOnLayoutListener() {
        mOnLayoutListener = null;
    }

    /**
     * Set the StreamParent here to handle events like launching the CueCard.
     */
    public void setStreamParent(StreamParent streamParent) {
        mParent = streamParent;
    }

    public void setStreamManager(StreamManager manager) {
        if (mStreamManager != null) {
            throw new IllegalStateException("Cannot set stream manager more than once.");
        }
        mStreamManager = manager;
        mStreamManager.addListener(this);
        handleStreamChange();
    }

    /**
     * Every position depends on the measured height, so all views are rebuilt. This is posted so
     * it runs after the size change is done.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        post(new Runnable() {
            @Override
            public void run() {
                rebuildScene();
            }
        });
    }

    /**
     * May arrive off the main thread. Removing a pending update before posting folds a burst of
     * changes into one handleStreamChange on the main looper, and the lock keeps the remove/post
     * pair together between callers.
     */
    @Override
    public void onStreamChange(StreamChangeEvent ev) {
        synchronized (mUpdateScheduledLock) {
            mHandler.removeCallbacks(mHandleUpdateRunnable);
            mHandler.post(mHandleUpdateRunnable);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                return handlePointerDown(ev);
            case MotionEvent.ACTION_MOVE:
                return handlePointerMove(ev);
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                return handlePointerUp(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                handlePointerMove(ev);
                break;
            case MotionEvent.ACTION_DOWN:
                handlePointerDown(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                handlePointerUp(ev);
                break;
            default:
                Log.e(TAG, "Unknown action type: " + action);
                break;
        }

        // We need to consume the event, otherwise we won't get the rest of the gesture.
        // We shouldn't ever get here unless we already decided to steal the event.
        return true;
    }

    @Override
    public void onPeekSpecUpdate(Streamlet streamlet) {
        // Only the first card decides the peek distance.
        if (mStreamlets.size() > 0 && mStreamlets.get(0).streamlet == streamlet) {
            updatePeekDistance();
        }
    }

    @Override
    public void onDismissProgress(Streamlet streamlet, float progress) {
        // TODO: Figure out if we need to do something here.
    }

    /**
     * Removes a swiped-away card and keeps the view steady. A card above the window shifts
     * everything up by one height. A dismissed focused card is replaced by the next card sliding
     * up, or by the previous card sliding down if it was last. The last card of all scrolls back
     * to the peek position.
     */
    @Override
    public void onDismissComplete(Streamlet streamlet) {
        int index = indexofStreamlet(streamlet.getView());
        if (index == -1) {
            Log.e(TAG, "onDismissComplete for non-child streamlet.");
            return;
        }

        final int viewHeight = getMeasuredHeight();

        // The card at index 1 becomes the first card after removal, so the peek distance is taken
        // from it. With no second card this is the status bar height.
        if (index == 0) {
            mCurrentPeekDistance = getPeekDistance(1);
        }

        boolean scrollingAnimationRequested = false;
        if (index < mVisibleStreamletRangeStart) {
            // A streamlet before what we're showing has disappeared.
            mVisibleStreamletRangeStart--;
            mVisibleStreamletRangeEnd--;
            mCurrentStreamletIndex--;
            // Everything below moved up by one card height. Moving the position by the same amount
            // keeps what is on screen in place.
            mScrollPosition -= viewHeight;
        } else if (index < mVisibleStreamletRangeEnd) {
            // We're at or after the focus point
            mVisibleStreamletRangeEnd--;
            mForegroundContainer.removeView(streamlet.getView());

            if (index < mCurrentStreamletIndex) {
                // The present we're looking at just moved forward by 1.
                mCurrentStreamletIndex--;
            } else if (index == mCurrentStreamletIndex) {
                // We're the current card and we're disappearing, so show what's next
                // underneath it.

                StreamletPositioner replacement = null;
                if (index + 1 < mStreamlets.size()) {
                    replacement = requireStreamlet(index + 1);
                    // Starts one screen lower and animates to 0, so the next card appears to slide
                    // up into the gap.
                    replacement.translationY = viewHeight;
                } else if (index - 1 >= 0) {
                    // TODO: load the next one up
                    replacement = requireStreamlet(index - 1);
                    replacement.translationY = -viewHeight;
                    mCurrentStreamletIndex--;
                    mScrollPosition -= viewHeight;
                } else {
                    // No more cards, we're done.
                    mCurrentStreamletIndex = -1;
                    mScrollAnimator.setIntValues(mScrollPosition, -Math.round(mCurrentPeekDistance));
                    scrollingAnimationRequested = true;
                }

                if (replacement != null) {
                    replacement.animateTranslationY(0);
                }
            }
        }

        mStreamlets.remove(index).dismissed = true;
        // Keeps the focused index valid for the shorter list: -1 if it is now empty.
        mCurrentStreamletIndex = MathUtil.clamp(mCurrentStreamletIndex, -1, mStreamlets.size() - 1);

        if (scrollingAnimationRequested) {
            // If we removed the only card, scroll to the top to show the peek card.
            mScrollAnimator.start();
        } else {
            updateScene();
        }

        // onDismissComplete means a user action occurred in the ui, so let the stream
        // manager handle the dismissal of the underlying notification.
        mStreamManager.cancelNotificationOnStreamItemDismissal(getContext(),
                streamlet.getStreamItemId());
    }

    /**
     * Scroll to the peek card position.
     * @param animate true if the scrolling should happen with animation.
     */
    public void scrollToPeek(boolean animate) {
        mCurrentStreamletIndex = -1;
        int newPeekDistance = Math.round(-mCurrentPeekDistance);
        if (newPeekDistance != mScrollPosition) {
            mScrollAnimator.setIntValues(mScrollPosition, newPeekDistance);
            if (animate) {
                mScrollAnimator.setDuration(210L);
            } else {
                mScrollAnimator.setDuration(0);
            }
            mScrollAnimator.start();
        }
    }

    /**
     * Only the first pointer of a gesture is tracked; later downs are ignored until it lifts. A
     * down inside the status bar swipe area starts a system bar gesture and stops the bar's
     * animation.
     */
    private boolean handlePointerDown(MotionEvent ev) {
        boolean result = false;
        // Touches are only handled while no watch face picker is present.
        if (mWatchFacePicker == null) {
            if (mActivePointerId == -1) {
                mActivePointerId = ev.getPointerId(0);
                mInitialTouchX = ev.getX();
                mInitialTouchY = ev.getY();
                mPrevTouchX = mInitialTouchX;
                mPrevTouchY = mInitialTouchY;
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(ev);

                // A new touch stops any momentum still going into a card.
                mMomentumAnimator.cancel();

                if (mStatusBarController.isInStatusBarSwipeArea(ev.getX(), ev.getY())) {
                    mStatusBarController.cancelAnimation();
                    mCurrentGesture = GESTURE_SYSTEMBAR;
                }
            }
            result = shouldInterceptTouchEvent(ev.getX(), ev.getY());
        }
        return result;
    }

    private boolean handlePointerMove(MotionEvent ev) {
        boolean result = false;

        // Touches are only handled while no watch face picker is present.
        if (mWatchFacePicker == null) {
            final int pointerIndex = ev.findPointerIndex(mActivePointerId);
            if (pointerIndex == -1) {
                Log.e(TAG, "Error: No data for our primary pointer.");
            } else {
                final float newY = ev.getY(pointerIndex);
                final float newX = ev.getX(pointerIndex);

                final float deltaX = newX - mInitialTouchX;
                final float deltaY = newY - mInitialTouchY;
                float incrementalDeltaX = newX - mPrevTouchX;
                float incrementalDeltaY = newY - mPrevTouchY;
                mVelocityTracker.addMovement(ev);

                // Vertical is tested first, so a diagonal move past the slop on both axes becomes
                // a vertical scroll. The movement inside the slop is not applied; only the latest
                // step is.
                switch (mCurrentGesture) {
                    case GESTURE_NONE:
                        if (Math.abs(deltaY) > mTouchSlop) {
                            mCurrentGesture = GESTURE_VERTICAL;
                            onVerticalGestureStart();
                            onVerticalGestureProgress(newY - mPrevTouchY);
                        } else if (Math.abs(deltaX) > mTouchSlop) {
                            mCurrentGesture = GESTURE_HORIZONTAL;
                            onHorizontalGestureStart();
                            onHorizontalGestureProgress(incrementalDeltaX);
                        }
                        break;
                    case GESTURE_VERTICAL:
                        onVerticalGestureProgress(incrementalDeltaY);
                        break;
                    case GESTURE_HORIZONTAL:
                        onHorizontalGestureProgress(incrementalDeltaX);
                        break;
                    case GESTURE_SYSTEMBAR:
                        mStatusBarController.maybeSwipe(incrementalDeltaY);
                        break;
                }

                mPrevTouchX = newX;
                mPrevTouchY = newY;

                result = mCurrentGesture != GESTURE_NONE;
            }
        }
        return result;
    }

    /**
     * CANCEL is handled like UP, so a cancelled drag still settles or flings. Always returns
     * false: lifting never starts an intercept.
     */
    private boolean handlePointerUp(MotionEvent ev) {
        if (mActivePointerId != -1) {
            // 1000 gives velocities in px/s, which is the unit the gesture end handlers and the
            // fling threshold expect.
            mVelocityTracker.computeCurrentVelocity(1000);
            float pointerXVelocity;
            float pointerYVelocity;
            if (mCurrentGesture == GESTURE_HORIZONTAL) {
                pointerXVelocity = mVelocityTracker.getXVelocity(mActivePointerId);
                onHorizontalGestureEnd(pointerXVelocity);
            } else if (mCurrentGesture == GESTURE_VERTICAL) {
                pointerYVelocity = mVelocityTracker.getYVelocity(mActivePointerId);
                onVerticalGestureEnd(pointerYVelocity);
            } else if (mCurrentGesture == GESTURE_SYSTEMBAR) {
                mStatusBarController.animateBack();
            }
            mActivePointerId = -1;
            mCurrentGesture = GESTURE_NONE;
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        return false;
    }

    /**
     * Receives a stream changed event from the underlying streams, and attempts to
     * update the ViewItems appropriately.
     */
    private void handleStreamChange() {
        List<StreamItem> streamItems;
        if (mStreamManager != null) {
            streamItems = mStreamManager.getItems();
        } else {
            streamItems = Collections.emptyList();
        }

        // Build and element list with minimal diffing / number of used Views.
        // Right now, StreamItem diffing uses pointer equality for "modified".
        ArrayList<StreamletPositioner> newStreamlets = new ArrayList<StreamletPositioner>();
        ArrayList<StreamletPositioner> modifiedStreamlets = new ArrayList<StreamletPositioner>();
        Set<StreamItemId> unprocessedIds = new HashSet<StreamItemId>(mStreamletMap.keySet());

        Map<String, StreamItem> groupSummaryMap = new HashMap<>();
        ArrayListMultimap<String, StreamItem> groupChildrenMap = ArrayListMultimap.create();

        // A grouped item whose groupOrder is -1 is the group summary; every other grouped item is
        // a child. Children never get a streamlet of their own: they ride along in their summary's
        // bundle. A child whose group has no summary is not shown.
        for (StreamItem item : streamItems) {
            if (item.qualifiedGroupKey != null) {
                if (item.groupOrder == -1) {
                    groupSummaryMap.put(item.qualifiedGroupKey, item);
                } else {
                    groupChildrenMap.put(item.qualifiedGroupKey, item);
                }
            }
        }

        for (String groupKey : groupSummaryMap.keySet()) {
            List<StreamItem> groupChildren = groupChildrenMap.get(groupKey);
            if (groupChildren != null) {
                // ArrayListMultimap.get returns a live view, so sorting it orders the stored list
                // that is later handed to the summary's streamlet.
                Collections.sort(groupChildren, StreamUtil.STREAM_ITEM_GROUP_SORT_ORDER);
            }
        }

        for (StreamItem item : streamItems) {
            List<StreamItem> groupChildren;
            if (item.qualifiedGroupKey != null) {
                if (item.groupOrder != -1) {
                    // This is a child to a group, do not process it.
                    continue;
                }
                // For a key with no children this is an empty list, never null, so the size and
                // loop checks below hold.
                groupChildren = groupChildrenMap.get(item.qualifiedGroupKey);
            } else {
                groupChildren = ImmutableList.of();
            }
            StreamletPositioner streamlet = mStreamletMap.get(item.id);
            if (streamlet != null && streamlet.dismissed) {
                // Swiped away; the item stays out until the system removes it from the stream.
                unprocessedIds.remove(item.id);
                continue;
            }
            if (streamlet == null) {
                // A new positioner has no view yet. It is built from this item when it first
                // becomes visible, so it does not go into modifiedStreamlets.
                streamlet = new StreamletPositioner(item, groupChildren);
                mStreamletMap.put(item.id, streamlet);
            } else {
                // Check any significant changes that warrant rebuilding the streamletPresentation.
                boolean modified = (item != streamlet.streamItem)
                        || (groupChildren.size() != streamlet.bundleItems.size());
                if (!modified) {
                    for (int i = 0, size = groupChildren.size(); i < size; ++i) {
                        if (groupChildren.get(i) != streamlet.bundleItems.get(i)) {
                            modified = true;
                            break;
                        }
                    }
                }
                if (modified) {
                    streamlet.streamItem = item;
                    streamlet.bundleItems = groupChildren;
                    modifiedStreamlets.add(streamlet);
                }
            }
            newStreamlets.add(streamlet);
            unprocessedIds.remove(item.id);
        }

        // Ids that vanished from the stream lose their positioner here. Their views, if attached,
        // are detached by the range diff in updateScene.
        for (StreamItemId id : unprocessedIds) {
            mStreamletMap.remove(id);
        }

        // Attempt to rebuild our state, and rebuild our view according to what our current
        // state is.
        List<StreamletPositioner> oldStreamlets = mStreamlets;
        // Must run while mStreamlets and mCurrentStreamletIndex still describe the old list,
        // because it maps the old position onto the new list.
        syncToOldScrollPosition(oldStreamlets, newStreamlets);
        mStreamlets = newStreamlets;
        // Only the change from an empty stream to a non-empty one slides the first card in from
        // below. Other changes diff the old visible window against the new one.
        if (oldStreamlets.size() == 0 && mStreamlets.size() > 0) {
            animateFirstElementStreamEntry();
            updateScene();
        } else {
            updateScene(oldStreamlets);
        }

        // Update streamlet presentations if necessary
        for (StreamletPositioner streamlet : modifiedStreamlets) {
            if (streamlet.view != null) {
                streamlet.streamlet.onStreamItemChange(streamlet.streamItem, streamlet.bundleItems);
            }
        }
    }

    /**
     * Maps the current scroll position onto the new streamlet list.
     *
     * <p>Depending on whether the current scroll position is behind or at/ahead of the focus
     * point, we attempt to keep the same distance from the peek position, or the same offset
     * into the equivalent streamlet in the new list.</p>
     *
     * @param oldStreamlets Streamlets we were navigating with the old scrollPosition
     * @param newStreamlets List of streamlets we need to sync to.
     */
    private void syncToOldScrollPosition(List<StreamletPositioner> oldStreamlets,
            List<StreamletPositioner> newStreamlets) {
        final int viewHeight = getMeasuredHeight();
        final float newPeekDistance = getPeekDistance(
                newStreamlets.size() > 0 ? newStreamlets.get(0) : null);

        int newScrollPosition = 0;
        int newCurrentStreamletIndex = -1;

        // If we're scrolling, we have to try to maximize the continuity of motion we have.
        boolean scrolling = mCurrentGesture != GESTURE_NONE;
        if (!scrolling) {
            // Old position is at the start or peek streamlet
            if (mCurrentStreamletIndex == -1) {
                // Simply select the new peekDistance
                newScrollPosition = Math.round(-newPeekDistance);
            } else {
                StreamletPositioner selectedStreamlet =
                        oldStreamlets.get(Math.min(oldStreamlets.size() - 1, mCurrentStreamletIndex));
                int index = findStreamlet(selectedStreamlet.streamItem.id, newStreamlets);
                if (index == -1) {
                    // We have no selected streamlet. Reset to the peek view.
                    newScrollPosition = Math.round(-newPeekDistance);
                } else {
                    newScrollPosition = index * viewHeight;
                    newCurrentStreamletIndex = index;
                }
            }

        } else {
            if (mScrollPosition < 0) {
                // We're at the peek card, scale the distance accordingly.
                newScrollPosition =
                        Math.round(mScrollPosition / mCurrentPeekDistance * newPeekDistance);
            } else {
                // We're in the stream - check if we're close to the next streamlet down.
                int closestIndex = MathUtil.clamp(
                        Math.round(mScrollPosition / viewHeight), -1, oldStreamlets.size() - 1);
                if (closestIndex == -1) {
                    // We would have been at the peek streamlet. Clip to the head.
                    newScrollPosition = Math.round(-newPeekDistance);
                } else {
                    // We're actually in the stream scroll.
                    // Find the corresponding streamlet relative to where our position was.
                    // TODO: This probably could be heavily optimized
                    StreamletPositioner closestStreamlet = oldStreamlets.get(closestIndex);
                    int index = newStreamlets.indexOf(closestStreamlet);
                    if (index == -1) {
                        // If we can't find an appropriate streamlet at the old location, drop back
                        // to the peek view.
                        newScrollPosition = Math.round(-newPeekDistance);
                    } else {
                        // We found the streamlet at the old location, and it's index in the new
                        // streamlet set. Scroll to the same basic location within that streamlet.
                        newScrollPosition =
                                (index * viewHeight)
                                        + (mScrollPosition - (closestIndex * viewHeight));
                        newCurrentStreamletIndex = index;
                    }
                }
            }
        }

        // The running scroll animation interpolates between positions of the old list, so it is
        // stopped instead of pulling the stream to a stale target.
        if (mScrollAnimator.isRunning()) {
            mScrollAnimator.cancel();
        }

        mScrollPosition = newScrollPosition;
        mCurrentPeekDistance = newPeekDistance;
        mCurrentStreamletIndex = MathUtil.clamp(newCurrentStreamletIndex, -1, newStreamlets.size() - 1);
    }

    /**
     * Update the stream scene from scratch.
     * This is potentially expensive - we do this whenever we need to totally reset where we are
     * in the stream, and before that we tear down everything.
     */
    private void rebuildScene() {
        // Tear down all views we're hanging on to, we'll re-inflate them.
        clearScene();

        mCurrentPeekDistance = getPeekDistance(0);

        // With nothing focused and no vertical scroll in progress, return to the peek position.
        if (mCurrentStreamletIndex == -1 && mCurrentGesture != GESTURE_VERTICAL) {
            mScrollPosition = (int) -mCurrentPeekDistance;
        }

        updateScene();
    }

    /**
     * Do our best to return us to a pristine state, as in onCreate.
     * Gets rid of all views.
     */
    private void clearScene() {
        // An empty range detaches every attached card. They are re-inflated on the next update.
        updateVisibleRange(0, 0);
        mBackgroundContainer.setBackgrounds(null, null);
    }

    private StreamletPositioner requireStreamlet(int index) {
        StreamletPositioner positioner = mStreamlets.get(index);
        if (positioner.view == null) {
            positioner.streamlet = mPresentationBuilder.buildPresentation(
                    positioner.streamItem, positioner.bundleItems, mPendingRequestCodeGenerator);
            positioner.view = positioner.streamlet.getView();
            positioner.view.setListener(this);
        }
        return positioner;
    }

    private StreamletLayout requirePresentation(StreamletPositioner streamlet) {
        if (streamlet.view == null) {
            streamlet.streamlet = mPresentationBuilder.buildPresentation(
                    streamlet.streamItem, streamlet.bundleItems, mPendingRequestCodeGenerator);
            streamlet.view = streamlet.streamlet.getView();
            streamlet.view.setListener(this);
        }
        return streamlet.view;
    }

    // Convenience getters
    private float getPeekDistance(int index) {
        // An index past the end, including an empty stream, gives the status bar height.
        return index >= mStreamlets.size() ?
                getPeekDistance(null) : getPeekDistance(mStreamlets.get(index));
    }

    /**
     * Scroll distance from the first card's top to the peek position: height minus the card's
     * primary bounds top plus its desired peek, capped by the style. Height 320, top 0, desired 60
     * and cap 80 give 260. A negative desired peek uses the full cap. The result is never less
     * than the status bar height.
     */
    private float getPeekDistance(StreamletPositioner streamlet) {
        if (streamlet == null) {
            return mTopBarHeight;
        }

        StreamletLayout view = requirePresentation(streamlet);

        final float peekDistance;
        int desiredPeek = view.getDesiredPeekHeight();
        if (desiredPeek < 0) {
            peekDistance = mMaxPeekHeight;
        } else {
            peekDistance = view.getPrimaryBounds().top + Math.min(mMaxPeekHeight, desiredPeek);
        }

        return Math.max(mTopBarHeight, getMeasuredHeight() - peekDistance);
    }

    /**
     * Get index of the streamlet - the index of the list of streamlets in the
     * StreamLayout that contains this view.
     *
     * @param view StreamletLayout to find the index of.
     * @return index of streamlet, or -1, if not found.
     */
    private int indexofStreamlet(StreamletLayout view) {
        final int len = mStreamlets.size();
        for (int i = 0; i < len; ++i) {
            if (mStreamlets.get(i).view == view) {
                return i;
            }
        }

        return -1;
    }

    private void onHorizontalGestureStart() {
        // TODO: What other cancelables do we need?
        cancelLongPress();
        requestDisallowInterceptTouchEvent(true);
        // delegate event to current streamlet
        if (mCurrentStreamletIndex != -1) {
            StreamletPositioner streamlet = requireStreamlet(mCurrentStreamletIndex);
            streamlet.view.onHorizontalGestureStart();
        }
    }

    private void onHorizontalGestureProgress(float gestureDeltaX) {
        if (mCurrentStreamletIndex != -1) {
            StreamletPositioner streamlet = requireStreamlet(mCurrentStreamletIndex);
            streamlet.view.onHorizontalGestureProgress(gestureDeltaX);
        }
    }

    private void onHorizontalGestureEnd(float pointerXVelocityPxSecs) {
        if (mCurrentStreamletIndex != -1) {
            StreamletPositioner streamlet = requireStreamlet(mCurrentStreamletIndex);
            streamlet.view.onHorizontalGestureEnd(pointerXVelocityPxSecs);
        }
    }

    private void onVerticalGestureStart() {
        // TODO: What other cancelables do we need?
        cancelLongPress();
        requestDisallowInterceptTouchEvent(true);
        mScrollAnimator.cancel();
    }

    /**
     * Converts a finger move into a scroll change. A card boundary that falls inside this move is
     * stopped at first, so the card there can use the rest of the move before the stream moves on.
     * With height 320 and position 700, moving forward by 300 stops at 960 (260 away), and the
     * remaining 40 goes to card 3's handleVerticalScroll.
     */
    private void onVerticalGestureProgress(float deltaY) {
        int scrollDelta = -Math.round(deltaY);
        final int viewHeight = getMeasuredHeight();
        boolean updateSceneRequired = false;

        // First deal with any full-card scroll up to a focus point
        int distanceToFocusPoint;
        if (scrollDelta < 0) {
            distanceToFocusPoint = -(mScrollPosition % viewHeight);
        } else {
            // Moving forward, the next boundary is ceil(position / height) * height. For 700 at
            // height 320 that is 960, 260 away. From a peek position such as -100 it is 0, so a
            // drag out of the peek area stops on the first card.
            distanceToFocusPoint = (int) Math.ceil(
                    (float) mScrollPosition / viewHeight) * viewHeight - mScrollPosition;
        }

        if (Math.abs(distanceToFocusPoint) <= Math.abs(scrollDelta)) {
            // TODO: Do the cards we're scrolling past care about the gesture we just skipped by?
            mScrollPosition += distanceToFocusPoint;
            scrollDelta -= distanceToFocusPoint;
            updateSceneRequired = true;
        }

        // Only exactly on a boundary does the card there get the scroll. It returns the part it
        // did not use, and only that part moves the stream.
        if (mScrollPosition % viewHeight == 0) {
            // We are at a focus point

            int index = mScrollPosition / viewHeight;
            if (index >= 0 && index < mStreamlets.size()) {
                // We have a streamlet to interact with.
                StreamletPositioner streamlet = requireStreamlet(index);
                scrollDelta = streamlet.view.handleVerticalScroll(scrollDelta);
            }
        }

        // With no cards the stream never moves. Only a card at a boundary can use the scroll.
        if (scrollDelta != 0 && !mStreamlets.isEmpty()) {
            // Scroll position - we're moving outside of an individual card, so check for
            // scroll bounds.
            if (mScrollPosition < -mCurrentPeekDistance) {
                // Apply 70% "resistance" in this area.
                scrollDelta = (int) (scrollDelta * .3f);
            }

            mScrollPosition += scrollDelta;
            // Forward scrolling is capped at the last card's boundary, for example 3 * 320 = 960
            // with four cards. Backward movement past the peek distance is not capped here; it is
            // only damped, and the gesture end brings it back.
            int maxScroll = getMeasuredHeight() * (mStreamlets.size() - 1);
            mScrollPosition = Math.min(mScrollPosition, maxScroll);
            updateSceneRequired = true;
        }

        if (updateSceneRequired) {
            updateScene();
        }
    }

    /**
     * Settles the stream after a vertical drag. If the card on the current boundary can still
     * scroll, the fling goes to it as momentum. Otherwise the stream moves at most one card from
     * the focused index, or to the peek position.
     */
    private void onVerticalGestureEnd(float pointerYVelocityPxSecs) {
        int viewHeight = getMeasuredHeight();

        int currentIndex = computeStreamPosition(viewHeight);

        // If we're at a card boundary, let's see if anything wants to consume even more
        // velocity.
        if (mScrollPosition % viewHeight == 0 && mStreamlets.size() > 0 && currentIndex >= 0) {
            StreamletPositioner currentStreamlet = requireStreamlet(currentIndex);
            if (currentStreamlet.view.canScrollVertically(-Math.round(pointerYVelocityPxSecs))) {
                mCurrentStreamletIndex = currentIndex;
                // Platform velocity is px/s and positive downward; this keeps px/ms with the
                // scroll sign. A finger flung up at 2000 px/s becomes +2 px/ms of forward scroll.
                mRemainingVelocityPxMs = -pointerYVelocityPxSecs / 1000.0f;
                mMomentumAnimator.start();
                return;
            }
        }

        mRemainingVelocityPxMs = 0;

        // If we get here, we couldn't expend any more velocity in the current card stream, so
        // let's handle finalizing ourselves.
        int diff = currentIndex - mCurrentStreamletIndex;

        // A fling may only change cards from the peek position or when the focused card reports
        // position 0. Otherwise a fast flick inside a scrolled card would also jump to another
        // card.
        boolean flingAllowed = mCurrentStreamletIndex == -1
                || (mStreamlets.size() > 0
                && (requireStreamlet(mCurrentStreamletIndex).view.getPosition() == 0));

        if (flingAllowed && pointerYVelocityPxSecs <= -mMinFlingVelocityPxSecs) {
            diff = 1;
        } else if (flingAllowed && pointerYVelocityPxSecs >= mMinFlingVelocityPxSecs) {
            diff = -1;
        } else {
            // Without a fling the move still snaps to a neighbour at most: being two cards away
            // from the focused index still moves by one.
            diff = MathUtil.clamp(diff, -1, 1);
        }

        mCurrentStreamletIndex =
                MathUtil.clamp(mCurrentStreamletIndex + diff, -1, mStreamlets.size() - 1);

        // Now that we're on a card, settle ourselves in.
        int targetScrollPosition;
        if (mCurrentStreamletIndex == -1) {
            targetScrollPosition = Math.round(-mCurrentPeekDistance);
            mScrollAnimator.setDuration(210L);
        } else {
            targetScrollPosition = mCurrentStreamletIndex * viewHeight;
            mScrollAnimator.setDuration(300L);
        }

        if (targetScrollPosition != mScrollPosition) {
            mScrollAnimator.setIntValues(mScrollPosition, targetScrollPosition);
            mScrollAnimator.start();
        }
    }

    /**
     * Keeps the same fraction of peek travel when the peek distance changes. -200 of 260 becomes
     * about -154 of 200. Positions in the stream are left as they are.
     */
    private void updatePeekDistance() {
        float peekProgress = mScrollPosition / mCurrentPeekDistance;
        mCurrentPeekDistance = getPeekDistance(0);
        if (peekProgress < 0) {
            mScrollPosition = Math.round(mCurrentPeekDistance * peekProgress);
        }
        updateScene();
    }

    private void updateScene() {
        updateScene(null);
    }

    /**
     * Update the displayed scene based on current position and positioners.
     * There are 3 parts to updating the scene: updating the visible range (removing views
     * and adding views), positioning that range, and updating the background visibility
     * based on the current position.
     */
    private void updateScene(List<StreamletPositioner> previousStreamlets) {
        final int viewHeight = getMeasuredHeight();
        if (viewHeight == 0) { return; }

        // The division is on ints and truncates toward zero, so every peek position gives center
        // 0. At 700 with height 320 the center is 2, and the window is cards [1, 4): previous,
        // current and next.
        int centerIndex = (int) Math.floor(mScrollPosition / viewHeight);
        int newRangeStart = Math.max(0, centerIndex - 1);
        int newRangeEnd = Math.min(mStreamlets.size(), centerIndex + 2);

        if (previousStreamlets == null) {
            updateVisibleRange(newRangeStart, newRangeEnd);
        } else {
            updateVisibleRange(previousStreamlets,
                    mVisibleStreamletRangeStart,
                    mVisibleStreamletRangeEnd,
                    mStreamlets,
                    newRangeStart,
                    newRangeEnd);
        }

        positionVisibleStreamlets(viewHeight);
        positionClockAndOrb();
        updateBackground(viewHeight);
    }

    private void animateFirstElementStreamEntry() {
        mStreamlets.get(0).translationY = getMeasuredHeight();
        mStreamlets.get(0).animateTranslationY(0);
    }

    /**
     * Add necessary views and call the appropriate entry/exit methods on the
     * streamlets, then remove views.
     * Without StreamItem matching, this is depending on the scroll position only.
     *
     * @param newRangeStart The first streamlet index that should become visible
     *                      at the next scroll position.
     * @param newRangeEnd The end of the streamlet set that should become visible
     *                    (exclusive)
     */
    private void updateVisibleRange(int newRangeStart, int newRangeEnd) {
        // Keep going - keep a reference to the old values
        int oldRangeStart = mVisibleStreamletRangeStart;
        int oldRangeEnd = mVisibleStreamletRangeEnd;

        // Remove those we won't need anymore
        if (oldRangeStart < newRangeStart) {
            // We're marching down the stream. Get rid of anything before now.
            int end = Math.min(newRangeStart, oldRangeEnd);
            for (int i = oldRangeStart; i < end; ++i) {
                detachStreamlet(mStreamlets.get(i));
            }
        } else if (oldRangeStart > newRangeStart) {
            // We're moving back up the stream. Add in all views between newRangeStart
            // and oldRangeStart.
            int end = Math.min(newRangeEnd, oldRangeStart);
            for (int i = newRangeStart; i < end; ++i) {
                StreamletLayout layout = requireStreamlet(i).view;
                mForegroundContainer.addView(layout);
                layout.onAttached();
            }
        }

        // Now back the other side - if we scroll down, we add the appropriate
        // presentations here. If we scroll up we remove them from here.
        if (oldRangeEnd < newRangeEnd) {
            // There could be a gap between oldRangeEnd and newRangeStart here,
            // so we choose whichever one is later.
            for (int i = Math.max(oldRangeEnd, newRangeStart); i < newRangeEnd; ++i) {
                StreamletLayout layout = requireStreamlet(i).view;
                mForegroundContainer.addView(layout);
                layout.onAttached();
            }
        } else if (oldRangeEnd > newRangeEnd) {
            for (int i = Math.max(newRangeEnd, oldRangeStart); i < oldRangeEnd; ++i) {
                detachStreamlet(mStreamlets.get(i));
            }
        }

        mVisibleStreamletRangeStart = newRangeStart;
        mVisibleStreamletRangeEnd = newRangeEnd;
    }

    /**
     * Variant for when the list itself changed. Positioners are matched by identity, since the
     * same item keeps its positioner, so a card that stays visible at a new index keeps its view
     * and is not re-attached.
     */
    private void updateVisibleRange(List<StreamletPositioner> oldList,
            int oldRangeStart, int oldRangeEnd, List<StreamletPositioner> newList,
            int newRangeStart, int newRangeEnd) {
        Set<StreamletPositioner> visibleStreamlets = new HashSet<StreamletPositioner>();

        for (int i = oldRangeStart; i < oldRangeEnd; ++i) {
            visibleStreamlets.add(oldList.get(i));
        }

        for (int i = newRangeStart; i < newRangeEnd; ++i) {
            StreamletPositioner streamlet = newList.get(i);
            // If it's not in our visible set, add it to the view, and call
            // onAttached() on it.
            if (!visibleStreamlets.contains(streamlet)) {
                StreamletLayout view = requirePresentation(streamlet);
                mForegroundContainer.addView(view);
                view.onAttached();
            }
            visibleStreamlets.remove(streamlet);
        }

        // Finally, the remaining views in visibleStreamlets are the ones that we no longer
        // want to see. Detach them and drop their views.
        for (StreamletPositioner streamlet : visibleStreamlets) {
            detachStreamlet(streamlet);
        }

        mVisibleStreamletRangeStart = newRangeStart;
        mVisibleStreamletRangeEnd = newRangeEnd;
        // Callers have already set mStreamlets to newList; this keeps both in step for any other
        // caller.
        mStreamlets = newList;
    }

    /**
     * Update position, scrolling and visibility state for the cards in the
     * visible range.
     *
     * @param viewHeight Height of the view we're positioning in.
     */
    private void positionVisibleStreamlets(int viewHeight) {
        for (int i = mVisibleStreamletRangeStart; i < mVisibleStreamletRangeEnd; i++) {
            StreamletPositioner streamlet = mStreamlets.get(i);
            streamlet.positionY = i * viewHeight;
            streamlet.view.setTranslationY(
                    streamlet.positionY + streamlet.translationY - mScrollPosition);
            float scrollPosition = (streamlet.positionY - mScrollPosition) / (float) viewHeight;
            if (scrollPosition > -1 && scrollPosition < 1) {
                // The card is moving on-screen
                if (!streamlet.visible) {
                    streamlet.visible = true;
                    streamlet.view.onVisible();
                }
                streamlet.view.onScrolling(scrollPosition);
            } else if (scrollPosition == -1 || scrollPosition == 1) {
                // The card has just reached the edge of the screen
                streamlet.view.onScrolling(scrollPosition);
                if (streamlet.visible) {
                    streamlet.visible = false;
                    streamlet.view.onHidden();
                }
            } else {
                // The card is off-screen
                // TODO: Do we want to remove it here?
                if (streamlet.visible) {
                    streamlet.visible = false;
                    streamlet.view.onHidden();
                }
            }
        }
    }

    /**
     * Moves the clock bar and orb with the peek travel. At full peek (position equal to minus the
     * peek distance) the offset is 0. At position 0 they are tucked up by the status bar height.
     * Halfway, 0.5 of it.
     */
    private void positionClockAndOrb() {
        float peekProgress = 0;
        float translationY;
        if (mScrollPosition < 0) {
            // In the peek area, scale the distance down which will tuck the time away.
            peekProgress = -mScrollPosition / mCurrentPeekDistance;

            // We want height to be -mTopBarHeight at 0, and 0 at mCurrentPeekDistance.
            translationY = -mTopBarHeight * (1f - peekProgress);
        } else {
            // For the orb to look like it's "following" the streamlet, we need to constrain
            // it being shown to only when we're in the peek streamlet.
            peekProgress = 0;
            translationY = -mTopBarHeight;
        }

        if (mShowOrb) {
            if (mOrbCustomPositioning) {
                // With custom orb positioning the orb only fades with the peek progress. It is not
                // moved.
                mOrb.setAlpha(peekProgress);
            } else {
                // TODO: take progress into account.
                mOrb.setTranslationY(translationY);
            }
        }

        if (mShowSystemClock) {
            mClockBar.setTranslationY(translationY);
        }

        if (mStreamlets.size() > 0) {
            StreamletPositioner firstStreamlet = requireStreamlet(0);
            if (mScrollPosition < 0) {
                firstStreamlet.peeking = true;
                // Resistance lets the position go past the full peek distance, giving progress
                // above 1, so the card gets a clamped value.
                firstStreamlet.view.onPeeking(MathUtil.clamp(peekProgress, 0.0f, 1.0f));
                mPeekingCardBounds.set(firstStreamlet.view.getPrimaryBounds());
                mPeekingCardBounds.offset(0, Math.round(firstStreamlet.view.getY()));
                onPeekCardShowing(mPeekingCardBounds);
            } else if (firstStreamlet.peeking) {
                // Send a final onPeeking event so that we clear peeking state accordingly.
                firstStreamlet.peeking = false;
                firstStreamlet.view.onPeeking(0);
                mPeekingCardBounds.setEmpty();
                onPeekCardShowing(mPeekingCardBounds);
            }
        }
    }

    /**
     * Stream item is no longer in the view range, but it is not destroyed yet.
     */
    private void detachStreamlet(StreamletPositioner streamlet) {
        boolean callOnHidden = streamlet.visible;
        streamlet.visible = false;
        mForegroundContainer.removeView(streamlet.view);
        if (callOnHidden) {
            streamlet.view.onHidden();
        }
        streamlet.view.onDetached();
        streamlet.view = null;
        streamlet.streamlet = null;
    }

    /**
     * Update the background display based on the current state, and fade the
     * watch face based on user position.
     */
    private void updateBackground(int viewHeight) {
        if (viewHeight == 0) {
            return;
        }

        if (mScrollPosition < 0) {
            mWatchFace.setVisibility(VISIBLE);
        } else {
            mWatchFace.setVisibility(GONE);
        }

        float transitionProgress;
        int len;

        // Index of the streamlet whose background is in front.
        int centerIndex = Math.max(0, Math.min(mStreamlets.size() - 1,
                mScrollPosition / viewHeight));
        // If we're on the watch face, stay at 0.
        if (mScrollPosition < 0) {
            transitionProgress = 0;
            // In the peek area only the first card's background is used, and there is no
            // crossfade.
            len = Math.min(mStreamlets.size(), 1);
        } else {
            transitionProgress = (mScrollPosition % viewHeight) / (float) viewHeight;
            len = mStreamlets.size() - centerIndex;
        }

        StreamletBackground bg1 = null;
        StreamletBackground bg2 = null;
        float bg1AlphaMultiplier = 1;
        float bg2AlphaMultiplier = 1;

        if (len >= 1) {
            StreamletPositioner streamlet = requireStreamlet(centerIndex);
            bg1 = streamlet.view.getStreamBackgroundView();
            bg1AlphaMultiplier = updateStreamletBackground(streamlet, viewHeight);
            // Fade on the way up to the watch face if the watchface wants a non-opaque bg
            if (mScrollPosition < 0 && mWatchfaceOverridesBackground) {
                // When the watch face provides its own background, the card background fades as
                // the peek opens: -130 of 260 gives 0.5, and full peek gives 0.
                bg1AlphaMultiplier *= 1 + (mScrollPosition / mCurrentPeekDistance);
            }
        }

        if (len >= 2) {
            StreamletPositioner streamlet = requireStreamlet(centerIndex + 1);
            bg2 = streamlet.view.getStreamBackgroundView();
            bg2AlphaMultiplier = updateStreamletBackground(streamlet, viewHeight);
        }

        // TODO: Can I change from two backgrounds to a single background and change the parameters
        // like that?
        mBackgroundContainer.setBackgrounds(bg2, bg1, bg2AlphaMultiplier, bg1AlphaMultiplier);
        mBackgroundContainer.setProgress(transitionProgress);
    }

    /**
     * Sets the background's scroll offset in screens and returns its alpha. A card displaced by
     * its slide animation is dimmed in proportion: an offset of a full height gives 0, and a
     * settled card gives 1.
     */
    private float updateStreamletBackground(StreamletPositioner streamlet, float viewHeight) {
        float position = (mScrollPosition - streamlet.positionY - streamlet.translationY)
                / viewHeight;

        StreamletBackground background = streamlet.view.getStreamBackgroundView();
        background.setBackgroundPositionY(position);

        return 1 - Math.abs(streamlet.translationY / viewHeight);
    }

    /**
     * Stable per-item state kept across stream updates. streamlet and view are null while the card
     * is outside the visible window and are built on demand. translationY is a temporary slide
     * offset on top of the layout position positionY.
     */
    private class StreamletPositioner {
        public StreamletPositioner(StreamItem streamItem, List<StreamItem> bundleItems) {
            this.streamItem = streamItem;
            this.bundleItems = bundleItems;
        }

        private Streamlet streamlet;
        private StreamletLayout view;
        private float translationY = 0;
        private float positionY = 0;
        private boolean visible = false;
        private boolean peeking = false;
        private boolean dismissed = false;
        private boolean mAnimationCanceled = false;
        private StreamItem streamItem;
        private List<StreamItem> bundleItems;
        private ValueAnimator mAnimator;

        /**
         * Reuses one animator per card. A new target cancels the running slide and starts from the
         * current offset, so slides never jump.
         */
        public void animateTranslationY(float targetVal) {
            if (mAnimator != null) {
                mAnimator.cancel();
            } else {
                mAnimator = new ValueAnimator();
                mAnimator.setDuration(300L);
                mAnimator.setInterpolator(new DecelerateInterpolator(1.5f));

                mAnimator.addUpdateListener(
                        new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                translationY = (Float) animation.getAnimatedValue();
                                if (view != null) {
                                    view.setTranslationY(positionY + translationY - mScrollPosition);
                                }

                                // The card's offset feeds its background alpha, so backgrounds are
                                // refreshed on every frame of the slide.
                                updateBackground(getMeasuredHeight());
                            }
                        });

                mAnimator.addListener(
                        new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                mAnimationCanceled = false;
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                                // Nothing.
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Android calls onAnimationEnd after a cancel as well. Only a
                                // slide that ran to its end drops the animator; a cancelled one is
                                // kept for the restart that follows.
                                if (!mAnimationCanceled) {
                                    // Drop the animation because we're done and values should
                                    // be pinned.
                                    mAnimator = null;
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                mAnimationCanceled = true;
                            }
                        });
            }

            mAnimator.setFloatValues(translationY, targetVal);
            mAnimator.start();
        }
    }

    // Tries to find the element of the same StreamItem ID in streamlets.
    // If found, returns its index in streamlets. If not found, returns -1.
    private int findStreamlet(StreamItemId id, List<StreamletPositioner> streamlets) {
        StreamletPositioner streamlet = mStreamletMap.get(id);
        return streamlet == null ? -1 : streamlets.indexOf(streamlet);
    }

    private void setupViews(Context context) {
        setBackgroundColor(Color.BLACK);
        LayoutInflater.from(getContext()).inflate(R.layout.stream_background, this, true /* addToRoot */);
        mBackgroundContainer = (BackgroundCrossfader) findViewById(R.id.background_container);
        mForegroundContainer = (StreamletContainer) findViewById(R.id.foreground_container);
        mClockBar = (FrameLayout) findViewById(R.id.clock_container);
        mOrb = (CircledImageView) findViewById(R.id.orb);

        mStatusBarController = new StatusBarController(context, this);

        adjustTopBarMargins(mClockBar, context);
        mOrb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mParent != null) {
                    mParent.onLaunchCueCardRequest(mOrb.getX(), mOrb.getY());
                } // TODO: Handle no parent.
            }
        });
        mWatchFaceLongPressDetector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public void onLongPress(MotionEvent e) {
                        super.onLongPress(e);
                        // TODO: handle watch face picker case
                    }
                });

        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                mStatusBarController.setInitialPosition();
            }
        });
    }

    private void setupAnimators() {
        //Animation to animate the stream layout in the vertical direction.
        mScrollAnimator = new ValueAnimator();
        mScrollAnimator.setDuration(300L);
        mScrollAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
        mScrollAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Every scroll frame reruns the full scene update, so the window, clock
                        // and backgrounds follow the animation.
                        mScrollPosition = (Integer) animation.getAnimatedValue();
                        updateScene();
                    }
                });

        mScrollAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mScrollAnimationCanceled = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) { }

            // Also called after cancel(). The flag keeps a stopped scroll, for example one broken
            // by a new drag, from sending onFocused.
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mScrollAnimationCanceled && mCurrentStreamletIndex != -1
                        && mCurrentStreamletIndex < mStreamlets.size()) {
                    requireStreamlet(mCurrentStreamletIndex).view.onFocused();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mScrollAnimationCanceled = true;
            }
        });

        // Momentum that is left over after a drag on a scrollable card. Each frame moves the card
        // by velocity times frame time, for example 2 px/ms * 16 ms = 32 px.
        mMomentumAnimator = new TimeAnimator();
        mMomentumAnimator.setTimeListener(new TimeAnimator.TimeListener() {
                @Override
                public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
                    // Feed the remaining fling velocity into the focused streamlet, decaying it
                    // every frame.
                    if (mCurrentStreamletIndex != -1
                            && mCurrentStreamletIndex < mStreamlets.size()) {
                        int delta = Math.round(mRemainingVelocityPxMs * deltaTime);
                        StreamletPositioner streamlet =
                                requireStreamlet(mCurrentStreamletIndex);
                        StreamletLayout view = streamlet.view;
                        delta = view.handleVerticalScroll(delta);
                        // Decays 0.06 px/ms per frame, not per millisecond, towards zero from
                        // either side. A start of 2 px/ms runs out after about 34 frames.
                        if (mRemainingVelocityPxMs < 0) {
                            mRemainingVelocityPxMs = Math.min(
                                    0,
                                    mRemainingVelocityPxMs + 0.06f);
                        } else {
                            mRemainingVelocityPxMs = Math.max(
                                    0,
                                    mRemainingVelocityPxMs - 0.06f);
                        }

                        // Stops as soon as the card hands back any unused scroll (it hit its own
                        // end) or the velocity reaches zero. Momentum never carries into the next
                        // card.
                        if (delta != 0 || mRemainingVelocityPxMs == 0) {
                            mMomentumAnimator.end();
                        }
                    } else {
                        // The focused index can become -1 or go out of range through a stream
                        // change during the momentum, so the animator stops itself.
                        mMomentumAnimator.end();
                    }
                }
            });
    }

    /**
     * Takes the touch from the cards only when something is under the finger and the stream is
     * between boundaries or already dragging. When settled on a card the card gets the touch
     * first.
     */
    private boolean shouldInterceptTouchEvent(float x, float y) {
        // If we're swiping, always steal the event away.
        boolean swiping = mCurrentGesture != GESTURE_NONE;

        // If we're at a streamlet boundary, steal the event
        boolean atFocusPoint = mScrollPosition % getMeasuredHeight() == 0;

        // If there's anything under the x/y, steal the event.
        boolean hasChild = mForegroundContainer.getChildUnderCoords(x, y) != null;
        return (swiping || !atFocusPoint) && hasChild;
    }

    /**
     * Style changes can arrive on a binder thread. They are applied on the main thread, and only
     * for the watch face currently in use.
     */
    private void bindToWatchFaceService() {

        // New listener to receive announcements about style changes.
        mWatchFaceStyleListener = new IStyleListener.Stub() {
            @Override
            public void onStyleChanged(final WatchFaceStyle style)
                    throws RemoteException {
                if (style.component.equals(mWatchFaceComponent)) {
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        setWatchFaceStyle(style);
                    } else {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                setWatchFaceStyle(style);
                            }
                        });
                    }
                }
            }
        };

        // When the watchface service connects, register our style listener and load the
        // current watch face.
        mWatchFaceServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mWatchFaceService = IInternalStyleService.Stub.asInterface(service);
                try {
                    mWatchFaceService.registerStyleListener(mWatchFaceStyleListener);
                    loadPreferredWatchFace();
                } catch (RemoteException e) {
                    Log.e(TAG, "Remote exception in onServiceConnected", e);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // We intentionally hang on to whatever we were using.
            }
        };

        Intent bindingIntent = new Intent(getContext(), HomeBackgroundService.class)
                .setAction("com.google.android.clockwork.home.action.ACTION_BIND_STYLE_SERVICE");
        // Bound through the application context; unbinding must use the same context.
        // unbindService throws IllegalArgumentException when the connection is not registered, for
        // example after a failed bind.
        final Context appContext = getContext().getApplicationContext();
        if (!appContext.bindService(bindingIntent, mWatchFaceServiceConnection, Context.BIND_AUTO_CREATE)) {
            Log.e(TAG, "Unable to connect to watchface background service; watch face will look weird");
        }
    }

    private void unbindFromWatchFaceService() {
        try {
            getContext().getApplicationContext().unbindService(mWatchFaceServiceConnection);
        } catch (IllegalArgumentException iae) {
            Log.w(TAG, "caught exception when unbinding from watch face service", iae);
        }
    }

    private void loadPreferredWatchFace() throws RemoteException {
        ComponentName watchFaceName = mWatchFaceService.getCurrentWatchFace();
        setWatchFace(watchFaceName);
    }

    /**
     * A null component uses the black default view and default style. A face whose style is not
     * known yet, or whose style lookup fails, gets the pending style: no background, no orb, no
     * system time.
     */
    private void setWatchFace(ComponentName componentName) {
        mWatchFaceComponent = componentName;
        WatchFaceStyle newStyle;
        View newWatchFace;
        if (componentName == null) {
            newWatchFace = buildDefaultWatchFace();
            newStyle = DEFAULT_WATCH_FACE_STYLE;
        } else {
            newWatchFace = buildWatchface(componentName);
            try {
                newStyle = mWatchFaceService.getStyleForComponent(componentName);
                if (newStyle == null) {
                    newStyle = PENDING_WATCH_FACE_STYLE;
                }
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException in setWatchFace: " + componentName.flattenToString(),
                        e);
                newStyle = PENDING_WATCH_FACE_STYLE;
            }
        }
        setWatchfaceView(newWatchFace);
        setWatchFaceStyle(newStyle);
    }

    private void setWatchfaceView(View watchface) {
        if (mWatchFace != null) {
            removeView(mWatchFace);
        }
        // Index 0 keeps the watch face behind the background and card containers.
        addView(watchface, 0,
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
        // intercept touch events
        watchface.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // TODO: handle intercepting long presses more gracefully
                mWatchFaceLongPressDetector.onTouchEvent(event);
                // Every touch that reaches the watch face is consumed here and only given to the
                // long press detector.
                return true;
            }
        });
        mWatchFace = watchface;
    }

    /**
     * Set the watch face style onto ourselves.
     */
    private void setWatchFaceStyle(WatchFaceStyle style) {
        mShowOrb = style.orbPosition != 1;
        mShowSystemClock = style.showSystemUiTime;
        mOrbCustomPositioning = style.orbPosition == 2;
        mWatchfaceOverridesBackground = style.backgroundVisibility == 0;

        StreamUtil.styleOrbAndClock(getContext(), style, mOrb, mClockBar);

        if (style.cardPeekMode == 1) {
            mMaxPeekHeight = mShortPeekHeight;
        } else {
            mMaxPeekHeight = mMaxVariablePeekHeight;
        }

        // A new peek cap changes the peek distance, so the peek position is rescaled.
        updatePeekDistance();
    }

    /**
     * Build the default watch face for display
     *
     * @return the watch face view
     */
    private View buildDefaultWatchFace() {
        View v = new View(getContext());
        v.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        v.setBackgroundColor(Color.BLACK);
        return v;
    }

    /**
     * Build a View that starts the given watch face Activity, or return null if
     * ComponentName is null.
     *
     * @param watchfaceName the name of the watchface to build
     * @return the watch face view
     */
    private View buildWatchface(ComponentName watchfaceName) {
        // Null only for a null name. setWatchFace never passes one.
        TemporaryActivityViewWrapper view;
        if (watchfaceName == null) {
            view = null;
        } else {
            view = new TemporaryActivityViewWrapper(getContext());
            view.setDisplayIntent(new Intent().setComponent(watchfaceName));
        }
        return view;
    }

    /**
     * Used to notify the StreamLayout that it should change to ambient mode.
     *
     * <p>This will hide the backgrounds and orb, and scroll back to the peek position.
     */
    public void enterAmbientMode() {
        mInAmbientMode = true;

        // TODO: need to find out if something, like phone call, is in progress.
        mCurrentStreamletIndex = -1;
        mScrollPosition = Math.round(-mCurrentPeekDistance);

        // TODO: look into making a new ambient watch face.  For now user watch face.
        mBackgroundContainer.setAlpha(0);
        mOrb.setVisibility(GONE);

        if (mStreamlets.size() > 0) {
            StreamletPositioner streamlet = requireStreamlet(0);
            streamlet.view.enterAmbientMode();
        }

        updateScene();
    }

    /**
     * Used to notify the StreamLayout that it should change to non ambient mode.
     *
     * <p>This will show the backgrounds and orb again.
     */
    public void exitAmbientMode() {
        CircledImageView view = (CircledImageView) findViewById(2131361815);
        mBackgroundContainer.setAlpha(1);
        // The orb returns only if the current style shows it.
        if (mShowOrb) {
            mOrb.setVisibility(VISIBLE);
        }

        if (mStreamlets.size() > 0) {
            StreamletPositioner streamlet = requireStreamlet(0);
            streamlet.view.exitAmbientMode();
        }

        mInAmbientMode = false;
    }

    /**
     * Used to query the current ambient mode state for this StreamLayout.
     */
    public boolean isInAmbientMode() {
        return mInAmbientMode;
    }

    /**
     * Adjusting the clock and orb margins for round devices.
     */
    private void adjustTopBarMargins(View topbar, Context context) {
        // Round screens get an extra inset on the top bar on three sides, but not at the bottom.
        if (LayoutUtils.getInstance(context).isCircular()) {
            LayoutParams lp = (LayoutParams) topbar.getLayoutParams();
            final int extraMargin = context.getResources()
                    .getDimensionPixelOffset(R.dimen.top_bar_margin_for_wearable);
            lp.setMargins(extraMargin, extraMargin, extraMargin, 0);
        }
    }

    private void onPeekCardShowing(Rect peekCardBounds) {
        // Nothing is sent before the watch face service has connected.
        if (mWatchFaceService != null) {
            try {
                mWatchFaceService.onPeekCardShowing(peekCardBounds);
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException in onPeekCardShowing", e);
            }
        }
    }

    /**
     * Determine what we want to "have focus" right now - compute conversion
     * between mScrollPosition and a stream index.
     *
     * @param viewHeight Height of the view we're currently pretending is one page.
     * @return The index we think we're at, clamped to [-1, number of streamlets - 1].
     */
    private int computeStreamPosition(int viewHeight) {
        // In the peek area the position is measured in peek distances: -130 of 260 rounds to 0,
        // and -140 to -1. The result is clamped to [-1, size - 1].
        int position;
        if (mScrollPosition < 0) {
            position = Math.round(mScrollPosition / mCurrentPeekDistance);
        } else {
            position = Math.round((float) mScrollPosition / viewHeight);
        }

        return MathUtil.clamp(position, -1, mStreamlets.size() - 1);
    }

    /**
     * Set a pending intent request code generator to have fixed pending intent request code for
     * stream item and actions.
     * @param pendingRequestCodeGenerator The generator that StreamItemConverter uses to get the
     * request code for pending intent.
     */
    public void setPendingRequestCodeGenerator(
            StreamItemConverter.PendingIntentRequestCodeGenerator pendingRequestCodeGenerator) {
        mPendingRequestCodeGenerator = pendingRequestCodeGenerator;
    }

    /**
     * OnLayoutListener is a simple callback that is used to notify listeners of
     * {@link #onLayout(boolean, int, int, int, int)}.
     */
    public interface OnLayoutListener {
        /**
         * Notify the listener when the current streamLayout has been laid out.
         */
        public void onLayoutDrawn();
    }

    private StreamParent mParent;
}

package com.google.android.clockwork.home.incomingcall;

/**
 * Holder class for all the calculations and state to draw the positioning of the various parts
 * in the incoming call activity as well as basic logic about the current state
 */
class PositioningState {
    /**
     * The {@link IncomingCallFragment} that is using this state. We need a reference to this in
     * order to get the views and positions of various pieces on the screen.
     */
    private final IncomingCallFragment mFragment;

    /**
     * The min X coordinate at which the accept call button is at rest. This is required to
     * calculate the visibility factor for the accept call button.
     */
    private int mInitialRightX;

    /**
     * The min X coordinate at which the reject call button is at rest. This is required to
     * calculate the visibility factor for the reject call button.
     */
    private int mInitialLeftX;

    /**
     * The delta between the y position of the top of the screen and the QuickReplies in their
     * at rest position.
     */
    private float mInitialQuickReplyY;

    /**
     * delta between the start x and the x at which the circle starts growing.
     */
    private int mCircleGrowthPoint;

    /**
     * height of the {@link com.google.android.clockwork.home.incomingcall.QuickReplies}.
     */
    private float mQuickReplyHeight;

    /**
     * The starting radius for the action buttons.
     */
    private float mInitialCircleRadius;

    /**
     * The delta the circle should be increased along it's radius on becoming chosen.
     */
    private float mFinalCircleRadiusDelta;

    /**
     * The max distance to which the QuickReplies can travel.
     */
    private float mQuickReplyMaxY;

    /**
     * The threshold for a swipe to the right or left to be registered from an initial tap
     */
    private int mQuickReplySwipeThreshold;

    /**
     * The max distance the quick replies travels during animation towards the top of the screen.
     */
    private float mQuickReplyDockingY;

    /**
     * The limiting point from the initial resting y that quick replies should be displaced above in
     * order for it to spring up to the top of the screen when released.
     */
    private int mQuickReplyDockingThreshold;

    /**
     * The width for the peek animation when the user is moving vertically.
     */
    private float mPeekWidth;

    /**
     * The full vertical movement space.
     */
    private int mFullHeight;

    /**
     * Default constructor
     *
     * @param fragment the {@link IncomingCallFragment} using this state
     */
    public PositioningState(IncomingCallFragment fragment) {
        // Every measurement is 0 until the fragment sets it. The ratio methods divide by
        // initialRightX, quickReplyHeight and the rest-to-docking span, so these must be set
        // before any opacity or radius is asked for.
        mFragment = fragment;
    }

    /**
     * @return true if the quick reply section is currently being shown at all
     */
    public boolean isQuickReplyVisible() {
        float currentPosition = mFragment.getQuickReplies().getY();
        // Y grows downward, so a Y above the rest position means the section has been pulled up
        // into view.
        return currentPosition < mInitialQuickReplyY;
    }

    /**
     * @return true if the quick reply section is not docked at the top. Not docked at the top means
     * the user is currently either dragging or dismissing quick replies.
     */
    public boolean isQuickReplyVisibleAndBelowDocking() {
        float currentPosition = mFragment.getQuickReplies().getY();
        // Strictly between docking and rest means the section is mid-drag or mid-animation,
        // neither parked nor docked.
        return currentPosition < mInitialQuickReplyY && currentPosition > mQuickReplyDockingY;
    }

    /**
     * @return true if the quick reply section is docked at the top.
     */
    public boolean isQuickReplyFullyVisible() {
        float currentPosition = mFragment.getQuickReplies().getY();
        return currentPosition <= mQuickReplyDockingY;
    }

    /**
     * @return true if the reject call button has moved beyond the circle growth point from its
     * starting position (initialLeftX).
     */
    public boolean isLeftBeyondGrowthPoint() {
        // The reject button starts on the left and moves right, so its travel is x minus its
        // start. The accept button mirrors this.
        return mFragment.getRejectCallAction().getX() - getInitialLeftX() > getCircleGrowthPoint();
    }

    /**
     * @return true if the accept call button has moved beyond the circle growth point from its
     * starting position (initialRightX).
     */
    public boolean isRightBeyondGrowthPoint() {
        return getInitialRightX() - mFragment.getAcceptCallAction().getX() > getCircleGrowthPoint();
    }

    /**
     * Determines whether both buttons should return to the starting position
     *
     * @return true if we should attempt to return
     */
    public boolean shouldReturnAndStartPeeking() {
        // Neither past the growth point means nothing was chosen. Both past it is ambiguous, so
        // that also returns both buttons.
        return (!isRightBeyondGrowthPoint() && !isLeftBeyondGrowthPoint()) ||
                (isRightBeyondGrowthPoint() && isLeftBeyondGrowthPoint());
    }

    /**
     * Returns a factor for current visibility of call action
     *
     * @return visbility factor for buttons, -1 if neither button has moved from its start
     */
    public float getButtonVisibilityFactor() {
        if (mFragment.getRejectCallAction().getX() > getInitialLeftX()) {
            // Both buttons are scaled by initialRightX, not by their own travel range. For
            // example, initialRightX 200 and reject moved 50 px gives 0.25. Reject is checked
            // first, so if both moved only reject counts.
            return (mFragment.getRejectCallAction().getX() - getInitialLeftX()) / getInitialRightX();
        } else if (mFragment.getAcceptCallAction().getX() < getInitialRightX()) {
            return (getInitialRightX() - mFragment.getAcceptCallAction().getX())
                    / getInitialRightX();
        } else {
            return -1;
        }
    }


    /**
     * Returns the opacity value for the caller's information. The opacity is linearly related to the
     * delta of the QuickReply's resting position and current position
     *
     * @param multiplier factor to adjust when the alpha change will take effect
     * @return alpha value for the caller name and number view
     */
    public int getCallerInfoOpacityForQuickRepliesPosition(int multiplier) {
        // Reached only while the section is above rest, so the offset is negative and delta is at
        // least 0. For example, height 100, moved up 30, multiplier 2 gives delta 0.6 and alpha
        // 102.
        float currentPaddingPx = mFragment.getQuickReplies().getY() - mInitialQuickReplyY;
        float delta = -1 * currentPaddingPx * multiplier;
        delta = Math.min(1, delta / getQuickReplyHeight());
        return (int) (255 * (1 - delta));
    }

    /**
     * Returns the current opacity value for call actions
     *
     * @param multiplier          the visibility factor
     * @param minimumTransparency the min transparency allowed
     * @return the opacity value in int
     */
    public int getCurrentOpacity(float multiplier, int minimumTransparency) {
        return isQuickReplyVisible() ?
                getCurrentOpacityForQuickRepliesPosition(multiplier, minimumTransparency) :
                getCurrentOpacityForCallAction(multiplier, minimumTransparency);
    }

    /**
     * Returns the current opacity value for call actions when the quick replies are visible
     *
     * @param multiplier          the visibility factor
     * @param minimumTransparency the min transparency allowed
     * @return the opacity value in int
     */
    private int getCurrentOpacityForQuickRepliesPosition(float multiplier, int minimumTransparency) {
        float currentPaddingPx = mInitialQuickReplyY - mFragment.getQuickReplies().getY();
        // This is the fraction of the rest-to-docking distance covered, capped at 1 once the
        // section reaches or passes docking. For example, with delta 0.5, multiplier 1 and minimum
        // 50: 0.5 × 205 = 102, plus 50 gives 152.
        float delta = currentPaddingPx / (mInitialQuickReplyY - mQuickReplyDockingY);
        delta = Math.min(1, delta);
        // Add minimum opaqueness, so that call actions never entirely disappear.
        return ((int) ((1 - multiplier * delta) * (255 - minimumTransparency))) + minimumTransparency;
    }

    /**
     * Returns the current opacity value for call actions without any limits
     *
     * @param multiplier          the visibility factor
     * @param minimumTransparency the min transparency allowed
     * @return the opacity value in int, -1 for invalid
     */
    public int getCurrentOpacityForCallAction(float multiplier, int minimumTransparency) {
        float delta = getButtonVisibilityFactor();
        // The -1 is passed on unchanged to the caller rather than turned into an alpha, so callers
        // must treat -1 as "leave as is".
        if (delta == -1) { // button visibility factor returns -1 for invalid scenarios
            return -1;
        }
        // The clamp at 0 keeps the result at or above minimumTransparency however far the button
        // moves. For example, multiplier 2, delta 0.3 and minimum 0 gives 0.4 × 255 = 102.
        return ((int) (Math.max(0, 1 - multiplier * delta) * (255 - minimumTransparency)))
                + minimumTransparency;
    }

    /**
     * @return the opacity of the caller name and number sections depending on where the action
     * panel is at
     */
    public int getCallerNameOpacity() {
        return isQuickReplyVisible() ?
                getCallerInfoOpacityForQuickRepliesPosition(2) :
                getCallerInfoOpacityForCallActionPosition();
    }

    /**
     * @return the alpha value for the caller's information. The alpha is linearly related to the
     * the determined visibility factor of the call action buttons
     */
    private int getCallerInfoOpacityForCallActionPosition() {
        // Multiplier 2 makes the caller info fully transparent once the visibility factor reaches
        // 0.5, before the buttons themselves fade.
        return getCurrentOpacityForCallAction(2, 0);
    }

    /**
     * This function determines if there should be a PeekAnimator triggered. It differs from
     * shouldReturnAndStartPeeking in that it only triggers the peek if both buttons are in their
     * resting position and the quick replies are not being dragged.
     *
     * @return true if the peek animator should start
     */
    public boolean shouldStartPeekAnimator() {
        // Both buttons must be at or past their rest x. The quick replies must be at rest or
        // docked, because a docked section passes the first test.
        return !isQuickReplyVisibleAndBelowDocking() &&
                mFragment.getRejectCallAction().getX() <= getInitialLeftX() &&
                mFragment.getAcceptCallAction().getX() >= getInitialRightX();
    }

    /**
     * Calculate the maximum y point from which the quick replies can travel up to during animation.
     * This value should take into account the max height of the QuickReplies section
     *
     * @param peekHeight the height of the peek area
     */
    public void calculateQuickReplyMaxY(float peekHeight) {
        // For example, rest Y 300, height 200 and peek 40 gives a max Y of 140.
        mQuickReplyMaxY = getInitialQuickReplyY() - getQuickReplyHeight() + peekHeight;
    }

    /**
     * Determines if the QuickReplies should make it's way to the top of the screen
     *
     * @return true if it is currently valid
     */
    public boolean shouldAnimateQuickRepliesToTop() {
        float currentPaddingPx = mFragment.getQuickReplies().getY();
        // The threshold is compared against the absolute Y. Above the threshold but still below
        // docking springs to the top. At or above docking it is already docked.
        return (currentPaddingPx < mQuickReplyDockingThreshold &&
                currentPaddingPx > mQuickReplyDockingY);
    }

    /**
     * Determines if the QuickReplies should make it's way down to the resting position
     *
     * @return true if it is currently valid
     */
    public boolean shouldAnimateQuickRepliesToBottom() {
        float currentPaddingPx = mFragment.getQuickReplies().getY();
        // This range is disjoint from the to-top range, so at most one of the two animations is
        // chosen.
        return currentPaddingPx >= mQuickReplyDockingThreshold;
    }

    /**
     * Determines the current radius of the left circle based on visibility factor and the current
     * radius
     *
     * @return the calculated radius for the left circle
     */
    public float calculateLeftCircleRadius() {
        final float factor = getButtonVisibilityFactor();
        // Both circles use the same shared factor, so whichever button moved grows both. For
        // example, initial radius 20, delta 10 and factor 0.5 gives 25.
        return factor == -1 ?
                getInitialCircleRadius() :
                getInitialCircleRadius() + getFinalCircleRadiusDelta() * factor;
    }

    /**
     * Determines the current radius of the right circle based on visibility factor and the current
     * radius
     *
     * @return the calculated radius for the right circle
     */
    public float calculateRightCircleRadius() {
        final float factor = getButtonVisibilityFactor();
        return factor == -1 ?
                getInitialCircleRadius() :
                getInitialCircleRadius() + getFinalCircleRadiusDelta() * factor;
    }

    /**
     * Determines whether the user has moved a call action button beyond its growth point
     *
     * @return true if they have chosen an action
     */
    public boolean isCallActionChosen() {
        return isLeftBeyondGrowthPoint() || isRightBeyondGrowthPoint();
    }

    public int getInitialRightX() {
        return mInitialRightX;
    }

    public void setInitialRightX(int initialRightX) {
        mInitialRightX = initialRightX;
    }

    public int getInitialLeftX() {
        return mInitialLeftX;
    }

    public void setInitialLeftX(int initialLeftX) {
        mInitialLeftX = initialLeftX;
    }

    public float getInitialQuickReplyY() {
        return mInitialQuickReplyY;
    }

    public void setInitialQuickReplyY(float initialQuickReplyY) {
        mInitialQuickReplyY = initialQuickReplyY;
    }

    public int getCircleGrowthPoint() {
        return mCircleGrowthPoint;
    }

    public void setCircleGrowthPoint(int circleGrowthPoint) {
        mCircleGrowthPoint = circleGrowthPoint;
    }

    public float getQuickReplyHeight() {
        return mQuickReplyHeight;
    }

    public void setQuickReplyHeight(float quickReplyHeight) {
        mQuickReplyHeight = quickReplyHeight;
    }

    public void setInitialCircleRadius(float initialCircleRadius) {
        mInitialCircleRadius = initialCircleRadius;
    }

    public float getInitialCircleRadius() {
        return mInitialCircleRadius;
    }

    public void setFinalCircleRadiusDelta(float finalCircleRadiusDelta) {
        mFinalCircleRadiusDelta = finalCircleRadiusDelta;
    }

    public float getFinalCircleRadiusDelta() {
        return mFinalCircleRadiusDelta;
    }

    public float getQuickReplyMaxY() {
        return mQuickReplyMaxY;
    }

    public void setQuickReplySwipeThreshold(int quickReplySwipeThreshold) {
        mQuickReplySwipeThreshold = quickReplySwipeThreshold;
    }

    public int getQuickReplySwipeThreshold() {
        return mQuickReplySwipeThreshold;
    }

    public float getQuickReplyDockingY() {
        return mQuickReplyDockingY;
    }

    public void setQuickReplyDockingY(final float quickReplyDockingY) {
        mQuickReplyDockingY = quickReplyDockingY;
    }

    public void setQuickReplyDockingThreshold(final int quickReplyDockingThreshold) {
        mQuickReplyDockingThreshold = quickReplyDockingThreshold;
    }

    public float getPeekWidth() {
        return mPeekWidth;
    }

    public void setPeekWidth(float peekWidth) {
        mPeekWidth = peekWidth;
    }

    public void setFullHeight(int height) {
        mFullHeight = height;
    }

    public int getFullHeight() {
        return mFullHeight;
    }
}

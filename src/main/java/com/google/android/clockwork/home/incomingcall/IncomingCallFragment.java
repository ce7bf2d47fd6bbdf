/*
 * Drives the watch's incoming-call screen: it inflates the layout, slides the reject and accept
 * circles on horizontal swipes, and raises a panel of canned text replies on vertical drags.
 * Layout-change listeners measure the views and push those sizes into a shared PositioningState.
 * The AnimationController and the swipe math both read that state, so swipes only behave correctly
 * after layout has run. Touches arrive through a SwipeListener that calls back into the public
 * handle, move, highlight and click methods. Answer, reject and reply actions are handed to the
 * host activity, which is cast to PhoneActivity.
 */
package com.google.android.clockwork.home.incomingcall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.clockwork.home.R;
import com.google.android.clockwork.home.stream.Typefaces;

public class IncomingCallFragment extends Fragment {

    private Vibrator mVibrator;
    /**
     * The state and the controller are built at field initialization around this fragment, so the
     * controller and the layout listeners below work on one shared PositioningState instance.
     */
    private PositioningState mState = new PositioningState(this);
    private AnimationController mController = new AnimationController(mState, this);
    private CallActionLayout mRejectCallAction;
    private CallActionLayout mAcceptCallAction;
    private TextView mCallerName;
    private String mPhoneNumber;
    private View mQuickReplies;
    private ImageView mCallerPhoto;
    private ImageView mCallIcon;
    private LinearLayout mQuickReplyMessages;
    private View mQuickReplyAnimation;
    private View mIncomingCallInterface;
    private View mQuickReplyMessagesArc;
    private ImageView mQuickRepliesMenuUp;
    private ImageView mQuickRepliesMenuDown;
    private View mChosenMessageView;
    /**
     * Set once a quick reply is sent; while it is true, horizontal swipes and quick-reply drags
     * are ignored, and nothing in this class clears it.
     */
    private boolean mSendingQuickReply = false;

    /**
     * Once a call action has been chosen, this does nothing, so that action's animation keeps
     * running; otherwise it stops the controller and clears animations on both action circles and
     * the reply panel.
     */
    public void stopAnimate() {
        if (!mState.isCallActionChosen()) {
            mController.stopAnimate();
            mRejectCallAction.clearAnimation();
            mAcceptCallAction.clearAnimation();
            mQuickReplies.clearAnimation();
        }
    }

    public void startAnimate() {
        mController.startAnimate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments mPhoneNumber stays null, which later hides the quick-reply panel in
        // onCreateView.
        if (args == null) {
            if (Log.isLoggable("IncomingCallFragment", Log.DEBUG)) {
                Log.d("IncomingCallFragment", "getArguments returned null.");
            }
        } else {
            mPhoneNumber = args.getString("phoneNumber");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The vibrator comes from the attached Activity, so vibrate and stopVibrating depend on
        // this having run first.
        mVibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void onStop() {
        // Animation and vibration are both stopped here so that neither continues after the screen
        // is no longer visible.
        stopAnimate();
        stopVibrating();
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_incoming_call, container, false);
        mCallerPhoto = (ImageView) rootView.findViewById(R.id.caller_photo);
        mRejectCallAction = (CallActionLayout) rootView.findViewById(R.id.reject_call_action);
        mAcceptCallAction = (CallActionLayout) rootView.findViewById(R.id.accept_call_action);
        mQuickReplies = rootView.findViewById(R.id.quick_replies);
        mCallerName = (TextView) rootView.findViewById(R.id.caller_name);
        mCallIcon = (ImageView) rootView.findViewById(R.id.unknown_contact_icon);
        mQuickReplyMessages = (LinearLayout) rootView.findViewById(R.id.quick_reply_messages);
        mQuickReplyAnimation = rootView.findViewById(R.id.quick_reply_animation);
        mIncomingCallInterface = rootView.findViewById(R.id.incoming_call_interface);
        mQuickReplyMessagesArc = rootView.findViewById(R.id.message_arc);
        mQuickRepliesMenuUp = (ImageView) rootView.findViewById(R.id.message_menu_up);
        mQuickRepliesMenuDown = (ImageView) rootView.findViewById(R.id.message_menu_down);
        // Reply rows are added before the first layout, so the panel height recorded by its layout
        // listener includes them.
        addQuickReplies(mQuickReplyMessages, inflater);

        mCallerName.setTypeface(Typefaces.getRobotoCondensedLight());
        if (mPhoneNumber != null) {
            mCallerName.setText(mPhoneNumber);
        }

        if (hideQuickReply()) {
            mQuickReplies.setVisibility(View.GONE);
        }
        // Only the starting radius and peek width are known up front; everything that depends on
        // real view sizes is filled in by the listeners below.
        mState.setInitialCircleRadius(getResources().getDimension(R.dimen.announcement_circle_diameter));
        mState.setPeekWidth(getResources().getDimension(R.dimen.announcement_peek_width));
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int viewHeight = bottom - top;
                // Example for a 320 by 320 root: the growth point is x 160, the docking y is 320 /
                // 5 = 64, and the docking threshold is 160. The final radius delta is 160 minus
                // the initial radius minus the top margin. Integer division drops any odd pixel.
                mState.setCircleGrowthPoint((right - left) / 2);
                float circleMargin = getResources().getDimension(R.dimen.announcement_circle_margin_from_top);
                mState.setFinalCircleRadiusDelta((right - left) / 2 - mState.getInitialCircleRadius() - circleMargin);
                // The panel starts low enough that only the peek height shows at the bottom of the
                // screen.
                mState.setInitialQuickReplyY(viewHeight - getResources().getDimension(R.dimen.announcement_quick_reply_peek_height));
                mState.calculateQuickReplyMaxY(getResources().getDimension(R.dimen.announcement_quick_reply_peek_height));
                mState.setQuickReplyDockingY(viewHeight / 5);
                mState.setQuickReplyDockingThreshold(viewHeight / 2);
                mState.setFullHeight(bottom - top);
                mQuickReplies.setY(mState.getInitialQuickReplyY());
            }
        });

        mRejectCallAction.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top,
                                       int right, int bottom,
                                       int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                // Example: left 40, right 120, circle diameter 48. The center is (40 + 120) / 2 =
                // 80, so initialLeftX = 40 - (80 + 48) = -88. setX then parks the reject view at
                // that offset to the left.
                mState.setInitialLeftX( (int) (left - (((left + right) / 2) + getResources().getDimension(R.dimen.announcement_circle_diameter))));
                v.setX(mState.getInitialLeftX());
            }
        });

        mAcceptCallAction.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top,
                                       int right, int bottom,
                                       int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                // Mirrors the reject side: with the same numbers, 120 - 80 + 48 = 88, parking the
                // accept view off to the right.
                mState.setInitialRightX(calculateInitialRightX(left, right, getResources()));
                v.setX(mState.getInitialRightX());
            }
        });

        mQuickReplies.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top,
                                       int right, int bottom,
                                       int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                mState.setQuickReplyHeight(bottom - top);
            }
        });

        mController.schedulePeekAnimator();

        mCallerName.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top,
                                       int right, int bottom,
                                       int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                // The caller name's top edge becomes the vertical drag threshold that
                // getQuickReplySwipeThreshold returns while the panel is still hidden.
                mState.setQuickReplySwipeThreshold(top);
            }
        });

        rootView.setOnTouchListener(new SwipeListener(this));

        return rootView;
    }

    /**
     * Builds one row per default message. The first row gets no top padding and the last no bottom
     * padding, so adjacent rows end up twice the spacing dimension apart. With three messages the
     * paddings are (0, s), (s, s) and (s, 0); a single message gets none.
     */
    private void addQuickReplies(LinearLayout quickReplyMessages, LayoutInflater inflater) {
        String[] messages = getResources().getStringArray(R.array.incomingcall_default_messages);
        View quickReply;
        TextView quickReplyText;
        for (int i = 0; i < messages.length; i++) {
            quickReply = inflater.inflate(R.layout.incoming_call_quick_reply_message, null, false);
            quickReplyText = (TextView) quickReply.findViewById(R.id.quick_reply_text);
            quickReplyText.setTypeface(Typefaces.getRobotoCondensedLight());
            quickReplyText.setText(messages[i]);

            int topPadding = 0;
            int bottomPadding = 0;
            if (i < messages.length - 1) {
                bottomPadding = (int)getResources().getDimension(R.dimen.announcement_quick_reply_space_between_messages);
            }
            if (i > 0) {
                topPadding = (int)getResources().getDimension(R.dimen.announcement_quick_reply_space_between_messages);
            }
            quickReply.setPadding(0, topPadding, 0, bottomPadding);

            quickReplyMessages.addView(quickReply);
        }
        // Forces the rows just added to be redrawn and measured.
        quickReplyMessages.invalidate();
        quickReplyMessages.requestLayout();
    }

    private static int calculateInitialRightX(int left, int right, Resources resources) {
        return (int) (right - ((left + right) / 2) + resources.getDimension(R.dimen.announcement_circle_diameter));
    }

    /**
     * A positive distance is a rightward swipe. After either side moves, the photo dimming and
     * caller-info opacity are recomputed from the new circle positions.
     */
    public void handleHorizontalSwipe(float distance) {
        if (!mSendingQuickReply) {
            if (distance > 0) {
                handleHorizontalSwipeRight(distance);
            } else {
                handleHorizontalSwipeLeft(distance);
            }
            setCallerPhotoDimming();
            setCallerInfoOpacity();
        }
    }

    /**
     * A rightward swipe first brings the accept circle back toward its resting initialRightX,
     * capped there. Only once it is home does the reject circle move right, capped at x 0.
     * Example: accept at 60, initialRightX 88, distance 40 gives min(100, 88) = 88.
     */
    private void handleHorizontalSwipeRight(float distance) {
        float xLoc = mAcceptCallAction.getX();
        if (xLoc < mState.getInitialRightX()) {
            mAcceptCallAction.setX(Math.min(xLoc + distance, mState.getInitialRightX()));
            mAcceptCallAction.setCircleRadius(mState.calculateRightCircleRadius());
        } else {
            mRejectCallAction.setX(Math.min(mRejectCallAction.getX() + distance, 0));
            mRejectCallAction.setCircleRadius(mState.calculateLeftCircleRadius());
        }
    }

    /**
     * Mirror of the right swipe: the reject circle returns to initialLeftX first. After that, the
     * accept circle moves left, and it never goes below x 0.
     */
    private void handleHorizontalSwipeLeft(float distance) {
        float xLoc = mRejectCallAction.getX();
        if (xLoc > mState.getInitialLeftX()) {
            mRejectCallAction.setX(Math.max(xLoc + distance, mState.getInitialLeftX()));
            mRejectCallAction.setCircleRadius(mState.calculateLeftCircleRadius());
        } else {
            mAcceptCallAction.setX(Math.max(mAcceptCallAction.getX() + distance, 0));
            mAcceptCallAction.setCircleRadius(mState.calculateRightCircleRadius());
        }
    }

    private void setCallerPhotoDimming() {
        // The value -1 means leave the photo as it is. Otherwise the same value is used for every
        // channel, so the LightingColorFilter scales each color by dimRGB / 255; for example, 128
        // roughly halves the brightness.
        int dimRGB = mState.getCurrentOpacity(1.0f, 40);
        if (dimRGB != -1) {
            mCallerPhoto.setColorFilter(new LightingColorFilter(Color.argb(dimRGB, dimRGB, dimRGB, dimRGB), 0));
        }
    }

    /**
     * Applies one alpha value (0 to 255) to the white caller-name text and the contact icon.
     * setImageAlpha is used from Jelly Bean on; older releases fall back to setAlpha(int).
     */
    @SuppressLint("NewApi")
    public void setCallerInfoOpacity(int alpha) {
        mCallerName.setTextColor(Color.argb(alpha, 255, 255, 255));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mCallIcon.setImageAlpha(alpha);
        } else {
            mCallIcon.setAlpha(alpha);
        }
    }

    private void setCallerInfoOpacity() {
        // A negative value from the state means leave the current opacity unchanged.
        int alpha = mState.getCallerNameOpacity();
        if (alpha >= 0) {
            setCallerInfoOpacity(alpha);
        }
    }

    /**
     * Returns the full screen height when quick replies are hidden, -1 once the panel is visible,
     * and otherwise the caller name's top edge.
     */
    public int getQuickReplySwipeThreshold() {
        return hideQuickReply() ? mState.getFullHeight() :
                mState.isQuickReplyVisible() ? -1 : mState.getQuickReplySwipeThreshold();
    }

    public void moveQuickReplies(float distance) {
        if (!mSendingQuickReply) {
            // Clamps the panel between the raised limit and its peek position. Example: maxY 60,
            // initial 280, current y 100, distance -70 gives min(30, 280) = 30, then max(60, 30) =
            // 60.
            mQuickReplies.setY(Math.max(mState.getQuickReplyMaxY(), Math.min(mQuickReplies.getY() + distance, mState.getInitialQuickReplyY())));
            setCallerInfoOpacity(mState.getCallerInfoOpacityForQuickRepliesPosition(5));
            setCallerPhotoDimming();
        }
    }

    public void finishHorizontalAnimation() {
        mController.finishHorizontalAnimation();
    }

    /**
     * Hit-tests against each row's on-screen bounds, so x and y must be raw screen coordinates. It
     * returns the first row that contains the point, or null if none does.
     */
    private View getQuickReplyView(float x, float y) {
        View view;
        int[] location = new int[2];
        for (int i = 0; i < mQuickReplyMessages.getChildCount(); i++) {
            view = mQuickReplyMessages.getChildAt(i);
            view.getLocationOnScreen(location);
            Rect childRect = new Rect(location[0], location[1],
                    location[0] + view.getWidth(),
                    location[1] + view.getHeight());
            if (childRect.contains((int) x, (int) y)) {
                return view;
            }
        }
        return null;
    }

    /**
     * Only acts while the panel is fully raised. Row backgrounds must be TransitionDrawables; the
     * 300 ms fade is remembered so revertQuickReplyHighlight can reverse it.
     */
    public void maybeHighlightQuickReply(float x, float y) {
        if (mState.isQuickReplyFullyVisible()) {
            View view = getQuickReplyView(x, y);
            if (view != null) {
                mChosenMessageView = view;
                ((TransitionDrawable) view.getBackground()).startTransition(300);
            }
        }
    }

    /**
     * Returns true when a row was hit: it blocks further swipes, passes the row's text to
     * PhoneActivity.sendText (which finishes the activity after its RPC), and starts the
     * sent-message animation. Returns false and changes nothing when no row was hit.
     */
    public boolean maybeClickQuickReply(float x, float y) {
        if (mState.isQuickReplyFullyVisible()) {
            View view = getQuickReplyView(x, y);
            if (view != null) {
                mSendingQuickReply = true;
                TextView textView = (TextView) view.findViewById(R.id.quick_reply_text);
                ((PhoneActivity) getActivity()).sendText(textView.getText().toString());
                mController.showMessageAnimation(view);
                return true;
            }
        }
        return false;
    }

    /**
     * Reverses only the one remembered row, then forgets it, so a second call with nothing
     * highlighted does nothing.
     */
    public void revertQuickReplyHighlight() {
        if (mChosenMessageView != null) {
            ((TransitionDrawable) mChosenMessageView.getBackground()).reverseTransition(300);
            mChosenMessageView = null;
        }
    }

    /**
     * The host activity sends the reject RPC on a background task and then finishes.
     */
    public void rejectCall() {
        ((PhoneActivity) getActivity()).rejectCall();
    }

    public void answerCall() {
        ((PhoneActivity) getActivity()).answerCall();
    }

    private boolean hideQuickReply() {
        // With no number there is no recipient for a text reply, so the panel is hidden.
        return mPhoneNumber == null || TextUtils.isEmpty(mPhoneNumber);
    }

    /**
     * Depends on onAttach having fetched the vibrator.
     */
    public void vibrate(long duration) {
        mVibrator.vibrate(duration);
    }

    public void stopVibrating() {
        mVibrator.cancel();
    }

    public CallActionLayout getRejectCallAction() {
        return mRejectCallAction;
    }

    public CallActionLayout getAcceptCallAction() {
        return mAcceptCallAction;
    }

    public View getQuickReplies() {
        return mQuickReplies;
    }

    public View getQuickReplyAnimation() {
        return mQuickReplyAnimation;
    }

    public View getIncomingCallInterface() {
        return mIncomingCallInterface;
    }

    public View getQuickReplyMessagesArc() {
        return mQuickReplyMessagesArc;
    }

    public ImageView getQuickRepliesMenuUp() {
        return mQuickRepliesMenuUp;
    }

    public ImageView getQuickRepliesMenuDown() {
        return mQuickRepliesMenuDown;
    }

    public ImageView getCallerPhoto() {
        return mCallerPhoto;
    }
}

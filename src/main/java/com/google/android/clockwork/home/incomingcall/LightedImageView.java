/*
 * A plain ImageView subclass; the one- and two-argument constructors chain to the three-argument
 * form with null attributes and a zero style.
 */
package com.google.android.clockwork.home.incomingcall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

class LightedImageView extends ImageView {

    public LightedImageView(Context context) {
        this(context, null);
    }

    public LightedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LightedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

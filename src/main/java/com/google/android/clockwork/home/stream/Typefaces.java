/*
 * Holds one font loaded from the app's assets and shared across the process;
 * setInstanceFromContext must run before getRobotoCondensedLight, otherwise sINSTANCE is null and
 * the getter throws NullPointerException.
 */
package com.google.android.clockwork.home.stream;

import android.content.Context;
import android.graphics.Typeface;

public final class Typefaces {

  private final Typeface mRobotoCondensedLight;

  private Typefaces(Context context) {
    mRobotoCondensedLight = Typeface.createFromAsset(context.getAssets(),
        "fonts/RobotoCondensed-Light.ttf");
  }

  private static Typefaces sINSTANCE;
  public static void setInstanceFromContext(Context context) {
    // Each call builds a new instance and loads the font file again.
    sINSTANCE = new Typefaces(context);
  }

  public static Typeface getRobotoCondensedLight() {
    return sINSTANCE.mRobotoCondensedLight;
  }
}

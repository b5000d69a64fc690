/*
 * Reads a color from the context's current theme for one attribute, using a fallback when the
 * theme lacks it.
 */
package com.evnelio.framework.memorycleaner.Utils.cutomToastView;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;

public class ThemeResolver {

    public static int getColor(Context context,@AttrRes int id){
        // Falls back to 0 when the attribute is undefined.
        return getColor(context,id,0);
    }

    static int getColor(Context context, @AttrRes int id, int defaultColor) {
        TypedArray array = context.getTheme().obtainStyledAttributes(new int[]{id});
        try {
            return array.getColor(0, defaultColor);
        } finally {
            // Recycling in finally frees the TypedArray even if getColor throws.
            array.recycle();
        }
    }




}

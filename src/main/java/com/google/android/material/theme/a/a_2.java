package com.google.android.material.theme.a;

import androidx.appcompat.view.ContextThemeWrapper;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.google.android.material.R;

/**
 * Resolves the theme overlay a view asks for and returns a context wrapped in it.
 */
public class a_2 {

    private static final int[] a = {16842752, R.attr.theme};

    private static final int[] b_4 = {R.attr.materialThemeOverlay};

    /**
     * The theme id at index 0 wins. Index 1 is used only when index 0 is unset, and 0 means
     * neither is set.
     */
    private static int a(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, a);
        int themeId = typedArray.getResourceId(0, 0);
        int fallbackThemeId = typedArray.getResourceId(1, 0);
        typedArray.recycle();
        return themeId != 0 ? themeId : fallbackThemeId;
    }

    /**
     * Looks in attrs first, then defStyleAttr, then defStyleRes. A result of 0 means no overlay.
     */
    private static int b(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, b_4, defStyleAttr, defStyleRes);
        int overlayId = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        return overlayId;
    }

    // Wraps the context in the theme overlay, unless it has none or is already wrapped with it
    public static Context c(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int overlayId = b(context, attrs, defStyleAttr, defStyleRes);
        boolean hasOverlay = (!(context instanceof ContextThemeWrapper) || ((ContextThemeWrapper) context).getThemeResId() != overlayId) && overlayId != 0;
        if (!hasOverlay) {
            return context;
        }
        Context themedContext = new ContextThemeWrapper(context, overlayId);
        int themeId = a(context, attrs);
        // Forced (true) so the view's own theme overrides values the overlay set.
        if (themeId != 0) {
            themedContext.getTheme().applyStyle(themeId, true);
        }
        return themedContext;
    }
}

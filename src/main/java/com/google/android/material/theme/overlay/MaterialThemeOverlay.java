/*
 * Turns a view's theme attributes into a themed context. wrap looks up the materialThemeOverlay
 * id, wraps the context in a ContextThemeWrapper with it, then forces any android:theme or
 * app:theme the view also sets on top. Both private helpers read one TypedArray and recycle it
 * before returning.
 */
package com.google.android.material.theme.overlay;

import androidx.appcompat.view.ContextThemeWrapper;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.google.android.material.R;

/**
 * Resolves the theme overlay a view asks for and returns a context wrapped in it.
 */
public class MaterialThemeOverlay {

    /**
     * Order matters: index 0, android:theme, takes precedence over index 1, the library's own
     * theme attribute.
     */
    private static final int[] ANDROID_THEME_OVERLAY_ATTRS = {android.R.attr.theme, R.attr.theme};

    private static final int[] MATERIAL_THEME_OVERLAY_ATTR = {R.attr.materialThemeOverlay};

    /**
     * The theme id at index 0 wins. Index 1 is used only when index 0 is unset, and 0 means
     * neither is set.
     */
    private static int obtainAndroidThemeOverlayId(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ANDROID_THEME_OVERLAY_ATTRS);
        int themeId = typedArray.getResourceId(0, 0);
        int fallbackThemeId = typedArray.getResourceId(1, 0);
        typedArray.recycle();
        return themeId != 0 ? themeId : fallbackThemeId;
    }

    /**
     * Looks in attrs first, then defStyleAttr, then defStyleRes. A result of 0 means no overlay.
     */
    private static int obtainMaterialThemeOverlayId(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, MATERIAL_THEME_OVERLAY_ATTR, defStyleAttr, defStyleRes);
        int overlayId = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        return overlayId;
    }

    // Wraps the context in the theme overlay, unless it has none or is already wrapped with it
    public static Context wrap(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int overlayId = obtainMaterialThemeOverlayId(context, attrs, defStyleAttr, defStyleRes);
        // Wrapping is skipped when no overlay is set, or when the context is already a wrapper
        // carrying this exact overlay; a context that wrap produced earlier is therefore returned
        // as it is instead of being wrapped twice.
        boolean hasOverlay = (!(context instanceof ContextThemeWrapper) || ((ContextThemeWrapper) context).getThemeResId() != overlayId) && overlayId != 0;
        if (!hasOverlay) {
            return context;
        }
        Context themedContext = new ContextThemeWrapper(context, overlayId);
        // Read from the original context and attrs, not from themedContext.
        int themeId = obtainAndroidThemeOverlayId(context, attrs);
        // Forced (true) so the view's own theme overrides values the overlay set.
        if (themeId != 0) {
            themedContext.getTheme().applyStyle(themeId, true);
        }
        return themedContext;
    }
}

package com.google.android.material.theme.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

/**
 * Wraps a {@link Context} to provide a Material Design-themed {@link Context}.
 *
 * <p>Performs the following:
 *
 * <ol>
 *   <li>Applies the overlay theme from the {@code materialThemeOverlay} attribute, if one is set.
 *   <li>Applies the theme resource ID specified in the {@code android:theme} attribute, or else the
 *       one in the app's own {@code theme} attribute, on top of the overlay.
 * </ol>
 */
public class MaterialThemeOverlay {

    /**
     * Static helpers only; the private constructor keeps the class from being instantiated.
     */
    private MaterialThemeOverlay() {}

    // android:theme first, the app's own theme attribute second
    private static final int[] ANDROID_THEME_OVERLAY_ATTRS =  new int[] {
            android.R.attr.theme,
            R.attr.theme
    };
    /**
     * Holds a single attribute, so the overlay is always read at index 0.
     */
    private static final int[] MATERIAL_THEME_OVERLAY_ATTR =  new int[] {
            R.attr.materialThemeOverlay
    };

    /**
     * Reads the theme set on the view, preferring {@code android:theme} over the app's theme attribute.
     */
    @StyleRes
    private static int obtainAndroidThemeOverlayId(@NonNull Context context, AttributeSet attrs) {
        // No default style is passed here, so only attributes written directly on the view or
        // inherited from the context theme are found.
        TypedArray ta = context.obtainStyledAttributes(attrs, ANDROID_THEME_OVERLAY_ATTRS);

        // Index 0 is android:theme and index 1 the app's theme attribute, matching the order of
        // ANDROID_THEME_OVERLAY_ATTRS; reordering that array changes which one wins.
        int themeId = ta.getResourceId(0, 0);
        int appThemeId = ta.getResourceId(1, 0);
        // Recycled only after both values are read, since a recycled TypedArray can no longer be
        // read.
        ta.recycle();

        // Zero means neither attribute resolved to a resource; callers treat zero as "no theme".
        return themeId != 0 ? themeId : appThemeId;
    }

    /**
     * Reads the overlay theme from the {@code materialThemeOverlay} attribute.
     */
    @StyleRes
    private static int obtainMaterialThemeOverlayId(
            @NonNull Context context,
            @Nullable AttributeSet attrs,
            @AttrRes int defStyleAttr,
            @StyleRes int defStyleRes) {
        // Unlike the view theme, the overlay may come from the default style attribute or default
        // style resource, so both are passed through.
        TypedArray ta =
                context.obtainStyledAttributes(attrs, MATERIAL_THEME_OVERLAY_ATTR, defStyleAttr, defStyleRes);

        // Zero is the default when the attribute is unset, which wrap treats as "no overlay".
        int overlayResId = ta.getResourceId(0, 0);
        ta.recycle();
        return overlayResId;
    }

    /**
     * Wraps a {@link Context} to provide a Material Design-themed {@link Context}.
     *
     * <p>Extracts the theme overlay resource ID from the 'materialThemeOverlay' XML attribute.
     * If none is specified, the original context is returned.
     *
     * @param originalContext Context to wrap.
     * @param attrs Resource attributes.
     * @param defStyleAttr Default style attribute.
     * @param defStyleRes Default style resource.
     * @return a Material Theme Overlay-themed Context.
     */
    @NonNull
    public static Context wrap(
            @NonNull Context originalContext,
            @Nullable AttributeSet attrs,
            @AttrRes int defStyleAttr,
            @StyleRes int defStyleRes) {
        // The overlay is read from the unwrapped context, so the default style attribute and
        // resource can supply it.
        int overlayThemeResId = obtainMaterialThemeOverlayId(originalContext, attrs, defStyleAttr, defStyleRes);
        // This compares only the outermost wrapper's theme ID, so an overlay applied deeper in a
        // chain of wrappers is not detected.
        boolean wrapped =
                (originalContext instanceof ContextThemeWrapper)
                        && ((ContextThemeWrapper) originalContext).getThemeResId() == overlayThemeResId;

        // When the overlay is zero, the view's own theme is not applied here either, because
        // obtainAndroidThemeOverlayId is never reached.
        if (overlayThemeResId == 0 || wrapped) {
            // Do not override the theme if we haven't specified an overlay theme or if this context
            // has already
            // been wrapped with the given overlay theme.
            return originalContext;
        }

        // The overlay becomes the wrapper's base theme, so anything applied to it afterwards takes
        // precedence.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(originalContext, overlayThemeResId);
        // apply the view's own theme on top of the overlay theme
        int themeId = obtainAndroidThemeOverlayId(originalContext, attrs);
        if (themeId != 0) {
            // Passing true as the force flag lets the view's theme replace attributes the overlay
            // already set, rather than only filling in gaps.
            contextThemeWrapper.getTheme().applyStyle(themeId, true);
        }
        // A new wrapper is made on each call unless the outermost context already carries this
        // overlay.
        return contextThemeWrapper;
    }
}

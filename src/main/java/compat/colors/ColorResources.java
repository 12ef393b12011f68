package compat.colors;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;

import inflater.ColorStateListInflater;

import java.util.WeakHashMap;

@SuppressLint("RestrictedAPI")
public final class ColorResources {
    /**
     * One TypedValue per thread, reused to avoid allocating one on each lookup.
     */
    private static final ThreadLocal<TypedValue> typedValues = new ThreadLocal();
    /**
     * Keys are held weakly, so a context's entries go once the context is collected. Every access
     * holds cacheLock because WeakHashMap is not synchronized.
     */
    private static final WeakHashMap<Context, SparseArray<ColorCacheEntry>> colorCache = new WeakHashMap<>(0);
    private static final Object cacheLock = new Object();


    private static void cacheColorStateList(Context context, int colorResId, ColorStateList colorStateList) {
        synchronized(cacheLock) {
            WeakHashMap<Context, SparseArray<ColorCacheEntry>> cache = colorCache;
            SparseArray<ColorCacheEntry> entries = cache.get(context);
            if (entries == null) {
                entries = new SparseArray();
                cache.put(context, entries);
            }

            // The configuration is stored with the list, so a later lookup can tell whether it is
            // stale.
            entries.append(colorResId, new ColorCacheEntry(colorStateList, context.getResources().getConfiguration()));
        }
    }

    private static ColorStateList getCachedColorStateList(Context context, int colorResId) {
        synchronized(cacheLock) {
            SparseArray<ColorCacheEntry> entries = colorCache.get(context);
            if (entries != null && entries.size() > 0) {
                ColorCacheEntry entry = entries.get(colorResId);
                if (entry != null) {
                    // After a configuration change the entry no longer matches and is evicted,
                    // which forces a fresh inflate.
                    if (entry.configuration.equals(context.getResources().getConfiguration())) {
                        return entry.colorStateList;
                    }

                    entries.remove(colorResId);
                }
            }

            return null;
        }
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        // Context.getColorStateList exists from API 23. Older versions inflate and cache here
        // instead.
        if (Build.VERSION.SDK_INT < 23) {
            ColorStateList cached = getCachedColorStateList(context, resId);
            if (cached != null) {
                return cached;
            } else {
                ColorStateList stateList = inflateColorStateList(context, resId);
                if (stateList != null) {
                    cacheColorStateList(context, resId, stateList);
                    return stateList;
                } else {
                    // Plain colors and failed inflation fall back to ContextCompat, and that
                    // result is not cached.
                    return ContextCompat.getColorStateList(context, resId);
                }
            }
        } else {
            return context.getColorStateList(resId);
        }
    }

    private static TypedValue obtainTypedValue() {
        TypedValue tv = typedValues.get();
        if (tv == null) {
            tv = new TypedValue();
            typedValues.set(tv);
        }

        return tv;
    }

    private static ColorStateList inflateColorStateList(Context context, int resId) {
        // Plain color ints have no XML to parse, so null hands them to the fallback.
        if (isColorResource(context, resId)) {
            return null;
        } else {
            Resources r = context.getResources();
            XmlResourceParser parser = r.getXml(resId);

            try {
                return ColorStateListInflater.createFromXml(r, parser, context.getTheme());
            } catch (Exception e) {
                // Returning null lets the caller fall back to the framework lookup.
                Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
                return null;
            }
        }
    }

    // true for plain color int values (types 28..31), which have no XML to inflate
    private static boolean isColorResource(Context context, int resId) {
        Resources r = context.getResources();
        TypedValue value = obtainTypedValue();
        // Passing true follows references, so the type of the final value is the one tested.
        r.getValue(resId, value, true);
        return value.type >= 28 && value.type <= 31;
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }

    private static class ColorCacheEntry {
        final ColorStateList colorStateList;
        final Configuration configuration;

        ColorCacheEntry(ColorStateList stateList, Configuration configuration) {
            colorStateList = stateList;
            this.configuration = configuration;
        }
    }
}

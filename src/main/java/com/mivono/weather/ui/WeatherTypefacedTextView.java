/*
 * Applies a font to a TextView as it is built, loading it from the app's assets at the path given
 * by the wtt_typeface attribute; when the attribute is absent or empty, the default typeface
 * stays.
 */
package com.mivono.weather.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mivono.weather.R;

public class WeatherTypefacedTextView extends TextView {
    public WeatherTypefacedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherTypefacedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In edit mode, such as a layout preview, the attribute and the asset lookup are skipped,
        // so the view keeps its default typeface.
        if (isInEditMode()) {
            return;
        }

        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.WeatherTypefacedTextView, defStyle, 0);
        String typefacePath = typedArray.getString(R.styleable.WeatherTypefacedTextView_wtt_typeface);
        if (!TextUtils.isEmpty(typefacePath)) {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), typefacePath);
            if (typeface != null) {
                setTypeface(typeface);
            }
        }
        typedArray.recycle();
    }
}

package inflater;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import androidx.core.content.res.ColorStateListInflaterCompat;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Inflates a color state list from XML through androidx's ColorStateListInflaterCompat.
 */
public class ColorStateListInflater {
    public static ColorStateList createFromXml(Resources r, XmlResourceParser parser, Resources.Theme theme)
            throws XmlPullParserException, IOException {
        return ColorStateListInflaterCompat.createFromXml(r, parser, theme);
    }
}

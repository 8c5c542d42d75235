// Stand-in for info.androidhive.fontawesome.FontTextView (library not served): a TextView in the FontAwesome
// font (assets/fontawesome.ttf, from Debian's fonts-font-awesome), so icon strings show as glyphs.
package info.androidhive.fontawesome;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class FontTextView extends AppCompatTextView {
    private static Typeface typeface;

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (typeface == null) typeface = Typeface.createFromAsset(context.getAssets(), "fontawesome.ttf");
        setTypeface(typeface);
    }
}

package font;

import android.graphics.Typeface;

/** A font logged by the dev render dump: its name, the loaded typeface and a sample text. */
public final class FontSpec {
    public final String name;
    public final Typeface typeface;
    public final String sample;

    public FontSpec(String name, Typeface typeface, String sample) {
        this.name = name;
        this.typeface = typeface;
        this.sample = sample;
    }
}

package app.layout;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** What the slideshow plays; key is the value saved under the "content_source" preference. */
public enum ContentSource {
    YEAR("year"),
    FAVORITES("favorites");

    public static final List<ContentSource> entries = Collections.unmodifiableList(Arrays.asList(values()));

    public final String key;

    ContentSource(String key) {
        this.key = key;
    }
}

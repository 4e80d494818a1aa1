/*
 * Describes a named panel with a corner string, a clip outline given as a list of points, and an
 * image box, compared field by field.
 */
package app.layout;

import app.dump.Hashing;
import java.util.List;
import java.util.Objects;

public final class Panel {

    public final String name;
    public final String corner;
    public final List<PointF> clip;
    public final Box image;

    public Panel(final String name, final String corner, final List<PointF> clip,
                 final Box image) {
        this.name = name;
        this.corner = corner;
        // The caller's list reference is kept as passed, so changing that list later changes this
        // panel's equals and hashCode results.
        this.clip = clip;
        this.image = image;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof Panel)) return false;
        final Panel other = (Panel) o;
        return Objects.equals(name, other.name)
                && Objects.equals(corner, other.corner)
                && Objects.equals(clip, other.clip)
                && Objects.equals(image, other.image);
    }

    @Override
    public int hashCode() {
        // Uses a different order from the other classes. name's hash is multiplied by 31,
        // Hashing.combine folds in corner, clip's hash is then added and the sum multiplied by 31,
        // and image's hash is added last. name, clip and image have hashCode called on them
        // directly, so they must be non-null.
        int result = name.hashCode() * 31;
        result = Hashing.combine(corner, result, 31);
        result = (clip.hashCode() + result) * 31;
        return image.hashCode() + result;
    }

    @Override
    public String toString() {
        return "Panel(" +
                "name=" + name +
                ", corner=" + corner +
                ", clip=" + clip +
                ", image=" + image +
                ')';
    }
}

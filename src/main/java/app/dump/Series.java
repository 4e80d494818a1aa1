/*
 * Immutable value for a series record. The constructor assigns all six fields, and equals,
 * hashCode and toString each cover those same fields in the same order, so equal field values give
 * equal objects and equal hashes.
 */
package app.dump;

import java.util.List;
import org.jetbrains.annotations.NotNull;
import java.util.Objects;

public final class Series {
    public final long id;
    @NotNull public final String name;
    @NotNull public final String nameEn;
    @NotNull public final String intro;
    @NotNull public final String background;
    /**
     * Raw list stored by reference; equality compares it element by element, in order, through
     * List.equals.
     */
    @NotNull public final List collections;

    public Series(long id, @NotNull String name, @NotNull String nameEn,
                  @NotNull String intro, @NotNull String background, @NotNull List collections) {
        this.id = id;
        this.name = name;
        this.nameEn = nameEn;
        this.intro = intro;
        this.background = background;
        this.collections = collections;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Series)) return false;
        Series other = (Series) o;
        if (this.id != other.id) return false;
        if (!Objects.equals(this.name, other.name)) return false;
        if (!Objects.equals(this.nameEn, other.nameEn)) return false;
        if (!Objects.equals(this.intro, other.intro)) return false;
        if (!Objects.equals(this.background, other.background)) return false;
        if (!Objects.equals(this.collections, other.collections)) return false;
        return true;
    }

    @Override public int hashCode() {
        // Folds the 64-bit id into an int by XORing its upper and lower halves, as Long.hashCode
        // does; for example id 0x100000001 gives 1 ^ 1 = 0.
        int r = (int)(id ^ (id >>> 32));
        r = r * 31 + name.hashCode();
        r = r * 31 + nameEn.hashCode();
        r = r * 31 + intro.hashCode();
        r = r * 31 + background.hashCode();
        r = r * 31 + collections.hashCode();
        return r;
    }

    @Override public String toString() {
        return "Series(id=" + id + ", name=" + name + ", nameEn=" + nameEn + ", intro=" + intro + ", background=" + background + ", collections=" + collections + ")";
    }
}

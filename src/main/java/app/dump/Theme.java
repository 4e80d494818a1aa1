/*
 * Immutable value for a theme with an id and three text fields; equals compares all four, and
 * hashCode mixes the same four so it stays consistent with equals.
 */
package app.dump;

import org.jetbrains.annotations.NotNull;
import java.util.Objects;

public final class Theme {
    public final long id;
    @NotNull public final String name;
    @NotNull public final String nameEn;
    @NotNull public final String intro;

    public Theme(long id, @NotNull String name, @NotNull String nameEn, @NotNull String intro) {
        this.id = id;
        this.name = name;
        this.nameEn = nameEn;
        this.intro = intro;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Theme)) return false;
        Theme other = (Theme) o;
        if (this.id != other.id) return false;
        if (!Objects.equals(this.name, other.name)) return false;
        if (!Objects.equals(this.nameEn, other.nameEn)) return false;
        if (!Objects.equals(this.intro, other.intro)) return false;
        return true;
    }

    @Override public int hashCode() {
        // The id's high and low 32-bit halves are XORed before the string hashes are folded in
        // with the factor 31; for example id 5 starts the result at 5.
        int r = (int)(id ^ (id >>> 32));
        r = r * 31 + name.hashCode();
        r = r * 31 + nameEn.hashCode();
        r = r * 31 + intro.hashCode();
        return r;
    }

    @Override public String toString() {
        return "Theme(id=" + id + ", name=" + name + ", nameEn=" + nameEn + ", intro=" + intro + ")";
    }
}

/*
 * Immutable value pairing a card kind with two nullable scale factors; equals and hashCode handle
 * a null scale consistently with each other.
 */
package app.render;

import app.layout.CardKind;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import java.util.Objects;

public final class Job {
    @NotNull public final CardKind kind;
    @Nullable public final Double scale;
    @Nullable public final Double glassScale;

    public Job(@NotNull CardKind kind, @Nullable Double scale, @Nullable Double glassScale) {
        this.kind = kind;
        this.scale = scale;
        this.glassScale = glassScale;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Job)) return false;
        Job other = (Job) o;
        // kind is compared by reference with !=, not with equals.
        if (this.kind != other.kind) return false;
        if (!Objects.equals(this.scale, other.scale)) return false;
        if (!Objects.equals(this.glassScale, other.glassScale)) return false;
        return true;
    }

    @Override public int hashCode() {
        int r = kind.hashCode();
        // Null hashes to 0, the same as Double 0.0, so a null scale and a 0.0 scale collide in
        // hashing yet stay unequal, because Objects.equals treats them as different.
        r = r * 31 + (scale == null ? 0 : scale.hashCode());
        r = r * 31 + (glassScale == null ? 0 : glassScale.hashCode());
        return r;
    }

    @Override public String toString() {
        return "Job(kind=" + kind + ", scale=" + scale + ", glassScale=" + glassScale + ")";
    }
}

/*
 * Holds the text anchor positions for an info layout as an immutable value: the title, author and
 * exif points plus an info TextSpot and an AvatarSpot. GlassInfoLayout and GlassInfoAtScale carry
 * it as their text field.
 */
package app.layout;

import java.util.Objects;

public final class InfoTextLayout {

    public final PointF title;
    public final TextSpot info;
    public final AvatarSpot avatar;
    public final PointF author;
    public final PointF exif;

    public InfoTextLayout(final PointF title, final TextSpot info, final AvatarSpot avatar,
                          final PointF author, final PointF exif) {
        this.title = title;
        this.info = info;
        this.avatar = avatar;
        this.author = author;
        this.exif = exif;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof InfoTextLayout)) return false;
        final InfoTextLayout other = (InfoTextLayout) o;
        return Objects.equals(title, other.title)
                && Objects.equals(info, other.info)
                && Objects.equals(avatar, other.avatar)
                && Objects.equals(author, other.author)
                && Objects.equals(exif, other.exif);
    }

    @Override
    public int hashCode() {
        // Combines the five field hashes in declared order with 31 * result + next. Each field has
        // hashCode called on it directly, so all must be non-null, while equals accepts nulls
        // through Objects.equals.
        int result = title.hashCode();
        result = 31 * result + info.hashCode();
        result = 31 * result + avatar.hashCode();
        result = 31 * result + author.hashCode();
        result = 31 * result + exif.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "InfoTextLayout(" +
                "title=" + title +
                ", info=" + info +
                ", avatar=" + avatar +
                ", author=" + author +
                ", exif=" + exif +
                ')';
    }
}

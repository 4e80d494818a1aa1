/*
 * Holds seven text anchor positions for a frame as an immutable value: the title, author,
 * location, camera and lens points, plus an info TextSpot and an AvatarSpot. The constructor sets
 * each public final field once. equals, hashCode and toString all walk the fields in the same
 * declared order, so two layouts built from equal parts compare equal and hash alike.
 */
package app.layout;

import java.util.Objects;

public final class FrameTextLayout {

    public final PointF title;
    public final TextSpot info;
    public final AvatarSpot avatar;
    public final PointF author;
    public final PointF location;
    public final PointF camera;
    public final PointF lens;

    public FrameTextLayout(final PointF title,
                           final TextSpot info,
                           final AvatarSpot avatar,
                           final PointF author,
                           final PointF location,
                           final PointF camera,
                           final PointF lens) {
        this.title = title;
        this.info = info;
        this.avatar = avatar;
        this.author = author;
        this.location = location;
        this.camera = camera;
        this.lens = lens;
    }

    /**
     * Compares all seven fields through Objects.equals. Keep this list in step with hashCode
     * and toString when adding a field.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof FrameTextLayout)) return false;
        final FrameTextLayout other = (FrameTextLayout) o;
        return Objects.equals(title, other.title)
                && Objects.equals(info, other.info)
                && Objects.equals(avatar, other.avatar)
                && Objects.equals(author, other.author)
                && Objects.equals(location, other.location)
                && Objects.equals(camera, other.camera)
                && Objects.equals(lens, other.lens);
    }

    @Override
    public int hashCode() {
        // Folds the field hashes in declared order as result = 31 * result + next, letting int
        // overflow wrap; with title hash 1 and info hash 2 the first step gives 31 * 1 + 2 = 33.
        // Unlike equals, this calls hashCode on every field directly, so all seven must be
        // non-null before hashing.
        int result = title.hashCode();
        result = 31 * result + info.hashCode();
        result = 31 * result + avatar.hashCode();
        result = 31 * result + author.hashCode();
        result = 31 * result + location.hashCode();
        result = 31 * result + camera.hashCode();
        result = 31 * result + lens.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "FrameTextLayout(" +
                "title=" + title +
                ", info=" + info +
                ", avatar=" + avatar +
                ", author=" + author +
                ", location=" + location +
                ", camera=" + camera +
                ", lens=" + lens +
                ')';
    }
}

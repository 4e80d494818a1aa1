/*
 * Immutable value made of an id, a date string, a vertical flag, a collection id and twenty
 * further string fields. Every field is final and set once by the constructor, so changing any
 * value means building a new instance, and withDate does this for the date alone. equals, hashCode
 * and toString each walk all twenty-four fields in declaration order, keeping equality and hashing
 * consistent. Two instances that differ in even one field, date included, are unequal.
 */
package app.dump;

import org.jetbrains.annotations.NotNull;
import java.util.Objects;

/**
 * 壁纸。需要不同 date 的副本时用 withDate(w, d)。
 */
public final class Wallpaper {
    public final long id;
    @NotNull public final String date;
    @NotNull public final String url;
    @NotNull public final String thumb;
    @NotNull public final String preview;
    public final boolean vertical;
    @NotNull public final String avatar;
    @NotNull public final String depthUrl;
    @NotNull public final String title;
    @NotNull public final String info;
    @NotNull public final String author;
    @NotNull public final String userCity;
    @NotNull public final String aperture;
    @NotNull public final String shutter;
    @NotNull public final String iso;
    @NotNull public final String camera;
    @NotNull public final String lens;
    @NotNull public final String location;
    @NotNull public final String personTitle;
    @NotNull public final String social1;
    @NotNull public final String social2;
    @NotNull public final String social3;
    public final long collectionId;
    @NotNull public final String assetPath;

    public Wallpaper(long id, @NotNull String date, @NotNull String url, @NotNull String thumb,
                     @NotNull String preview, boolean vertical, @NotNull String avatar, @NotNull String depthUrl,
                     @NotNull String title, @NotNull String info, @NotNull String author, @NotNull String userCity,
                     @NotNull String aperture, @NotNull String shutter, @NotNull String iso, @NotNull String camera,
                     @NotNull String lens, @NotNull String location, @NotNull String personTitle,
                     @NotNull String social1, @NotNull String social2, @NotNull String social3,
                     long collectionId, @NotNull String assetPath) {
        // Stores each argument as given; the @NotNull annotations make no runtime check here, so a
        // null string is only noticed later, for example when hashCode calls a method on it.
        this.id = id;
        this.date = date;
        this.url = url;
        this.thumb = thumb;
        this.preview = preview;
        this.vertical = vertical;
        this.avatar = avatar;
        this.depthUrl = depthUrl;
        this.title = title;
        this.info = info;
        this.author = author;
        this.userCity = userCity;
        this.aperture = aperture;
        this.shutter = shutter;
        this.iso = iso;
        this.camera = camera;
        this.lens = lens;
        this.location = location;
        this.personTitle = personTitle;
        this.social1 = social1;
        this.social2 = social2;
        this.social3 = social3;
        this.collectionId = collectionId;
        this.assetPath = assetPath;
    }

    /**
     * Copies every field of w into a new instance except date, which is replaced. The argument
     * order must match the constructor's parameter order exactly, because many neighbouring
     * parameters share the String type and a swap would still compile. A null w fails with
     * NullPointerException on the first field read, and w itself is left unchanged.
     */
    public static Wallpaper withDate(Wallpaper w, @NotNull String date) {
        return new Wallpaper(
                w.id, date, w.url, w.thumb, w.preview, w.vertical, w.avatar, w.depthUrl,
                w.title, w.info, w.author, w.userCity, w.aperture, w.shutter, w.iso, w.camera,
                w.lens, w.location, w.personTitle, w.social1, w.social2, w.social3, w.collectionId, w.assetPath);
    }

    /**
     * Compares fields in declaration order and returns false at the first mismatch; primitives use
     * !=, strings use Objects.equals. Two copies made by withDate from the same wallpaper with
     * different dates are therefore unequal.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Wallpaper)) return false;
        Wallpaper other = (Wallpaper) o;
        if (this.id != other.id) return false;
        if (!Objects.equals(this.date, other.date)) return false;
        if (!Objects.equals(this.url, other.url)) return false;
        if (!Objects.equals(this.thumb, other.thumb)) return false;
        if (!Objects.equals(this.preview, other.preview)) return false;
        if (this.vertical != other.vertical) return false;
        if (!Objects.equals(this.avatar, other.avatar)) return false;
        if (!Objects.equals(this.depthUrl, other.depthUrl)) return false;
        if (!Objects.equals(this.title, other.title)) return false;
        if (!Objects.equals(this.info, other.info)) return false;
        if (!Objects.equals(this.author, other.author)) return false;
        if (!Objects.equals(this.userCity, other.userCity)) return false;
        if (!Objects.equals(this.aperture, other.aperture)) return false;
        if (!Objects.equals(this.shutter, other.shutter)) return false;
        if (!Objects.equals(this.iso, other.iso)) return false;
        if (!Objects.equals(this.camera, other.camera)) return false;
        if (!Objects.equals(this.lens, other.lens)) return false;
        if (!Objects.equals(this.location, other.location)) return false;
        if (!Objects.equals(this.personTitle, other.personTitle)) return false;
        if (!Objects.equals(this.social1, other.social1)) return false;
        if (!Objects.equals(this.social2, other.social2)) return false;
        if (!Objects.equals(this.social3, other.social3)) return false;
        if (this.collectionId != other.collectionId) return false;
        if (!Objects.equals(this.assetPath, other.assetPath)) return false;
        return true;
    }

    @Override public int hashCode() {
        // Starts from the id folded to 32 bits by XORing its halves, then for each further field
        // multiplies by 31 and adds that field's hash, so the order of the steps affects the
        // result.
        int r = (int)(id ^ (id >>> 32));
        r = r * 31 + date.hashCode();
        r = r * 31 + url.hashCode();
        r = r * 31 + thumb.hashCode();
        r = r * 31 + preview.hashCode();
        // The boolean contributes 1231 for true and 1237 for false, the same values
        // Boolean.hashCode returns.
        r = r * 31 + (vertical ? 1231 : 1237);
        r = r * 31 + avatar.hashCode();
        r = r * 31 + depthUrl.hashCode();
        r = r * 31 + title.hashCode();
        r = r * 31 + info.hashCode();
        r = r * 31 + author.hashCode();
        r = r * 31 + userCity.hashCode();
        r = r * 31 + aperture.hashCode();
        r = r * 31 + shutter.hashCode();
        r = r * 31 + iso.hashCode();
        r = r * 31 + camera.hashCode();
        r = r * 31 + lens.hashCode();
        r = r * 31 + location.hashCode();
        r = r * 31 + personTitle.hashCode();
        r = r * 31 + social1.hashCode();
        r = r * 31 + social2.hashCode();
        r = r * 31 + social3.hashCode();
        // collectionId is folded the same way as id; for example collectionId 7 adds 7, since its
        // upper half is zero.
        r = r * 31 + (int)(collectionId ^ (collectionId >>> 32));
        r = r * 31 + assetPath.hashCode();
        return r;
    }

    /**
     * Lists all twenty-four fields as name=value pairs in declaration order; string values are
     * inserted raw, without quotes or escaping.
     */
    @Override public String toString() {
        return "Wallpaper(id=" + id + ", date=" + date + ", url=" + url + ", thumb=" + thumb + ", preview=" + preview + ", vertical=" + vertical + ", avatar=" + avatar + ", depthUrl=" + depthUrl + ", title=" + title + ", info=" + info + ", author=" + author + ", userCity=" + userCity + ", aperture=" + aperture + ", shutter=" + shutter + ", iso=" + iso + ", camera=" + camera + ", lens=" + lens + ", location=" + location + ", personTitle=" + personTitle + ", social1=" + social1 + ", social2=" + social2 + ", social3=" + social3 + ", collectionId=" + collectionId + ", assetPath=" + assetPath + ")";
    }
}

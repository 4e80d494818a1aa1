/*
 * Holds one month's entry as an immutable value. The constructor stores every argument as given,
 * and equals, hashCode and toString all work over the same seven fields, so two instances built
 * from equal arguments compare equal and hash alike.
 */
package app.dump;

import java.util.List;
import org.jetbrains.annotations.NotNull;
import java.util.Objects;

public final class Month {
    @NotNull public final String key;
    public final int year;
    public final int month;
    @NotNull public final String firstDate;
    public final int dayCount;
    @NotNull public final String thumb;
    /**
     * Raw list kept by reference, not copied, so later changes to the caller's list show in this
     * object and alter its equals and hashCode results.
     */
    @NotNull public final List days;

    public Month(@NotNull String key, int year, int month, @NotNull String firstDate,
                 int dayCount, @NotNull String thumb, @NotNull List days) {
        this.key = key;
        this.year = year;
        this.month = month;
        this.firstDate = firstDate;
        this.dayCount = dayCount;
        this.thumb = thumb;
        this.days = days;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Month)) return false;
        Month other = (Month) o;
        if (!Objects.equals(this.key, other.key)) return false;
        if (this.year != other.year) return false;
        if (this.month != other.month) return false;
        if (!Objects.equals(this.firstDate, other.firstDate)) return false;
        if (this.dayCount != other.dayCount) return false;
        if (!Objects.equals(this.thumb, other.thumb)) return false;
        if (!Objects.equals(this.days, other.days)) return false;
        return true;
    }

    @Override public int hashCode() {
        // Seeds with the key's hash, then folds each further field in by multiplying by 31 and
        // adding; int fields are added directly, e.g. year 2024 adds 2024 at its step.
        int r = key.hashCode();
        r = r * 31 + year;
        r = r * 31 + month;
        r = r * 31 + firstDate.hashCode();
        r = r * 31 + dayCount;
        r = r * 31 + thumb.hashCode();
        r = r * 31 + days.hashCode();
        return r;
    }

    @Override public String toString() {
        return "Month(key=" + key + ", year=" + year + ", month=" + month + ", firstDate=" + firstDate + ", dayCount=" + dayCount + ", thumb=" + thumb + ", days=" + days + ")";
    }
}

/*
 * Optional minimum and maximum rating bounds for a reviews query. A null field means that bound is
 * not set. Both are written with addOptional, min before max, so the archive records whether each
 * one is present.
 */
package ru.yandex.maps.mapkit.reviews;

import ru.yandex.maps.mapkit.internals.Archive;
import ru.yandex.maps.mapkit.internals.Serializable;

public final class Filters extends Serializable {
    public static final Creator<Filters> CREATOR = new Creator<>(Filters.class);

    private Float minRating;
    private Float maxRating;

    public void setMinRating(Float aMinRating) {
        minRating = aMinRating;
    }

    public Float getMinRating() {
        return minRating;
    }

    public void setMaxRating(Float aMaxRating) {
        maxRating = aMaxRating;
    }

    public Float getMaxRating() {
        return maxRating;
    }

    /**
     * Assigning the return values lets a reading archive fill the fields. Keep min before max to
     * match the layout.
     */
    @Override
    public void serialize(Archive aArchive) {
        Filters self = this;
        self.minRating = aArchive.<Float>addOptional(self.minRating);
        self.maxRating = aArchive.<Float>addOptional(self.maxRating);
    }
}

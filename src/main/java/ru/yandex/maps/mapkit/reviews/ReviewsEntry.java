/*
 * Review feed entry that adds a business id and optional text, rating, vote counts, the user's
 * vote, moderation status and rating range to the base entry. serialize writes the base fields
 * first and then these in a fixed order. That order, not the field declaration order, is the byte
 * layout.
 */
package ru.yandex.maps.mapkit.reviews;

import ru.yandex.maps.FeedEntry;
import ru.yandex.maps.mapkit.internals.Archive;
import ru.yandex.maps.mapkit.internals.JniHelpers;

public final class ReviewsEntry extends FeedEntry {
    /**
     * NONE is a real constant, separate from a null userVote, which serialize writes as absent.
     */
    public enum Vote {
        NONE,
        POSITIVE,
        NEGATIVE
    }

    public enum Status {
        NONE,
        NEW_REVIEW,
        IN_PROGRESS,
        ACCEPTED,
        DECLINED
    }

    /**
     * businessId is the only required value here. Its setter checks for null, and serialize writes
     * it with the non-optional add.
     */
    private String businessId;
    private String description;
    private String snippet;
    private Float rating;
    private Integer positive;
    private Integer negative;
    private Vote userVote;
    private Status status;
    /**
     * worstRating and bestRating have no accessors in this class, so they change only when an
     * archive fills them in serialize.
     */
    private Float worstRating;
    private Float bestRating;

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String aBusinessId) {
        JniHelpers.checkNotNull(aBusinessId);
        businessId = aBusinessId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String aDescription) {
        description = aDescription;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String aSnippet) {
        snippet = aSnippet;
    }

    public Float getRating() {
        return rating;
    }

    public void setRating(Float aRating) {
        rating = aRating;
    }

    public Integer getPositive() {
        return positive;
    }

    public void setPositive(Integer aPositive) {
        positive = aPositive;
    }

    public Integer getNegative() {
        return negative;
    }

    public void setNegative(Integer aNegative) {
        negative = aNegative;
    }

    public Vote getUserVote() {
        return userVote;
    }

    public void setUserVote(Vote aUserVote) {
        userVote = aUserVote;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status aStatus) {
        status = aStatus;
    }

    /**
     * Status is written last, after the rating range, even though it is declared earlier. Moving
     * any call changes the layout, so bytes already written would be read into the wrong fields.
     */
    @Override
    public void serialize(Archive aArchive) {
        super.serialize(aArchive);
        ReviewsEntry self = this;
        self.businessId = aArchive.add(self.businessId);
        self.description = aArchive.<String>addOptional(self.description);
        self.snippet = aArchive.<String>addOptional(self.snippet);
        self.rating = aArchive.<Float>addOptional(self.rating);
        self.positive = aArchive.<Integer>addOptional(self.positive);
        self.negative = aArchive.<Integer>addOptional(self.negative);
        self.userVote = aArchive.<Vote>addOptionalEnum(self.userVote, Vote.class);
        self.worstRating = aArchive.<Float>addOptional(self.worstRating);
        self.bestRating = aArchive.<Float>addOptional(self.bestRating);
        self.status = aArchive.<Status>addOptionalEnum(self.status, Status.class);
    }
}

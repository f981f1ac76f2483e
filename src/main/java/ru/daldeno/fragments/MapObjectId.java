/*
 * Identifies one map marker by id and kind (self, item, quest, mini quest, finish or cluster). It
 * also holds a favourite flag, a cluster's item count, a position index and an extra string.
 * Factory methods fix the kind, and the is-methods test it. Two instances are equal when id, kind,
 * index and extra string match; the favourite flag and item count play no part.
 */
package ru.daldeno.fragments;

import android.text.TextUtils;

public final class MapObjectId {
    int mId;
    int mType;
    boolean mFavorite;
    int mItemCount;
    int mIndex;
    public int getIndex() {
        return mIndex;
    }
    public void setIndex(int value) {
        mIndex = value;
    }

    public int getId() {
        return mId;
    }

    public int getType() {
        return mType;
    }

    public int getItemCount() {
        return mItemCount;
    }

    public boolean isFavorite() {
        return mFavorite;
    }

    private String mAdditional;

    public MapObjectId(int id, int type, boolean isFav, int itemCount, String set) {
        mId = id;
        mType = type;
        mFavorite = isFav;
        mItemCount = itemCount;
        mAdditional = set;
    }

    /**
     * Used by the factories; it leaves the extra string null and the index 0.
     */
    private MapObjectId(int id, int type, int itemCount) {
        mId = id;
        mType = type;
        mFavorite = false;
        mItemCount = itemCount;
    }

    /**
     * TextUtils.equals treats two null extra strings as equal, so factory-built ids match on id,
     * kind and index alone.
     */
    public boolean equals(Object otherObj) {
        return (mId == ((MapObjectId) otherObj).mId &&
                mType == ((MapObjectId) otherObj).mType &&
                mIndex == ((MapObjectId) otherObj).mIndex &&
                TextUtils.equals(mAdditional, ((MapObjectId) otherObj).mAdditional));
    }

    /**
     * Addition binds tighter than the shift, so this is mId << (mType + 4); for example, id 3 of
     * kind 1 gives 3 << 5 = 96. Equal objects share id and kind, so they always hash alike.
     */
    public int hashCode() {
        return mId << mType + 4;
    }

    public boolean isItem() {
        return mType == TYPE_ITEM;
    }

    public boolean isCluster() {
        return mType == TYPE_CLUSTER;
    }

    public boolean isItem(int id) {
        return isItem() && mId == id;
    }

    public boolean isQuest() {
        return mType == TYPE_QUEST || mType == TYPE_MINI_QUEST;
    }

    public boolean isQuestExact() {
        return mType == TYPE_QUEST;
    }

    public boolean isMiniQuest() {
        return mType == TYPE_MINI_QUEST;
    }

    public boolean isQuest(int id) {
        return isQuest() && mId == id;
    }

    public boolean isFinish() {
        return mType == TYPE_FINISH;
    }

    public boolean isSelf() {
        return mType == TYPE_SELF;
    }

    /**
     * Only this factory sets the favourite flag.
     */
    public static MapObjectId favItem(int id) {
        return new MapObjectId(id, TYPE_ITEM, true, 0, null);
    }

    public static MapObjectId item(int id) {
        return new MapObjectId(id, TYPE_ITEM, 0);
    }

    public static MapObjectId self() {
        return new MapObjectId(-1, TYPE_SELF, 0);
    }

    public static MapObjectId quest(int id) {
        return new MapObjectId(id, TYPE_QUEST, 0);
    }

    public static MapObjectId cluster(int id, int itemCount) {
        return new MapObjectId(id, TYPE_CLUSTER, itemCount);
    }

    public String toString() {
        return "(" + mId + "," + mType + ")";
    }

    public static int TYPE_SELF = 0;
    private final static int TYPE_ITEM = 1;
    private final static int TYPE_QUEST = 2;
    private final static int TYPE_MINI_QUEST = 3;
    private final static int TYPE_FINISH = 4;
    public static int TYPE_CLUSTER = 5;
}

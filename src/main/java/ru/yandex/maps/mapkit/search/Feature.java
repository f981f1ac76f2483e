/*
 * Models one search-result feature: a required id, an optional name and aref, and a value of one
 * of three FeatureValue kinds. The three kinds are a single boolean, a list of strings, or a list
 * of enum entries that each carry an id and a name. Every class here exposes a CREATOR built from
 * its own class. Each implements serialize by handing its fields to the Archive in a fixed order
 * and storing back what the archive returns. Setters for required fields pass their argument to
 * JniHelpers.checkNotNull before storing it.
 */
package ru.yandex.maps.mapkit.search;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.maps.mapkit.internals.Archive;
import ru.yandex.maps.mapkit.internals.JniHelpers;
import ru.yandex.maps.mapkit.internals.Serializable;

public final class Feature extends Serializable {

    public static final Serializable.Creator<Feature> CREATOR = new Serializable.Creator<Feature>(Feature.class);

    /**
     * Base class for possible feature values.
     */
    public static abstract class FeatureValue extends Serializable {
    }

    // Implementation of the boolean value of a feature.
    public static final class BooleanValue extends FeatureValue {

        public static final Serializable.Creator<BooleanValue> CREATOR = new Serializable.Creator<BooleanValue>(BooleanValue.class);

        public BooleanValue() {
        }

        public BooleanValue(boolean aValue) {
            value = aValue;
        }

        public boolean getValue() {
            return value;
        }

        public void setValue(boolean aValue) {
            value = aValue;
        }

        @Override
        public void serialize(Archive aArchive) {
            // Reassigned from the archive's return value, so the stored flag is whatever the
            // archive yields for it.
            value = aArchive.add(value);
        }

        private boolean value;

    }

    // Implementation of the string values of a feature.
    public static final class StringValues extends FeatureValue {

        public static final Serializable.Creator<StringValues> CREATOR = new Serializable.Creator<StringValues>(StringValues.class);

        public StringValues() {
        }

        public StringValues(List<String> aValues) {
            // Copies the caller's elements into this object's own list, so later changes to
            // aValues don't reach it; a null aValues makes ArrayList.addAll throw
            // NullPointerException.
            values.addAll(aValues);
        }

        public ArrayList<String> getValues() {
            // Returns the live internal list, not a copy, so callers add or remove strings here
            // directly.
            return values;
        }

        @Override
        public void serialize(Archive aArchive) {
            // The final list is passed without reassignment, so the archive works on this same
            // instance.
            aArchive.addListString(values);
        }

        private final ArrayList<String> values = new ArrayList<String>();

    }

    // Implementation of the enum value of a feature.
    public static final class EnumValues extends FeatureValue {

        public static final Serializable.Creator<EnumValues> CREATOR = new Serializable.Creator<EnumValues>(EnumValues.class);

        public EnumValues() {
        }

        public EnumValues(List<EnumValue> aValues) {
            values.addAll(aValues);
        }

        public ArrayList<EnumValue> getValues() {
            return values;
        }

        @Override
        public void serialize(Archive aArchive) {
            aArchive.addList(values, EnumValue.class);
        }

        // Enum value of a feature.
        public static final class EnumValue extends Serializable {

            public static final Serializable.Creator<EnumValue> CREATOR = new Serializable.Creator<EnumValue>(EnumValue.class);

            public EnumValue() {
            }

            public EnumValue(String aValueId, String aName) {
                setValueId(aValueId);
                setName(aName);
            }

            public String getValueId() {
                return valueId;
            }

            public void setValueId(String aValueId) {
                JniHelpers.checkNotNull(aValueId);
                valueId = aValueId;
            }

            public String getName() {
                return name;
            }

            public void setName(String aName) {
                JniHelpers.checkNotNull(aName);
                name = aName;
            }

            @Override
            public void serialize(Archive aArchive) {
                // valueId goes before name; both are required and use plain add, unlike Feature's
                // optional name.
                valueId = aArchive.add(valueId);
                name = aArchive.add(name);
            }

            private String valueId;

            private String name;

        }

        private final ArrayList<EnumValue> values = new ArrayList<EnumValue>();

    }

    public Feature() {
    }

    public Feature(String aId, FeatureValue aValue) {
        setId(aId);
        setValue(aValue);
    }

    /**
     * setName does no null check, so a null aName is accepted and kept as an absent name.
     */
    public Feature(String aId, String aName, FeatureValue aValue) {
        setId(aId);
        setName(aName);
        setValue(aValue);
    }

    // Id of the feature.
    public String getId() {
        return id;
    }

    // Id of the feature.
    public void setId(String aId) {
        JniHelpers.checkNotNull(aId);
        id = aId;
    }

    // Name of the feature.
    public String getName() {
        return name;
    }

    // Name of the feature.
    public void setName(String aName) {
        // Null means the optional name is absent; it is recorded through addOptional.
        name = aName;
    }

    // Value of the feature.
    public FeatureValue getValue() {
        return value;
    }

    // Value of the feature.
    public void setValue(FeatureValue aValue) {
        JniHelpers.checkNotNull(aValue);
        value = aValue;
    }

    // Optional field.
    public String getAref() {
        return aref;
    }

    // Optional field.
    public void setAref(String aAref) {
        aref = aAref;
    }

    @Override
    public void serialize(Archive aArchive) {
        // The order is id, name, value, aref. id uses plain add while name and aref use
        // addOptional, matching which setters check for null.
        id = aArchive.add(id);
        name = aArchive.addOptional(name);
        // The archive is given exactly BooleanValue, StringValues and EnumValues as the possible
        // kinds of value, so any other FeatureValue subclass is not among them.
        value = aArchive.addVariant(value, BooleanValue.class, StringValues.class, EnumValues.class);
        aref = aArchive.addOptional(aref);
    }

    private String id;

    private String name;

    private FeatureValue value;

    private String aref;

}

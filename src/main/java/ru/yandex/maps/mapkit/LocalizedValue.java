/*
 * A text and a float value held together as one Serializable pair.
 */
package ru.yandex.maps.mapkit;

import ru.yandex.maps.mapkit.internals.Archive;
import ru.yandex.maps.mapkit.internals.JniHelpers;
import ru.yandex.maps.mapkit.internals.Serializable;

public final class LocalizedValue extends Serializable {

    public static final Creator<LocalizedValue> CREATOR = new Creator<LocalizedValue>(LocalizedValue.class);

    private String text;

    private float value;

    public String getText() {
        return text;
    }

    public void setText(String aText) {
        JniHelpers.checkNotNull(aText);
        text = aText;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float aValue) {
        value = aValue;
    }

    @Override
    public void serialize(Archive aArchive) {
        // Each field goes to the archive and is replaced by what it returns, always value first
        // and then text. Keep this sequence fixed, since the archive sees the fields in this
        // order.
        value = aArchive.add(value);
        text = aArchive.add(text);
    }
}

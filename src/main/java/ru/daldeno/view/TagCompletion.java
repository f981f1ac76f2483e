/*
 * A serializable token holding one tag's text; toString returns that text, so string conversions
 * show the bare tag.
 */
package ru.daldeno.view;

import java.io.Serializable;

public class TagCompletion  implements Serializable {
    private String tagText;
    public TagCompletion(String text) {
        tagText = text;
    }
    public String getTagText() {
        return tagText;
    }
    @Override
    public String toString() {
        return tagText;
    }
}

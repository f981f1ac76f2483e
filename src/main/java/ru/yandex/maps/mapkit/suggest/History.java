/*
 * Declares a disposable store of strings: add takes one, getAll and getMatched return lists of
 * strings, and clear takes nothing.
 */
package ru.yandex.maps.mapkit.suggest;

import java.util.List;

import ru.yandex.maps.mapkit.Disposable;

public interface History extends Disposable
{
    public void add(final String aText);
    public List<String> getAll();
    public List<String> getMatched(final String aText);
    public void clear();
}

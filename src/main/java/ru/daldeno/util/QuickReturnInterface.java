/*
 * Declares one getter through which an implementer exposes its PagerSlidingTabStrip.
 */
package ru.daldeno.util;

import com.astuetz.PagerSlidingTabStrip;

public interface QuickReturnInterface {
    public PagerSlidingTabStrip getTabs();
}

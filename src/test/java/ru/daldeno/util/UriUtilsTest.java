package ru.daldeno.util;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UriUtilsTest {

    @Test
    public void itemFeedUriCarriesTheRegionThatDataServiceReadsBack() {
        Uri uri = UriUtils.itemfeed().lat(55.75).lon(37.61).range(0.01).reload().build();

        UriUtils read = new UriUtils(uri);
        assertEquals(55.75, read.lat(), 0);
        assertEquals(37.61, read.lon(), 0);
        assertEquals("true", UriUtils.reload(uri).getQueryParameter("reload"));
    }
}

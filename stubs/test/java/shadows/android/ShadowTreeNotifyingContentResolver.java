package shadows.android;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import java.lang.reflect.Field;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Stands in for one rule of Android's ContentService that Robolectric's ContentResolver leaves out: a change
 * notified at a URI also reaches the observers of the URIs below it, as on a device (a change at
 * content://a/posts reaches a cursor watching content://a/posts/7/comments). Robolectric only notifies the
 * observers at the URI and above it.
 */
@Implements(ContentResolver.class)
public class ShadowTreeNotifyingContentResolver extends ShadowContentResolver {

    @Implementation
    @Override
    protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
        super.notifyChange(uri, observer, flags);
        String above = uri.getPath() + "/";
        for (Object entry : entries()) {
            Uri at = (Uri) field(entry, "uri");
            ContentObserver o = (ContentObserver) field(entry, "observer");
            if (o != observer && at.getPath() != null && at.getPath().startsWith(above)
                    && String.valueOf(at.getAuthority()).equals(uri.getAuthority())) {
                o.dispatchChange(false, uri);
            }
        }
    }

    private static List<?> entries() {
        try {
            Field f = ShadowContentResolver.class.getDeclaredField("contentObservers");
            f.setAccessible(true);
            return (List<?>) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object field(Object entry, String name) {
        try {
            Field f = entry.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(entry);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

// Stand-in for the map SDK's ru.yandex.maps.mapkit.internals.ImageDescriptorStream: an image descriptor decoded from a stream.
package ru.yandex.maps.mapkit.internals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

abstract class ImageDescriptorStream extends ImageDescriptorInternal {
    protected ImageDescriptorStream() {}

    protected abstract InputStream open() throws IOException;

    @Override
    protected Bitmap load() {
        try (InputStream in = open()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            throw new RuntimeException("Cannot read image", e);
        }
    }
}

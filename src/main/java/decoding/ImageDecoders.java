/*
 * Non-instantiable holder for the ImageDecoder interface. A decoder receives both the source URI
 * and its open stream, and may throw IOException.
 */
package decoding;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Image decoders: each turns the stream read from a URI into an image.
 */
public final class ImageDecoders {

    private ImageDecoders() {
    }

    public interface ImageDecoder {
        Object decode(Uri uri, InputStream inputStream) throws IOException;
    }
}

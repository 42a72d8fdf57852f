/*
 * Wraps another decoder and passes its decoded result through a list of transformations before
 * returning it.
 */
package decode;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import decoding.ImageDecoders;

/**
 * A decoder that applies a list of transformations to what the wrapped decoder returns.
 */
public final class TransformingDecoder implements ImageDecoders.ImageDecoder {

    private final ImageDecoders.ImageDecoder decoder;
    private final List transformations;

    public TransformingDecoder(ImageDecoders.ImageDecoder decoder, List transformations) {
        this.decoder = decoder;
        this.transformations = transformations;
    }

    @Override
    public Transformable decode(Uri uri, InputStream inputStream) throws IOException {
        // The wrapped decoder's result must be a Transformable, or the cast throws
        // ClassCastException.
        Transformable result = (Transformable) decoder.decode(uri, inputStream);
        // A null or empty list returns the wrapped result unchanged.
        if (transformations != null && !transformations.isEmpty()) {
            result = (Transformable) result.transform(transformations);
        }
        return result;
    }
}

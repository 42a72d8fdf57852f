package app.serialize;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import q8.d_2;
import r8.a_2;

/**
 * Serializes objects.
 */
public class Serializer {

    private final Map encoders;
    private final d_2 fallbackEncoder;
    private final Map cache;

    Serializer(Map encoders, Map cache, d_2 fallbackEncoder) {
        this.encoders = encoders;
        this.cache = cache;
        this.fallbackEncoder = fallbackEncoder;
    }

    public static Builder2 builder() {
        return new Builder2();
    }

    /**
     * Serializes an object to the given output stream.
     */
    public void serialize(Object object, OutputStream os) throws IOException {
        new SerializationContext(os, encoders, cache, fallbackEncoder).encode(object);
    }

    public byte[] serializeToBytes(Object object) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // If an IOException occurs, the bytes written up to that point are returned instead of an
        // error.
        try {
            serialize(object, baos);
        } catch (IOException ignore) {}
        return baos.toByteArray();
    }

    /**
     * Builds {@link Serializer} instances.
     */
    public static final class Builder2 implements r8.b_2 {

        // Default fallback: fails for any type without a registered encoder.
        private static final d_2 throwingEncoder =
                (value, context) -> {
            throw new q8.b_2("Couldn't find encoder for type "
                    + value.getClass().getCanonicalName());
        };

        private final Map encoders = new HashMap();
        private final Map resolvedEncoders = new HashMap();

        private d_2 fallbackEncoder = throwingEncoder;

        /**
         * Sets the encoder registered for a given type.
         * Clears any cached, resolved encoder for the type.
         */
        @Override
        public Builder2 a(Class type, d_2 encoder) {
            encoders.put(type, encoder);
            // Drops the resolved entry for this type so the newly set encoder is the one used in
            // later builds.
            resolvedEncoders.remove(type);
            return this;
        }

        /**
         * Builds a new {@link Serializer} instance.
         */
        public Serializer build() {
            // Copies both maps so later a(...) calls on this builder leave an already built
            // Serializer unchanged.
            return new Serializer(new HashMap(encoders),
                    new HashMap(resolvedEncoders), fallbackEncoder);
        }

        public Builder2 configure(a_2 configurer) {
            // Hands this builder to the configurer and returns it for chaining.
            configurer.a(this);
            return this;
        }

    }
}

/*
 * Encodes objects into an output stream or a byte array by passing each object, together with a
 * type-to-encoder map, a cache map and a fallback function, to a new EncodingWriter. The nested
 * Builder collects registrations directly or through modules. build copies both maps, so
 * registering more types later leaves an already built Encoder unchanged.
 */
package codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import config.EncoderModule;
import config.EncoderRegistry;
import encoding.EncoderFunction;
import encoding.EncodingException;

public class Encoder {

    private final Map encoders;

    private final Map cachedEncoders;

    /**
     * The writer uses this for objects with no registered encoder; by default it throws
     * EncodingException naming the object's class.
     */
    private final EncoderFunction fallbackEncoder;

    Encoder(Map encoders,
            Map cachedEncoders,
            EncoderFunction fallbackEncoder) {

        this.encoders = encoders;
        this.cachedEncoders = cachedEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    public static Encoder.Builder builder() {
        return new Encoder.Builder();
    }

    /**
     * Creates a fresh writer on every call, so no writer state carries over from one call to the
     * next.
     */
    public void writeTo(Object object, OutputStream outStream)
            throws IOException {

        new EncodingWriter(
                outStream,
                encoders,
                cachedEncoders,
                fallbackEncoder)
                .write(object);
    }

    /**
     * Any IOException from writeTo is swallowed, so the returned array holds whatever bytes were
     * written before the failure, possibly none.
     */
    public byte[] toBytes(Object object) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            writeTo(object, out);
        } catch (IOException ignored) {

        }

        return out.toByteArray();
    }

    public static final class Builder implements EncoderRegistry {

        private static final EncoderFunction DEFAULT_FALLBACK =
                (object, outputStream) -> {
                    throw new EncodingException(
                            "Couldn't find encoder for type " + object.getClass()
                                    .getCanonicalName());
                };

        private final Map encoders = new HashMap<>();

        private final Map cache = new HashMap<>();

        private EncoderFunction fallbackEncoder = DEFAULT_FALLBACK;

        public Encoder build() {
            return new Encoder(
                    new HashMap<>(encoders),
                    new HashMap<>(cache),
                    fallbackEncoder);
        }

        public Builder apply(EncoderModule module) {
            module.configure(this);
            return this;
        }

        /**
         * Registering a type again replaces its encoder. Its cache entry is removed, so the cache
         * holds nothing left over from an earlier registration.
         */
        @Override
        public Encoder.Builder register(Class type,
                                        EncoderFunction encoder) {
            encoders.put(type, encoder);
            cache.remove(type);
            return this;
        }

    }
}

package app.serialization;

import kotlinx.serialization.encoding.Encoder;

/**
 * A serializer that writes an object to an {@link Encoder}.
 */
public interface Serializer {
    /**
     * value arrives as Object, so implementations cast it to the type they write.
     */
    void serialize(Encoder encoder, Object value);
}

package app.serialization;

import kotlinx.serialization.encoding.Decoder;

/**
 * A deserializer that reads an object from a {@link Decoder}.
 */
public interface Deserializer {
    /**
     * The result is typed Object, so callers cast it to the type they expect.
     */
    Object deserialize(Decoder decoder);
}

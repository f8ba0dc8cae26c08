/*
 * Holds image url items under Buffer's rules, adding no behaviour of its own.
 */
package buffer;

/**
 * A buffer of image urls.
 */
public class UrlBuffer extends Buffer {

    public UrlBuffer(int minimum, int refillLevel, int capacity) {
        super(minimum, refillLevel, capacity);
    }
}

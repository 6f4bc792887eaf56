/*
 * Stand-in for the app's backend: the picture served for default avatars and notice icons.
 */
package server;

import java.util.Base64;

final class Placeholder {

    /** A 1x1 PNG. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private Placeholder() {
    }
}

/*
 * An Encoder that does nothing: encode writes nothing to the stream and always returns false, and
 * getId returns an empty id.
 */
package unnamed;

import java.io.OutputStream;

public class EmptyEncoder implements Encoder {
    public static final EmptyEncoder INSTANCE = new EmptyEncoder();

    public static Encoder getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean encode(Object data, OutputStream os) {
        return false;
    }

    @Override
    public String getId() {
        return "";
    }
}

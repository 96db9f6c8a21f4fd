// Stand-in for the runtime of a string-protection tool (outside code, not to be had here).
// No working decoder: it hands back the data bytes as UTF-8 text; the key is unused.
package stringprotect.runtime.decoder;

import java.nio.charset.StandardCharsets;

public final class StringDecoder {

    public static String decode(byte[] data, byte[] key) {
        return new String(data, StandardCharsets.UTF_8);
    }
}

package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** Kotlin's Charsets, as the code names it. */
public final class Charsets {
    public static final Charset UTF_8 = StandardCharsets.UTF_8;
}

package unnamed;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import kotlin.jvm.functions.Function1;

/** A relay as a bunker:// query parameter. */
public final class ElementTransform implements Function1<Object, CharSequence> {
    public ElementTransform(int mode) {
    }

    @Override
    public CharSequence invoke(Object relay) {
        return "relay=" + URLEncoder.encode((String) relay, StandardCharsets.UTF_8);
    }
}

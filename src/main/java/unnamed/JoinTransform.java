package unnamed;

import java.util.List;

import kotlin.jvm.functions.Function1;

/** The joinToString transform that writes a tag (a list of strings) as a JSON array of quoted strings. */
public final class JoinTransform implements Function1<Object, CharSequence> {
    /** kind is R8's id of the merged lambda; 18, the only one the code makes, is this tag writer. */
    public JoinTransform(int kind) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public CharSequence invoke(Object tag) {
        return Lists.joinToString((List<String>) tag, ",", "[", "]", NostrCrypto::jsonQuote, 0);
    }
}

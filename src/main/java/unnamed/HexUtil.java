package unnamed;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.ChaCha20ParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.text.HexExtensionsKt;
import kotlin.text.HexFormat;

/** Lowercase hex (Kotlin's HexFormat) and the plain ChaCha20 stream cipher of the JDK. */
public final class HexUtil {
    public static String toHex(byte[] bytes) {
        return HexExtensionsKt.toHexString(bytes, HexFormat.Companion.getDefault());
    }

    /** Either case; throws IllegalArgumentException on an odd length or a non-hex character. */
    public static byte[] fromHex(String hex) {
        return HexExtensionsKt.hexToByteArray(hex, HexFormat.Companion.getDefault());
    }

    /**
     * ChaCha20 (RFC 8439) with a 32-byte key, a 12-byte nonce and the block counter from 0, from
     * Conscrypt (Android's provider, also Robolectric's), which takes the nonce as an IV and ignores
     * the JDK's ChaCha20ParameterSpec; the JDK's own provider takes only the latter.
     */
    public static byte[] chacha20(byte[] key, byte[] nonce, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("ChaCha20");
            try {
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ChaCha20"), new IvParameterSpec(nonce));
            } catch (GeneralSecurityException e) {
                cipher = Cipher.getInstance("ChaCha20");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ChaCha20"), new ChaCha20ParameterSpec(nonce, 0));
            }
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

/*
 * Turns bytes into a bech32 string (prefix, '1', five-bit data characters, six-character checksum)
 * and back. Both directions regroup bits through convertBits and build or verify the checksum
 * through polymod over the expanded prefix and the data.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

import kotlin.Pair;

/** BIP-173 bech32 (npub, nsec, and the zap's parts). */
public final class Bech32 {
    private static final String ALPHABET = "qpzry9x8gf2tvdw0s3jn54khce6mua7l";
    private static final int[] GENERATOR = {0x3b6a57b2, 0x26508e6d, 0x1ea119fa, 0x3d4233dd, 0x2a1462b3};

    public static String encode(String hrp, byte[] data) {
        // Pads the final group with zero bits, so 32 bytes (256 bits) give 52 five-bit values.
        byte[] values = convertBits(data, data.length, 8, 5, true);
        byte[] checked = new byte[values.length + 6];
        System.arraycopy(values, 0, checked, 0, values.length);
        // Taken over the data plus six zero slots; the xor with 1 makes decode's polymod of the
        // finished string equal 1.
        int mod = polymod(hrp, checked) ^ 1;
        StringBuilder sb = new StringBuilder(hrp).append('1');
        for (int i = 0; i < checked.length; i++) {
            // The six checksum values come from mod, high bits first: the first checksum slot
            // shifts by 25, the last by 0.
            int v = i < values.length ? values[i] : (mod >>> (5 * (checked.length - 1 - i))) & 31;
            sb.append(ALPHABET.charAt(v));
        }
        return sb.toString();
    }

    /** (human-readable part, data bytes); throws IllegalArgumentException on any fault. */
    public static Pair<String, byte[]> decode(String s) {
        int sep = s.lastIndexOf('1');
        // The last '1' is the separator, as the data alphabet has no '1'; the prefix must be
        // non-empty and six checksum characters must follow.
        if (sep < 1 || s.length() - sep - 1 < 6) {
            throw new IllegalArgumentException("Invalid bech32 string");
        }
        String hrp = s.substring(0, sep);
        byte[] values = new byte[s.length() - sep - 1];
        for (int i = 0; i < values.length; i++) {
            int v = ALPHABET.indexOf(s.charAt(sep + 1 + i));
            if (v < 0) {
                throw new IllegalArgumentException("Invalid bech32 character");
            }
            values[i] = (byte) v;
        }
        if (polymod(hrp, values) != 1) {
            throw new IllegalArgumentException("Invalid bech32 checksum");
        }
        return new Pair<>(hrp, convertBits(values, values.length - 6, 5, 8, false));
    }

    private static int polymod(String hrp, byte[] values) {
        int chk = 1;
        int n = hrp.length();
        for (int i = 0; i < 2 * n + 1 + values.length; i++) {
            // Feeds each prefix character's high three bits, then a zero, then each character's
            // low five bits, then the data values.
            int v = i < n ? hrp.charAt(i) >> 5 : i == n ? 0 : i <= 2 * n ? hrp.charAt(i - n - 1) & 31 : values[i - 2 * n - 1];
            int top = chk >>> 25;
            chk = ((chk & 0x1ffffff) << 5) ^ v;
            for (int j = 0; j < 5; j++) {
                if (((top >> j) & 1) != 0) {
                    chk ^= GENERATOR[j];
                }
            }
        }
        return chk;
    }

    private static byte[] convertBits(byte[] in, int length, int from, int to, boolean pad) {
        int acc = 0;
        int bits = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < length; i++) {
            acc = (acc << from) | (in[i] & 0xff);
            bits += from;
            while (bits >= to) {
                bits -= to;
                out.write((acc >> bits) & ((1 << to) - 1));
            }
        }
        if (pad && bits > 0) {
            out.write((acc << (to - bits)) & ((1 << to) - 1));
        } else if (!pad && (bits >= from || ((acc << (to - bits)) & ((1 << to) - 1)) != 0)) {
            throw new IllegalArgumentException("Invalid bech32 padding");
        }
        return out.toByteArray();
    }
}

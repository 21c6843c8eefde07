package jalnotia.util;

import java.nio.charset.StandardCharsets;

/**
 * The Message Authenticator Algorithm (MAA) of ISO 8731-2: a 32-bit MAC of a message under a
 * 64-bit key. Used by the Nordea Sweden (Solo) payment.
 *
 * The key is given as 16 hexadecimal digits (J, then K). The message is taken as ISO-8859-1
 * bytes, padded with zero bytes to whole 32-bit blocks (big-endian). The MAC is returned as 8
 * uppercase hexadecimal digits.
 */
public class Maa {

    /** Thrown when the key is not 16 hexadecimal digits. */
    public static class MaaException extends Exception {
        public MaaException(String message) {
            super(message);
        }
    }

    private static final int A = 0x02040801;
    private static final int B = 0x00804021;
    private static final int C = 0xBFEF7FDF;
    private static final int D = 0x7DFEFBFF;

    /** The main loop handles at most this many blocks; longer messages are chained. */
    private static final int SEGMENT = 256;

    public String createMac(String key, String message) throws MaaException {
        if (key == null || !key.matches("[0-9a-fA-F]{16}")) {
            throw new MaaException("The MAA key must be 16 hexadecimal digits");
        }
        int j = (int) Long.parseLong(key.substring(0, 8), 16);
        int k = (int) Long.parseLong(key.substring(8), 16);

        byte[] bytes = message.getBytes(StandardCharsets.ISO_8859_1);
        int[] blocks = new int[(bytes.length + 3) / 4];
        for (int i = 0; i < bytes.length; i++) {
            blocks[i / 4] |= (bytes[i] & 0xFF) << (24 - 8 * (i % 4));
        }
        return String.format("%08X", mac(j, k, blocks));
    }

    /**
     * The MAC of the blocks. A message longer than one segment is chained: the MAC of the first
     * segment is put in front of the rest of the message.
     */
    static int mac(int j, int k, int[] blocks) {
        int[] rest = blocks;
        while (rest.length > SEGMENT) {
            int z = segmentMac(j, k, rest, SEGMENT);
            int[] next = new int[rest.length - SEGMENT + 1];
            next[0] = z;
            System.arraycopy(rest, SEGMENT, next, 1, rest.length - SEGMENT);
            rest = next;
        }
        return segmentMac(j, k, rest, rest.length);
    }

    private static int segmentMac(int j, int k, int[] m, int n) {
        int[] init = prelude(j, k);
        int x = init[0], y = init[1], v = init[2], w = init[3], s = init[4], t = init[5];
        int[] xyv = { x, y, v };
        for (int i = 0; i < n; i++) {
            loop(xyv, w, m[i]);
        }
        loop(xyv, w, s);
        loop(xyv, w, t);
        return xyv[0] ^ xyv[1];
    }

    /** One round of the main loop on X, Y and V with the block m. */
    private static void loop(int[] xyv, int w, int m) {
        int v = Integer.rotateLeft(xyv[2], 1);
        int e = v ^ w;
        int x = xyv[0] ^ m;
        int y = xyv[1] ^ m;
        int f = ((e + y) | A) & C;
        int g = ((e + x) | B) & D;
        xyv[0] = mul1(x, f);
        xyv[1] = mul2a(y, g);
        xyv[2] = v;
    }

    /** X0, Y0, V0, W, S and T from the key J, K. */
    static int[] prelude(int j, int k) {
        int[] jk = new int[2];
        int p = byt(j, k, jk);
        int j1 = jk[0], k1 = jk[1];
        int q = (1 + p) * (1 + p);

        int j12 = mul1(j1, j1), j14 = mul1(j12, j12), j16 = mul1(j12, j14), j18 = mul1(j12, j16);
        int j22 = mul2(j1, j1), j24 = mul2(j22, j22), j26 = mul2(j22, j24), j28 = mul2(j22, j26);
        int k12 = mul1(k1, k1), k14 = mul1(k12, k12), k15 = mul1(k1, k14), k17 = mul1(k12, k15),
            k19 = mul1(k12, k17);
        int k22 = mul2(k1, k1), k24 = mul2(k22, k22), k25 = mul2(k1, k24), k27 = mul2(k22, k25),
            k29 = mul2(k22, k27);

        int h4 = j14 ^ j24, h6 = j16 ^ j26, h8 = j18 ^ j28;
        int h0 = k15 ^ k25, h5 = mul2(h0, q), h7 = k17 ^ k27, h9 = k19 ^ k29;

        int[] r = new int[6];
        int[] pair = new int[2];
        byt(h4, h5, pair);
        r[0] = pair[0];
        r[1] = pair[1];
        byt(h6, h7, pair);
        r[2] = pair[0];
        r[3] = pair[1];
        byt(h8, h9, pair);
        r[4] = pair[0];
        r[5] = pair[1];
        return r;
    }

    /**
     * The byte conditioning BYT: each byte 00 or FF of X, Y is replaced so that no such byte is
     * left; the result goes to out and the record of replaced bytes P is returned.
     */
    static int byt(int x, int y, int[] out) {
        long bytes = ((x & 0xFFFFFFFFL) << 32) | (y & 0xFFFFFFFFL);
        long result = 0;
        int p = 0;
        for (int i = 0; i < 8; i++) {
            int b = (int) (bytes >>> (56 - 8 * i)) & 0xFF;
            p <<= 1;
            if (b == 0x00) {
                p++;
                b = p;
            } else if (b == 0xFF) {
                p++;
                b = 0xFF - p;
            }
            result = (result << 8) | b;
        }
        out[0] = (int) (result >>> 32);
        out[1] = (int) result;
        return p;
    }

    /** Multiplication modulo 2^32 - 1. */
    static int mul1(int x, int y) {
        long prod = (x & 0xFFFFFFFFL) * (y & 0xFFFFFFFFL);
        long s = (prod & 0xFFFFFFFFL) + (prod >>> 32);
        if (s > 0xFFFFFFFFL)
            s++;
        return (int) s;
    }

    /** Multiplication modulo 2^32 - 2. */
    static int mul2(int x, int y) {
        long prod = (x & 0xFFFFFFFFL) * (y & 0xFFFFFFFFL);
        long u = prod >>> 32;
        long d = u + u;
        if (d > 0xFFFFFFFFL)
            d = (d & 0xFFFFFFFFL) + 2;
        long f = d + (prod & 0xFFFFFFFFL);
        if (f > 0xFFFFFFFFL)
            f = (f & 0xFFFFFFFFL) + 2;
        return (int) f;
    }

    /** MUL2 for the case where one factor is below 2^31, as in the main loop. */
    static int mul2a(int x, int y) {
        long prod = (x & 0xFFFFFFFFL) * (y & 0xFFFFFFFFL);
        long d = (prod >>> 32) * 2;
        long f = d + (prod & 0xFFFFFFFFL);
        if (f > 0xFFFFFFFFL)
            f = (f & 0xFFFFFFFFL) + 2;
        return (int) f;
    }
}

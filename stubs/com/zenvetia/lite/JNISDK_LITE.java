/*
 * Licence stand-in for the maker's native licence library. It encodes a registration request
 * (as hex, which fits the caller's buffer of twice the input plus 10); its decoder always refuses,
 * so no licence answer is ever accepted here.
 */
package com.zenvetia.lite;

public class JNISDK_LITE {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static int UrlEasyEncodeEx_Bin(byte[] in, int length, byte[] out, int version) {
        int n = Math.min(length, out.length / 2);
        for (int i = 0; i < n; i++) {
            out[2 * i] = (byte) HEX[(in[i] >> 4) & 0x0F];
            out[2 * i + 1] = (byte) HEX[in[i] & 0x0F];
        }
        return n * 2;
    }

    /** Always refuses: it never returns 1 or 3. */
    public static int ServerEasyDecodeEx_Bin(byte[] path, byte[] data, int length, char[] key, int version) {
        return -1;
    }
}

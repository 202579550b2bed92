package com.talnerel.sdjpartner.RsaModule;

public class Base64Util {

    /** The Base64 text of data as characters, in the form Base64.base64ToByteArray decodes. */
    public static char[] encode(byte[] data) {
        return Base64.byteArrayToBase64(data).toCharArray();
    }
}

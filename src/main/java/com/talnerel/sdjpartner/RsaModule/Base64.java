package com.talnerel.sdjpartner.RsaModule;

/** Standard Base64 alphabet with padding and no line breaks. */
public class Base64 {

    public static String byteArrayToBase64(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] base64ToByteArray(String text) {
        return java.util.Base64.getDecoder().decode(text);
    }
}

/*
 * Joins two byte arrays into a new array with b1 first; neither may be null.
 */
package com.talnerel.sdjpartner.RsaModule;

public class Utils {

    public static byte[] concat(byte[] b1,byte[] b2){
        byte[] b = new byte[b1.length + b2.length];
        System.arraycopy(b1, 0, b, 0, b1.length);
        System.arraycopy(b2, 0, b, b1.length, b2.length);
        return b;
    }
}

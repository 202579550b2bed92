package com.talnerel.sdjpartner.sm2;

import com.talnerel.sdjpartner.MainApplication;
import com.talnerel.sdjpartner.RsaModule.RSACoder;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.Provider;
import java.security.cert.CertificateFactory;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECPoint;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads SM2 keys from the app's assets as hex. BouncyCastle parses them: the JDK cannot parse
 * keys on the SM2 curve.
 */
public class GMUtil {

    private static final Provider BC = new BouncyCastleProvider();

    /** The pfx's key pair: publicKeyX, publicKeyY, and the private key as privateKey and privateKeySub. */
    public static Map<String, String> getKey(String pfxName, String password) {
        try (InputStream in = MainApplication.context.getAssets().open(pfxName)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12", BC);
            keyStore.load(in, password.toCharArray());
            String privateKey = hex(((ECPrivateKey) RSACoder.getPrivateKeyByKeyStore(keyStore, password)).getS());
            ECPoint w = ((ECPublicKey) keyStore.getCertificate(keyStore.aliases().nextElement()).getPublicKey()).getW();
            Map<String, String> key = new HashMap<>();
            key.put("publicKeyX", hex(w.getAffineX()));
            key.put("publicKeyY", hex(w.getAffineY()));
            key.put("privateKey", privateKey);
            key.put("privateKeySub", privateKey);
            return key;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + pfxName, e);
        }
    }

    /** The certificate's public key as hex X followed by hex Y, 64 characters each. */
    public static String getServerPublicKey(String cerName) {
        try (InputStream in = MainApplication.context.getAssets().open(cerName)) {
            ECPoint w = ((ECPublicKey) CertificateFactory.getInstance("X.509", BC).generateCertificate(in).getPublicKey()).getW();
            return hex(w.getAffineX()) + hex(w.getAffineY());
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + cerName, e);
        }
    }

    private static String hex(BigInteger value) {
        return String.format("%064x", value);
    }
}

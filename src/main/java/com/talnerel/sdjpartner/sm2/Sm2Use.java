package com.talnerel.sdjpartner.sm2;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/** SM2 encryption and SM2-with-SM3 signatures on keys given as hex. */
public class Sm2Use {

    private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters DOMAIN = new ECDomainParameters(SM2);

    /** The SM2 ciphertext of data's UTF-8 bytes, laid out C1C3C2 (C1 an uncompressed point). */
    public static byte[] sm2Encrypt(String publicKeyX, String publicKeyY, String data) {
        ECPublicKeyParameters publicKey = new ECPublicKeyParameters(
                SM2.getCurve().createPoint(new BigInteger(publicKeyX, 16), new BigInteger(publicKeyY, 16)), DOMAIN);
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(true, new ParametersWithRandom(publicKey, new SecureRandom()));
        byte[] in = data.getBytes(StandardCharsets.UTF_8);
        try {
            return engine.processBlock(in, 0, in.length);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The DER-encoded SM2 signature of data's UTF-8 bytes with userId. The signer derives the
     * public key that goes into the digest from the private key, which matches publicKeyXY.
     */
    public static byte[] sm2Sign(String data, String privateKey, String userId, String publicKeyXY) {
        SM2Signer signer = new SM2Signer();
        signer.init(true, new ParametersWithID(new ParametersWithRandom(
                new ECPrivateKeyParameters(new BigInteger(privateKey, 16), DOMAIN), new SecureRandom()),
                userId.getBytes(StandardCharsets.UTF_8)));
        byte[] in = data.getBytes(StandardCharsets.UTF_8);
        signer.update(in, 0, in.length);
        try {
            return signer.generateSignature();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

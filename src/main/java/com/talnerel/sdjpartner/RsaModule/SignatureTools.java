/*
 * Performs RSA encryption, decryption, signing, verification and certificate checks using a PKCS12
 * key store and an X.509 certificate bundled in the Android assets. All asset reads go through the
 * static context field, which only encrypt, signData and verifySign set. decrypt,
 * decryptMultiParts, getPrivateKey, sign, checkDate and checkCertificate therefore depend on one
 * of those three having run first. encrypt splits the plaintext into 100-byte chunks and
 * concatenates the RSA blocks, and decryptMultiParts walks the ciphertext in 256-byte blocks.
 * Signing uses the certificate's own signature algorithm, except in sign, which goes through
 * RSACoder.
 */
package com.talnerel.sdjpartner.RsaModule;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;

public class SignatureTools {


    /**
     * checkCertificate passes JKS_PATH and PASSWORD to getKeyStore.
     */
    public static final String CER_PATH="E:\\sdj.cer";
    public static final String JKS_PATH="E:\\sdj.p12";
    public static final String PASSWORD="<KEYSTORE_PASSWORD>";
    public static final String KEY_STORE="PKCS12";


    public static final String X509="X.509";
    /**
     * This field is shared by every call and stays null until encrypt, signData or verifySign
     * stores one, so an earlier asset read throws NullPointerException.
     */
    public static Context context;


    private static final int MAX_ENCRYPT_BLOCK=117;

    public static String encrypt(Context applicationContext,String data, String cerFilePath) throws Exception {
        context=applicationContext;
        PublicKey publicKey=getPublicKey(cerFilePath);
        Log.e("1","tcsPublicKey=="+publicKey);
        Cipher cipherAll = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipherAll.init(Cipher.ENCRYPT_MODE,publicKey);
        // getBytes uses the platform default charset, which is UTF-8 on Android and so matches the
        // UTF-8 decoding in decrypt.
        byte[] b=data.getBytes();

        byte[] afterEncrypt = null;
        // 对数据分段加密
        for(int i=0;i<b.length;i+=100){
            byte[] sub = null;
            if(b.length - i < 100){
                sub = cipherAll.doFinal(Arrays.copyOfRange(b, i, b.length));
            }else{
                sub = cipherAll.doFinal(Arrays.copyOfRange(b, i, i + 100));
            }
            if(afterEncrypt == null){
                afterEncrypt = sub;
            }else{
                afterEncrypt = Utils.concat(afterEncrypt, sub);
            }
        }
        return Base64.byteArrayToBase64(afterEncrypt);
    }

    public static String decrypt(String data, String keyStoreFilePath, String password) throws Exception {
        PrivateKey privateKey=getPrivateKey(keyStoreFilePath,password);
        Cipher cipherAll = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipherAll.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] decode=Base64.base64ToByteArray(data);
        // A single doFinal decrypts exactly one RSA block, so this suits only ciphertext from one
        // encryption; multi-chunk output from encrypt needs decryptMultiParts.
        byte[] decrypt=cipherAll.doFinal(decode);
        return new String(decrypt,"utf-8");
    }

    public static String decryptMultiParts(String data, String keyStoreFilePath, String password) throws Exception {
        // 256 bytes is the block size of a 2048-bit key. For 512 bytes of ciphertext, the loop
        // decrypts at offsets 0 and 256 and joins the two plaintexts.
        int MAX_DECRYPT_BLOCK = 256;
        PrivateKey privateKey=getPrivateKey(keyStoreFilePath,password);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);

        byte[] dataByte =Base64.base64ToByteArray(data);

        byte[] cache;
        byte[] afterDecrypt = null;
        // 对数据分段解密
        for (int offSet = 0; offSet < dataByte.length; offSet += MAX_DECRYPT_BLOCK) {
            cache = cipher.doFinal(Arrays.copyOfRange(dataByte, offSet, offSet + MAX_DECRYPT_BLOCK));
            if(afterDecrypt == null){
                afterDecrypt = cache;
            }else{
                afterDecrypt = Utils.concat(afterDecrypt, cache);
            }
        }

        return new String(afterDecrypt,"utf-8");
    }

    public static PrivateKey getPrivateKey(String filePath,String password) throws Exception {
        KeyStore keyStore = getKeyStore(filePath,password);

        Enumeration<String>en = keyStore.aliases();

        String keyAlias = null;
        // Only the first alias is used, and the same password opens both the store and the key
        // entry.
        if (en.hasMoreElements()) {
            keyAlias = en.nextElement();// 得到PFX文件中证书别名
        }

        return (PrivateKey)keyStore.getKey(keyAlias, password.toCharArray());
    }

    private static KeyStore getKeyStore(String filePath,String password) throws Exception {
        // This reads the asset sdj.p12 as a PKCS12 store, and finally closes the stream whether or
        // not load succeeds.
        InputStream fis = context.getAssets().open("sdj.p12");
        KeyStore keyStore=KeyStore.getInstance(KEY_STORE);
        try {
            keyStore.load(fis, password.toCharArray());
        } finally {
            fis.close();
        }
        return keyStore;
    }

    private static PublicKey getPublicKey(String cerFilePath)throws Exception {
        Certificate certificate=getCertificate(cerFilePath);
        return certificate.getPublicKey();
    }

    private static Certificate getCertificate(String fileName) throws Exception {
        CertificateFactory cf = CertificateFactory.getInstance(X509);//"X.509"
        // Parses one X.509 certificate from the asset sdj.cer.
        InputStream fis = context.getAssets().open("sdj.cer");
        Certificate c = cf.generateCertificate(fis);
        fis.close();
        return c;
    }

    private static Certificate getCertificate(String keyPath,String password) throws Exception {
        KeyStore keyStore=getKeyStore(keyPath,password);
        Enumeration<String> en = keyStore.aliases();
        // signData takes its signature algorithm from the certificate of this first alias.
        return keyStore.getCertificate(en.hasMoreElements() ? en.nextElement() : null);
    }

    public static String sign(byte[] tcsEncData) {
        try {
            // RSACoder.sign takes the key as Base64, so the PKCS#8 bytes are encoded here only to
            // be decoded again there. Any failure is printed and null is returned, so callers must
            // check for null.
            PrivateKey privateKey = getPrivateKey("sdjPrivate.pem", "<KEY_PASSWORD>");
            byte[] key = privateKey.getEncoded();
            String tcsKey = Base64.byteArrayToBase64(key);

            return RSACoder.sign(tcsEncData, tcsKey);
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (SignatureException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String signData(Context applicationContext,byte[] data, String keyStoreFilePath, String password) throws Exception {
        context=applicationContext;
        X509Certificate x509Certificate = (X509Certificate) getCertificate(keyStoreFilePath,password);
        PrivateKey privateKey=getPrivateKey(keyStoreFilePath,password);
        // The algorithm name comes from the key store certificate's signature algorithm rather
        // than being fixed, so it follows whatever that certificate was signed with.
        Signature sig = Signature.getInstance(x509Certificate.getSigAlgName());
        sig.initSign(privateKey);
        sig.update(data);
        return Base64.byteArrayToBase64(sig.sign());
    }

    public static boolean verifySign(Context applicationContext,String data,String sign, String cerFilePath)throws Exception {
        context=applicationContext;
        X509Certificate x509Certificate = (X509Certificate) getCertificate(cerFilePath);
        PublicKey publicKey=x509Certificate.getPublicKey();
        Signature sig = Signature.getInstance(x509Certificate.getSigAlgName());
        sig.initVerify(publicKey);
        // The text is hashed as default-charset bytes and the signature must be Base64; a mismatch
        // returns false, while a bad certificate or encoding throws.
        sig.update(data.getBytes());
        return sig.verify(Base64.base64ToByteArray(sign));
    }

    public static boolean checkDate(String cerFilePath) throws Exception {
        Date today =new Date();
        boolean verify=false;
        try {
            X509Certificate x509Certificate = (X509Certificate) getCertificate(cerFilePath);
            // checkValidity throws when today is outside the notBefore to notAfter range, and the
            // catch turns that, or any load failure, into false.
            x509Certificate.checkValidity(today);
            verify =true;
        }catch(Exception e){
            // 证书无法读取或不在有效期内
        }
        return verify;
    }

    public static String base64EncString(String text) throws Exception {
        return Base64.byteArrayToBase64(text.getBytes("UTF-8"));
    }

    public static String base64DecString(String text) throws Exception {
        // This decodes with the platform default charset, whereas base64EncString encodes UTF-8
        // explicitly.
        return new String(Base64.base64ToByteArray(text));
    }

    public static boolean checkCertificate(String keyStoreFilePath, String cerFilePath, String password) throws Exception {
        KeyStore keyStore = getKeyStore(JKS_PATH, PASSWORD);
        Enumeration<String> en = keyStore.aliases();
        // The key store's first certificate becomes a one-element path, which is checked against
        // every certificate in sdj.cer added as a trust anchor.
        byte[] encoded=keyStore.getCertificate(en.hasMoreElements() ? en.nextElement() : null).getEncoded();
        final CertificateFactory factory = CertificateFactory.getInstance("X509");
        X509Certificate cert =(X509Certificate)factory.generateCertificate(new ByteArrayInputStream(encoded));
        final List<Certificate> certList = new ArrayList<Certificate>();
        certList.add(cert);
        final CertPath certPath = factory.generateCertPath(certList);
        final CertPathValidator validator = CertPathValidator.getInstance("PKIX");

        final Set< TrustAnchor > trustedCertSet = new HashSet< TrustAnchor >();
        InputStream cer = context.getAssets().open("sdj.cer");
        Collection<? extends Certificate> certificates =factory.generateCertificates(cer);
        cer.close();
        for(Certificate certificate:certificates){
            trustedCertSet.add(new TrustAnchor((X509Certificate) certificate, null));
        }
        final PKIXParameters params = new PKIXParameters(trustedCertSet);
        // Revocation checking is off, so no CRL or OCSP lookup takes place.
        params.setRevocationEnabled(false);
        // validate throws CertPathValidatorException when the path does not chain to an anchor,
        // and that exception propagates; on success, checkDate decides the result.
        PKIXCertPathValidatorResult result = (PKIXCertPathValidatorResult) validator.validate(certPath, params);
        boolean verify =false;
        if(result!=null){
            verify=checkDate(keyStoreFilePath);
        }
        return verify;
    }

}

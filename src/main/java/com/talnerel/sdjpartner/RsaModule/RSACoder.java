/*
 * Wraps the JCA RSA operations for the app: it generates a 2048-bit key pair, encrypts and
 * decrypts with either key, and signs or verifies with SHA256withRSA. Keys travel as bytes or
 * Base64 text: private keys in PKCS#8 encoding and public keys in X.509 encoding. The encrypt,
 * decrypt, sign and verify methods rebuild a Key from those bytes through KeyFactory on every
 * call. The overloads that take a key as a String only decode it with the package Base64 helper
 * and then delegate to the byte-array versions. Certificate and PFX helpers read from the Android
 * assets through MainApplication.context.
 */
package com.talnerel.sdjpartner.RsaModule;

import com.talnerel.sdjpartner.MainApplication;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

public class RSACoder {



    /**
     * 解密<br>
     * 用私钥解密
     */
    public static byte[] decryptByPrivateKey(byte[] data, byte[] key)
            throws Exception {
        // 取得私钥
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(key);
        // A new KeyFactory is built on every call, and the key bytes must be a PKCS#8-encoded RSA
        // private key or generatePrivate throws.
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        Key privateKey = keyFactory.generatePrivate(pkcs8KeySpec);

        // 对数据解密
        Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
        cipher.init(Cipher.DECRYPT_MODE, privateKey);

        // A single doFinal means data must fit in one RSA block for the key size, because nothing
        // here splits longer input.
        return cipher.doFinal(data);
    }

    /**
     * 解密<br>
     * 用公钥解密
     */
    public static byte[] decryptByPublicKey(byte[] data, byte[] key)
            throws Exception {
        // 取得公钥
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(key);
        // The key must be X.509 SubjectPublicKeyInfo bytes, as returned by getPublicKey or by
        // getEncoded on a PublicKey.
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        Key publicKey = keyFactory.generatePublic(x509KeySpec);

        // 对数据解密
        Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
        cipher.init(Cipher.DECRYPT_MODE, publicKey);

        return cipher.doFinal(data);
    }

    /**
     * 加密<br>
     * 用私钥加密
     */
    public static byte[] encryptByPrivateKey(byte[] data, byte[] key)
            throws Exception {
        // 取得私钥
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(key);
        // This is the counterpart of decryptByPublicKey, so anyone holding the public key can
        // recover the data.
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        Key privateKey = keyFactory.generatePrivate(pkcs8KeySpec);

        // 对数据加密
        Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
        cipher.init(Cipher.ENCRYPT_MODE, privateKey);

        return cipher.doFinal(data);
    }

    /**
     * 加密<br>
     * 用公钥加密
     */
    public static byte[] encryptByPublicKey(byte[] data, byte[] key)
            throws Exception {
        // 取得公钥
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(key);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        Key publicKey = keyFactory.generatePublic(x509KeySpec);

        // 对数据加密
        Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // The output is as long as the modulus: 256 bytes for a key from initKey.
        return cipher.doFinal(data);
    }

    public static final String X509="X.509";

    /**
     * 取得私钥
     */
    public static byte[] getPrivateKey(Map<String, Object> keyMap)
            throws Exception {
        // keyMap must come from initKey; if this entry is missing, get returns null and getEncoded
        // throws NullPointerException.
        Key key = (Key) keyMap.get(PRIVATE_KEY);

        return key.getEncoded();
    }

    /**
     * 取得公钥
     */
    public static byte[] getPublicKey(Map<String, Object> keyMap)
            throws Exception {
        Key key = (Key) keyMap.get(PUBLIC_KEY);

        return key.getEncoded();
    }
        /*
        RSA算法
        JAVA实现加密解密签名验签
     */

    public static final String KEY_ALGORITHM = "RSA";
    public static final String SIGNATURE_ALGORITHM = "SHA256withRSA";


    /**
     * These are the map keys under which initKey stores the pair and the getters read it back.
     */
    private static final String PUBLIC_KEY = "RSAPublicKey";

    private static final String PRIVATE_KEY = "RSAPrivateKey";

    /**
     * With a modulus of 2048 bits, each ciphertext or signature is 256 bytes.
     */
    private static final int KEY_SIZE = 2048;

    /**
     * 初始化密钥
     */
    public static Map<String, Object> initKey() throws Exception {
        KeyPairGenerator keyPairGen = KeyPairGenerator
                .getInstance(KEY_ALGORITHM);
        keyPairGen.initialize(KEY_SIZE);

        KeyPair keyPair = keyPairGen.generateKeyPair();

        // 公钥
        PublicKey publicKey = keyPair.getPublic();

        // 私钥
        PrivateKey privateKey = keyPair.getPrivate();

        // The map holds Key objects, not encodings, so callers turn them into bytes or text with
        // getPublicKey, getPrivateKey or the String variants.
        Map<String, Object> keyMap = new HashMap<>(2);

        keyMap.put(PUBLIC_KEY, publicKey);
        keyMap.put(PRIVATE_KEY, privateKey);
        return keyMap;
    }

    /**
     * 签名
     */
    public static byte[] sign(byte[] data, byte[] key) throws Exception {
        // 取得私钥
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(key);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        PrivateKey privateKey = keyFactory.generatePrivate(pkcs8KeySpec);

        // 用私钥对信息生成数字签名
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        // SHA256withRSA hashes data with SHA-256 and signs the digest, so data of any length is
        // accepted here, unlike in the cipher methods.
        signature.initSign(privateKey);
        signature.update(data);

        return signature.sign();
    }

    /**
     * 校验
     */
    public static boolean verify(byte[] data, byte[] key, byte[] sign)
            throws Exception {
        // 取得公钥
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(key);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);

        // 用公钥对签名进行验证
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initVerify(publicKey);
        signature.update(data);

        // A signature that does not match gives false, while a malformed key or signature encoding
        // throws instead.
        return signature.verify(sign);
    }
    public static byte[] getKey(String key) throws Exception {
        // It takes the Base64 body of a key, such as the text getKeyByFile returns, and yields the
        // DER bytes that the key specs expect.
        return Base64.base64ToByteArray(key);
    }

    public static String sign(byte[] data, String privateKey) throws Exception {
        byte[] key=getKey(privateKey);
        return Base64.byteArrayToBase64(sign(data,key));
    }

    /**
     * Unlike sign(byte[], String), this takes data as Base64 and decodes it before hashing, so the
     * caller must Base64-encode the exact bytes that were signed.
     */
    public static boolean verify(String data, String publicKey,String sign) throws Exception {
        byte[] dataBytes=Base64.base64ToByteArray(data);
        byte[] key=getKey(publicKey);
        byte[] signBytes=Base64.base64ToByteArray(sign);
        return verify(dataBytes,key,signBytes);

    }

    public static byte[] encryptByPrivateKey(byte[] data, String privateKey)throws Exception{
        byte[] key=getKey(privateKey);
        return encryptByPrivateKey(data,key);
    }
    public static String encryptByPrivateKeyToBase64(byte[] data, String privateKey)throws Exception{
        byte[] key=getKey(privateKey);
        return Base64.byteArrayToBase64(encryptByPrivateKey(data,key));
    }

    public static byte[] encryptByPublicKey(byte[] data, String publicKey)throws Exception{
        byte[] key=getKey(publicKey);
        return encryptByPublicKey(data,key);
    }
    public static String encryptByPublicKeyToBase64(byte[] data, String publicKey)throws Exception{
        byte[] key=getKey(publicKey);
        return Base64.byteArrayToBase64(encryptByPublicKey(data,key));
    }

    /**
     * Data here is Base64 text, whereas decryptByPublicKey(byte[], String) takes raw ciphertext
     * bytes.
     */
    public static byte[] decryptByPrivateKey(String data, String privateKey)throws Exception{
        byte[] dataByte = Base64.base64ToByteArray(data);
        byte[] key = getKey(privateKey);
        return decryptByPrivateKey(dataByte, key);
    }
    public static byte[] decryptByPublicKey(byte[] data, String publicKey)throws Exception{
        byte[] key=getKey(publicKey);
        return decryptByPublicKey(data,key);
    }

    public static String getPrivateKeyString(Map<String, Object> keyMap)throws Exception{
        byte[] b=getPrivateKey(keyMap);
        return Base64.byteArrayToBase64(b);
    }

    public static String getPublicKeyString(Map<String, Object> keyMap)throws Exception{
        byte[] b=getPublicKey(keyMap);
        return Base64.byteArrayToBase64(b);
    }

    /**
     * 从assets中读取X.509证书
     * @param fileName  cer证书文件名
     */
    public static Certificate getCertificate(String fileName) throws Exception {
        CertificateFactory cf = CertificateFactory.getInstance(X509);//"X.509"
        // The file is opened from the app's assets, not the file system, so fileName is relative
        // to the assets folder.
        InputStream fis = MainApplication.context.getAssets().open(fileName);
        Certificate c = cf.generateCertificate(fis);
        fis.close();
        return c;
    }

    /**
     * The key comes from the certificate, and getPublicKeyToBase64 turns its X.509 encoding into
     * text that the String overloads accept.
     */
    public static PublicKey getPublicKey(String cerFileName) throws Exception {
        Certificate certificate = getCertificate(cerFileName);
        return certificate.getPublicKey();
    }

    public static String getPublicKeyToBase64(String cerFileName) throws Exception {
        Key key=getPublicKey(cerFileName);
        return Base64.byteArrayToBase64(key.getEncoded());
    }

    public static String getKeyByFile(String filePath) throws IOException {
        BufferedReader br = new BufferedReader(new FileReader(filePath));
        // The first line is discarded as the PEM header, and the loop joins the body lines without
        // their line breaks. For a BEGIN line, two Base64 lines and an END line, the result is the
        // two Base64 lines run together. An empty file yields an empty string.
        br.readLine();
        StringBuffer sb = new StringBuffer();
        String line = br.readLine();

        // 读取到以'-'开头的结束行为止
        while(line != null && !line.startsWith("-")){
            sb.append(line);
            line = br.readLine();
        }
        br.close();
        return sb.toString();
    }

    /**
     * 获取Token，由UUID去掉横线后的32位大写字符组成
     */
    public static String getToken(){
        // A random UUID has 36 characters including four hyphens, which is why 32 remain.
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    public static KeyStore getKeyStoreByPfx(String path, String password, String type) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream ksIn = null;
        try {
            ksIn = MainApplication.context.getAssets().open(path);
            char[] passwd = null;
            // A null or blank password is passed to load as null rather than as an empty array.
            if (password != null && !"".equals(password.trim())) {
                passwd = password.toCharArray();
            }
            if (keyStore != null) {
                keyStore.load(ksIn, passwd);
            }
        } catch (Exception e) {
            // The exception is printed and rethrown, and finally closes the asset stream in both
            // outcomes.
            e.printStackTrace();
            throw e;
        } finally {
            if (ksIn != null) {
                ksIn.close();
            }
        }
        return keyStore;
    }

    public static PrivateKey getPrivateKeyByKeyStore(
            KeyStore ks, String password) throws Exception {
        Enumeration<String> en = ks.aliases();
        String keyAlias = null;

        // Only the first alias is read. The password must be non-null here, even though
        // getKeyStoreByPfx accepts null.
        if (en.hasMoreElements()) {
            keyAlias = en.nextElement();// 得到PFX文件中证书别名
        }

        return (PrivateKey) ks.getKey(keyAlias, password.toCharArray());
    }

    public static String decryptByPfx(String data, String pfxPath, String pfxPassword) throws Exception {
        KeyStore ks = getKeyStoreByPfx(pfxPath, pfxPassword, null);
        PrivateKey privateKey = getPrivateKeyByKeyStore(ks, pfxPassword);
        // The same password opens the store and the key entry. The key is re-encoded as PKCS#8
        // because decryptByPrivateKey rebuilds its own Key from that form, and the plaintext is
        // read as UTF-8.
        byte[] dataByte = decryptByPrivateKey(Base64.base64ToByteArray(data), privateKey.getEncoded());
        return new String(dataByte, "utf-8");
    }

}

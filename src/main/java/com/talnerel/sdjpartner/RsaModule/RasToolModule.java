/*
 * Exposes an SM2 encrypt-and-sign operation to React Native JavaScript under the module name
 * RasToolModule, and forwards a result from another activity to JavaScript as an event. rsaSign
 * chooses test or production key material from bundled PFX and certificate files through GMUtil.
 * It encrypts the input with an SM2 public key, signs the Base64 ciphertext with the client's
 * private key through Sm2Use, and passes both strings to the JS callback.
 */
package com.talnerel.sdjpartner.RsaModule;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.talnerel.sdjpartner.sm2.GMUtil;
import com.talnerel.sdjpartner.sm2.Sm2Use;

import java.util.HashMap;
import java.util.Map;

public class RasToolModule extends ReactContextBaseJavaModule {
	private static final String MODULE_NAME = "RasToolModule";
	private String  TAG="RasModule";
	private final String testCerName="smclient3.pfx";
	private final String ProductcerName="client14sm2.pfx";
	private final String serverCertificateName="cfca_server8_sm2_public.cer";
	private final String cerPassword="<PFX_PASSWORD>";
	private final String TestSM2UserId="123456";
	private final String ProductSM2UserId="<SM2_USER_ID>";

	private ReactContext mContext;
	/**
	 * The listener is registered in the constructor and acts only on request code 1000 with
	 * RESULT_OK. It reads the url extra and emits it as a getFaceUrl event carrying one url field,
	 * and ignores every other result.
	 */
	private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
		@Override
		public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
			if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
				String result= data.getStringExtra("url");
				WritableMap event = Arguments.createMap();
				event.putString("url",result);
				Log.d(TAG, "onActivityResult:============ "+result);
				sendEvent(mContext,"getFaceUrl",event);
			}
		}
	};

	public RasToolModule(ReactApplicationContext reactContext) {
		super(reactContext);
		reactContext.addActivityEventListener(mActivityEventListener);
		this.mContext=reactContext;
	}

	@Override
	public String getName() {
		return MODULE_NAME;
	}



	@ReactMethod
	public void rsaSign(String data,String environment,Callback callBack){
		WritableMap param = Arguments.createMap();
		Map<String,String> dataMap;
		// Only the exact string PRODUCT selects production keys; any other value, including null,
		// uses the test PFX.
		if ("PRODUCT".equals(environment)){
			dataMap = productEncrypt(data);
		}else{
			dataMap = testEncrypt(data);
		}
		// On success the callback receives one object holding encryptData and signature, both
		// Base64 strings.
		param.putString("encryptData",dataMap.get("encryptData"));
		param.putString("signature",dataMap.get("signature"));
		callBack.invoke(param);
	}

	private Map<String ,String> testEncrypt(String data) {
		Map<String, String> dataMap = new HashMap<>();
		Map<String, String> key = GMUtil.getKey(testCerName, cerPassword);
		String publicKeyX = key.get("publicKeyX");
		String publicKeyY = key.get("publicKeyY");
		String privateKeySub = key.get("privateKeySub");
		// The test path encrypts with the client's own public key from the test PFX, not with a
		// server key.
		String tcsEncData = String.valueOf(Base64Util.encode(Sm2Use.sm2Encrypt(publicKeyX, publicKeyY, data)));
		// The signature covers the Base64 ciphertext text, not the plaintext, and the public key
		// is passed as X followed by Y.
		byte[] tcsSign = Sm2Use.sm2Sign(tcsEncData, privateKeySub, TestSM2UserId, publicKeyX + publicKeyY);
		String tcsDataSign = String.valueOf(Base64Util.encode(tcsSign));
		dataMap.put("encryptData",tcsEncData);
		dataMap.put("signature",tcsDataSign);
		return dataMap;
	}

	private  Map<String ,String> productEncrypt(String data) {
		Map<String, String> dataMap = new HashMap<>();
		String serverPublicKey = GMUtil.getServerPublicKey(serverCertificateName);
		Map<String, String> key = GMUtil.getKey(ProductcerName, cerPassword);
		String tcsData;
		String tcsPublicKeyX = key.get("publicKeyX");
		String tcsPublicKeyY = key.get("publicKeyY");
		String tcsPrivateKey = key.get("privateKey");

		// 服务端公钥前半部分为X坐标，后半部分为Y坐标
		String encPublicKeyX = serverPublicKey.substring(0, serverPublicKey.length() / 2);
		// For example, a 128-character key string gives characters 0 to 63 as X and 64 to 127 as
		// Y; with 129 characters, Y gets the extra one.
		String encPublicKeyY = serverPublicKey.substring(serverPublicKey.length() / 2, serverPublicKey.length());
		tcsData = String.valueOf(Base64Util.encode(Sm2Use.sm2Encrypt(encPublicKeyX, encPublicKeyY, data)));
		// Production signs with the privateKey entry, whereas the test path uses privateKeySub.
		byte[] sm2Sign = Sm2Use.sm2Sign(tcsData, tcsPrivateKey, ProductSM2UserId, tcsPublicKeyX + tcsPublicKeyY);
		String tcsDataSign = String.valueOf(Base64Util.encode(sm2Sign));
		dataMap.put("encryptData",tcsData);
		dataMap.put("signature",tcsDataSign);
		return dataMap;
	}

	/**
	 * The event goes through the device event emitter, so only JS listeners already subscribed to
	 * eventName receive it.
	 */
	private void sendEvent(ReactContext reactContext, String eventName, WritableMap params) {
		reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
	}
}

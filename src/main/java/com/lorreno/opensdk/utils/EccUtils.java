package com.lorreno.opensdk.utils;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyAgreement;

/**
 * The elliptic-curve key exchange (ECDH on secp256r1) with which the phone and a device agree on the
 * secret that encrypts the BLE set-up.
 */
public class EccUtils {
    private static final String PUBLIC_KEY = "public";
    private static final String PRIVATE_KEY = "private";

    public static Map<String, Object> generateKeyPair() throws InvalidAlgorithmParameterException, NoSuchAlgorithmException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair pair = generator.generateKeyPair();
        Map<String, Object> keys = new HashMap<>();
        keys.put(PUBLIC_KEY, pair.getPublic());
        keys.put(PRIVATE_KEY, pair.getPrivate());
        return keys;
    }

    public static ECPublicKey getPublicKey(Map keyPair) {
        return (ECPublicKey) keyPair.get(PUBLIC_KEY);
    }

    public static ECPrivateKey getPrivateKey(Map keyPair) {
        return (ECPrivateKey) keyPair.get(PRIVATE_KEY);
    }

    /** The device's public key from its point. */
    public static ECPublicKey createPublicKey(BigInteger x, BigInteger y) throws GeneralSecurityException {
        ECPublicKey any = getPublicKey(generateKeyPair());
        ECPublicKeySpec spec = new ECPublicKeySpec(new ECPoint(x, y), any.getParams());
        return (ECPublicKey) KeyFactory.getInstance("EC").generatePublic(spec);
    }

    public static byte[] computeSharedSecret(ECPrivateKey privateKey, ECPublicKey publicKey) throws GeneralSecurityException {
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(privateKey);
        agreement.doPhase(publicKey, true);
        return agreement.generateSecret();
    }
}

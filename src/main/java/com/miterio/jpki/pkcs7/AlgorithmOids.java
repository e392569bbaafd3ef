package com.miterio.jpki.pkcs7;

import java.util.HashMap;

import com.miterio.jpki.oid.AlgorithmId;
import com.miterio.jpki.asn1.ObjectIdentifiers;

/**
 * 演算法名稱與OID的對照表
 */
public final class AlgorithmOids {
    private static HashMap oidsByName = new HashMap();
    private static HashMap namesByOid = new HashMap();

    private static void register(String algorithmName, String oid) {
        oidsByName.put(algorithmName.toUpperCase(), oid);
        namesByOid.put(oid, algorithmName);
    }

    static {
        register("SHA", "1.3.14.3.2.26");
        register("SHA-1", "1.3.14.3.2.26");
        register("SHA1", "1.3.14.3.2.26");
        register("SHA-256", "2.16.840.1.101.3.4.2.1");
        register("SHA-384", "2.16.840.1.101.3.4.2.2");
        register("SHA-512", "2.16.840.1.101.3.4.2.3");
        register("MD2", "1.2.840.113549.2.2");
        register("MD5", "1.2.840.113549.2.5");
        register("RSA", "1.2.840.113549.1.1.1");
        register("DSA", "1.2.840.10040.4.1");
        register("SHA/DSA", "1.3.14.3.2.13");
        register("SHAwithDSA", "1.3.14.3.2.13");
        register("DSAwithSHA1", "1.3.14.3.2.13");
        register("SHA1/DSA", "1.3.14.3.2.13");
        register("SHA1withDSA", "1.3.14.3.2.13");
        register("MD2/RSA", "1.2.840.113549.1.1.2");
        register("MD2withRSA", "1.2.840.113549.1.1.2");
        register("MD5/RSA", "1.2.840.113549.1.1.4");
        register("MD5withRSA", "1.2.840.113549.1.1.4");
        register("SHA/RSA", "1.3.14.3.2.29");
        register("SHAwithRSA", "1.3.14.3.2.29");
        register("SHA1/RSA", "1.3.14.3.2.29");
        register("SHA1withRSA", "1.3.14.3.2.29");
        register("SHA/RSA", "1.2.840.113549.1.1.5");
        register("SHAwithRSA", "1.2.840.113549.1.1.5");
        register("SHA1/RSA", "1.2.840.113549.1.1.5");
        register("SHA1withRSA", "1.2.840.113549.1.1.5");
        register("SHA256/RSA", "1.2.840.113549.1.1.11");
        register("SHA256withRSA", "1.2.840.113549.1.1.11");
        register("SHA384/RSA", "1.2.840.113549.1.1.12");
        register("SHA384withRSA", "1.2.840.113549.1.1.12");
        register("SHA512/RSA", "1.2.840.113549.1.1.13");
        register("SHA512withRSA", "1.2.840.113549.1.1.13");
        register("DES/CBC/PKCS5Padding", "1.3.14.3.2.7");
        register("DESede/CBC/PKCS5Padding", "1.2.840.113549.3.7");
        register("PBEWithMD5AndDES", "1.2.840.113549.1.5.3");
        register("PBEWithSHA1AndDES", "1.2.840.113549.1.5.10");
        register("PBEWithMD5AndRC2-64", "1.2.840.113549.1.5.6");
        register("PBEWithSHA1AndRC2-64", "1.2.840.113549.1.5.11");
        register("PBEWithSHA1AndRC2-128", "1.2.840.113549.1.12.1.5");
        register("PBEWithSHA1AndRC2-40", "1.2.840.113549.1.12.1.6");
        register("PBEWithSHA1And3DES", "1.2.840.113549.1.12.1.3");
        register("PBEWithSHA1And2DES", "1.2.840.113549.1.12.1.4");
        register("PBES2", "1.2.840.113549.1.5.13");
        register("PBKDF2", "1.2.840.113549.1.5.12");
    }

    public static AlgorithmId findAlgorithmId(String algorithmName) {
    	String oid = getOid(algorithmName);
    	if (oid == null) return null;
    	return ObjectIdentifiers.lookup(oid);
    }

    private static String getOid(String algorithmName) {
        return (String) oidsByName.get(algorithmName.toUpperCase());
    }

    private static String getName(String oid) {
        return (String) namesByOid.get(oid);
    }

    public static String getName(AlgorithmId algorithmIdentifier) {
        return (String) namesByOid.get(algorithmIdentifier.getOid());
    }
}

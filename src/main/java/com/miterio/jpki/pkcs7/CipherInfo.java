package com.miterio.jpki.pkcs7;

class CipherInfo {
    private static String desCbcName = "DES-CBC";
    private static String desEde3CbcName = "DES-EDE3-CBC";

    String name;
    String iv;
    String password;
    int keyLength;
    int ivLength;

    static CipherInfo forName(String name) {
        if (desCbcName.equals(name))
            return new DesCipherSpec();
        if (desEde3CbcName.equals(name))
            return new RsaCipherSpec();
        return null;
    }

}

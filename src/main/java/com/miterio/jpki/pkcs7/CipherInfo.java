package com.miterio.jpki.pkcs7;

class CipherInfo {
    private static String desCbcName = "DES-CBC";
    private static String desEde3CbcName = "DES-EDE3-CBC";

    String name;
    String iv;
    String password;
    int keyLength;
    int ivLength;
    String algorithm;
    String transformation;
    int keySize;

    static CipherInfo forName(String name) {
        if (desCbcName.equals(name))
            return new DesCipherSpec();
        if (desEde3CbcName.equals(name))
            return new RsaCipherSpec();
        return null;
    }

    /**
     * The spec for a cipher named by its name (DES-CBC ...), its transformation
     * (DES/CBC/PKCS5Padding ...) or the dotted identifier of that transformation; null if unknown.
     */
    static CipherInfo of(String name) {
        CipherInfo spec = forName(name);
        if (spec != null)
            return spec;
        CipherInfo[] known = { new DesCipherSpec(), new RsaCipherSpec() };
        for (int i = 0; i < known.length; i++) {
            if (known[i].transformation.equalsIgnoreCase(name))
                return known[i];
            com.miterio.jpki.oid.AlgorithmId oid = AlgorithmOids.findAlgorithmId(known[i].transformation);
            if (oid != null && oid.getOid().equals(name))
                return known[i];
        }
        return null;
    }

}

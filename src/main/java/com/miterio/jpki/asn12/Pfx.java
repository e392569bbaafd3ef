/*
 * Reads and builds a PFX structure made of a version, a ContentInfo holding the authenticated
 * safe, and MAC data. Decoding fills those three fields. parse then unwraps the safe into
 * ContentInfo entries, decrypts password-encrypted ones and sorts the bags inside into lists that
 * getKeys and getCertificates return. verifyMac re-derives a key from the password and the stored
 * salt and iteration count, recomputes the HMAC over the safe's data and compares it with the
 * stored digest. The building constructor goes the other way: it wraps a shrouded key and
 * certificates into bags, nests them in a safe and adds a fresh SHA1 MAC. Both MAC paths derive
 * their keys through deriveKey.
 */
package com.miterio.jpki.asn12;

import com.miterio.jpki.CryptoRuntimeException;
import com.miterio.jpki.PasswordException;
import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Integer;
import com.miterio.jpki.asn1.ASN1Object;
import com.miterio.jpki.asn1.Asn1Writer;
import com.miterio.jpki.asn1.Asn1ConstructedObject;
import com.miterio.jpki.asn1.Asn1ParseException;
import com.miterio.jpki.asn1.Asn1Sequence;
import com.miterio.jpki.asn1.Asn1SetOf;
import com.miterio.jpki.asn1.OctetString;
import com.miterio.jpki.asn1.Tag;
import com.miterio.jpki.certificate.ContentInfo;
import com.miterio.jpki.certificate.DigestInfo;
import com.miterio.jpki.certificate.EncryptedContentInfo;
import com.miterio.jpki.crypto.EncryptedKey;
import com.miterio.jpki.crypto.KeyEncryptor;
import com.miterio.jpki.crypto.PrivateKeyInfo;
import com.miterio.jpki.oid.AlgorithmId;
import com.miterio.jpki.asn1.ObjectIdentifiers;
import com.miterio.jpki.name.AttributeTypeValue;
import com.miterio.jpki.ocsp.Certificate2;
import com.miterio.jpki.pbe.PbeCipher;
import com.miterio.jpki.pbe.PbeException;
import com.miterio.jpki.pkcs7.AlgorithmOids;
import com.miterio.jpki.pkcs7.HmacCalculator;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * 此類別可用來讀取或產生 PFX 序列。
 * <p>
 *
 */
public final class Pfx extends Asn1ConstructedObject {
    private static final AlgorithmId nullOid = null;
    private static int dataTypeId = 1;
    private static int signedDataTypeId = 2;
    private static int iterationCount = 3;
    private static int digestSize = 20;
    private static int saltSize = 8;
    /**
     * Identifier of the attribute that ties a key bag to its certificate; the building constructor
     * gives it the certificate's SHA-1 hash as its value.
     */
    private static final AlgorithmId localKeyIdOid;
    /**
     * Randomness for MAC salts and for the key encryptor; a SecureRandom unless setRandom replaces
     * it.
     */
    private static Random random;
    /**
     * These three lists are created only by parse, so they are null before the first call. After a
     * failed parse they keep whatever bags were sorted before the failure.
     */
    private List certificates;
    private List keys;
    private List secretBags;
    /**
     * Set only after every entry was handled, so a failed parse is redone in full on the next
     * call.
     */
    private boolean parsed = false;
    private ASN1Integer version;
    private ContentInfo contentInfo;
    private Extension macData;

    static {
        ObjectIdentifiers.fromString("1.2.840.113549.1.9.20");
        localKeyIdOid = ObjectIdentifiers.fromString("1.2.840.113549.1.9.21");
        random = new SecureRandom();
    }

    private Pfx(int versionNumber, ContentInfo contentInfo, Extension macData) {
        this.version = new ASN1Integer(3);
        this.contentInfo = contentInfo;
        this.macData = macData;
    }

    /**
     * Builds MAC data over contentInfo's data bytes. An unknown digest name fails first, before
     * any hashing. The salt is random and as long as the digest output (20 bytes for SHA1). The
     * key is 20 bytes from deriveKey with 1024 iterations and type id 3, and the HMAC under that
     * key is stored with the salt and the iteration count.
     */
    private static Extension createMacData(String digestAlgorithmName, ContentInfo contentInfo, char[] password) throws NoSuchAlgorithmException {
        AlgorithmId algorithmId = AlgorithmOids.findAlgorithmId(digestAlgorithmName);
        if (algorithmId == null) {
            throw new NoSuchAlgorithmException(digestAlgorithmName);
        } else {
            byte[] contentBytes = contentInfo.getData();
            byte[] salt = new byte[MessageDigest.getInstance(digestAlgorithmName).getDigestLength()];
            random.nextBytes(salt);
            byte[] digest = deriveKey(digestAlgorithmName, password, salt, 1024, 20, 3);
            HmacCalculator hmacCalculator = new HmacCalculator(digestAlgorithmName, digest);
            hmacCalculator.update(contentBytes);
            byte[] mac = hmacCalculator.finish();
            DigestInfo digestInfo = new DigestInfo(algorithmId, mac);
            return new Extension(digestInfo, salt, 1024);
        }
    }

    private int getVersion() {
        return this.version.getValue().intValue();
    }

    private ContentInfo getContentInfo() {
        return this.contentInfo;
    }

    private Extension getMacData() {
        return this.macData;
    }

    private List getSecretBags() {
        return this.secretBags;
    }

    /**
     * Chooses the bytes that hold the safe by content type: the data for type 1, or for type 2 the
     * data reached through the signed content's signer info. Those bytes are decoded as a sequence
     * of ContentInfo entries. Decoding errors and any other type surface as PasswordException, the
     * same exception parse uses for its other failures.
     */
    private ObjectSequence getAuthenticatedSafe() throws PasswordException {
        try {
            // keeps the checked handlers below valid when nothing in the body declares them
            if (false) {
                throw (IOException) null;
            }
            if (false) {
                throw (Asn1ParseException) null;
            }
            int contentType = this.contentInfo.getContentType();
            switch (contentType) {
                case 1:
                    return new ObjectSequence(this.contentInfo.getData());
                case 2:
                    return new ObjectSequence(this.contentInfo.getSignedContent().getSignerInfo().getData());
                default:
                    throw new PasswordException("Invalid contenType");
            }
        } catch (IOException e) {
            throw new PasswordException(e);
        } catch (Asn1ParseException e) {
            throw new PasswordException(e);
        }
    }

    @Override
    public final void encodeContent(Asn1Writer writer) throws IOException {
        // Same order as readContent. macData must be set, because it is encoded without a check.
        this.version.encode(writer);
        this.contentInfo.encode(writer);
        this.macData.encode(writer);
    }

    /**
     * Certificate2 objects from certificate bags; null until parse has been called.
     */
    public final List getCertificates() {
        return this.certificates;
    }

    /**
     * Key bag objects and decrypted shrouded keys; null until parse has been called.
     */
    public final List getKeys() {
        return this.keys;
    }

    /**
     * Wraps an existing ContentInfo and adds a fresh SHA1 MAC keyed by password.
     */
    private Pfx(int versionNumber, ContentInfo contentInfo, char[] password) {
        try {
            this.version = new ASN1Integer(3);
            this.contentInfo = contentInfo;
            this.macData = createMacData("SHA1", contentInfo, password);
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoRuntimeException(e);
        }
    }

    @Override
    protected final void readContent(ASN1InputStream asn1) {
        // All three parts are read in fixed order and none is treated as optional.
        this.version = new ASN1Integer(asn1);
        this.contentInfo = new ContentInfo(asn1);
        this.macData = new Extension(asn1);
    }

    /**
     * Returns at once after a successful call, even if a different password is given later.
     * Otherwise the lists are recreated and every entry is processed again. The MAC is not checked
     * here; verifyMac does that separately.
     */
    public final void parse(char[] password) throws PasswordException, NoSuchAlgorithmException {
        if (!this.parsed) {
            this.certificates = new ArrayList();
            this.keys = new ArrayList();
            this.secretBags = new ArrayList();
            ObjectSequence authenticatedSafe = this.getAuthenticatedSafe();

            try {
                // keeps the checked handlers below valid when nothing in the body declares them
                if (false) {
                    throw (IOException) null;
                }
                if (false) {
                    throw (Asn1ParseException) null;
                }
                for (int i = 0; i < authenticatedSafe.getElementCount(); ++i) {
                    SafeBags safeBags;
                    ContentInfo contentInfo = authenticatedSafe.getElement6(i);
                    byte[] contentBytes;
                    // Only type 1 (plain data) and type 6 (password-encrypted data) produce bags.
                    // Types 2 to 5 and any other type abort the whole parse.
                    switch (contentInfo.getContentType()) {
                        case 1:
                            contentBytes = contentInfo.getData();
                            safeBags = new SafeBags(contentBytes);
                            break;
                        case 2:
                            throw new PasswordException("AuthenticatedSafe content type incorrect: signed data");
                        case 3:
                            throw new RuntimeException("Encrypted SafeContents not support yet");
                        case 4:
                            throw new PasswordException("AuthenticatedSafe content type incorrect: signed enveloped data");
                        case 5:
                            throw new PasswordException("AuthenticatedSafe content type incorrect: digested data");
                        case 6:
                            // Password-encrypted entry: the encrypted bytes are decrypted with the
                            // algorithm identifier, the encoded algorithm parameters and the
                            // password, and the plaintext is parsed as bags.
                            EncryptedContentInfo encryptedContentInfo = contentInfo.getEncryptedContent().getEncryptedContentInfo();
                            contentBytes = encryptedContentInfo.getEncryptedContent();
                            AlgorithmId algorithmOid = encryptedContentInfo.getAlgorithmInfo().encodeToBytes();
                            byte[] algorithmInfo = encryptedContentInfo.getAlgorithmInfo().getStatus().getEncoded();
                            byte[] plainText = PbeCipher.decrypt(algorithmOid, contentBytes, password, algorithmInfo);
                            safeBags = new SafeBags(plainText);
                            break;
                        default:
                            throw new PasswordException("AuthenticatedSafe content type incorrect");
                    }

                    // Bags are sorted as each entry is handled, so list order follows entry order,
                    // then bag order within an entry.
                    this.parseSafeBags(safeBags, password);
                }

                this.parsed = true;
            } catch (IOException e) {
                throw new PasswordException(e);
            } catch (Asn1ParseException e) {
                throw new PasswordException(e);
            } catch (PbeException e) {
                throw new PasswordException(e);
            } catch (BadPaddingException e) {
                throw new PasswordException(e);
            } catch (IllegalBlockSizeException e) {
                throw new PasswordException(e);
            }
        }
    }

    /**
     * Sorts each bag into a list by its bag type and recurses into nested SafeContents bags. Key
     * bags and decrypted shrouded keys land in keys, and certificate bags land in certificates.
     * Secret bags (type 5) and unknown types are skipped.
     */
    private void parseSafeBags(SafeBags safeBags, char[] password) throws PasswordException, NoSuchAlgorithmException {
        for (int i = 0; i < safeBags.getElementCount(); ++i) {
            SafeBag safeBag = safeBags.getBag(i);
            List list;
            Asn1ConstructedObject object;
            switch (safeBag.getBagType()) {
                case 1:
                    object = safeBag.getKeyBag();
                    list = this.keys;
                    break;
                case 2:
                    EncryptedKey encryptedKey = safeBag.getShroudedKey();
                    // Uses the same password as the outer safe. Failures from decrypt propagate
                    // out of parse and leave parsed false.
                    object = encryptedKey.decrypt(password);
                    list = this.keys;
                    break;
                case 3:
                    object = safeBag.getCertificate();
                    // A certificate bag whose conversion yields null is skipped, so no null enters
                    // the list.
                    if (object == null) {
                        continue;
                    }
                    list = this.certificates;
                    break;
                case 4:
                    object = safeBag.getCrlBag();
                    if (object == null) {
                        continue;
                    }
                    list = this.secretBags;
                    break;
                case 5:
                default:
                    continue;
                case 6:
                    SafeBags contents = safeBag.getSafeContents();
                    // Nested bags go into the same lists with the same password.
                    this.parseSafeBags(contents, password);
                    continue;
            }

            // Reached only from cases 1 to 4; types 5, 6 and unknown types continue before it.
            list.add(object);
        }

    }

    private Pfx(Tag tag, ASN1InputStream asn1) {
        super(tag, asn1, Asn1ConstructedObject.TAG);
    }

    private Pfx(ASN1InputStream asn1) {
        super(asn1, Asn1ConstructedObject.TAG);
    }

    /**
     * A null argument keeps the current generator.
     */
    private static void setRandom(Random newRandom) {
        if (newRandom == null) {
            return;
        }
        random = newRandom;
    }

    private Pfx(ASN1InputStream asn1, Tag tag) {
        super(asn1, tag);
    }

    /**
     * Returns false when there is no MAC data. Throws NoSuchAlgorithmException when the digest
     * identifier has no known name. Otherwise it compares the recomputed HMAC with the stored
     * digest byte for byte.
     */
    public final boolean verifyMac(char[] password) throws NoSuchAlgorithmException {
        if (this.macData == null) {
            return false;
        } else {
            AlgorithmId algorithmOid = this.macData.encodeToBytes().getAlgorithmInfo().encodeToBytes();
            String algorithmName = AlgorithmOids.getName(algorithmOid);
            if (algorithmName == null) {
                throw new NoSuchAlgorithmException(algorithmOid.getName());
            } else {
                // Salt and iteration count come from the stored MAC data, which are the values
                // createMacData passes as its second and third constructor arguments.
                byte[] macSalt = this.macData.getPayload();
                int macIterationCount = this.macData.getSizeLimit();
                // The MAC covers the outer ContentInfo's data bytes, the same bytes createMacData
                // hashes.
                byte[] authSafeBytes = this.contentInfo.getData();
                // The key length equals the output length of the digest named in the MacData.
                int macKeyLength = MessageDigest.getInstance(algorithmName).getDigestLength();
                // With SHA1 this gives a 20-byte key, matching the fixed 20 bytes createMacData
                // uses.
                byte[] macKey = deriveKey(algorithmName, password, macSalt, macIterationCount, macKeyLength, 3);
                HmacCalculator hmacCalculator = new HmacCalculator(algorithmName, macKey);
                hmacCalculator.update(authSafeBytes);
                byte[] calculatedMac = hmacCalculator.finish();
                byte[] expectedMac = this.macData.encodeToBytes().getDigest();
                return Arrays.equals(calculatedMac, expectedMac);
            }
        }
    }

    private Pfx(ContentInfo contentInfo, Extension macData) {
        this(3, contentInfo, macData);
    }

    /**
     * Derives digestSize bytes from password, salt and iterationCount. Salt and password bytes are
     * each repeated to fill whole 64-byte blocks. Each round hashes a 64-byte block of
     * digestTypeId values followed by those blocks, rehashes that result iterationCount - 1 more
     * times and appends it to the output. If more bytes are still needed, every 64-byte input
     * block is increased by that round's hash (repeated to 64 bytes) plus one, modulo 2 to the
     * 512th, before the next round.
     */
    public static byte[] deriveKey(String digestAlgorithmName, char[] password, byte[] salt, int iterationCount, int digestSize, int digestTypeId) throws NoSuchAlgorithmException {
        byte[] passwordBytes;
        if (password != null) {
            // Each char becomes its high byte then its low byte. Example: password "ab" gives the
            // 6 bytes 00 61 00 62 00 00.
            passwordBytes = new byte[(password.length << 1) + 2];

            for (int i = 0; i < password.length; ++i) {
                int offset = i << 1;
                char c = password[i];
                passwordBytes[offset] = (byte) (c >> 8);
                passwordBytes[offset + 1] = (byte) c;
            }

            // These two bytes are the terminator. A null password gives no bytes at all.
            passwordBytes[password.length << 1] = 0;
            passwordBytes[(password.length << 1) + 1] = 0;
        } else {
            passwordBytes = new byte[0];
        }
        // Blocks are fixed at 64 bytes whatever the digest; digestLength only repeats the hash
        // across a block.
        int digestLength = MessageDigest.getInstance(digestAlgorithmName).getDigestLength();
        byte[] diversifier = new byte[64];
        Arrays.fill(diversifier, (byte) digestTypeId);
        // Each part is rounded up to a multiple of 64. Example: a 20-byte salt fills 64 bytes and
        // 6 password bytes fill 64 more, giving totalLength 128. An empty salt adds no block, and
        // an empty char array still adds one block for its 2-byte terminator.
        int saltPadded = (salt.length + 63) / 64 * 64;
        int passwordPadded = passwordBytes.length == 0 ? 0 : (passwordBytes.length + 63) / 64 * 64;
        int totalLength = saltPadded + passwordPadded;
        byte[] input;
        input = new byte[totalLength];
        int index;
        for (index = 0; index < saltPadded; ++index) {
            // Repeats the source cyclically: a 20-byte salt s0..s19 fills 64 bytes as s0..s19
            // three times, then s0..s3.
            input[index] = salt[index % salt.length];
        }

        for (index = 0; index < passwordPadded; ++index) {
            input[index + saltPadded] = passwordBytes[index % passwordBytes.length];
        }

        byte[] derivedKeyBytes = new byte[digestSize];
        BigInteger one = new BigInteger("1");
        int hashOutputSize = 0;

        while (true) {
            MessageDigest messageDigest = MessageDigest.getInstance(digestAlgorithmName);
            messageDigest.update(diversifier);
            messageDigest.update(input);
            byte[] hash = messageDigest.digest();

            // An iterationCount of 1 or less keeps the single first hash.
            for (index = 1; index < iterationCount; ++index) {
                MessageDigest iterationDigest = MessageDigest.getInstance(digestAlgorithmName);
                byte[] digest = iterationDigest.digest(hash);
                hash = digest;
            }

            // At most one hash is taken per round. Example: asking for 24 bytes with SHA1 copies
            // 20 bytes, then 4 from the second round.
            int copyLength = digestSize - hashOutputSize;
            if (copyLength > hash.length) {
                copyLength = hash.length;
            }

            System.arraycopy(hash, 0, derivedKeyBytes, hashOutputSize, copyLength);
            hashOutputSize += copyLength;
            // A digestSize of 0 returns an empty array after the first round.
            if (hashOutputSize >= digestSize) {
                return derivedKeyBytes;
            }

            byte[] hashBlock = new byte[64];

            for (index = 0; index < 64; ++index) {
                hashBlock[index] = hash[index % digestLength];
            }

            // Unsigned value of the repeated hash plus one, added to each input block below.
            BigInteger bigInteger = new BigInteger(1, hashBlock);
            bigInteger = bigInteger.add(one);

            for (index = 0; index < totalLength; index += 64) {
                byte[] chunk = new byte[64];
                System.arraycopy(input, index, chunk, 0, 64);
                // Unsigned addition; toByteArray may drop leading zero bytes or add one extra
                // leading byte, and the three branches below handle each case.
                chunk = new BigInteger(1, chunk).add(bigInteger).toByteArray();
                int offset;
                int end;
                if (chunk.length == 64) {
                    System.arraycopy(chunk, 0, input, index, 64);
                } else if (chunk.length > 64) {
                    System.arraycopy(chunk, 1, input, index, 64);
                } else {
                    // Leading zero bytes dropped by toByteArray are restored, so the block stays
                    // 64 bytes in place.
                    offset = 64 - chunk.length;
                    end = index + offset;
                    Arrays.fill(input, index, end, (byte) 0);
                    System.arraycopy(chunk, 0, input, end, chunk.length);
                }
            }
        }
    }

    private Pfx(ContentInfo contentInfo, char[] password) {
        this(3, contentInfo, password);
    }

    /**
     * One password both encrypts the private key and keys the MAC.
     */
    public Pfx(PrivateKeyInfo privateKeyInfo, List certificates, char[] password) {
        this(privateKeyInfo, certificates, password, password);
    }

    private Pfx(PrivateKeyInfo privateKeyInfo, List certificates, char[] password, char[] keyPassword) {
        try {
            byte[] privateKeyId = new byte[20];
            random.nextBytes(privateKeyId);
            List keyAttributes = null;
            Certificate2 matchingCertificate = null;

            try {
                PrivateKey privateKey = privateKeyInfo.getPrivateKey();
                int i;
                Certificate2 certificate;
                // A CRT key exposes its public exponent, so a certificate must match both modulus
                // and exponent. A plain RSA private key is matched on modulus alone, and any other
                // key type matches nothing. The first match in list order wins.
                if (privateKey instanceof RSAPrivateCrtKey) {
                    RSAPrivateCrtKey rsaPrivateCrtKey = (RSAPrivateCrtKey) privateKey;
                    BigInteger privateModulus = rsaPrivateCrtKey.getModulus();
                    BigInteger publicExponent = rsaPrivateCrtKey.getPublicExponent();

                    // certificates may be null, in which case no certificate matches.
                    for (i = 0; certificates != null && i < certificates.size(); ++i) {
                        certificate = (Certificate2) certificates.get(i);
                        PublicKey publicKey = certificate.getPublicKey();
                        if (publicKey instanceof RSAPublicKey) {
                            RSAPublicKey rsaPublicKey = (RSAPublicKey) publicKey;
                            BigInteger certificateModulus = rsaPublicKey.getModulus();
                            BigInteger certificateExponent = rsaPublicKey.getPublicExponent();
                            if (certificateModulus.equals(privateModulus) && certificateExponent.equals(publicExponent)) {
                                matchingCertificate = certificate;
                                break;
                            }
                        }
                    }
                } else if (privateKey instanceof RSAPrivateKey) {
                    RSAPrivateKey rsaPrivateKey = (RSAPrivateKey) privateKey;
                    BigInteger modulus = rsaPrivateKey.getModulus();

                    for (i = 0; certificates != null && i < certificates.size(); ++i) {
                        certificate = (Certificate2) certificates.get(i);
                        PublicKey publicKey = certificate.getPublicKey();
                        if (publicKey instanceof RSAPublicKey && ((RSAPublicKey) publicKey).getModulus().equals(modulus)) {
                            matchingCertificate = certificate;
                            break;
                        }
                    }
                }
            } catch (NoSuchAlgorithmException e) {
                // the key is then stored without a matching certificate
            }

            if (matchingCertificate != null) {
                try {
                    // the local key id is the SHA-1 hash of the matching certificate
                    byte[] certificateHash = MessageDigest.getInstance("SHA1").digest(matchingCertificate.getEncoded());
                    ASN1Object localKeyId = new OctetString(certificateHash);
                    // The hash is put in an OCTET STRING and wrapped under Asn1SetOf.TAG2 as the
                    // attribute's value.
                    Asn1Sequence attributeValues = new Asn1Sequence(Asn1SetOf.TAG2, localKeyId.getEncoded());
                    AttributeTypeValue attributeTypeValue = new AttributeTypeValue(localKeyIdOid, attributeValues);
                    // The same list goes on the key bag and on the matching certificate bag, so
                    // both carry the same local key id.
                    keyAttributes = new ArrayList();
                    keyAttributes.add(attributeTypeValue);
                } catch (NoSuchAlgorithmException e) {
                    keyAttributes = null;
                }
            }

            List keySafeBagList = new ArrayList();
            // The key is shrouded with keyPassword. Its one-bag list is then wrapped in a
            // ContentInfo directly, with no further password step.
            KeyEncryptor keyEncryptor = new KeyEncryptor(privateKeyInfo, random);
            EncryptedKey encryptedPrivateKey = keyEncryptor.encrypt(keyPassword);
            SafeBag keySafeBag = new SafeBag(encryptedPrivateKey, keyAttributes);
            keySafeBagList.add(keySafeBag);
            ASN1Object keySafeBags = new SafeBags(keySafeBagList);
            ContentInfo keyContentInfo = new ContentInfo(new OctetString(keySafeBags.getEncoded()));
            List certificateSafeBagList = new ArrayList();
            // Each certificate becomes its own bag, and only the one that is the matched object
            // carries the key attributes. A null list gives an empty certificate bag list.
            if (certificates != null) {
                for (int i = 0; i < certificates.size(); ++i) {
                    Certificate2 certificate = (Certificate2) certificates.get(i);
                    StringAttribute certBag = new StringAttribute(certificate);
                    SafeBag bag;
                    if (certificate == matchingCertificate) {
                        bag = new SafeBag(certBag, keyAttributes);
                    } else {
                        bag = new SafeBag(certBag, null);
                    }

                    certificateSafeBagList.add(bag);
                }
            }

            ASN1Object certificateSafeBags = new SafeBags(certificateSafeBagList);
            // The safe holds two entries, the certificate bags first and the key bag second, and
            // parse reads them back in that order.
            ContentInfo[] contentInfos = {new ContentInfo(new OctetString(certificateSafeBags.getEncoded())), keyContentInfo};
            ASN1Object wrappedSequences = new ObjectSequence(contentInfos);
            // The encoded safe is wrapped once more, and createMacData hashes this wrapper's data
            // bytes with password.
            ContentInfo wrappedSequencesContentInfo = new ContentInfo(new OctetString(wrappedSequences.getEncoded()));
            this.version = new ASN1Integer(3);
            this.contentInfo = wrappedSequencesContentInfo;
            this.macData = createMacData("SHA1", wrappedSequencesContentInfo, password);
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoRuntimeException(e);
        }
    }

    /**
     * Hands the bytes to the stream constructor; keys and certificates become available only after
     * parse.
     */
    public Pfx(byte[] bytes) {
        this(new ASN1InputStream(bytes));
    }
}

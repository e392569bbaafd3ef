package com.miterio.jpki.security.wrapper.spec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.miterio.jpki.security.wrapper.RsaWrapperKeyFactory;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.Test;

public class RsaKeySpecTest {

    @Test
    public void keyFactoryWrapsThePrivateAndPublicKeyOfAPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        RsaWrapperKeyFactory factory = new RsaWrapperKeyFactory();

        Key privateKey = factory.engineGeneratePrivate(new RsaPrivateKeySpec(pair.getPrivate()));
        Key publicKey = factory.engineGeneratePublic(new RsaPublicKeySpec(pair.getPublic()));

        assertEquals("WRAPPER/RSA", privateKey.getAlgorithm());
        assertSame(pair.getPrivate(), ((KeySpecWrapper) factory.engineGetKeySpec(privateKey, null)).getKey());
        assertSame(pair.getPublic(), ((KeySpecWrapper) factory.engineGetKeySpec(publicKey, null)).getKey());
    }
}

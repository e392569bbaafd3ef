package com.miterio.jpki.asn1;

import static org.junit.Assert.assertSame;

import com.miterio.jpki.oid.AlgorithmId;

import java.util.concurrent.CyclicBarrier;

import org.junit.Test;

public class ASN1ObjectIdentifierTest {

    @Test
    public void threadsDecodingAtOnceShareOneInstancePerIdentifier() throws Exception {
        final int count = 20000;
        final ASN1ObjectIdentifier[][] seen = new ASN1ObjectIdentifier[4][count];
        final CyclicBarrier start = new CyclicBarrier(seen.length);
        Thread[] threads = new Thread[seen.length];
        for (int t = 0; t < threads.length; t++) {
            final ASN1ObjectIdentifier[] mine = seen[t];
            threads[t] = new Thread(() -> {
                try {
                    start.await();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                for (int i = 0; i < count; i++) {
                    mine[i] = ASN1ObjectIdentifier.getInstance(new AlgorithmId(new int[]{1, 3, 9999, i}));
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads) {
            thread.join(30000);
        }
        for (int t = 1; t < seen.length; t++) {
            for (int i = 0; i < count; i++) {
                assertSame("1.3.9999." + i, seen[0][i], seen[t][i]);
            }
        }
    }
}

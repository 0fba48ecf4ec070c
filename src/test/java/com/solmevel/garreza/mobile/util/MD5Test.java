/*
 * Checks that one shared MD5 instance gives the same digest when called from eight threads at
 * once. Each thread hashes its own URL 5000 times and compares every result with the digest
 * computed on the test thread before any worker started. A mismatch would show that calls
 * interfere through shared state.
 */
package com.solmevel.garreza.mobile.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

public class MD5Test {

	/** The image loads name their cache rows by this digest from several threads at once. */
	@Test
	public void digestsFromOverlappingThreadsMatchTheSingleThreadedOnes() throws Exception {
		MD5 md5 = MD5.getInstance();
		ExecutorService pool = Executors.newFixedThreadPool(8);
		List<Future<Boolean>> runs = new ArrayList<Future<Boolean>>();
		for (int t = 0; t < 8; t++) {
			final String url = "http://host/pic/card_" + t + ".png";
			// The reference digest is computed before submitting, while only the test thread uses
			// the instance.
			final String expected = md5.getMD5(url.getBytes(), "160");
			runs.add(pool.submit(new Callable<Boolean>() {
				public Boolean call() {
					for (int i = 0; i < 5000; i++) {
						// Returns false at the first mismatch instead of finishing all 5000 calls.
						if (!expected.equals(md5.getMD5(url.getBytes(), "160"))) {
							return false;
						}
					}
					return true;
				}
			}));
		}
		// get waits for each worker and rethrows any exception it hit, so every thread must finish
		// and report true.
		for (Future<Boolean> run : runs) {
			assertEquals(true, run.get());
		}
		pool.shutdown();
	}
}

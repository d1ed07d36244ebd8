package com.beltetro.core;

import static org.junit.Assert.*;

import org.junit.Test;

public class DVVBATest {
	/** Element flags in the hex prefix: kind in bits 8..10, upper case in bit 11, the and-mask bits in the low byte. */
	static final String SPEC = "/0/1000ok/1800yes/2100pre/2200post/2300mid/2500star/2700x+y/2601only";

	@Test
	public void patternCodes() {
		DVVBA codes = new DVVBA(SPEC, 0);
		assertEquals(0x10, codes.getCode("ok"));
		assertEquals(0x18, codes.getCode("YeS"));
		assertEquals(0x21, codes.getCode("prefix"));
		assertEquals(0x22, codes.getCode("signpost"));
		assertEquals(0x23, codes.getCode("amidst"));
		assertEquals(0x25, codes.getCode("start"));
		assertEquals(0x27, codes.getCode("xxy"));
		assertEquals(0x26, codes.getCode("commonly"));
		// No matching element gives -1.
		assertEquals(-1, codes.getCode("xyz"));
		// The byte form finds ok inside the brackets.
		assertEquals(0x10, codes.getCode("[ok]".getBytes(), 1, 2));

		DVVBA masked = new DVVBA(SPEC, 1);
		// With and-mask 1 only 2601 stays, since its mask byte shares bit 0; ok is dropped.
		assertEquals(-1, masked.getCode("ok"));
		assertEquals(0x26, masked.getCode("commonly"));
		// An empty element list matches nothing.
		assertEquals(-1, new DVVBA(new String[0], 0).getCode("ok"));
	}
}

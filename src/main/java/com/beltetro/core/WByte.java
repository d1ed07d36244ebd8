/*
 * Wraps a slice of a byte array, given by offset and length, with an attached value that is either
 * a long or an Object, so byte keys can be hashed and matched without copying. The constructors
 * and the setVD/setDV setters store references only. equals, hashCode and compareTo read just offs
 * to offs+len. aboutEqual chooses among exact, prefix, suffix and substring tests.
 */
package com.beltetro.core;

import java.io.Serializable;

public class WByte implements Serializable, Cloneable, Comparable {
	byte[] b;
	int offs, len;
	/**
	 * Long.MIN_VALUE marks that no long is set; every long-taking constructor stores 0, so only
	 * the Object-taking constructors leave this marker, which getValue checks.
	 */
	long ad = Long.MIN_VALUE;
	
	private static final long serialVersionUID = 1L;
	Object adv = null;
	
	public WByte() {
		this(null, 0, 0, (long) 0);
	}
	public WByte(byte[] b, long adinfo) {
		this(b, 0, b.length, adinfo);
	}
	public WByte(byte[] b, Object adinfo) {
		this(b, 0, b.length, adinfo);
	}
	public WByte(byte[] b, int offs, int len, long adinfo) {
		this.b = b;
		this.offs = offs;
		this.len = len;
		this.ad = adinfo;
	}
	public WByte(byte[] b, int offs, int len, Object adinfo) {
		this.b = b;
		this.offs = offs;
		this.len = len;
		this.adv = adinfo;
	}
	public WByte(byte[] b, int offs, int len) {
		this(b, offs, len, (long) 0);
	}
	public WByte(byte[] b) {
		this(b, (long) 0);
	}
	public WByte(String s, long adinfo) {
		this(s.getBytes(), adinfo);
	}
	public WByte(String s, Object adinfo) {
		this(s.getBytes(), adinfo);
	}
	public WByte(String s) {
		this(s, (long) 0);
	}
	
	public void setVD(byte[] b, int offs, int len, long adinfo) {
		this.b = b;
		this.offs = offs;
		this.len = len;
		this.ad = adinfo;
	}
	public void setVD(byte[] b, int offs, int len, Object adinfo) {
		this.b = b;
		this.offs = offs;
		this.len = len;
		this.adv = adinfo;
	}
	public void setVD(byte[] b, long adinfo) {
		this.b = b;
		this.offs = 0;
		this.len = b.length;
		this.ad = adinfo;
	}
	public void setVD(byte[] b, Object adinfo) {
		this.b = b;
		this.offs = 0;
		this.len = b.length;
		this.adv = adinfo;
	}
	public void setVD(String b, long adinfo) {
		this.b = b.getBytes();
		this.offs = 0;
		this.len = this.b.length;
		this.ad = adinfo;
	}
	public void setVD(String b, Object adinfo) {
		this.b = b.getBytes();
		this.offs = 0;
		this.len = this.b.length;
		this.adv = adinfo;
	}
	public void setDV(byte[] b, int offs, int len) {
		this.b = b;
		this.offs = offs;
		this.len = len;
	}
	public void setDV(byte[] b) {
		this.b = b;
		this.offs = 0;
		this.len = b.length;
	}
	public void setDV(String b) {
		this.b = b.getBytes();
		this.offs = 0;
		this.len = this.b.length;
	}
	public void setLong(long adinfo) {
		this.ad = adinfo;
	}
	public void setObject(Object adinfo) {
		this.adv = adinfo;
	}

	/**
	 * Folds the slice as h*32 + byte, with signed bytes, so equal slices at different offsets hash
	 * alike; e.g. "ab" gives (97<<5)+98 = 3202.
	 */
	public int hashCode() {
		int h = 0;
		for (int i = 0, n = len, k = offs; i < n; i++, k++)
			h = (h << 5) + b[k];
		return h;
	}
	
	/**
	 * With the long still at the Long.MIN_VALUE marker and no Object attached, null is returned.
	 */
	public Object getValue() {
		if (adv == null && ad != Long.MIN_VALUE)
			return new WLong(ad);
		else return adv;
	}
	public boolean equals(Object o) {
		boolean f;
		if (o instanceof WByte) {
			WByte v = (WByte) o;
			int n = len;
			byte[] z = v.b;
			f = (v.len == n);
			// A null array equals any other null-array WByte whatever the lengths, and never one
			// with data.
			if (b == null) {
				if (z == null)
					return true;
				else return false;
			}
			if (z == null || !f)
				return false;
			for (int i = 0, k1 = offs, k2 = v.offs; f && i < n; i++, k1++, k2++)
				f = (z[k2] == b[k1]);
			return f;
		}
		// The String is encoded with the platform default charset; a null or empty slice equals
		// only the empty string.
		if (o instanceof String) {
			byte[] z = ((String) o).getBytes();
			int n = z.length;
			if (b == null || len == 0)
				if (n == 0)
					return true;
				else return false;
			f = (len == n);
			for (int i = 0, k = offs; f && i < n; i++, k++)
				f = (z[i] == b[k]);
			return f;
		}
		return false;
	}
	public String toString() {
		return new String(b, offs, len);
	}
	public WByte toUpperCase() {
		WByte result = new WByte();
		copyUpperCase(result);
		return result;
	}
	// модели сравнения
	// чистое совпадение
	public boolean equal(byte[] bd) {
		// A null array or null argument counts as empty, so null and empty are equal.
		int nlen = (b == null? 0: len);
		int olen = (bd == null? 0: bd.length);
		boolean f = (olen == nlen);
		if (nlen > 0)
			for (int i = 0, k = offs; f && i < nlen; i++, k++)
				f = (bd[i] == b[k]);
		return f;
	}
	// левая часть (foooo) "fo"
	public boolean leftEqual(byte[] bd) {
		int nlen = (b == null? 0: len);
		int olen = (bd == null? 0: bd.length);
		// d is how far the pattern can shift inside the slice; negative means it is longer and
		// cannot match, while an empty pattern always matches.
		int d = nlen - olen;
		boolean f = (d >= 0);
		if (f && olen > 0)
			for (int i = 0, k = offs; f && i < olen; i++, k++)
				f = (bd[i] == b[k]);
		return f;
	}
	// правая часть (ffooo) "oo"
	public boolean rightEqual(byte[] bd) {
		int nlen = (b == null? 0: len);
		int olen = (bd == null? 0: bd.length);
		// Aligns the pattern to the end: for "ffooo" and "oo", d = 3, so comparison starts at
		// offs+3.
		int d = nlen - olen;
		boolean f = (d >= 0);
		if (f && olen > 0)
			for (int i = 0, k = offs+d; f && i < olen; i++, k++)
				f = (bd[i] == b[k]);
		return f;
	}
	// все вхождение (foffoooo) "ff"
	public boolean midEqual(byte[] bd) {
		int nlen = (b == null? 0: len);
		int olen = (bd == null? 0: bd.length);
		int d = nlen - olen;
		boolean f = (d >= 0);
		if (f && olen > 0)
			for (int j = 0; j <= d; j++) {
				f = true;
				for (int i = 0, k = offs+j; f && i < olen; i++, k++)
					f = (bd[i] == b[k]);
				if (f)
					return true;
			}
		return f;
	}
	public boolean aboutEqual(int n, byte[] bd) {
		boolean f = false;
		// Only the low two bits of n count, so n = 5 selects the prefix test.
		switch (n&3) {
		case 0:
			f = equal(bd);
			break;
		case 1:
			f = leftEqual(bd);
			break;
		case 2:
			f = rightEqual(bd);
			break;
		case 3:
			f = midEqual(bd);
			break;
		}
		return f;
	}
	
	public void copyUpperCase(WByte target) {
		// A large enough target buffer is reused, so bytes past len may be stale; an empty source
		// leaves the target's array untouched, and only ASCII a to z change.
		int nlen = (b == null? 0: len);
		target.len = nlen;
		target.offs = 0;
		if (nlen > 0) {
			if (target.b == null || target.b.length < nlen)
				target.b = new byte[nlen];
			byte[] t = target.b;
			for (int i = 0; i < nlen; i++) {
				byte ch = b[offs+i];
				if (ch >= 'a' && ch <= 'z')
					ch ^= 0x20; // 0x20 = ('a' - 'A')
				t[i] = ch;
			}
		}
	}
	/**
	 * Copies the whole backing array, so offs and len stay valid in the clone; the attached Object
	 * stays shared.
	 */
	public Object clone() {
		try {
			WByte o = (WByte) super.clone();
			if (this.b != null)
				o.b = this.b.clone();
			return o;
		}
		catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	/**
	 * Orders by length, then by the first differing signed byte, returning 1 when the argument is
	 * longer or has the larger byte; other types give 0.
	 */
	public int compareTo(Object o) {
		if (o instanceof WByte) {
			WByte wbt = (WByte) o;
			int wlen = wbt.len;
			if (wlen != len)
				return ((wlen > len)? 1: -1);
			byte[] wbf = wbt.b;
			for (int i = 0; i < wlen; i++)
				if (wbf[wbt.offs+i] != b[offs+i])
					return ((wbf[wbt.offs+i] > b[offs+i])? 1: -1);
			return 0;
		} else if (o instanceof String) {
			String wbt = (String) o;
			int wlen = wbt.length();
			if (wlen != len)
				return ((wlen > len)? 1: -1);
			for (int i = 0; i < wlen; i++)
				if (wbt.charAt(i) != b[offs+i])
					return ((wbt.charAt(i) > b[offs+i])? 1: -1);
			return 0;
		}
		return 0;
	}
}

/*
 * Boxes a mutable long that can be scanned from a byte buffer and compared with WLong, Long,
 * String and StrCell values, the text forms going through Long.parseLong.
 */
package com.beltetro.core;

import java.io.Serializable;

public class WLong implements Serializable, Cloneable, Comparable {
	public long w;
	
	private static final long serialVersionUID = 1L;
	
	public WLong() {
		w = 0;
	}
	public WLong(long v) {
		w = v;
	}
	/**
	 * Skips to the first digit or sign, takes an optional sign, then reads digits up to a
	 * non-digit or l; e.g. "id=-42;" gives -42, and no digits gives 0.
	 */
	public WLong(byte[] b, int l) {
		w = 0;
		int i, k, bb = 0;
		for (i = 0; i < l; i++) {
			bb = b[i];
			if ((bb >= '0' && bb <= '9') || bb == '-' || bb == '+')
				break;
		}
		k = 1;
		if (bb == '-') { k = -1; i++;};
		if (bb == '+') i++;
		while (i < l) {
			bb = b[i] - '0';
			if (bb < 0 || bb >= 10) break;
			w = w * 10 + bb;
			i++;
		}
		if (k < 0) w = -w;
	}
	public long getLong() {
		return w;
	}
	public void setLong(long lkey) {
		this.w = lkey;
	}
	public int hashCode() {
		return (int) (w ^ (w >>> 32));
	}
	public boolean equals(Object o) {
		if (o instanceof WLong) {
			WLong co = (WLong) o;
			if (co.w == this.w)
				return true;
			else return false;
		} else if (o instanceof Long) {
			Long co = (Long) o;
			if (this.w == co.longValue())
				return true;
			else return false;
		} else if (o instanceof String) {
			String co = (String) o;
			// Long.parseLong throws NumberFormatException on non-numeric text instead of returning
			// false.
			long l = Long.parseLong(co);
			if (this.w == l)
				return true;
			else return false;
		} else if (o instanceof StrCell) {
			StrCell co = (StrCell) o;
			long l = Long.parseLong(co.name);
			if (this.w == l)
				return true;
			else return false;
		} else return false;
	}
	public String toString() {
		return Long.toString(w);
	}
	public Object clone() {
		try {
			return super.clone();
		}
		catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	/**
	 * The WLong and Long branches return 1 when the argument is larger, the String and StrCell
	 * branches when this value is larger.
	 */
	public int compareTo(Object o) {
		if (o instanceof WLong) {
			long vv = ((WLong) o).w;
			return (vv == this.w? 0: (vv > this.w? 1: -1));
		} else if (o instanceof Long) {
			Long v = (Long) o;
			long vv = v.longValue();
			return (vv == this.w? 0: (vv > this.w? 1: -1));
		} else if (o instanceof String) {
			String co = (String) o;
			long l = Long.parseLong(co);
			return (w == l? 0: (w > l? 1: -1));
		} else if (o instanceof StrCell) {
			StrCell co = (StrCell) o;
			long l = Long.parseLong(co.name);
			return (w == l? 0: (w > l? 1: -1));
		} else return 0;
	}
}

/*
 * Keeps an ArrayList in which adding an element equal to one already present replaces it in place
 * rather than appending, and finds elements through a chained hash built on list indices.
 * HackTafel maps a masked hash to the first index in a bucket, and Folgender links each index to
 * the next index in the same bucket, with -1 ending a chain. Every method that moves or removes
 * elements rewrites those integer links to match the new positions, and rebuilds the whole table
 * when a link it expects is missing. On top of this, key/value helpers store ConfigElement,
 * LongElement, WByte or WLong-valued entries, read them back through getValue, and convert them to
 * and from separator-delimited text with DataOrgano. An optional sorted view, subsource, holds the
 * UniSortedFilteredItem elements whose isFiltered is true, ordered by compareTo, and each item
 * records its own position in that view.
 */
package com.beltetro.core;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

/**
 * <p>
 * UniVector makes multipurpose ArrayList
 * </p>
 */
@SuppressWarnings("unchecked")
public class UniVector extends ArrayList<Object> implements Serializable, Cloneable
{
    /**
     * Bucket heads: HackTafel[h] is the list index of the first element whose masked hash is h, or
     * -1 for an empty bucket. Its length is a power of two, at least 64, and at least size()+32
     * when it was last rebuilt.
     */
    private int[] HackTafel;
    /**
     * Chain links parallel to the list: Folgender[i] is the index of the next element in the same
     * bucket as element i, or -1. It has the same length as HackTafel, so it can hold only that
     * many indices before remakeHash has to grow both arrays.
     */
    private      int[]       Folgender         = null;
    /**
     * Equals HackTafel.length - 1. Because the length is a power of two, ANDing a mixed hash with
     * it selects a bucket.
     */
    private      int         HackTafelMask     = 0;
    /**
     * Index found or placed by the last add, addOrdered, add(int, Object) or contains;
     * addAndGetIndex returns it.
     */
    private      int         LastIndex         = -1;
    /**
     * Raw hashCode of the last non-null element passed to hashCodeOfElement. indexOf compares
     * candidates against it before calling equals.
     */
    private      int         LastHashCode      = 0;

    /**
     * Set to true by remakeHash and to false by addToHash.
     */
    private      boolean     FullHashRemake    = true;
    /**
     * Reused as the lookup probe by getValueByKey(long); each call overwrites its w.
     */
    public       WLong       wl                = new WLong();
    /**
     * Reused as the lookup probe by the WBget methods; each call resets it through setDV.
     */
    public       WByte       wb                = new WByte();
             /**
              * Sorted, filtered view. While it is null, every view update in the mutators is
              * skipped.
              */
             ArrayList<UniSortedFilteredItem> subsource      = null;

    private static final long serialVersionUID = 7012520060705040729L;

    public UniVector()
    {
        // remakeHash sizes the table from size(), which is 0 here, so it starts with 64 buckets.
        HackTafel = null;
        remakeHash();
    }

    public UniVector(Collection<?> c)
    {
        // Elements go through add one by one, so equal elements in c collapse into one slot that
        // holds the last of them.
        this();
        addAll(c);
    }

    public UniVector(Hashtable<?, ?> ht)
    {
        // Only the list is presized. The hash still starts at 64 buckets because size() is 0 when
        // the delegated constructor runs.
        this(ht.size());

        for (Enumeration<?> e=ht.keys(); e.hasMoreElements();)
        {
            // Every key must be a String, or the cast throws ClassCastException. Each pair is
            // stored as a ConfigElement.
            String key = (String) e.nextElement();
            Object val = ht.get(key);
            addKeyAndValue(key, val);
        }
    }

    public UniVector(int initialCapacity)
    {
        super(initialCapacity);
        HackTafel = null;
        remakeHash();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
    }

    /**
     * Adds or replaces the element and returns its index, or -1
     */
    public int addAndGetIndex(Object o)
    {
        if (add(o))
            return LastIndex;
        else
            return -1;
    }

    /**
     * If an equal element exists, it is overwritten at its index and true is returned; otherwise
     * the element is appended and hashed. In both cases LastIndex holds the resulting index.
     */
    public boolean add(Object o)
    {
        LastIndex = indexOf(o);

        // Runs before the overwrite, so replaceSortedFilteredItemPlace can still read the old
        // element at LastIndex and pass its view slot to o.
        if (subsource != null && o instanceof UniSortedFilteredItem)
            replaceSortedFilteredItemPlace((UniSortedFilteredItem) o, LastIndex);

        if (LastIndex >= 0)
        {
            // The bucket entry for LastIndex stays valid because, under the equals/hashCode
            // contract, the equal replacement hashes to the same bucket.
            super.set(LastIndex, o); //!= super.add(o)
            return true;
        }

        LastIndex = size();
        boolean b = super.add(o);
        // Must run after super.add so that get(LastIndex) in insertIntoHash sees the new element.
        addToHash(LastIndex);

        return b;
    }

    /**
     * Keeps Comparable elements in ascending order by moving the new or replaced element one slot
     * at a time, insertion-sort style, and fixing the hash links of each slot it passes.
     * Non-Comparable elements fall back to addAndGetIndex. Example: with [1,3,5,7], adding 4
     * appends it at index 4; 7 and then 5 shift right; 3 stops the walk; 4 lands at index 2, which
     * is returned.
     */
    public int addOrdered(Object o)
    {
        if (!(o instanceof Comparable))
            return addAndGetIndex(o);

        Comparable c = (Comparable) o;
        boolean inconsistent = false;
        LastIndex = indexOf(o);

        if (subsource != null && o instanceof UniSortedFilteredItem)
            replaceSortedFilteredItemPlace((UniSortedFilteredItem) o, LastIndex);

        // Replacement case: the walk starts at the old equal element's slot. It moves toward index
        // 0 first, and tries moving up only if no downward move happened.
        if (LastIndex >= 0)
        {
            boolean keeptryup = true;

            while (LastIndex > 0)
            {
                Object o1 = super.get(LastIndex - 1);

                if (c.compareTo(o1) >= 0) break;

                // On the first move only, the starting slot is unhooked, because its entry would
                // point at the wrong element once a neighbour is copied into it.
                if (keeptryup)
                {
                    keeptryup = false;
                    if (removeFromHash(LastIndex))
                        inconsistent = true;
                }

                // removeFromHash returns true when the index is missing from its chain. The flag
                // then triggers a full refillHash at the end instead of trusting the links.
                if (removeFromHash(LastIndex - 1))
                    inconsistent = true;

                super.set(LastIndex, o1);
                // The shifted neighbour is rehashed at its new slot, and the walk continues one
                // position lower.
                insertIntoHash(LastIndex--);
            }

            if (keeptryup)
            {
                int n = size() - 1;

                while (LastIndex < n)
                {
                    Object o1 = super.get(LastIndex + 1);

                    if (c.compareTo(o1) <= 0) break;

                    if (keeptryup)
                    {
                        keeptryup = false;
                        if (removeFromHash(LastIndex))
                            inconsistent = true;
                    }

                    // Same pattern as the downward walk, mirrored: the successor moves down one
                    // slot and is rehashed there.
                    if (removeFromHash(LastIndex + 1))
                        inconsistent = true;

                    super.set(LastIndex, o1);
                    insertIntoHash(LastIndex++);
                }
            }

            // The element is written only after the walk. During the walk, the slot at LastIndex
            // holds a stale copy of the last shifted neighbour, whose hash entry was already
            // removed.
            super.set(LastIndex, o);

            // If a link was missing, everything is rebuilt. Otherwise the element is hashed at its
            // new slot, but only if it moved; an element that did not move keeps its original
            // entry.
            if (inconsistent)
                refillHash();
            else if (!keeptryup)
                insertIntoHash(LastIndex);

            return LastIndex;
        }

        // New element: it is appended and hashed first, then walked toward the front.
        LastIndex = size();
        super.add(o);
        addToHash(LastIndex);

        // Stays true until the first shift; the first shift also unhooks the appended element's
        // own entry.
        boolean leasttry = true; // the first try moved upside

        while (LastIndex > 0)
        {
            Object o1 = super.get(LastIndex - 1);

            if (c.compareTo(o1) >= 0)
                break;

            if (leasttry)
            {
                leasttry = false;
                if (removeFromHash(LastIndex))
                    inconsistent = true;
            }

            if (removeFromHash(LastIndex - 1))
                inconsistent = true;

            super.set(LastIndex, o1);
            insertIntoHash(LastIndex--);
        }

        // If the first comparison already stopped the walk, the element is still at the end and is
        // already hashed by addToHash.
        if (!leasttry)
        {
            super.set(LastIndex, o);
            insertIntoHash(LastIndex);
        }

        // A missing link anywhere in the walk discards the incremental updates in favour of a full
        // rebuild.
        if (inconsistent)
            refillHash();

        return LastIndex;
    }

    /**
     * Resets every bucket head and link to -1 and keeps the table size; the list itself is
     * untouched.
     */
    private void clearHash()
    {
        int n = HackTafel.length;

        for (int i = 0; i < n; i++)
        {
            HackTafel[i] = -1;
            Folgender[i] = -1;
        }
    }

    /**
     * Rebuilds every chain from the list contents. insertIntoHash prepends, so each chain ends up
     * ordered by descending index.
     */
    private void refillHash()
    {
        clearHash();

        int n = size();
        for (int i = 0; i < n; i++)
            insertIntoHash(i);
    }

    /**
     * k doubles from 64 until it reaches size()+32. Example: size 0 gives 64; size 100 gives n =
     * 132, so k goes 64, 128, 256 and the mask is 255.
     */
    private void remakeHash()
    {
        FullHashRemake = true;

        int k = 64, n = size() + 32;
        while (k < n)
            k <<= 1; // now we have power of two greater than n

        HackTafel = new int[k];
        Folgender = new int[k];
        HackTafelMask = k - 1;

        // refill all the elements
        refillHash();
    }

    /**
     * null always maps to bucket 0 and leaves LastHashCode unchanged. Other hashes go through
     * shifts, adds and xors that fold high bits into low ones, since the mask keeps only the low
     * bits.
     */
    private int hashCodeOfElement(Object o)
    {
        if (o == null)
            return 0;

        int h = o.hashCode();

        LastHashCode = h;

        h += ~(h << 9);
        h ^= (h >>> 14);
        h += (h << 4);
        h ^= (h >>> 10);

        return h & HackTafelMask;
    }

    /**
     * Prepends index to its bucket. It reads the element through get(index), so the element must
     * already sit at that index. It overwrites Folgender[index], so index must not still be linked
     * in another chain.
     */
    private void insertIntoHash(int index)
    {
        Object o = get(index);

        int h = hashCodeOfElement(o);
        Folgender[index] = HackTafel[h];
        HackTafel[h] = index;
    }

    /**
     * True when there is no table yet or size() has reached the table length, meaning Folgender
     * has no slot left for one more index.
     */
    private boolean isHashRemakeWanted()
    {
        int n = size();

        if (HackTafel != null && n < HackTafel.length)
            return false;

        return true;
    }

    /**
     * The element must already be in the list at index. An index beyond the table triggers
     * remakeHash, which grows the table and rehashes every element, including this one.
     */
    private void addToHash(int index)
    {
        FullHashRemake = false;

        if (HackTafel != null && index < HackTafel.length)
            insertIntoHash(index);
        else
            remakeHash();
    }

    /**
     * Opens a gap of points slots at index in Folgender before the list grows. Link slots from
     * index onward move right, the slot at index becomes -1, and every link or bucket head at or
     * above index rises by points. The caller must ensure that size()-1+points fits in Folgender.
     * Example: size 5, index 2, points 1: slots 4..2 move to 5..3, and a link value of 3 becomes
     * 4.
     */
    private void ShiftHashToRight(int index, int points)
    {
        int l = size(), n = l - 1, k = n + points;

        while (n >= index)
            Folgender[k--] = Folgender[n--];

        if (index < l)
            Folgender[index] = -1;

        // links to shifted elements follow them
        for (int i = 0; i < l + points; i++)
            if (Folgender[i] >= index)
                Folgender[i] += points;

        for (int i = 0; i <= HackTafelMask; i++)
            if (HackTafel[i] >= index)
                HackTafel[i] += points;
    }

    /**
     * The table keeps its size after clearHash; only the list and the view are emptied.
     */
    public void clear()
    {
        super.clear();
        clearHash();

        if (subsource != null)
            subsource.clear();
    }

    /**
     * Unlinks index from its chain, using the bucket of the element currently at index, so it must
     * run while that element, or an equal one, is still there. Returns true when index is missing
     * from that chain. Always leaves Folgender[index] at -1.
     */
    boolean removeFromHash(int index)
    {
        boolean inconsistent = false;
        Object o = get(index);
        int h = hashCodeOfElement(o), l = HackTafel[h], k = l;

        if (l == index)
            HackTafel[h] = Folgender[index];
        else
        {
            while (l >= 0 && l != index)
            {
                k = l;
                l = Folgender[l];
            }

            if (l >= 0)
                Folgender[k] = Folgender[index];
            else
                inconsistent = true;
        }

        Folgender[index] = -1;

        return inconsistent;
    }

    /**
     * An out-of-range index returns null instead of throwing. Before the list shifts, any link to
     * index is redirected to index's successor, links above index drop by one, and the link slots
     * are compacted left. Example: a chain with head 7, then 3, then 1: removing 3 makes the head
     * 6, and the element formerly at 7 now links to 1.
     */
    public Object remove(int index)
    {
        int n = size();

        if (index >= 0 && index < n)
        {
            int i, fi, nextIndex = Folgender[index];

            // The successor's own index drops by one when it lies above the removed slot.
            if (nextIndex > index)
                nextIndex--;

            for (i = 0; i < index; i++)
                if (Folgender[i] > index)
                    Folgender[i]--;
                else if (Folgender[i] == index)
                    Folgender[i] = nextIndex;

            for (i = index + 1; i < n; i++)
            {
                fi = Folgender[i];

                if (fi > index)
                    fi--;
                else if (fi == index)
                    fi = nextIndex;

                Folgender[i - 1] = fi;
            }

            // The last slot falls outside the shrunken list, so it is cleared.
            Folgender[n - 1] = -1;

            // adjust table
            for (i = 0, n = HackTafel.length; i < n; i++)
            {
                if (HackTafel[i] > index)
                    HackTafel[i]--;
                else if (HackTafel[i] == index)
                    HackTafel[i] = nextIndex;
            }

            // The list shifts only after the links already describe the new positions.
            Object oh = super.remove(index);

            if (subsource != null && oh instanceof UniSortedFilteredItem)
                removeSortedFilteredItem((UniSortedFilteredItem) oh);

            return oh;
        }

        return null;
    }

    /**
     * Returns false without any change when no equal element is stored.
     */
    public boolean remove(Object o)
    {
        int index = indexOf(o);

        if (index < 0)
            return false;

        remove(index);
        return true;
    }

    /**
     * Clamps the range to 0..size(). A negative start becomes 0 if the end is positive; an end
     * past size() becomes size() if the start lies inside; an empty or fully outside range does
     * nothing. Example: size 10, removeRange(-3, 4) removes indices 0 through 3.
     */
    public void removeRange(int fromIndex, int toIndex)
    {
        if (fromIndex < 0)
            if (toIndex > 0)
                fromIndex = 0;
            else
                return;

        boolean inconsistent = false;
        int index, n = size();

        if (toIndex >= n)
            if (fromIndex < n)
                toIndex = n;
            else
                return;

        if (fromIndex >= toIndex)
            return;

        // data analysis for Hash relocations
        for (index = fromIndex; index < toIndex && !inconsistent; index++)
        {
            Object o = get(index);

            if (subsource != null && o instanceof UniSortedFilteredItem)
                removeSortedFilteredItem((UniSortedFilteredItem) o);

            int h = hashCodeOfElement(o), l = HackTafel[h], k = l;

            if (l == index)
                HackTafel[h] = Folgender[index];
            else
            {
                while (l >= 0 && l != index)
                {
                    k = l;
                    l = Folgender[l];
                }

                if (l >= 0)
                    Folgender[k] = Folgender[index];
                else
                    inconsistent = true;
            }
        }

        if (!inconsistent)
        {
            // The elements after the range move down by rangeLength, so links and heads pointing
            // at them are lowered and their link slots are copied down. Example: size 10, range
            // 2..5 gives rangeLength 3; a link to 7 becomes 4, and slots 5..9 move to 2..6. With
            // no remnant, the removed slots simply fall past the new size.
            if (toIndex < n) // there will be remnant
            {
                int rangeLength = toIndex - fromIndex;

                for (int i = 0; i < n; i++)
                    if (Folgender[i] >= toIndex)
                        Folgender[i] -= rangeLength;

                for (int i = 0, j = HackTafel.length; i < j; i++)
                    if (HackTafel[i] >= toIndex)
                        HackTafel[i] -= rangeLength;

                // links of the remnant move together with its elements
                System.arraycopy(Folgender, toIndex, Folgender, fromIndex, n - toIndex);
            }
        }

        super.removeRange(fromIndex, toIndex);

        if (inconsistent)
            refillHash();
    }

    /**
     * A negative index returns null and changes nothing. An index at or past size() acts as add
     * and returns null. An element equal to the one at index replaces it in place. An equal
     * element stored elsewhere is removed first, which moves index down by one when it lay above:
     * set(5, x) with x equal to element 2 removes 2 and writes x at 4.
     */
    public Object set(int index, Object element)
    {
        int n = size();
        int i;
        boolean inconsistent = false;

        if (index < 0)
            return null;

        if (index >= n)
        {
            add(element);
            return null;
        }

        int existingIndex = indexOf(element);

        if (index == existingIndex)
        {
            Object o = get(index);
            add(element);
            return o;
        }

        if (existingIndex >= 0) // we have the same element already
        {
            remove(existingIndex);
            if (index > existingIndex)
                index--;
        }

        if (subsource != null && element instanceof UniSortedFilteredItem)
            updateSortedFilteredItemPlace((UniSortedFilteredItem) element);

        // The buckets of the incoming element and the displaced one decide the link work; when
        // they match, index keeps its entry as it is.
        int hn = hashCodeOfElement(element), l, k;
        Object displaced = get(index);
        int ho = hashCodeOfElement(displaced);

        // The displaced element leaves the view as it leaves the list.
        if (subsource != null && displaced instanceof UniSortedFilteredItem)
            removeSortedFilteredItem((UniSortedFilteredItem) displaced);

        if (hn != ho)
        {
            // Unlinks index from the displaced element's chain, then appends it at the tail of the
            // new element's chain, or makes it the head when that bucket is empty.
            l = HackTafel[ho];

            if (l == index)
                HackTafel[ho] = Folgender[index];
            else
            {
                k = l;
                while (l >= 0 && l != index)
                {
                    k = l;
                    l = Folgender[l];
                }

                if (l >= 0)
                    Folgender[k] = Folgender[index];
                else
                    inconsistent = true;
            }

            l = HackTafel[hn];
            Folgender[index] = -1;

            if (l != -1)
            {
                k = l;
                while (l >= 0)
                {
                    k = l;
                    l = Folgender[l];
                }

                Folgender[k] = index;
            }
            else
                HackTafel[hn] = index;
        }

        Object oldElement = super.set(index, element);

        // A missing link in the old chain is repaired by a full rebuild after the write.
        if (inconsistent)
            refillHash();

        return oldElement;
    }

    /**
     * Unlinks pos without computing a bucket: it scans every bucket head, then every link, for the
     * one pointing at pos. This still works after the element's hashCode has changed, when
     * removeFromHash would search the wrong bucket. If nothing points at pos, it only clears pos's
     * own link.
     */
    private void subtleRemovalFromHashTable(int pos)
    {
        int i, n = size();

        for (i = 0; i <= HackTafelMask; i++)
            if (HackTafel[i] == pos)
            {
                HackTafel[i] = Folgender[pos];
                Folgender[pos] = -1;
                return;
            }

        for (i = 0; i < n; i++)
            if (Folgender[i] == pos)
            {
                Folgender[i] = Folgender[pos];
                Folgender[pos] = -1;
                return;
            }

        Folgender[pos] = -1;
    }

    /**
     * Call this after changing, in place, the fields that an element's hashCode and equals depend
     * on. It moves the element to the bucket for its new hash; without it, indexOf would search
     * the old bucket. The sorted view is not touched here.
     */
    public void notifyOfKeyChange(int index)
    {
        subtleRemovalFromHashTable(index);
        insertIntoHash(index);
    }

    /**
     * Walks only the chain of the probe's bucket. Each candidate's raw hashCode is compared with
     * the cached one before equals is called. A null probe always returns -1.
     */
    public int indexOf(Object elem)
    {
        if (elem == null)
            return -1;

        int h = hashCodeOfElement(elem), n = LastHashCode;

        for (int k = HackTafel[h]; k >= 0; k = Folgender[k])
        {
            Object d = get(k);

            if (d.hashCode() == n && d.equals(elem))
                return k;
        }

        return -1;
    }

    public int lastIndexOf(Object elem)
    {
        return indexOf(elem);
    }

    /**
     * An index outside 0..size() is silently ignored; size() appends. An equal element that is
     * already present is replaced where it stands, and nothing is inserted.
     */
    public void add(int index, Object o)
    {
        // isHashRemakeWanted is checked before the list grows. With a free slot, links are shifted
        // to open index and the new element is hashed there. With no free slot, the list grows
        // first and the whole table is rebuilt at a larger size.
        if (index >= 0 && index <= size())
        {
            LastIndex = indexOf(o);

            if (LastIndex >= 0)
            {
                if (subsource != null && o instanceof UniSortedFilteredItem)
                    replaceSortedFilteredItemPlace((UniSortedFilteredItem) o, LastIndex);

                super.set(LastIndex, o); //!= super.add(o)
                return;
            }

            // A new element enters the view in sorted position, if it is filtered, before it
            // enters the list.
            if (subsource != null && o instanceof UniSortedFilteredItem)
                updateSortedFilteredItemPlace((UniSortedFilteredItem) o);

            LastIndex = index;
            boolean isFull = isHashRemakeWanted();

            if (!isFull)
                ShiftHashToRight(index, 1);

            super.add(index, o);

            if (isFull)
                remakeHash();
            else
                addToHash(LastIndex);
        }
    }

    /**
     * Also leaves the found index, or -1, in LastIndex.
     */
    public boolean contains(Object elem)
    {
        LastIndex = indexOf(elem);
        if (LastIndex >= 0)
            return true;

        return false;
    }

    /**
     * Always returns true, even when every element only replaced an equal one. The capacity
     * reserved counts those duplicates too.
     */
    public final boolean addAll(Collection c)
    {
        int n=size()+c.size();

        ensureCapacity(n);

        for (Iterator it=c.iterator(); it.hasNext(); )
            add(it.next());

        return true;
    }

    /**
     * Deep-copies the hash arrays, lookup keys and sorted view list so that the clone's index is
     * independent. The elements themselves are shared.
     */
    public Object clone()
    {
        UniVector nobj = (UniVector) super.clone();

        if (HackTafel != null)
            nobj.HackTafel = HackTafel.clone();

        if (Folgender != null)
            nobj.Folgender = Folgender.clone();

        if (wl != null)
            nobj.wl = (WLong)wl.clone();

        if (wb != null)
            nobj.wb = (WByte)wb.clone();

        if (subsource != null)
            nobj.subsource = new ArrayList<>(subsource);

        return nobj;
    }

    /**
     * getValue(-1) returns null, so null means either that no element equals key or that the
     * stored value is null.
     */
    public Object getValueByKey(Object key)
    {
        int i = indexOf(key);
        return getValue(i);
    }

    public Object getValueByKey(long key)
    {
        wl.w = key;
        return getValueByKey(wl);
    }

    /**
     * The pair is wrapped in a LongElement and goes through add, so an equal element already
     * stored is overwritten.
     */
    public boolean addKeyAndValue(long key, Object value)
    {
        LongElement element = new LongElement(key, value);
        return add(element);
    }

    /**
     * The pair is wrapped in a ConfigElement and goes through add, so an equal element already
     * stored is overwritten.
     */
    public final boolean addKeyAndValue(String key, Object value)
    {
        ConfigElement element = new ConfigElement(key, value);
        return add(element);
    }

    /**
     * Ordered addition
     */
    public int addKeyAndValueOrdered(long key, Object value)
    {
        // Returns the index where the element settled in ascending order.
        LongElement element = new LongElement(key, value);
        return addOrdered(element);
    }

    public int addKeyAndValueOrdered(String key, Object value)
    {
        ConfigElement element = new ConfigElement(key, value);
        return addOrdered(element);
    }

    /**
     * The stored element's toString serves as its key.
     */
    public String getKey(int n)
    {
        return get(n).toString();
    }

    /**
     * Values are converted with toString; null values are skipped.
     */
    public Properties getProperties()
    {
        int n = size();
        Properties p = new Properties();

        for (int i = 0; i < n; i++)
        {
            String key = getKey(i), val;
            Object vl = getValue(i);

            if (vl == null) val = null;

            else val = vl.toString();

            // A null value has no place in a Properties.
            if (val != null)
                p.setProperty(key, val);
        }

        return p;
    }

    /**
     * Flag bit for getPrefixed: strip the prefix from copied keys.
     */
    private static final int GetUCBC = 0x0001;

    /**
     * Copies the entries whose key starts with pref into a new vector as ConfigElement pairs; a
     * null or empty prefix returns a full clone instead. Example: pref "db." with GetUCBC set
     * turns key "db.host" into "host"; without the flag the key stays "db.host".
     */
    public UniVector getPrefixed(int strg, String pref)
    {
        if (pref == null || pref.length() == 0)
            return (UniVector) clone();

        boolean getNaked = (strg & GetUCBC) != 0;
        String key;
        UniVector result = new UniVector();
        int n = pref.length();
        int m = size();

        for (int i = 0; i < m; i++)
        {
            key = getKey(i);
            if (key.startsWith(pref))
            {
                if (getNaked)
                    key = key.substring(n);

                result.addKeyAndValue(key, getValue(i));
            }
        }

        return result;
    }

    /**
     * Special settings
     *
     * @param data (a=12~b="Hello, alpha!"~trey="" ...)
     */
    public void smartAddKeysAndValues(String data)
    {
        // Null or blank input adds nothing.
        if (data == null || data.trim().length() == 0)
            return;

        data = data.trim();

        char sep = '~';
        String k, v;
        boolean encoded = false;

        // A leading '!' marks the form written by smartGetKeysAndValues: fields are split on ',',
        // and each key and value goes through DataOrgano.simpleDecoding. Otherwise fields are
        // split on '~' after an optional outer pair of round brackets is removed.
        if (data.charAt(0) == '!')
        {
            sep = ',';
            encoded = true;
            data = DataOrgano.GetInnerInRoundBrackets(data);
            // "!()" is the encoding of an empty vector
            if (data.length() == 0)
                return;
        }

        if (!encoded)
        {
            if (data.charAt(0) == '(') data = DataOrgano.GetInnerInRoundBrackets(data);
        }

        String s;
        int n = DataOrgano.GetFieldQuantity(data, sep);

        ensureCapacity(size() + n);

        for (int i = 0; i < n; i++)
        {
            s = DataOrgano.GetFieldValue(data, sep, i);
            // The key is field 0 when split on '='; the value comes from GetFieldValueRest
            // starting at field 1.
            k = DataOrgano.GetFieldValue(s, '=', 0);
            v = DataOrgano.GetFieldValueRest(s, '=', 1);

            if (encoded)
            {
                k = DataOrgano.simpleDecoding(k);
                v = DataOrgano.simpleDecoding(v);
            }

            // Values whose key starts with PASSW, in any letter case, pass through
            // DVLog.deliverUsFromTheEvilOne before they are stored; smartGetKeysAndValues applies
            // DVLog.deliverUs to the same keys when writing.
            if (k.toUpperCase().startsWith("PASSW"))
                v = DVLog.deliverUsFromTheEvilOne(v);

            addKeyAndValue(k, v);
        }
    }

    /* bit structure
     * 1...... Empty UniVector if s is empty
     * .1..... Do not smart unpack
     * ..1.... Unpack extremes
     * ...123 unpacking variant
     *         0 - simple split by separator, keys only
     *         1 - key/value pairs
     *         2 - key/long value pairs
     */
    public static UniVector getUniVectorFromString(int strg, String s)
    {
        // Decodes strg as follows: bits 8..15 give the record separator (0 means ';'), bits 16..23
        // the key/value separator (0 means '#'), 0x40 turns off the smart field functions, 0x20
        // strips round brackets, 0x80 yields an empty vector instead of null for blank input, and
        // the low four bits choose the variant. Example: 1 | (',' << 8) | ('=' << 16) turns
        // "a=1,b=2" into keys a and b with String values. Variants other than 0..2 give an empty
        // vector.
        UniVector uv = null;
        char recsep = (char) ((strg >>> 8) & 0xff);

        if (recsep == 0) recsep = ';';

        char kvsep = (char) ((strg >>> 16) & 0xff);

        if (kvsep == 0) kvsep = '#';

        boolean isSmart = (strg & 0x40) == 0;

        if (s != null && s.trim().length() > 0)
        {
            uv = new UniVector();

            if ((strg & 0x20) != 0)
                s = DataOrgano.GetInnerInRoundBrackets(s);

            int n = isSmart ? DataOrgano.GetSmartFieldQuantity(s, recsep) : DataOrgano.GetFieldQuantity(s, recsep);
            uv.ensureCapacity(n);
            String t, kt, vt;

            switch (strg & 0xf)
            {
                case 0:
                    for (int i = 0; i < n; i++)
                    {
                        t = isSmart ? DataOrgano.GetSmartFieldValue(s, recsep, i) : DataOrgano.GetFieldValue(s, recsep, i);
                        uv.addKeyAndValue(t, "");
                    }
                    break;

                case 1:
                    for (int i = 0; i < n; i++)
                    {
                        t = isSmart ? DataOrgano.GetSmartFieldValue(s, recsep, i) : DataOrgano.GetFieldValue(s, recsep, i);
                        kt = isSmart ? DataOrgano.GetSmartFieldValue(t, kvsep, 0) : DataOrgano.GetFieldValue(t, kvsep, 0);

                        // A missing key or value becomes "", so every record still yields an
                        // entry.
                        if (kt == null)
                            kt = "";

                        vt = isSmart ? DataOrgano.GetSmartFieldValue(t, kvsep, 1) : DataOrgano.GetFieldValue(t, kvsep, 1);

                        if (vt == null)
                            vt = "";

                        uv.addKeyAndValue(kt, vt);
                    }
                    break;

                case 2:
                    for (int i = 0; i < n; i++)
                    {
                        t = isSmart ? DataOrgano.GetSmartFieldValue(s, recsep, i) : DataOrgano.GetFieldValue(s, recsep, i);
                        kt = isSmart ? DataOrgano.GetSmartFieldValue(t, kvsep, 0) : DataOrgano.GetFieldValue(t, kvsep, 0);

                        if (kt == null)
                            kt = "";

                        vt = isSmart ? DataOrgano.GetSmartFieldValue(t, kvsep, 1) : DataOrgano.GetFieldValue(t, kvsep, 1);
                        long number = 0;

                        // Variant 2 stores a WLong. A missing, empty or non-numeric value gives 0;
                        // a non-numeric one is also logged.
                        if (vt != null && vt.length() > 0)
                        {
                            try
                            {
                                number = Long.parseLong(vt);
                            }
                            catch (NumberFormatException ne)
                            {
                                DVLog.printlnInfo(vt + " is not a number in " + s + "[" + i + "]");
                            }
                        }

                        uv.longValueAddKeyAndValue(kt, number);
                    }
                    break;
            }
        }
        else if ((strg & 0x80) != 0)
            uv = new UniVector();

        return uv;
    }

    /**
     * Only variant 0 of strg's low byte fills the Properties, using each ';' field as a key with
     * "" as its value. Other variants return empty Properties; null or blank input returns null.
     */
    public static Properties getPropertiesFromString(int strg, String s)
    {
        Properties uv = null;

        if (s != null && s.trim().length() > 0)
        {
            uv = new Properties();
            String t;

            switch (strg & 0xff)
            {
                case 0:
                    int n = DataOrgano.GetSmartFieldQuantity(s, ';');
                    for (int i = 0; i < n; i++)
                    {
                        t = DataOrgano.GetSmartFieldValue(s, ';', i);
                        uv.setProperty(t, "");
                    }
            }
        }

        return uv;
    }

    /**
     * buflen is only the initial capacity. The output reads "0:a 1:b " and ends with a space.
     */
    public String getKeyList(int buflen)
    {
        StringBuilder s = new StringBuilder(buflen);
        int n = size();

        for (int i = 0; i < n; i++)
            s.append(i).append(':').append(get(i)).append(' ');

        return s.toString();
    }

    /**
     * Encodes all keys and values
     *
     * @return !(key=value,...)
     */
    public String smartGetKeysAndValues()
    {
        // An empty vector gives "!()", which smartAddKeysAndValues reads back as nothing. Keys and
        // values pass through DataOrgano.simpleEncoding and are joined with '=' and ',', the
        // reverse of the decoding path.
        StringBuilder s = new StringBuilder(4096);

        s.append('!').append('(');

        boolean prf = false;
        String s1, s2;
        Object o2;
        int n = size();

        for (int i = 0; i < n; i++)
        {
            if (prf) s.append(',');
            else prf = true;

            s1 = getKey(i);

            o2 = getValue(i);

            if (o2 == null) s2 = null;

            else s2 = o2.toString();

            if (s1.toUpperCase().startsWith("PASSW"))
                s2 = DVLog.deliverUs(s2);

            s.append(DataOrgano.simpleEncoding(s1)).append('=').append(DataOrgano.simpleEncoding(s2));
        }

        s.append(')');

        return s.toString();
    }

    /**
     * The Properties go through the Hashtable constructor, so every key must be a String. Output
     * order follows that table's key enumeration.
     */
    public static String smartGetKeysAndValuesByProperties(Properties p)
    {
        UniVector v = new UniVector(p);
        return v.smartGetKeysAndValues();
    }

    /**
     * Null or empty input gives empty Properties; otherwise the text is parsed, and getProperties
     * drops null values.
     */
    public static Properties getPropertiesByKeysAndValues(String s)
    {
        if (s == null || s.length() == 0)
            return new Properties();

        UniVector v = new UniVector();
        v.smartAddKeysAndValues(s);

        return v.getProperties();
    }

    /**
     * Special settings
     *
     * @param data (key=otherKey=suffix~...)
     */
    public void smartAddRelativeValues(String data)
    {
        // Each '~' field key=otherKey=suffix stores under key the value of otherKey followed by
        // suffix; fields whose otherKey is absent are skipped. Each result is added at once, so a
        // later field may refer to a key set by an earlier one. Example: with root = "/data",
        // "(base=root=/x)" sets base to "/data/x". The value of otherKey must be a String, or the
        // cast throws.
        if (data == null || data.trim().length() == 0)
            return;

        data = data.trim();
        String k, o, v, s;

        if (data.charAt(0) == '(')
            data = DataOrgano.GetInnerInRoundBrackets(data);

        int n = DataOrgano.GetFieldQuantity(data, '~');
        ensureCapacity(size() + n);

        for (int i = 0; i < n; i++)
        {
            s = DataOrgano.GetFieldValue(data, '~', i);
            k = DataOrgano.GetFieldValue(s, '=', 0);
            o = DataOrgano.GetFieldValue(s, '=', 1);
            v = DataOrgano.GetFieldValue(s, '=', 2);

            o = (String) getValueByKey(o);

            if (o != null)
                addKeyAndValue(k, o + v);
        }
    }

    /**
     * A null v adds nothing. An empty prefix copies v's elements as they are through addAll;
     * otherwise each key is prefixed and its value rewrapped in a ConfigElement.
     */
    public void setPrefixed(UniVector v, String pref)
    {
        String key;

        if (v != null)
        {
            if (pref == null || pref.length() == 0)
            {
                addAll(v);
                return;
            }

            int nv = v.size();
            int n = size() + nv;
            ensureCapacity(n);

            for (int i = 0; i < nv; i++)
            {
                key = pref + v.getKey(i);
                Object dvv = v.getValue(i);
                addKeyAndValue(key, dvv);
            }
        }
    }

    /**
     * A negative index returns null; an index of size() or more throws from get. Values are
     * unwrapped from LongElement, WByte or ConfigElement; any other element is returned as itself.
     */
    public Object getValue(int n)
    {
        if (n < 0) return null;
        Object o = get(n);
        if (o instanceof LongElement)
            return ((LongElement) o).value;
        if (o instanceof WByte)
            return ((WByte) o).getValue();
        if (o instanceof ConfigElement)
            return ((ConfigElement) o).value;
        return o;
    }

    /**
     * Returns the stored element equal to o, which may be a different object than o; returns null
     * when none is found.
     */
    public Object get(Object o)
    {
        int n = indexOf(o);
        if (n < 0) return null;
        return get(n);
    }

    /**
     * The value is held in a mutable WLong, so the increment methods change it in place without
     * re-adding it.
     */
    public boolean longValueAddKeyAndValue(String key, long value)
    {
        WLong l = new WLong(value);
        return addKeyAndValue(key, l);
    }

    public long longValueGetValue(int n, long deflong)
    {
        // The stored value must be a WLong or missing; a missing key or negative index gives
        // deflong.
        WLong l = (WLong) getValue(n);
        return l != null ? l.w : deflong;
    }

    public long longValueGetValueByKey(String key, long deflong)
    {
        WLong l = (WLong) getValueByKey(key);
        return l != null ? l.w : deflong;
    }

    /**
     * An absent key stores base+1; a present key has its stored value incremented in place, and
     * base is ignored. Example: absent key with base 10 stores 11; the next call returns 12.
     */
    public long longValueSafeIncrement(String key, long base)
    {
        long r = base + 1;

        WLong l = (WLong) getValueByKey(key);
        if (l == null)
            longValueAddKeyAndValue(key, r);
        else
            r = ++l.w;

        return r;
    }

    public long longValueSafeIncrement(String key)
    {
        // Same as the two-argument form with base 0: an absent key starts at 1.
        long r = 1;
        WLong l = (WLong) getValueByKey(key);
        if (l == null)
            longValueAddKeyAndValue(key, r);
        else
            r = ++l.w;

        return r;
    }

    public boolean WBaddKeyAndValue(String key, Object value)
    {
        // The WByte constructors take the key and value; add overwrites any equal entry already
        // stored.
        WByte element = new WByte(key, value);
        return add(element);
    }

    public boolean WBaddKeyAndValue(String key, long value)
    {
        WByte element = new WByte(key, value);
        return add(element);
    }

    public boolean WBaddKeyAndValue(byte[] key, Object value)
    {
        WByte element = new WByte(key, value);
        return add(element);
    }

    public boolean WBaddKeyAndValue(byte[] key, long value)
    {
        WByte element = new WByte(key, value);
        return add(element);
    }

    public boolean WBaddKeyAndValue(byte[] key, int offs, int len, Object value)
    {
        WByte element = new WByte(key, offs, len, value);
        return add(element);
    }

    public boolean WBaddKeyAndValue(byte[] key, int offs, int len, long value)
    {
        WByte element = new WByte(key, offs, len, value);
        return add(element);
    }

    public long WBgetLongValueByKey(byte[] b, int offs, int len)
    {
        wb.setDV(b, offs, len);
        return WBgetLongValueByKey(wb);
    }

    public long WBgetLongValueByKey(byte[] b)
    {
        wb.setDV(b);
        return WBgetLongValueByKey(wb);
    }

    public long WBgetLongValueByKey(String s)
    {
        wb.setDV(s);
        return WBgetLongValueByKey(wb);
    }

    /**
     * Returns the ad field of the stored WByte. A miss, or a stored element that is not a WByte,
     * returns Long.MIN_VALUE, so a stored Long.MIN_VALUE reads the same as a miss.
     */
    public long WBgetLongValueByKey(WByte b)
    {
        int n = indexOf(b);
        Object found;

        if (n >= 0)
        {
            found = get(n);

            if (found instanceof WByte)
            {
                WByte byteItem = (WByte) found;
                return byteItem.ad;
            }
        }

        return Long.MIN_VALUE;
    }

    public Object WBgetObjectValueByKey(byte[] b, int offs, int len)
    {
        // wb is rewritten with the key bytes and used as the probe, so the lookup allocates
        // nothing.
        wb.setDV(b, offs, len);
        return getValueByKey(wb);
    }

    public Object WBgetObjectValueByKey(byte[] b)
    {
        wb.setDV(b);
        return getValueByKey(wb);
    }

    public Object WBgetObjectValueByKey(String s)
    {
        wb.setDV(s);
        return getValueByKey(wb);
    }

    public Object getByName(String name)
    {
        // Looks up by equality with the String, as indexOf does for any probe.
        int n = indexOf(name);
        return (n >= 0) ? get(n) : null;
    }

    /**
     * Existing equal elements are replaced in place through set and take no position; new ones are
     * inserted at index, index+1 and so on. Example: [a,b] with addAll(1, [x,a,y]) gives
     * [a,x,y,b]. Always returns true.
     */
    public boolean addAll(int index, Collection c)
    {
        int n=size()+c.size();

        ensureCapacity(n);

        for (Iterator it=c.iterator(); it.hasNext(); )
        {
            Object element = it.next();
            int intind=indexOf(element);

            if (intind >= 0)
                set(intind, element);
            else
                add(index++, element);
        }

        return true;
    }

    /**
     * Without a view, returns the list index. With a view, returns the item's stored place, which
     * is -1 when the item is not in the view; a stored element that is not an item also gives -1.
     */
    public int getSortedFilteredIndex(Object o)
    {
        int n = indexOf(o);

        if (n < 0) return -1;

        if (subsource == null) return n;

        Object a = get(n);

        if (!(a instanceof UniSortedFilteredItem)) return -1;

        n = ((UniSortedFilteredItem) a).getFilteredPlace();

        return n;
    }

    /**
     * Builds the view from scratch: filtered items are collected in list order, sorted by
     * compareTo with the stable Collections.sort, then numbered. Unfiltered items get place -1.
     * The add, set and remove paths then update places through the helpers below.
     */
    public void reSortFilter()
    {
        if (subsource == null)
            subsource = new ArrayList<>(1024);
        else
            subsource.clear();

        int n = size();
        UniSortedFilteredItem uo;

        for (int i = 0; i < n; i++)
        {
            Object o = get(i);
            if (o instanceof UniSortedFilteredItem)
            {
                uo = (UniSortedFilteredItem) o;
                if (uo.isFiltered()) subsource.add(uo);
                else uo.setFilteredPlace(-1);
            }
        }

        Collections.sort(subsource);

        int k = subsource.size();

        for (int i = 0; i < k; i++)
            subsource.get(i).setFilteredPlace(i);
    }

    public void clearSortingFiltering()
    {
        // Drops the view; items keep whatever places they last stored.
        subsource = null;
    }

    public ArrayList getSortedFilteredSource()
    {
        // Returns the list itself when no view exists, so callers can iterate either one the same
        // way.
        return (subsource == null) ? this : subsource;
    }

    public int getSortedFilteredSize()
    {
        return (subsource == null) ? size() : subsource.size();
    }

    /**
     * Resets the item's place to -1, removes it from the view and renumbers the items after it.
     * Example: in view [A,B,C,D], removing B at place 1 leaves C at 1 and D at 2. A negative
     * place, or one past the end, removes nothing.
     */
    private void removeSortedFilteredItem(UniSortedFilteredItem o)
    {
        int pos = o.getFilteredPlace();
        if (pos < 0) return;
        o.setFilteredPlace(-1);
        if (subsource == null) return;
        int n = subsource.size() - 1;
        if (pos > n) return;
        subsource.remove(pos);
        UniSortedFilteredItem a;

        for (; pos < n; pos++)
        {
            a = subsource.get(pos);
            a.setFilteredPlace(pos);
        }
    }

    /**
     * Re-sorts a single item. An unfiltered item leaves the view; a filtered one not yet in it is
     * appended first. It then moves toward the front past larger predecessors, or, if that did not
     * move it, toward the back past smaller successors. Example: view [A,C,E] plus D: D is
     * appended at 3, E shifts to 3, C stops the walk, and D lands at 2.
     */
    public void updateSortedFilteredItemPlace(UniSortedFilteredItem o)
    {
        if (subsource == null) return;

        int k, pos = o.getFilteredPlace();

        if (!o.isFiltered())
        {
            if (pos >= 0)
                removeSortedFilteredItem(o);

            return;
        }

        int n = subsource.size();

        if (pos < 0)
        {
            subsource.add(o);
            pos = n++;
            o.setFilteredPlace(pos);
        }

        boolean isalreadysorted = false;

        UniSortedFilteredItem a;

        // Each larger predecessor is moved up one place; the item is written once it stops, or as
        // soon as it reaches place 0.
        while (pos > 0)
        {
            a = subsource.get(pos - 1);
            k = o.compareTo(a);

            if (k < 0)
            {
                isalreadysorted = true;
                a.setFilteredPlace(pos);
                subsource.set(pos, a);

                if (--pos == 0)
                {
                    o.setFilteredPlace(pos);
                    subsource.set(pos, o);
                }

                continue;
            }
            else
            if (isalreadysorted)
            {
                o.setFilteredPlace(pos);
                subsource.set(pos, o);
            }

            // An equal predecessor counts as correct placement, so the backward pass is skipped.
            if (k == 0) isalreadysorted = true;

            break;
        }

        if (isalreadysorted) return;

        // n becomes the last place in the view, the bound for comparing with the next item.
        n--;

        for (; pos < n; pos++)
        {
            a = subsource.get(pos + 1);
            k = o.compareTo(a);

            if (k <= 0) break;

            isalreadysorted = true;
            a.setFilteredPlace(pos);
            subsource.set(pos, a);
        }

        // Writes the item at its final place when it moved; otherwise it only refreshes its stored
        // place.
        if (isalreadysorted)
        {
            o.setFilteredPlace(pos);
            subsource.set(pos, o);
        }
        else o.setFilteredPlace(pos);
    }

    /**
     * o takes the view slot of the element currently at index, which must still be in the list,
     * then is re-sorted because it may order differently. With no slot (a negative index, or an
     * element that is not an item), o is treated as new.
     */
    public void replaceSortedFilteredItemPlace(UniSortedFilteredItem o, int index)
    {
        if (index >= 0)
        {
            Object a = get(index);
            if (a instanceof UniSortedFilteredItem)
            {
                int p = ((UniSortedFilteredItem) a).getFilteredPlace();
                o.setFilteredPlace(p);
                if (p >= 0)
                    subsource.set(p, o);
            }
            else o.setFilteredPlace(-1);
        }
        else o.setFilteredPlace(-1);

        updateSortedFilteredItemPlace(o);
    }

    /**
     * Bit 0x01 suppresses the list listing and bit 0x02 the view listing; the view is listed only
     * when it exists. Each view line shows the item, its value found by key, its filtered flag and
     * its stored place.
     */
    public void listOut(PrintStream iop, int strg)
    {
        int i, n = size();

        if ((strg & 0x01) == 0)
        {
            if (n == 0) iop.println("Empty container");
            for (i = 0; i < n; i++)
                iop.println(i + ":key=" + getKey(i) + " value=" + getValue(i));
        }

        if ((strg & 0x02) != 0 || subsource == null) return;

        n = subsource.size();
        if (n == 0) iop.println("Empty sorted container");
        UniSortedFilteredItem item;

        for (i = 0; i < n; i++)
        {
            item = subsource.get(i);
            iop.println(i + ":k=" + item
                            + " v=" + getValueByKey(item)
                            +
                            " f=" + (item.isFiltered() ? "Yes" : "No")
                            + " p=" + item.getFilteredPlace());
        }
    }

    public void listDebug()
    {
        this.listOut(System.out, 0);
    }

    /**
     * Demo run: it adds entries, builds the view, adds and replaces entries, removes one and
     * unfilters another, listing the contents after each step.
     */
    public static void main(String[] args)
    {
        UniVector a = new UniVector();

        a.addKeyAndValue("Uebersee", "\ufffd\ufffd-\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
        a.addKeyAndValue("Rechte", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd");
        a.addKeyAndValue("jemals",
                "\ufffd\ufffd\ufffd\ufffd\ufffd-\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd, \ufffd\ufffd\ufffd\ufffd\ufffd-\ufffd\ufffd\ufffd\ufffd");

        System.out.println("Original");
        a.listOut(System.out, 0);
        a.reSortFilter();
        System.out.println("Sorted");
        a.listOut(System.out, 0);
        a.addKeyAndValue("", "Ge");
        System.out.println("Added Ge");
        a.listOut(System.out, 0);
        a.addKeyAndValue("Kanone", "\ufffd\ufffd\ufffd\ufffd\ufffd");
        System.out.println("Added \ufffd\ufffd\ufffd\ufffd\ufffd");
        a.listOut(System.out, 0);
        a.addKeyAndValue("raechen", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
        System.out.println("Added \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
        a.listOut(System.out, 0);
        a.addKeyAndValue("", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
        System.out.println("Added \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
        a.listOut(System.out, 0);
        a.remove("");
        System.out.println("Removed \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
        a.listOut(System.out, 0);
        // Finds the stored element equal to the String key; it is cast to ConfigElement so its
        // filtered flag can be cleared and its view place updated.
        Object rs = a.get("Kanone");

        if (rs == null)
            System.out.println("Kanone not found");
        else
        {
            ((ConfigElement) rs).setFiltered(false);
            a.updateSortedFilteredItemPlace((ConfigElement) rs);
            System.out.println("Unfiltered Kanone");
            a.listOut(System.out, 0);
        }
    }
}
// eof UniVector.java

/*
 * List-backed set type with default tag TAG2 whose equals ignores element order. Two objects of
 * the same class are equal when each element of the other list occurs equally often in both lists.
 * The inherited hashCode is an order-free sum, so equal sets also hash alike.
 */
package com.miterio.jpki.asn1;

import java.util.List;

public abstract class Asn1SetOf extends Asn1Sequence2 {
    public static final Tag TAG2 = new Tag(0, true, 17);

    protected Asn1SetOf(Tag tag) {
        super(tag);
    }

    protected Asn1SetOf(Tag tag, ASN1Object[] array) {
        super(tag, array);
    }

    protected Asn1SetOf(Tag tag, List list) {
        super(tag, list);
    }

    public Asn1SetOf(ASN1InputStream in, Tag tag) {
        super(in, tag);
    }

    private Asn1SetOf(ASN1InputStream in) {
        super(in, TAG2);
    }

    public Asn1SetOf(Tag tag, ASN1InputStream in, Tag tagged) {
        super(tag, in, tagged);
    }

    protected Asn1SetOf() {
        super(TAG2);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        Class thisClass = getClass();
        Class otherClass = obj.getClass();
        boolean sameClass = thisClass.equals(otherClass);
        if (!sameClass) {
            return false;
        }
        boolean result = true;
        Asn1SetOf other = (Asn1SetOf) obj;
        int count = getElementCount();
        int otherCount = other.getElementCount();
        if (count != otherCount) {
            result = false;
            return result;
        }
        // Equal counts mean that a null list on the other side leaves both sides empty.
        if (other.elements == null) {
            return result;
        }
        int index = 0;
        if (index >=    other.elements.size()) {
            return result;
        }

        // order-independent comparison: every element of the other set must be present here
        do {
            // Example: {a,b} and {b,a} are equal, since a and b each occur once in both lists.
            Object element = other.elements.get(index);
            // Occurrence counts must match, so {a,a,b} and {a,b,b} differ.
            boolean contained = occurrences(elements, element) == occurrences(other.elements, element);
            if (!contained) {
                result = false;
                break;
            }

            ++index;
        } while (index < other.elements.size());

        return result;
    }

    /**
     * Counts the matches of element, with null matching null; equals calls it twice per element,
     * so comparison time grows with the square of the size.
     */
    private static int occurrences(List list, Object element) {
        int n = 0;
        for (Object o : list) {
            if (element == null ? o == null : element.equals(o)) {
                n++;
            }
        }
        return n;
    }

    @Override
    public final Tag getTag() {
        return TAG2;
    }
}

package bitset;

import java.util.Arrays;

/**
 * A simple, fast array of bits, represented compactly by an array of ints internally.
 */
public final class BitVector implements Cloneable {

  private int sizeInBits;
  private int[] bits;

  public BitVector() {
    sizeInBits = 0;
    bits = new int[1];
  }

  /**
   * Ensure that the BitVector can hold at least sizeInBits bits
   */
  private void ensureCapacity(int sizeInBits) {
    // bits.length << 5 is the current capacity in bits; one int word holds 32.
    if (sizeInBits > (bits.length << 5)) {
      int[] newBits = wordsFor(sizeInBits);
      System.arraycopy(bits, 0, newBits, 0, bits.length);
      bits = newBits;
    }
  }

  private static int[] wordsFor(int n) {
    // Rounds up to whole words, for example 33 bits needs (33+31)/32 = 2 ints.
    return new int[(n + 31) / 32];
  }

  /**
   * Appends a single bit
   */
  public void appendBit(boolean bit) {
    ensureCapacity(sizeInBits + 1);
    if (bit) {
      // Bit i lives in word i/32 at position i%32, so bit 37 is bit 5 of bits[1].
      bits[sizeInBits >> 5] |= (1 << (sizeInBits & 0x1F));
    }
    sizeInBits++;
  }

  /**
   * Appends the bits in the argument to the current bits.  This does not append the
   * length of the bits.  It appends only the bits.
   */
  public void appendBitSet(BitVector bitsToAppend) {
    int bitSetSize = bitsToAppend.sizeInBits;
    // Grows once up front so the per-bit appends below do not reallocate repeatedly.
    ensureCapacity(sizeInBits + bitSetSize);
    for (int i = 0; i < bitSetSize; ++i) {
      appendBit(bitsToAppend.getBit(i));
    }
  }

  /**
   * Appends the lowest numBits bits of the value, most significant first
   */
  public void appendBits(int bitsToAppend, int numBits) {
    if (numBits < 0 || numBits > 32) {
      throw new IllegalArgumentException("Num bits must be between 0 and 32");
    }

    ensureCapacity(sizeInBits + numBits);
    for (int numBitsLeft = numBits; numBitsLeft > 0; numBitsLeft--) {
      // Writes from the highest of the low numBits bits down, so appendBits(0b101, 3) appends 1,
      // 0, 1.
      boolean bit = ((bitsToAppend >> (numBitsLeft - 1)) & 0x01) == 1;
      appendBit(bit);
    }
  }

  @Override
  public BitVector clone() {
    // Produce a copy of this object with its own copy of the storage
    return new BitVector(bits.clone(), sizeInBits);
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof BitVector)) {
      return false;
    }
    BitVector other = (BitVector) o;
    // Compares whole words, which relies on bits past sizeInBits staying zero; xor keeps that
    // since both sides have the same size.
    return sizeInBits == other.sizeInBits && Arrays.equals(bits, other.bits);
  }

  /**
   * @return true if bit i is set
   */
  public boolean getBit(int i) {
    return (bits[i / 32] & (1 << (i & 0x1F))) != 0;
  }

  @Override
  public int hashCode() {
    // Combines the bit count with the word contents, matching the fields equals compares.
    return 31 * sizeInBits + Arrays.hashCode(bits);
  }

  /**
   * @return total number of bits in BitVector
   */
  public int getSize() {
    return sizeInBits;
  }

  /**
   * @return length in bytes, rounded up
   */
  public int getByteLength() {
    return (sizeInBits + 7) / 8;
  }

  /**
   * Copy this object's bits, one by one,  to the destination array
   *
   * @param bytesOffset first bit to read from this object
   * @param array       array to copy bits into
   * @param index       first byte to write in the destination array
   * @param count       number of bytes to write
   */
  public void copyToBytes(int bytesOffset, byte[] array, int index, int count) {
    for (int byteIndex = 0; byteIndex < count; byteIndex++) {
      int byteValue = 0;
      for (int bitIndex = 0; bitIndex < Byte.SIZE; bitIndex++) {
        if (getBit(bytesOffset)) {
          // Bits go into each byte most significant first; reading bits 1,0,0,0,0,0,0,0 yields
          // 0x80.
          byteValue |= 1 << (Byte.SIZE - 1 - bitIndex);
        }
        bytesOffset++;
      }
      array[index + byteIndex] = (byte) byteValue;
    }
  }

  /**
   * @param otherBitSet bits to xor into this object, of the same size
   */
  public void xor(BitVector otherBitSet) {
    if (sizeInBits != otherBitSet.sizeInBits) {
      throw new IllegalArgumentException("Sizes don't match");
    }
    for (int x = 0; x < bits.length; x++) {
      // The last int could be incomplete (i.e. not have 32 bits in
      // it) but there is no problem since 0 XOR 0 == 0.
      bits[x] ^= otherBitSet.bits[x];
    }
  }

  @Override
  public String toString() {
    // A space goes before every 8 bits, so 10 bits print as " XX.X.X.. X.".
    StringBuilder builder = new StringBuilder(sizeInBits + (sizeInBits / 8) + 1);
    for (int i = 0; i < sizeInBits; i++) {
      if ((i &  0x07) == 0) {
        builder.append(' ');
      }
      builder.append(getBit(i) ? 'X' : '.');
    }
    return builder.toString();
  }


  /**
   * Takes ownership of the given array without copying; clone passes a fresh copy.
   */
  BitVector(int[] bits, int sizeInBits) {
    this.bits = bits;
    this.sizeInBits = sizeInBits;
  }
}

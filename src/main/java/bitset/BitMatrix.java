package bitset;

public class BitMatrix {
}

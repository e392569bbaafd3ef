package bitset;

public class BitGrid {
}

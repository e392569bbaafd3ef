/*
 * Declares one boolean query, isFlagged, which implementors answer without arguments.
 */
package app.mirirex;

public interface Flagged {

    boolean isFlagged();
}

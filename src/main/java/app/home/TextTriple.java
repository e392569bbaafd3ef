/*
 * Holds three public text fields, label, value and note, with no behavior.
 */
package app.home;

public class TextTriple {
	public String label;
	public String value;
	public String note;
}

/*
 * Holds one string value, set by the constructor and read back.
 */
package app.util;

public class AccountEvent {
  private String value;

  public AccountEvent(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}

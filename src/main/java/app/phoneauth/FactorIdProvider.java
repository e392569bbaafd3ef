/*
 * Single-method interface that hands out a factor id string through getFactorId.
 */
package app.phoneauth;

public interface FactorIdProvider {
    String getFactorId();
}

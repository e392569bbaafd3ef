/*
 * Callback interface with two methods: a service-and-table byte payload, or a service code.
 */
package app.net;

public interface ResponseHandler {
    void onPayload(String service, String table, byte[] payload);
    void onNotice(String service, String code);
}

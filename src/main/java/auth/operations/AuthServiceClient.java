/*
 * Exposes the AuthService that call classes invoke through api.getService().
 */
package auth.operations;

public interface AuthServiceClient extends com.google.android.gms.common.api.Api.Client {

  AuthService getService();
}

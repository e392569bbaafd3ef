/*
 * Carries a sign-in Status and its GoogleSignInAccount, exposing them through the Result interface
 * and getAccount.
 */
package signin;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

// CHECKSTYLE: OFF
public class SignInResult implements Result {
  private Status status;
  private GoogleSignInAccount account;

  public GoogleSignInAccount getAccount(){
    return this.account;
  }

  @Override
  public Status getStatus(){
    return this.status;
  }
}
// CHECKSTYLE: ON

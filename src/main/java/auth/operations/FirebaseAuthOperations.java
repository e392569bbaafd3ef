/*
 * Exposes sign-in, link, reauthenticate, token and update operations as tasks. The public methods
 * build a call object and attach the app signer, the user where needed, and the listener. They
 * then run it through doWrite, or doRead for the token refresh, and chain a fallback that repeats
 * the call via doRead when the first attempt fails with UnsupportedApiCallException. The link
 * calls turn the server's user response into a user object through buildUser. The module clients
 * the calls run on are requested once, on an executor, when this object is constructed.
 */
package auth.operations;

import android.content.Context;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth.zzfa;
import com.google.android.gms.internal.firebase_auth.zzfj;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.internal.zzl;
import com.google.firebase.auth.internal.zzp;
import com.google.firebase.auth.internal.zzr;

import checks.Preconditions;
import core.FscaSigner;
import support.ExecutorKind;
import support.ExecutorProvider;
import tasks.TaskFactory;
import tasks.TaskHandle;
import tokens.TokenResult;
import user.parcel.ChartProvider;
import user.parcel.OperationCallback;
import user.parcel.RefreshHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Issues the Firebase Auth calls and converts their responses into the user objects
 * expected by the public API.
 */
public final class FirebaseAuthOperations extends AuthOperationsBase<ApiKeyOptions> {
  private final Context context;
  private final ApiKeyOptions options;
  /**
   * Holds the pending module clients; assigned once in the constructor and returned by every later
   * getClientFuture call.
   */
  private final Future<ModuleClients<ApiKeyOptions>> clientFuture;

  FirebaseAuthOperations(Context context, ApiKeyOptions options) {
    this.context = context;
    this.options = options;
    // Must run after context and options are assigned, because getClientFuture reads both; at this
    // point clientFuture is still null, so a new lookup is submitted.
    this.clientFuture = getClientFuture();
  }

  // region Auth API surface

  public final TaskHandle<AuthResult> signInWithEmailAndPassword(
      FscaSigner signer,
      String email,
      String password,
      String recaptchaToken,
      RefreshHandler listener) {
    // The builder chain returns a broader type, hence the cast back to the concrete call; the same
    // call object is both executed by doWrite and kept for the fallback retry.
    SignInWithEmailAndPasswordCall call =
        (SignInWithEmailAndPasswordCall) new SignInWithEmailAndPasswordCall(email, password, recaptchaToken)
            .withApp(signer)
            .withCallback(listener);
    // Sign-in is sent through doWrite; if that fails with UnsupportedApiCallException, the same
    // call is rerun through doRead after asFallback().
    return continueWithFallback(doWrite(call), call);
  }

  public final TaskHandle<AuthResult> signInWithEmailCredential(
      FscaSigner signer,
      EmailAuthCredential credential,
      RefreshHandler listener) {
    SignInWithEmailCall call =
        (SignInWithEmailCall) new SignInWithEmailCall(credential)
            .withApp(signer)
            .withCallback(listener);
    return continueWithFallback(doWrite(call), call);
  }

  /** Signs in with the given credential. */
  public final TaskHandle<AuthResult> signInWithCredential(
      FscaSigner signer,
      AuthCredential credential,
      String tenantId,
      RefreshHandler listener) {
    SignInWithCredentialCall call =
        (SignInWithCredentialCall) new SignInWithCredentialCall(credential, tenantId)
            .withApp(signer)
            .withCallback(listener);
    return continueWithFallback(doWrite(call), call);
  }

  public final TaskHandle<AuthResult> signInWithPhoneCredential(
      FscaSigner signer,
      PhoneAuthCredential credential,
      String tenantId,
      RefreshHandler listener) {
    SignInWithPhoneCredentialCall call =
        (SignInWithPhoneCredentialCall) new SignInWithPhoneCredentialCall(credential, tenantId)
            .withApp(signer)
            .withCallback(listener);
    return continueWithFallback(doWrite(call), call);
  }

  public final TaskHandle<TokenResult> getAccessToken(
      FscaSigner signer,
      FirebaseUser user,
      String refreshToken,
      OperationCallback listener) {
    // Unlike the sign-in methods, this runs through doRead. The listener is registered both as
    // callback and as updater, so it also receives the refreshed token in doExecute.
    GetAccessTokenCall call =
        (GetAccessTokenCall) new GetAccessTokenCall(refreshToken)
            .withApp(signer)
            .withUser(user)
            .withCallback(listener)
            .withUpdater(listener);
    return continueWithFallback(doRead(call), call);
  }

  public final TaskHandle<AuthResult> linkWithCredential(
      FscaSigner signer,
      FirebaseUser user,
      AuthCredential credential,
      OperationCallback listener) {
    Preconditions.checkNotNull(signer);
    Preconditions.checkNotNull(credential);
    Preconditions.checkNotNull(user);
    Preconditions.checkNotNull(listener);
    // Fails immediately, without contacting the service, when the user's x() list already contains
    // the credential's o() value; a null list skips this check. The failure is built from Status
    // code 17015 through AuthExceptions.
    List<String> providerIds = user.x();
    if (providerIds != null && providerIds.contains(credential.o())) {
      return TaskFactory.forFailure(AuthExceptions.fromStatus(new Status(17015)));
    }
    // Email credentials are split by x(): false routes to LinkEmailLinkCall, true to
    // LinkEmailCredentialCall; both get the same attachments and fallback.
    if (credential instanceof EmailAuthCredential) {
      EmailAuthCredential emailCredential = (EmailAuthCredential) credential;
      if (!emailCredential.x()) {
        LinkEmailLinkCall linkEmailCall =
            (LinkEmailLinkCall) new LinkEmailLinkCall(emailCredential)
                .withApp(signer)
                .withUser(user)
                .withCallback(listener)
                .withUpdater(listener);
        return continueWithFallback(doWrite(linkEmailCall), linkEmailCall);
      }

      LinkEmailCredentialCall linkCall =
          (LinkEmailCredentialCall) new LinkEmailCredentialCall(emailCredential)
              .withApp(signer)
              .withUser(user)
              .withCallback(listener)
              .withUpdater(listener);
      return continueWithFallback(doWrite(linkCall), linkCall);
    }

    // Phone credentials get their own call type before the federated case is reached.
    if (credential instanceof PhoneAuthCredential) {
      PhoneAuthCredential phoneCredential = (PhoneAuthCredential) credential;
      LinkPhoneCredentialCall linkCall =
          (LinkPhoneCredentialCall) new LinkPhoneCredentialCall(phoneCredential)
              .withApp(signer)
              .withUser(user)
              .withCallback(listener)
              .withUpdater(listener);
      return continueWithFallback(doWrite(linkCall), linkCall);
    }

    Preconditions.checkNotNull(signer);
    Preconditions.checkNotNull(credential);
    Preconditions.checkNotNull(user);
    Preconditions.checkNotNull(listener);
    // Any credential that is neither email nor phone is linked as a federated credential.
    LinkFederatedCredentialCall linkCall = new LinkFederatedCredentialCall(credential);
    linkCall
        .withApp(signer)
        .withUser(user)
        .withCallback(listener)
        .withUpdater(listener);
    return continueWithFallback(doWrite(linkCall), linkCall);
  }

  public final TaskHandle<AuthResult> linkWithEmailCredential(
      FscaSigner signer,
      FirebaseUser user,
      EmailAuthCredential credential,
      OperationCallback listener) {
    ReauthenticateEmailLinkCall linkCall =
        (ReauthenticateEmailLinkCall) new ReauthenticateEmailLinkCall(credential)
            .withApp(signer)
            .withUser(user)
            .withCallback(listener)
            .withUpdater(listener);
    return continueWithFallback(doWrite(linkCall), linkCall);
  }

  public final TaskHandle<AuthResult> linkWithPhoneCredential(
      FscaSigner signer,
      FirebaseUser user,
      PhoneAuthCredential credential,
      String tenantId,
      OperationCallback listener) {
    ReauthenticatePhoneCall linkCall =
        (ReauthenticatePhoneCall) new ReauthenticatePhoneCall(credential, tenantId)
            .withApp(signer)
            .withUser(user)
            .withCallback(listener)
            .withUpdater(listener);
    return continueWithFallback(doWrite(linkCall), linkCall);
  }

  public final TaskHandle<AuthResult> reauthenticate(
      FscaSigner signer,
      FirebaseUser user,
      AuthCredential credential,
      String tenantId,
      OperationCallback listener) {
    ReauthenticateCredentialCall linkCall =
        (ReauthenticateCredentialCall) new ReauthenticateCredentialCall(credential, tenantId)
            .withApp(signer)
            .withUser(user)
            .withCallback(listener)
            .withUpdater(listener);
    return continueWithFallback(doWrite(linkCall), linkCall);
  }

  public final TaskHandle<AuthResult> updateEmailAndPassword(
      FscaSigner signer,
      FirebaseUser user,
      String email,
      String newPassword,
      String oldPassword,
      OperationCallback listener) {
    // Argument order matters: email, new password and old password are passed to the call's
    // constructor in that order.
    ReauthenticateEmailPasswordCall linkCall =
        (ReauthenticateEmailPasswordCall) new ReauthenticateEmailPasswordCall(email, newPassword, oldPassword)
            .withApp(signer)
            .withUser(user)
            .withCallback(listener)
            .withUpdater(listener);
    return continueWithFallback(doWrite(linkCall), linkCall);
  }
  // endregion

  private final <ResultT> TaskHandle<ResultT> continueWithFallback(
      TaskHandle<ResultT> task, LoginParams<AuthServiceClient, ResultT> call) {
    // FallbackContinuation returns the original task unchanged unless its failure is an
    // UnsupportedApiCallException; in that case it returns a new doRead task for
    // call.asFallback().
    return task.continueWith(new FallbackContinuation<>(this, call));
  }

  /**
   * Combines the signer and a sign-in response into a user object. The first entry is always made
   * from the response itself with the label "firebase". One more entry follows for each element of
   * response.z(), in list order, and a null or empty list adds none. Example: a z() list of two
   * elements yields three entries. Further fields are then copied from the response onto the user
   * before it is returned.
   */
  static zzp buildUser(FscaSigner signer, zzfa response) {
    Preconditions.checkNotNull(signer);
    Preconditions.checkNotNull(response);
    List<zzl> userInfos = new ArrayList<>();
    userInfos.add(new zzl(response, "firebase"));
    List<zzfj> ids = response.z();
    if (ids != null && !ids.isEmpty()) {
      for (int i = 0; i < ids.size(); i++) {
        userInfos.add(new zzl(ids.get(i)));
      }
    }
    zzp user = new zzp(signer, userInfos);
    user.U(new zzr(response.x(), response.w()));
    user.Z(response.y());
    user.X(response.A());
    user.A(ChartProvider.parse(response.H()));
    return user;
  }

  @Override
  final Future<ModuleClients<ApiKeyOptions>> getClientFuture() {
    // Returns the cached future once the constructor has stored it, so the module lookup is
    // submitted only once per instance.
    if (clientFuture != null) {
      return clientFuture;
    }
    Context applicationContext = context;
    ApiKeyOptions options = this.options;
    ModuleClientCallable clientSupplier =
        new ModuleClientCallable(options, applicationContext);
    // Submits ModuleClientCallable to a DEFAULT executor from ExecutorProvider and returns its
    // future without waiting for the result.
    return ExecutorProvider.getInstance().newExecutor(ExecutorKind.DEFAULT).submit(clientSupplier);
  }
}

/*
 * Serves sign-out and access revocation for the sign-in base class, and both refuse callers whose
 * UID fails the check in ensureGooglePlayCaller. Sign-out clears the shared client helper.
 * Revocation builds a one-off API client from saved state, connects synchronously and disconnects
 * it in a finally block.
 */
package app.signin;

import android.content.Context;
import android.os.Binder;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.d_2;

import apiclient.ApiClient;
import auth.SignInApi;

public final class SignInService extends SignInServiceBase {
    private final Context context;

    public SignInService(Context context) {
        this.context = context;
    }

    /**
     * Throws SecurityException naming the calling UID; the 52 only presizes the builder and does
     * not limit the message.
     */
    private final void ensureGooglePlayCaller() {
        if (!d_2.g(this.context, Binder.getCallingUid())) {
            int callingUid = Binder.getCallingUid();
            throw new SecurityException(new StringBuilder(52).append("Calling UID ").append(callingUid).append(" is not Google Play services.").toString());
        }
    }

    @Override // app.signin.SignInServiceBase
    public final void signOut() {
        ensureGooglePlayCaller();
        SignInClientHelper.getInstance(this.context).clear();
    }

    @Override // app.signin.SignInServiceBase
    public final void revokeAccess() {
        ensureGooglePlayCaller();
        SignInAccountStore storage = SignInAccountStore.getInstance(this.context);
        GoogleSignInAccount account = storage.getSavedAccount();
        // GoogleSignInOptions.q is used unless an account is saved, in which case the saved
        // options configure the client.
        GoogleSignInOptions emptyOptions = GoogleSignInOptions.q;
        if (account != null) {
            emptyOptions = storage.getSavedOptions();
        }
        ApiClient client = new ApiClient.ApiClientBuilder(this.context).addApi(SignInApi.SIGN_IN_API, emptyOptions).build();

        try {
            // If the blocking connect fails, nothing is revoked or cleared, but the finally block
            // still disconnects.
            if (client.connectBlocking().isSuccess()) {
                if (account != null) {
                    SignInApi.signInClient.revokeAccess(client);
                } else {
                    client.clearDefaultAccount();
                }
            }
        } finally {
            client.disconnect();
        }
    }
}

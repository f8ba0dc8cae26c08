/*
 * Drives sign-in through the FirebaseUI auth screen and handles what comes back from it.
 * startSignIn launches that screen with Facebook and Google as providers and request code 9001.
 * handleSignInResult takes the resultCode and Intent from that activity result and picks a branch.
 * For no network or an unknown error it shows showErrorDialog, whose Retry button calls
 * startSignIn again. For error code 5 it signs in with the credential carried in the response and,
 * if that fails, links the credential onto the current user through createAccount.
 */
package app.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import at.dravevel.android.quotes.R;
import at.dravevel.android.quotes.service.QuoteApplication;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Arrays;
import java.util.List;

/**
 * Handles Authentication
 */
public abstract class SignInHelper {
  private static final String tag = SignInHelper.class.getSimpleName();

  /**
   * The dialog is not cancelable, so a back press or a tap outside cannot close it. The user must
   * choose Retry, which restarts the whole flow on the same activity, or the negative button,
   * which only dismisses the dialog.
   */
  public static void showErrorDialog(Activity context, int errorMsg) {
    new AlertDialog.Builder(context)
        .setTitle(R.string.title_sign_in_error)
        .setMessage(errorMsg)
        .setCancelable(false)
        .setPositiveButton(R.string.option_retry, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            startSignIn(context);
          }
        })
        .setNegativeButton(R.string.negative_btn, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        }).create().show();
  }

  /**
   * A successful result needs no work here, because FirebaseUI has already signed the user in. A
   * null response returns quietly with no dialog. Any error code other than 1 or 5 falls through
   * to the unknown-error dialog.
   */
  public static void handleSignInResult(final Activity context, int resultCode, Intent data) {
    final IdpResponse response = IdpResponse.fromResultIntent(data);
    if (resultCode == Activity.RESULT_OK) {
      // Successfully signed in
    } else {
      // Sign in failed
      if (response == null) {
        return;
      }

      // error code 1: no network
      if (response.getError() != null && response.getError().getErrorCode() == 1) {
        showErrorDialog(context, R.string.message_no_network);
        return;
      }

      // error code 5: attempt to login with credentials used in another provider instead.
      if (response.getError() != null && response.getError().getErrorCode() == 5) {
        // Save the credential for linking after login.
        final AuthCredential credential = response.getCredentialForLinking();

        // signInWithCredential replaces the current FirebaseAuth user. Its listener is not tied to
        // the activity, so the fallback to createAccount can run even if the activity has gone to
        // the background.
        FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
          @Override
          public void onComplete(Task<AuthResult> task) {
            if (task.isSuccessful()) {
              // signed in with the saved credential
            } else {
              // Failed to login with credential, attempting a new account instead.
              createAccount(context, credential);
            }
          }
        });

        // Without this return the unknown-error dialog would also appear while the credential
        // sign-in is still pending.
        return;
      }

      showErrorDialog(context, R.string.message_unknown);
    }
  }

  /**
   * Requires a current user, because getCurrentUser() is dereferenced without a check. The
   * credential is linked onto that existing account rather than creating a separate one.
   */
  private static void createAccount(final Activity context, AuthCredential credential) {
    FirebaseAuth mAuth = FirebaseAuth.getInstance();
    // This listener is registered with the activity, so the Task API removes it when the activity
    // stops. The toast is then only shown while the activity is active.
    mAuth.getCurrentUser().linkWithCredential(credential)
        .addOnCompleteListener(context, new OnCompleteListener<AuthResult>() {
          @Override
          public void onComplete(Task<AuthResult> task) {
            if (task.isSuccessful()) {
              // Sign in success
            } else {
              // If sign in fails, display a message to the user.
              Toast.makeText(context, "Authentication failed.",
                             Toast.LENGTH_SHORT).show();
            }
          }
        });
  }

  public static void signOut() {
    FirebaseAuth.getInstance().signOut();
  }

  /**
   * enableAnonymousUsersAutoUpgrade makes FirebaseUI try to upgrade an anonymous current user in
   * place. Request code 9001 must match the code the caller checks before passing the result to
   * handleSignInResult. The terms-of-service and privacy URLs are read from the application
   * context, not from the activity passed in.
   */
  public static void startSignIn(Activity context) {
    // Choose authentication providers
    List<AuthUI.IdpConfig> providers = Arrays.asList(
        new AuthUI.IdpConfig.FacebookBuilder().build(),
        new AuthUI.IdpConfig.GoogleBuilder().build()
    );

    // Create and launch sign-in intent
    context.startActivityForResult(
        AuthUI.getInstance()
            .createSignInIntentBuilder()
            .setAvailableProviders(providers)
            .setIsSmartLockEnabled(false)
            .setLogo(R.mipmap.ic_launcher)
            .enableAnonymousUsersAutoUpgrade()
            .setTosAndPrivacyPolicyUrls(QuoteApplication.getAppContext().getString(R.string.terms_of_service_url), QuoteApplication.getAppContext().getString(R.string.privacy_policy_url)).build(),
        9001);
  }
}

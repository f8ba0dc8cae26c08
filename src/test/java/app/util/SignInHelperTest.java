/*
 * Drives SignInHelper against a started AppInfoActivity. It checks the intent extras from
 * startSignIn, then calls handleSignInResult with FirebaseUI error codes 1, 0, none, and 5 with a
 * credential. Error results open AlertDialogs, read through ShadowDialog, and the merge case signs
 * in through FirebaseAuth. Retries and auth tasks complete on the main looper, so the test drains
 * it between steps.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import at.dravevel.android.quotes.R;
import at.dravevel.android.quotes.view.activity.AppInfoActivity;

import com.firebase.ui.auth.FirebaseUiException;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Sign-in through FirebaseUI's screen, and what its results lead to. */
@RunWith(RobolectricTestRunner.class)
public class SignInHelperTest {

    private static void idle() {
        // Five passes are used because work run in one pass can post more, and a single idle could
        // leave chained callbacks pending.
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signInIntentResultsAndTheirDialogs() {
        Activity activity = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
        SignInHelper.startSignIn(activity);
        // Taking the intent removes it from the started-activity queue, so later calls see only
        // newer starts.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Arrays.asList("facebook.com", "google.com"), signIn.getStringArrayListExtra("providers"));
        assertEquals(activity.getString(R.string.terms_of_service_url), signIn.getStringExtra("tosUrl"));
        assertEquals(activity.getString(R.string.privacy_policy_url), signIn.getStringExtra("privacyPolicyUrl"));
        assertTrue(signIn.getBooleanExtra("anonymousUpgrade", false));

        // no network: a dialog whose retry starts again
        SignInHelper.handleSignInResult(activity, Activity.RESULT_CANCELED, new IdpResponse(new FirebaseUiException(1), null).toIntent());
        AlertDialog noNetwork = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.message_no_network), message(noNetwork));
        // Clicking retry starts sign-in again; the new start is checked only after the looper
        // drains.
        noNetwork.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The first start was already taken above, so this one comes from the retry.
        assertEquals(9001, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // another error, or none named: the unknown error dialog
        SignInHelper.handleSignInResult(activity, Activity.RESULT_CANCELED, new IdpResponse(new FirebaseUiException(0), null).toIntent());
        assertEquals(activity.getString(R.string.message_unknown), message((AlertDialog) ShadowDialog.getLatestDialog()));
        // Dismissing here means the next check sees a newly opened dialog rather than this one
        // still showing.
        ShadowDialog.getLatestDialog().dismiss();
        SignInHelper.handleSignInResult(activity, Activity.RESULT_CANCELED, new IdpResponse(null, null).toIntent());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.message_unknown), message((AlertDialog) ShadowDialog.getLatestDialog()));

        // merge conflict: signs in with the carried credential
        FirebaseAuth.getInstance().signOut();
        AuthCredential existing = new AuthCredential("known@example.org", "Known", null);
        String uid = awaitUid(FirebaseAuth.getInstance().signInWithCredential(existing));
        FirebaseAuth.getInstance().signInAnonymously();
        idle();
        SignInHelper.handleSignInResult(activity, Activity.RESULT_CANCELED, new IdpResponse(new FirebaseUiException(5), existing).toIntent());
        idle();
        // Extra passes let the credential sign-in finish its own posted steps.
        idle();
        assertEquals(uid, FirebaseAuth.getInstance().getUid());
        assertFalse(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
    }

    private static String awaitUid(Task<AuthResult> task) {
        idle();
        // Task.getResult throws if the task has not completed, hence the idle first.
        return task.getResult().getUser().getUid();
    }

    private static String message(AlertDialog dialog) {
        // Reads the text the dialog placed in the platform message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}

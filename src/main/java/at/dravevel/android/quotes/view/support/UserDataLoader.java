/*
 * Makes sure a Firebase user is signed in, anonymously if needed, then loads that user's stats
 * document, creating a fresh one when none exists. The result or the failure goes to the
 * UserDataCallback, which must be set with setCallback before loadUser is called. The loaded stats
 * are handed to QuoteApplication as the shared quote store before the callback runs.
 */
package at.dravevel.android.quotes.view.support;

import task.TaskResult;
import at.dravevel.android.quotes.model.QuoteStats;
import at.dravevel.android.quotes.service.QuoteApplication;
import quotes.repository.QuoteRepository;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;

public class UserDataLoader
{
	private FirebaseAuth auth;
	private QuoteStats currentUser;
	private UserDataCallback callback;
	
	public UserDataLoader()
	{
		auth = FirebaseAuth.getInstance();
	}
	
	/**
	 * On success, an existing document is mapped into QuoteStats with its id, or a new empty
	 * QuoteStats takes the current user's uid; a failed read is reported as an exception result.
	 */
	private void loadUserDocument(String uid)
	{
		QuoteRepository.getUser(uid)
				.addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>()
				{
					@Override
					public void onComplete(Task<DocumentSnapshot> task)
					{
						if (task.isSuccessful())
						{
							DocumentSnapshot snapshot = task.getResult();

							if (snapshot.exists())
							{
								// document was found ==> read from it
								currentUser = (QuoteStats) snapshot.toObject(QuoteStats.class).withId(snapshot.getId());
							}
							else
							{
								// no user document exists yet ==> create it
								currentUser = (QuoteStats) new QuoteStats().withId(FirebaseAuth.getInstance().getCurrentUser().getUid());
								// The write runs without being waited for, so the callback below
								// fires before it finishes, and a failed write still leaves the
								// new in-memory stats as the result.
								QuoteRepository.addUser(currentUser).addOnSuccessListener(new OnSuccessListener<Void>()
								{

									@Override
									public void onSuccess(Void ignored)
									{
										// the written document is already held locally
									}
								}).addOnFailureListener(new OnFailureListener()
								{
									@Override
									public void onFailure(Exception e)
									{
										// a failed write is not reported further
									}
								});
							}

							// Published before the callback so code reacting to the result can
							// already read the store.
							QuoteApplication.setQuoteStore(currentUser);

							callback.onResult(new TaskResult(currentUser));
						}
						else
						{
							callback.onResult(new TaskResult(task.getException()));
						}
					}
				});
	}

	/**
	 * On success, loads the document for the newly signed-in user; on failure, reports the sign-in
	 * exception instead.
	 */
	private void signInAnonymously()
	{
		// Sign in anonymously.
		FirebaseAuth.getInstance().signInAnonymously()
				.addOnCompleteListener(new OnCompleteListener<AuthResult>()
				{
					@Override
					public void onComplete(Task<AuthResult> task)
					{
						if (task.isSuccessful())
						{
							FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
							loadUserDocument(user.getUid());
						}
						else
						{
							// sign-in failed: no user document is loaded, and the caller is told
							callback.onResult(new TaskResult(task.getException()));
						}
					}
				});
	}
	
	public void setCallback(UserDataCallback cb)
	{
		callback = cb;
	}
	
	/**
	 * With no current user, the sign-in's completion listener loads the document later; the second
	 * check loads it directly when a user is already signed in.
	 */
	public void loadUser()
	{
		FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
		if (user == null)
		{
			signInAnonymously();
		}

		if (FirebaseAuth.getInstance().getCurrentUser() != null)
		{
			String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
			loadUserDocument(uid);
		}
	}
	
	public interface UserDataCallback
	{
		public void onResult(TaskResult<QuoteStats> result);
	}
}

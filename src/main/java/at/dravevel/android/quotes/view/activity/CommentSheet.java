/*
 * Shows a quote's comments in a full-height bottom sheet, where signed-in users can post new
 * comments and delete their own. The sheet takes its Quote from the fragment arguments set by
 * newInstance and needs a QuoteFragment as its parent fragment. In onStart it builds a
 * CommentAdapter that listens with a Firestore snapshot listener to the "comments" documents whose
 * "quote" field equals the quote's document id, and onStop removes that listener. A successful
 * post raises the parent quote's comment count. A removal reported by the listener lowers it, and
 * both paths then call the parent's updateCommentCount.
 */
package at.dravevel.android.quotes.view.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.dravevel.android.quotes.R;
import at.dravevel.android.quotes.model.Comment;
import at.dravevel.android.quotes.model.Quote;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.squareup.picasso.Picasso;

import quotes.repository.QuoteRepository;
import app.util.AnalyticsEvents;
import app.util.SignInHelper;
import app.util.UiUtils;
import app.holders.CommentViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The lifecycle sets the order of setup: onAttach stores the parent, onCreateView finds the views,
 * onViewCreated reads the quote and sets the layout manager, and onStart builds the adapter, which
 * needs both the quote and commentList.
 */
public class CommentSheet extends BottomSheetDialogFragment {
    public final static int CODE_NONE = 0;

    private RecyclerView commentList;
    private CommentAdapter commentAdapter;
    private LinearLayoutManager layoutManager;
    private EditText commentField;
    private ImageButton postButton;
    private View waitScreen;
    /**
     * Assigned in onViewCreated from the "quote" argument; postComment and onStart both read it,
     * so they rely on onViewCreated having run first.
     */
    private Quote quote;
    /**
     * The comment count is changed on the quote returned by this parent's getQuote, not on the
     * quote field of this sheet.
     */
    private QuoteFragment quoteFragment;

    /**
     * Create a new instance of CommentsDialog with the a Quote to work with
     *
     * @param quote the Quote to work with
     * @return a new instance of CommentsDialog
     */
    public static CommentSheet newInstance(Quote quote) {
        CommentSheet commentsDialog = new CommentSheet();
        // Pass the quote as an argument to the fragment
        Bundle args = new Bundle();
        // This key must match the one read back with getParcelable in onViewCreated.
        args.putParcelable("quote", quote);
        commentsDialog.setArguments(args);
        return commentsDialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // This sheet works only when getParentFragment() returns a QuoteFragment. Any other value fails here
            // with a ClassCastException that names the context.
            quoteFragment = (QuoteFragment) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must be called from QuoteFragment");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.list_comment, container, false);

        commentList = (RecyclerView) view.findViewById(R.id.recycler_view);
        waitScreen = view.findViewById(R.id.screen_wait);
        postButton = (ImageButton) view.findViewById(R.id.postBtn);
        commentField = (EditText) view.findViewById(R.id.commentField);
        // The button starts disabled because it is only re-enabled from onTextChanged, and an
        // untouched empty field never fires it.
        postButton.setEnabled(false);
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postComment();
            }
        });
        commentField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start,
                        int before, int count) {
                // Whitespace-only input counts as empty: "   " trims to "" and keeps the button
                // disabled, while "a " trims to "a" and enables it.
                if (s.toString().trim().isEmpty()) {
                    postButton.setEnabled(false);
                } else {
                    postButton.setEnabled(true);
                }
            }
        });

        return view;
    }

    private void postComment() {
        // An anonymous user is sent to sign-in instead of posting; nothing clears the field, so
        // the typed text is still there afterwards.
        if (FirebaseAuth.getInstance().getCurrentUser().isAnonymous()) {
            // not signed in
            SignInHelper.startSignIn(getActivity());
        } else {
            // signed in
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

            // Create new comment object
            final Comment comment = new Comment();
            comment.setQuote(quote.getDocumentId());
            comment.setLocale(quote.getLocale());
            // The body is the untrimmed field text; trimming only decides whether the button is
            // enabled.
            comment.setComment(commentField.getText().toString());
            comment.setUser(user.getUid());
            comment.setUserDisplayName(user.getDisplayName());
            // Stored as null when the account has no photo; bindComment later passes this value
            // straight to Picasso's load.
            comment.setUserPhotoUrl(user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : null);

            // Add comment
            if (comment.getDocumentId() == null) {
                // The success and failure listeners are registered with the activity as their
                // scope, so the Task API drops them when that activity stops.
                QuoteRepository.addComment(comment)
                    .addOnSuccessListener(getActivity(), new OnSuccessListener() {
                    @Override
                    public void onSuccess(Object result) {
                        // The task result is cast to Void and handleSuccess does not use it; only
                        // completion matters.
                        handleSuccess((Void) result);
                    }

                    public void handleSuccess(Void args) {
                        // Comment added
                        AnalyticsEvents.logComment(getActivity(), comment);
                        // The count is raised here rather than in the adapter, whose ADDED case
                        // leaves it alone; with a count of 4 a successful post makes it 5 before
                        // updateCommentCount refreshes the parent.
                        Quote quote = quoteFragment.getQuote();
                        quote.setComments(quote.getComments() + 1);
                        quoteFragment.updateCommentCount();

                        // Clear EditText
                        commentField.setText(null);
                    }
                    })
                    .addOnFailureListener(getActivity(), new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // On failure the field is not cleared, so the text stays available for
                            // another attempt.
                            Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // attach the adapter, which starts listening for the quote's comments
        commentAdapter = new CommentAdapter(getContext(), quoteFragment, quote, commentList);
        commentList.setAdapter(commentAdapter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // stop listening for comment changes
        commentAdapter.cancelListener();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The quote is read only here, after onCreateView, so the views are built before the quote
        // is known; a missing argument stops the sheet with an exception.
        this.quote = ((Quote) requireArguments().getParcelable("quote"));
        if(this.quote == null) {
            throw new IllegalArgumentException("Must pass quote");
        }
        // Set the layout manager
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        commentList.setLayoutManager(layoutManager);


        ((ViewGroup)requireView().getParent())
            .getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast holds because BottomSheetDialogFragment creates a BottomSheetDialog in
        // onCreateDialog.
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;

                // design_bottom_sheet is the id the Material bottom sheet dialog gives the
                // container that holds the sheet content.
                FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
                final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                // With the collapsed state skipped, dragging the expanded sheet down moves it
                // straight to hidden, which the callback below turns into dismiss.
                behavior.setSkipCollapsed(true);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onSlide(View view, float v) {

                    }

                    @Override
                    public void onStateChanged(View view, int state) {

                        // The hidden state closes the sheet.
                        if (BottomSheetBehavior.STATE_HIDDEN == state) {
                            dismiss();
                        }
                    }
                });
            }
        });
        return dialog;
    }

    /**
     * Custom Adapter that displays the comments of a quote.
     */
    private static class CommentAdapter extends RecyclerView.Adapter {
        private final Context context;
        /**
         * commentIds and comments are parallel lists: index i in both refers to the same document,
         * so every insert and remove is applied to both at the same index.
         */
        private final List<String> commentIds = new ArrayList<>();
        private final List<Comment> comments =  new ArrayList<>();
        private final ListenerRegistration listenerRegistration;

        public CommentAdapter(final Context context, final QuoteFragment rootView, Quote quote, final RecyclerView recyclerView) {
            this.context = context;
            // Ascending order by date_cr combined with inserting each ADDED change at index 0 puts
            // the newest comment at the top of the list.
            Query query = FirebaseFirestore.getInstance().collection("comments")
                .whereEqualTo("quote", quote.getDocumentId())
                .orderBy("date_cr", Query.Direction.ASCENDING);
            // Create a snapshot listener for the query and attach that event listener
            this.listenerRegistration = query.addSnapshotListener(new EventListener() {
                @Override
                public void onEvent(Object value, FirebaseFirestoreException error) {
                    handleSnapshot((QuerySnapshot) value, error);
                }
                public void handleSnapshot(QuerySnapshot snapshots, FirebaseFirestoreException error) {
                    // When the listener reports an error the snapshot is ignored and the lists
                    // keep their current contents.
                    if (error != null) {
                        return;
                    }

                    for (DocumentChange dc : snapshots.getDocumentChanges()) {
                        String commentId = dc.getDocument().getId();
                        // withId attaches the Firestore document id to the mapped Comment.
                        Comment comment = (Comment) dc.getDocument().toObject(Comment.class).withId(dc.getDocument().getId());
                        // pos is looked up before the switch; -1 means the id is not in the list,
                        // so MODIFIED and REMOVED changes for unknown ids are ignored.
                        int pos = commentIds.indexOf(commentId);
                        Quote currentQuote = rootView.getQuote();

                        switch (dc.getType()) {
                            case ADDED: {
                                // new Comment received

                                commentIds.add(0, commentId);
                                // Example: a first snapshot holding A, B and C in ascending date
                                // order arrives as three ADDED changes; inserting each at index 0
                                // yields C, B, A.
                                comments.add(0, comment);

                                notifyItemInserted(0);
                                // Scrolling to the top keeps the newest comment in view.
                                recyclerView.scrollToPosition(0);
                                break;
                            }
                            case MODIFIED: {
                                // a Comment that has been modified
                                if (pos > -1) {
                                    // Replace with the new data
                                    comments.set(pos, comment);

                                    // Update the RecyclerView
                                    notifyItemChanged(pos);
                                }
                                break;
                            }
                            case REMOVED: {
                                if (pos > -1) {
                                    // Remove data from position
                                    commentIds.remove(pos);
                                    comments.remove(pos);
                                    // Update the RecyclerView
                                    notifyItemRemoved(pos);
                                    // Rebinds the rows from pos onward, so each holder shows the
                                    // comment now at its shifted position.
                                    notifyItemRangeChanged(pos, comments.size());
                                    // Every removal seen by the listener lowers the parent quote's
                                    // count by one, whichever user made the deleted comment.
                                    currentQuote.setComments(currentQuote.getComments() - 1);

                                    rootView.updateCommentCount();
                                }
                                break;
                            }
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return comments.size();
        }

        /**
         * Removes the attached snapshot listener on this Adapter.
         */
        public void cancelListener() {
            // Clears the snapshot listener that the constructor registered.
            if (listenerRegistration != null) {
                listenerRegistration.remove();
            }
        }

        /**
         * To be called in onBindViewHolder(). Will then handle
         * correct loading of the data into the view.
         *
         * @param holder the holder to fill
         * @param position the position of the comment
         */
        public void bindComment(final CommentViewHolder holder, final int position) {
            // The comment is captured here, so the menu deletes the comment that was bound at this
            // moment even if later changes shift positions.
            final Comment comment = comments.get(position);
            Picasso.get()
                .load(comment.getUserPhotoUrl())
                .into(holder.photoView);

            holder.authorView.setText(comment.getUserDisplayName());
            holder.bodyView.setText(comment.getComment());
            // The time view stays empty while a comment has no creation date yet.
            if (comment.getCreationDate() != null) {
                String time = UiUtils.getRelativeTime(comment.getCreationDate().getTime());
                holder.timeView.setText(time);
            } else {
                holder.timeView.setText(null);
            }

            // show the options for the user's own comments
            if (comment.getUser().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                holder.optionsView.setVisibility(View.VISIBLE);
            } else {
                holder.optionsView.setVisibility(View.GONE);
            }

            // The click listener is set on every holder, but while the view is GONE it cannot be
            // tapped.
            holder.optionsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popup = new PopupMenu(context, holder.optionsView);
                    //Inflating the Popup using xml file
                    popup.inflate(R.menu.menu_comment);

                    //registering popup with OnMenuItemClickListener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                    {
                        @Override
                        public boolean onMenuItemClick(MenuItem item)
                        {
                            // Menu items other than delete return false, leaving them unhandled.
                            if (item.getItemId() != R.id.action_delete) {
                                return false;
                            }
                            // The list is not changed here; when the delete reaches Firestore, the
                            // listener's REMOVED case drops the row and lowers the count.
                            QuoteRepository.removeComment(comment);
                            return true;
                        }
                    });

                    popup.show();
                }
            });
        }

        @Override
        public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view;

            // A single layout is used because the adapter has one view type.
            view = inflater.inflate(R.layout.container_comment, parent, false);
            return new CommentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only returns CommentViewHolder instances.
            bindComment((CommentViewHolder) holder, position);
        }
    }
}

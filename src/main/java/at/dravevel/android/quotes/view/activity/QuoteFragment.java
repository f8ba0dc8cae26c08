/*
 * Displays a single quote from the hosting QuoteActivity's list, chosen by the "position"
 * argument, and lets the user vote on it, bookmark it, comment on it, copy it, share it, save it,
 * use it as wallpaper or report it. Each refresh picks a random font and a next image URL. When
 * wallpapers are enabled and a network is connected, a Picasso-loaded background sets the text
 * color, the top gradient and the toolbar tint from its dominant color. Menu action views forward
 * their clicks to onOptionsItemSelected, which dispatches each action. Vote and bookmark results
 * from QuoteRepository tasks update both the Quote's counters and the id sets in the QuoteStats
 * shared through QuoteApplication. That QuoteStats may be null until UserDataLoader answers, so
 * voting, bookmarking and icon updates check it first.
 */
package at.dravevel.android.quotes.view.activity;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.util.Pair;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import at.dravevel.android.quotes.R;
import at.dravevel.android.quotes.model.Quote;
import at.dravevel.android.quotes.model.QuoteStats;
import at.dravevel.android.quotes.service.QuoteApplication;
import at.dravevel.android.quotes.view.support.BlurHelper;
import at.dravevel.android.quotes.view.support.ImageHelper;
import at.dravevel.android.quotes.view.support.OnSwipeListener;
import at.dravevel.android.quotes.view.support.UserDataLoader;
import at.dravevel.android.quotes.view.support.viewcomponent.CustomToolbar;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.perf.metrics.Trace;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import androidx.appcompat.content.res.AppCompatResources;
import com.google.firebase.perf.FirebasePerformance;
import quotes.repository.QuoteRepository;
import task.TaskResult;
import app.util.AnalyticsEvents;
import app.util.LocaleHelper;
import app.util.UiUtils;

/**
 * Fragment that must be hosted by a QuoteActivity, since the activity is cast to it and its
 * quotes, flags, fonts, toolbar and view pager are read directly.
 */
public class QuoteFragment extends Fragment
{
    private static final String TAG = QuoteFragment.class.getSimpleName();
    private TextView quoteText;
    private TextView attributionText;
    private ImageView backgroundImage;
    private View gradientView;
    /**
     * Starts as the theme's secondary text color and is replaced by a contrast color once a
     * background bitmap loads; the toolbar, the text shadows and the attribution link paint all
     * read it.
     */
    private int textColor;
    private QuoteActivity activity;
    /**
     * The quote is taken from the activity's list in onCreateView, and all counters shown in the
     * menu are read from it, so vote handlers adjust it before refreshing the views.
     */
    private Quote quote;
    /**
     * Kept from onCreateOptionsMenu so that setBookmarkIcon can find the bookmark item later; it
     * is null until the menu has been created.
     */
    private Menu menu;
    private ImageView upvoteIcon;
    private TextView upvoteCountView;
    private ImageView downvoteIcon;
    private TextView downvoteCountView;
    private TextView commentCountView;
    private String imageUrl;
    /**
     * The shared QuoteStats holding this user's liked, disliked and bookmarked quote ids; it is
     * mutated in place here, and null means it has not loaded (yet).
     */
    private QuoteStats user;
    private String typefaceName;
    /**
     * Picasso keeps only a weak reference to a Target, so this field holds a strong one that keeps
     * the load alive until the bitmap arrives.
     */
    private BitmapTarget bitmapTarget;
    /**
     * Boxed so that null means no mode was saved, which lets onDestroy skip the restore when
     * onCreateView never stored one.
     */
    private Integer softInputMode;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        final ViewGroup contentQuote = (ViewGroup) inflater.inflate(R.layout.content_quote, container, false);

        // takes part in the options menu
        setHasOptionsMenu(true);

        activity = (QuoteActivity) getActivity();
        quoteText = contentQuote.findViewById(R.id.quoteTxt);
        attributionText = contentQuote.findViewById(R.id.attributionTxt);
        backgroundImage = contentQuote.findViewById(R.id.backgroundImage);
        gradientView = contentQuote.findViewById(R.id.gradient);
        textColor = UiUtils.getThemeColor(getActivity(), android.R.attr.textColorSecondary);
        // The fragment must be created with arguments holding an int "position"; it indexes into
        // the activity's quote list.
        int position = getArguments().getInt("position");
        quote = (Quote) activity.getQuotes().get(position);
        Log.d(TAG, "Quote: " + quote);

        // check if stats are already loaded
        user = QuoteApplication.getQuoteStore();
        // The stats are loaded asynchronously; until the callback runs, user stays null and the
        // vote, bookmark and icon code does nothing for it.
        if(user == null)
        {
            UserDataLoader userDataLoader = new UserDataLoader();
            userDataLoader.setCallback(new UserDataLoader.UserDataCallback() {
                @Override
                public void onResult(TaskResult<QuoteStats> result) {
                    Log.d(TAG, "On Fallback!");
                    // On error the user stays null, but the menu is still invalidated below, so
                    // the menu simply keeps its default icons.
                    if(result.getError() == null)
                    {
                        user = result.getResult();
                    }
                    // trigger full menu invalidation again, because this.user was null before
                    // otherwise the bookmark icon won't be loaded
                    if(getActivity() != null)
                    {
                        // Invalidating makes onPrepareOptionsMenu run again, now with a non-null
                        // user, so the bookmark and vote icons reflect the loaded state.
                        getActivity().invalidateOptionsMenu();
                    }
                }
            });
            userDataLoader.loadUser();
        }

        // set quote text and background image
        refreshQuoteView();

        // pull to refresh listener
        swipeRefreshLayout = (SwipeRefreshLayout) contentQuote.findViewById(R.id.swipeRefreshLayout);
        // Pulling to refresh picks a new image URL and font for the same quote.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh() {
                refreshQuoteView();
                // The spinner is stopped at once because the image load runs in the background, so
                // the refresh gesture does not wait for the new background.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // setup onSwipeListener for comment section
        final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(getContext(), new OnSwipeListener()
        {
            @Override
            public boolean onSwipe(Direction direction)
            {
                // Only an upward swipe opens the comment sheet; every other direction is left to
                // OnSwipeListener's default handling.
                if (direction == Direction.up)
                {
                    Log.d(TAG, "Swipe Up!");
                    final CommentSheet sheet = CommentSheet.newInstance(quote);
                    sheet.show(getChildFragmentManager(), sheet.getTag());
                    return true;
                }
                return super.onSwipe(direction);
            }
        });
        // Touches on the refresh layout are fed to the gesture detector, and its return value
        // decides whether the event counts as consumed.
        swipeRefreshLayout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                Log.d(TAG, "Touch Event");
                return gestureDetector.onTouchEvent(event);
            }
        });

        // keep the layout from adjusting to the keyboard, the previous mode is restored in onDestroy
        softInputMode = getActivity().getWindow().getAttributes().softInputMode;
        // SOFT_INPUT_ADJUST_NOTHING keeps the quote layout from being resized or panned when a
        // keyboard opens, for example in the comment sheet or report dialog.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        return contentQuote;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (softInputMode != null)
        {
            // Restores the window's mode saved in onCreateView, so other screens in the activity
            // get their original keyboard behavior back.
            getActivity().getWindow().setSoftInputMode(softInputMode);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.d(TAG, "onResume " + getTag());

        // apply the current text color to the toolbar items
        CustomToolbar toolbar = (CustomToolbar) ((QuoteActivity)getActivity()).getToolbar();
        // Applies whatever textColor is current, so a background that finished loading while this
        // page was not resumed still tints the toolbar on resume.
        toolbar.setItemColor(textColor);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause " + getTag());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        Log.d(TAG, "onCreateOptionsMenu " + getTag());
        // The activity menu is shared with other fragments, so clearing it first keeps
        // menu_quote's items from appearing more than once.
        menu.clear();
        inflater.inflate(R.menu.menu_quote, menu);
        this.menu = menu;

        // action views get their own click listeners which forward to the menu item handling
        final MenuItem upvoteItem = menu.findItem(R.id.action_upvote);
        // An item with an action view shows that view instead of a plain icon, so each view gets a
        // click listener that routes the tap back through onOptionsItemSelected.
        FrameLayout upvoteActionView = (FrameLayout) upvoteItem.getActionView();
        upvoteCountView = (TextView) upvoteActionView.findViewById(R.id.upvoteCount);
        upvoteIcon = (ImageView) upvoteActionView.findViewById(R.id.upvoteIcon);
        upvoteActionView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onOptionsItemSelected(upvoteItem);
            }
        });

        final MenuItem downvoteItem = menu.findItem(R.id.action_downvote);
        FrameLayout downvoteActionView = (FrameLayout) downvoteItem.getActionView();
        downvoteCountView = (TextView) downvoteActionView.findViewById(R.id.downvoteCount);
        downvoteIcon = (ImageView) downvoteActionView.findViewById(R.id.downvoteIcon);
        downvoteActionView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onOptionsItemSelected(downvoteItem);
            }
        });

        final MenuItem commentItem = menu.findItem(R.id.action_comment);
        FrameLayout commentActionView = (FrameLayout) commentItem.getActionView();
        commentCountView = (TextView) commentActionView.findViewById(R.id.commentCount);
        commentActionView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onOptionsItemSelected(commentItem);
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Relies on onCreateOptionsMenu having run first, since the count views are only looked up
        // there.
        upvoteCountView.setText(String.valueOf(quote.getLikes()));
        downvoteCountView.setText(String.valueOf(quote.getDislikes()));
        commentCountView.setText(String.valueOf(quote.getComments()));

        // The icons are only switched once the stats are known; without them the menu keeps the
        // icons from the menu layout.
        if (user != null)
        {
            setBookmarkIcon(user.getBookmarks().contains(quote.getDocumentId()));
            setUpvoteIcon(user.getLikes().contains(quote.getDocumentId()));
            setDownvoteIcon(user.getDislikes().contains(quote.getDocumentId()));
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The super result is ignored here; the switch alone decides the return value, and only
        // the default case returns what super returns.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.action_share:
                // The share is recorded before the share UI opens, and the share counter in the
                // quote only grows once the repository reports success.
                recordShare();
                // When either the wallpaper or the pretty font feature is on, the quote is shared
                // as a screenshot so the styling is kept; otherwise it is shared as plain text.
                if (activity.wallpapersEnabled || activity.prettyFontsEnabled)
                {
                    shareImage();
                } else {
                    shareText();
                }
                return true;
            case R.id.action_copyToClipboard:
                copyQuoteToClipboard();
                activity.showInterstitial();
                return true;
            case R.id.action_setAsWallpaper:
                WallpaperTask wallpaperTask = new WallpaperTask(getActivity());
                wallpaperTask.execute();
                return true;
            case R.id.action_saveToExternalStorage:
                // If the permission is missing it is only requested, and nothing is saved now, so
                // the user has to choose the action again after granting it.
                if (checkStoragePermission())
                {
                    SaveImageTask saveImageTask = new SaveImageTask(getActivity());
                    saveImageTask.execute();
                }
                return true;
            case R.id.action_upvote:
                upvote();
                return true;
            case R.id.action_downvote:
                voteDown();
                return true;
            case R.id.action_comment:
                CommentSheet sheet = CommentSheet.newInstance(quote);
                sheet.show(getChildFragmentManager(), sheet.getTag());
                return true;
            case R.id.action_bookmark:
                toggleBookmark();
                return true;
            case R.id.action_report:
                // Building the dialog prefills the spelling correction text; show() then adds the
                // validating positive button.
                ReportDialog reportDialog = new ReportDialog(getActivity());
                reportDialog.show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reads the count from the quote, so a caller must update the quote's comment count before
     * calling this.
     */
    void updateCommentCount()
    {
        commentCountView.setText(String.valueOf(quote.getComments()));
    }

    /**
     * Applies a vote result to the user's id sets: each value of the pair adds the quote id on 1,
     * removes it on -1 and does nothing on any other value, so a pair of (1, -1) would add the id
     * to likes and remove it from dislikes.
     */
    void updateUserVotes(Pair<Integer, Integer> result)
    {
        String quoteId = quote.getDocumentId();
        int likeChange = (int) result.first;
        int dislikeChange = (int) result.second;
        if (likeChange == 1)
        {
            user.getLikes().add(quoteId);
        }
        if (likeChange == -1)
        {
            user.getLikes().remove(quoteId);
        }
        if (dislikeChange == 1)
        {
            user.getDislikes().add(quoteId);
        }
        if (dislikeChange == -1)
        {
            user.getDislikes().remove(quoteId);
        }
    }

    /**
     * Shows the quote's counters, which callers have already adjusted, and fills an icon only when
     * its change is 1; a change of 0 or -1 shows the outlined icon.
     */
    void updateVoteCounts(Pair<Integer, Integer> result)
    {
        upvoteCountView.setText(String.valueOf(quote.getLikes()));
        downvoteCountView.setText(String.valueOf(quote.getDislikes()));

        int likeChange = (int) result.first;
        int dislikeChange = (int) result.second;

        setUpvoteIcon(likeChange == 1);
        setDownvoteIcon(dislikeChange == 1);
    }

    /**
     * Resolves the theme's actionBarSize into pixels, or -1 if the theme does not define it; the
     * TypedArray is recycled because it is a pooled object.
     */
    private int getActionBarHeight()
    {
        int[] attributes = new int[]{R.attr.actionBarSize};
        TypedArray typedArray = getActivity().obtainStyledAttributes(attributes);
        int actionBarHeight = typedArray.getDimensionPixelSize(0, -1);
        typedArray.recycle();
        return actionBarHeight;
    }

    /**
     * Receives the loaded background bitmap, derives the text color from it and records where
     * Picasso took the image from.
     */
    private class BitmapTarget implements Target
    {

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
        {
            // set background and quote text color according to background image
            int dominantColor = UiUtils.getDominantColor(bitmap);
            double brightness = UiUtils.getLuminance(dominantColor);
            textColor = UiUtils.getContrastColor(dominantColor);

            // Only mid-brightness images are blurred: a luminance of 0.5 gives a blurred copy,
            // while 0.3 or 0.7 shows the bitmap unchanged.
            if (brightness < 0.4f || brightness > 0.6f)
            {
                backgroundImage.setImageBitmap(bitmap);
            } else {
                Bitmap blurredImage = BlurHelper.blur(bitmap, 1f, 3);
                backgroundImage.setImageBitmap(blurredImage);
            }

            // Both calls compare the new color with Color.BLACK, so the gradient and the shadows
            // flip together when the contrast color changes.
            applyGradient(textColor);
            applyTextColor(textColor);

            // trace image hit/miss metrics
            Log.d(TAG, "LoadedFrom: " + from.name());
            // A new trace is started and stopped for each loaded image, so each load reports its
            // own counters.
            Trace myTrace = FirebasePerformance.getInstance().newTrace("image_trace");
            myTrace.start();
            // MEMORY and DISK both count as a cache hit plus a source-specific hit, NETWORK counts
            // as a miss plus a network hit, and any other source adds no metric.
            if(from == Picasso.LoadedFrom.MEMORY || from == Picasso.LoadedFrom.DISK)
            {
                myTrace.incrementMetric("image_cache_hit", 1);

                if(from == Picasso.LoadedFrom.MEMORY)
                {
                    myTrace.incrementMetric("image_from_memory_hit", 1);
                }
                if(from == Picasso.LoadedFrom.DISK)
                {
                    myTrace.incrementMetric("image_from_disk_hit", 1);
                }
            }
            else if(from == Picasso.LoadedFrom.NETWORK)
            {
                myTrace.incrementMetric("image_cache_miss", 1);
                myTrace.incrementMetric("image_from_network_hit", 1);
            }
            myTrace.stop();

            // apply the new text color to the toolbar items
            if (isResumed()) {
                // The toolbar is recolored here only when isResumed() is true. Otherwise it picks up the
                // new color when onResume runs.
                CustomToolbar toolbar = (CustomToolbar) activity.getToolbar();
                toolbar.setItemColor(textColor);
            }
        }

        /**
         * A failed load leaves the current background, text color and toolbar tint as they are.
         */
        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable)
        {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable)
        {

        }
    }

    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is already granted; otherwise it requests it
     * with request code 1 and returns false right away.
     */
    private boolean checkStoragePermission()
    {
        int permission = getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED)
        {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1
            );
            return false;
        } else {
            return true;
        }

    }

    /**
     * Needs the views from onCreateOptionsMenu; true shows the filled thumb and false shows the
     * outlined one.
     */
    private void setUpvoteIcon(boolean enabled)
    {
        if(enabled)
        {
            upvoteIcon.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_thumb_up_24px));
        } else {
            upvoteIcon.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_thumb_up_border_24px));
        }
    }

    private void setDownvoteIcon(boolean enabled)
    {
        if(enabled)
        {
            downvoteIcon.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_thumb_down_24px));
        } else {
            downvoteIcon.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_thumb_down_border_24px));
        }
    }

    /**
     * Uses the menu stored by onCreateOptionsMenu, so it must not run before the menu has been
     * created.
     */
    private void setBookmarkIcon(boolean enabled)
    {
        MenuItem item = menu.findItem(R.id.action_bookmark);
        if(enabled)
        {
            item.setIcon(AppCompatResources.getDrawable(getContext(), R.drawable.ic_bookmark_24px));
        } else {
            item.setIcon(AppCompatResources.getDrawable(getContext(), R.drawable.ic_bookmark_border_24px));
        }
    }

    /**
     * Each call takes the next image URL and a random font, applies the font only if pretty fonts
     * are enabled, resets the texts, and starts a background load only when wallpapers are enabled
     * and the device is online.
     */
    private void refreshQuoteView()
    {
        // The URL is advanced even when no image will be loaded, so the image sequence moves on
        // with every refresh.
        imageUrl = ImageHelper.getInstance().nextImageUrl();
        typefaceName = activity.pickRandomFont();
        Log.d(TAG, "typeface: " + typefaceName);
        if (activity.prettyFontsEnabled)
        {
            quoteText.setTypeface((Typeface) activity.typefaces.get(typefaceName));
        }
        quoteText.setText(quote.getQuote());
        setAttribution(quote.getAttribution());

        if (activity.wallpapersEnabled && isNetworkConnected())
        {
            Log.d(TAG, "imageUrl: " + imageUrl);
            bitmapTarget = new BitmapTarget();
            // The page that is currently resumed loads with HIGH priority, and neighbouring pages
            // that are created but not resumed use NORMAL; a new target replaces the previous one,
            // so an older load is no longer held.
            Picasso.get().load(imageUrl).priority(isResumed() ? Picasso.Priority.HIGH : Picasso.Priority.NORMAL).into(bitmapTarget);
        }
    }

    /**
     * Shows the attribution as a link to its Wikipedia article, or clears it if there is none.
     */
    private void setAttribution(final String attribution)
    {
        if (attribution != null && !attribution.isEmpty())
        {
            // The text is padded with a space on each side and the span covers only the inner
            // part: for "Ada" the string is " Ada " of length 5 and the span runs from 1 to 4, so
            // the padding is not clickable.
            SpannableString attributionLink = new SpannableString(" " + attribution + " ");
            attributionLink.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // The article URL uses the current locale's language as the subdomain and
                    // replaces spaces with underscores, so "A B" leads to the page "A_B".
                    String url = "https://" + LocaleHelper.getLanguage(view.getContext()) + ".m.wikipedia.org/wiki/"
                            + attribution.replace(" ", "_");
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getActivity().startActivity(browserIntent);
                }

                @Override
                public void updateDrawState(TextPaint paint) {
                    super.updateDrawState(paint);
                    paint.setColor(textColor);
                    paint.setUnderlineText(false);
                }
            }, 1, attributionLink.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            attributionText.setMovementMethod(LinkMovementMethod.getInstance());
            attributionText.setText(attributionLink);
            attributionText.setHighlightColor(getResources().getColor(R.color.colorPrimary));
        } else {
            // Clearing the text also hides any link left from an earlier quote when the
            // attribution is null or empty.
            attributionText.setText(null);
        }
    }

    /**
     * With BOTTOM_TOP the first color sits at the bottom and the last at the top; the first three
     * stops are equal and evenly spaced, so the gradient only changes over the top third, and the
     * top color depends on whether the text is black.
     */
    private void applyGradient(int textColor)
    {
        GradientDrawable gradient;

        if (textColor == Color.BLACK)
        {
            gradient = new GradientDrawable(
                    GradientDrawable.Orientation.BOTTOM_TOP,
                    new int[] {0x00FFFFFF,0x00FFFFFF, 0x00FFFFFF,0xDDF8F8F6});
        } else {
            gradient = new GradientDrawable(
                    GradientDrawable.Orientation.BOTTOM_TOP,
                    new int[] {0x00FFFFFF,0x00FFFFFF, 0x00FFFFFF,0xBB000000});
        }
        gradientView.setBackgroundDrawable(gradient);
    }

    /**
     * The shadow always takes the opposite color of the text, white behind black and black behind
     * any other color; the quote uses radius 20 and the attribution radius 10.
     */
    private void applyTextColor(int textColor)
    {
        int shadowColor;
        shadowColor = (textColor == Color.BLACK)? Color.WHITE : Color.BLACK;
        quoteText.setShadowLayer(20, 0, 0, shadowColor);
        attributionText.setShadowLayer(10, 0, 0, textColor == Color.BLACK ? Color.WHITE : Color.BLACK);
        quoteText.setTextColor(textColor);
        attributionText.setTextColor(textColor);
    }

    /**
     * Does nothing while the stats are unloaded; the listeners are registered with the activity,
     * so they are removed when it stops and a late result then changes nothing here.
     */
    private void voteDown()
    {
        if(user != null)
        {
            QuoteRepository.toggleDislike(user, quote)
                    .addOnSuccessListener(getActivity(), new OnSuccessListener<Pair<Integer, Integer>>() {
                        @Override
                        public void onSuccess(Pair<Integer, Integer> result) {
                            Log.d(TAG, "Dislike success!");
                            // The counters must be adjusted before updateVoteCounts, which reads
                            // them from the quote; both values of the pair are added, so one
                            // result can move a vote from one side to the other.
                            quote.setLikes(quote.getLikes() + (int)result.first);
                            quote.setDislikes(quote.getDislikes() + (int)result.second);
                            updateVoteCounts(result);
                            // The id sets are updated last so the next toggle sees the new state.
                            updateUserVotes(result);
                            AnalyticsEvents.logDownvote(getActivity(), quote);
                        }
                    })
                    .addOnFailureListener(getActivity(), new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.e(TAG, "Error getting document", e);
                            Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }

    /**
     * Mirrors voteDown but calls toggleLike; the same pair handling updates the counters, the
     * icons and the id sets.
     */
    private void upvote()
    {
        if(user != null)
        {
            QuoteRepository.toggleLike(user, quote)
                .addOnSuccessListener(getActivity(), new OnSuccessListener<Pair<Integer, Integer>>() {
                    @Override
                    public void onSuccess(Pair<Integer, Integer> result) {
                        Log.d(TAG, "Like success!");
                        quote.setLikes(quote.getLikes() + (int)result.first);
                        quote.setDislikes(quote.getDislikes() + (int)result.second);
                        updateVoteCounts(result);
                        updateUserVotes(result);
                        AnalyticsEvents.logUpvote(getActivity(), quote);
                    }
                })
                .addOnFailureListener(getActivity(), new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "Error getting document", e);
                        Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
        }
    }

    /**
     * A value of 1 means the quote is now bookmarked: the id and a metadata map holding the
     * quote's locale are added; any other value removes both and outlines the icon.
     */
    private void toggleBookmark()
    {
        if(user!= null)
        {
            QuoteRepository.toggleBookmark(user, quote)
                    .addOnSuccessListener(getActivity(), new OnSuccessListener<Integer>() {
                        @Override
                        public void onSuccess(Integer bookmarkValue) {
                            Log.d(TAG, "Bookmark success!");
                            // The value is added as it is, so the bookmark counter rises on 1 and
                            // falls on -1.
                            quote.setBookmarks(quote.getBookmarks() + bookmarkValue);
                            setBookmarkIcon(bookmarkValue == 1);

                            if(bookmarkValue == 1){
                                user.getBookmarks().add(quote.getDocumentId());

                                Map<String, Object> bookmarkMetaData = new HashMap<>();
                                bookmarkMetaData.put("locale", quote.getLocale());
                                user.getBookmarksMeta().put(quote.getDocumentId(), bookmarkMetaData);
                            } else {
                                user.getBookmarks().remove(quote.getDocumentId());
                                user.getBookmarksMeta().remove(quote.getDocumentId());
                            }

                            AnalyticsEvents.logBookmark(getContext(), quote, bookmarkValue == 1);

                            // record state change
                            ((QuoteActivity)getActivity()).setBookmarksChanged(true);
                        }
                    })
                    .addOnFailureListener(getActivity(), new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.e(TAG, "Error getting document", e);
                            Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }

    /**
     * Copies the quote and attribution to the clipboard.
     */
    private void copyQuoteToClipboard()
    {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // A non-null attribution is appended after " - ", even when it is empty, while a null
        // attribution adds nothing.
        String attribution = quote.getAttribution() != null ? " - " + quote.getAttribution() : "";

        ClipData clip = ClipData.newPlainText(getString(R.string.app_name), quote.getQuote() + attribution);
        clipboard.setPrimaryClip(clip);
        AnalyticsEvents.logCopyAndShare(getContext(), quote);
    }

    /**
     * Unlike voting, this runs without checking whether the stats have loaded and passes user as
     * it is.
     */
    private void recordShare()
    {
        QuoteRepository.shareQuote(user, quote)
                .addOnSuccessListener(getActivity(), new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(TAG, "Share succeeded!");
                        // Only the local counter is incremented, by 1 per successful share.
                        quote.setShares(quote.getShares() + 1);
                    }
                })
                .addOnFailureListener(getActivity(), new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "Error getting document", e);
                        Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Shares the quote as plain text
     */
    private void shareText()
    {
        // Shares the same "quote - attribution" text that the clipboard receives, through a
        // chooser opened with request code 2's sibling code 1.
        AnalyticsEvents.logShareText(getContext(), quote);

        final String shareTitle = getString(R.string.share_btn_summary);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String attribution = quote.getAttribution() != null ? " - " + quote.getAttribution() : "";
        String shareText = quote.getQuote() + attribution;
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, UiUtils.getAppName(getActivity()));
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        getActivity().startActivityForResult(Intent.createChooser(shareIntent, shareTitle), 1);
    }

    /**
     * Reports true only when an active network exists and is connected; with no active network the
     * result is false.
     */
    private boolean isNetworkConnected()
    {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if(activeNetwork != null && activeNetwork.isConnected())
        {
            return true;
        }

        return false;
    }

    /**
     * Exposes the displayed quote, for example so the host can update its counters.
     */
    public Quote getQuote()
    {
        return quote;
    }

    /**
     * Shares bitmap which contains the quote and the background image of the Quote as a background
     */
    private void shareImage()
    {
        // save temp capture to filesystem
        AnalyticsEvents.logShareImage(getContext(), quote);
        // Writes the screenshot to the cache directory; a null file means saveBitmap has already
        // shown the error, so nothing is shared.
        Bitmap capture = captureScreenshot();
        File imageFile = saveBitmap(capture);
        if (imageFile == null) {
            return;
        }
        // The authority is the package name plus ".fileprovider", so a FileProvider must be
        // declared with exactly that authority to grant access to the cache file.
        Uri contentUri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".fileprovider", imageFile);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");

        // define extras
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, UiUtils.getAppName(getActivity()));
        // The text extra is empty so only the image carries the quote.
        shareIntent.putExtra(Intent.EXTRA_TEXT, "");
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

        // start system share dialog
        getActivity().startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.share_btn_summary)), 2);
    }

    /**
     * Captures a bitmap of the quote
     * @return Bitmap
     */
    private Bitmap captureScreenshot()
    {
        // Crops the window's root drawing cache starting at x 0 and at the on-screen top of
        // space2, with the view pager's width and the summed heights of the three layouts: a top
        // of 200 and heights 100, 400 and 150 give rows 200 to 849.
        View contentQuote = getView();
        ConstraintLayout space2Layout = (ConstraintLayout) contentQuote.findViewById(R.id.space2);
        ConstraintLayout space3Layout = (ConstraintLayout) contentQuote.findViewById(R.id.space3);
        ConstraintLayout space4Layout = (ConstraintLayout) contentQuote.findViewById(R.id.space4);
        int[] location = new int[2];
        space2Layout.getLocationOnScreen(location);

        View globalView = getActivity().getWindow().getDecorView();
        View childView = globalView.findViewById(android.R.id.content).getRootView();
        // The cache is built only for this capture and disabled right after the crop has been
        // copied into a new bitmap.
        childView.setDrawingCacheEnabled(true);
        childView.buildDrawingCache(true);
        Bitmap bitmap = Bitmap.createBitmap(childView.getDrawingCache(), 0, location[1], activity.getViewPager().getWidth(), space2Layout.getHeight() + space3Layout.getHeight() + space4Layout.getHeight(), null, true);
        childView.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Saves a bitmap into the filesystem
     * @param bitmap used which should be saved
     * @return File of the saved image
     */
    private File saveBitmap(Bitmap bitmap)
    {
        FileOutputStream fout;
        File file = null;
        String filename = "";

        try {
            File dir = new File(getActivity().getCacheDir().getPath() + File.separator + "screenshots");
            if(!dir.exists()){
                // The result of mkdirs is not checked; if the folder is missing, opening the
                // stream fails and lands in the catch below.
                dir.mkdirs();
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            Date date = new Date();
            filename = sdf.format(date) + ".jpg";
            file = new File(dir, filename);

            fout = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
            fout.flush();
            fout.close();
        }
        catch (Exception e) {
            // Nothing is shared when the image can't be written.
            Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            return null;
        }
        return file;
    }

    /**
     * Runs setWallpaper off the UI thread and reports the outcome on the UI thread in
     * onPostExecute.
     */
    private class WallpaperTask extends AsyncTask<Void, Void, TaskResult<Boolean>>
    {
        private Context context;

        public WallpaperTask(Context context)
        {
            this.context = context;
        }

        @Override
        protected TaskResult<Boolean> doInBackground(Void... params)
        {
            return setWallpaper();
        }

        /**
         * Draws a view on a canvas
         */
        private void drawViewOnCanvas(Canvas canvas, View view)
        {
            int actionBarHeight = getActionBarHeight();
            int[] location = new int[2];
            view.getLocationOnScreen(location);

            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache(true);
            canvas.drawBitmap(view.getDrawingCache(), location[0], location[1] - actionBarHeight, null);
            view.setDrawingCacheEnabled(false);
        }

        @Override
        protected void onPostExecute(TaskResult<Boolean> result)
        {
            showWallpaperResult(result);
        }

        protected TaskResult<Boolean> setWallpaper(Void... arg1)
        {
            // The screen size comes from the default display, so the wallpaper bitmap is exactly
            // width by height pixels.
            AnalyticsEvents.logSetWallpaper(context, quote);
            try {

                //get data to setup the bitmap
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                int height = dm.heightPixels;
                int width = dm.widthPixels;
                View parent = getView();
                ImageView backgroundImage = (ImageView) parent.findViewById(R.id.backgroundImage);
                ConstraintLayout space3Layout = (ConstraintLayout) parent.findViewById(R.id.space3);
                ConstraintLayout space4Layout = (ConstraintLayout) parent.findViewById(R.id.space4);


                Bitmap bitmap;
                Canvas canvas;

                // if device has no background image loaded, create a canvas only with white background
                if(backgroundImage.getDrawable() != null)
                {
                    // The cast relies on setImageBitmap, which stores a BitmapDrawable in the
                    // image view.
                    bitmap = ((BitmapDrawable)backgroundImage.getDrawable()).getBitmap();
                    // extractThumbnail scales and center-crops the background to the screen size,
                    // so the quote layouts can be drawn on top at screen coordinates.
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height);
                    canvas = new Canvas(bitmap);
                }
                else {
                    // With no background loaded, a blank ARGB_8888 bitmap of screen size is filled
                    // with white instead.
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    canvas = new Canvas(bitmap);
                    canvas.drawColor(Color.WHITE);
                }

                // draw quote and attribution on canvas
                drawViewOnCanvas(canvas, space3Layout);
                drawViewOnCanvas(canvas, space4Layout);


                WallpaperManager wmanager = WallpaperManager.getInstance(context);

                // Only an IOException from the wallpaper manager is caught and turned into an
                // error result.
                wmanager.setBitmap(bitmap);
                return new TaskResult<Boolean>(true);
            } catch (IOException e)
            {
                return new TaskResult<Boolean>(e);
            }

        }

        /**
         * Shows the error message on failure; only a successful wallpaper shows the success toast
         * and the interstitial.
         */
        protected void showWallpaperResult(TaskResult<Boolean> result)
        {


            if(result.getError() != null)
            {
                Log.e(TAG, "Error:  " + result.getError(), result.getError());
                Toast.makeText(context, "Error: " + result.getError().getMessage(), Toast.LENGTH_LONG)
                        .show();
            } else {
                Toast.makeText(context, getString(R.string.wallpaper_set_success), Toast.LENGTH_LONG).show();
                activity.showInterstitial();
            }

        }
    }

    /**
     * Captures the quote in onPreExecute, then writes it in the background to a "Quotes" folder
     * under the public Pictures directory.
     */
    private class SaveImageTask extends AsyncTask<Void, Void, TaskResult<File>>
    {
        private Context context;
        private Bitmap bitmap;

        public SaveImageTask(Context context)
        {
            this.context = context;
        }

        @Override
        protected void onPreExecute()
        {
            // The views' drawing caches belong to the UI thread, so the quote is captured here.
            bitmap = captureScreenshot();
        }

        @Override
        protected TaskResult<File> doInBackground(Void... params)
        {
            return saveImage();
        }

        @Override
        protected void onPostExecute(TaskResult<File> result)
        {
            showResult(result);
        }

        protected TaskResult<File> saveImage(Void... arg1)
        {
            AnalyticsEvents.logSaveToExternalStorage(context, quote);
            try {
                // Saving stops with an error result unless external storage is mounted, and the
                // message includes the reported state.
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                {
                    throw new Exception("External Storage is not available: " + Environment.getExternalStorageState());
                }

                File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Quotes");
                if (!directory.exists()) {
                    // A folder that cannot be created turns into an error result with its path
                    // instead of a failed write later.
                    if (!directory.mkdirs()) {
                        throw new Exception("Could not create folder: " + directory.getAbsolutePath());
                    }
                }

                // prepare filename according to date
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss'.jpg'");
                // The quoted '.jpg' in the pattern is copied literally, so one format call yields
                // the full file name.
                String filename = sdf.format(new Date());

                // save bitmap in 90% quality
                File imageFile = new File(directory, filename);
                // try-with-resources closes the stream even when compressing throws.
                try (FileOutputStream fout = new FileOutputStream(imageFile)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
                    fout.flush();
                }

                return new TaskResult<File>(imageFile);
            } catch (Exception e)
            {
                // Every exception, including the ones thrown above, becomes an error result shown
                // by showResult.
                return new TaskResult<File>(e);
            }
        }

        /**
         * On success it shows the stored-message toast and then opens the saved file through
         * showSavedImage.
         */
        protected void showResult(TaskResult<File> result)
        {


            if(result.getError() != null)
            {
                Log.e(TAG, "Error:  " + result.getError(), result.getError());
                Toast.makeText(context, "Error: " + result.getError().getMessage(), Toast.LENGTH_LONG)
                        .show();
            } else {
                Toast.makeText(context, getString(R.string.external_store_success), Toast.LENGTH_LONG).show();
                showSavedImage(result.getResult());
            }

        }

    }

    /**
     * Shows previously saved image in gallery
     * @param file used to show image in gallery
     */
    protected final void showSavedImage(File file)
    {
        // Scanning registers the file with the media store, and the URI from the scan is what the
        // viewer intent opens, with request code 3.
        MediaScannerConnection.scanFile(getActivity(),
                new String[] { file.getAbsolutePath() }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri)
                    {
                        Intent i = new Intent(
                                Intent.ACTION_VIEW)
                                .setData(uri);
                        getActivity().startActivityForResult(i, 3);
                    }
                });
    }

    /**
     * The two report subjects, one per radio button in the report dialog.
     */
    private enum ReportSubject {
        SPELLING_OR_GRAMMAR,
        OTHER;
    }

    /**
     * Dialog builder for reporting the quote; its show() replaces the positive button's listener
     * so invalid input keeps the dialog open.
     */
    public class ReportDialog extends AlertDialog.Builder {

        private ReportSubject subject;
        private RadioGroup radioGroup;
        private TextView descriptionLabel;
        private EditText descriptionInput;

        /**
         * Spelling or grammar prefills the input with the quote text for editing, other clears it;
         * an unknown id leaves subject and fields unchanged.
         */
        void updateSubject(int radioButtonId) {
            switch (radioButtonId) {
                case R.id.radio_spellingOrGrammar:
                    this.subject = ReportSubject.SPELLING_OR_GRAMMAR;
                    this.descriptionLabel.setText(R.string.report_dialog_label_correction);
                    this.descriptionInput.setText(quote.getQuote());
                    break;
                case R.id.radio_other:
                    this.subject = ReportSubject.OTHER;
                    this.descriptionLabel.setText(R.string.report_dialog_label_description);
                    this.descriptionInput.setText("");
                    break;
                default:
                    break;
            }
        }

        public  ReportDialog(Activity activity)
        {
            // The dialog is themed through a ContextThemeWrapper with the DayNight alert dialog
            // style.
            super(new ContextThemeWrapper(activity, R.style.Theme_AppCompat_DayNight_Dialog_Alert));

            LayoutInflater inflater = LayoutInflater.from(activity);
            View view = inflater.inflate(R.layout.dialog_report, null);

            // Set up the input
            this.setView(view);

            this.descriptionLabel = view.findViewById(R.id.descriptionLabel);
            this.descriptionInput = view.findViewById(R.id.description);
            this.radioGroup = view.findViewById(R.id.radioGroup);

            this.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    updateSubject(checkedId);
                }
            });

            // check() does not notify the listener when that button is already checked, for
            // example by the layout, so updateSubject is also called directly to make sure subject
            // and fields are set.
            this.radioGroup.check(R.id.radio_spellingOrGrammar);
            updateSubject(R.id.radio_spellingOrGrammar);

            this.setPositiveButton(activity.getString(R.string.positive_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // replaced by the click listener set in show() for custom validation
                        }
                    }
            );

            this.setNegativeButton(activity.getString(R.string.negative_btn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // The negative button only cancels; nothing is reported.
                    dialog.cancel();
                }
            });
        }


        @Override
        public AlertDialog show()
        {
            // The buttons exist only after super.show() has created the dialog, so the listener
            // can only be replaced after this call.
            final AlertDialog dialog = super.show();

            Window window = dialog.getWindow();
            if (window != null) {
                // The keyboard is forced open so the description field can be typed into at once.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }

            // add custom on click listener to override default onClickListener to prevent dismiss
            dialog.getButton(dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // check if default text for correction was provided, if yes don't dismiss dialog
                    if (subject.equals(ReportSubject.SPELLING_OR_GRAMMAR) && descriptionInput.getText().toString().equals(quote.getQuote()))
                    {
                        return;
                    }

                    // check if description was provided, if no don't dismiss dialog
                    else if (subject.equals(ReportSubject.OTHER) && descriptionInput.getText().toString().isEmpty())
                    {
                        return;
                    }

                    // A report that passes validation is only sent as an analytics event, with the
                    // subject name and the entered text, before the dialog closes.
                    AnalyticsEvents.logReport(getContext(), quote, subject.name(), String.valueOf(descriptionInput.getText()));
                    Toast.makeText(getActivity(), getString(R.string.report_success), Toast.LENGTH_LONG).show();

                    dialog.dismiss();
                }
            });
            return dialog;
        }
    }
}

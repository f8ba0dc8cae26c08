/*
 * Publish failure handler that shows the exception's message, prefixed with "Error: ", in a long
 * toast on MainActivity.
 */
package at.dravevel.android.quotes.view.activity;

import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;

class ShowErrorListener implements OnFailureListener {

    final QuoteActionListener listener;

    ShowErrorListener(QuoteActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(Exception e) {
        Toast.makeText(listener.owner.activity, "Error: " + e.getMessage(),
                Toast.LENGTH_LONG).show();
    }
}

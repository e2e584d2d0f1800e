/*
 * Shows one informational page whose title, message, image, optional link, text padding and text
 * alignment come from the bundle returned by s(). The message view gets the padding, converted
 * from dp to pixels, and the alignment. The info button is always hidden. When a URL is present,
 * tapping the image or the message opens it with an ACTION_VIEW intent.
 */
package app.onboarding;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class InfoPageFragment
        extends Fragment {

    private String title;
    private String message;
    private int image;
    /**
     * Null when the bundle has no URL, which leaves the page with no click handling.
     */
    private String url;

    // Attributes
    private int padding;
    /**
     * Alignment is passed as is to setTextAlignment; a missing key gives 0 for both fields, and a
     * padding of 0 means no padding is applied.
     */
    private int alignment;


    /**
     * Keys must match those written by IntroController.addInfoPage.
     */
    private void readArguments(final Bundle arguments) {
        title = arguments.getString("TITLE");
        message = arguments.getString("MESSAGE");
        image = arguments.getInt("IMAGE");
        url = arguments.getString("URL");
        padding = arguments.getInt("PADDING");
        alignment = arguments.getInt("ALIGNMENT");
    }

    @Override
    public void q0(@Nullable final Bundle savedInstanceState) {
        super.q0(savedInstanceState);

        readArguments(this.s());
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                   @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // Read again so the view always reflects the current bundle.
        readArguments(this.s());

        // Get the main content view
        View mainView = inflater.inflate(
                LayoutIds.infoPageLayout, container, false);

        // Check if we want some padding for the texts
        if (padding != 0) {
            float scale = this.getResources().getDisplayMetrics().density;
            // Converts dp to pixels, rounded to nearest: padding 5 at density 2.75 gives 13.75 +
            // 0.5 = 14.25, cast to 14. It is applied to the left, top and right only, with the
            // bottom set to 0.
            int dpAsPixels = (int) (padding * scale + 0.5f);
            mainView.findViewById(ViewIds.messageText)
                    .setPadding(dpAsPixels, dpAsPixels, dpAsPixels, 0);
        }

        // Text alignment
        mainView.findViewById(ViewIds.messageText).setTextAlignment(alignment);

        // Apply the given texts to the UI elements
        ((TextView) mainView
                .findViewById(ViewIds.titleText))
                .setText(title);
        TextView textView = mainView
                .findViewById(ViewIds.messageText);
        // Set as plain text, whereas the action page parses its message as HTML.
        textView.setText(message);

        // Try to recycle the image
        ImageView imageView = mainView
                .findViewById(ViewIds.iconImage);
        // Recycles the bitmap behind any drawable the inflated layout put in the image view before
        // the page's own resource replaces it; the cast requires that drawable to be a
        // BitmapDrawable.
        if (imageView.getDrawable() != null) {
            ((BitmapDrawable) imageView.getDrawable()).getBitmap().recycle();
        }

        imageView
                .setImageResource(image);

        // Hide the info button
        Button button = mainView
                .findViewById(ViewIds.infoButton);
        // Hidden on every info page, whatever the arguments.
        button.setVisibility(View.GONE);

        // Apply click listeners for the icon and texts
        if (url != null) {

            // Each tap builds a fresh ACTION_VIEW intent from the stored url; startActivity throws
            // if no app can handle that URI.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(InfoPageFragment.this.url));
                    startActivity(i);
                }
            });

            // The message text opens the same link as the image.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(InfoPageFragment.this.url));
                    startActivity(i);
                }
            });
        }

        return mainView;
    }


}

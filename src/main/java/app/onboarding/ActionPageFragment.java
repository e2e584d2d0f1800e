/*
 * Shows one action page. It reads the title, message, image resource, button text and action code
 * from the bundle returned by s(), inflates the action page layout and fills it, with the message
 * parsed as HTML. Tapping the image or the button reports the same action code through onAction on
 * the object from l(). That object is cast to OnActionListener, so it must implement that
 * interface.
 */
package app.onboarding;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class ActionPageFragment
        extends Fragment {

    private String title;
    private String message;
    private int image;
    private String buttonText;
    /**
     * Code passed unchanged to onAction on each click; it is 0 when the bundle lacks BTN_ACTION.
     */
    private int buttonAction;

    /**
     * Keys must match those written by ActionIntroController.addActionPage; a missing string key
     * yields null and a missing int key yields 0.
     */
    private void readArguments(final Bundle arguments) {
        title = arguments.getString("TITLE");
        message = arguments.getString("MESSAGE");
        image = arguments.getInt("IMAGE");
        buttonText = arguments.getString("BTN_TEXT");
        buttonAction = arguments.getInt("BTN_ACTION");
    }

    @Override
    public void q0(@Nullable final Bundle savedInstanceState) {
        super.q0(savedInstanceState);

        readArguments(this.s());
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                   @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // Read again here so the fields reflect the bundle whenever the view is built.
        readArguments(this.s());

        // Get the main content view
        View mainView = inflater.inflate(
                LayoutIds.actionPageLayout, container, false);


        // Apply the given texts to the UI elements
        ((TextView) mainView
                .findViewById(ViewIds.titleText))
                .setText(title);
        ((TextView) mainView
                .findViewById(ViewIds.messageText))
                .setText(Html.fromHtml(message));


        // Get the image view and apply it

        ImageView actionImage = mainView
                .findViewById(ViewIds.actionImage);

        // The image and the button send the same buttonAction, so the listener cannot tell which
        // of the two was tapped.
        actionImage
                .setImageResource(image);

        actionImage
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((OnActionListener) l()).onAction(
                                ActionPageFragment.this.buttonAction);
                    }
                });

        // Get the button view and apply params

        Button actionButton = mainView
                .findViewById(ViewIds.actionButton);

        actionButton
                .setText(buttonText);

        actionButton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((OnActionListener) l()).onAction(
                                ActionPageFragment.this.buttonAction);
                    }
                });


        return mainView;
    }
}

/*
 * Builds and runs an intro of informational pages. Each addInfoPage call turns its arguments, plus
 * the constructor's alignment and padding, into a Bundle for a new InfoPageFragment, and setUp
 * attaches the accumulated list to the host's ViewPager through an IntroPagerAdapter. The listener
 * must be an Activity that is also a FragmentActivity, because views, the fragment manager and
 * finish() are all reached by casting it. The navigation buttons move one page or, at either end,
 * call onFinish and then close the activity, and the position drives the arrows, labels and dots.
 * With one page the back button is also made invisible.
 */
package app.onboarding;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.transformer.IntroPageTransformer;

import java.util.ArrayList;
import java.util.List;

public class IntroController {

    // Listener
    private OnActionListener listener;

    // Pages
    private List pages;
    private ViewPager pager;

    /**
     * Dot edge length in pixels; it is read on every rebuild.
     */
    int dotSize = 24;

    // Page text attributes
    private int alignment;
    /**
     * Fixed for every page of this controller: addInfoPage copies both into each page's bundle,
     * with padding in dp and alignment a value for View.setTextAlignment.
     */
    private int padding;

    /**
     * Nothing is shown until setUp; a padding of 0 leaves the message unpadded.
     */
    public IntroController(final OnActionListener listener, int alignment, int padding) {
        this.listener = listener;

        this.pages = new ArrayList();
        this.alignment = alignment;
        this.padding = padding;
    }

    /**
     * Ends with the view GONE; its alpha is reset to 1 and then animated toward 0, and any
     * animator listener is cleared.
     */
    private void fadeOutView(View prevArrow) {
        // Hide the view and fade its alpha out
        prevArrow.setVisibility(View.GONE);
        prevArrow.setAlpha(1.0f);

        prevArrow.animate().alpha(0.0f).setListener(null);
    }

    /**
     * Clears the row and inflates one dot per page, filled only at selectedIndex: three pages with
     * index 0 give filled, empty, empty. An out-of-range index fills none.
     */
    private void buildDots(int selectedIndex) {
        LinearLayout container = ((LinearLayout) ((Activity) listener).findViewById(ViewIds.dotsContainer));
        container.removeAllViews();

        for (int i=0; i<pages.size(); i++) {
            View view = null;

            LayoutInflater inflater = LayoutInflater.from(((Activity)listener));

            if (i == selectedIndex) {
                // Inflate the selected ( filled ) dot
                view = inflater.inflate(LayoutIds.dotSelected, container, false);
            } else {
                // Inflate the unselected ( empty ) dot
                view = inflater.inflate(LayoutIds.dotUnselected, container, false);
            }

            // The inflate call against the container gives the dot layout params, which are then
            // sized to dotSize on both axes.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = dotSize;
            params.width = dotSize;
            view.setLayoutParams(params);

            container.addView(view);
        }
    }

    /**
     * Always makes the view VISIBLE; only with requiresAlpha is its alpha reset to 0 and faded to
     * 1, otherwise its current alpha is kept.
     */
    private void showView(View view, boolean requiresAlpha) {

        if (requiresAlpha) {
            // Show the view and fade it in
            view.setVisibility(View.VISIBLE);
            view.setAlpha(0.0f);
            view.animate().alpha(1.0f).setListener(null);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * url may be null, giving a page with no link. The keys must match
     * InfoPageFragment.readArguments.
     */
    public void addInfoPage(final String title, final String message,
                            final int iconId, final String url) {

        // Setup the fragment and the arguments used for the view
        Fragment fragment = new InfoPageFragment();
        Bundle arguments = new Bundle();
        arguments.putString("TITLE", title);
        arguments.putString("MESSAGE", message);
        arguments.putInt("IMAGE", iconId);
        arguments.putString("URL", url);
        arguments.putInt("ALIGNMENT", alignment);
        arguments.putInt("PADDING", padding);

        // y1 receives the bundle before the fragment is queued.
        fragment.y1(arguments);

        // Add
        this.pages.add(fragment);
    }

    /**
     * Call after all pages are added, since the back-button hiding, the dots and the one-page
     * state read the list size here.
     */
    public void setUp() {
        // Create the pager adapter
        IntroPagerAdapter adapter = new IntroPagerAdapter(((FragmentActivity) listener).getSupportFragmentManager(), pages);

        // Create the pager
        pager = ((ViewPager) ((Activity) listener).findViewById(ViewIds.viewPager));
        // The true argument reverses the pager's child drawing order for the transformer.
        pager.setPageTransformer(true, new IntroPageTransformer());

        // Hide the back button if we only have one page
        if (pages.size() == 1) {
            ((Activity) listener).findViewById(ViewIds.backButton)
                    .setVisibility(View.INVISIBLE);
        }

        // Setup the back button
        ((Activity) listener).findViewById(ViewIds.backButton)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The listener is attached even when a one-page intro has made this button
                        // INVISIBLE.
                        int position = pager.getCurrentItem();

                        if (position == 0) {
                            // Notify the listener and close
                            IntroController.this.listener.onFinish();
                            ((Activity) IntroController.this.listener).finish();
                        } else {
                            // Set the item of the pager
                            pager.setCurrentItem(position - 1);
                        }
                    }
                });

        // Setup the next button
        ((Activity) listener).findViewById(ViewIds.nextButton)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int position = pager.getCurrentItem();

                        // For one page, position 0 is also the last, so next closes the intro at
                        // once.
                        if (position == (pages.size() - 1)) {
                            // Notify the listener and close
                            IntroController.this.listener.onFinish();
                            ((Activity) IntroController.this.listener).finish();
                        } else {
                            // Set the item of the pager
                            pager.setCurrentItem(position + 1);
                        }
                    }
                });

        // Build the dots for the first page
        buildDots(0);

        // The only page is both first and last, so the prev arrow, prev label and next arrow are
        // removed and only the next label fades in.
        if (pages.size() == 1) {
            View prevArrow = ((Activity) listener)
                    .findViewById(ViewIds.prevArrow);
            View prevLabel = ((Activity) listener)
                    .findViewById(ViewIds.prevLabel);
            View nextArrow = ((Activity) listener)
                    .findViewById(ViewIds.nextArrow);
            View nextLabel = ((Activity) listener)
                    .findViewById(ViewIds.nextLabel);

            fadeOutView(prevArrow);
            fadeOutView(prevLabel);
            fadeOutView(nextArrow);
            showView(nextLabel, true);
        }

        // Setup the page change listener
        pager.c(new ViewPager.j_2() {

            // Visibility values
            int gone = View.GONE;
            int visible = View.VISIBLE;

            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {
                // Do nothing
            }

            @Override
            public void c(int position) {
                // Both flags hold when there is just one page.
                boolean isFirst = position == 0;
                boolean isLast = position == pages.size() - 1;

                View prevArrow = ((Activity) listener)
                        .findViewById(ViewIds.prevArrow);
                View prevLabel = ((Activity) listener)
                        .findViewById(ViewIds.prevLabel);
                View nextArrow = ((Activity) listener)
                        .findViewById(ViewIds.nextArrow);
                View nextLabel = ((Activity) listener)
                        .findViewById(ViewIds.nextLabel);


                // For four pages: position 0 swaps the prev arrow for its label, positions 1 and 2
                // show both arrows and no labels, and position 3 swaps the next arrow for its
                // label.
                if (isFirst) {
                    fadeOutView(prevArrow);
                    showView(prevLabel, true);
                } else {
                    // A GONE arrow fades in, while one already visible is only kept VISIBLE, so it
                    // does not re-fade between middle pages.
                    showView(prevArrow, prevArrow.getVisibility() == gone);
                    fadeOutView(prevLabel);
                }

                if (isLast) {
                    fadeOutView(nextArrow);
                    showView(nextLabel, true);
                } else {
                    // Fades in from any state other than VISIBLE, including INVISIBLE.
                    showView(nextArrow, nextArrow.getVisibility() != visible);
                    fadeOutView(nextLabel);
                }

                buildDots(position);
            }

            @Override
            public void b(int state) {
                // Do nothing
            }
        });

        // The adapter is attached only after the buttons, the dots and the j_2 object are set up.
        pager.setAdapter(adapter);
    }

}

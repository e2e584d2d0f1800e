/*
 * Drives a paged onboarding screen of action pages. addActionPage packs each page's texts, icon
 * and action code into a Bundle for a new ActionPageFragment and queues it, and setUp then
 * attaches the queued list to the host's ViewPager through an IntroPagerAdapter. The listener is
 * also the host screen: it is cast to Activity and FragmentActivity to find views and reach the
 * fragment manager, so it must be both. Back and next buttons step the pager or, at either end,
 * call onFinish and then finish the activity. Pages must be added before setUp, because the dots
 * and the one-page case are sized from the list as it stands then.
 */
package app.onboarding;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.transformer.IntroPageTransformer;

import java.util.ArrayList;
import java.util.List;

public class ActionIntroController {

    // Listener
    private OnActionListener listener;

    // Pages
    private List pages;
    private ViewPager pager;

    /**
     * Width and height, in pixels, given to each dot; it is read on every buildDots call, so a
     * change shows at the next rebuild.
     */
    int dotSize = 24;

    public ActionIntroController(OnActionListener listener) {
        this.listener = listener;

        this.pages = new ArrayList();
    }

    /**
     * Leaves the view GONE, resets its alpha to 1 and then animates it toward 0, clearing any
     * listener on its animator; used to drop arrows and labels that do not apply to the current
     * page.
     */
    private void fadeOutView(View prevArrow) {
        // Hide the view and fade its alpha out
        prevArrow.setVisibility(View.GONE);
        prevArrow.setAlpha(1.0f);

        prevArrow.animate().alpha(0.0f).setListener(null);
    }

    /**
     * Rebuilds the indicator row from scratch with one dot per page and only selectedIndex filled:
     * for four pages and index 2 the row is empty, empty, filled, empty. An index outside
     * 0..size-1 leaves every dot empty. Clearing first keeps dots from piling up across calls.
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

            // Inflating against the container with attachToRoot false gives the dot layout params,
            // which are then set to a dotSize square.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = dotSize;
            params.width = dotSize;
            view.setLayoutParams(params);

            container.addView(view);
        }
    }

    /**
     * Always ends with the view VISIBLE; with requiresAlpha it starts from alpha 0 and fades to 1,
     * otherwise its current alpha is left as it is.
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
     * Stores the five values under the keys that ActionPageFragment.readArguments reads back
     * (TITLE, MESSAGE, IMAGE, BTN_TEXT, BTN_ACTION), so the key names must stay in step with that
     * reader. The bundle is passed to y1 before the fragment is queued; action is the code later
     * handed to onAction.
     */
    public void addActionPage(final String title, final String message,
                            final int iconId, final String buttonText, final int action) {

        // Setup the fragment and the arguments used for the view
        ActionPageFragment fragment = new ActionPageFragment();
        Bundle arguments = new Bundle();
        arguments.putString("TITLE", title);
        arguments.putString("MESSAGE", message);
        arguments.putInt("IMAGE", iconId);
        arguments.putString("BTN_TEXT", buttonText);
        arguments.putInt("BTN_ACTION", action);

        fragment.y1(arguments);

        // Add
        this.pages.add(fragment);
    }

    /**
     * Call after every page has been added; the buttons, dots and one-page state all depend on the
     * list size at this point.
     */
    public void setUp() {
        // Create the pager adapter
        IntroPagerAdapter adapter = new IntroPagerAdapter(((FragmentActivity) listener).getSupportFragmentManager(), pages);

        // Create the pager
        pager = ((ViewPager) ((Activity) listener).findViewById(ViewIds.viewPager));
        // The true argument reverses the pager's child drawing order for the transformer.
        pager.setPageTransformer(true, new IntroPageTransformer());

        // Setup the back button
        ((Activity) listener).findViewById(ViewIds.backButton)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int position = pager.getCurrentItem();

                        // Back on the first page leaves the intro, with onFinish running before
                        // finish().
                        if (position == 0) {
                            // Notify the listener and close
                            ActionIntroController.this.listener.onFinish();
                            ((Activity) ActionIntroController.this.listener).finish();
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

                        // With no pages size-1 is -1, so this test never matches and the button
                        // only tries to advance.
                        if (position == (pages.size() - 1)) {
                            // Notify the listener and close
                            ActionIntroController.this.listener.onFinish();
                            ((Activity) ActionIntroController.this.listener).finish();
                        } else {
                            // Set the item of the pager
                            pager.setCurrentItem(position + 1);
                        }
                    }
                });

        // Build the dots for the first page
        buildDots(0);

        // A single page is both first and last, so its end state is applied here: the prev arrow,
        // prev label and next arrow go, and the next label fades in.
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
                // With one page both flags are true.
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


                // For three pages: position 0 hides the prev arrow and shows the prev label,
                // position 1 shows both arrows and hides both labels, and position 2 hides the
                // next arrow and shows the next label.
                if (isFirst) {
                    fadeOutView(prevArrow);
                    showView(prevLabel, true);
                } else {
                    // The arrow fades in only when it was GONE; if it is already visible it is
                    // just kept VISIBLE, so moving between middle pages does not restart its fade.
                    showView(prevArrow, prevArrow.getVisibility() == gone);
                    fadeOutView(prevLabel);
                }

                if (isLast) {
                    fadeOutView(nextArrow);
                    showView(nextLabel, true);
                } else {
                    // Unlike the prev check, this fades in from any state other than VISIBLE,
                    // INVISIBLE included.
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

        // The adapter is attached last, after the buttons, the dots and the j_2 object are in
        // place.
        pager.setAdapter(adapter);
    }

}

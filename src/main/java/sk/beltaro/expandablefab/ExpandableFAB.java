/*
 * Turns a round clickable shape into a panel showing a warning message with OK and Cancel buttons,
 * and back again. The constructor reads the styled warning text and inflates the child views. show
 * or hide then plays a zoom animation on the shape. show expands it one second after the delay;
 * hide collapses it at once if it is expanded. Every expand or collapse goes through setExpanded,
 * which animates the bounds on newer platforms, switches the children's visibility and swaps the
 * background drawable. OK also calls the controller given to setController.
 */
package sk.beltaro.expandablefab;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ExpandableFAB extends LinearLayout {

    private String warningText;
    private boolean expanded;

    private LinearLayout fabLayout;
    private TextView messageView;
    private Button okButton;
    private Button cancelButton;

    private FabController controller;

    public ExpandableFAB(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The typed array must be recycled once read; warningText stays null when the layout does
        // not set the warning attribute.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableFAB);
        warningText = a.getString(R.styleable.ExpandableFAB_warning);
        a.recycle();

        initViews(context);
    }

    public void setController(final FabController controller) {
        this.controller = controller;
    }

    public void show(int delay) {
        animate(true, delay);
    }

    public void hide(int delay) {
        animate(false, delay);
    }

    private void animate(final boolean showInflatedView, final int delay) {
        // The start offset delays the zoom, so show(500) zooms the shape in at 500 ms and expands
        // it at 1500 ms.
        fabLayout.startAnimation(createAnimation(getContext(), R.anim.zoom_in_overshoot, delay));
        if (showInflatedView) {
            // A Handler built with no arguments posts to the calling thread's Looper, so show must
            // be called from a thread that has one, normally the UI thread.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    setExpanded(true);
                }
            }, delay + 1000);

        } else if (expanded) {
            // Hiding collapses the panel only when it is currently expanded and schedules nothing.
            setExpanded(false);
        }
        // The tap listener is set again on each show or hide, and each tap reads the current
        // expanded flag to decide which way to switch.
        fabLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setExpanded(!expanded);
            }
        });
    }

    @TargetApi(19)
    private void setExpanded(final boolean expand) {
        expanded = !expanded;
        // Register automatic transition for API 19 or newer.
        if (isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            ChangeBounds transition = new ChangeBounds();
            transition.setInterpolator(new OvershootInterpolator());
            // beginDelayedTransition captures the parent's current layout so the visibility and
            // background changes below animate with an overshooting bounds change; it has to run
            // before those changes.
            TransitionManager
                    .beginDelayedTransition((ViewGroup) fabLayout.getParent(), transition);
        }

        // Expand or retract the shape including the inflated view.
        messageView.setVisibility(expand ? VISIBLE : GONE);
        cancelButton.setVisibility(expand ? VISIBLE : GONE);
        okButton.setVisibility(expand ? VISIBLE : GONE);
        messageView.setText(warningText);
        messageView.setVisibility(expand ? VISIBLE : GONE);
        okButton.setVisibility(expand ? VISIBLE : GONE);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapsing happens before the controller is called, so the panel is already
                // closed when onOk runs.
                setExpanded(false);
                if (controller != null) {
                    controller.onOk();
                } else {
                    // With no controller set, tapping OK collapses the panel and then throws.
                    throw new MissingControllerException();
                }
            }
        });
        cancelButton.setVisibility(expand ? VISIBLE : GONE);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setExpanded(false);
            }
        });

        // "Morph" the shape into rectangle/fab by changing its background.
        if (isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
            // setBackground needs API 16; older versions fall back to setBackgroundDrawable.
            fabLayout.setBackground(getResources().getDrawable(expand ? R.drawable.my_fab_expanded : R.drawable.my_fab));
        } else {
            fabLayout.setBackgroundDrawable(getResources().getDrawable(expand ? R.drawable.my_fab_expanded : R.drawable.my_fab));
        }
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Passing this as the root attaches the layout's views under this view, which is what lets
        // the findViewById calls below find them.
        inflater.inflate(R.layout.custom_fab, this);
        fabLayout = (LinearLayout) findViewById(R.id.fab);
        messageView = (TextView) findViewById(R.id.message);
        okButton = (Button) findViewById(R.id.buttonOk);
        cancelButton = (Button) findViewById(R.id.buttonCancel);

        expanded = false;
    }

    private Animation createAnimation(Context context, int anim, int startOffset) {
        Animation a = AnimationUtils.loadAnimation(context, anim);
        // The offset is in milliseconds and holds the animation back before it starts.
        a.setStartOffset(startOffset);
        return a;
    }

    private boolean isSdkAtLeast(int sdkInt) {
        return Build.VERSION.SDK_INT >= sdkInt;
    }

}

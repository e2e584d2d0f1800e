package app.onboarding;

/**
 * Intro/Action Page Monitoring Interface
 */

public interface OnActionListener {

    /**
     * Specifies that an action page's button or image was clicked and
     * should process it appropriately
     */
    void onAction(int actionCode);

    /**
     * Specifies that the intro is being closed
     */
    void onFinish();
}

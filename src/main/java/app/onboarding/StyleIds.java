/*
 * Holds a single mutable static int style identifier, introStyle.
 */
package app.onboarding;

public abstract class StyleIds {

    public static int introStyle = 2131820571;
}

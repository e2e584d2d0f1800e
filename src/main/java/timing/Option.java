/*
 * Abstract option; subclasses supply its label and whether it is enabled.
 */
package timing;

public abstract class Option {
	public abstract String getLabel();
	public abstract boolean isEnabled();
}

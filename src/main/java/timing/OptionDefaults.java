/*
 * Adds mutable static state codes shared by option subclasses.
 */
package timing;

public abstract class OptionDefaults extends Option {
	/**
	 * Left unassigned, so it starts at zero.
	 */
	public static int stateNone;
	public static int stateActive = 1;
	public static int stateDone = 2;
}

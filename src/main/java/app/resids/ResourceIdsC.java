/*
 * Holds a single reassignable int ID as a public static field.
 */
package app.resids;

public abstract class ResourceIdsC {
    public static int dimenId = 0x7f080094;
}

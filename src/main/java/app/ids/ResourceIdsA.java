/*
 * Holds three int IDs as public static fields that any code may reassign.
 */
package app.ids;

public abstract class ResourceIdsA {
    public static int firstId = 0x7f040030;
    public static int secondId = 0x7f040264;
    public static int thirdId = 0x7f040351;
}

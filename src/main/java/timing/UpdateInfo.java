package timing;

/**
 * One stored update entry, as MySharedPref reads the updates list.
 */
public class UpdateInfo {
}

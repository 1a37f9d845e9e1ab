package app.lookup;

/**
 * Result of ResourceRequest.findLocalFile: path is the candidate file that was checked, found
 * tells whether it exists.
 */
public final class LookupResult {
    public boolean found;
    public String path;
}

/*
 * An immutable value that pairs a library name with a version string. Equality, hashing and the
 * text form are all built from both fields.
 */
package app.util.compat;

public final class LibraryVersion {
    public final String libraryName;
    public final String version;

    public LibraryVersion(String libraryName, String version) {
        this.libraryName = libraryName;
        // Only the version is null-checked. A null version throws here, after libraryName has
        // already been assigned.
        if (version == null) {
            throw new NullPointerException("Null version");
        }
        this.version = version;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof LibraryVersion) {
            LibraryVersion other = (LibraryVersion) o;
            // Two instances are equal only when both the name and the version match, which agrees
            // with hashCode below.
            return libraryName.equals(other.libraryName) && version.equals(other.version);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The name's hash is XORed with 1000003, multiplied by 1000003, then XORed with the
        // version's hash. Because of this, swapping name and version usually gives a different
        // result.
        return (libraryName.hashCode() ^ 1000003) * 1000003 ^ version.hashCode();
    }

    @Override
    public final String toString() {
        return new StringBuilder("LibraryVersion{libraryName=").append(libraryName).append(", version=").append(version).append("}").toString();
    }
}

/*
 * Declares an empty interface, so implementing it adds no methods.
 */
package app.playlist;

public interface PlaylistCallback {}

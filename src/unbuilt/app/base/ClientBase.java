/*
 * Abstract class adding no members of its own to d_2.
 */
package app.base;

import M3.d_2;

public abstract class ClientBase extends d_2 {
}

/*
 * Callback contract with a single no-argument execute method, run on demand.
 */
package mx.cynetia.himnario.listener;

public interface GenericListener {
    void execute();
}

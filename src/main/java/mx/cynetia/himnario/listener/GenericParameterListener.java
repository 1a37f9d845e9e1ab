/*
 * Generic callback taking any number of values of type T; ApiUtil passes it one response string.
 */
package mx.cynetia.himnario.listener;

public interface GenericParameterListener<T> {
    void execute(T... p);
}

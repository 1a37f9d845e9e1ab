/*
 * Single-method contract turning an id, counter and EnumMap into a PairValue.
 */
package data.loader;

import R6.PairValue;

import java.util.EnumMap;

public interface Resolver {
    PairValue resolve(String oemId, int counter, EnumMap tracking);
}

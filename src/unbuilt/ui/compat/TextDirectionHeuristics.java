/*
 * LTR and RTL have no heuristic, so isRtlText returns their fixed flag; the FIRSTSTRONG pair carry
 * DirectionHeuristic.DEFAULT instead.
 */
package ui.compat;

public abstract class TextDirectionHeuristics {
    public static final MultiHelper LTR = new MultiHelper(null, false);
    public static final MultiHelper RTL = new MultiHelper(null, true);
    public static final MultiHelper FIRSTSTRONG_LTR = new MultiHelper(DirectionHeuristic.DEFAULT, false);
    public static final MultiHelper FIRSTSTRONG_RTL = new MultiHelper(DirectionHeuristic.DEFAULT, true);
}

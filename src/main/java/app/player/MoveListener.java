/*
 * Receives an item's move between two adapter positions during drag-reorder.
 */
package app.player;

public interface MoveListener {
    void move(int from, int to);
}

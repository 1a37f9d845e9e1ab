package app.shuffle;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Shuffled play order of a playlist. order holds every list index once; index is the position in
 * order of the song playing now. A new queue starts with the chosen song, so the others follow in
 * random order.
 */
public final class ShuffleQueue {
    public final Integer size;
    public final ArrayList<Integer> order = new ArrayList<>();
    public int index;

    /**
     * A null or out-of-range start leaves the whole order random.
     */
    public ShuffleQueue(int size, Integer start) {
        this.size = size;
        shuffle(start);
    }

    /**
     * Starts a fresh random order when the list wraps around. Going forward the order is played
     * from its first entry, going backwards from its last; returns the list index to play.
     */
    public int pickIndex(boolean backwards) {
        shuffle(null);
        if (order.isEmpty()) {
            return 0;
        }
        index = backwards ? order.size() - 1 : 0;
        return order.get(index);
    }

    private void shuffle(Integer start) {
        order.clear();
        for (int i = 0; i < size; i++) {
            order.add(i);
        }
        Collections.shuffle(order);
        if (start != null && start >= 0 && start < size) {
            order.remove(start);
            order.add(0, start);
        }
        index = 0;
    }
}

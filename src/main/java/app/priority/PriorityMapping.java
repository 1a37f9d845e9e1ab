/*
 * Two-way mapping between transport Priority values and the integers 0 to 2, built once in the
 * static block. toValue and fromValue throw instead of returning a default, so an unmapped
 * Priority or integer fails at once.
 */
package app.priority;

import android.util.SparseArray;

import java.util.HashMap;

import com.google.android.datatransport.Priority;

public abstract class PriorityMapping
{
    public static final HashMap valueByPriority = new HashMap<>();
    public static final SparseArray priorityByValue = new SparseArray();

    static {
        valueByPriority.put(Priority.DEFAULT, 0);
        valueByPriority.put(Priority.VERY_LOW, 1);
        valueByPriority.put(Priority.HIGHEST, 2);

        // The reverse SparseArray is filled from the forward map, so both hold the same three
        // pairs. SparseArray.append accepts the keys in whatever order the HashMap yields them.
        for(Object priority : valueByPriority.keySet()) {
            priorityByValue.append((Integer)valueByPriority.get(priority), (Priority) priority);
        }
    }

    public static int toValue(Priority priority) {
        Integer value = (Integer)valueByPriority.get(priority);
        if (value == null) throw new IllegalStateException("PriorityMapping is missing known Priority value " + priority);
        return value;
    }

    public static Priority fromValue(int val) {
        Priority key = (Priority)priorityByValue.get(val);
        if (key == null) throw new IllegalArgumentException("Unknown Priority for value " + val);
        return key;
    }
}

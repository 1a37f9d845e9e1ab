/*
 * Serializable, cloneable song record identified by version and number, with optional type,
 * duration, tempo, title and an int rank.
 */
package app.playlist2;

import java.io.Serializable;

public final class Song implements Serializable, Cloneable {
    public String type;
    public Integer number;
    public String version;
    public Integer duration;
    public Integer tempo;
    public String title;
    public int rank;

    public Song() {
    }

    public Song(String inVersion, Integer inNumber) {
        version = inVersion;
        number = inNumber;
    }

    /**
     * Shallow copy via Object.clone; the copy shares the same String and Integer references, which
     * are immutable.
     */
    public final Song copy() throws CloneNotSupportedException {
        return (Song)super.clone();
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return (Song)super.clone();
    }
    
    @Override
    public final String toString() {
        return new StringBuilder("Song{type='").append(type).append("', version='").append(version)
                .append("', number=").append(number).append(", title='").append(title).append("'}").toString();
    }
}

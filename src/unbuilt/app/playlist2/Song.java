package app.playlist2;

import java.io.Serializable;

import w0.m_2;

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
     * Shallow Object.clone. Cloneable is implemented, so the exception is never thrown. All fields
     * are immutable or primitive, so the copy is independent.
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
        // duration, tempo and rank are left out of the text.
        return m_2.c(new StringBuilder("Song{type='").append(type).append("', version='").append(version)
                .append("', number=").append(number).append(", title='"), title, "'}");
    }
}

/*
 * Serializable playlist that keeps its songs with an id and name, plus a map from each song's
 * version-number key to its index in the list.
 */
package app.playlist2;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.HashMap;

public final class Playlist implements Serializable {
	public final Long playlistId;
    public HashMap positionMap;
	public String name;
	public AbstractList<Song> songs;
	
	public Playlist(Long inId, String inName, AbstractList inSong) {
        playlistId = inId;
    	name = inName;	
    	positionMap = new HashMap<>();
    	for(int i = 0; i < inSong.size(); i++) {
    	    Song song = (Song)inSong.get(i);
            // Key from makeKey, e.g. version "A" and number 12 give "A-12"; a duplicate key keeps
            // the later index.
            positionMap.put(makeKey(song.version,song.number), i);
        }
        songs = inSong;	
    }
	
	/**
	 * Leaves songs and positionMap null.
	 */
	public Playlist(Long inId, String inName) {
		playlistId = inId;
    	name = inName;
    }
	
	public static String makeKey(String version, Integer number) {	
        return version+"-"+number;
    }
	
	@Override
	public final String toString() {
        return "Playlist{" +
                 "songs=" + songs +
                 ", name='" + name + '\'' +
                 ", positionMap=" + positionMap +
                 '}';
    }

}

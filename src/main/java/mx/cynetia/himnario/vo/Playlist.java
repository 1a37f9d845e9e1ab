package mx.cynetia.himnario.vo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public final class Playlist implements Serializable {
    private final Long id;
    private String name;
    private HashMap positionMap;
    private List<Song> songs;

    /**
     * @param id   Playlist ID
     * @param name Playlist name
     */
    public Playlist(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * @param id    Playlist ID
     * @param name  PlaylistName
     * @param songs Songs in playlist
     */
    public Playlist(Long id, String name, List<Song> songs) {
        this.id = id;
        this.name = name;
        this.positionMap = new HashMap();

        for (int i = 0; i < songs.size(); i++) {
            Song song = songs.get(i);
            int position = i;
            String key = getKey(song.getVersion(), song.getNumber());
            positionMap.put(key, position);
        }

        this.songs = songs;
    }

    private static String getKey(String version, Integer number) {
        return version + "-" + number;
    }

    /**
     * Adds new songs to the list
     *
     * @param songListToAdd Songs to add
     */
    public final void addSongs(List<Song> songListToAdd) {
        if (this.songs == null) {
            return;
        }
        int position = this.songs.size();
        for (int i = 0; i < songListToAdd.size(); i++) {
            Song song = songListToAdd.get(i);
            if (!this.songs.contains(song)) { // Add if it doesn't exist
                String key = getKey(song.getVersion(), song.getNumber());
                this.positionMap.put(key, position);
                this.songs.add(song);
                position++;
            }
        }
    }

    /**
     * @return Playlist ID
     */
    public final Long getId() {
        return this.id;
    }

    /**
     * @return Playlist name
     */
    public final String getName() {
        return this.name;
    }

    /**
     * Returns the position for the song specified in arguments
     * null if the song does not exist
     *
     * @param version version of the song.
     * @param number  number of the song.
     * @return position of the song.
     */
    public final Integer getSongPosition(String version, Integer number) {
        if (this.positionMap == null) {
            return null;
        }
        String key = getKey(version, number);
        return (Integer) this.positionMap.get(key);
    }

    /**
     * Returns all the songs in the list
     *
     * @return the list of songs.
     */
    public final List<Song> getSongs() {
        return songs;
    }

    /**
     * @param name new Playlist name
     */
    public final void setName(String name) {
        this.name = name;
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

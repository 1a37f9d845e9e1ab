package mx.cynetia.himnario.vo;

import java.io.Serializable;

public final class Song implements Serializable, Cloneable {
    private final Integer number;
    private final String version;
    private int page;
    private Integer position;

    private Integer shufflePosition;
    private String title;
    private String type;

    /**
     * @param version song version
     * @param number  song number
     */
    public Song(String version, Integer number) {
        this.version = version;
        this.number = number;
    }

    /**
     * @param type    song type
     * @param version song version
     * @param number  song number
     * @param title   song title
     */
    public Song(String type, String version, Integer number, String title) {
        this.type = type;
        this.version = version;
        this.number = number;
        this.title = title;
    }

    /**
     * @return song number
     */
    public final Integer getNumber() {
        return number;
    }

    /**
     * @return page
     */
    public final int getPage() {
        return page;
    }

    /**
     * @return position
     */
    public final Integer getPosition() {
        return position;
    }

    /**
     * @return shuffle position
     */
    public final Integer getShufflePosition() {
        return shufflePosition;
    }

    /**
     * @return song title
     */
    public final String getTitle() {
        return title;
    }

    /**
     * @return song type
     */
    public final String getType() {
        return type;
    }

    /**
     * @return song version
     */
    public final String getVersion() {
        return version;
    }

    /**
     * @param page page
     */
    public final void setPage(int page) {
        this.page = page;
    }

    /**
     * @param position position
     */
    public final void setPosition(Integer position) {
        this.position = position;
    }

    /**
     * @param shufflePosition shuffle position
     */
    public final void setShufflePosition(Integer shufflePosition) {
        this.shufflePosition = shufflePosition;
    }

    /**
     * @param title song title
     */
    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * @param type song type
     */
    public final void setType(String type) {
        this.type = type;
    }

    @Override
    public final String toString() {
        return "Song{" +
                "type='" + type + '\'' +
                ", version='" + version + '\'' +
                ", number=" + number +
                ", title='" + title + '\'' +
                '}';
    }

    @Override
    public final Song clone() throws CloneNotSupportedException {
        return (Song) super.clone();
    }
}

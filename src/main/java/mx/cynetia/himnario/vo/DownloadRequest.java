package mx.cynetia.himnario.vo;

public final class DownloadRequest {
    private final String destination;
    private final String destinationTemp;
    private final Long id;
    private final String url;

    /**
     * @param destination destination
     * @param id          ID
     * @param url         Download URL
     */
    public DownloadRequest(String url, String destination, Long id, String destinationTemp) {
        this.id = id;
        this.url = url;
        this.destination = destination;
        this.destinationTemp = destinationTemp;
    }

    /**
     * @return destination
     */
    public final String getDestination() {
        return this.destination;
    }

    public final String getDestinationTemp() {
        return this.destinationTemp;
    }

    /**
     * @return download ID
     */
    public final Long getId() {
        return this.id;
    }

    /**
     * @return download URL
     */
    public final String getUrl() {
        return this.url;
    }
}

/*
 * Mutable record of one ad slot holding network, app id, ad id, a nullable priority and a loaded
 * flag, filled through setters and read through getters or toString.
 */
package mx.cynetia.himnario.vo;

public final class AdInfo {

    private String adId;
    /**
     * Has a setter but no getter; toString is the only place here that reads it.
     */
    private String appId;
    /**
     * False until setLoaded(true) is called.
     */
    private boolean loaded;
    private String network;
    /**
     * Boxed, so it is null until setPriority runs and getPriority may return null.
     */
    private Integer priority;

    /**
     * @return ad id
     */
    public final String getAdId() {
        return adId;
    }

    /**
     * @return network
     */
    public final String getNetwork() {
        return network;
    }

    /**
     * @return priority
     */
    public final Integer getPriority() {
        return priority;
    }

    /**
     * @return true if it's loaded, false otherwise
     */
    public final boolean isLoaded() {
        return loaded;
    }

    public final void setAdId(String adId) {
        this.adId = adId;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * @param loaded true if it's loaded, false otherwise
     */
    public final void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * @param network network
     */
    public final void setNetwork(String network) {
        this.network = network;
    }

    /**
     * @param priority priority
     */
    public final void setPriority(Integer priority) {
        this.priority = priority;
    }

    @Override
    public final String toString() {
        // Prints all five fields; string fields are quoted, so an unset one shows as 'null' inside
        // quotes.
        return "AdInfo{" +
                "network='" + network + '\'' +
                ", appId='" + appId + '\'' +
                ", adId='" + adId + '\'' +
                ", priority=" + priority +
                ", loaded=" + loaded +
                '}';
    }
}

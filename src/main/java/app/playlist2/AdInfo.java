/*
 * Mutable holder for one ad entry's network, ids, priority and loaded flag, with a toString that
 * prints every field.
 */
package app.playlist2;

public final class AdInfo {
    public String network;
    public String appId;
    public String adId;
    public Integer priority;
    public boolean loaded;

    @Override
    public final String toString() {
        return "AdInfo{network='" + this.network + "', appId='" + this.appId + "', adId='" + this.adId + "', priority=" + this.priority + ", loaded=" + this.loaded + "}";
    }
}

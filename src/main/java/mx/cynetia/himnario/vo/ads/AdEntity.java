package mx.cynetia.himnario.vo.ads;

/**
 * One in-house ad as GET /AdsProvider/Ad returns it: Gson fills it from each object of the reply's
 * array. content is the HTML that the banner's web view shows inside its page body.
 */
public final class AdEntity {

    private String content;

    /**
     * @return the ad's HTML
     */
    public final String getContent() {
        return content;
    }
}

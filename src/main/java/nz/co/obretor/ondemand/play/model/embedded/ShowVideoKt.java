/*
 * Shared constant holding the "dvr" video state string.
 */
package nz.co.obretor.ondemand.play.model.embedded;

public final class ShowVideoKt {
    public static final String VIDEO_STATE_DVR = "dvr";
}

/*
 * Three channel id string constants, kept together for other code to reference.
 */
package nz.co.obretor.ondemand.play.model.embedded;

public final class ChannelKt {
    public static final String CHANNEL_ID_DUKE = "tvnz-duke";
    public static final String CHANNEL_ID_ONE = "tvnz-1";
    public static final String CHANNEL_ID_TWO = "tvnz-2";
}

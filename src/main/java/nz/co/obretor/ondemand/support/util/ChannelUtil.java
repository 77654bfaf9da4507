/*
 * Maps free-form channel names to a fixed set of channels and then to drawable resource ids.
 * findChannel reduces the input to lower case without spaces or dashes and matches it against each
 * channel's aliases. getChannelIcon and getChannelLogo both call findChannel first and then pick a
 * drawable for the channel it returns. The static companion fields give callers one shared
 * instance through which to call these methods.
 */
package nz.co.obretor.ondemand.support.util;

import java.util.Locale;

import kotlin.NoWhenBranchMatchedException;

import nz.co.obretor.ondemand.tv.R;

public final class ChannelUtil {

    public enum Channel {
        ONE(new String[]{"tvnz1"}),
        TWO(new String[]{"tvnz2"}),
        KIDZONE(new String[]{"kidzone", "kidzone24"}),
        HEARTLAND(new String[]{"tvnzheartland"}),
        DUKE(new String[]{"tvnzduke"});

        public static final ChannelCompanion companion = new ChannelCompanion();

        /**
         * The aliases are stored already in normalised form, because the lookup compares them to
         * the normalised input with plain equals.
         */
        public final String[] aliases;

        Channel(String[] aliases) {
            this.aliases = aliases;
        }

        @SuppressWarnings("WeakerAccess")
        public static final class ChannelCompanion {
            private ChannelCompanion() { }

            public final Channel findChannel(String channelString) {
                if (channelString == null) {
                    return null;
                }

                // Compare lower case without spaces and dashes
                String str = channelString.toLowerCase(Locale.ENGLISH);
                // Locale.ENGLISH above keeps lower-casing independent of the device locale. For
                // example "Kid Zone-24" becomes "kid zone-24", then "kidzone-24", then
                // "kidzone24", which matches the second alias of KIDZONE.
                str = str.replace(" ", "");
                str = str.replace("-", "");

                // Channels are scanned in declaration order and the first alias match wins; null
                // means that no alias matched.
                for (Channel channel : Channel.values()) {
                    for (String alias : channel.aliases) {
                        if (alias.equals(str)) {
                            return channel;
                        }
                    }
                }

                return null;
            }
        }
    }


    public static final ChannelUtil.ChannelUtilCompanion companion = new ChannelUtil.ChannelUtilCompanion();

    @SuppressWarnings("WeakerAccess")
    public static final class ChannelUtilCompanion {
        /**
         * Returns -1 for a null or unmatched name. Otherwise whiteIcon chooses between two
         * drawables for ONE, TWO and DUKE, while KIDZONE and HEARTLAND get the same drawable
         * either way.
         */
        public final int getChannelIcon(String channel,boolean  whiteIcon) {
            Channel ref = Channel.companion.findChannel(channel);
            int icon;

            if (ref == null) {
                return -1;
            }

            switch (ref) {
                case ONE:
                    icon = whiteIcon ? R.drawable.ic_channel_1_colour_motif : R.drawable.ic_channel_1_white_motif;
                    break;
                case TWO:
                    icon = whiteIcon ? R.drawable.ic_channel_2_colour_motif : R.drawable.ic_channel_2_white_motif;
                    break;
                case KIDZONE:
                    icon = R.drawable.ic_channel_kidzone;
                    break;
                case HEARTLAND:
                    icon = R.drawable.ic_channel_heartland;
                    break;
                case DUKE:
                    icon = whiteIcon ? R.drawable.ic_duke_colour_motif : R.drawable.ic_duke_white_motif;
                    break;
                default:
                    // Reached only if a constant is added to Channel without a matching case here.
                    throw new NoWhenBranchMatchedException();
            }

            return icon;
        }

        /**
         * Returns 0, not -1, for a null or unmatched name, and takes the colour-motif drawable for
         * each channel that has one.
         */
        public final int getChannelLogo(String channel) {
            Channel ref = Channel.companion.findChannel(channel);
            int icon = 0;

            if (ref != null) {
                switch (ref) {
                    case ONE:
                        icon = R.drawable.ic_channel_1_colour_motif;
                        break;
                    case TWO:
                        icon = R.drawable.ic_channel_2_colour_motif;
                        break;
                    case KIDZONE:
                        icon = R.drawable.ic_channel_kidzone;
                        break;
                    case HEARTLAND:
                        icon = R.drawable.ic_channel_heartland;
                        break;
                    case DUKE:
                        icon = R.drawable.ic_duke_colour_motif;
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
            }

            return icon;
        }

        private ChannelUtilCompanion() { }
    }
}

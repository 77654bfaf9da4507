/*
 * Bundles many ExoPlayer and Brightcove callback and factory interfaces into one class whose only
 * state is the extractorType integer fixed at construction. createExtractors() and
 * getConstructor() switch on that integer to choose a static source. The remaining overrides
 * forward their arguments to static helpers and return their results, adding at most a cast or
 * this instance. No call order is required because nothing is changed after construction.
 */
package app.player

import android.net.Uri
import android.os.Bundle
import com.brightcove.player.ads.ExoAdPlayer
import com.brightcove.player.analytics.IAnalyticsErrorListener
import com.brightcove.player.analytics.InteractivityAnalyticsRequest
import com.brightcove.player.mediacontroller.TimedThumbnailFilter
import com.brightcove.player.render.TrackSelectionOverrideCreator
import com.google.android.exoplayer2.Bundleable
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.extractor.Extractor
import com.google.android.exoplayer2.extractor.ExtractorsFactory
import com.google.android.exoplayer2.extractor.amr.AmrExtractor
import com.google.android.exoplayer2.extractor.flac.FlacExtractor
import com.google.android.exoplayer2.extractor.flv.FlvExtractor
import com.google.android.exoplayer2.extractor.mkv.MatroskaExtractor
import com.google.android.exoplayer2.extractor.mp3.Mp3Extractor
import com.google.android.exoplayer2.extractor.mp4.FragmentedMp4Extractor
import com.google.android.exoplayer2.extractor.mp4.Mp4Extractor
import com.google.android.exoplayer2.extractor.ogg.OggExtractor
import com.google.android.exoplayer2.extractor.ts.Ac3Extractor
import com.google.android.exoplayer2.metadata.id3.Id3Decoder
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.google.android.exoplayer2.util.FlagSet
import com.google.android.exoplayer2.util.ListenerSet
import java.lang.reflect.Constructor

class ExtractorFactoryAdapter(private val extractorType: Int) : BandwidthMeter.EventListener,
    IAnalyticsErrorListener, TimedThumbnailFilter, TrackSelectionOverrideCreator,
    ListenerSet.IterationFinishedEvent, Bundleable.Creator,
    DefaultExtractorsFactory.ExtensionLoader.ConstructorSupplier, ExtractorsFactory,
    Id3Decoder.FramePredicate {

    override fun create(
        groups: TrackGroupArray?,
        groupIndex: Int,
        parameters: DefaultTrackSelector.Parameters?
    ): TrackSelectionOverride {
        // Passes groups, groupIndex and parameters on unchanged; nullable inputs reach the helper
        // as null.
        return com.brightcove.player.render.b.a(groups, groupIndex, parameters)
    }

    override fun createExtractors(): Array<Extractor> {
        // Matches only 18, 20 to 24 and 26 to 28; any other value, such as 16, 19 or 25, takes the
        // Ac3Extractor branch. For example, extractorType 16 yields Ac3Extractor.a() here, while
        // getConstructor() takes its first branch for the same 16.
        val extractorsDependingOnType: Array<Extractor> = when (extractorType) {
            18 -> {
                com.google.android.exoplayer2.extractor.b.b()
            }
            20 -> {
                AmrExtractor.a()
            }
            21 -> {
                FlacExtractor.a()
            }
            22 -> {
                FlvExtractor.a()
            }
            23 -> {
                MatroskaExtractor.a()
            }
            24 -> {
                Mp3Extractor.a()
            }
            26 -> {
                FragmentedMp4Extractor.a()
            }
            27 -> {
                Mp4Extractor.b()
            }
            28 -> {
                OggExtractor.a()
            }
            else -> {
                Ac3Extractor.a()
            }
        }
        return extractorsDependingOnType
    }

    override fun evaluate(
        i1: Int,
        i2: Int,
        i3: Int,
        i4: Int,
        i5: Int
    ): Boolean {
        return Mp3Extractor.b(i1, i2, i3, i4, i5)
    }

    override fun invoke(
        p1: Any?,
        p2: FlagSet?
    ) {
        // The cast accepts null, but a non-null p1 that is not an AnalyticsListener throws
        // ClassCastException before the helper runs.
        DefaultAnalyticsCollector.i(p1 as AnalyticsListener?, p2)
    }

    override fun createExtractors(
        uri: Uri,
        responseHeaders: Map<String, List<String>>
    ): Array<Extractor> {
        // Passes this instance together with the uri and response headers, so the helper receives
        // the same adapter and its extractorType.
        return com.google.android.exoplayer2.extractor.b.a(this, uri, responseHeaders)
    }

    /**
     * The argument may be null and is passed on as is; the return type promises a non-null list.
     */
    override fun filter(loadErrorHandlingInfo: MutableList<Any>?): MutableList<Any> {
        return com.brightcove.player.mediacontroller.l_2.a(loadErrorHandlingInfo)
    }

    override fun getConstructor(): Constructor<out Extractor> {
        // Only 16 selects DefaultExtractorsFactory.a(); every other value, including those matched
        // in createExtractors(), selects b().
        val reflectedConstructorAsExtractor = when (extractorType) {
            16 -> {
                DefaultExtractorsFactory.a()
            }
            else -> {
                DefaultExtractorsFactory.b()
            }
        }
        return reflectedConstructorAsExtractor
    }

    override fun onAnalyticsError(t: Throwable?) {
        InteractivityAnalyticsRequest.a(t)
    }

    override fun onBandwidthSample(
        enteringForegroundRelay: Int,
        bytes: Long,
        elapsedMs: Long
    ) {
        // All three sample values are passed on unchanged, and nothing is kept on this object.
        ExoAdPlayer.g(enteringForegroundRelay, bytes, elapsedMs)
    }

    override fun fromBundle(bundle: Bundle?): Bundleable {
        return AudioAttributes.a(bundle)
    }
}

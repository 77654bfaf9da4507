/*
 * Kinds of tile content that the show video list tells apart.
 */
package nz.co.obretor.ondemand.show

enum class ShowEpisodeContentType {
    MOVIE,
    SHOW,
    EPISODE,
    TRAILERS_EXTRAS;
}

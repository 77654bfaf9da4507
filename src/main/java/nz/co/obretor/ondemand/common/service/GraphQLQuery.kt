/*
 * Holds GraphQL query documents as string templates, each an anonymous query in shorthand braces
 * whose %s slots are filled in order by Java-style formatting. Every template takes the show or
 * video id as its first argument, inserted bare with no quotes. That value must therefore already
 * be a valid GraphQL literal such as a number, because a plain word would make the query
 * unparseable. The server returns only the fields listed, so any property a caller needs must be
 * named in the matching template.
 */
package nz.co.obretor.ondemand.common.service

/**
 * One %s, the show id: formatting with 42 yields relatedShows(id: 42). For each related show it
 * fetches the title, synopsis, tile image, genres, and the seasons and episodes fields. From
 * smartWatch it takes only the video's total duration, not the watched amount.
 */
const val RELATED_SHOWS_QUERY = "{\n" +
        "    relatedShows(id: %s) {\n" +
        "        id\n" +
        "        title\n" +
        "        synopsis\n" +
        "        tileImage\n" +
        "        genres\n" +
        "        seasons\n" +
        "        episodes\n" +
        "        smartWatch {\n" +
        "            video {\n" +
        "                duration {\n" +
        "                    total\n" +
        "                }\n" +
        "            }\n" +
        "        }\n" +
        "    }\n" +
        "}"

/**
 * One %s, the video id. This is the fullest playback template. Besides labels, rating, analytics
 * and schedule windows, it asks for total and watched duration beside playback. Inside playback it
 * asks for bcPayload, the live block, the youbora fields and the advertising settings for video
 * and onPause.
 */
const val VIDEO_PLAYBACK_QUERY = "{\n" +
        "    video(id: %s) {\n" +
        "        id\n" +
        "        type\n" +
        "        badge\n" +
        "        image\n" +
        "        primaryLabel\n" +
        "        secondaryLabel\n" +
        "        season\n" +
        "        episode\n" +
        "        captions\n" +
        "        synopsis\n" +
        "        rating {\n" +
        "            classification\n" +
        "            advisoryWarnings\n" +
        "        }\n" +
        "        analytics {\n" +
        "            showId\n" +
        "            videoId\n" +
        "            screenName\n" +
        "            pageType\n" +
        "            streamId\n" +
        "            videoName\n" +
        "        }\n" +
        "        schedule {\n" +
        "            windows  {\n" +
        "                from\n" +
        "                to\n" +
        "                state\n" +
        "            }\n" +
        "        }\n" +
        "        duration {\n" +
        "            total\n" +
        "            watched\n" +
        "        }\n" +
        "        playback {\n" +
        "            bcPayload\n" +
        "            live {\n" +
        "                url\n" +
        "                state\n" +
        "                dvrEnabled\n" +
        "            }\n" +
        "            youbora {\n" +
        "                title\n" +
        "                accountCode\n" +
        "                contentId\n" +
        "            }\n" +
        "            advertising {\n" +
        "                video {\n" +
        "                    ssaiParams\n" +
        "                    csaiAdServerUrl\n" +
        "                }\n" +
        "                onPause {\n" +
        "                    slotName\n" +
        "                    custParams\n" +
        "                    allowMultipleAop\n" +
        "                }\n" +
        "            }\n" +
        "        }\n" +
        "    }\n" +
        "}"

/**
 * One %s, the sport video id. Unlike VIDEO_PLAYBACK_QUERY, duration sits inside playback rather
 * than beside it, so the response nests it one level deeper. It asks for phase, subtext and
 * description instead of labels and season data, and has no live block and no showId. The tab
 * characters are ordinary GraphQL whitespace and do not change the query.
 */
const val SPORT_VIDEO_PLAYBACK_QUERY = "{\n" +
        "    sportVideo(id: %s) {\n" +
        "        id\n" +
        "        type\n" +
        "        phase\n" +
        "\t\tsubtext\n" +
        "\t\tdescription\n" +
        "        rating {\n" +
        "            classification\n" +
        "            advisoryWarnings\n" +
        "        }\n" +
        "        analytics {\n" +
        "            videoId\n" +
        "            screenName\n" +
        "            pageType\n" +
        "        }\n" +
        "        schedule {\n" +
        "            windows  {\n" +
        "                from\n" +
        "                to\n" +
        "                state\n" +
        "            }\n" +
        "        }\n" +
        "        playback {\n" +
        "            bcPayload\n" +
        "            youbora {\n" +
        "                title\n" +
        "                accountCode\n" +
        "                contentId\n" +
        "            }\n" +
        "            duration {\n" +
        "\t\t\t\ttotal\n" +
        "                watched\n" +
        "\t\t\t}\n" +
        "            advertising {\n" +
        "                video {\n" +
        "                    ssaiParams\n" +
        "                    csaiAdServerUrl\n" +
        "                }\n" +
        "                onPause {\n" +
        "                    slotName\n" +
        "                    custParams\n" +
        "                    allowMultipleAop\n" +
        "                }\n" +
        "            }\n" +
        "        }\n" +
        "    }\n" +
        "}"


/**
 * One %s, the id passed to nextEpisode. It matches VIDEO_PLAYBACK_QUERY field for field, except
 * that playback carries only bcPayload and advertising, without live or youbora.
 */
const val NEXT_EPISODES_QUERY = "{\n"  +
        "    nextEpisode(id: %s) {\n" +
        "        id\n" +
        "        type\n" +
        "        badge\n" +
        "        image\n" +
        "        primaryLabel\n" +
        "        secondaryLabel\n" +
        "        season\n" +
        "        episode\n" +
        "        captions\n" +
        "        synopsis\n" +
        "        rating {\n" +
        "            classification\n" +
        "            advisoryWarnings\n" +
        "        }\n" +
        "        analytics {\n" +
        "            showId\n" +
        "            videoId\n" +
        "            screenName\n" +
        "            pageType\n" +
        "            streamId\n" +
        "            videoName\n" +
        "        }\n" +
        "        schedule {\n" +
        "            windows  {\n" +
        "                from\n" +
        "                to\n" +
        "                state\n" +
        "            }\n" +
        "        }\n" +
        "        duration {\n" +
        "            total\n" +
        "            watched\n" +
        "        }\n" +
        "        playback {\n" +
        "            bcPayload\n" +
        "            advertising {\n" +
        "                video {\n" +
        "                    ssaiParams\n" +
        "                    csaiAdServerUrl\n" +
        "                }\n" +
        "                onPause {\n" +
        "                    slotName\n" +
        "                    custParams\n" +
        "                    allowMultipleAop\n" +
        "                }\n" +
        "            }\n" +
        "        }\n" +
        "    }\n" +
        "}"

/**
 * One %s, passed to previousEpisode. It stops at the descriptive fields and rating, with no
 * analytics, schedule, duration or playback block.
 */
const val PREVIOUS_EPISODES_QUERY = "{\n" +
        "    previousEpisode(id: %s) {\n" +
        "        id\n" +
        "        type\n" +
        "        badge\n" +
        "        image\n" +
        "        primaryLabel\n" +
        "        secondaryLabel\n" +
        "        season\n" +
        "        episode\n" +
        "        captions\n" +
        "        synopsis\n" +
        "        rating {\n" +
        "            classification\n" +
        "            advisoryWarnings\n" +
        "        }\n" +
        "    }\n" +
        "}"

/**
 * One %s, the show id, and it is the only placeholder. The videoCollection argument is fixed to
 * the collection named Extra at offset 0 with limit 1, so it asks for at most one video id from
 * that collection. Alongside the show metadata it fetches collection labels and names, sponsors,
 * distributor, branded channel and trailer ids. It also fetches the smartWatch video with its
 * schedule windows and durations. The argument is spelled Parameters with a capital P, as in the
 * other collection templates.
 */
const val SHOW_QUERY = "{\n" +
        "show(id: %s) {\n" +
        "    id\n" +
        "    title\n" +
        "    synopsis\n" +
        "    availability\n" +
        "    message\n" +
        "    captions\n" +
        "    genres\n" +
        "    moods\n" +
        "    episodes\n" +
        "    seasons\n" +
        "    extras\n" +
        "    favourited\n" +
        "    unwatched\n" +
        "    releaseYear\n" +
        "    rating {\n" +
        "        classification\n" +
        "        advisoryWarnings\n" +
        "    }\n" +
        "    videoCollections {\n" +
        "        label\n" +
        "        name\n" +
        "    }\n" +
        "    videoCollection(name: \"Extra\", Parameters: {offset: 0, limit: 1}) {\n" +
        "        label\n" +
        "        name\n" +
        "        videos {\n" +
        "            id\n" +
        "        }\n" +
        "    }\n" +
        "    sponsors {\n" +
        "        logo\n" +
        "        label\n" +
        "    }\n" +
        "    distributor {\n" +
        "        image\n" +
        "        label\n" +
        "    }\n" +
        "    brandedChannel {\n" +
        "        image\n" +
        "        label\n" +
        "    }\n" +
        "    trailers {\n" +
        "        id\n" +
        "    }\n" +
        "    smartWatch {\n" +
        "        label\n" +
        "        video {\n" +
        "            id\n" +
        "            type\n" +
        "            badge\n" +
        "            primaryLabel\n" +
        "            secondaryLabel\n" +
        "            season\n" +
        "            episode\n" +
        "            captions\n" +
        "            synopsis\n" +
        "            warning\n" +
        "            rating {\n" +
        "                classification\n" +
        "                advisoryWarnings\n" +
        "            }\n" +
        "            schedule {\n" +
        "                windows  {\n" +
        "                    from\n" +
        "                    to\n" +
        "                    state\n" +
        "                }\n" +
        "            }\n" +
        "            duration {\n" +
        "                total\n" +
        "                watched\n" +
        "            }\n" +
        "        }\n" +
        "    }\n" +
        "    coverImage\n" +
        "    tileImage\n" +
        "    type\n" +
        "    analytics {\n" +
        "        showId\n" +
        "        screenName\n" +
        "        pageType\n" +
        "    }\n" +
        "}\n" +
        "}"

/**
 * Four %s slots, in order: show id, collection name, offset and limit. The name sits inside double
 * quotes, so it must not itself contain a quote. Formatting with 7, Season 1, 0, 20 requests
 * videoCollection(name: "Season 1", Parameters: {offset: 0, limit: 20}). Offset and limit go in
 * bare, so they must be numbers for paging to work. Each video carries labels, rating, schedule
 * windows, durations and analytics.
 */
const val VIDEO_COLLECTION_QUERY = "{\n" +
        "show(id: %s) {\n" +
        "    id\n" +
        "    title\n" +
        "    videoCollection(name: \"%s\", Parameters: {offset: %s, limit: %s}) {\n" +
        "        label\n" +
        "        name\n" +
        "        videos {\n" +
        "            id\n" +
        "            type\n" +
        "            badge\n" +
        "            image\n" +
        "            primaryLabel\n" +
        "            secondaryLabel\n" +
        "            season\n" +
        "            episode\n" +
        "            captions\n" +
        "            synopsis\n" +
        "            warning\n" +
        "            rating {\n" +
        "                classification\n" +
        "                advisoryWarnings\n" +
        "            }\n" +
        "            schedule {\n" +
        "                windows  {\n" +
        "                    from\n" +
        "                    to\n" +
        "                    state\n" +
        "                }\n" +
        "            }\n" +
        "            duration {\n" +
        "                total\n" +
        "                watched\n" +
        "            }\n" +
        "            analytics {\n" +
        "                showId\n" +
        "                videoId\n" +
        "                screenName\n" +
        "                pageType\n" +
        "                streamId\n" +
        "                videoName\n" +
        "            }\n" +
        "        }\n" +
        "    }\n" +
        "}\n" +
        "}"

/**
 * Three %s slots, in order: show id, offset and limit. This is VIDEO_COLLECTION_QUERY without the
 * name argument, so the server decides which collection is returned. The requested video fields
 * are identical.
 */
const val VIDEO_COLLECTION_PROGRESSIVE_QUERY = "{\n" +
        "show(id: %s) {\n" +
        "    id\n" +
        "    title\n" +
        "    videoCollection(Parameters: {offset: %s, limit: %s})  {\n" +
        "        label\n" +
        "        name\n" +
        "        videos {\n" +
        "            id\n" +
        "            type\n" +
        "            badge\n" +
        "            image\n" +
        "            primaryLabel\n" +
        "            secondaryLabel\n" +
        "            season\n" +
        "            episode\n" +
        "            captions\n" +
        "            synopsis\n" +
        "            warning\n" +
        "            rating {\n" +
        "                classification\n" +
        "                advisoryWarnings\n" +
        "            }\n" +
        "            schedule {\n" +
        "                windows  {\n" +
        "                    from\n" +
        "                    to\n" +
        "                    state\n" +
        "                }\n" +
        "            }\n" +
        "            duration {\n" +
        "                total\n" +
        "                watched\n" +
        "            }\n" +
        "            analytics {\n" +
        "                showId\n" +
        "                videoId\n" +
        "                screenName\n" +
        "                pageType\n" +
        "                streamId\n" +
        "                videoName\n" +
        "            }\n" +
        "        }\n" +
        "    }\n" +
        "}\n" +
        "}"

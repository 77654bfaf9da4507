/*
 * Answers the app's GraphQL queries by running graphql-java on the bundled
 * standin/schema.graphqls. Each Query field and Show.videoCollection is wired to a fetcher that
 * builds LinkedHashMaps from server.pages. When execute is given a session, the fetchers also use
 * that session's account, read from the GraphQL context under "account". Without a session,
 * watched progress counts as zero and no show is favourited. A video or show missing from the
 * catalogue yields null plus an error classified NotFound, and next and previous episodes come
 * back as one-item lists.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import graphql.ErrorClassification;
import graphql.ExecutionInput;
import graphql.GraphqlErrorBuilder;
import graphql.execution.DataFetcherResult;
import graphql.schema.Coercing;
import graphql.schema.DataFetcher;
import graphql.schema.DataFetchingEnvironment;
import graphql.schema.GraphQLScalarType;
import graphql.schema.GraphQLSchema;
import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.SchemaGenerator;
import graphql.schema.idl.SchemaParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's GraphQL endpoint, executed by graphql-java against standin/schema.graphqls:
 * video, sportVideo, nextEpisode, previousEpisode, show (with its video collections), relatedShows
 * and dateTime, answered from the catalogue and the signed-in account's progress and favourites.
 */
final class GraphQL {
    private final StandInServer server;
    private final graphql.GraphQL engine;
    private final Gson gson = new Gson();

    GraphQL(StandInServer server) {
        this.server = server;
        GraphQLScalarType json = GraphQLScalarType.newScalar().name("JSON").coercing(new Coercing<Object, Object>() {
            @Override
            public Object serialize(Object input) {
                return input;
            }
        }).build();
        RuntimeWiring wiring = RuntimeWiring.newRuntimeWiring()
                .scalar(json)
                .type("Query", t -> t
                        .dataFetcher("video", env -> found(env, video(env.getArgument("id"), env.getGraphQlContext().get("account"))))
                        .dataFetcher("sportVideo", env -> found(env, clip(env.getArgument("id"))))
                        .dataFetcher("nextEpisode", env -> neighbour(env.getArgument("id"), 1, env.getGraphQlContext().get("account")))
                        .dataFetcher("previousEpisode", env -> neighbour(env.getArgument("id"), -1, env.getGraphQlContext().get("account")))
                        .dataFetcher("show", env -> found(env, show(env.getArgument("id"), env.getGraphQlContext().get("account"))))
                        .dataFetcher("relatedShows", env -> related(env.getArgument("id"), env.getGraphQlContext().get("account")))
                        .dataFetcher("dateTime", env -> DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mmZ").withZone(ZoneOffset.UTC).format(Instant.now())))
                .type("Show", t -> t.dataFetcher("videoCollection", (DataFetcher<Object>) env -> {
                    Map<String, Object> show = env.getSource();
                    Map<String, Object> paging = env.getArgument("Parameters");
                    return collection(show, env.getArgument("name"), paging, env.getGraphQlContext().get("account"));
                }))
                .build();
        GraphQLSchema schema = new SchemaGenerator().makeExecutableSchema(new SchemaParser().parse(
                new InputStreamReader(GraphQL.class.getResourceAsStream("/standin/schema.graphqls"), StandardCharsets.UTF_8)), wiring);
        engine = graphql.GraphQL.newGraphQL(schema).build();
    }

    /** An item the catalogue lacks answers null with an error classified NotFound, as the API does. */
    private static Object found(DataFetchingEnvironment env, Object item) {
        if (item != null) return item;
        return DataFetcherResult.newResult().error(GraphqlErrorBuilder.newError(env).message("Not found: " + env.getArgument("id"))
                .errorType(ErrorClassification.errorClassification("NotFound")).build()).build();
    }

    /** The query of a request body: a JSON object's "query", or the body itself (application/graphql). */
    static String queryOf(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            if (e.isJsonObject() && e.getAsJsonObject().has("query")) return e.getAsJsonObject().get("query").getAsString();
        } catch (RuntimeException ignored) {
            // not JSON: the raw query
        }
        return body;
    }

    JsonElement execute(String query, StandInServer.Session session) {
        ExecutionInput input = ExecutionInput.newExecutionInput().query(query == null ? "" : query)
                .graphQLContext(session == null ? Map.of() : Map.of("account", session.account)).build();
        return gson.toJsonTree(engine.execute(input).toSpecification());
    }

    /**
     * The Brightcove payload the player SDK stand-in plays: sources (DASH and HLS), duration in ms
     * (0 for a live stream), captions and a credits cue point 30 s before the end.
     */
    static JsonObject bcPayload(String base, String id, String name, String isoDuration, boolean live) {
        long ms = live ? 0 : java.time.Duration.parse(isoDuration).toMillis();
        JsonObject payload = new JsonObject();
        payload.addProperty("id", "bc-" + id);
        payload.addProperty("name", name);
        payload.addProperty("duration", ms);
        JsonArray sources = new JsonArray();
        sources.add(source(base + "/streams/" + id + ".mpd", "application/dash+xml"));
        sources.add(source(base + "/streams/" + id + ".m3u8", "application/x-mpegURL"));
        payload.add("sources", sources);
        JsonArray tracks = new JsonArray();
        JsonObject captions = source(base + "/captions/" + id + ".en.vtt", "text/vtt");
        captions.addProperty("kind", "captions");
        captions.addProperty("srclang", "en");
        captions.addProperty("label", "English");
        tracks.add(captions);
        if (ms > 0) {
            JsonObject thumbnails = source(base + "/thumbnails/" + id + ".vtt", "text/vtt");
            thumbnails.addProperty("kind", "metadata");
            thumbnails.addProperty("label", "thumbnails");
            tracks.add(thumbnails);
        }
        payload.add("text_tracks", tracks);
        JsonArray cues = new JsonArray();
        if (ms > 0) {
            cues.add(cue("ad-" + id, "Mid-roll", "AD", ms / 2000));
            cues.add(cue("credits-" + id, "CREDITS", "CODE", Math.max(0, ms / 1000 - 30)));
        }
        payload.add("cue_points", cues);
        return payload;
    }

    private static JsonObject cue(String id, String name, String type, long seconds) {
        JsonObject cue = new JsonObject();
        cue.addProperty("id", id);
        cue.addProperty("name", name);
        cue.addProperty("type", type);
        cue.addProperty("time", seconds);
        return cue;
    }

    /** A WebVTT file for a video: captions (one cue a minute) or scrubbing thumbnails (one image every 10 s). */
    static String webVtt(String base, String id, long seconds, boolean thumbnails) {
        StringBuilder vtt = new StringBuilder("WEBVTT\n\n");
        long step = thumbnails ? 10 : 60;
        for (long t = 0; t < seconds; t += step) {
            vtt.append(time(t)).append(" --> ").append(time(Math.min(seconds, t + (thumbnails ? step : 5)))).append('\n')
               .append(thumbnails ? base + "/images/" + id + "-" + t + ".png" : "Line at " + t / 60 + " min").append("\n\n");
        }
        return vtt.toString();
    }

    private static String time(long s) {
        return String.format("%02d:%02d:%02d.000", s / 3600, s / 60 % 60, s % 60);
    }

    private static JsonObject source(String src, String type) {
        JsonObject o = new JsonObject();
        o.addProperty("src", src);
        o.addProperty(type.startsWith("text/") ? "mime_type" : "type", type);
        return o;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> map(JsonObject o) {
        return gson.fromJson(o, LinkedHashMap.class);
    }

    private static String id(Object raw) {
        String id = String.valueOf(raw);
        return id.substring(id.lastIndexOf('/') + 1);
    }

    private Map<String, Object> rating(String classification) {
        Map<String, Object> rating = new LinkedHashMap<>();
        rating.put("classification", classification);
        rating.put("advisoryWarnings", List.of());
        return rating;
    }

    private Map<String, Object> video(Object rawId, StandInServer.Account account) {
        JsonObject ep = server.pages.episode(id(rawId));
        if (ep == null) return null;
        String id = ep.get("id").getAsString();
        JsonObject show = server.pages.find("shows", ep.get("show").getAsString());
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("id", id);
        v.put("type", "episode");
        v.put("image", "/images/" + id + ".png");
        v.put("primaryLabel", show.get("title").getAsString());
        v.put("secondaryLabel", ep.get("title").getAsString());
        v.put("season", ep.get("season").getAsString());
        v.put("episode", ep.get("number").getAsString());
        v.put("captions", true);
        v.put("synopsis", ep.get("synopsis").getAsString());
        v.put("rating", rating(show.get("classification").getAsString()));
        Map<String, Object> analytics = new LinkedHashMap<>();
        analytics.put("showId", show.get("id").getAsString());
        analytics.put("videoId", id);
        analytics.put("screenName", show.get("title").getAsString());
        analytics.put("pageType", "video");
        analytics.put("videoName", ep.get("title").getAsString());
        v.put("analytics", analytics);
        String live = ep.has("live") ? ep.get("live").getAsString() : null;
        v.put("schedule", Map.of("windows", List.of(Map.of("from", "2024-01-01T00:00:00Z", "to", "2099-01-01T00:00:00Z", "state", live == null ? "available" : live))));
        int watched = account == null ? 0 : account.watched.getOrDefault(id, 0);
        Map<String, Object> duration = Map.of("total", ep.get("duration").getAsString(), "watched", "PT" + watched + "S");
        v.put("duration", duration);
        Map<String, Object> playback = playback(id, show.get("title").getAsString() + " " + ep.get("title").getAsString(), duration, live != null);
        // a live episode streams at its live url: "live" with DVR (watch from start), "expired" no longer streams
        if (live != null) playback.put("live", Map.of("url", server.url() + "/streams/" + id + ".m3u8", "state", live, "dvrEnabled", live.equals("live")));
        v.put("playback", playback);
        return v;
    }

    private Map<String, Object> playback(String id, String title, Map<String, Object> duration, boolean live) {
        Map<String, Object> playback = new LinkedHashMap<>();
        playback.put("bcPayload", bcPayload(server.url(), id, title, (String) duration.get("total"), live).toString());
        playback.put("youbora", Map.of("title", title, "accountCode", "standin", "contentId", id));
        playback.put("duration", duration);
        Map<String, Object> onPause = new LinkedHashMap<>();
        onPause.put("slotName", "/standin/pause");
        onPause.put("custParams", "pos%3Dpause");
        onPause.put("allowMultipleAop", false);
        Map<String, Object> advertising = new LinkedHashMap<>();
        advertising.put("video", new LinkedHashMap<>());
        advertising.put("onPause", onPause);
        playback.put("advertising", advertising);
        return playback;
    }

    private Map<String, Object> clip(Object rawId) {
        String id = id(rawId);
        JsonObject c = server.pages.find("sportVideos", id);
        if (c == null) c = server.pages.find("newsVideos", id);
        if (c == null) return null;
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("id", id);
        v.put("type", Pages.clipType(c));
        v.put("phase", c.get("live").getAsBoolean() ? "live" : "post");
        v.put("subtext", c.get("title").getAsString());
        v.put("description", c.get("description").getAsString());
        v.put("rating", rating("G"));
        v.put("analytics", Map.of("videoId", id, "screenName", c.get("title").getAsString(), "pageType", "sportVideo"));
        v.put("schedule", Map.of("windows", List.of(Map.of("from", "2024-01-01T00:00:00Z", "to", "2099-01-01T00:00:00Z", "state", "available"))));
        Map<String, Object> playback = playback(id, c.get("title").getAsString(), Map.of("total", c.get("duration").getAsString(), "watched", "PT0S"), c.get("live").getAsBoolean());
        if (c.get("live").getAsBoolean()) {
            playback.put("live", Map.of("url", server.url() + "/streams/" + id + ".m3u8", "state", "live", "dvrEnabled", true));
        }
        v.put("playback", playback);
        return v;
    }

    /** The episode [step] away from the video in its show, as a one-item list (the app reads a list), or null. */
    private List<Map<String, Object>> neighbour(Object rawId, int step, StandInServer.Account account) {
        JsonObject ep = server.pages.episode(id(rawId));
        if (ep == null) return null;
        List<JsonObject> all = server.pages.episodes(server.pages.find("shows", ep.get("show").getAsString()));
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).get("id").getAsString().equals(ep.get("id").getAsString())) {
                int j = i + step;
                return j < 0 || j >= all.size() ? null : List.of(video(all.get(j).get("id").getAsString(), account));
            }
        }
        return null;
    }

    private Map<String, Object> show(Object rawId, StandInServer.Account account) {
        JsonObject s = server.pages.find("shows", id(rawId));
        if (s == null) return null;
        String id = s.get("id").getAsString();
        Map<String, Object> show = new LinkedHashMap<>();
        show.put("id", id);
        show.put("title", s.get("title").getAsString());
        show.put("synopsis", s.get("synopsis").getAsString());
        show.put("availability", "available");
        show.put("captions", true);
        show.put("genres", gson.fromJson(s.get("genres"), List.class));
        show.put("moods", gson.fromJson(s.get("moods"), List.class));
        List<JsonObject> episodes = server.pages.episodes(s);
        show.put("episodes", episodes.size());
        show.put("seasons", s.has("seasons") ? s.getAsJsonArray("seasons").size() : 0);
        show.put("extras", 0);
        show.put("favourited", account != null && account.favourites.contains(id));
        show.put("unwatched", account == null || episodes.stream().noneMatch(e -> account.watched.containsKey(e.get("id").getAsString())));
        show.put("releaseYear", s.get("releaseYear").getAsString());
        show.put("rating", rating(s.get("classification").getAsString()));
        List<Map<String, Object>> collections = new ArrayList<>();
        if (s.has("seasons")) {
            for (JsonElement season : s.getAsJsonArray("seasons")) {
                String n = season.getAsJsonObject().get("number").getAsString();
                collections.add(Map.of("label", "Season " + n, "name", "Season " + n));
            }
        }
        show.put("videoCollections", collections);
        show.put("sponsors", List.of());
        show.put("trailers", List.of());
        Map<String, Object> first = episodes.isEmpty() ? null : video(nextToWatch(episodes, account), account);
        show.put("smartWatch", first == null ? null : Map.of("label", account != null && account.watched.isEmpty() ? "Watch" : "Continue watching", "video", first));
        show.put("coverImage", "/images/" + id + "-cover.png");
        show.put("tileImage", "/images/" + id + "-tile.png");
        show.put("type", s.get("kind").getAsString().equals("Movie") ? "movie" : "show");
        show.put("analytics", Map.of("showId", id, "screenName", s.get("title").getAsString(), "pageType", "show"));
        return show;
    }

    /** The first episode not watched to its end (the first one when all are). */
    private String nextToWatch(List<JsonObject> episodes, StandInServer.Account account) {
        for (JsonObject e : episodes) {
            long total = java.time.Duration.parse(e.get("duration").getAsString()).getSeconds();
            if (account == null || account.watched.getOrDefault(e.get("id").getAsString(), 0) < total) return e.get("id").getAsString();
        }
        return episodes.get(0).get("id").getAsString();
    }

    /** A season ("Season N"; the first without a name), paged by offset and limit; "Extra" is empty. */
    private Map<String, Object> collection(Map<String, Object> show, String name, Map<String, Object> paging, StandInServer.Account account) {
        List<JsonObject> all = server.pages.episodes(server.pages.find("shows", (String) show.get("id")));
        String season = name == null || name.isBlank() ? (all.isEmpty() ? "1" : all.get(0).get("season").getAsString())
                : name.startsWith("Season ") ? name.substring(7) : null;
        List<Map<String, Object>> videos = new ArrayList<>();
        for (JsonObject e : all) if (e.get("season").getAsString().equals(season)) videos.add(video(e.get("id").getAsString(), account));
        int offset = paging == null || paging.get("offset") == null ? 0 : ((Number) paging.get("offset")).intValue();
        int limit = paging == null || paging.get("limit") == null ? videos.size() : ((Number) paging.get("limit")).intValue();
        List<Map<String, Object>> page = videos.subList(Math.min(offset, videos.size()), Math.min(offset + limit, videos.size()));
        Map<String, Object> collection = new LinkedHashMap<>();
        collection.put("label", season == null ? name : "Season " + season);
        collection.put("name", season == null ? name : "Season " + season);
        collection.put("videos", new ArrayList<>(page));
        return collection;
    }

    private List<Map<String, Object>> related(Object rawId, StandInServer.Account account) {
        JsonObject s = server.pages.find("shows", id(rawId));
        if (s == null) return List.of();
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonElement r : s.getAsJsonArray("related")) out.add(show(r.getAsString(), account));
        return out;
    }
}

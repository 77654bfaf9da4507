/*
 * Builds the JSON answers of a content API from the server's catalogue JsonObject: media items for
 * shows, episodes, clips, channels and categories, pages assembled from modules and slots, search
 * results, channel schedules, play state, profile icons, speed-test sources and one-colour PNG
 * images. The item builders turn catalogue entries into objects whose id is an API href. The
 * module method lists those items as links and embeds each item under its id, and the page method
 * wraps slots of modules in a layout. The item and page methods dispatch on the first path segment
 * and answer null for most unknown paths or missing catalogue entries. Favourites and watched
 * seconds come from the Account passed in, which may be null in several builders.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * The stand-in's content answers, computed from the catalogue and the signed-in account: media
 * items, pages (home, hubs, categories incl. favourites, news, sport, search, shows, players,
 * live TV), search results, EPG, play state, speed-test sources and profile icons.
 */
final class Pages {
    static final String API = "/api/v1/android/play/";

    /**
     * A PNG (one pixel) served for the image at a path, its hue taken from the path (golden-ratio steps, so paths
     * that differ by one character, such as icon-1 and icon-2, get hues far apart), so that images differ on screen.
     * A profile icon is a round picture (the profile screens draw it in a ring), a disc on a clear ground.
     */
    static byte[] png(String path) {
        int size = path.contains("/icon-") ? 64 : 1;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(Color.HSBtoRGB((float) (path.hashCode() * 0.6180339887 % 1), 0.65f, 0.8f)));
        if (size == 1) g.fillRect(0, 0, 1, 1); else g.fillOval(0, 0, size, size);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private final StandInServer server;
    private final JsonObject c;

    Pages(StandInServer server) {
        this.server = server;
        this.c = server.catalogue;
    }

    // ------------------------------------------------------------ catalogue look-ups

    JsonObject find(String list, String id) {
        for (JsonElement e : c.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Every episode of the catalogue's shows, in order. */
    List<JsonObject> episodes(JsonObject show) {
        List<JsonObject> out = new ArrayList<>();
        if (!show.has("seasons")) return out;
        for (JsonElement s : show.getAsJsonArray("seasons")) {
            for (JsonElement e : s.getAsJsonObject().getAsJsonArray("episodes")) {
                JsonObject ep = e.getAsJsonObject().deepCopy();
                ep.addProperty("season", s.getAsJsonObject().get("number").getAsString());
                ep.addProperty("show", show.get("id").getAsString());
                out.add(ep);
            }
        }
        return out;
    }

    JsonObject episode(String id) {
        for (JsonElement s : c.getAsJsonArray("shows")) {
            for (JsonObject ep : episodes(s.getAsJsonObject())) if (ep.get("id").getAsString().equals(id)) return ep;
        }
        return null;
    }

    /** The length of an episode or clip in seconds; 0 when there is none. */
    long durationSeconds(String id) {
        JsonObject v = episode(id);
        if (v == null) v = find("sportVideos", id);
        if (v == null) v = find("newsVideos", id);
        return v == null ? 0 : java.time.Duration.parse(v.get("duration").getAsString()).getSeconds();
    }

    static JsonObject image(String src) {
        return StandInServer.image(src);
    }

    static JsonObject pageRef(String url) {
        JsonObject page = new JsonObject();
        page.addProperty("href", API + "page" + url);
        page.addProperty("url", url);
        return page;
    }

    // ------------------------------------------------------------ media items

    JsonObject showItem(JsonObject s, StandInServer.Account account) {
        String id = s.get("id").getAsString();
        JsonObject o = new JsonObject();
        o.addProperty("id", API + "shows/" + id);
        o.addProperty("type", "show");
        o.addProperty("showId", id);
        o.addProperty("title", s.get("title").getAsString());
        o.addProperty("synopsis", s.get("synopsis").getAsString());
        o.addProperty("showType", s.get("kind").getAsString());
        o.addProperty("releaseYear", s.get("releaseYear").getAsString());
        o.addProperty("certification", s.get("classification").getAsString());
        o.add("tileImage", image("/images/" + id + "-tile.png"));
        o.add("coverImage", image("/images/" + id + "-cover.png"));
        o.add("portraitTileImage", image("/images/" + id + "-portrait.png"));
        o.add("page", pageRef("/shows/" + id));
        o.addProperty("preferencesHref", API + "shows/" + id + "/favourite");
        JsonObject prefs = new JsonObject();
        prefs.addProperty("isFavorite", account != null && account.favourites.contains(id));
        o.add("preferences", prefs);
        int seasons = s.has("seasons") ? s.getAsJsonArray("seasons").size() : 0;
        o.addProperty("seasonsAvailable", seasons);
        o.addProperty("episodesAvailable", episodes(s).size());
        JsonArray cats = new JsonArray();
        for (JsonElement cat : s.getAsJsonArray("categories")) {
            JsonObject link = new JsonObject();
            JsonObject category = find("categories", cat.getAsString());
            link.addProperty("label", category.get("title").getAsString());
            link.addProperty("link", "/categories/" + cat.getAsString());
            link.addProperty("href", API + "categories/" + cat.getAsString());
            cats.add(link);
        }
        o.add("categories", cats);
        return o;
    }

    JsonObject episodeItem(JsonObject ep, StandInServer.Account account) {
        String id = ep.get("id").getAsString();
        JsonObject o = new JsonObject();
        o.addProperty("id", API + "episodes/" + id);
        o.addProperty("type", "showVideo");
        o.addProperty("videoId", id);
        o.addProperty("title", ep.get("title").getAsString());
        o.addProperty("episodeName", ep.get("title").getAsString());
        o.addProperty("synopsis", ep.get("synopsis").getAsString());
        o.addProperty("duration", ep.get("duration").getAsString());
        o.addProperty("seasonNumber", ep.get("season").getAsString());
        o.addProperty("episodeNumber", ep.get("number").getAsString());
        o.addProperty("showHref", API + "shows/" + ep.get("show").getAsString());
        o.addProperty("playbackHref", API + "playback/" + id);
        String live = ep.has("live") ? ep.get("live").getAsString() : null;
        o.addProperty("videoType", live == null ? "vod" : "live");
        o.addProperty("onTime", "2024-01-01T00:00:00Z");
        o.add("image", image("/images/" + id + ".png"));
        o.add("tileImage", image("/images/" + id + ".png"));
        o.add("page", pageRef("/episodes/" + id));
        JsonObject prefs = new JsonObject();
        int watched = account == null ? 0 : account.watched.getOrDefault(id, 0);
        prefs.addProperty("lastPosition", "PT" + watched + "S");
        prefs.addProperty("complete", watched > 0 && watched >= java.time.Duration.parse(ep.get("duration").getAsString()).getSeconds());
        o.add("preferences", prefs);
        JsonObject meta = new JsonObject();
        meta.addProperty("type", live == null ? "vod" : "live");
        if (live != null) meta.addProperty("state", live);
        o.add("publisherMetadata", meta);
        return o;
    }

    /** An upcoming clip is a live event that has not begun. */
    static String clipType(JsonObject v) {
        return v.get("live").getAsBoolean() || v.has("upcoming") ? "live" : "replay";
    }

    JsonObject clipItem(JsonObject v, String kind) {
        String id = v.get("id").getAsString();
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC).withNano(0);
        JsonObject o = new JsonObject();
        o.addProperty("id", API + kind + "s/" + id);
        o.addProperty("type", kind);
        o.addProperty("videoId", id);
        o.addProperty("title", v.get("title").getAsString());
        o.addProperty("description", v.get("description").getAsString());
        o.addProperty("videoType", clipType(v));
        o.addProperty("href", API + kind + "s/" + id);
        o.addProperty("link", "/" + kind + "s/" + id);
        o.addProperty("playbackHref", API + "playback/" + id);
        o.addProperty("duration", v.get("duration").getAsString());
        // an upcoming clip starts two hours from now (the player shows its slate until then)
        o.addProperty("onTime", v.has("upcoming") ? now.plusHours(2).toInstant().toString() : "2024-01-01T00:00:00Z");
        JsonObject media = new JsonObject();
        media.addProperty("id", id);
        // live, upcoming and protected clips stream from their playback href; the others are Brightcove videos
        boolean streamed = v.get("live").getAsBoolean() || v.has("upcoming") || v.has("drm");
        media.addProperty("source", streamed ? "playback" : "brightcove");
        media.addProperty("duration", v.get("duration").getAsString());
        if (v.get("live").getAsBoolean()) {
            media.addProperty("startTime", now.minusMinutes(30).toInstant().toString());
            media.addProperty("endTime", now.plusMinutes(90).toInstant().toString());
        } else if (v.has("upcoming")) {
            media.addProperty("startTime", o.get("onTime").getAsString());
            media.addProperty("endTime", now.plusHours(3).toInstant().toString());
        }
        o.add("media", media);
        JsonArray images = new JsonArray();
        for (String type : new String[]{"tile", "cover"}) {
            JsonObject img = image("/images/" + id + "-" + type + ".png");
            img.addProperty("type", type);
            images.add(img);
        }
        o.add("images", images);
        o.add("page", pageRef("/" + kind + "s/" + id));
        return o;
    }

    JsonObject channelItem(JsonObject ch) {
        String id = ch.get("id").getAsString();
        JsonObject o = new JsonObject();
        o.addProperty("id", API + "channels/" + id);
        o.addProperty("type", "channel");
        o.addProperty("title", ch.get("title").getAsString());
        o.addProperty("brandColour", ch.get("brandColour").getAsString());
        o.add("darkOnLightLogoImage", image("/images/" + id + "-logo.png"));
        o.add("lightOnDarkLogoImage", image("/images/" + id + "-logo.png"));
        o.add("tileImage", image("/images/" + id + "-tile.png"));
        o.addProperty("playbackHref", API + "playback/" + id);
        o.addProperty("scheduleHref", "/api/v1/androidtv/play/epg/channels/" + id + "/schedule");
        o.add("page", pageRef("/channels/" + id));
        JsonObject meta = new JsonObject();
        meta.addProperty("type", "live");
        meta.addProperty("state", "live");
        meta.addProperty("liveStreamUrl", server.url() + "/streams/" + id + ".m3u8");
        o.add("publisherMetadata", meta);
        return o;
    }

    JsonObject categoryItem(JsonObject cat) {
        String id = cat.get("id").getAsString();
        JsonObject o = new JsonObject();
        o.addProperty("id", API + "categories/" + id);
        o.addProperty("type", "category");
        o.addProperty("title", cat.get("title").getAsString());
        o.add("tileImage", image("/images/" + id + "-tile.png"));
        o.add("page", pageRef("/categories/" + id));
        return o;
    }

    /** A media item, an episode list or a playback answer by its href; null when none. */
    JsonElement item(String path, StandInServer.Account account) {
        if (!path.startsWith(API)) return null;
        String[] p = path.substring(API.length()).split("/");
        if (p.length < 2) return null;
        JsonObject o;
        switch (p[0]) {
            case "shows":
                o = find("shows", p[1]);
                if (o == null) return null;
                if (p.length == 4 && p[2].equals("seasons")) return seasonList(o, p[3], account);
                return p.length == 2 ? showItem(o, account) : null;
            case "episodes":
                o = episode(p[1]);
                return o == null ? null : episodeItem(o, account);
            case "sportVideos":
            case "newsVideos":
                String kind = p[0].substring(0, p[0].length() - 1);
                o = find(kind.equals("sportVideo") ? "sportVideos" : "newsVideos", p[1]);
                return o == null ? null : clipItem(o, kind);
            case "channels":
                o = find("channels", p[1]);
                return o == null ? null : channelItem(o);
            case "categories":
                o = find("categories", p[1]);
                return o == null ? null : categoryItem(o);
            case "playback":
                return playback(p[1]);
            default:
                return null;
        }
    }

    /** The episodes of a season (a ShowVideoList). */
    JsonObject seasonList(JsonObject show, String season, StandInServer.Account account) {
        JsonObject list = new JsonObject();
        list.addProperty("type", "showVideoList");
        list.addProperty("label", "Season " + season);
        JsonArray content = new JsonArray();
        JsonObject embedded = new JsonObject();
        for (JsonObject ep : episodes(show)) {
            if (!ep.get("season").getAsString().equals(season)) continue;
            JsonObject item = episodeItem(ep, account);
            content.add(link(item));
            embedded.add(item.get("id").getAsString(), item);
        }
        list.add("content", content);
        list.add("_embedded", embedded);
        return list;
    }

    /** The streams of a video or channel: dash and hls (hls alone where the catalogue says "hlsOnly"), live for channels. */
    JsonObject playback(String id) {
        boolean channel = find("channels", id) != null;
        JsonObject clip = channel ? find("channels", id) : find("sportVideos", id);
        JsonObject streaming = new JsonObject();
        for (String kind : new String[]{"dash", "hls"}) {
            if (kind.equals("dash") && clip != null && clip.has("hlsOnly")) continue;
            JsonObject s = new JsonObject();
            s.addProperty("url", server.url() + "/streams/" + id + (kind.equals("dash") ? ".mpd" : ".m3u8"));
            s.addProperty("type", channel || clip != null && clip.get("live").getAsBoolean() ? "live" : "vod");
            streaming.add(kind, s);
        }
        JsonObject o = new JsonObject();
        o.add("streaming", streaming);
        if (clip != null && clip.has("drm")) {
            JsonObject encryption = new JsonObject();
            encryption.addProperty("drmEnabled", true);
            encryption.addProperty("drmToken", "standin-drm-" + id);
            JsonObject servers = new JsonObject();
            servers.addProperty("widevine", server.url() + "/drm/widevine");
            encryption.add("licenseServers", servers);
            o.add("encryption", encryption);
        }
        return o;
    }

    // ------------------------------------------------------------ pages

    static JsonObject link(JsonObject item) {
        JsonObject l = new JsonObject();
        l.addProperty("href", item.get("id").getAsString());
        l.addProperty("type", "content");
        l.addProperty("link", item.getAsJsonObject("page").get("url").getAsString());
        return l;
    }

    JsonObject module(String type, String title, String tileLayout, List<JsonObject> items) {
        JsonObject m = new JsonObject();
        m.addProperty("id", type + "-" + Integer.toHexString((title + items.size()).hashCode()));
        m.addProperty("type", type);
        m.addProperty("title", title);
        if (tileLayout != null) m.addProperty("tileLayout", tileLayout);
        JsonArray links = new JsonArray();
        JsonObject embedded = new JsonObject();
        for (JsonObject item : items) {
            links.add(link(item));
            embedded.add(item.get("id").getAsString(), item);
        }
        m.add("items", links);
        m.add("_embedded", embedded);
        return m;
    }

    static JsonObject slot(JsonObject... modules) {
        JsonObject slot = new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonObject m : modules) list.add(m);
        slot.add("modules", list);
        return slot;
    }

    static JsonObject page(String url, String title, String layoutType, JsonObject slots) {
        JsonObject layout = new JsonObject();
        layout.addProperty("type", layoutType);
        layout.add("slots", slots);
        JsonObject page = new JsonObject();
        page.addProperty("id", url);
        page.addProperty("type", "page");
        page.addProperty("url", url);
        page.addProperty("title", title);
        page.add("layout", layout);
        page.add("_embedded", new JsonObject());
        JsonArray analytics = new JsonArray();
        JsonObject screen = new JsonObject();
        screen.addProperty("type", "segment-screen");
        screen.addProperty("name", title);
        analytics.add(screen);
        page.add("analytics", analytics);
        return page;
    }

    List<JsonObject> shows(String category, StandInServer.Account account) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : c.getAsJsonArray("shows")) {
            JsonObject s = e.getAsJsonObject();
            boolean in;
            switch (category) {
                case "my-favourites":
                case "my-list":
                    in = account != null && account.favourites.contains(s.get("id").getAsString());
                    break;
                case "movies":
                    in = s.get("kind").getAsString().equals("Movie");
                    break;
                case "tv":
                    in = !s.get("kind").getAsString().equals("Movie");
                    break;
                default:
                    in = s.getAsJsonArray("categories").toString().contains("\"" + category + "\"");
            }
            if (in) out.add(showItem(s, account));
        }
        return out;
    }

    /**
     * A category's belt of shows from index [from]. A category with "pageSize" in the catalogue is served a page at a
     * time: nextPage links the rest, as the app pages a belt (its grids don't page).
     */
    JsonObject categoryModule(String type, String category, int from, StandInServer.Account account) {
        JsonObject cat = find("categories", category);
        List<JsonObject> items = shows(category, account);
        int to = cat.has("pageSize") ? Math.min(items.size(), from + cat.get("pageSize").getAsInt()) : items.size();
        JsonObject m = module(type, cat.get("title").getAsString(), null, items.subList(Math.min(from, to), to));
        if (to < items.size()) m.addProperty("nextPage", API + "modules/" + type + "/" + category + "?from=" + to);
        return m;
    }

    List<JsonObject> clips(String list) {
        List<JsonObject> out = new ArrayList<>();
        String kind = list.equals("sportVideos") ? "sportVideo" : "newsVideo";
        for (JsonElement e : c.getAsJsonArray(list)) out.add(clipItem(e.getAsJsonObject(), kind));
        return out;
    }

    List<JsonObject> channels() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : c.getAsJsonArray("channels")) out.add(channelItem(e.getAsJsonObject()));
        return out;
    }

    /**
     * The channel belt: a featuredContent module of channels, each naming the programme its schedule plays now
     * (programmeNowPlayingHref), that programme embedded in the module beside it.
     */
    JsonObject channelBelt(String title) {
        List<JsonObject> items = channels();
        JsonObject embedded = new JsonObject();
        Instant now = Instant.now();
        for (JsonObject ch : items) {
            String id = ch.get("id").getAsString();
            JsonObject schedule = schedule(id.substring(id.lastIndexOf('/') + 1), null);
            for (Map.Entry<String, JsonElement> e : schedule.getAsJsonObject("_embedded").entrySet()) {
                JsonObject pr = e.getValue().getAsJsonObject();
                if (!now.isBefore(Instant.parse(pr.get("onTime").getAsString()))
                        && now.isBefore(Instant.parse(pr.get("offTime").getAsString()))) {
                    ch.addProperty("programmeNowPlayingHref", e.getKey());
                    embedded.add(e.getKey(), pr);
                }
            }
        }
        JsonObject m = module("featuredContent", title, null, items);
        for (Map.Entry<String, JsonElement> e : embedded.entrySet()) m.getAsJsonObject("_embedded").add(e.getKey(), e.getValue());
        return m;
    }

    JsonObject heroTile(JsonObject item) {
        JsonObject hero = module("heroTile", item.get("title").getAsString(), null, List.of(item));
        hero.addProperty("entityHref", item.get("id").getAsString());
        hero.add("link", link(item));
        hero.addProperty("label", "Featured");
        hero.addProperty("description", item.has("synopsis") ? item.get("synopsis").getAsString() : "");
        return hero;
    }

    /** The page at a link ("/", "/shows/s1", "/categories/drama", ...); null when there is none. */
    JsonObject page(String link, StandInServer.Account account) {
        String[] p = link.substring(1).split("/");
        JsonObject slots = new JsonObject();
        switch (p[0]) {
            case "": {
                JsonObject hero = showItem(c.getAsJsonArray("shows").get(0).getAsJsonObject(), account);
                slots.add("hero", slot(heroTile(hero)));
                List<JsonObject> main = new ArrayList<>();
                List<JsonObject> cats = new ArrayList<>();
                for (JsonElement e : c.getAsJsonArray("categories")) {
                    JsonObject cat = e.getAsJsonObject();
                    if (cat.has("hidden")) continue;
                    main.add(categoryModule("itemStrip", cat.get("id").getAsString(), 0, account));
                    cats.add(categoryItem(cat));
                }
                main.add(channelBelt("Live channels"));
                main.add(module("itemStrip", "Sport", "fullWidthMedium", clips("sportVideos")));
                // its tiles open the category pages
                main.add(module("itemStrip", "Browse categories", null, cats));
                slots.add("main", slot(main.toArray(new JsonObject[0])));
                return page("/", "Home", "bigScreenHomepageLayout", slots);
            }
            case "movies":
            case "tv-shows": {
                boolean movies = p[0].equals("movies");
                List<JsonObject> items = shows(movies ? "movies" : "tv", account);
                // A hub is a category page: its featured shows in the hero slot, every show in the grid.
                slots.add("hero", slot(module("featuredContent", "Featured", null, items.subList(0, Math.min(2, items.size())))));
                slots.add("main", slot(module("contentGrid", movies ? "Movies" : "TV shows", movies ? "fullWidthPortrait" : null, items)));
                return page(link, movies ? "Movies" : "TV Shows", "bigScreenHomepageLayout", slots);
            }
            case "categories": {
                if (p.length < 2) {
                    List<JsonObject> cats = new ArrayList<>();
                    for (JsonElement e : c.getAsJsonArray("categories")) cats.add(categoryItem(e.getAsJsonObject()));
                    slots.add("main", slot(module("contentGrid", "Categories", null, cats)));
                    return page(link, "Categories", "bigScreenHomepageLayout", slots);
                }
                JsonObject cat = find("categories", p[1]);
                if (cat == null) return null;
                List<JsonObject> items = shows(p[1], account);
                // My favourites and my list hold the account's favourites in their own module type.
                String type = p[1].startsWith("my-") ? "featuredFavourites" : "contentGrid";
                slots.add("main", slot(module(type, cat.get("title").getAsString(), null, items)));
                JsonObject page = page(link, cat.get("title").getAsString(), "categoryLayout", slots);
                page.getAsJsonObject("layout").addProperty("categoryHref", API + "categories/" + p[1]);
                page.getAsJsonObject("_embedded").add(API + "categories/" + p[1], categoryItem(cat));
                return page;
            }
            case "news":
            case "sport": {
                List<JsonObject> clips = clips(p[0].equals("news") ? "newsVideos" : "sportVideos");
                slots.add("hero", slot(module("sportsHeroTile", "Top story", null, clips.subList(0, 1))));
                slots.add("main", slot(module("itemStrip", p[0].equals("news") ? "Latest news" : "Highlights", "fullWidthMedium", clips)));
                return page(link, p[0].equals("news") ? "News" : "Sport", "bigScreenHomepageLayout", slots);
            }
            case "search": {
                slots.add("main", slot(module("featuredContent", "Popular", null, shows("tv", account))));
                return page(link, "Search", "bigScreenHomepageLayout", slots);
            }
            case "livetv": {
                slots.add("main", slot(module("itemStrip", "Channels", "fullWidthCircular", channels())));
                return page(link, "Live TV", "bigScreenHomepageLayout", slots);
            }
            case "shows": {
                if (p.length < 2) {
                    // The categories menu: one featured module per category, its moreLink the category page.
                    List<JsonObject> menu = new ArrayList<>();
                    for (JsonElement e : c.getAsJsonArray("categories")) {
                        JsonObject cat = e.getAsJsonObject();
                        if (cat.has("hidden")) continue;
                        JsonObject m = module("featuredContent", cat.get("title").getAsString(), null, shows(cat.get("id").getAsString(), account));
                        JsonObject more = new JsonObject();
                        more.addProperty("link", "/categories/" + cat.get("id").getAsString());
                        m.add("moreLink", more);
                        menu.add(m);
                    }
                    slots.add("main", slot(menu.toArray(new JsonObject[0])));
                    return page(link, "Shows", "bigScreenHomepageLayout", slots);
                }
                JsonObject show = find("shows", p[1]);
                if (show == null) return null;
                JsonObject item = showItem(show, account);
                slots.add("hero", slot(heroTile(item)));
                List<JsonObject> eps = new ArrayList<>();
                for (JsonObject ep : episodes(show)) eps.add(episodeItem(ep, account));
                List<JsonObject> related = new ArrayList<>();
                for (JsonElement r : show.getAsJsonArray("related")) related.add(showItem(find("shows", r.getAsString()), account));
                slots.add("main", slot(module("itemStrip", "Episodes", "fullWidthMedium", eps), module("itemStrip", "You may also like", null, related)));
                JsonObject page = page(link, show.get("title").getAsString(), "bigScreenShowHomeLayout", slots);
                page.getAsJsonObject("_embedded").add(item.get("id").getAsString(), item);
                return page;
            }
            case "channels": {
                JsonObject ch = p.length < 2 ? null : find("channels", p[1]);
                if (ch == null) return null;
                JsonObject item = channelItem(ch);
                String href = item.get("id").getAsString();
                String scheduleHref = item.get("scheduleHref").getAsString();
                JsonObject player = module("channelPlayer", ch.get("title").getAsString(), null, List.of(item));
                player.addProperty("channelHref", href);
                JsonObject videoPlayer = new JsonObject();
                videoPlayer.addProperty("href", href);
                player.add("player", videoPlayer);
                JsonObject epg = module("epgRow", "Schedule", null, List.of());
                epg.addProperty("epgSchedule", scheduleHref);
                slots.add("hero", slot(player, epg));
                JsonObject page = page(link, ch.get("title").getAsString(), "bigScreenChannelLayout", slots);
                JsonObject schedule = schedule(p[1], null);
                JsonObject embedded = page.getAsJsonObject("_embedded");
                embedded.add(href, item);
                embedded.add(scheduleHref, schedule);
                for (Map.Entry<String, JsonElement> e : schedule.getAsJsonObject("_embedded").entrySet()) embedded.add(e.getKey(), e.getValue());
                return page;
            }
            case "episodes":
            case "sportVideos":
            case "newsVideos": {
                JsonElement media = p.length < 2 ? null : item(API + p[0] + "/" + p[1], account);
                if (media == null) return null;
                JsonObject video = new JsonObject();
                video.addProperty("href", media.getAsJsonObject().get("id").getAsString());
                JsonObject page = page(link, media.getAsJsonObject().get("title").getAsString(),
                        p[0].equals("episodes") ? "bigScreenPlayerPageLayout" : "sportVideoLayout", slots);
                page.getAsJsonObject("layout").add("video", video);
                page.getAsJsonObject("_embedded").add(video.get("href").getAsString(), media);
                JsonObject bc = new JsonObject();
                bc.addProperty("id", "bc-" + p[1]);
                bc.addProperty("type", "brightcovePlayback");
                JsonObject m = media.getAsJsonObject();
                boolean live = !m.has("duration") || (m.has("videoType") && m.get("videoType").getAsString().equals("live"));
                bc.add("payload", GraphQL.bcPayload(server.url(), p[1], m.get("title").getAsString(), live ? "PT0S" : m.get("duration").getAsString(), live));
                page.getAsJsonObject("_embedded").add("bc-" + p[1], bc);
                return page;
            }
            default:
                return null;
        }
    }

    // ------------------------------------------------------------ search, EPG, play state, misc

    JsonObject search(String q, List<String> types) {
        String needle = q == null ? "" : q.toLowerCase(Locale.ROOT);
        JsonArray results = new JsonArray();
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : c.getAsJsonArray("shows")) all.add(showItem(e.getAsJsonObject(), null));
        all.addAll(clips("sportVideos"));
        if (types != null && types.contains("newsVideo")) all.addAll(clips("newsVideos"));
        for (JsonObject item : all) {
            if (!needle.isEmpty() && item.get("title").getAsString().toLowerCase(Locale.ROOT).contains(needle)) {
                JsonArray cats = new JsonArray();
                String type = item.get("type").getAsString();
                cats.add(type.equals("sportVideo") ? "sport" : type.equals("newsVideo") ? "news"
                        : item.get("showType").getAsString().equals("Movie") ? "movies" : "shows");
                item.add("searchCategories", cats);
                results.add(item);
            }
        }
        JsonObject result = new JsonObject();
        result.add("results", results);
        result.add("featuredContent", new JsonArray());
        return result;
    }

    JsonArray epgChannels() {
        JsonArray out = new JsonArray();
        for (JsonObject ch : channels()) {
            JsonObject epg = new JsonObject();
            epg.addProperty("type", "epgChannel");
            epg.addProperty("channelHref", ch.get("id").getAsString());
            JsonObject embedded = new JsonObject();
            embedded.add(ch.get("id").getAsString(), ch);
            epg.add("_embedded", embedded);
            out.add(epg);
        }
        return out;
    }

    /** A channel's programmes for the date (yyyy-MM-dd, today when absent), repeating its daily line-up. */
    JsonObject schedule(String channelId, String date) {
        JsonObject ch = find("channels", channelId);
        JsonObject schedule = new JsonObject();
        schedule.addProperty("type", "epgChannelSchedule");
        JsonArray order = new JsonArray();
        JsonObject embedded = new JsonObject();
        if (ch != null) {
            LocalDate day = date == null || date.isEmpty() ? LocalDate.now(ZoneOffset.UTC) : LocalDate.parse(date.substring(0, 10));
            for (JsonElement e : ch.getAsJsonArray("programmes")) {
                JsonObject pr = e.getAsJsonObject();
                ZonedDateTime start = day.atTime(LocalTime.parse(pr.get("start").getAsString())).atZone(ZoneOffset.UTC);
                String id = API + "programmes/" + channelId + "-" + day + "-" + pr.get("start").getAsString().replace(":", "");
                JsonObject o = new JsonObject();
                o.addProperty("id", id);
                o.addProperty("type", "programme");
                o.addProperty("title", pr.get("title").getAsString());
                o.addProperty("synopsis", pr.get("synopsis").getAsString());
                o.addProperty("certification", "G");
                o.addProperty("onTime", start.toInstant().toString());
                o.addProperty("offTime", start.plusMinutes(pr.get("minutes").getAsInt()).toInstant().toString());
                o.addProperty("channelHref", API + "channels/" + channelId);
                order.add(id);
                embedded.add(id, o);
            }
        }
        schedule.add("programmes", order);
        schedule.add("_embedded", embedded);
        return schedule;
    }

    JsonObject playState(StandInServer.Account account, String group) {
        JsonArray videos = new JsonArray();
        String list = "news".equals(group) ? "newsVideos" : "sportVideos";
        for (JsonElement e : c.getAsJsonArray(list)) {
            String id = e.getAsJsonObject().get("id").getAsString();
            Integer seconds = account.watched.get(id);
            if (seconds == null) continue;
            JsonObject state = new JsonObject();
            state.addProperty("videoId", id);
            state.addProperty("durationWatched", "PT" + seconds + "S");
            videos.add(state);
        }
        JsonObject o = new JsonObject();
        o.add("videos", videos);
        return o;
    }

    JsonObject icons() {
        JsonArray icons = new JsonArray();
        for (int i = 1; i <= 6; i++) {
            JsonObject icon = new JsonObject();
            icon.addProperty("iconId", "icon-" + i);
            icon.add("iconImage", image("/images/icon-" + i + ".png"));
            icons.add(icon);
        }
        JsonObject o = new JsonObject();
        o.add("icons", icons);
        return o;
    }

    /** Three files the stand-in itself serves, with their real sizes. */
    JsonObject speedTest(String base) {
        JsonArray sources = new JsonArray();
        for (int i = 0; i < StandInServer.SPEED_TEST_SIZES.length; i++) {
            JsonObject s = new JsonObject();
            s.addProperty("source", base + "/speedtest/file" + (i + 1) + ".bin");
            s.addProperty("size", StandInServer.SPEED_TEST_SIZES[i]);
            sources.add(s);
        }
        JsonObject payload = new JsonObject();
        payload.add("sources", sources);
        JsonObject videos = new JsonObject();
        videos.add("testVideoPayload", payload);
        JsonObject o = new JsonObject();
        o.add("testVideos", videos);
        return o;
    }
}

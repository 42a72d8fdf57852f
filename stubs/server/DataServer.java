// Stand-in for the app's HTTP data host (FootballActivity.dataHost, imageHost, searchHost and
// posthost): serves the /footapi feeds, match, team, league, vote, search and registration
// endpoints computed from the JSON files in the data folder, and placeholder PNGs for images.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DataServer {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter SHORT_DAY = DateTimeFormatter.ofPattern("dd/MM/yy");
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm");
    private static final String L = "localteam", V = "visitorteam";
    private static final String[] MINUTES = {"0-15", "16-30", "31-45", "46-60", "61-75", "76-90"};

    private final HttpServer server;
    private final File dataDir;
    private final Instant anchor = Instant.now().truncatedTo(ChronoUnit.MINUTES);
    private final LocalDate today = LocalDate.ofInstant(anchor, ZoneOffset.UTC);
    private final JsonObject config, appstart, news, users;
    private final JsonArray forum;
    private final Map<String, JsonObject> leagues = new LinkedHashMap<>(), teams = new LinkedHashMap<>(), players = new HashMap<>();
    private final Map<String, String> playerTeam = new HashMap<>(), swToGs = new HashMap<>();
    private final Map<String, Instant> kickoff = new HashMap<>();
    private final List<JsonObject> matches = new ArrayList<>();
    private final List<String[]> votes = new ArrayList<>(); // user, matchid, side
    private final List<String[]> log = new ArrayList<>(); // path, recorded request
    private final Map<String, Set<String>> subscriptions = new HashMap<>();

    private DataServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        config = read("config.json").getAsJsonObject();
        appstart = read("appstart.json").getAsJsonObject();
        news = read("news.json").getAsJsonObject();
        users = read("users.json").getAsJsonObject();
        forum = read("forum.json").getAsJsonArray();
        JsonObject data = read("fixtures.json").getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("leagues")) leagues.put(str(e.getAsJsonObject(), "key"), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("teams")) {
            JsonObject t = e.getAsJsonObject();
            teams.put(str(t, "id_gs"), t);
            swToGs.put(str(t, "id_sw"), str(t, "id_gs"));
            for (JsonObject p : list(t, "squad")) {
                players.put(str(p, "id"), p);
                playerTeam.put(str(p, "id"), str(t, "id_gs"));
            }
        }
        for (JsonElement e : data.getAsJsonArray("matches")) {
            JsonObject m = e.getAsJsonObject();
            kickoff.put(str(m, "id"), m.has("start") ? anchor.plus(m.get("start").getAsLong(), ChronoUnit.MINUTES)
                    : today.plusDays(m.get("day").getAsLong()).atTime(LocalTime.parse(str(m, "time"))).toInstant(ZoneOffset.UTC));
            matches.add(m);
        }
        matches.sort(Comparator.comparing(this::kickoff));
        for (JsonObject v : list(users, "votes")) votes.add(new String[]{str(v, "user"), str(v, "matchid"), str(v, "side")});
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static DataServer start(int port, File dataDir) throws IOException {
        return new DataServer(port, dataDir);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    public List<String> requests(String pathPrefix) {
        List<String> result = new ArrayList<>();
        synchronized (log) {
            for (String[] r : log) if (r[0].startsWith(pathPrefix)) result.add(r[1]);
        }
        return result;
    }

    public static void main(String[] a) throws Exception {
        DataServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8089, new File(a.length > 1 ? a[1] : "stubs/data"));
        System.out.println(s.url());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] out;
        String type = "application/json; charset=UTF-8";
        try {
            String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean post = ex.getRequestMethod().equals("POST");
            synchronized (log) {
                log.add(new String[]{path, path + (query != null ? "?" + query : "") + (post ? " " + body : "")});
            }
            Map<String, String> q = params(query);
            if (post) q.putAll(params(body));
            Object res = route(path, q);
            if (res == null) {
                code = 404;
                out = "{}".getBytes(StandardCharsets.UTF_8);
            } else if (res instanceof byte[] png) {
                type = "image/png";
                out = png;
            } else {
                out = res.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = ("{\"error\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object route(String path, Map<String, String> q) throws IOException {
        if (path.endsWith(".png")) return image(path);
        if (path.equals("/getVotes.php")) return voteCounts(q.getOrDefault("matchid", ""));
        if (path.equals("/vote.php")) return vote(q);
        if (!path.startsWith("/footapi/")) return null;
        String p = path.substring(9);
        Matcher m;
        if (p.equals("config.json")) return config;
        if (p.startsWith("registration/")) return registration(p.substring(13), q);
        if (p.equals("fixtures/feed_appstart.json")) return appstart();
        if (p.equals("fixtures/feed_livenow.json")) return feed(x -> minute(x) >= 0 && !status(x).equals("FT"));
        if (p.matches("fixtures/feed_matches_aggregated(_short|_long)?\\.json")) {
            if (!q.getOrDefault("date", "").matches("(\\d\\d/\\d\\d/\\d{4})?") || !q.getOrDefault("tzoffset", "0").matches("-?\\d{1,4}")) return null;
            LocalDate day = q.containsKey("date") ? LocalDate.parse(q.get("date"), DAY) : today;
            ZoneOffset tz = ZoneOffset.ofTotalSeconds(Integer.parseInt(q.getOrDefault("tzoffset", "0")) * 60);
            return feed(x -> kickoff(x).atOffset(tz).toLocalDate().equals(day));
        }
        if ((m = match("fixtures/feed_leagues_country_(.+)\\.json", p)) != null) {
            JsonArray a = new JsonArray();
            for (JsonObject l : leagues.values()) {
                if (str(l, "country").replace(" ", "").equalsIgnoreCase(m.group(1))) a.add(obj("leagueName", str(l, "league"), "key", str(l, "key")));
            }
            return a;
        }
        if ((m = match("fixtures/(.+)_small\\.json", p)) != null) {
            JsonObject l = leagues.get(m.group(1));
            if (l == null) return null;
            if ("1".equals(q.get("info"))) {
                return obj("title", str(l, "league"), "keygs", str(l, "key"), "countrygs", str(l, "country"), "season", str(l, "season"));
            }
            String key = m.group(1);
            return fixtures(x -> str(x, "league").equals(key));
        }
        if ((m = match("matches/(\\w+)\\.json", p)) != null) return matchInfo(findMatch(m.group(1)));
        if ((m = match("commentaries/(\\w+)\\.json", p)) != null) {
            JsonObject x = findMatch(m.group(1));
            return x == null ? null : obj("liveticker", ticker(x));
        }
        if ((m = match("team_(gs|sw)/(\\w+)\\.json", p)) != null) {
            return team(teams.get(m.group(1).equals("gs") ? m.group(2) : swToGs.get(m.group(2))));
        }
        if ((m = match("h2h/(\\w+)_(\\w+)\\.json", p)) != null) return h2h(m.group(1), m.group(2));
        if ((m = match("player/(\\w+)(\\.json)?", p)) != null) return player(m.group(1));
        if ((m = match("tables/(.+)\\.json", p)) != null) {
            return leagues.containsKey(m.group(1)) ? obj("teams", arr(table(m.group(1)))) : null;
        }
        if ((m = match("topscorers/(.+)\\.json", p)) != null) return topScorers(leagues.get(m.group(1)));
        if ((m = match("news/(\\w+)\\.json", p)) != null) return news(m.group(1).toUpperCase());
        if ((m = match("rankings/ranking_fifa_(\\d+)\\.json", p)) != null) return ranking(m.group(1));
        if (p.equals("search_v2")) return search(q.getOrDefault("q", "").trim().toLowerCase());
        if ((m = match("languagepacks/teams_(\\w+)\\.json", p)) != null) return languagePack(m.group(1));
        if (p.equals("bravoVik.json") || p.equals("bravoVikLastMonth.json")) return bravoVik(q, p.contains("LastMonth"));
        if ((m = match("userVotes/(\\w+)\\.json", p)) != null) return userVotes(m.group(1));
        if (p.equals("forum/index.json")) return forum();
        return null;
    }

    // ---- match state: kick-off relative to the server's start, minute and score from the events

    private Instant kickoff(JsonObject m) {
        return kickoff.get(str(m, "id"));
    }

    /** Minutes played: -1 before kick-off, 45 at half time, 90 once finished. */
    private int minute(JsonObject m) {
        if (m.has("status")) return str(m, "status").equals("FT") ? 90 : -1;
        long e = Math.floorDiv(Instant.now().getEpochSecond() - kickoff(m).getEpochSecond(), 60);
        return e < 0 ? -1 : e < 45 ? (int) e + 1 : e < 60 ? 45 : e < 105 ? (int) e - 14 : 90;
    }

    private String status(JsonObject m) {
        if (m.has("status")) return str(m, "status");
        long e = Math.floorDiv(Instant.now().getEpochSecond() - kickoff(m).getEpochSecond(), 60);
        return e < 0 ? "" : e >= 45 && e < 60 ? "HT" : e >= 105 ? "FT" : "" + minute(m);
    }

    private List<JsonObject> events(JsonObject m, String key) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject e : list(m, key)) if (e.get("minute").getAsInt() <= minute(m)) result.add(e);
        return result;
    }

    private int[] score(JsonObject m) {
        int[] s = new int[2];
        for (JsonObject e : events(m, "events")) if (str(e, "type").equals("goal")) s[str(e, "team").equals(L) ? 0 : 1]++;
        return s;
    }

    private boolean finished(JsonObject m) {
        return status(m).equals("FT");
    }

    private JsonObject findMatch(String id) {
        for (JsonObject m : matches) if (str(m, "id").equals(id)) return m;
        return null;
    }

    private List<JsonObject> teamMatches(String team, Predicate<JsonObject> which) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject m : matches) {
            if ((str(m, "home").equals(team) || str(m, "away").equals(team)) && which.test(m)) result.add(m);
        }
        return result;
    }

    /** The fixture object shared by the feeds, the team and vote lists and the match page. */
    private JsonObject fixture(JsonObject m) {
        JsonObject l = leagues.get(str(m, "league")), h = teams.get(str(m, "home")), a = teams.get(str(m, "away"));
        int[] s = score(m);
        boolean localRed = false, visitorRed = false;
        for (JsonObject e : events(m, "events")) {
            if (str(e, "type").contains("red")) {
                if (str(e, "team").equals(L)) localRed = true; else visitorRed = true;
            }
        }
        return obj("id", str(m, "id"), "localteam", str(h, "name"), "visitorteam", str(a, "name"),
                "gs_localteamid", str(h, "id_gs"), "gs_visitorteamid", str(a, "id_gs"), "localteamid", str(h, "id_sw"), "visitorteamid", str(a, "id_sw"),
                "leagueid", str(l, "id"), "leagueKey", str(l, "key"), "leaguename", str(l, "league"), "filegroup", str(l, "country").replace(" ", "-"),
                "status", status(m), "scoretime", minute(m) >= 0 ? s[0] + " - " + s[1] : "? - ?",
                "time", CLOCK.format(kickoff(m).atOffset(ZoneOffset.UTC)), "date", DAY.format(kickoff(m).atOffset(ZoneOffset.UTC)),
                "week", str(m, "week"), "venue", str(h, "venue"), "localteamrc", localRed, "visitorteamrc", visitorRed);
    }

    private JsonArray fixtures(Predicate<JsonObject> which) {
        JsonArray a = new JsonArray();
        for (JsonObject m : matches) if (which.test(m)) a.add(fixture(m));
        return a;
    }

    /** The match feeds: one object per country, holding its leagues and their matches. */
    private JsonArray feed(Predicate<JsonObject> which) {
        Map<String, JsonArray> countries = new LinkedHashMap<>();
        for (JsonObject l : leagues.values()) {
            JsonArray ms = fixtures(x -> str(x, "league").equals(str(l, "key")) && which.test(x));
            if (ms.size() == 0) continue;
            countries.computeIfAbsent(str(l, "country"), c -> new JsonArray())
                    .add(obj("league", str(l, "league"), "country", str(l, "country"), "key", str(l, "key"), "matches", ms));
        }
        JsonArray a = new JsonArray();
        countries.forEach((c, ls) -> a.add(obj("country", c, "leagues", ls)));
        return a;
    }

    private JsonArray leagueGroups(Predicate<JsonObject> which) {
        Map<String, JsonArray> countries = new LinkedHashMap<>();
        for (JsonObject l : leagues.values()) {
            if (which.test(l)) countries.computeIfAbsent(str(l, "country"), c -> new JsonArray()).add(obj("key", str(l, "key"), "leagueName", str(l, "league")));
        }
        JsonArray a = new JsonArray();
        countries.forEach((c, ls) -> a.add(obj("country", c, "leagues", ls)));
        return a;
    }

    private JsonObject appstart() {
        JsonObject o = appstart.deepCopy();
        Set<String> defaults = new LinkedHashSet<>();
        if (o.has("default_leagues")) for (JsonElement e : o.remove("default_leagues").getAsJsonArray()) defaults.add(e.getAsString());
        o.add("newLeagueKeys", leagueGroups(l -> true));
        o.add("leagueList", obj("data", leagueGroups(l -> true), "default", leagueGroups(l -> defaults.contains(str(l, "key")))));
        JsonArray sources = new JsonArray();
        news.keySet().forEach(sources::add);
        o.add("supportedNewsSources_v2", sources);
        return o;
    }

    private JsonObject matchInfo(JsonObject m) {
        if (m == null) return null;
        JsonObject o = fixture(m), h = teams.get(str(m, "home")), a = teams.get(str(m, "away"));
        boolean started = minute(m) >= 0;
        o.addProperty("localteamshape", shape(h));
        o.addProperty("visitorteamshape", shape(a));
        o.add("localteamshapefixtures", arr(lastFive(h)));
        o.add("visitorteamshapefixtures", arr(lastFive(a)));
        for (JsonObject row : table(str(m, "league"))) {
            if (str(row, "id_gs").equals(str(h, "id_gs"))) o.add("localteamStanding", row);
            if (str(row, "id_gs").equals(str(a, "id_gs"))) o.add("visitorteamStanding", row);
        }
        o.addProperty("coachLocal", str(h, "coach"));
        o.addProperty("coachVisitor", str(a, "coach"));
        if (!meetings(str(h, "id_gs"), str(a, "id_gs")).isEmpty()) o.addProperty("hasH2H", "1");
        JsonObject h2h = h2h(str(h, "id_gs"), str(a, "id_gs"));
        if (h2h != null && o.has("hasH2H")) {
            JsonObject summary = h2h.getAsJsonObject("stats").deepCopy();
            h2h.getAsJsonObject("goals").entrySet().forEach(e -> summary.add(e.getKey(), e.getValue()));
            o.add("h2h", summary);
        }
        if (m.has("odds")) o.add("odds", m.get("odds"));
        JsonArray events = new JsonArray();
        int[] s = new int[2];
        for (JsonObject e : events(m, "events")) {
            JsonObject p = players.get(str(e, "player"));
            if (str(e, "type").equals("goal")) s[str(e, "team").equals(L) ? 0 : 1]++;
            JsonObject ev = obj("type", str(e, "type"), "minute", str(e, "minute"), "team", str(e, "team"), "player", str(p, "name"),
                    "playerId", str(p, "id"), "number", str(p, "number"), "result", s[0] + "-" + s[1]);
            if (e.has("assist")) ev.addProperty("assist", str(players.get(str(e, "assist")), "name"));
            events.add(ev);
        }
        o.addProperty("events", events.toString());
        JsonObject lineup = obj(L, lineup(h, 0, 5), V, lineup(a, 0, 5));
        o.addProperty("lineups", lineup.toString());
        JsonObject subs = obj(L, new JsonArray(), V, new JsonArray());
        for (JsonObject e : events(m, "subs")) {
            JsonObject on = players.get(str(e, "on")), off = players.get(str(e, "off"));
            subs.getAsJsonArray(str(e, "team")).add(obj("on", str(on, "name"), "off", str(off, "name"), "on_id", str(on, "id"), "off_id", str(off, "id"), "minute", str(e, "minute")));
        }
        JsonObject c = obj("teams", lineup, "substitutions", subs, "substitutes", obj(L, lineup(h, 5, 99), V, lineup(a, 5, 99)), "commentaries", ticker(m));
        if (started && m.has("stats")) {
            JsonObject stats = m.getAsJsonObject("stats").deepCopy();
            for (String side : new String[]{L, V}) {
                int yellow = 0, red = 0;
                for (JsonObject e : events(m, "events")) {
                    if (!str(e, "team").equals(side)) continue;
                    if (str(e, "type").equals("yellowcard")) yellow++;
                    if (str(e, "type").equals("redcard") || str(e, "type").equals("yellowred")) red++;
                }
                stats.getAsJsonObject(side).addProperty("yellowcards", "" + yellow);
                stats.getAsJsonObject(side).addProperty("redcards", "" + red);
            }
            c.add("stats", stats);
            o.add("stats", stats);
        }
        // Before kick-off the line-ups are the predicted ones.
        o.add(started ? "commentaries" : "commentaries_predicted", c);
        if (started) o.addProperty("hasLiveTicker", "1");
        return o;
    }

    private JsonArray lineup(JsonObject team, int from, int to) {
        JsonArray a = new JsonArray();
        List<JsonObject> squad = list(team, "squad");
        for (int i = from; i < Math.min(to, squad.size()); i++) {
            JsonObject p = squad.get(i);
            a.add(obj("id", str(p, "id"), "name", str(p, "name"), "number", str(p, "number"), "pos", str(p, "position").replace("A", "F")));
        }
        return a;
    }

    /** Live ticker, newest first. */
    private JsonArray ticker(JsonObject m) {
        List<JsonObject> lines = new ArrayList<>();
        int minute = minute(m);
        if (minute < 0) return new JsonArray();
        String home = str(teams.get(str(m, "home")), "name"), away = str(teams.get(str(m, "away")), "name");
        lines.add(obj("comment", "Kick-off: " + home + " - " + away, "minute", "1'", "isgoal", false, "important", true));
        int[] s = new int[2];
        List<JsonObject> all = new ArrayList<>(events(m, "events"));
        all.addAll(events(m, "subs"));
        all.sort(Comparator.comparingInt(e -> e.get("minute").getAsInt()));
        boolean halfTime = false;
        for (JsonObject e : all) {
            if (!halfTime && e.get("minute").getAsInt() > 45) {
                lines.add(obj("comment", "Half time " + s[0] + "-" + s[1], "minute", "45'", "isgoal", false, "important", true));
                halfTime = true;
            }
            String team = str(e, "team").equals(L) ? home : away, type = str(e, "type"), min = str(e, "minute") + "'";
            String player = str(players.get(str(e, "player")), "name");
            if (e.has("on")) {
                lines.add(obj("comment", "Substitution " + team + ": " + str(players.get(str(e, "on")), "name") + " replaces "
                        + str(players.get(str(e, "off")), "name"), "minute", min, "isgoal", false, "important", false));
            } else if (type.equals("goal")) {
                s[str(e, "team").equals(L) ? 0 : 1]++;
                lines.add(obj("comment", "Goal! " + player + " scores for " + team + ". " + s[0] + "-" + s[1], "minute", min, "isgoal", true, "important", true));
            } else {
                String what = type.equals("pen miss") ? " misses a penalty" : type.equals("yellowcard") ? " is booked" : " is sent off";
                lines.add(obj("comment", player + " (" + team + ")" + what, "minute", min, "isgoal", false, "important", !type.equals("yellowcard")));
            }
        }
        if (!halfTime && minute >= 45) lines.add(obj("comment", "Half time " + s[0] + "-" + s[1], "minute", "45'", "isgoal", false, "important", true));
        if (finished(m)) lines.add(obj("comment", "Full time " + s[0] + "-" + s[1], "minute", "90'", "isgoal", false, "important", true));
        JsonArray a = new JsonArray();
        for (int i = lines.size() - 1; i >= 0; i--) a.add(lines.get(i));
        return a;
    }

    // ---- teams, tables and players

    /** Won, drawn, lost at home, the same away, then goals for and against at home and away. */
    private int[] record(JsonObject team) {
        JsonObject b = team.getAsJsonObject("base");
        int[] r = new int[10];
        String[] keys = {"wh", "dh", "lh", "wa", "da", "la", "gfh", "gah", "gfa", "gaa"};
        for (int i = 0; i < r.length; i++) r[i] = b == null ? 0 : num(b, keys[i]);
        for (JsonObject m : teamMatches(str(team, "id_gs"), this::finished)) {
            int[] s = score(m);
            int away = str(m, "away").equals(str(team, "id_gs")) ? 1 : 0, diff = s[away] - s[1 - away];
            r[away * 3 + (diff > 0 ? 0 : diff == 0 ? 1 : 2)]++;
            r[6 + away * 2] += s[away];
            r[7 + away * 2] += s[1 - away];
        }
        return r;
    }

    private List<JsonObject> table(String league) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : teams.values()) {
            if (!str(t, "league").equals(league)) continue;
            int[] r = record(t);
            int won = r[0] + r[3], drawn = r[1] + r[4], lost = r[2] + r[5], goalsFor = r[6] + r[8], against = r[7] + r[9];
            rows.add(obj("id_gs", str(t, "id_gs"), "id_sw", str(t, "id_sw"), "team", str(t, "name"), "matchPoints", won + drawn + lost,
                    "totalWon", won, "totalDraw", drawn, "totalLost", lost, "totalGoalsFor", goalsFor, "totalGoalsAgainst", against,
                    "goalDifference", goalsFor - against, "points", won * 3 + drawn));
        }
        rows.sort(Comparator.comparingInt((JsonObject x) -> -num(x, "points")).thenComparingInt(x -> -num(x, "goalDifference"))
                .thenComparingInt(x -> -num(x, "totalGoalsFor")).thenComparing(x -> str(x, "team")));
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).addProperty("rank", "" + (i + 1));
            rows.get(i).addProperty("position", "" + (i + 1));
            if (i == 0 || i == rows.size() - 1) {
                rows.get(i).addProperty("color", i == 0 ? "#2E7D32" : "#C62828");
                rows.get(i).addProperty("description", i == 0 ? "Champions League" : "Relegation");
            }
        }
        return rows;
    }

    private String shape(JsonObject team) {
        StringBuilder s = new StringBuilder(str(team, "form"));
        for (JsonObject m : teamMatches(str(team, "id_gs"), this::finished)) {
            int[] sc = score(m);
            int away = str(m, "away").equals(str(team, "id_gs")) ? 1 : 0;
            s.append(sc[away] > sc[1 - away] ? 'W' : sc[away] == sc[1 - away] ? 'D' : 'L');
        }
        return s.substring(Math.max(0, s.length() - 5));
    }

    private List<JsonObject> lastFive(JsonObject team) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject m : teamMatches(str(team, "id_gs"), this::finished)) result.add(0, fixture(m));
        return result.subList(0, Math.min(5, result.size()));
    }

    /** Goals, yellow cards, red cards and appearances: the season before the data set plus its matches. */
    private int[] playerStats(JsonObject p) {
        int[] r = {num(p, "goals"), num(p, "yellowcards"), num(p, "redcards"), num(p, "appearences")};
        String id = str(p, "id");
        int index = list(teams.get(playerTeam.get(id)), "squad").indexOf(p);
        for (JsonObject m : teamMatches(playerTeam.get(id), x -> minute(x) >= 0)) {
            boolean played = index < 5;
            for (JsonObject e : events(m, "subs")) if (str(e, "on").equals(id)) played = true;
            if (played) r[3]++;
            for (JsonObject e : events(m, "events")) {
                if (!str(e, "player").equals(id)) continue;
                String type = str(e, "type");
                if (type.equals("goal")) r[0]++;
                if (type.equals("yellowcard")) r[1]++;
                if (type.equals("redcard") || type.equals("yellowred")) r[2]++;
            }
        }
        return r;
    }

    private JsonObject team(JsonObject t) {
        if (t == null) return null;
        String id = str(t, "id_gs");
        JsonObject o = obj("teamname", str(t, "name"), "id_gs", id, "id_sw", str(t, "id_sw"), "shape", shape(t));
        for (String k : new String[]{"coach", "founded", "country", "venue", "venueid", "venuecity", "venuecapacity", "venuesurface", "url"}) {
            if (t.has(k)) o.add(k, t.get(k));
        }
        JsonArray squad = new JsonArray();
        for (JsonObject p : list(t, "squad")) {
            int[] r = playerStats(p);
            squad.add(obj("id", str(p, "id"), "position", str(p, "position"), "name", str(p, "name"), "number", str(p, "number"),
                    "yellowcards", r[1], "redcards", r[2], "goals", r[0], "appearences", r[3]));
        }
        o.add("squad", squad);
        JsonArray in = new JsonArray(), out = new JsonArray();
        for (JsonObject other : teams.values()) {
            for (JsonObject tr : list(other, "transfers")) {
                JsonObject p = players.get(str(tr, "player")), from = teams.get(str(tr, "from"));
                String date = SHORT_DAY.format(today.plusDays(num(tr, "day")));
                if (other == t) {
                    in.add(obj("name", str(p, "name"), "type", str(tr, "type"), "position", str(p, "position"), "from", str(from, "name"),
                            "teamid", str(from, "id_gs"), "id", str(p, "id"), "date", date));
                } else if (str(tr, "from").equals(id)) {
                    out.add(obj("name", str(p, "name"), "type", str(tr, "type"), "position", str(p, "position"), "to", str(other, "name"),
                            "teamid", str(other, "id_gs"), "id", str(p, "id"), "date", date));
                }
            }
        }
        o.add("transfers", obj("in", in, "out", out));
        o.add("fixtures", fixtures(m -> str(m, "home").equals(id) || str(m, "away").equals(id)));
        JsonObject l = leagues.get(str(t, "league"));
        if (l == null) return o;
        String rank = "";
        for (JsonObject row : table(str(l, "key"))) if (str(row, "id_gs").equals(id)) rank = str(row, "rank");
        String round = "";
        for (JsonObject m : matches) if (str(m, "league").equals(str(l, "key")) && minute(m) >= 0) round = str(m, "week");
        o.add("leagues", arr(List.of(obj("country", str(l, "country"), "league", str(l, "league"), "leagueKey", str(l, "key"), "position", rank, "round", round))));
        int[] r = record(t);
        int[] bins = new int[6];
        for (JsonObject m : teamMatches(id, x -> minute(x) >= 0)) {
            String side = str(m, "home").equals(id) ? L : V;
            for (JsonObject e : events(m, "events")) {
                if (str(e, "type").equals("goal") && str(e, "team").equals(side)) bins[Math.min(5, Math.max(0, (e.get("minute").getAsInt() - 1) / 15))]++;
            }
        }
        JsonArray minutes = new JsonArray();
        for (int i = 0; i < 6; i++) minutes.add(obj("min", MINUTES[i], "count", bins[i]));
        o.add("stats", obj("rank", rank, "winTotal", r[0] + r[3], "winHome", r[0], "winAway", r[3], "drawTotal", r[1] + r[4], "drawHome", r[1], "drawAway", r[4],
                "lostTotal", r[2] + r[5], "lostHome", r[2], "lostAway", r[5], "goalsForTotal", r[6] + r[8], "goalsForHome", r[6], "goalsForAway", r[8],
                "goalsAgainstTotal", r[7] + r[9], "goalsAgainstHome", r[7], "goalsAgainstAway", r[9], "scoringMinutes", minutes));
        return o;
    }

    private List<JsonObject> meetings(String a, String b) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject m : teamMatches(a, this::finished)) if (str(m, "home").equals(b) || str(m, "away").equals(b)) result.add(0, m);
        return result;
    }

    /** Head to head of team a ("localteam") against team b ("visitorteam"); home and away are a's. */
    private JsonObject h2h(String a, String b) {
        if (!teams.containsKey(a) || !teams.containsKey(b)) return null;
        int[][] res = new int[3][6]; // total, home, away x a won, b won, a lost, b lost, a draw, b draw
        int[][] goals = new int[3][4]; // x a scored, a conceded, b scored, b conceded
        JsonArray history = new JsonArray();
        for (JsonObject m : meetings(a, b)) {
            history.add(fixture(m));
            int[] s = score(m);
            int away = str(m, "home").equals(a) ? 0 : 1, ga = s[away], gb = s[1 - away];
            for (int k : new int[]{0, 1 + away}) {
                if (ga != gb) {
                    res[k][ga > gb ? 0 : 1]++;
                    res[k][ga > gb ? 3 : 2]++;
                } else {
                    res[k][4]++;
                    res[k][5]++;
                }
                goals[k][0] += ga;
                goals[k][1] += gb;
                goals[k][2] += gb;
                goals[k][3] += ga;
            }
        }
        JsonObject stats = new JsonObject(), goalStats = new JsonObject();
        String[] scope = {"total_", "home_", "away_"};
        for (int k = 0; k < 3; k++) {
            stats.addProperty(scope[k] + "localteam_won", "" + res[k][0]);
            stats.addProperty(scope[k] + "visitorteam_won", "" + res[k][1]);
            stats.addProperty(scope[k] + "localteam_lost", "" + res[k][2]);
            stats.addProperty(scope[k] + "visitorteam_lost", "" + res[k][3]);
            stats.addProperty(scope[k] + "localteam_draw", "" + res[k][4]);
            stats.addProperty(scope[k] + "visitorteam_draw", "" + res[k][5]);
            goalStats.addProperty(scope[k] + "localteam_scored", "" + goals[k][0]);
            goalStats.addProperty(scope[k] + "localteam_conceded", "" + goals[k][1]);
            goalStats.addProperty(scope[k] + "visitorteam_scored", "" + goals[k][2]);
            goalStats.addProperty(scope[k] + "visitorteam_conceded", "" + goals[k][3]);
        }
        return obj("history_matches", history, "stats", stats, "goals", goalStats);
    }

    private JsonObject player(String id) {
        JsonObject p = players.get(id);
        if (p == null) return null;
        JsonObject t = teams.get(playerTeam.get(id));
        int[] r = playerStats(p);
        LocalDate born = LocalDate.parse(str(p, "birthdate"), DAY);
        return obj("id", id, "name", str(p, "name"), "position", str(p, "position"), "number", str(p, "number"), "team", str(t, "name"),
                "teamid", str(t, "id_gs"), "teamid_sw", str(t, "id_sw"), "nationality", str(p, "nationality"), "birthdate", str(p, "birthdate"),
                "age", ChronoUnit.YEARS.between(born, today), "height", str(p, "height"), "weight", str(p, "weight"),
                "goals", r[0], "yellowcards", r[1], "redcards", r[2], "appearences", r[3]);
    }

    private JsonObject topScorers(JsonObject l) {
        if (l == null) return null;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : players.values()) {
            JsonObject t = teams.get(playerTeam.get(str(p, "id")));
            int goals = playerStats(p)[0];
            if (!str(t, "league").equals(str(l, "key")) || goals == 0) continue;
            rows.add(obj("name", str(p, "name"), "pos", str(p, "position"), "team", str(t, "name"), "team_id_gs", str(t, "id_gs"),
                    "goals", goals, "penalty_goals", "0", "id", str(p, "id")));
        }
        rows.sort(Comparator.comparingInt((JsonObject x) -> -num(x, "goals")).thenComparing(x -> str(x, "name")));
        return obj("tournaments", arr(List.of(obj("tournament", str(l, "league"), "players", arr(rows)))));
    }

    private JsonArray ranking(String year) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : teams.values()) {
            JsonObject r = t.getAsJsonObject("ranking");
            if (r != null && r.has(year)) rows.add(obj("id_gs", str(t, "id_gs"), "id_sw", str(t, "id_sw"), "team", str(t, "name"), "points", num(r, year)));
        }
        if (rows.isEmpty()) return null;
        rows.sort(Comparator.comparingInt((JsonObject x) -> -num(x, "points")));
        for (int i = 0; i < rows.size(); i++) rows.get(i).addProperty("position", "" + (i + 1));
        return arr(rows);
    }

    private JsonObject search(String q) {
        JsonArray result = new JsonArray();
        if (!q.isEmpty()) {
            for (JsonObject l : leagues.values()) {
                if ((str(l, "country") + " " + str(l, "league")).toLowerCase().contains(q)) {
                    result.add(obj("type", "l", "id_gs", str(l, "id"), "name", str(l, "league"), "keygs", str(l, "key"), "countrygs", str(l, "country")));
                }
            }
            for (JsonObject t : teams.values()) {
                if (str(t, "name").toLowerCase().contains(q)) result.add(obj("type", "t", "id_gs", str(t, "id_gs"), "name", str(t, "name"), "country", str(t, "country")));
            }
            for (JsonObject p : players.values()) {
                if (str(p, "name").toLowerCase().contains(q)) {
                    result.add(obj("type", "p", "id_gs", str(p, "id"), "name", str(p, "name"), "team_name", str(teams.get(playerTeam.get(str(p, "id"))), "name"),
                            "country_player", str(p, "nationality")));
                }
            }
        }
        return obj("result", result);
    }

    private JsonObject languagePack(String cc) {
        JsonArray ts = new JsonArray(), ls = new JsonArray();
        for (JsonObject t : teams.values()) {
            JsonObject names = t.getAsJsonObject("names");
            ts.add(obj("i", str(t, "id_gs"), "t", names != null && names.has(cc) ? str(names, cc) : str(t, "name")));
        }
        for (JsonObject l : leagues.values()) ls.add(obj("k", str(l, "key"), "l", str(l, "league"), "c", str(l, "country")));
        return obj("teams", ts, "leagues", ls);
    }

    private JsonObject news(String lang) {
        if (!news.has(lang)) return null;
        JsonObject n = news.getAsJsonObject(lang);
        JsonArray items = new JsonArray();
        for (JsonObject i : list(n, "items")) {
            items.add(obj("image", url() + str(i, "image"), "title", str(i, "title"), "link", str(i, "link"),
                    "ts", Instant.now().getEpochSecond() - num(i, "ago") * 60L));
        }
        return obj("title", str(n, "title"), "source", str(n, "source"), "items", items);
    }

    private JsonArray forum() {
        JsonArray a = new JsonArray();
        for (JsonElement e : forum) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            if (o.has("ago")) o.addProperty("last_message_at", System.currentTimeMillis() - o.remove("ago").getAsLong() * 60000);
            a.add(o);
        }
        return a;
    }

    // ---- votes

    /** The user a vote or request belongs to: a known user by push token, else the token itself. */
    private String userOf(Map<String, String> q) {
        String token = first(q, "regid", "gcmid", "gcm");
        if (token == null) return null;
        for (JsonObject u : list(users, "users")) if (str(u, "gcm").equals(token)) return str(u, "id");
        return token;
    }

    private JsonObject voteCounts(String matchId) {
        int[] n = new int[3];
        for (String[] v : votes) if (v[1].equals(matchId)) n[Integer.parseInt(v[2])]++;
        return obj("home", "" + n[0], "draw", "" + n[2], "away", "" + n[1]);
    }

    private JsonObject vote(Map<String, String> q) {
        String match = q.get("matchid"), side = q.get("side"), user = userOf(q);
        if (findMatch(match) == null || side == null || !side.matches("[012]")) return null;
        if (user != null) votes.removeIf(v -> v[0].equals(user) && v[1].equals(match));
        votes.add(new String[]{user == null ? "" : user, match, side});
        return voteCounts(match);
    }

    /** "0" home win, "1" away win, "2" draw. */
    private String outcome(JsonObject m) {
        int[] s = score(m);
        return s[0] > s[1] ? "0" : s[0] < s[1] ? "1" : "2";
    }

    private List<JsonObject> voters(boolean lastMonth) {
        Map<String, int[]> tally = new LinkedHashMap<>();
        Instant since = Instant.now().minus(30, ChronoUnit.DAYS);
        for (String[] v : votes) {
            JsonObject m = findMatch(v[1]);
            if (v[0].isEmpty() || m == null || !finished(m) || (lastMonth && kickoff(m).isBefore(since))) continue;
            tally.computeIfAbsent(v[0], k -> new int[2])[v[2].equals(outcome(m)) ? 0 : 1]++;
        }
        List<JsonObject> rows = new ArrayList<>();
        tally.forEach((id, t) -> {
            JsonObject u = null;
            for (JsonObject x : list(users, "users")) if (str(x, "id").equals(id)) u = x;
            rows.add(obj("id", id, "hits", t[0], "misses", t[1], "points", t[0] * 3, "ratio", t[1] == 0 ? t[0] : Math.round(t[0] * 100.0 / t[1]) / 100.0,
                    "social_profile_image", u != null ? url() + "/footapi/images/users/" + id + ".png" : "",
                    "social_username", str(u, "social_username"), "language", str(u, "language"), "usercountry", str(u, "usercountry")));
        });
        rows.sort(Comparator.comparingInt((JsonObject x) -> -num(x, "points")).thenComparingInt(x -> num(x, "misses")));
        for (int i = 0; i < rows.size(); i++) rows.get(i).addProperty("rank", "" + (i + 1));
        return rows;
    }

    private JsonObject bravoVik(Map<String, String> q, boolean lastMonth) {
        List<JsonObject> rows = voters(lastMonth);
        JsonObject o = obj("bravoVik", arr(rows), "lastUpdated", new JsonPrimitive(Instant.now().getEpochSecond()));
        String me = userOf(q);
        for (JsonObject r : rows) if (str(r, "id").equals(me)) o.add("userVotes", r);
        return o;
    }

    private JsonObject userVotes(String id) {
        JsonObject user = null;
        for (JsonObject u : list(users, "users")) if (str(u, "id").equals(id)) user = u;
        boolean voted = false;
        JsonArray future = new JsonArray(), results = new JsonArray();
        for (String[] v : votes) {
            if (!v[0].equals(id)) continue;
            voted = true;
            JsonObject m = findMatch(v[1]), f = fixture(m);
            f.addProperty("votedfor", v[2]);
            if (finished(m)) {
                f.addProperty("localscore", score(m)[0]);
                f.addProperty("visitorscore", score(m)[1]);
                results.add(f);
            } else {
                future.add(f);
            }
        }
        if (user == null && !voted) return null;
        String rank = "-";
        for (JsonObject r : voters(false)) if (str(r, "id").equals(id)) rank = str(r, "rank");
        return obj("rank", rank, "userdetails", obj("social_username", str(user, "social_username"), "id", id), "voteFuture", future, "voteResults", results);
    }

    // ---- registration: device and social registration, subscriptions, chat admin status

    private JsonObject registration(String op, Map<String, String> q) {
        String who = first(q, "regid", "gcm", "gcmid", "pid");
        Matcher m = Pattern.compile("(un)?subscribe(match|team|league)").matcher(op);
        if (m.matches()) {
            String kind = m.group(2), value = first(q, kind, kind + "id", kind + "_id", "id", "key");
            Set<String> subs = subscriptions.computeIfAbsent(who, k -> new LinkedHashSet<>());
            if (m.group(1) == null) subs.add(kind + ":" + value); else subs.remove(kind + ":" + value);
            JsonArray a = new JsonArray();
            subs.forEach(a::add);
            return obj("result", "ok", "subscriptions", a);
        }
        switch (op) {
            case "register":
            case "registeruser":
                return obj("result", "ok");
            case "unsubscribeall":
                subscriptions.remove(who);
                return obj("result", "ok");
            case "getAuthenticatedUserInfo":
                boolean admin = false;
                for (JsonElement e : users.getAsJsonArray("chat_admins")) {
                    admin |= e.getAsString().equals(q.get("pid")) || e.getAsString().equals(q.get("maniatoken"));
                }
                return obj("isChatAdmin", new JsonPrimitive(admin ? 1 : 0));
            case "request_admin_status":
                return obj("result", "requested");
            default:
                return null;
        }
    }

    // ---- images: one placeholder per kind

    private byte[] image(String path) throws IOException {
        String kind = path.contains("/teams_gs/") || path.contains("/teams_sw/") ? "team" : path.contains("/flags/") ? "flag"
                : path.contains("/playerimages/") ? "player" : path.contains("/venue/") ? "venue" : "other";
        return Files.readAllBytes(new File(dataDir, "img/" + kind + ".png").toPath());
    }

    // ---- small helpers

    private JsonElement read(String name) throws IOException {
        return JsonParser.parseString(Files.readString(new File(dataDir, name).toPath()));
    }

    private static Map<String, String> params(String s) {
        Map<String, String> q = new HashMap<>();
        if (s == null || s.isBlank()) return q;
        if (s.trim().startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(s).getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonPrimitive()) q.put(e.getKey(), e.getValue().getAsString());
            }
            return q;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String first(Map<String, String> q, String... keys) {
        for (String k : keys) if (q.get(k) != null && !q.get(k).isEmpty()) return q.get(k);
        return null;
    }

    private static Matcher match(String regex, String s) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.matches() ? m : null;
    }

    private static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static int num(JsonObject o, String k) {
        return o != null && o.has(k) ? o.get(k).getAsInt() : 0;
    }

    private static List<JsonObject> list(JsonObject o, String k) {
        List<JsonObject> result = new ArrayList<>();
        if (o != null && o.has(k)) for (JsonElement e : o.getAsJsonArray(k)) result.add(e.getAsJsonObject());
        return result;
    }

    private static JsonArray arr(Collection<? extends JsonElement> c) {
        JsonArray a = new JsonArray();
        c.forEach(a::add);
        return a;
    }

    /** Builds an object from key, value pairs: JSON elements and booleans as they are, anything else as a string. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement e) o.add((String) kv[i], e);
            else if (v instanceof Boolean b) o.addProperty((String) kv[i], b);
            else if (v != null) o.addProperty((String) kv[i], v.toString());
        }
        return o;
    }
}

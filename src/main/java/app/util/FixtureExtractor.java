/*
 * Reads a JSON array of fixtures from a Gson JsonReader into a Standings object and picks the row
 * a list should open on. parseFixtures loops over the array and hands each element to
 * parseFixture, which maps known keys onto a Fixture and skips the rest. Each fixture then gets a
 * local date and a uniqueId built from hash codes. The first fixture dated today, or failing that
 * the first one still in the future, sets matches.index. If none qualifies, the index falls back
 * to the last row.
 */
package app.util;

import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.fixtures.Fixture;
import app.fixtures.Standings;
import com.google.gson.stream.JsonReader;

public abstract class FixtureExtractor {

    private static String logTag = "FixtureUtil";

    /**
     * Never throws: any exception ends the parse, is logged, and the rows read so far are
     * returned. An exception from parseFixture (a non-numeric "hi", or a wrong token type for
     * "aggregateWinner", "localteamrc" or "visitorteamrc") aborts the whole list, not just that
     * fixture. Because the fallback near the end sits inside the try, a partial result may also
     * leave index unset.
     */
    public static Standings parseFixtures(JsonReader jsonReader) {

        Standings matches = new Standings();

        try {

            Calendar cal = Calendar.getInstance();

            // position counts rows added so far, so it equals the index the next fixture will get
            // in matches.rows.
            int position = 0;
            boolean found = false;

            // Today's date in the device's default locale and time zone, in the same
            // day/month/year form as the feed's date field, so a plain string equality can find
            // today's fixtures.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            String currentDateString = sdf.format(cal.getTime());

            jsonReader.beginArray();

            while (jsonReader.hasNext()) {

                Fixture fixture = FixtureExtractor.parseFixture(jsonReader);

                // Must run before uniqueId is built, since every branch below hashes localDate.
                fixture.localDate = MatchUtil.formatLocalDate(fixture.date, fixture.time);

                // uniqueId is localDate's hash plus the hash of the first grouping field present,
                // checked in the order week, stageName, stageRound. Int addition wraps on overflow
                // rather than failing.
                if (fixture.week != null) {
                    fixture.uniqueId = fixture.localDate.hashCode() + fixture.week.hashCode();
                } else if (fixture.stageName != null) {
                    fixture.uniqueId = fixture.localDate.hashCode() + fixture.stageName.hashCode();
                } else if (fixture.stageRound != null) {
                    fixture.uniqueId = fixture.localDate.hashCode() + fixture.stageRound.hashCode();
                } else {
                    fixture.uniqueId = fixture.localDate.hashCode();
                }

                // This try wraps only the index choice, so a date that cannot be parsed is logged
                // and the fixture is still added below.
                try {
                    // found makes only the first match count. A fixture dated today wins by string
                    // equality. Otherwise the first fixture whose parsed date lies after the
                    // current time is chosen.
                    if (!found && currentDateString.equals(fixture.date)) {
                        matches.index = position;
                        found = true;
                    } else if (!found && System.currentTimeMillis() < MatchUtil.parseShortDateMillis(fixture.date)) {
                        matches.index = position;
                        found = true;
                    }
                } catch (Exception e) {
                    Log.e("app", "error fixture collectioin" + e.getMessage());
                }
                matches.rows.add(fixture);
                position++;
            }

            jsonReader.endArray();

            // Reached only when the whole array parsed and no fixture matched, for example five
            // fixtures all in the past give index 4. An empty array gives 0 - 1 = -1.
            if (matches.index == -1) {
                matches.index = position - 1;
            }

        } catch (Exception e) {
            Log.e(logTag, "error extract fixtures " + e.getMessage());
            e.printStackTrace();
        }

        return matches;
    }

    /**
     * Consumes exactly one JSON object from the reader and leaves it positioned after that object,
     * which the array loop above depends on.
     */
    private static Fixture parseFixture(JsonReader jsonFixtureReader) throws IOException {

        Fixture fixture = new Fixture();

        jsonFixtureReader.beginObject();
        while (jsonFixtureReader.hasNext()) {
            String key = jsonFixtureReader.nextName();

            if (key.equals("id")) {
                fixture.id = jsonFixtureReader.nextString();
            } else if (key.equals("localteam")) {
                fixture.localTeam = jsonFixtureReader.nextString();
            } else if (key.equals("visitorteam")) {
                fixture.visitorTeam = jsonFixtureReader.nextString();
            } else if (key.equals("gs_localteamid")) {
                fixture.gsLocalTeamId = jsonFixtureReader.nextString();
            } else if (key.equals("gs_visitorteamid")) {
                fixture.gsVisitorTeamId = jsonFixtureReader.nextString();
            } else if (key.equals("localteamid")) {
                fixture.localTeamId = jsonFixtureReader.nextString();
            } else if (key.equals("visitorteamid")) {
                fixture.visitorTeamId = jsonFixtureReader.nextString();
            } else if (key.equals("visitorteamid")) {
                fixture.visitorTeamId = jsonFixtureReader.nextString();
            } else if (key.equals("leagueid")) {
                fixture.leagueId = jsonFixtureReader.nextString();
            } else if (key.equals("filegroup")) {
                fixture.fileGroup = jsonFixtureReader.nextString();
            } else if (key.equals("aggregateScore")) {
                fixture.aggregateScore = jsonFixtureReader.nextString();
            } else if (key.equals("aggregateWinner")) {
                fixture.aggregateWinner = jsonFixtureReader.nextInt();
            } else if (key.equals("penaltyLocalTeam")) {
                fixture.penaltyLocalTeam = jsonFixtureReader.nextString();
            } else if (key.equals("penaltyVisitorTeam")) {
                fixture.penaltyVisitorTeam = jsonFixtureReader.nextString();
            } else if (key.equals("status")) {
                fixture.status = jsonFixtureReader.nextString();
            } else if (key.equals("scoretime")) {
                fixture.scoreTime = jsonFixtureReader.nextString();
            } else if (key.equals("time")) {
                fixture.time = jsonFixtureReader.nextString();
            } else if (key.equals("date")) {
                fixture.date = jsonFixtureReader.nextString();
            } else if (key.equals("week")) {
                fixture.week = jsonFixtureReader.nextString();
            } else if (key.equals("stageName")) {
                fixture.stageName = jsonFixtureReader.nextString();
            } else if (key.equals("stageRound")) {
                fixture.stageRound = jsonFixtureReader.nextString();
            } else if (key.equals("stageId")) {
                fixture.stageId = jsonFixtureReader.nextString();
            } else if (key.equals("localteamrc")) {
                fixture.localTeamRedCards = jsonFixtureReader.nextBoolean();
            } else if (key.equals("visitorteamrc")) {
                fixture.visitorTeamRedCards = jsonFixtureReader.nextBoolean();
            } else if (key.equals("hi")) {
                // "hi" arrives as a string and is parsed to an int. A value of 0 is stored as -1,
                // so 0 never appears as a sortIndex.
                fixture.sortIndex = Integer.parseInt(jsonFixtureReader.nextString());
                if (fixture.sortIndex == 0) {
                    fixture.sortIndex = -1;
                }
            } else {
                // Unknown keys must be skipped, not ignored, or the next nextName call would land
                // on a value instead of a name.
                jsonFixtureReader.skipValue();
            }
        }
        jsonFixtureReader.endObject();

        // A fixture without a status gets "x", so status is never null after parsing.
        if (fixture.status == null) {
            fixture.status = "x";
        }
        // time falls back to scoretime only when the feed gave no time at all. That time is what
        // formatLocalDate receives in the caller.
        if (fixture.time == null && fixture.scoreTime != null) {
            fixture.time = fixture.scoreTime;
        }

        return fixture;
    }



}

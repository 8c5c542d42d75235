/*
 * Tests the Moshi adapters that turn release JSON into Boxset and LatestRelease objects, and the
 * header the API client sends. The release helper builds one entry, and the parsing tests read
 * arrays of such entries through an adapter registered on a fresh Moshi builder. The last test
 * points the API client at a local HTTP server by changing a system property and clearing its
 * cached singleton through reflection, then restores both.
 */
package com.vallavex.big_finish.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.sun.net.httpserver.HttpServer;
import com.vallavex.big_finish.model.Bonus;
import com.vallavex.big_finish.model.Boxset;
import com.vallavex.big_finish.model.LatestRelease;
import com.vallavex.big_finish.rest.adapters.LatestReleaseAdapter;
import com.vallavex.big_finish.rest.adapters.ReleasesResponseAdapter;
import com.vallavex.big_finish.rest.responses.ReleasesResponse;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import org.junit.Test;

public class ReleasesResponseAdapterTest {

    /**
     * audiobookFile is pasted in as raw JSON, so callers pass null or a string with its quotes.
     * The Release object also carries an extra unknown key, and the bonus item links back to the
     * same id.
     */
    private static String release(int id, String audiobookFile) {
        return "{\"Release\":{\"id\":" + id + ",\"name\":\"Release " + id + "\",\"release_date\":\"2020-01-02\",\"unknown\":1},"
                + "\"RangeInformation\":[{\"id\":3,\"name\":\"Range\"}],"
                + "\"ReleaseDownload\":{\"id\":\"d" + id + "\",\"filesize\":100,\"audiobook_file\":" + audiobookFile + "},"
                + "\"CustomerReleaseDownloadAccess\":{\"granted\":\"2021-05-06 07:08:09\"},"
                + "\"ReleaseSupplementaryMedia\":[{\"id\":9,\"name\":\"Extra\",\"description\":\"About\",\"releases_id\":" + id + "}],"
                + "\"Collections\":[4,5],"
                + "\"Contributors\":[{\"Label\":\"Writer\",\"Values\":[\"A\",\"B\"]}]}";
    }

    @Test
    public void readsReleasesIntoBoxsetsWithDatesAndBonusItemsKeepingTheM4bEntryAndDroppingThoseWithoutId() throws Exception {
        // Four entries: id 1 without an m4b file, id 1 again with one, id 2 without, and one with
        // no id. So two boxsets are expected, and the id 1 pair must come out as one boxset that
        // reports m4b.
        String json = "[" + release(1, "null") + "," + release(1, "\"a.m4b\"") + "," + release(2, "null")
                + ",{\"Release\":{\"name\":\"No id\"}}]";
        ReleasesResponse response = new Moshi.Builder().add(new ReleasesResponseAdapter()).build()
                .adapter(ReleasesResponse.class).fromJson(json);

        assertEquals(2, response.getBoxsets().size());
        Boxset first = response.getBoxsets().stream().filter(b -> b.getPersistentId() == 1).findFirst().get();
        assertEquals("Release 1", first.getTitle());
        assertEquals(true, first.getIsAvailableAsM4b());
        assertEquals("d1", first.getDownloadId());
        assertEquals(Collections.singleton(3), first.getRangeIds());
        assertEquals(2, first.getCollectionIds().size());
        Bonus bonus = first.getBonusItems().get(0);
        // List.equals compares element by element, so the ids must box to Integer; a Long id of 9
        // would not equal the int literal 9.
        assertEquals(List.of(9, "Extra", "About", 1), List.of(bonus.getPersistentId(), bonus.getTitle(), bonus.getDescription(), bonus.getBoxsetLinkedId()));
        // SimpleDateFormat parses in the JVM's default time zone, so the adapter's dates must be
        // read in that same zone to be equal.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2021-05-06 07:08:09"), first.getPurchaseDate());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2020-01-02"), first.getReleaseDate());
        assertEquals("B", first.getContributors().get(0).getValues().get(1));
        assertFalse(response.getBoxsets().stream().anyMatch(b -> b.getPersistentId() == 2 && b.getIsAvailableAsM4b()));
    }

    @Test
    public void aContributorsOtherFieldsAreSkipped() throws Exception {
        // Puts an "id":7 key before Label in the only contributor object, which the adapter has to
        // pass over while still reading Values.
        String json = "[" + release(1, "null").replace("{\"Label\"", "{\"id\":7,\"Label\"") + "]";
        ReleasesResponse response = new Moshi.Builder().add(new ReleasesResponseAdapter()).build()
                .adapter(ReleasesResponse.class).fromJson(json);

        assertEquals(List.of("A", "B"), response.getBoxsets().iterator().next().getContributors().get(0).getValues());
    }

    @Test
    public void datesReadRightWhileResponsesAreParsedAtOnce() throws Exception {
        JsonAdapter<LatestRelease> latest = new Moshi.Builder().add(new LatestReleaseAdapter()).build().adapter(LatestRelease.class);
        JsonAdapter<ReleasesResponse> releases = new Moshi.Builder().add(new ReleasesResponseAdapter()).build().adapter(ReleasesResponse.class);
        ExecutorService threads = Executors.newFixedThreadPool(4);
        List<Future<Boolean>> reads = new ArrayList<>();
        for (int i = 0; i < 2000; i++) {
            // Dates span years 2000 to 2024, months 01 to 09 and days 10 to 19; for i = 37 this
            // gives 2012-02-17.
            String date = (2000 + i % 25) + "-0" + (1 + i % 9) + "-1" + (i % 10);
            // Each task compares both adapters' results with its own fresh SimpleDateFormat, so a
            // date read wrongly while several threads parse at once, as a shared unsynchronized
            // SimpleDateFormat can do, fails the test.
            reads.add(threads.submit(() -> new SimpleDateFormat("yyyy-MM-dd").parse(date).equals(
                    latest.fromJson("{\"Release\":{\"id\":1,\"release_date\":\"" + date + "\"}}").getReleaseDate())
                    && new SimpleDateFormat("yyyy-MM-dd").parse(date).equals(releases.fromJson(
                    "[" + release(1, "null").replace("2020-01-02", date) + "]").getBoxsets().iterator().next().getReleaseDate())));
        }
        threads.shutdown();
        // get waits for each task and rethrows any exception it raised, which fails the test.
        for (Future<Boolean> read : reads) assertTrue(read.get());
    }

    @Test
    public void requestsCarryTheClientsAuthorizationHeader() throws Exception {
        List<String> received = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            received.add(x.getRequestHeaders().getFirst("Authorization"));
            x.sendResponseHeaders(200, 2);
            x.getResponseBody().write("[]".getBytes());
            x.close();
        });
        server.start();
        String host = System.getProperty("content.host");
        Field instance = ApiClient.class.getDeclaredField("instance"), header = ApiClient.class.getDeclaredField("AUTH_HEADER");
        instance.setAccessible(true);
        header.setAccessible(true);
        // Saves the current singleton so the finally block can put it back for other tests.
        Object kept = instance.get(null);
        try {
            System.setProperty("content.host", "http://127.0.0.1:" + server.getAddress().getPort());
            // With the cached instance cleared, the next getInstance builds a new client, which is
            // expected to use the content.host just set.
            instance.set(null, null);
            ApiClient.getInstance().getContentService().getCollections().execute();
            ApiClient.getInstance().getContentService().getLatestReleases().execute();
            // Exactly two requests must arrive, each carrying the same value as the static
            // AUTH_HEADER.
            assertEquals(Collections.nCopies(2, header.get(null)), received);
        } finally {
            instance.set(null, kept);
            // System.setProperty throws on a null value, so a property that was unset before is
            // cleared instead.
            if (host == null) System.clearProperty("content.host"); else System.setProperty("content.host", host);
            server.stop(0);
        }
    }
}

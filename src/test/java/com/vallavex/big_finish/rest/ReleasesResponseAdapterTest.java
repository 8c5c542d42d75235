package com.vallavex.big_finish.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.squareup.moshi.Moshi;
import com.vallavex.big_finish.model.Bonus;
import com.vallavex.big_finish.model.Boxset;
import com.vallavex.big_finish.rest.adapters.ReleasesResponseAdapter;
import com.vallavex.big_finish.rest.responses.ReleasesResponse;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

public class ReleasesResponseAdapterTest {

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
        assertEquals(List.of(9, "Extra", "About", 1), List.of(bonus.getPersistentId(), bonus.getTitle(), bonus.getDescription(), bonus.getBoxsetLinkedId()));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2021-05-06 07:08:09"), first.getPurchaseDate());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2020-01-02"), first.getReleaseDate());
        assertEquals("B", first.getContributors().get(0).getValues().get(1));
        assertFalse(response.getBoxsets().stream().anyMatch(b -> b.getPersistentId() == 2 && b.getIsAvailableAsM4b()));
    }
}

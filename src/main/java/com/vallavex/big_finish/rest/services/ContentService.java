package com.vallavex.big_finish.rest.services;

import com.vallavex.big_finish.model.Collection;
import com.vallavex.big_finish.model.LatestRelease;
import com.vallavex.big_finish.model.Vortex;
import com.vallavex.big_finish.rest.responses.DownloadPropertiesResponse;
import com.vallavex.big_finish.rest.responses.Ranges;
import com.vallavex.big_finish.rest.responses.ReleasesResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Interface that wraps content service API calls.
 */
public interface ContentService {

    /**
     * Get Big Finish collections.
     *
     * @return Big Finish collections.
     */
    @GET("/apiv3/collections.json")
    Call<List<Collection>> getCollections();

    /**
     * Get Big Finish whats new vortexes.
     *
     * @return Big Finish vortexes.
     */
    @GET("/apiv3/vortexes.json")
    Call<List<Vortex>> getVortexes();

    /**
     * Get the what's new sections of the app.
     *
     * @return Big Finish latest releases.
     */
    @GET("/apiv3/whatsNew.json")
    Call<List<LatestRelease>> getLatestReleases();

    /**
     * Get all releases.
     *
     * @return Boxsets.
     */
    @GET("/apiv3/releases.json")
    Call<ReleasesResponse> getReleases(@Query("token") String token);

    /**
     * Get all releases from a given date.
     *
     * @return Boxsets.
     */
    @GET("/apiv3/releases/{date}.json")
    Call<ReleasesResponse> getReleasesFromDate(@Path("date") String date, @Query("token") String token);

    /**
     * Get Big Finish ranges.
     *
     * @return Big Finish entertainment ranges.
     */
    @GET("/apiv3/ranges.json")
    Call<Ranges> getRanges();

    /**
     * Get the properties necessary to download play content for a given boxset.
     *
     * @param mediaId The media id of the boxset being downloaded.
     * @return The properties necessary to download play content for a given
     * boxset.
     */
    @GET("/apiv3/download/{id}.json")
    Call<DownloadPropertiesResponse> getDownloadProperties(@Path("id") String mediaId, @Query("token") String token);

    /**
     * Get the properties necessary to download supplemental content for a given
     * collection.
     *
     * @param collectionId The media id of the collection being downloaded.
     * @return The properties necessary to download supplemental content for a given
     * collection.
     */
    @GET("/apiv3/downloadsm/{id}.json")
    Call<DownloadPropertiesResponse> getSupplementalDownloadProperties(@Path("id") int collectionId, @Query("token") String token);

    /**
     * Get the properties necessary to download an audiobook play content for a
     * given boxset.
     *
     * @param mediaId The media id of the boxset being downloaded.
     * @return The properties necessary to download play content for a given
     * boxset.
     */
    @GET("/apiv3/downloadab/{id}.json")
    Call<DownloadPropertiesResponse> getAudioBookDownloadProperties(@Path("id") String mediaId, @Query("token") String token);
}

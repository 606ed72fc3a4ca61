/*
 * Describes the backend's endpoints for Retrofit. Each method is a GET relative to the client's
 * base URL: @Path arguments fill the path segments, and the other arguments become query
 * parameters. Every call returns a raw ResponseBody, so callers execute the call and parse the
 * JSON themselves, as MeetingViewModel does with Gson for split results.
 */
package de.cyverix.app.common;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/** The backend's REST calls; every answer is read as a raw body and parsed by the caller. */
public interface ApiClient {
    @GET("meetings/{meetingId}/events/{eventKey}/agegroups")
    Call<ResponseBody> getEventAgeGroups(@Path("meetingId") String meetingId, @Path("eventKey") String eventKey, @Query("lang") String lang);

    @GET("meetings/{meetingId}/events/{eventKey}/splits")
    Call<ResponseBody> getEventSplits(@Path("meetingId") String meetingId, @Path("eventKey") String eventKey, @Query("sex") String sex,
                                      @Query("agegroup") String ageGroupKey, @Query("lang") String lang);

    @GET("meetings/{meetingId}/leaders")
    Call<ResponseBody> getLeader(@Path("meetingId") String meetingId, @Query("event") String eventKey, @Query("split") String splitKey,
                                 @Query("sex") String sex, @Query("agegroup") String ageGroupKey, @Query("offset") int offset,
                                 @Query("limit") int limit, @Query("lang") String lang);

    /**
     * Takes a full URL, or one relative to the base URL, for links that come from earlier answers.
     */
    @GET
    Call<ResponseBody> getResponse(@Url String url);

    @GET("recordlocators/{id}")
    Call<ResponseBody> getRecordLocator(@Path("id") String recordLocatorId);

    @GET("meetings/{meetingId}/participants/{participantId}/splitresult")
    Call<ResponseBody> getSplitResult(@Path("meetingId") String meetingId, @Path("participantId") String participantId, @Query("lang") String lang);

    @GET("meetings/{meetingId}/participants/{participantId}/geopositions")
    Call<ResponseBody> getGeoPositions(@Path("meetingId") String meetingId, @Path("participantId") String participantId);
}

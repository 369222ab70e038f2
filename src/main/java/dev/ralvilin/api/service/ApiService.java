/*
 * Declares the app's HTTP API as a Retrofit interface, where each method is a POST and returns a
 * Call that sends nothing until it is executed or enqueued. Most methods send form-encoded fields,
 * while uploadPacJobPhoto and uploadPacJobSignature send multipart bodies of RequestBody parts
 * plus one file part. Replies are decoded into the BaseResponse family: ObjectResponse for single
 * values, ListResponse for arrays, and PacJobList or AssetList for typed lists. Most paths under
 * mobile/ are built from API_PREFIX_MOBILE.
 */
package dev.ralvilin.api.service;

import dev.ralvilin.api.model.customresponse.AssetList;
import dev.ralvilin.api.model.customresponse.PacJobList;
import dev.ralvilin.api.model.response.ListResponse;
import dev.ralvilin.api.model.response.ObjectResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface ApiService {

    /**
     * Interface fields are implicitly public static final, and because this one is a compile-time
     * constant it can be concatenated inside annotation values. For example, API_PREFIX_MOBILE +
     * "pacjob/getPacJobList" becomes "mobile/pacjob/getPacJobList". Changing it moves every
     * endpoint that uses it, but not getCurrentLocationByObject or getCurrentAddress, which spell
     * "mobile/" out literally.
     */
    String API_PREFIX_MOBILE = "mobile/";

    // login( username, password, locale )
    @POST("authen/login")
    @FormUrlEncoded
    Call<ObjectResponse> login(
            @Field("username") String username,
            @Field("password") String password,
            @Field("locale") String locale
    );

    // saveFireBaseToken( device_id, firebase_token )
    @POST(API_PREFIX_MOBILE + "firebase/saveToken")
    @FormUrlEncoded
    Call<ObjectResponse> saveFireBaseToken(
            @Field("device_id") String deviceId,
            @Field("firebase_token") String fireBaseToken
    );

    // getPacJobList( filter_name, filter_status, receive_date_from, receive_date_to, shipping_date_from, shipping_date_to, now_page )
    @POST(API_PREFIX_MOBILE + "pacjob/getPacJobList")
    @FormUrlEncoded
    Call<PacJobList> getPacJobList(
            @Field("filter_name") String keyword,
            @Field("filter_status") String status,
            @Field("receive_date_from") String receiveStartDate,
            @Field("receive_date_to") String receiveEndDate,
            @Field("shipping_date_from") String shippingStartDate,
            @Field("shipping_date_to") String shippingEndDate,
            @Field("now_page") int page
    );

    // getSignaturePathByZoneId( pac_id, zone_id )
    @POST(API_PREFIX_MOBILE + "pacjob/signature/getSignaturePath")
    @FormUrlEncoded
    Call<ObjectResponse> getSignaturePathByZoneId(
            @Field("pac_id") int pacId,
            @Field("zone_id") int zoneId
    );

    // getSignaturePath( pac_id, type )
    @POST(API_PREFIX_MOBILE + "pacjob/signature/getSignaturePath")
    @FormUrlEncoded
    Call<ObjectResponse> getSignaturePath(
            @Field("pac_id") int pacId,
            @Field("type") String type
    );

    // uploadPacJobPhoto( pac_id, zone_id, photo_type, photo )
    @Multipart
    @POST(API_PREFIX_MOBILE + "pacjob/uploadPacJobPhoto")
    Call<ObjectResponse> uploadPacJobPhoto(
            @Part("pac_id") RequestBody paCJobId,
            @Part("zone_id") RequestBody zoneId,
            @Part("photo_type") RequestBody photoType,
            @Part MultipartBody.Part photo
    );

    // uploadPacJobSignature( pac_id, zone_id, type, signature )
    @Multipart
    @POST(API_PREFIX_MOBILE + "pacjob/uploadPacJobSignature")
    Call<ObjectResponse> uploadPacJobSignature(
            @Part("pac_id") RequestBody paCJobId,
            @Part("zone_id") RequestBody zoneId,
            @Part("type") RequestBody type,
            @Part MultipartBody.Part signature
    );

    // getAssetList()
    @POST("map/getAssetList")
    Call<AssetList> getAssetList();

    // getObjectList( now_page, filter_name, asset )
    @POST("map/getObjectList")
    @FormUrlEncoded
    Call<ListResponse> getObjectList(
            @Field("now_page") int page,
            @Field("filter_name") String filterName,
            @Field("asset") Integer assetId
    );

    // getHistory( imei, startDate, startTime, endDate, endTime )
    @POST("map/getHistory")
    @FormUrlEncoded
    Call<ObjectResponse> getObjectHistory(
            @Field("imei") String imei,
            @Field("startDate") String startDate,
            @Field("startTime") String startTime,
            @Field("endDate") String endDate,
            @Field("endTime") String endTime
    );

    // getPacJobDetailById( pac_id )
    @POST(API_PREFIX_MOBILE + "pacjob/getPacJobDetailById")
    @FormUrlEncoded
    Call<ObjectResponse> getPacJobDetail(
            @Field("pac_id") int pacId
    );

    // deletePacJobPhoto( pac_id, att_id )
    @POST(API_PREFIX_MOBILE + "pacjob/deletePacJobPhoto")
    @FormUrlEncoded
    Call<ObjectResponse> deletePacJobPhoto(
            @Field("pac_id") int pacId,
            @Field("att_id") int attId
    );

    // getVehicleStatusList()
    @POST(API_PREFIX_MOBILE + "common/getVehicleStatusList")
    Call<ListResponse> getVehicleStatusList();

    // getCurrentLocationByObject( object_id )
    @POST("mobile/pacjob/getCurrentLocationByObject")
    @FormUrlEncoded
    Call<ObjectResponse> getCurrentLocationByObject(
            @Field("object_id") int objectId
    );

    // getCurrentAddress( latlng )
    @POST("mobile/address/getCurrentAddress")
    @FormUrlEncoded
    Call<ObjectResponse> getCurrentAddress(
            @Field("latlng") String latlng
    );

    // checkoutJob( id )
    @POST(API_PREFIX_MOBILE + "pacjob/saveCheckOutJob")
    @FormUrlEncoded
    Call<ObjectResponse> checkoutJob(
            @Field("id") int pac_id
    );

    // saveMileageAndCheckOutJob( id, mileage, location )
    @POST(API_PREFIX_MOBILE + "pacjob/saveMileageAndCheckOutJob")
    @FormUrlEncoded
    Call<ObjectResponse> saveMileageAndCheckOutJob(
            @Field("id") int pac_id,
            @Field("mileage") int mileage,
            @Field("location") String location
    );

    // sendLocationForNotificationZoneByJob( object_id, object_type, location )
    @POST(API_PREFIX_MOBILE + "pacjob/notificationZoneByJob")
    @FormUrlEncoded
    Call<ObjectResponse> sendLocationForNotificationZoneByJob(
            @Field("object_id") int objectId,
            @Field("object_type") int objectType,
            @Field("location") String location
    );

    // getRealTimeData( now_page, filter_name, asset, filter_status, id_list )
    @POST("map/getRealTimeDataMobile")
    @FormUrlEncoded
    Call<ListResponse> getRealTimeData(
            @Field("now_page") int page,
            @Field("filter_name") String filterName,
            @Field("asset") Integer assetId,
            @Field("filter_status") String vehicleStatus,
            @Field("id_list") String imeiLists
    );

    // getObjectExpireData( imei_list )
    @POST("map/getObjectExpireData")
    @FormUrlEncoded
    Call<ListResponse> getVehicleExpireList(
            @Field("imei_list") String imeiList
    );

    // getLastPark( imei, parkType )
    @POST("map/getLastPark")
    @FormUrlEncoded
    Call<ObjectResponse> getLastPark(
            @Field("imei") String imei,
            @Field("parkType") String parkType
    );

    /**
     * Posts the same fields to the same endpoint as getLastPark, but decodes the reply as
     * ListResponse, so the caller chooses it when "data" is expected to be an array. Gson cannot
     * read a JSON object into the List field, so decoding fails when the server returns a single
     * value there, and the failure is reported through the Call.
     */
    @POST("map/getLastPark")
    @FormUrlEncoded
    Call<ListResponse> getLastParkList(
            @Field("imei") String imei,
            @Field("parkType") String parkType
    );

    // getGeoCodeFromGoogle(latlng)
    @POST("service/google/getGeoCode")
    @FormUrlEncoded
    Call<ObjectResponse> getGeoCodeFromGoogle(
            @Field("latlng") String latlng
    );

    // getGeoCodeFromEsri(latlng)
    @POST("service/esri/getGeoCode")
    @FormUrlEncoded
    Call<ObjectResponse> getGeoCodeFromEsri(
            @Field("latlng") String latlng
    );

    // getViewJob( ref, route )
    @POST("transport/getViewJob")
    @FormUrlEncoded
    Call<ObjectResponse> getViewJob(
            @Field("ref") int pacId,
            @Field("route") int route
    );

    // getPacJobDoc( form, ref, type, is_include_path )
    @POST("transport/jobCard/{form}")
    @FormUrlEncoded
    Call<ObjectResponse> getPacJobDoc(
            @Path(value = "form", encoded = true) String urlForm,
            @Field("ref") int pacId,
            @Field("type") String docType,
            @Field("is_include_path") Boolean includePath
    );

    // checkInBreakPoint( direction_id, direction_list_order, check_in_point )
    @POST(API_PREFIX_MOBILE + "pacjob/checkInBreakPoint")
    @FormUrlEncoded
    Call<ObjectResponse> checkInBreakPoint(
            @Field("direction_id") int directionId,
            @Field("direction_list_order") int directionListOrder,
            @Field("check_in_point") String checkInPoint
    );

    // deleteFireBaseToken( device_id )
    @POST(API_PREFIX_MOBILE + "firebase/deleteToken")
    @FormUrlEncoded
    Call<ObjectResponse> deleteFireBaseToken(
            @Field("device_id") String deviceID
    );
}

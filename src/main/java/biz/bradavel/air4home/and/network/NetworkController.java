/*
 * Wraps a remote REST service behind one lazily built Retrofit client. Each public method fills a
 * request object, adds a Basic Authorization header, enqueues the call and reports the outcome to
 * a listener from callbacks run on the main looper. The header is built either from the signed-in
 * user held in UserSession or, for register, recoverPIN, savePIN, resetPassword and remoteCopied,
 * from a fixed default account. Login and register store a new CloudUser in UserSession, and
 * changePassword and changeUsername update it; most other calls read that user to build their
 * header, so one of the first two must succeed before those calls can authenticate. Replies are
 * parsed into the ResponseData envelope, and share lists are turned into CloudShare objects with
 * parsed expiration dates.
 */
package biz.bradavel.air4home.and.network;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import biz.bradavel.air4home.and.BradavelApp;
import biz.bradavel.air4home.and.helper.AppInfo;
import biz.bradavel.air4home.and.helper.TopicSubscriber;
import biz.bradavel.air4home.and.helper.UserSession;
import biz.bradavel.air4home.and.model.CloudShare;
import biz.bradavel.air4home.and.model.CloudUser;

import com.neovisionaries.i18n.CountryCode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import json.GsonConverterFactory;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import logging.Logger;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.joda.time.DateTime;

import util.HexUtil;

public class NetworkController {

    /**
     * The trailing slash is required: Retrofit rejects a base URL without one, and each relative
     * path in BradavelAPI, e.g. "login", is appended after "Air4Home/".
     */
    protected static final String BASE_URL = System.getProperty("bradavel.api.url", "https://www.webservice.example/Air4Home/");
    /**
     * Created on the first call to get() and returned by every later call.
     */
    protected static NetworkController mInstance;

    /**
     * Built on first use by getClient(). Request methods go through getClient() rather than
     * reading this field, so the lazy build always happens first.
     */
    protected Retrofit retrofit;

    /**
     * Returns the shared controller and creates it on the first call, so every caller reuses the
     * one Retrofit client that getClient() builds.
     */
    public static NetworkController get() {
        if (mInstance == null) {
            mInstance = new NetworkController();
        }
        return mInstance;
    }

    /**
     * On first call, builds the client from BASE_URL with a Gson converter and a main-looper
     * callback executor, so every onResponse and onFailure below runs on the UI thread and
     * listeners may touch views directly. No OkHttpClient is supplied, so Retrofit creates its
     * default one, with no interceptors added here.
     */
    public Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks on the main thread, as Retrofit does where it detects Android.
                    .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }

    /**
     * Callback for requests whose reply carries no data that is read. onSuccess means an HTTP 2xx
     * status. onError covers a non-2xx status, a transport failure, or an exception while building
     * the call.
     */
    public interface OnNetworkListener {
        void onSuccess();

        void onError();
    }

    /**
     * recoverPIN calls onSuccess on a 2xx status and onPinNotSaved on any other status. It calls
     * onError only when the request could not be sent or completed, so a refusal by the server can
     * be told apart from a connection problem.
     */
    public interface OnNetworkRecoverPINListener {
        void onSuccess();

        void onError();

        void onPinNotSaved();
    }

    /**
     * Carries a typed result. Each Boolean method here reports a rejected request as
     * onSuccess(false) and uses onError for transport or setup failures. The list, share-id and
     * registerByAdmin methods call onError in both cases.
     */
    public interface OnResultNetworkListener<T> {
        void onSuccess(T data);

        void onError();
    }

    /**
     * Builds the header for the user currently stored in UserSession. If getUser() returns null,
     * the getUsername() call throws; every caller invokes this inside its outer try, so that
     * becomes onError.
     */
    protected String getBasicAuth() {
        CloudUser user = UserSession.getInstance().getUser();
        return getBasicAuth(user.getUsername(), user.getPassword());
    }

    /**
     * Base64-encodes "username:hash", where the hash comes from generatePassword, so the header
     * carries a digest rather than the password itself. NO_WRAP matters because Android's default
     * flags append a newline, which would break the header value. getBytes() uses the platform
     * default charset, which is UTF-8 on Android.
     */
    protected String getBasicAuth(String username, String password) {
        return "Basic " + Base64.encodeToString((username + ":" + generatePassword(username, password)).getBytes(), Base64.NO_WRAP);
    }

    /**
     * Header for requests made without a signed-in user. It hashes the fixed default credentials
     * exactly as getBasicAuth hashes a real user's.
     */
    protected String getDefaultUserBasicAuth() {
        return "Basic " + Base64.encodeToString(("basicuser@mail.example:" + generateDefaultPassword()).getBytes(), Base64.NO_WRAP);
    }

    // The password sent to the server is the SHA-256 of "username||password"
    protected String generatePassword(String username, String hexPassword) {
        // The username is part of the hash input, so the same password produces a different digest
        // for each user, and renaming a user changes every later header.
        try {
            // Every Java platform must provide SHA-256, so getInstance should not fail here. If
            // anything in the try throws, the method returns null, and string concatenation in
            // getBasicAuth then yields the literal text "null" after the colon.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // SHA-256 always yields 32 bytes, which HexUtil.toHex turns into text. Non-ASCII names
            // and passwords are hashed as their default-charset bytes, so any other component
            // computing the same digest must use the same encoding.
            byte[] hash = digest.digest((username + "||" + hexPassword).getBytes());
            return HexUtil.toHex(hash);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Depends only on constants, so every default-account request carries an identical header; it
     * is recomputed on each call rather than cached.
     */
    protected String generateDefaultPassword() {
        return generatePassword("basicuser@mail.example", "DEFAULT_PASSWORD_PLACEHOLDER");
    }

    /**
     * Error part of the reply envelope. Among the calls here, only keepAlive reads it, comparing
     * code with a fixed string.
     */
    class ResponseError {
        String code;
        String detail;
    }

    /**
     * Envelope that every JSON reply is parsed into: data holds the payload specific to each call,
     * and errors holds the error object. Calls declared with the raw type never read data, so
     * whatever Gson builds for it there is ignored.
     */
    class ResponseData<T> {
        T data;
        ResponseError errors;
    }

    /**
     * The header is computed from the old password before enqueue, and the session is updated only
     * after a 2xx reply. A rejected change therefore leaves the stored credentials as they were,
     * and later headers use the new password only once the server has accepted it.
     */
    public void changePassword(String newpassword, int expiration, OnResultNetworkListener<Boolean> listener) {
        // getClient() runs outside the try, so an exception while building the client reaches the
        // caller rather than the listener.
        BradavelAPI api = getClient().create(BradavelAPI.class);
        try {
            DataChangePassword data = new DataChangePassword();
            data.newpassword = newpassword;
            data.expiration = expiration;
            Call<ResponseData> call = api.changePassword(getBasicAuth(), "application/json", data);
            call.enqueue(new Callback<ResponseData>() {
                @Override
                public void onResponse(Call<ResponseData> call, Response<ResponseData> response) {
                    // The session user is re-read at reply time, given the new password and stored
                    // back. If that fails, for example because no user is set, the result is
                    // onSuccess(false) even though the server accepted the change.
                    if (response.isSuccessful()) {
                        try {
                            CloudUser user = UserSession.getInstance().getUser();
                            user.setPassword(newpassword);
                            UserSession.getInstance().setUser(user);
                            listener.onSuccess(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onSuccess(false);
                        }
                    } else {
                        Logger.info("Network", "error");
                        listener.onSuccess(false);
                    }
                }

                @Override
                public void onFailure(Call<ResponseData> call, Throwable t) {
                    Logger.info("Network", "error");
                    listener.onError();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError();
        }
    }

    /**
     * Follows the same pattern as changePassword. Because generatePassword mixes the username into
     * the hash, storing the new name makes every later header hash the new name with the unchanged
     * password.
     */
    public void changeUsername(String newUsername, OnResultNetworkListener<Boolean> listener) {
        BradavelAPI api = getClient().create(BradavelAPI.class);
        try {
            DataChangeUsername data = new DataChangeUsername();
            data.newusername = newUsername;
            Call<ResponseData> call = api.changeUsername(getBasicAuth(), "application/json", data);
            call.enqueue(new Callback<ResponseData>() {
                @Override
                public void onResponse(Call<ResponseData> call, Response<ResponseData> response) {
                    if (response.isSuccessful()) {
                        try {
                            CloudUser user = UserSession.getInstance().getUser();
                            user.setUsername(newUsername);
                            UserSession.getInstance().setUser(user);
                            // After the rename, subscribes to the topic for the user's id. The id
                            // is not changed by this call, only the username.
                            TopicSubscriber.subscribeUserTopic(user.getId());
                            listener.onSuccess(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onSuccess(false);
                        }
                    } else {
                        Logger.info("Network", "error");
                        listener.onSuccess(false);
                    }
                }

                @Override
                public void onFailure(Call<ResponseData> call, Throwable t) {
                    Logger.info("Network", "error");
                    listener.onError();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError();
        }
    }

    /**
     * The shareID, username and password in the body are sent as given, without the hashing
     * applied to the header. The Authorization header still comes from the session user. Only the
     * HTTP status decides which listener method runs.
     */
    public void claimShare(int shareID, String username,
                           String password, final OnNetworkListener listener) {
        BradavelAPI api = getClient().create(BradavelAPI.class);
        try {
            DataClaimShare data = new DataClaimShare();
            data.shareID = shareID;
            data.username = username;
            data.password = password;
            Call<ResponseData> call = api.claimShare(getBasicAuth(), "application/json", data);
            call.enqueue(new Callback<ResponseData>() {
                @Override
                public void onResponse(Call<ResponseData> call, Response<ResponseData> response) {
                    if (response.isSuccessful()) {
                        Logger.info("Network", "success");
                        listener.onSuccess();
                    } else {
                        Logger.info("Network", "error");
                        listener.onError();
                    }
                }

                @Override
                public void onFailure(Call<ResponseData> call, Throwable t) {
                    Logger.info("Network", "error");
                    listener.onError();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError();
        }
    }

    /**
     * Sends the device serial and share id as a DataShareSimple body. A 2xx status alone counts as
     * success, and the reply payload is not read.
     */
    public void confirmShare(int deviceSerial, int shareID, final OnNetworkListener listener) {
        BradavelAPI api = getClient().create(BradavelAPI.class);
        try {
            DataShareSimple data = new DataShareSimple();
            data.deviceSerial = deviceSerial;
            data.shareID = shareID;
            Call<ResponseData> call = api.confirmShare(getBasicAuth(), "application/json", data);
            call.enqueue(new Callback<ResponseData>() {
                @Override
                public void onResponse(Call<ResponseData> call, Response<ResponseData> response) {
                    if (response.isSuccessful()) {
                        Logger.info("Network", "success");
                        listener.onSuccess();
                    } else {
                        Logger.info("Network", "error");
                        listener.onError();
                    }
                }

                @Override
                public void onFailure(Call<ResponseData> call, Throwable t) {
                    Logger.info("Network", "error");
                    listener.onError();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError();
        }
    }

    /**
     * Uses the same body shape and status-only handling as confirmShare, against its own endpoint.
     */
    public void confirmShareDeleted(int deviceSerial, int shareID, final OnNetworkListener listener) {
        BradavelAPI api = getClient().create(BradavelAPI.class);
        try {
            DataShareSimple data = new DataShareSimple();
            data.deviceSerial = deviceSerial;
            data.shareID = shareID;
            Call<ResponseData> call = api.confirmShareDeleted(getBasicAuth(), "application/json", data);
            call.enqueue(new Callback<ResponseData>() {
                @Override
                public void onResponse(Call<ResponseData> call, Response<ResponseData> response) {
                    if (response.isSuccessful()) {
                        Logger.info("Network", "success");
                        listener.onSuccess();
                    } else {
                        Logger.info("Network", "error");
                        listener.onError();
                    }
                }

                @Override
                public void onFailure(Call<ResponseData> call, Throwable t) {
                    Logger.info("Network", "error");
                    listener.onError();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError();
        }
    }

    /**
     * Creates a share and returns the id the server assigns. The shareID field of the request is
     * left at 0, and maxUsers is fixed at 1, whatever the caller wants.
     */
    public void createShare(String destination, String shareData, String shareName,
                            DateTime expirationDate, int adminID,
                            int deviceSerial, boolean sendGoodbyeMessage,
                            final OnResultNetworkListener<Integer> listener) {
        BradavelAPI api = getClient().create(BradavelAPI.class);
        try {
            DataShare data = new DataShare();
            data.destination = destination;
            data.shareData = shareData;
            data.shareName = shareName;
            // Formats the date with the app's ISO timestamp format and replaces every "T" with a
            // space, so the date and time parts reach the server separated by a space. A null
            // expirationDate throws here and the outer catch reports onError.
            data.expirationDate = BradavelApp.getIsoTimestampFormat().format(expirationDate.toDate()).replace("T", " ");
            data.maxUsers = 1;
            data.adminID = adminID;
            data.deviceSerial = deviceSerial;
            data.sendGoodbyeMessage = sendGoodbyeMessage;
            Call<ResponseData<DataCreateShare>> call = api.createShare(getBasicAuth(), "application/json", data);
            call.enqueue(new Callback<ResponseData<DataCreateShare>>() {
                @Override
                public void onResponse(Call<ResponseData<DataCreateShare>> call, Response<ResponseData<DataCreateShare>> response) {
                    try {
                        // The id is read before the status check. For a non-2xx reply Retrofit's
                        // body() is null, so this line throws and the catch reports onError, the
                        // same result the else branch would give.
                        int shareID = response.body().data.shareID;
                        if (response.isSuccessful()) {
                            Logger.info("Network", "success");
                            listener.onSuccess(shareID);
                        } else {
                            Logger.info("Network", "error");
                            listener.onError();
                        }
                    } catch (Exception e) {
                        Logger.info("Network", "error");
                        listener.onError();
                    }
                }

                @Override
                public void onFailure(Call<ResponseData<DataCreateShare>> call, Throwable t) {
                    Logger.info("Network", "error");
                    listener.onError();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError();
        }
    }

    /**
     * Sends the same serial-and-id body as confirmShare. The local list of shares is not touched
     * here, so the caller must update its own state after onSuccess.
     */
    public void deleteShare(int deviceSerial, int shareID, final OnNetworkListener listener) {

        BradavelAPI api = getClient().create(BradavelAPI.class);
        try {
            DataShareSimple data = new DataShareSimple();
            data.deviceSerial = deviceSerial;
            data.shareID = shareID;
            Call<ResponseData> call = api.deleteShare(getBasicAuth(), "application/json", data);
            call.enqueue(new Callback<ResponseData>() {
                @Override
                public void onResponse(Call<ResponseData> call, Response<ResponseData> response) {
                    if (response.isSuccessful()) {
                        Logger.info("Network", "success");
                        listener.onSuccess();
                    } else {
                        Logger.info("Network", "error");
                        listener.onError();
                    }
                }

                @Override
                public void onFailure(Call<ResponseData> call, Throwable t) {
                    Logger.info("Network", "error");
                    listener.onError();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError();
        }
    }

    /**
     * Fetches the shares visible to the session user's credentials and maps each DataShare field
     * by field into a CloudShare. An empty array gives onSuccess with an empty list. A null list,
     * or one date that does not parse, makes the whole call report onError instead of returning a
     * partial result.
     */
    public void getShares(final OnResultNetworkListener<List<CloudShare>> listener) {
        BradavelAPI api = getClient().create(BradavelAPI.class);
        try {
            Call<ResponseData<DataShareList>> call = api.getShares(getBasicAuth(), "application/json");
            call.enqueue(new Callback<ResponseData<DataShareList>>() {
                @Override
                public void onResponse(Call<ResponseData<DataShareList>> call, Response<ResponseData<DataShareList>> response) {
                    if (response.isSuccessful()) {
                        try {
                            List<CloudShare> shares = new ArrayList<>();
                            for (DataShare share : response.body().data.shares) {
                                DateTime expirationDate =
                                        new DateTime(BradavelApp.getIsoTimestampFormat().parse(share.expirationDate));
                                shares.add(new CloudShare(
                                        share.shareID, share.destination, share.shareName,
                                        share.shareData, expirationDate, share.maxUsers, share.adminID,
                                        share.deviceSerial, share.sendGoodbyeMessage));
                            }
                            listener.onSuccess(shares);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onError();
                        }
                    } else {
                        Logger.info("Network", "error");
                        listener.onError();
                    }
                }

                @Override
                public void onFailure(Call<ResponseData<DataShareList>> call, Throwable t) {
                    Logger.info("Network", "error");
                    listener.onError();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError();
        }
    }

    public void getSharePhoto(int deviceSerial, int number, final File photoFile, final OnResultNetworkListener<Boolean> listener) {
        BradavelAPI api = getClient().create(BradavelAPI.class);
        try {
            DataGetSharePhoto data = new DataGetSharePhoto();
            data.deviceSerial = deviceSerial;
            data.number = number;
            Call<ResponseBody> call = api.getSharePhoto(getBasicAuth(), "application/json", data);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        // The copy runs inside the callback, which the executor set in getClient()
                        // places on the main thread.
                        if (writeResponseBodyToFile(response.body(), photoFile)) {
                            listener.onSuccess(true);
                        } else {
                            listener.onSuccess(false);
                        }
                    } else {
                        listener.onSuccess(false);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    listener.onError();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError();
        }
    }

    /**
     * Copies the body into file in 4096-byte chunks, replacing any existing content. It returns
     * false for any IOException, including one from opening the file, such as a missing parent
     * directory. Because a return inside finally overrides the earlier return, a failed close
     * yields false even after a complete copy.
     */
    private boolean writeResponseBodyToFile(ResponseBody body, File file) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // read fills up to 4096 bytes per pass. Only the first read bytes are written, so a
            // 10000-byte body goes out as 4096, 4096 and then 1808.
            byte[] fileReader = new byte[4096];
            inputStream = body.byteStream();
            outputStream = new FileOutputStream(file);
            while (true) {
                int read = inputStream.read(fileReader);
                // -1 marks end of stream. read on a non-empty buffer blocks until at least one
                // byte is available, so 0 does not appear here.
                if (read == -1) {
                    break;
                }
                outputStream.write(fileReader, 0, read);
            }
            outputStream.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Runs after both success and failure, closing whichever streams were opened.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                return false;
            }
        }
    }

    /**
     * Uses the same mapping and failure rules as getShares, restricted by a query parameter;
     * serial 1234, for example, requests getSharesBySerial?deviceSerial=1234 under BASE_URL.
     */
    public void getSharesBySerial(int deviceSerial, final OnResultNetworkListener<List<CloudShare>> listener) {
        BradavelAPI api = getClient().create(BradavelAPI.class);
        try {
            Call<ResponseData<DataShareList>> call = api.getSharesBySerial(getBasicAuth(), "application/json", deviceSerial);
            call.enqueue(new Callback<ResponseData<DataShareList>>() {
                @Override
                public void onResponse(Call<ResponseData<DataShareList>> call, Response<ResponseData<DataShareList>> response) {
                    if (response.isSuccessful()) {
                        try {
                            List<CloudShare> shares = new ArrayList<>();
                            for (DataShare share : response.body().data.shares) {
                                DateTime expirationDate =
                                        new DateTime(BradavelApp.getIsoTimestampFormat().parse(share.expirationDate));
                                shares.add(new CloudShare(
                                        share.shareID, share.destination, share.shareName,
                                        share.shareData, expirationDate, share.maxUsers, share.adminID,
                                        share.deviceSerial, share.sendGoodbyeMessage));
                            }
                            listener.onSuccess(shares);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onError();
                        }
                    } else {
                        Logger.info("Network", "error");
                        listener.onError();
                    }
                }

                @Override
                public void onFailure(Call<ResponseData<DataShareList>> call, Throwable t) {
                    Logger.info("Network", "error");
                    listener.onError();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError();
        }
    }

    /**
     * Unlike the other two list calls, this one does not check isSuccessful. A non-2xx reply has a
     * null body, so the loop header throws and the catch reports onError, reaching the same result
     * by another path.
     */
    public void getSharesToDelete(int deviceSerial,
                                  final OnResultNetworkListener<List<CloudShare>> listener) {

        BradavelAPI api = getClient().create(BradavelAPI.class);
        try {
            Call<ResponseData<DataShareList>> call = api.getSharesToDelete(getBasicAuth(), "application/json", deviceSerial);
            call.enqueue(new Callback<ResponseData<DataShareList>>() {
                @Override
                public void onResponse(Call<ResponseData<DataShareList>> call, Response<ResponseData<DataShareList>> response) {
                    try {
                        List<CloudShare> shares = new ArrayList<>();
                        for (DataShare share : response.body().data.shares) {
                            DateTime expirationDate =
                                    new DateTime(BradavelApp.getIsoTimestampFormat().parse(share.expirationDate));
                            shares.add(new CloudShare(
                                    share.shareID, share.destination, share.shareName,
                                    share.shareData, expirationDate, share.maxUsers, share.adminID,
                                    share.deviceSerial, share.sendGoodbyeMessage));
                        }
                        listener.onSuccess(shares);
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onError();
                    }
                }

                @Override
                public void onFailure(Call<ResponseData<DataShareList>> call, Throwable t) {
                    Logger.info("Network", "error");
                    listener.onError();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError();
        }
    }

    /**
     * Reports true only for a 2xx reply whose errors.code equals "999". Any other code, a missing
     * errors object, or a non-2xx status gives onSuccess(false); onError is left for transport and
     * setup failures.
     */
    public void keepAlive(final OnResultNetworkListener<Boolean> listener) {
        BradavelAPI api = getClient().create(BradavelAPI.class);
        try {
            Call<ResponseData> call = api.keepAlive(getBasicAuth(), "application/json");
            call.enqueue(new Callback<ResponseData>() {
                @Override
                public void onResponse(Call<ResponseData> call, Response<ResponseData> response) {
                    try {
                        if (response.isSuccessful()) {
                            // Calling equals on the literal keeps a null code from throwing, but a
                            // null errors object still throws and is reported as false by the
                            // catch.
                            if ("999".equals(response.body().errors.code)) {
                                listener.onSuccess(true);
                            } else {
                                listener.onSuccess(false);
                            }
                        } else {
                            listener.onSuccess(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onSuccess(false);
                    }
                }

                @Override
                public void onFailure(Call<ResponseData> call, Throwable t) {
                    Logger.info("Network", "error");
                    listener.onError();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError();
        }
    }

    /**
     * Authenticates with the arguments rather than the session, sends locale and device details in
     * the body, and on a readable reply stores a new CloudUser with the returned id and subscribes
     * to that user's topic. The status is never checked. A non-2xx reply has a null body, so
     * reading data throws and the listener gets onSuccess(false).
     */
    public void login(Context context, String username, String password,
                      final OnResultNetworkListener<Boolean> listener) {
        BradavelAPI api = getClient().create(BradavelAPI.class);
        try {
            Locale defaultLocale = Locale.getDefault();
            // If getByLocale returns null, getAlpha2 below throws, and the outer catch reports
            // onError before any request is sent.
            CountryCode countryCode = CountryCode.getByLocale(defaultLocale);
            DataLogin data = new DataLogin();
            data.username = username;
            data.password = password;
            // getISO3Language gives a three-letter code, such as "eng" for English, while the
            // country field carries the two-letter alpha-2 code, such as "DE".
            data.language = defaultLocale.getISO3Language();
            data.country = countryCode.getAlpha2();
            data.platform = "android";
            data.manufacturer = Build.MANUFACTURER;
            data.model = Build.MODEL;
            // Sends the numeric API level, for example "33", not the release name.
            data.osVersion = Integer.toString(Build.VERSION.SDK_INT);
            data.appVersion = AppInfo.versionName(context);
            // The header is built from the arguments because the session may hold no user yet. The
            // same password also travels unhashed in the body.
            Call<ResponseData<ResponseDataUser>> call = api.login(getBasicAuth(username, password), "application/json", data);
            call.enqueue(new Callback<ResponseData<ResponseDataUser>>() {
                @Override
                public void onResponse(Call<ResponseData<ResponseDataUser>> call, Response<ResponseData<ResponseDataUser>> response) {
                    try {
                        ResponseDataUser responseDataUser = response.body().data;
                        Logger.info("Login", "login user id: " + responseDataUser.userId);
                        // The password is stored exactly as given, so later getBasicAuth() calls
                        // hash the same username and password pair that this login header used.
                        CloudUser user = new CloudUser(username, password);
                        user.setId(responseDataUser.userId);
                        UserSession.getInstance().setUser(user);
                        TopicSubscriber.subscribeUserTopic(responseDataUser.userId);
                        listener.onSuccess(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onSuccess(false);
                    }
                }

                @Override
                public void onFailure(Call<ResponseData<ResponseDataUser>> call, Throwable t) {
                    Logger.error("Network", "error");
                    listener.onError();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError();
        }
    }

    /**
     * Uses the default account, sends deviceSerial and email as GET query parameters, and passes
     * no Content-Type. Any non-2xx status becomes onPinNotSaved rather than onError.
     */
    public void recoverPIN(int deviceSerial, String email, final OnNetworkRecoverPINListener listener) {
        BradavelAPI api = getClient().create(BradavelAPI.class);
        try {
            Call<ResponseData> call = api.recoverPIN(getDefaultUserBasicAuth(), deviceSerial, email);
            call.enqueue(new Callback<ResponseData>() {
                @Override
                public void onResponse(Call<ResponseData> call, Response<ResponseData> response) {
                    if (response.isSuccessful()) {
                        listener.onSuccess();
                    } else {
                        listener.onPinNotSaved();
                    }
                }

                @Override
                public void onFailure(Call<ResponseData> call, Throwable t) {
                    listener.onError();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError();
        }
    }

    /**
     * Registers with the default account's header. On a 2xx reply the email becomes the session
     * username: the stored user is CloudUser(email, password) with the returned id, so later
     * headers hash the email with the password. It then subscribes to the new user's topic.
     */
    public void register(String email, String password, int expiration,
                         final OnResultNetworkListener<Boolean> listener) {
        BradavelAPI api = getClient().create(BradavelAPI.class);
        try {
            DataRegistration data = new DataRegistration();
            data.email = email;
            data.password = password;
            data.expiration = expiration;
            Call<ResponseData<ResponseDataUser>> call = api.register(getDefaultUserBasicAuth(), "application/json", data);
            call.enqueue(new Callback<ResponseData<ResponseDataUser>>() {
                @Override
                public void onResponse(Call<ResponseData<ResponseDataUser>> call, Response<ResponseData<ResponseDataUser>> response) {
                    if (response.isSuccessful()) {
                        try {
                            int userId = response.body().data.userId;
                            Logger.info("Register", "register user id: " + userId);
                            CloudUser user = new CloudUser(email, password);
                            user.setId(userId);
                            UserSession.getInstance().setUser(user);
                            TopicSubscriber.subscribeUserTopic(userId);
                            listener.onSuccess(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onSuccess(false);
                        }
                    } else {
                        Logger.info("Network", "error");
                        listener.onSuccess(false);
                    }
                }

                @Override
                public void onFailure(Call<ResponseData<ResponseDataUser>> call, Throwable t) {
                    Logger.info("Network", "error");
                    listener.onError();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError();
        }
    }

    /**
     * Asks the server, under the session user's header, to create an account. The returned object
     * is handed to the listener as received, and nothing is written to UserSession.
     */
    public void registerByAdmin(final OnResultNetworkListener<DataRegistrationByAdmin> listener) {
        BradavelAPI api = getClient().create(BradavelAPI.class);
        try {
            Call<ResponseData<DataRegistrationByAdmin>> call = api.registerByAdmin(getBasicAuth(), "application/json");
            call.enqueue(new Callback<ResponseData<DataRegistrationByAdmin>>() {
                @Override
                public void onResponse(Call<ResponseData<DataRegistrationByAdmin>> call, Response<ResponseData<DataRegistrationByAdmin>> response) {
                    if (response.isSuccessful()) {
                        try {
                            // A 2xx reply without a data object throws when data is read, and the
                            // catch reports onError.
                            int userID = response.body().data.userID;
                            listener.onSuccess(response.body().data);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onError();
                        }
                    } else {
                        Logger.info("Network", "error");
                        listener.onError();
                    }
                }

                @Override
                public void onFailure(Call<ResponseData<DataRegistrationByAdmin>> call, Throwable t) {
                    Logger.info("Network", "error");
                    listener.onError();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError();
        }
    }

    /**
     * Reports the copied remote's descriptors for a device under the default account, so no
     * signed-in user is needed. All four descriptors are sent as the strings given, and only the
     * HTTP status is checked.
     */
    public void remoteCopied(String type, String subType, String frequency, String modulation, int deviceSerial, final OnNetworkListener listener) {
        BradavelAPI api = getClient().create(BradavelAPI.class);
        try {
            DataRemoteCopied data = new DataRemoteCopied();
            data.type = type;
            data.subtype = subType;
            data.frequency = frequency;
            data.modulation = modulation;
            data.deviceSerial = deviceSerial;
            Call<ResponseData> call = api.remoteCopied(getDefaultUserBasicAuth(), "application/json", data);
            call.enqueue(new Callback<ResponseData>() {
                @Override
                public void onResponse(Call<ResponseData> call, Response<ResponseData> response) {
                    if (response.isSuccessful()) {
                        Logger.info("Network", "success");
                        listener.onSuccess();
                    } else {
                        Logger.info("Network", "error");
                        listener.onError();
                    }
                }

                @Override
                public void onFailure(Call<ResponseData> call, Throwable t) {
                    Logger.info("Network", "error");
                    listener.onError();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError();
        }
    }

    /**
     * Deletes the account behind the session credentials. UserSession is not cleared here, so the
     * stored user and its header stay in place until the caller removes them.
     */
    public void removeUser(final OnNetworkListener listener) {
        BradavelAPI api = getClient().create(BradavelAPI.class);
        try {
            Call<ResponseData> call = api.removeUser(getBasicAuth(), "application/json");
            call.enqueue(new Callback<ResponseData>() {
                @Override
                public void onResponse(Call<ResponseData> call, Response<ResponseData> response) {
                    if (response.isSuccessful()) {
                        listener.onSuccess();
                    } else {
                        listener.onError();
                    }
                }

                @Override
                public void onFailure(Call<ResponseData> call, Throwable t) {
                    Logger.info("Network", "error");
                    listener.onError();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError();
        }
    }

    /**
     * Sends only the email, as a query parameter, under the default account. A non-2xx status
     * gives onSuccess(false), and a transport failure gives onError.
     */
    public void resetPassword(String email, final OnResultNetworkListener<Boolean> listener) {
        BradavelAPI api = getClient().create(BradavelAPI.class);
        try {
            Call<ResponseData> call = api.resetPassword(getDefaultUserBasicAuth(), "application/json", email);
            call.enqueue(new Callback<ResponseData>() {
                @Override
                public void onResponse(Call<ResponseData> call, Response<ResponseData> response) {
                    if (response.isSuccessful()) {
                        Logger.info("Network", "success");
                        listener.onSuccess(true);
                    } else {
                        Logger.info("Network", "error");
                        listener.onSuccess(false);
                    }
                }

                @Override
                public void onFailure(Call<ResponseData> call, Throwable t) {
                    Logger.info("Network", "error");
                    listener.onError();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError();
        }
    }

    /**
     * Sends the PIN as a JSON number under the default account, so leading zeros are lost: a code
     * typed as "0123" and parsed to int arrives as 123.
     */
    public void savePIN(int pinCode, int deviceSerial, String email, final OnNetworkListener listener) {
        BradavelAPI api = getClient().create(BradavelAPI.class);
        try {
            DataPin data = new DataPin();
            data.deviceSerial = deviceSerial;
            data.email = email;
            data.PIN = pinCode;
            Call<ResponseData> call = api.savePIN(getDefaultUserBasicAuth(), "application/json", data);
            call.enqueue(new Callback<ResponseData>() {
                @Override
                public void onResponse(Call<ResponseData> call, Response<ResponseData> response) {
                    if (response.isSuccessful()) {
                        Logger.info("Network", "success");
                        listener.onSuccess();
                    } else {
                        Logger.info("Network", "error");
                        listener.onError();
                    }
                }

                @Override
                public void onFailure(Call<ResponseData> call, Throwable t) {
                    listener.onError();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError();
        }
    }

    public void uploadSharePhoto(int deviceSerial, int photoNumber, File file, final OnNetworkListener listener) {
        BradavelAPI api = getClient().create(BradavelAPI.class);
        try {
            RequestBody photoFile = RequestBody.create(MediaType.parse("image/*"), file);
            MultipartBody.Part photoFilePart = MultipartBody.Part.createFormData("photoFile", file.getName(), photoFile);
            RequestBody deviceSerialRequestBody = RequestBody.create(MediaType.parse("text/plain"), Integer.toString(deviceSerial));
            RequestBody photoNumberRequestBody = RequestBody.create(MediaType.parse("text/plain"), Integer.toString(photoNumber));
            // No Content-Type argument is passed, because @Multipart makes Retrofit set
            // multipart/form-data together with its boundary.
            Call<ResponseData> call = api.uploadSharePhoto(getBasicAuth(), photoFilePart , deviceSerialRequestBody, photoNumberRequestBody);
            call.enqueue(new Callback<ResponseData>() {
                @Override
                public void onResponse(Call<ResponseData> call, Response<ResponseData> response) {
                    if (response.isSuccessful()) {
                        listener.onSuccess();
                    } else {
                        listener.onError();
                    }
                }

                @Override
                public void onFailure(Call<ResponseData> call, Throwable t) {
                    listener.onError();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError();
        }
    }

    /**
     * Each method posts to or gets a path relative to BASE_URL, and every one takes the
     * Authorization value from its caller. Bodies are serialized to JSON by Gson. Methods
     * returning ResponseBody bypass the converter and deliver raw bytes.
     */
    public interface BradavelAPI {
        @POST("changePassword")
        Call<ResponseData> changePassword(@Header("Authorization") String authorization,
                                          @Header("Content-Type") String contentType,
                                          @Body DataChangePassword dataChangePassword);

        @POST("changeUsername")
        Call<ResponseData> changeUsername(@Header("Authorization") String authorization,
                                          @Header("Content-Type") String contentType,
                                          @Body DataChangeUsername dataChangeUsername);

        @POST("claimShare")
        Call<ResponseData> claimShare(@Header("Authorization") String authorization,
                                      @Header("Content-Type") String contentType,
                                      @Body DataClaimShare dataClaimShare);

        @POST("confirmShare")
        Call<ResponseData> confirmShare(@Header("Authorization") String authorization,
                                        @Header("Content-Type") String contentType,
                                        @Body DataShareSimple dataConfirmShare);


        @POST("confirmShareDeleted")
        Call<ResponseData> confirmShareDeleted(@Header("Authorization") String authorization,
                                               @Header("Content-Type") String contentType,
                                               @Body DataShareSimple dataConfirmShareDeleted);

        @POST("createShare")
        Call<ResponseData<DataCreateShare>> createShare(@Header("Authorization") String authorization,
                                                        @Header("Content-Type") String contentType,
                                                        @Body DataShare dataCreateShare);

        @POST("deleteShare")
        Call<ResponseData> deleteShare(@Header("Authorization") String authorization,
                                       @Header("Content-Type") String contentType,
                                       @Body DataShareSimple dataDeleteShare);

        /**
         * A GET with a Content-Type header but no body; the reply lists shares in the envelope.
         */
        @GET("getShares")
        Call<ResponseData<DataShareList>> getShares(@Header("Authorization") String authorization,
                                                    @Header("Content-Type") String contentType);

        /**
         * A POST whose reply is the raw image rather than the JSON envelope.
         */
        @POST("getSharePhoto")
        Call<ResponseBody> getSharePhoto(@Header("Authorization") String authorization,
                                         @Header("Content-Type") String contentType,
                                         @Body DataGetSharePhoto dataGetSharePhoto);

        /**
         * deviceSerial is appended to the URL as a query parameter.
         */
        @GET("getSharesBySerial")
        Call<ResponseData<DataShareList>> getSharesBySerial(@Header("Authorization") String authorization,
                                                            @Header("Content-Type") String contentType,
                                                            @Query("deviceSerial") int deviceSerial);

        @GET("getSharesToDelete")
        Call<ResponseData<DataShareList>> getSharesToDelete(@Header("Authorization") String authorization,
                                                            @Header("Content-Type") String contentType,
                                                            @Query("deviceSerial") int deviceSerial);

        @POST("keepAlive")
        Call<ResponseData> keepAlive(@Header("Authorization") String authorization,
                                     @Header("Content-Type") String contentType);

        @POST("login")
        Call<ResponseData<ResponseDataUser>> login(@Header("Authorization") String authorization,
                                                   @Header("Content-Type") String contentType,
                                                   @Body DataLogin dataLogin);

        /**
         * Unlike most methods here, this one takes no Content-Type argument; both values travel in
         * the query string.
         */
        @GET("recoverPIN")
        Call<ResponseData> recoverPIN(@Header("Authorization") String authorization,
                                      @Query("deviceSerial") int deviceSerial,
                                      @Query("email") String email);

        @POST("register")
        Call<ResponseData<ResponseDataUser>> register(@Header("Authorization") String authorization,
                                                      @Header("Content-Type") String contentType,
                                                      @Body DataRegistration dataRegistration);

        @POST("registerByAdmin")
        Call<ResponseData<DataRegistrationByAdmin>> registerByAdmin(@Header("Authorization") String authorization,
                                                                    @Header("Content-Type") String contentType);

        @POST("remoteCopied")
        Call<ResponseData> remoteCopied(@Header("Authorization") String authorization,
                                        @Header("Content-Type") String contentType,
                                        @Body DataRemoteCopied dataRemoteCopied);

        @POST("removeUser")
        Call<ResponseData> removeUser(@Header("Authorization") String authorization,
                                      @Header("Content-Type") String contentType);

        @GET("resetPassword")
        Call<ResponseData> resetPassword(@Header("Authorization") String authorization,
                                         @Header("Content-Type") String contentType,
                                         @Query("email") String email);

        @POST("savePIN")
        Call<ResponseData> savePIN(@Header("Authorization") String authorization,
                                   @Header("Content-Type") String contentType,
                                   @Body DataPin dataPin);

        @POST("uploadSharePhoto")
        @Multipart
        Call<ResponseData> uploadSharePhoto(@Header("Authorization") String authorization,
                                            @Part MultipartBody.Part photoFile,
                                            @Part("deviceSerial") RequestBody deviceSerialRequestBody,
                                            @Part("number") RequestBody photoNumberRequestBody);
    }

    // ChangePassword API
    class DataChangePassword {
        /**
         * Field names are the JSON keys, so renaming this field changes the request the server
         * receives. The value is sent as typed, not hashed.
         */
        String newpassword;
        int expiration;
    }

    // ChangeUsername API
    class DataChangeUsername {
        /**
         * Sent under the key "newusername". The session's username is replaced with this value
         * only after a 2xx reply.
         */
        String newusername;
    }

    // ClaimShare API
    class DataClaimShare {
        /**
         * Identifies the share being claimed. It is sent next to credentials that are independent
         * of the session user.
         */
        int shareID;
        String username;
        /**
         * Sent as given, without the digest applied to the Authorization header.
         */
        String password;
    }

    // Share API
    class DataShare {
        /**
         * Used in both directions: createShare sends it as 0, and the list calls read every field
         * of this class back from the server.
         */
        int shareID;
        String destination;
        String shareName;
        String shareData;
        /**
         * Kept as text. createShare writes it with a space in place of "T", and the list calls
         * parse it with the app's ISO format.
         */
        String expirationDate;
        /**
         * createShare always sends 1; the list calls copy whatever the server returns.
         */
        int maxUsers;
        int adminID;
        int deviceSerial;
        boolean sendGoodbyeMessage;
    }

    // Share list API
    class DataShareList {
        /**
         * If the key is absent, Gson leaves this null, the for-each over it throws, and the list
         * calls report onError. An empty array gives an empty result.
         */
        List<DataShare> shares;
    }

    // ConfirmShare, ConfirmShareDeleted and DeleteShare API
    class DataShareSimple {
        /**
         * The same two-field body serves confirmShare, confirmShareDeleted and deleteShare.
         */
        int shareID;
        int deviceSerial;
    }

    // CreateShareAPI
    class DataCreateShare {
        /**
         * If the reply omits this field, Gson leaves it at 0, and createShare passes 0 to
         * onSuccess.
         */
        int shareID;
    }

    // GetSharePhoto API
    class DataGetSharePhoto {
        /**
         * Photo index. uploadSharePhoto sends the same kind of value as a multipart part named
         * "number".
         */
        int deviceSerial;
        int number;
    }

    // Login API
    class DataLogin {
        String username;
        String password;
        /**
         * Three-letter ISO 639-2 code from getISO3Language.
         */
        String language;
        /**
         * Two-letter alpha-2 code taken from the default locale's country.
         */
        String country;
        String platform;
        String manufacturer;
        String model;
        /**
         * The API level as a decimal string.
         */
        String osVersion;
        String appVersion;
    }

    // Login and Register API
    class ResponseDataUser {
        /**
         * The key is spelled userId here, while DataRegistrationByAdmin uses userID. Gson matches
         * names case-sensitively, so each must match the key its own reply uses, or it stays 0.
         */
        int userId;
    }

    // RegisterByAdmin API
    public class DataRegistrationByAdmin {
        /**
         * Public because registerByAdmin passes this object to callers outside the class.
         */
        public int userID;
        public String username;
        public String password;
    }

    // RemoteCopied API
    class DataRemoteCopied {
        /**
         * The type, subtype, frequency and modulation values are all sent as the caller's strings;
         * none is converted to a number here.
         */
        String type;
        String subtype;
        String frequency;
        String modulation;
        int deviceSerial;
    }

    // Register API
    class DataRegistration {
        /**
         * Becomes the session username once register succeeds.
         */
        String email;
        String password;
        int expiration;
    }

    // SavePIN API
    class DataPin {
        String email;
        /**
         * The upper-case field name becomes the JSON key "PIN" as written.
         */
        int PIN;
        int deviceSerial;
    }
}

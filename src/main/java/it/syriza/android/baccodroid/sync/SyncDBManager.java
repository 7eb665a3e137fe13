/*
 * Downloads lookup data from a remote server over plain HTTP with JSON bodies and uses it to
 * refresh the device's local database. Each public sync method follows the same path: build an
 * absolute URL from mServerURL, a port and a path constant, call HttpLibrary with the stored
 * timeouts, and parse the body with Gson into a typed list. It then opens a BaccoDBAdapter, clears
 * the matching table, inserts the list and closes the adapter. Every outcome is reported through a
 * SyncRet. The JSON port serves the list, version and profile endpoints, and the stream port
 * serves item image hashes and image bytes. syncDiningRooms reads
 * GlobalSupport.gDeviceProfileSettings, so that shared global must be filled before it runs.
 */
package it.syriza.android.baccodroid.sync;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.util.ByteArrayBuffer;

import it.syriza.android.baccodroid.adapter.BaccoDBAdapter;
import it.syriza.android.baccodroid.dbclass.CauScontiMagg;
import it.syriza.android.baccodroid.dbclass.ChargeList;
import it.syriza.android.baccodroid.dbclass.ConfigPrinter;
import it.syriza.android.baccodroid.dbclass.DefChargeList;
import it.syriza.android.baccodroid.dbclass.DefScheduledChargeList;
import it.syriza.android.baccodroid.dbclass.DeviceProfileSettings;
import it.syriza.android.baccodroid.dbclass.DiningRoom;
import it.syriza.android.baccodroid.dbclass.FiscalDocument;
import it.syriza.android.baccodroid.dbclass.Group;
import it.syriza.android.baccodroid.dbclass.GroupVariation;
import it.syriza.android.baccodroid.dbclass.GruppiSceltaSubArticoli;
import it.syriza.android.baccodroid.dbclass.ImageLibraryItem;
import it.syriza.android.baccodroid.dbclass.MacroGroup;
import it.syriza.android.baccodroid.dbclass.MacroGroupDetail;
import it.syriza.android.baccodroid.dbclass.MessaggiAlTavolo;
import it.syriza.android.baccodroid.dbclass.PercScontiServizi;
import it.syriza.android.baccodroid.dbclass.PocketBarList;
import it.syriza.android.baccodroid.dbclass.PocketBarListDetail;
import it.syriza.android.baccodroid.dbclass.PreparationNote;
import it.syriza.android.baccodroid.dbclass.PrinterList;
import it.syriza.android.baccodroid.dbclass.Product;
import it.syriza.android.baccodroid.dbclass.ProductVariation;
import it.syriza.android.baccodroid.dbclass.ScheduledChargeList;
import it.syriza.android.baccodroid.dbclass.SubArticoli;
import it.syriza.android.baccodroid.dbclass.Table;
import it.syriza.android.baccodroid.dbclass.TipiPagamenti;
import it.syriza.android.baccodroid.dbclass.TipiServizi;
import it.syriza.android.baccodroid.dbclass.Variation;
import it.syriza.android.baccodroid.dbclass.Waiter;
import it.syriza.android.baccodroid.post.GroupsListRequest;
import it.syriza.android.baccodroid.post.ProductsListRequest;
import it.syriza.android.baccodroid.post.WaitersListRequest;
import it.syriza.android.baccodroid.shared.GlobalSupport;
import it.syriza.android.baccodroid.util.ServerVersion;
import it.syriza.android.library.HttpLibrary;
import it.syriza.android.library.ImagesStorer;
import it.syriza.android.library.NetworkUtils;
import it.syriza.android.library.RestResponse;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the server address, two ports, two timeouts and an Android Context, all set once by the
 * constructor and read by every request method. The fields are public and mutable, so changing
 * mServerURL or a port after construction changes every later request. Each sync method creates
 * and closes its own BaccoDBAdapter, so no database handle is kept between calls. The one
 * exception is the image path, where syncImage works on an adapter the caller passes in.
 */
public class SyncDBManager {

    /**
     * Result record returned by the sync methods. resSync is true only when the server answered ok
     * with a non-null body and the method's own work (parsing and, where it applies, the database
     * rewrite) ran to its end. errMessageDescription is set when the URL cannot be built or the
     * body is missing. When HttpLibrary itself reports a non-ok result, the message stays null and
     * restResponse is the only clue, so callers should look at it whenever resSync is false.
     */
    public static class SyncRet {
        private boolean resSync;
        private String errMessageDescription;
        private List<?> syncList;
        private RestResponse restResponse;

        /**
         * Sets the result flag, the list and the message; the response is attached afterwards
         * through setRestResponse. Every construction in this file passes false and three nulls,
         * so a fresh SyncRet reads as a failure with no list, message or response until the method
         * fills them in.
         */
        public SyncRet(boolean resSync, RestResponse restResponse, List<?> syncList, String errMessageDescription) {
            setResSync(resSync);
            setSyncList(syncList);
            setErrMessageDescription(errMessageDescription);
        }

        public boolean getResSync() {
            return resSync;
        }

        public void setResSync(boolean resSync) {
            this.resSync = resSync;
        }

        public String getErrMessageDescription() {
            return errMessageDescription;
        }

        public void setErrMessageDescription(String errMessageDescription) {
            this.errMessageDescription = errMessageDescription;
        }

        /**
         * The element type depends on which method filled it. getDeviceProfileSettings gives a
         * one-element list of DeviceProfileSettings and syncPosConfig_UpdateDB a list of String;
         * the other methods that set it give their entity type. The methods that never call
         * setSyncList leave null here even on success, so callers must cast to the right type and
         * check for null.
         */
        public List<?> getSyncList() {
            return syncList;
        }

        public void setSyncList(List<?> syncList) {
            this.syncList = syncList;
        }

        /**
         * Null when the request was never sent, which happens when the URL could not be built.
         * Otherwise it holds whatever HttpLibrary returned, including non-ok results.
         */
        public RestResponse getRestResponse() {
            return restResponse;
        }

        public void setRestResponse(RestResponse restResponse) {
            this.restResponse = restResponse;
        }
    }

    public static final String TAG = "BaccoDroid.SyncDBManager";

    /**
     * Outcome of syncImage. The method starts from KO_DOWNLOADIMAGEFAILED and switches to OK only
     * after a downloaded stream has been written into the image library table.
     */
    private enum ResSyncImageEnum {
        OK,
        KO_DOWNLOADIMAGEFAILED,
        KO_BADHASHMD5
    }

    /**
     * Scheme and host only, with no port and no trailing slash. Every request appends ":" plus a
     * port and then a path constant that begins with "/". The constructor wraps IPv6 hosts in
     * square brackets.
     */
    public String mServerURL;

    /**
     * Port for the list, version, profile and POS config endpoints, which make up every request
     * except the image ones.
     */
    public int mJsonPort;

    /**
     * Port used only by getItemImageHashMD5FromNetwork and getItemIconOrImageFromNetworkStream.
     */
    public int mStreamPort;

    /**
     * Milliseconds, derived from the seconds passed to the constructor. It is given both to
     * HttpLibrary and to URLConnection.setConnectTimeout.
     */
    public int mConnTimeoutMilliseconds;

    /**
     * Milliseconds, derived like the connect timeout. It is given to HttpLibrary and to
     * URLConnection.setReadTimeout.
     */
    public int mReadTimeoutMilliseconds;

    /**
     * Passed to each new BaccoDBAdapter, so it must stay valid for as long as sync methods are
     * called.
     */
    public Context mContext;

    /**
     * Path constants appended after ":port". Each must start with "/" because mServerURL carries
     * no trailing slash. Constants without a format specifier are used as they stand; the few with
     * %s or %d go through String.format first.
     */
    private final String URL_SYNC_WAITERS_ALL = "/waiters/lists.json";

    private final String URL_SYNC_GROUPS_ALL = "/groups/lists.json";

    private final String URL_SYNC_MACROGROUPS_ALL = "/macrogroups/lists.json";

    private final String URL_SYNC_DININGROOMS_ALL = "/diningrooms/lists.json";

    private final String URL_SYNC_TABLES_ALL = "/tables/lists.json";

    private final String URL_SYNC_PRODUCTS_WITHOUT_GROUP = "/products/lists/without_group.json";

    private final String URL_SYNC_PRODUCTS_BYGROUPID = "/products/lists.json";

    private final String URL_SYNC_PREPARATIONNOTES_ALL = "/preparationnotes/lists.json";

    private final String URL_SYNC_VARIATIONS_ALL = "/variations/lists.json";

    private final String URL_SYNC_PRODUCTVARIATIONS_ALL = "/productvariations/lists.json";

    private final String URL_SYNC_GROUPVARIATIONS_ALL = "/groupvariations/lists.json";

    private final String URL_SYNC_FISCALDOCUMENTS_ALL = "/fiscaldocuments/lists.json";

    private final String URL_SYNC_DEFCHARGELIST_ALL = "/defchargelists/lists.json";

    private final String URL_SYNC_CHARGELIST_ALL = "/chargelists/lists.json";

    private final String URL_SYNC_DEFSCHEDULEDCHARGELIST_ALL = "/defscheduledchargelists/lists.json";

    private final String URL_SYNC_SCHEDULEDCHARGELIST_ALL = "/scheduledchargelists/lists.json";


    /**
     * The %s receives the device MAC string exactly as given, with no URL encoding. A character
     * that is illegal in a URI path therefore makes toURI fail before any request is sent.
     */
    private final String URL_SYNC_DEVICEPROFILE_BYMAC = "/devices/profiles/%s.json";

    /**
     * The %d receives the item id, so item 42 becomes "/itemimage/hashmd5/lists/42.json". It is
     * requested on the stream port, not the JSON port.
     */
    private final String URL_SYNC_IMAGEHASH_BYID = "/itemimage/hashmd5/lists/%d.json";

    /**
     * Same id scheme as the hash path: item 42 becomes "/itemimage/lists/42.json" on the stream
     * port. The response is read as a raw stream, not parsed as JSON.
     */
    private final String URL_SYNC_IMAGE_BYID = "/itemimage/lists/%d.json";

    private final String URL_MOBILESERVER_VERSION = "/version.json";

    private final String URL_TABLES_STATUS = "/tables/status";

    private final String URL_SYNC_SUBARTICOLI_ALL = "/subarticoli/lists.json";

    private final String URL_SYNC_GRUPPISCELTASUBARTICOLI_ALL = "/gruppisceltasubarticoli/lists.json";

    private final String URL_SYNC_CONFIGPRINTER_ALL = "/configprinter/lists.json";

    private final String URL_SYNC_LISTPRINTER_ALL = "/listsPrinter/lists.json";

    private final String URL_SYNC_LISTPOCKETBAR_ALL = "/pocketbar/lists.json";

    private final String URL_SYNC_LISTPOCKETBARDETAIL_ALL = "/pocketbardetail/lists.json";

    /**
     * The %s receives syncTipoPagamenti_UpdateDB's filter argument as part of the path, without
     * encoding. An empty filter gives "/listTipoPagamenti/.json".
     */
    private final String URL_SYNC_LISTTIPOPAGAMENTI_ALL= "/listTipoPagamenti/%s.json";

    private final String URL_SYNC_MACROGROUP_ALL = "/macrogroup/lists.json";

    private final String URL_SYNC_MACROGROUPDETAIL_ALL = "/macrogroupdetail/lists.json";

    private final String URL_SYNC_CAUSSCONTIMAGG_ALL = "/causaliscontimaggiorazioni/lists.json";

    private final String URL_SYNC_PERCENTUALISCONTISERVIZI_ALL = "/percentualiscontiservizi/lists.json";

    private final String URL_SYNC_TIPOSERVIZI_ALL = "/tiposervizi/lists.json";

    private final String URL_SYNC_MESSAGGIALTAVOLO_ALL = "/messaggialtavolo/lists.json";

    /**
     * The endpoint answers with a JSON array of strings, not an array of objects.
     * syncPosConfig_UpdateDB parses it accordingly.
     */
    private final String URL_SYNC_POSCONFIG_ALL = "/posconfig.json";

    public final String URL_SYNC_APKAGGIORNATA = "/downloads/file/BaccoDroid/BaccoDroid/APK.json";

    /**
     * Arguments are a host name or literal address, two ports and two timeouts in seconds. Nothing
     * is contacted here; the first request happens only when a method is called.
     */
    public SyncDBManager(String serverAdress, int jsonPort, int streamPort, int connectionTimeout,
                         int readTimeout, Context context) {
        // URL syntax requires an IPv6 literal to sit inside square brackets, so that its colons
        // are not taken for the ":port" separator appended later. IPv4 addresses and host names
        // are used as given. The scheme is always http.
        if (NetworkUtils.IsIPV6Address(serverAdress)) {
            // indirizzo IPV6
            mServerURL = "http://[" + serverAdress
                    + "]";
        } else {
            // indirizzo NON IPV6
            mServerURL = "http://" + serverAdress;
        }
        mJsonPort = jsonPort;
        mStreamPort = streamPort;
        mContext = context;
        // converto
        mConnTimeoutMilliseconds = connectionTimeout * 1000;
        // Seconds are turned into milliseconds: 10 becomes 10000. A value of 0 stays 0, which
        // URLConnection treats as no timeout.
        mReadTimeoutMilliseconds = readTimeout * 1000;
    }

    /**
     * Fetches /version.json from the JSON port and maps it onto ServerVersion. It returns null,
     * with no further detail, when the URL is malformed, HttpLibrary reports a non-ok result or
     * the body is null. Callers must therefore null-check the result before use.
     */
    public ServerVersion getServerVersion() {
        String strURL = mServerURL + String.format(":%d", mJsonPort) + URL_MOBILESERVER_VERSION;
        URI uri = null;
        ServerVersion serverVersion = null;

        try {
            // new URL rejects unknown protocols with MalformedURLException, and toURI rejects
            // characters such as spaces with URISyntaxException. Either exception leaves uri null,
            // so the request below is skipped.
            uri = new URL(strURL).toURI();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if (uri != null) {
            RestResponse restResponse = HttpLibrary.callRestGETMethodJSON(uri, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds);
            if (restResponse.getResult() == RestResponse.ResultEnum.ok) {
                if (restResponse.getBody() != null) {
                    String body = restResponse.getBody().toString();
                    Gson gson = new Gson();
                    // Gson matches JSON keys to ServerVersion field names. Unknown keys are
                    // ignored and absent keys leave the fields at their Java defaults.
                    serverVersion = gson.fromJson(body, ServerVersion.class);
                }
            }
        }
        return serverVersion;
    }

    /**
     * Fetches the profile for one device, addressed by its MAC string in the path, and returns it
     * without touching the local database. Unlike the other methods, a URL that cannot be built
     * yields null rather than a SyncRet, so callers need a null check before calling getResSync.
     */
    public SyncRet getDeviceProfileSettings(String deviceMacAdress) {
        SyncRet syncRet = new SyncRet(false, null, null, null);
        URI uri = null;
        // The formatted path for the MAC ends in ".json", matching the other endpoints. The MAC
        // goes in verbatim.
        String strURL = mServerURL + String.format(":%d", mJsonPort) + String.format(URL_SYNC_DEVICEPROFILE_BYMAC, deviceMacAdress);
        String resErrDescription = "";

        try {
            uri = new URL(strURL).toURI();
        } catch (MalformedURLException e) {
            resErrDescription = e.getMessage();
            syncRet.setErrMessageDescription(resErrDescription);
            e.printStackTrace();
            // Returning null here throws away the SyncRet and the message just stored in it.
            // Callers therefore cannot tell a bad URL apart from any other reason for null.
            return null;
        } catch (URISyntaxException e) {
            resErrDescription = e.getMessage();
            syncRet.setErrMessageDescription(resErrDescription);
            e.printStackTrace();
            return null;
        }
        if (uri != null) {
            RestResponse restResponse = HttpLibrary.callRestGETMethodJSON(uri, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds);
            syncRet.setRestResponse(restResponse);
            if (restResponse.getResult() == RestResponse.ResultEnum.ok) {
                if (restResponse.getBody() != null) {
                    String body = restResponse.getBody().toString();
                    Gson gson = new Gson();
                    // This endpoint returns one JSON object, not an array, so it is parsed
                    // straight into DeviceProfileSettings.
                    DeviceProfileSettings profile = gson.fromJson(body, DeviceProfileSettings.class);
                    List<DeviceProfileSettings> list = new ArrayList<DeviceProfileSettings>();
                    // The single profile is wrapped in a one-element list so that callers read it
                    // through the same getSyncList as every other result.
                    list.add(profile);
                    syncRet.setSyncList(list);
                    // Success here means only that a profile was fetched and parsed. Nothing is
                    // stored locally by this method.
                    syncRet.setResSync(true);
                }
            }
        }
        return syncRet;
    }


    /**
     * Sends the waiters filter in a POST body instead of the URL and replaces the waiters table
     * with the server's answer. On success syncList is left null, so callers get only the flag and
     * the response.
     */
    public SyncRet syncWaiters_UpdateDB(String waitersFilter) {
        SyncRet syncRet = new SyncRet(false, null, null, null);
        URI uri = null;
        String strURL = mServerURL + String.format(":%d", mJsonPort) + URL_SYNC_WAITERS_ALL;
        try {
            uri = new URL(strURL).toURI();
        } catch (MalformedURLException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        } catch (URISyntaxException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        }
        if (uri != null) {
            Gson gson = new Gson();
            // The filter travels inside a WaitersListRequest serialized to JSON, which lets it
            // hold characters that would be unsafe in a URL path.
            WaitersListRequest waitersListRequestObj = new WaitersListRequest();
            waitersListRequestObj.setWaitersFilter(waitersFilter);

            // The Java literal "\\\\/" is the three characters backslash, backslash, slash. Gson
            // escapes a backslash as two, so a filter holding "a\/b" serializes to "a\\/b". The
            // replace turns that back into "a\/b", which a JSON reader decodes to "a/b".
            String jsonWaitersListRequest = gson.toJson(waitersListRequestObj).replace("\\\\/", "\\/");

            RestResponse restResponse = HttpLibrary.callRestPOSTMethodJSON(uri, jsonWaitersListRequest, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds, false);
            syncRet.setRestResponse(restResponse);
            // A non-ok result falls through without setting a message. resSync stays false and
            // restResponse carries the details.
            if (restResponse.getResult() == RestResponse.ResultEnum.ok) {
                if (restResponse.getBody() != null) {
                    String body = restResponse.getBody().toString();
                    gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic element type at runtime
                    // despite erasure. Without it Gson would not know to build Waiter objects. For
                    // a Collection type Gson builds an ArrayList, which is why the result can be
                    // assigned to a List.
                    Type listWaiterType = new TypeToken<Collection<Waiter>>() {
                    }.getType();
                    List<Waiter> list = gson.fromJson(body, listWaiterType);
                    // SYNC > delete old and write new
                    BaccoDBAdapter mBaccoDBAdapter = new BaccoDBAdapter(mContext, false);
                    mBaccoDBAdapter.openForWrite();
                    mBaccoDBAdapter.clearWaiters();
                    mBaccoDBAdapter.insertWaiters(list);
                    mBaccoDBAdapter.close();
                    syncRet.setResSync(true);
                    Log.d(TAG, "SINCRO Waiters OK");
                } else {
                    syncRet.setErrMessageDescription("no data from waiters received from server");
                    Log.d(TAG, "SYNCHRO Waiters FAILED");
                }
            }
        }
        return syncRet;
    }

    /**
     * Fetches every fiscal document type with a GET and rewrites the local table. Unlike the
     * waiters sync, it also returns the parsed list in syncList.
     */
    public SyncRet syncFiscalDocuments_UpdateDB() {
        SyncRet syncRet = new SyncRet(false, null, null, null);
        URI uri = null;
        String strURL = mServerURL + String.format(":%d", mJsonPort) + URL_SYNC_FISCALDOCUMENTS_ALL;
        try {
            uri = new URL(strURL).toURI();
        } catch (MalformedURLException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        } catch (URISyntaxException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        }
        if (uri != null) {
            RestResponse restResponse = HttpLibrary.callRestGETMethodJSON(uri, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds);
            syncRet.setRestResponse(restResponse);
            if (restResponse.getResult() == RestResponse.ResultEnum.ok) {
                if (restResponse.getBody() != null) {
                    String body = restResponse.getBody().toString();
                    Gson gson = new Gson();
                    Type listT = new TypeToken<Collection<FiscalDocument>>() {
                    }.getType();
                    List<FiscalDocument> list = gson.fromJson(body, listT);
                    // The list is stored in the result before the database write, so the caller
                    // receives the same objects that were inserted.
                    syncRet.setSyncList(list);
                    // SYNC > delete old and write new
                    BaccoDBAdapter mBaccoDBAdapter = new BaccoDBAdapter(mContext, false);
                    mBaccoDBAdapter.openForWrite();
                    mBaccoDBAdapter.clearFiscalDocuments();
                    mBaccoDBAdapter.insertFiscalDocuments(list);
                    mBaccoDBAdapter.close();
                    syncRet.setResSync(true);
                    Log.d(TAG, "SYNCHRO FiscalDocuments OK");
                } else {
                    syncRet.setErrMessageDescription("no data from FiscalDocuments received from server");
                    Log.d(TAG, "SYNCHRO FiscalDocuments FAILED");
                }
            }
        }
        return syncRet;
    }

    /**
     * Fetches all dining rooms but stores only those allowed by the device profile's dining-room
     * filter. An empty filter keeps every room.
     */
    public SyncRet syncDiningRooms_UpdateDB() {
        SyncRet syncRet = new SyncRet(false, null, null, null);
        URI uri = null;
        String strURL = mServerURL + String.format(":%d", mJsonPort) + URL_SYNC_DININGROOMS_ALL;
        try {
            uri = new URL(strURL).toURI();
        } catch (MalformedURLException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        } catch (URISyntaxException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        }
        if (uri != null) {
            RestResponse restResponse = HttpLibrary.callRestGETMethodJSON(uri, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds);
            syncRet.setRestResponse(restResponse);
            if (restResponse.getResult() == RestResponse.ResultEnum.ok) {
                if (restResponse.getBody() != null) {
                    String body = restResponse.getBody().toString();
                    Gson gson = new Gson();
                    Type listT = new TypeToken<Collection<DiningRoom>>() {
                    }.getType();
                    List<DiningRoom> list = gson.fromJson(body, listT);
                    // syncList keeps the full unfiltered list. Reassigning the local variable
                    // later does not change what the SyncRet already points to, so callers may see
                    // rooms that were never stored.
                    syncRet.setSyncList(list);
                    // SYNC > delete old and write new
                    BaccoDBAdapter mBaccoDBAdapter = new BaccoDBAdapter(mContext, false);
                    mBaccoDBAdapter.openForWrite();
                    // The table is cleared before filtering. If the filter matches no room, the
                    // table ends up empty, yet resSync is still true.
                    mBaccoDBAdapter.clearDiningRooms();

                    // Precondition: GlobalSupport.gDeviceProfileSettings must already be set and
                    // its filter must be non-null, because length() is called on it directly. An
                    // empty string skips filtering entirely.
                    if (GlobalSupport.gDeviceProfileSettings.getDiningRoomsFilter().length() > 0) {
                        List<DiningRoom> filteredList = new ArrayList<DiningRoom>();
                        // The filter is a comma-separated list of room codes, split with no
                        // trimming. "1,3" gives the entries "1" and "3".
                        List<String> diningF = (List<String>) new ArrayList<String>(Arrays.asList(GlobalSupport.gDeviceProfileSettings.getDiningRoomsFilter().split(",")));
                        // applico filtro agli elementi recuperati
                        for (DiningRoom diningR:list) {
                            // Each room code is rendered as a decimal string and looked up
                            // exactly. With filter "1,3", rooms 1, 2 and 3 keep 1 and 3. A filter
                            // of "1, 3" keeps only 1, because " 3" does not equal "3", and "01"
                            // never matches code 1.
                            if (diningF.contains(String.format("%d",diningR.getCode()))) {
                                filteredList.add(diningR);
                            }
                        }
                        list = filteredList;
                    }

                    // salva rooms filtrata
                    mBaccoDBAdapter.insertDiningRooms(list);

                    mBaccoDBAdapter.close();
                    syncRet.setResSync(true);
                    Log.d(TAG, "SYNCHRO DiningRooms OK");
                } else {
                    syncRet.setErrMessageDescription("no data from diningrooms received from server");
                    Log.d(TAG, "SYNCHRO DiningRooms FAILED");
                }
            }
        }
        return syncRet;
    }

    /**
     * Fetches all tables with a GET, returns them in syncList and replaces the local tables table.
     * No filter from the device profile is applied here.
     */
    public SyncRet syncTables_UpdateDB() {
        SyncRet syncRet = new SyncRet(false, null, null, null);
        URI uri = null;
        String strURL = mServerURL + String.format(":%d", mJsonPort) + URL_SYNC_TABLES_ALL;
        try {
            uri = new URL(strURL).toURI();
        } catch (MalformedURLException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        } catch (URISyntaxException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        }
        if (uri != null) {
            RestResponse restResponse = HttpLibrary.callRestGETMethodJSON(uri, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds);
            syncRet.setRestResponse(restResponse);
            if (restResponse.getResult() == RestResponse.ResultEnum.ok) {
                if (restResponse.getBody() != null) {
                    String body = restResponse.getBody().toString();
                    Gson gson = new Gson();
                    Type listT = new TypeToken<Collection<Table>>() {
                    }.getType();
                    List<Table> list = gson.fromJson(body, listT);
                    syncRet.setSyncList(list);
                    // SYNC > delete old and write new
                    BaccoDBAdapter mBaccoDBAdapter = new BaccoDBAdapter(mContext, false);
                    mBaccoDBAdapter.openForWrite();
                    mBaccoDBAdapter.clearTables();
                    mBaccoDBAdapter.insertTables(list);
                    mBaccoDBAdapter.close();
                    syncRet.setResSync(true);
                    Log.d(TAG, "SYNCHRO Tables OK");
                } else {
                    syncRet.setErrMessageDescription("no data from tables received from server");
                    Log.d(TAG, "SYNCHRO Tables FAILED");
                }
            }
        }
        return syncRet;
    }

    /**
     * Fetches the default charge-list definitions and rewrites their table. syncList is not set,
     * so only the flag and the response come back.
     */
    public SyncRet syncDefChargeLists_UpdateDB() {
        SyncRet syncRet = new SyncRet(false, null, null, null);
        URI uri = null;
        String strURL = mServerURL + String.format(":%d", mJsonPort) + URL_SYNC_DEFCHARGELIST_ALL;
        try {
            uri = new URL(strURL).toURI();
        } catch (MalformedURLException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        } catch (URISyntaxException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        }
        if (uri != null) {
            RestResponse restResponse = HttpLibrary.callRestGETMethodJSON(uri, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds);
            syncRet.setRestResponse(restResponse);
            if (restResponse.getResult() == RestResponse.ResultEnum.ok) {
                if (restResponse.getBody() != null) {
                    String body = restResponse.getBody().toString();
                    Gson gson = new Gson();
                    Type listT = new TypeToken<Collection<DefChargeList>>() {
                    }.getType();
                    List<DefChargeList> list = gson.fromJson(body, listT);
                    // SYNC > delete old and write new
                    BaccoDBAdapter mBaccoDBAdapter = new BaccoDBAdapter(mContext, false);
                    mBaccoDBAdapter.openForWrite();
                    mBaccoDBAdapter.clearDefChargeLists();
                    mBaccoDBAdapter.insertDefChargeLists(list);
                    mBaccoDBAdapter.close();
                    syncRet.setResSync(true);
                    Log.d(TAG, "SINCRO DefChargeLists OK");
                } else {
                    syncRet.setErrMessageDescription("no data from DefChargeLists received from server");
                    Log.d(TAG, "SYNCHRO DefChargeLists FAILED");
                }
            }
        }
        return syncRet;
    }

    /**
     * Fetches every price entry of the charge lists, logs each one and then rewrites the table.
     * syncList is not set on success.
     */
    public SyncRet syncChargeLists_UpdateDB() {
        SyncRet syncRet = new SyncRet(false, null, null, null);
        URI uri = null;
        String strURL = mServerURL + String.format(":%d", mJsonPort) + URL_SYNC_CHARGELIST_ALL;
        try {
            uri = new URL(strURL).toURI();
        } catch (MalformedURLException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        } catch (URISyntaxException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        }
        if (uri != null) {
            RestResponse restResponse = HttpLibrary.callRestGETMethodJSON(uri, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds);
            syncRet.setRestResponse(restResponse);
            if (restResponse.getResult() == RestResponse.ResultEnum.ok) {
                if (restResponse.getBody() != null) {
                    String body = restResponse.getBody().toString();
                    Gson gson = new Gson();
                    Type listT = new TypeToken<Collection<ChargeList>>() {
                    }.getType();
                    List<ChargeList> list = gson.fromJson(body, listT);
                    // One debug line per entry, showing list code, product code and price. A large
                    // price list produces one line per row before the database is touched.
                    for (ChargeList chargeList : list) {
                        Log.d(TAG, String.format("ChargeLists (Tariffario=%s,Codice=%s,Prezzo=%s)", chargeList.getChargeListCode(), chargeList.getProductCode(), chargeList.getProductPrice()));
                    }
                    // SYNC > delete old and write new
                    BaccoDBAdapter mBaccoDBAdapter = new BaccoDBAdapter(mContext, false);
                    mBaccoDBAdapter.openForWrite();
                    mBaccoDBAdapter.clearChargeLists();
                    mBaccoDBAdapter.insertChargeLists(list);
                    mBaccoDBAdapter.close();
                    syncRet.setResSync(true);
                    Log.d(TAG, "SINCRO ChargeLists OK");
                } else {
                    syncRet.setErrMessageDescription("no data from ChargeLists received from server");
                    Log.d(TAG, "SYNCHRO ChargeLists FAILED");
                }
            }
        }
        return syncRet;
    }

    /**
     * Fetches the default scheduled charge-list definitions and rewrites their table. syncList is
     * not set on success.
     */
    public SyncRet syncDefScheduledChargeLists_UpdateDB() {
        SyncRet syncRet = new SyncRet(false, null, null, null);
        URI uri = null;
        String strURL = mServerURL + String.format(":%d", mJsonPort) + URL_SYNC_DEFSCHEDULEDCHARGELIST_ALL;
        try {
            uri = new URL(strURL).toURI();
        } catch (MalformedURLException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        } catch (URISyntaxException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        }
        if (uri != null) {
            RestResponse restResponse = HttpLibrary.callRestGETMethodJSON(uri, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds);
            syncRet.setRestResponse(restResponse);
            if (restResponse.getResult() == RestResponse.ResultEnum.ok) {
                if (restResponse.getBody() != null) {
                    String body = restResponse.getBody().toString();
                    Gson gson = new Gson();
                    Type listT = new TypeToken<Collection<DefScheduledChargeList>>() {
                    }.getType();
                    List<DefScheduledChargeList> list = gson.fromJson(body, listT);
                    // SYNC > delete old and write new
                    BaccoDBAdapter mBaccoDBAdapter = new BaccoDBAdapter(mContext, false);
                    mBaccoDBAdapter.openForWrite();
                    mBaccoDBAdapter.clearDefScheduledChargeLists();
                    mBaccoDBAdapter.insertDefScheduledChargeLists(list);
                    mBaccoDBAdapter.close();
                    syncRet.setResSync(true);
                    Log.d(TAG, "SINCRO DefScheduledChargeLists OK");
                } else {
                    syncRet.setErrMessageDescription("no data from DefScheduledChargeLists received from server");
                    Log.d(TAG, "SYNCHRO DefScheduledChargeLists FAILED");
                }
            }
        }
        return syncRet;
    }

    /**
     * Fetches the scheduled charge-list entries, each with a start and an end day, hour and
     * minute, logs them and rewrites the table. syncList is not set on success.
     */
    public SyncRet syncScheduledChargeLists_UpdateDB() {
        SyncRet syncRet = new SyncRet(false, null, null, null);
        URI uri = null;
        String strURL = mServerURL + String.format(":%d", mJsonPort) + URL_SYNC_SCHEDULEDCHARGELIST_ALL;
        try {
            uri = new URL(strURL).toURI();
        } catch (MalformedURLException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        } catch (URISyntaxException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        }
        if (uri != null) {
            RestResponse restResponse = HttpLibrary.callRestGETMethodJSON(uri, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds);
            syncRet.setRestResponse(restResponse);
            if (restResponse.getResult() == RestResponse.ResultEnum.ok) {
                if (restResponse.getBody() != null) {
                    String body = restResponse.getBody().toString();
                    Gson gson = new Gson();
                    Type listT = new TypeToken<Collection<ScheduledChargeList>>() {
                    }.getType();
                    List<ScheduledChargeList> list = gson.fromJson(body, listT);
                    // The log shows each schedule's id, its program code, the charge list it
                    // selects and its time window. This makes it possible to check after a sync
                    // which list should apply at a given time.
                    for (ScheduledChargeList scheduledChargeList : list) {
                        Log.d(TAG, String.format("ScheduledChargeLists (ID=%s,Programma=%s,Tariffario=%s,StartDay=%s,StartHour=%s,StartMinute=%s,EndDay=%s,EndHour=%s,EndMinute=%s)", scheduledChargeList.getID(), scheduledChargeList.getScheduledChargeListCode(), scheduledChargeList.getChargeListCode(),
                                scheduledChargeList.getStartingDay(), scheduledChargeList.getStartingHour(), scheduledChargeList.getStartingMinute(), scheduledChargeList.getEndingDay(), scheduledChargeList.getEndingHour(), scheduledChargeList.getEndingMinute()));
                    }
                    // SYNC > delete old and write new
                    BaccoDBAdapter mBaccoDBAdapter = new BaccoDBAdapter(mContext, false);
                    mBaccoDBAdapter.openForWrite();
                    mBaccoDBAdapter.clearScheduledChargeLists();
                    mBaccoDBAdapter.insertScheduledChargeLists(list);
                    mBaccoDBAdapter.close();
                    syncRet.setResSync(true);
                    Log.d(TAG, "SINCRO ScheduledChargeLists OK");
                } else {
                    syncRet.setErrMessageDescription("no data from ScheduledChargeLists received from server");
                    Log.d(TAG, "SYNCHRO ScheduledChargeLists FAILED");
                }
            }
        }
        return syncRet;
    }

    /**
     * Fetches preparation notes, returns them in syncList and replaces the local notes table.
     */
    public SyncRet syncPreparationNotes_UpdateDB() {
        SyncRet syncRet = new SyncRet(false, null, null, null);
        URI uri = null;
        String strURL = mServerURL + String.format(":%d", mJsonPort) + URL_SYNC_PREPARATIONNOTES_ALL;
        try {
            uri = new URL(strURL).toURI();
        } catch (MalformedURLException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        } catch (URISyntaxException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        }
        if (uri != null) {
            RestResponse restResponse = HttpLibrary.callRestGETMethodJSON(uri, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds);
            syncRet.setRestResponse(restResponse);
            if (restResponse.getResult() == RestResponse.ResultEnum.ok) {
                if (restResponse.getBody() != null) {
                    String body = restResponse.getBody().toString();
                    Gson gson = new Gson();
                    Type listT = new TypeToken<Collection<PreparationNote>>() {
                    }.getType();
                    List<PreparationNote> list = gson.fromJson(body, listT);
                    syncRet.setSyncList(list);
                    // SYNC > delete old and write new
                    BaccoDBAdapter mBaccoDBAdapter = new BaccoDBAdapter(mContext, false);
                    mBaccoDBAdapter.openForWrite();
                    mBaccoDBAdapter.clearPreparationNotes();
                    mBaccoDBAdapter.insertPreparationNotes(list);
                    mBaccoDBAdapter.close();
                    syncRet.setResSync(true);
                    Log.d(TAG, "SYNCHRO Preparation Notes OK");
                } else {
                    syncRet.setErrMessageDescription("no data from preparation notes received from server");
                    Log.d(TAG, "SYNCHRO Preparation Notes FAILED");
                }
            }
        }
        return syncRet;
    }

    /**
     * Fetches the variation definitions, returns them in syncList and replaces the local table.
     */
    public SyncRet syncVariations_UpdateDB() {
        SyncRet syncRet = new SyncRet(false, null, null, null);
        URI uri = null;
        String strURL = mServerURL + String.format(":%d", mJsonPort) + URL_SYNC_VARIATIONS_ALL;
        try {
            uri = new URL(strURL).toURI();
        } catch (MalformedURLException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        } catch (URISyntaxException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        }
        if (uri != null) {
            RestResponse restResponse = HttpLibrary.callRestGETMethodJSON(uri, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds);
            syncRet.setRestResponse(restResponse);
            if (restResponse.getResult() == RestResponse.ResultEnum.ok) {
                if (restResponse.getBody() != null) {
                    String body = restResponse.getBody().toString();
                    Gson gson = new Gson();
                    Type listT = new TypeToken<Collection<Variation>>() {
                    }.getType();
                    List<Variation> list = gson.fromJson(body, listT);
                    syncRet.setSyncList(list);
                    // SYNC > delete old and write new
                    BaccoDBAdapter mBaccoDBAdapter = new BaccoDBAdapter(mContext, false);
                    mBaccoDBAdapter.openForWrite();
                    mBaccoDBAdapter.clearVariations();
                    mBaccoDBAdapter.insertVariations(list);
                    mBaccoDBAdapter.close();
                    syncRet.setResSync(true);
                    Log.d(TAG, "SYNCHRO Variations OK");
                } else {
                    syncRet.setErrMessageDescription("no data from Variations received from server");
                    Log.d(TAG, "SYNCHRO Variations FAILED");
                }
            }
        }
        return syncRet;
    }

    /**
     * Fetches the product-to-variation links, returns them in syncList and replaces the local
     * table.
     */
    public SyncRet syncProductVariations_UpdateDB() {
        SyncRet syncRet = new SyncRet(false, null, null, null);
        URI uri = null;
        String strURL = mServerURL + String.format(":%d", mJsonPort) + URL_SYNC_PRODUCTVARIATIONS_ALL;
        try {
            uri = new URL(strURL).toURI();
        } catch (MalformedURLException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        } catch (URISyntaxException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        }
        if (uri != null) {
            RestResponse restResponse = HttpLibrary.callRestGETMethodJSON(uri, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds);
            syncRet.setRestResponse(restResponse);
            if (restResponse.getResult() == RestResponse.ResultEnum.ok) {
                if (restResponse.getBody() != null) {
                    String body = restResponse.getBody().toString();
                    Gson gson = new Gson();
                    Type listT = new TypeToken<Collection<ProductVariation>>() {
                    }.getType();
                    List<ProductVariation> list = gson.fromJson(body, listT);
                    syncRet.setSyncList(list);
                    // SYNC > delete old and write new
                    BaccoDBAdapter mBaccoDBAdapter = new BaccoDBAdapter(mContext, false);
                    mBaccoDBAdapter.openForWrite();
                    mBaccoDBAdapter.clearProductVariations();
                    mBaccoDBAdapter.insertProductVariations(list);
                    mBaccoDBAdapter.close();
                    syncRet.setResSync(true);
                    Log.d(TAG, "SYNCHRO Product Variations OK");
                } else {
                    syncRet.setErrMessageDescription("no data from ProductVariations received from server");
                    Log.d(TAG, "SYNCHRO Product Variations FAILED");
                }
            }
        }
        return syncRet;
    }

    /**
     * Fetches the group-to-variation links, returns them in syncList and replaces the local table.
     */
    public SyncRet syncGroupVariations_UpdateDB() {
        SyncRet syncRet = new SyncRet(false, null, null, null);
        URI uri = null;
        String strURL = mServerURL + String.format(":%d", mJsonPort) + URL_SYNC_GROUPVARIATIONS_ALL;
        try {
            uri = new URL(strURL).toURI();
        } catch (MalformedURLException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        } catch (URISyntaxException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        }
        if (uri != null) {
            RestResponse restResponse = HttpLibrary.callRestGETMethodJSON(uri, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds);
            syncRet.setRestResponse(restResponse);
            if (restResponse.getResult() == RestResponse.ResultEnum.ok) {
                if (restResponse.getBody() != null) {
                    String body = restResponse.getBody().toString();
                    Gson gson = new Gson();
                    Type listT = new TypeToken<Collection<GroupVariation>>() {
                    }.getType();
                    List<GroupVariation> list = gson.fromJson(body, listT);
                    syncRet.setSyncList(list);
                    // SYNC > delete old and write new
                    BaccoDBAdapter mBaccoDBAdapter = new BaccoDBAdapter(mContext, false);
                    mBaccoDBAdapter.openForWrite();
                    mBaccoDBAdapter.clearGroupVariations();
                    mBaccoDBAdapter.insertGroupVariations(list);
                    mBaccoDBAdapter.close();
                    syncRet.setResSync(true);
                    Log.d(TAG, "SYNCHRO Group Variations OK");
                } else {
                    syncRet.setErrMessageDescription("no data from GroupVariations received from server");
                    Log.d(TAG, "SYNCHRO Group Variations FAILED");
                }
            }
        }
        return syncRet;
    }

    /**
     * Fetches macro groups, returns them in syncList and replaces the local table. The path used
     * is the singular "/macrogroup/lists.json" constant, not the plural "/macrogroups/lists.json"
     * one declared above.
     */
    public SyncRet syncMacroGroup_UpdateDB() {
        SyncRet syncRet = new SyncRet(false, null, null, null);
        URI uri = null;
        String strURL = mServerURL + String.format(":%d", mJsonPort) + URL_SYNC_MACROGROUP_ALL;
        try {
            uri = new URL(strURL).toURI();
        } catch (MalformedURLException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        } catch (URISyntaxException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        }
        if (uri != null) {
            RestResponse restResponse = HttpLibrary.callRestGETMethodJSON(uri, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds);
            syncRet.setRestResponse(restResponse);
            if (restResponse.getResult() == RestResponse.ResultEnum.ok) {
                if (restResponse.getBody() != null) {
                    String body = restResponse.getBody().toString();
                    Gson gson = new Gson();
                    Type listT = new TypeToken<Collection<MacroGroup>>() {
                    }.getType();
                    List<MacroGroup> list = gson.fromJson(body, listT);
                    syncRet.setSyncList(list);
                    // SYNC > delete old and write new
                    BaccoDBAdapter mBaccoDBAdapter = new BaccoDBAdapter(mContext, false);
                    mBaccoDBAdapter.openForWrite();
                    mBaccoDBAdapter.clearMacroGroup();
                    mBaccoDBAdapter.insertMacroGroup(list);
                    mBaccoDBAdapter.close();
                    syncRet.setResSync(true);
                    Log.d(TAG, "SYNCHRO MacroGroup OK");
                } else {
                    syncRet.setErrMessageDescription("no data from MacroGroup received from server");
                    Log.d(TAG, "SYNCHRO MacroGroup FAILED");
                }
            }
        }
        return syncRet;
    }

    /**
     * Fetches macro-group detail rows, returns them in syncList and replaces the local table.
     */
    public SyncRet syncMacroGroupDetail_UpdateDB() {
        SyncRet syncRet = new SyncRet(false, null, null, null);
        URI uri = null;
        String strURL = mServerURL + String.format(":%d", mJsonPort) + URL_SYNC_MACROGROUPDETAIL_ALL;
        try {
            uri = new URL(strURL).toURI();
        } catch (MalformedURLException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        } catch (URISyntaxException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        }
        if (uri != null) {
            RestResponse restResponse = HttpLibrary.callRestGETMethodJSON(uri, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds);
            syncRet.setRestResponse(restResponse);
            if (restResponse.getResult() == RestResponse.ResultEnum.ok) {
                if (restResponse.getBody() != null) {
                    String body = restResponse.getBody().toString();
                    Gson gson = new Gson();
                    Type listT = new TypeToken<Collection<MacroGroupDetail>>() {
                    }.getType();
                    List<MacroGroupDetail> list = gson.fromJson(body, listT);
                    syncRet.setSyncList(list);
                    // SYNC > delete old and write new
                    BaccoDBAdapter mBaccoDBAdapter = new BaccoDBAdapter(mContext, false);
                    mBaccoDBAdapter.openForWrite();
                    mBaccoDBAdapter.clearMacroGroupDetail();
                    mBaccoDBAdapter.insertMacroGroupDetail(list);
                    mBaccoDBAdapter.close();
                    syncRet.setResSync(true);
                    Log.d(TAG, "SYNCHRO MacroGroupDetail OK");
                } else {
                    syncRet.setErrMessageDescription("no data from MacroGroupDetail received from server");
                    Log.d(TAG, "SYNCHRO MacroGroupDetail FAILED");
                }
            }
        }
        return syncRet;
    }

    /**
     * Fetches the causes for discounts and surcharges, returns them in syncList and replaces the
     * local table.
     */
    public SyncRet syncCausScontiMaggiorazioni_UpdateDB() {
        SyncRet syncRet = new SyncRet(false, null, null, null);
        URI uri = null;
        String strURL = mServerURL + String.format(":%d", mJsonPort) + URL_SYNC_CAUSSCONTIMAGG_ALL;
        try {
            uri = new URL(strURL).toURI();
        } catch (MalformedURLException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        } catch (URISyntaxException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        }
        if (uri != null) {
            RestResponse restResponse = HttpLibrary.callRestGETMethodJSON(uri, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds);
            syncRet.setRestResponse(restResponse);
            if (restResponse.getResult() == RestResponse.ResultEnum.ok) {
                if (restResponse.getBody() != null) {
                    String body = restResponse.getBody().toString();
                    Gson gson = new Gson();
                    Type listT = new TypeToken<Collection<CauScontiMagg>>() {
                    }.getType();
                    List<CauScontiMagg> list = gson.fromJson(body, listT);
                    syncRet.setSyncList(list);
                    // SYNC > delete old and write new
                    BaccoDBAdapter mBaccoDBAdapter = new BaccoDBAdapter(mContext, false);
                    mBaccoDBAdapter.openForWrite();
                    mBaccoDBAdapter.clearCauScontiMagg();
                    mBaccoDBAdapter.insertCauScontiMagg(list);
                    mBaccoDBAdapter.close();
                    syncRet.setResSync(true);
                    Log.d(TAG, "SYNCHRO CausScontiMaggiorazioni OK");
                } else {
                    syncRet.setErrMessageDescription("no data from CausScontiMaggiorazioni received from server");
                    Log.d(TAG, "SYNCHRO CausScontiMaggiorazioni FAILED");
                }
            }
        }
        return syncRet;
    }

    /**
     * Fetches the discount and service percentages, returns them in syncList and replaces the
     * local table.
     */
    public SyncRet syncPercentualiScontiServizi_UpdateDB() {
        SyncRet syncRet = new SyncRet(false, null, null, null);
        URI uri = null;
        String strURL = mServerURL + String.format(":%d", mJsonPort) + URL_SYNC_PERCENTUALISCONTISERVIZI_ALL;
        try {
            uri = new URL(strURL).toURI();
        } catch (MalformedURLException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        } catch (URISyntaxException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        }
        if (uri != null) {
            RestResponse restResponse = HttpLibrary.callRestGETMethodJSON(uri, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds);
            syncRet.setRestResponse(restResponse);
            if (restResponse.getResult() == RestResponse.ResultEnum.ok) {
                if (restResponse.getBody() != null) {
                    String body = restResponse.getBody().toString();
                    Gson gson = new Gson();
                    Type listT = new TypeToken<Collection<PercScontiServizi>>() {
                    }.getType();
                    List<PercScontiServizi> list = gson.fromJson(body, listT);
                    syncRet.setSyncList(list);
                    // SYNC > delete old and write new
                    BaccoDBAdapter mBaccoDBAdapter = new BaccoDBAdapter(mContext, false);
                    mBaccoDBAdapter.openForWrite();
                    mBaccoDBAdapter.clearPercScontiServizi();
                    mBaccoDBAdapter.insertPercScontiServizi(list);
                    mBaccoDBAdapter.close();
                    syncRet.setResSync(true);
                    Log.d(TAG, "SYNCHRO PercScontiServizi OK");
                } else {
                    syncRet.setErrMessageDescription("no data from PercScontiServizi received from server");
                    Log.d(TAG, "SYNCHRO PercScontiServizi FAILED");
                }
            }
        }
        return syncRet;
    }

    /**
     * Fetches the service types, returns them in syncList and replaces the local table.
     */
    public SyncRet syncTipoServizio_UpdateDB() {
        SyncRet syncRet = new SyncRet(false, null, null, null);
        URI uri = null;
        String strURL = mServerURL + String.format(":%d", mJsonPort) + URL_SYNC_TIPOSERVIZI_ALL;
        try {
            uri = new URL(strURL).toURI();
        } catch (MalformedURLException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        } catch (URISyntaxException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        }
        if (uri != null) {
            RestResponse restResponse = HttpLibrary.callRestGETMethodJSON(uri, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds);
            syncRet.setRestResponse(restResponse);
            if (restResponse.getResult() == RestResponse.ResultEnum.ok) {
                if (restResponse.getBody() != null) {
                    String body = restResponse.getBody().toString();
                    Gson gson = new Gson();
                    Type listT = new TypeToken<Collection<TipiServizi>>() {
                    }.getType();
                    List<TipiServizi> list = gson.fromJson(body, listT);
                    syncRet.setSyncList(list);
                    // SYNC > delete old and write new
                    BaccoDBAdapter mBaccoDBAdapter = new BaccoDBAdapter(mContext, false);
                    mBaccoDBAdapter.openForWrite();
                    mBaccoDBAdapter.clearTipoServizi();
                    mBaccoDBAdapter.insertTipoServizi(list);
                    mBaccoDBAdapter.close();
                    syncRet.setResSync(true);
                    Log.d(TAG, "SYNCHRO TipoServizi OK");
                } else {
                    syncRet.setErrMessageDescription("no data from TipoServizi received from server");
                    Log.d(TAG, "SYNCHRO TipoServizi FAILED");
                }
            }
        }
        return syncRet;
    }

    /**
     * Fetches the table messages, returns them in syncList and replaces the local table.
     */
    public SyncRet syncMessaggiAlTavolo_UpdateDB() {
        SyncRet syncRet = new SyncRet(false, null, null, null);
        URI uri = null;
        String strURL = mServerURL + String.format(":%d", mJsonPort) + URL_SYNC_MESSAGGIALTAVOLO_ALL;
        try {
            uri = new URL(strURL).toURI();
        } catch (MalformedURLException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        } catch (URISyntaxException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        }
        if (uri != null) {
            RestResponse restResponse = HttpLibrary.callRestGETMethodJSON(uri, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds);
            syncRet.setRestResponse(restResponse);
            if (restResponse.getResult() == RestResponse.ResultEnum.ok) {
                if (restResponse.getBody() != null) {
                    String body = restResponse.getBody().toString();
                    Gson gson = new Gson();
                    Type listT = new TypeToken<Collection<MessaggiAlTavolo>>() {
                    }.getType();
                    List<MessaggiAlTavolo> list = gson.fromJson(body, listT);
                    syncRet.setSyncList(list);
                    // SYNC > delete old and write new
                    BaccoDBAdapter mBaccoDBAdapter = new BaccoDBAdapter(mContext, false);
                    mBaccoDBAdapter.openForWrite();
                    mBaccoDBAdapter.clearMessaggiAlTavolo();
                    mBaccoDBAdapter.insertMessaggiAlTavolo(list);
                    mBaccoDBAdapter.close();
                    syncRet.setResSync(true);
                    Log.d(TAG, "SYNCHRO MessaggiAlTavolo OK");
                } else {
                    syncRet.setErrMessageDescription("no data from MessaggiAlTavolo received from server");
                    Log.d(TAG, "SYNCHRO MessaggiAlTavolo FAILED");
                }
            }
        }
        return syncRet;
    }

    /**
     * Fetches the POS configuration as a JSON array of strings. Only the first string is stored
     * locally.
     */
    public SyncRet syncPosConfig_UpdateDB() {
        SyncRet syncRet = new SyncRet(false, null, null, null);
        URI uri = null;
        String strURL = mServerURL + String.format(":%d", mJsonPort) + URL_SYNC_POSCONFIG_ALL;
        try {
            uri = new URL(strURL).toURI();
        } catch (MalformedURLException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        } catch (URISyntaxException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        }
        if (uri != null) {
            RestResponse restResponse = HttpLibrary.callRestGETMethodJSON(uri, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds);
            syncRet.setRestResponse(restResponse);
            if (restResponse.getResult() == RestResponse.ResultEnum.ok) {
                if (restResponse.getBody() != null) {
                    String body = restResponse.getBody().toString();
                    Gson gson = new Gson();
                    // List<String> is used here instead of Collection of an entity class, because
                    // each array element is a plain JSON string.
                    Type listT = new TypeToken<List<String>>() {
                    }.getType();
                    List<String> list = gson.fromJson(body, listT);
                    syncRet.setSyncList(list);
                    // An empty array leaves the stored configuration untouched, and the method
                    // still reports success.
                    if (list.size() > 0) {
                        // SYNC > delete old and write new
                        BaccoDBAdapter mBaccoDBAdapter = new BaccoDBAdapter(mContext, false);
                        mBaccoDBAdapter.openForWrite();
                        mBaccoDBAdapter.clearPosConfigs();
                        // Only element 0 is persisted. With an array of two strings, both come
                        // back in syncList, but only the first reaches the database.
                        mBaccoDBAdapter.insertPosConfig(list.get(0));
                        mBaccoDBAdapter.close();
                    }
                    syncRet.setResSync(true);
                    Log.d(TAG, "SYNCHRO PosConfig OK");
                } else {
                    syncRet.setErrMessageDescription("no data from PosConfig received from server");
                    Log.d(TAG, "SYNCHRO PosConfig FAILED");
                }
            }
        }
        return syncRet;
    }

    /**
     * POSTs the macro-group filter and sub-menu code, then replaces the local groups table with
     * the groups the server returns. The list also comes back in syncList.
     */
    public SyncRet syncGroups_UpdateDB(String macroGroupsFilter, int subMenuCode) {
        SyncRet syncRet = new SyncRet(false, null, null, null);
        URI uri = null;
        String strURL = mServerURL + String.format(":%d", mJsonPort) + URL_SYNC_GROUPS_ALL;
        try {
            uri = new URL(strURL).toURI();
        } catch (MalformedURLException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        } catch (URISyntaxException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        }
        if (uri != null) {
            Gson gson = new Gson();
            GroupsListRequest groupsListRequestObj = new GroupsListRequest();
            groupsListRequestObj.setMacroGroupsFilter(macroGroupsFilter);
            groupsListRequestObj.setSubMenuCode(subMenuCode);

            // Same slash handling as the waiters request: a Gson-doubled backslash before "/" is
            // collapsed back to one.
            String jsonGroupsListRequest = gson.toJson(groupsListRequestObj).replace("\\\\/", "\\/");

            RestResponse restResponse = HttpLibrary.callRestPOSTMethodJSON(uri, jsonGroupsListRequest, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds, false);
            syncRet.setRestResponse(restResponse);
            if (restResponse.getResult() == RestResponse.ResultEnum.ok) {
                if (restResponse.getBody() != null) {
                    String body = restResponse.getBody().toString();
                    Gson gson1 = new Gson();
                    Type listT = new TypeToken<Collection<Group>>() {
                    }.getType();
                    List<Group> list = gson1.fromJson(body, listT);
                    syncRet.setSyncList(list);
                    // SYNC > delete old and write new
                    BaccoDBAdapter mBaccoDBAdapter = new BaccoDBAdapter(mContext, false);
                    mBaccoDBAdapter.openForWrite();
                    // clearGroups takes no argument, so every stored group is dropped, not just
                    // those matching the filter sent.
                    mBaccoDBAdapter.clearGroups();
                    mBaccoDBAdapter.insertGroups(list);
                    mBaccoDBAdapter.close();
                    syncRet.setResSync(true);
                    Log.d(TAG, "SYNCHRO Groups OK");
                } else {
                    syncRet.setErrMessageDescription("no data from groups received from server");
                    Log.d(TAG, "SYNCHRO Groups FAILED");
                }
            }
        }
        return syncRet;
    }

    /**
     * POSTs a products request for one group (with macro-group filter, sub-menu, pocket-page flag
     * and page number) and optionally rewrites that group's stored products. The parsed list is
     * never put into syncList.
     */
    public SyncRet syncProducts_UpdateDB(int groupId, String macroGroupsFilter, int subMenuCode, boolean bSynchroToDB, boolean pocketPage, int nPagina) {
        SyncRet syncRet = new SyncRet(false, null, null, null);
        URI uri = null;
        String strURL = mServerURL + String.format(":%d", mJsonPort) + URL_SYNC_PRODUCTS_BYGROUPID;

        try {
            uri = new URL(strURL).toURI();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            syncRet.setErrMessageDescription(e.getMessage());
        } catch (URISyntaxException e) {
            e.printStackTrace();
            syncRet.setErrMessageDescription(e.getMessage());
        }

        if (uri != null) {
            // Logging the group id before and after the request shows in the log how long each
            // group's download took.
            Log.d(TAG, String.format("*** DOWNLOADING Products definitions of group %d ***", groupId));

            Gson gson = new Gson();

            ProductsListRequest productsListRequestObj = new ProductsListRequest();
            productsListRequestObj.setGroupCode(groupId);
            productsListRequestObj.setMacroGroupsFilter(macroGroupsFilter);
            productsListRequestObj.setSubMenuCode(subMenuCode);
            productsListRequestObj.setPocketPage(pocketPage);
            // pocketPage and nPagina are only forwarded to the server. How they shape the answer
            // is decided there, not here.
            productsListRequestObj.setNPagina(nPagina);

            String jsonProductsListRequest = gson.toJson(productsListRequestObj).replace("\\\\/", "\\/");

            RestResponse restResponse = HttpLibrary.callRestPOSTMethodJSON(uri, jsonProductsListRequest, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds, false);
            syncRet.setRestResponse(restResponse);
            if (restResponse.getResult() == RestResponse.ResultEnum.ok) {
                Log.d(TAG, String.format("*** Products definitions of group %d DOWNLOADED ***", groupId));

                if (restResponse.getBody() != null) {
                    String body = restResponse.getBody().toString();

                    Log.d(TAG, "*** PARSING JSON Products definitions ***");

                    Gson gson1 = new Gson();
                    Type listT = new TypeToken<Collection<Product>>() {
                    }.getType();
                    // Parsing runs whether or not the result will be stored. A malformed body
                    // therefore fails in both modes.
                    List<Product> list = gson1.fromJson(body, listT);

                    Log.d(TAG, "*** JSON Products definitions PARSED ***");

                    // The adapter is opened for writing even when bSynchroToDB is false. In that
                    // case it is closed again without any change.
                    BaccoDBAdapter mBaccoDBAdapter = new BaccoDBAdapter(mContext, false);
                    mBaccoDBAdapter.openForWrite();

                    // When bSynchroToDB is false, nothing is written and the list is dropped, yet
                    // resSync is still true. The call then only shows that the server answered
                    // with a parseable body.
                    if (bSynchroToDB) {
                        // The group id is passed to clearProducts before the insert. Which rows
                        // that removes is decided inside the adapter.
                        mBaccoDBAdapter.clearProducts(groupId);
                        mBaccoDBAdapter.insertProducts(list);
                    }
                    mBaccoDBAdapter.close();
                    syncRet.setResSync(true);
                    Log.d(TAG, "SINCRO Products OK");
                } else {
                    syncRet.setErrMessageDescription("no data from products received from server");
                    Log.d(TAG, "SINCRO Products FAILED");
                }
            }
        }

        return syncRet;
    }

    // *** download Products without group ***
    public SyncRet syncProductsWithoutGroup_UpdateDB(String macroGroupsFilter, int subMenuCode, boolean bSynchroToDB) {
        // Same flow as syncProducts_UpdateDB for products that belong to no group. The request
        // sets only the macro-group filter and the sub-menu code; group code, pocket page and page
        // number keep whatever defaults ProductsListRequest gives them.
        SyncRet syncRet = new SyncRet(false, null, null, null);
        URI uri = null;
        String strURL = mServerURL + String.format(":%d", mJsonPort) + URL_SYNC_PRODUCTS_WITHOUT_GROUP;

        try {
            uri = new URL(strURL).toURI();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            syncRet.setErrMessageDescription(e.getMessage());
        } catch (URISyntaxException e) {
            e.printStackTrace();
            syncRet.setErrMessageDescription(e.getMessage());
        }

        if (uri != null) {
            Log.d(TAG, "*** DOWNLOADING Products definitions of Products without Group ***");

            Gson gson = new Gson();

            ProductsListRequest productsListRequestObj = new ProductsListRequest();
            productsListRequestObj.setMacroGroupsFilter(macroGroupsFilter);
            productsListRequestObj.setSubMenuCode(subMenuCode);

            // The request is serialized with the same slash handling as the other POST bodies.
            String jsonProductsListRequest = gson.toJson(productsListRequestObj).replace("\\\\/", "\\/");

            RestResponse restResponse = HttpLibrary.callRestPOSTMethodJSON(uri, jsonProductsListRequest, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds, false);
            syncRet.setRestResponse(restResponse);
            if (restResponse.getResult() == RestResponse.ResultEnum.ok) {
                Log.d(TAG, "*** Products definitions of Products without Group DOWNLOADED ***");

                if (restResponse.getBody() != null) {
                    String body = restResponse.getBody().toString();

                    Log.d(TAG, "*** PARSING JSON Products definitions ***");

                    Gson gson1 = new Gson();
                    Type listT = new TypeToken<Collection<Product>>() {
                    }.getType();

                    List<Product> list = gson1.fromJson(body, listT);

                    Log.d(TAG, "*** JSON Products definitions PARSED ***");

                    BaccoDBAdapter mBaccoDBAdapter = new BaccoDBAdapter(mContext, false);
                    mBaccoDBAdapter.openForWrite();

                    if (bSynchroToDB) {
                        // 0 is passed as the group id for the clear step, while products of real
                        // groups go through syncProducts_UpdateDB with their own id.
                        mBaccoDBAdapter.clearProducts(0);
                        mBaccoDBAdapter.insertProducts(list);
                    }
                    mBaccoDBAdapter.close();
                    syncRet.setResSync(true);
                    Log.d(TAG, "SINCRO Products without Group OK");
                } else {
                    syncRet.setErrMessageDescription("no data from products received from server");
                    Log.d(TAG, "SINCRO Products without Group FAILED");
                }
            }
        }

        return syncRet;
    }

    /**
     * Fetches the sub-articles (articles offered inside another article), logs each one and
     * replaces the local table. syncList is not set on success.
     */
    public SyncRet syncSubArticoli_UpdateDB() {
        SyncRet syncRet = new SyncRet(false, null, null, null);
        URI uri = null;
        String strURL = mServerURL + String.format(":%d", mJsonPort) + URL_SYNC_SUBARTICOLI_ALL;
        try {
            uri = new URL(strURL).toURI();
        } catch (MalformedURLException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        } catch (URISyntaxException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        }
        if (uri != null) {
            RestResponse restResponse = HttpLibrary.callRestGETMethodJSON(uri, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds);
            syncRet.setRestResponse(restResponse);
            if (restResponse.getResult() == RestResponse.ResultEnum.ok) {
                if (restResponse.getBody() != null) {
                    String body = restResponse.getBody().toString();
                    Gson gson = new Gson();
                    Type listT = new TypeToken<Collection<SubArticoli>>() {
                    }.getType();
                    List<SubArticoli> list = gson.fromJson(body, listT);

                    for (SubArticoli subArticoli : list) {
                        // The log shows the parent article code, the sub-article's position and
                        // code, its price and its comment and choice-group codes, so a sync can be
                        // checked row by row.
                        Log.d(TAG, String.format("listSubArticoli (CodArt=%s,Position=%s,CodSubArt=%s,PrezzoSubArt=%s,CodComm=%s,CodiceGruppoScelta=%s)", subArticoli.getCodArt(), subArticoli.getPosition(),
                                subArticoli.getCodSubArt(), subArticoli.getPrezzoSubArt(), subArticoli.getCodComm(),  subArticoli.getCodiceGruppoScelta(), subArticoli.getDescCommento()));
                    }

                    // SYNC > delete old and write new
                    BaccoDBAdapter mBaccoDBAdapter = new BaccoDBAdapter(mContext, false);
                    mBaccoDBAdapter.openForWrite();
                    // The whole sub-articles table is cleared and rewritten, like the other lists;
                    // rows are not merged.
                    mBaccoDBAdapter.clearSubArticoliLists();
                    mBaccoDBAdapter.insertSubArticoliLists(list);
                    mBaccoDBAdapter.close();

                    syncRet.setResSync(true);

                    Log.d(TAG, "SINCRO SubArticoli OK");
                } else {
                    syncRet.setErrMessageDescription("no data from SubArticoli received from server");
                    Log.d(TAG, "SYNCHRO SubArticoli FAILED");
                }
            }
        }
        return syncRet;
    }

    /**
     * Fetches the pocket bar entries, logs id, descriptions and back colour for each one, and
     * replaces the local table. syncList is not set on success.
     */
    public SyncRet syncPocketBar_UpdateDB() {
        SyncRet syncRet = new SyncRet(false, null, null, null);
        URI uri = null;
        String strURL = mServerURL + String.format(":%d", mJsonPort) + URL_SYNC_LISTPOCKETBAR_ALL;
        try {
            uri = new URL(strURL).toURI();
        } catch (MalformedURLException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        } catch (URISyntaxException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        }
        if (uri != null) {
            RestResponse restResponse = HttpLibrary.callRestGETMethodJSON(uri, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds);
            syncRet.setRestResponse(restResponse);
            if (restResponse.getResult() == RestResponse.ResultEnum.ok) {
                if (restResponse.getBody() != null) {
                    String body = restResponse.getBody().toString();
                    Gson gson = new Gson();
                    Type listT = new TypeToken<Collection<PocketBarList>>() {
                    }.getType();
                    List<PocketBarList> list = gson.fromJson(body, listT);
                    for (PocketBarList pocketBarList : list) {
                        Log.d(TAG, String.format("PocketBar (ID=%s,Descr=%s,ShortDesc=%s,BackColor=%s)", pocketBarList.getID(), pocketBarList.getDescr(), pocketBarList.getShortDescr(),
                                pocketBarList.getBackColor()));
                    }
                    // SYNC > delete old and write new
                    BaccoDBAdapter mBaccoDBAdapter = new BaccoDBAdapter(mContext, false);
                    mBaccoDBAdapter.openForWrite();
                    mBaccoDBAdapter.clearPocketBar();
                    mBaccoDBAdapter.insertPocketBarLists(list);
                    mBaccoDBAdapter.close();
                    syncRet.setResSync(true);
                    Log.d(TAG, "SINCRO PocketBarList OK");
                } else {
                    syncRet.setErrMessageDescription("no data from PocketBarList received from server");
                    Log.d(TAG, "SYNCHRO PocketBarList FAILED");
                }
            }
        }
        return syncRet;
    }

    /**
     * Fetches the pocket bar detail rows, logs each one with its group, order position and values,
     * and replaces the local table. syncList is not set on success.
     */
    public SyncRet syncPocketBarDetail_UpdateDB() {
        SyncRet syncRet = new SyncRet(false, null, null, null);
        URI uri = null;
        String strURL = mServerURL + String.format(":%d", mJsonPort) + URL_SYNC_LISTPOCKETBARDETAIL_ALL;
        try {
            uri = new URL(strURL).toURI();
        } catch (MalformedURLException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        } catch (URISyntaxException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        }
        if (uri != null) {
            RestResponse restResponse = HttpLibrary.callRestGETMethodJSON(uri, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds);
            syncRet.setRestResponse(restResponse);
            if (restResponse.getResult() == RestResponse.ResultEnum.ok) {
                if (restResponse.getBody() != null) {
                    String body = restResponse.getBody().toString();
                    Gson gson = new Gson();
                    Type listT = new TypeToken<Collection<PocketBarListDetail>>() {
                    }.getType();
                    List<PocketBarListDetail> list = gson.fromJson(body, listT);
                    for (PocketBarListDetail pocketBarListDetail : list) {
                        Log.d(TAG, String.format("listPocketBarListDetail (ID=%s,PocketBarGroupID=%s,PocketBarDescGruppo=%s,GroupValue=%s,OrderPos=%s,PocketBarValue=%s,PocketPageValue=%s,Type=%s)", pocketBarListDetail.getID(), pocketBarListDetail.getPocketBarGroupID(),
                                pocketBarListDetail.getPocketBarDescGruppo(), pocketBarListDetail.getGroupValue(), pocketBarListDetail.getOrderPos(), pocketBarListDetail.getPocketBarValue(), pocketBarListDetail.getPocketPageValue(), pocketBarListDetail.getType()));
                    }
                    // SYNC > delete old and write new
                    BaccoDBAdapter mBaccoDBAdapter = new BaccoDBAdapter(mContext, false);
                    mBaccoDBAdapter.openForWrite();
                    mBaccoDBAdapter.clearPocketBarDetail();
                    mBaccoDBAdapter.insertPocketBarListsDetail(list);
                    mBaccoDBAdapter.close();
                    syncRet.setResSync(true);
                    Log.d(TAG, "SINCRO PocketBarListDetail OK");
                } else {
                    syncRet.setErrMessageDescription("no data from PocketBarListDetail received from server");
                    Log.d(TAG, "SYNCHRO PocketBarListDetail FAILED");
                }
            }
        }
        return syncRet;
    }

    /**
     * Fetches payment types for the given filter, which is placed in the URL path, logs each one
     * and replaces the local table. syncList is not set on success.
     */
    public SyncRet syncTipoPagamenti_UpdateDB(String filter) {
        SyncRet syncRet = new SyncRet(false, null, null, null);
        URI uri = null;
        // A filter "X" gives ".../listTipoPagamenti/X.json". A filter containing a space passes
        // new URL but makes toURI throw URISyntaxException, which lands in errMessageDescription.
        String strURL = mServerURL + String.format(":%d", mJsonPort) + String.format(URL_SYNC_LISTTIPOPAGAMENTI_ALL, filter);
        try {
            uri = new URL(strURL).toURI();
        } catch (MalformedURLException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        } catch (URISyntaxException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        }
        if (uri != null) {
            RestResponse restResponse = HttpLibrary.callRestGETMethodJSON(uri, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds);
            syncRet.setRestResponse(restResponse);
            if (restResponse.getResult() == RestResponse.ResultEnum.ok) {
                if (restResponse.getBody() != null) {
                    String body = restResponse.getBody().toString();
                    Gson gson = new Gson();
                    Type listT = new TypeToken<Collection<TipiPagamenti>>() {
                    }.getType();
                    List<TipiPagamenti> list = gson.fromJson(body, listT);
                    for (TipiPagamenti payment : list) {
                        Log.d(TAG, String.format("syncTipoPagamenti_UpdateDB (Sigla=%s,Tipo=%s,Descrizione=%s,DestFisc=%s,ContantiFlag=%s)", payment.getSigla(), payment.getTipo(), payment.getDescrizione(),
                                payment.getDestFisc(), payment.getContantiFlag()));
                    }
                    // SYNC > delete old and write new
                    BaccoDBAdapter mBaccoDBAdapter = new BaccoDBAdapter(mContext, false);
                    mBaccoDBAdapter.openForWrite();
                    // The table is cleared completely even though the server was asked for a
                    // filtered subset. Afterwards only the filtered types are stored.
                    mBaccoDBAdapter.clearTipoPagamenti();
                    mBaccoDBAdapter.insertTipoPagamentiLists(list);
                    mBaccoDBAdapter.close();
                    syncRet.setResSync(true);
                    Log.d(TAG, "SINCRO syncTipoPagamenti_UpdateDB OK");
                } else {
                    syncRet.setErrMessageDescription("no data from syncTipoPagamenti_UpdateDB received from server");
                    Log.d(TAG, "SYNCHRO syncTipoPagamenti_UpdateDB FAILED");
                }
            }
        }
        return syncRet;
    }


    /**
     * Fetches the choice groups for sub-articles, with code, description, maximum quantity and
     * portion flag, logs them and replaces the local table. syncList is not set on success.
     */
    public SyncRet syncGruppiSceltaSubArticoli_UpdateDB() {
        SyncRet syncRet = new SyncRet(false, null, null, null);
        URI uri = null;
        String strURL = mServerURL + String.format(":%d", mJsonPort) + URL_SYNC_GRUPPISCELTASUBARTICOLI_ALL;
        try {
            uri = new URL(strURL).toURI();
        } catch (MalformedURLException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        } catch (URISyntaxException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        }
        if (uri != null) {
            RestResponse restResponse = HttpLibrary.callRestGETMethodJSON(uri, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds);
            syncRet.setRestResponse(restResponse);
            if (restResponse.getResult() == RestResponse.ResultEnum.ok) {
                if (restResponse.getBody() != null) {
                    String body = restResponse.getBody().toString();
                    Gson gson = new Gson();
                    Type listT = new TypeToken<Collection<GruppiSceltaSubArticoli>>() {
                    }.getType();
                    // Elements are parsed into GruppiSceltaSubArticoli by field name, like the
                    // other lists.
                    List<GruppiSceltaSubArticoli> list = gson.fromJson(body, listT);

                    for (GruppiSceltaSubArticoli gruppiSceltaSubArticoli : list) {
                        Log.d(TAG, String.format("listGruppiSceltaSubArticoli (Codice=%s,Descrizione=%s,MaxQta=%s,usaPorzioni=%s)", gruppiSceltaSubArticoli.getCodice(), gruppiSceltaSubArticoli.getDescrizione(), gruppiSceltaSubArticoli.getMaxQta(), gruppiSceltaSubArticoli.getusaPorzioni()));
                    }
                    // SYNC > delete old and write new
                    BaccoDBAdapter mBaccoDBAdapter = new BaccoDBAdapter(mContext, false);
                    mBaccoDBAdapter.openForWrite();
                    mBaccoDBAdapter.clearGruppiSceltaSubArticoliLists();
                    mBaccoDBAdapter.insertGruppiSceltaSubArticoliLists(list);
                    mBaccoDBAdapter.close();
                    syncRet.setResSync(true);
                    Log.d(TAG, "SINCRO SubArticoli OK");
                } else {
                    syncRet.setErrMessageDescription("no data from SubArticoli received from server");
                    Log.d(TAG, "SYNCHRO SubArticoli FAILED");
                }
            }
        }
        return syncRet;
    }

    /**
     * Fetches the printer configurations, returns them in syncList and replaces the local table.
     */
    public SyncRet syncConfigurazioniPrinter_UpdateDB() {
        SyncRet syncRet = new SyncRet(false, null, null, null);
        URI uri = null;
        String strURL = mServerURL + String.format(":%d", mJsonPort) + URL_SYNC_CONFIGPRINTER_ALL;
        try {
            uri = new URL(strURL).toURI();
        } catch (MalformedURLException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        } catch (URISyntaxException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        }
        if (uri != null) {
            RestResponse restResponse = HttpLibrary.callRestGETMethodJSON(uri, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds);
            syncRet.setRestResponse(restResponse);
            if (restResponse.getResult() == RestResponse.ResultEnum.ok) {
                if (restResponse.getBody() != null) {
                    String body = restResponse.getBody().toString();
                    Gson gson = new Gson();
                    Type listT = new TypeToken<Collection<ConfigPrinter>>() {
                    }.getType();
                    List<ConfigPrinter> list = gson.fromJson(body, listT);
                    syncRet.setSyncList(list);
                    // SYNC > delete old and write new
                    BaccoDBAdapter mBaccoDBAdapter = new BaccoDBAdapter(mContext, false);
                    mBaccoDBAdapter.openForWrite();
                    mBaccoDBAdapter.clearConfigPrinter();
                    mBaccoDBAdapter.insertConfigPrinters(list);
                    mBaccoDBAdapter.close();
                    syncRet.setResSync(true);
                    Log.d(TAG, "SYNCHRO ConfigPrinters OK");
                } else {
                    syncRet.setErrMessageDescription("no data from ConfigPrinters received from server");
                    Log.d(TAG, "SYNCHRO ConfigPrinters FAILED");
                }
            }
        }
        return syncRet;
    }

    /**
     * Fetches the printer list, returns it in syncList and replaces the local table.
     */
    public SyncRet syncListPrinter_UpdateDB() {
        SyncRet syncRet = new SyncRet(false, null, null, null);
        URI uri = null;
        String strURL = mServerURL + String.format(":%d", mJsonPort) + URL_SYNC_LISTPRINTER_ALL;
        try {
            uri = new URL(strURL).toURI();
        } catch (MalformedURLException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        } catch (URISyntaxException e) {
            syncRet.setErrMessageDescription(e.getMessage());
            e.printStackTrace();
        }
        if (uri != null) {
            RestResponse restResponse = HttpLibrary.callRestGETMethodJSON(uri, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds);
            syncRet.setRestResponse(restResponse);
            if (restResponse.getResult() == RestResponse.ResultEnum.ok) {
                if (restResponse.getBody() != null) {
                    String body = restResponse.getBody().toString();
                    Gson gson = new Gson();
                    Type listT = new TypeToken<Collection<PrinterList>>() {
                    }.getType();
                    List<PrinterList> list = gson.fromJson(body, listT);
                    syncRet.setSyncList(list);
                    // SYNC > delete old and write new
                    BaccoDBAdapter mBaccoDBAdapter = new BaccoDBAdapter(mContext, false);
                    mBaccoDBAdapter.openForWrite();
                    mBaccoDBAdapter.clearPrinterList();
                    mBaccoDBAdapter.insertPrinterList(list);
                    mBaccoDBAdapter.close();
                    syncRet.setResSync(true);
                    Log.d(TAG, "SYNCHRO PrinterList OK");
                } else {
                    syncRet.setErrMessageDescription("no data from PrinterList received from server");
                    Log.d(TAG, "SYNCHRO PrinterList FAILED");
                }
            }
        }
        return syncRet;
    }

    /**
     * Brings one item's image up to date in the image library table through an adapter the caller
     * supplies. The method never opens or closes localDB, so the caller must hand it over already
     * open for writing and close it afterwards. The server hash decides whether the image is
     * downloaded again.
     */
    private ResSyncImageEnum syncImage(int itemId, BaccoDBAdapter localDB) {
        // Starting from the failure value means every path that ends without storing a stream
        // reports KO_DOWNLOADIMAGEFAILED. That includes a failed download and an image that was
        // already current.
        ResSyncImageEnum res = ResSyncImageEnum.KO_DOWNLOADIMAGEFAILED;
        InputStream localInputStream;

        // phase 1: try to get MD5 from server
        Log.d(TAG, "*** ASKING image MD5 to server***");
        // Returns "" on any network or parse failure, so an unreachable hash endpoint is treated
        // the same as a server that has no hash.
        String streamImageHashMD5 = getItemImageHashMD5FromNetwork(itemId);
        // The on-device check is made by hash, under a location derived from the package name.
        // With an empty hash the first test below decides the case anyway.
        boolean bExistImageOnDevice = new ImagesStorer(localDB.getContext().getPackageName()).existImage(streamImageHashMD5);

        Log.d(TAG, String.format("*** image MD5 is %s ***", streamImageHashMD5));


        // phase 2: if the server returns an empty hash or the image is missing on device, download without checking MD5

        if (TextUtils.isEmpty(streamImageHashMD5) || (!bExistImageOnDevice)) {
            // simply download image
            Log.d(TAG, "*** DOWNLOADING image ***");
            // Reached when the hash is empty or no image with that hash exists on the device. The
            // image is then downloaded without comparing hashes. If the stream is null, nothing is
            // stored and the failure value is returned.
            localInputStream = getItemIconOrImageFromNetworkStream(itemId);
            Log.d(TAG, "*** DOWNLOAD image DONE ***");
            if (localInputStream != null) {
                // OK
                Log.d(TAG, "*** STORING image ***");
                // The item id picks update or insert, so repeated syncs keep one row per item
                // instead of adding duplicates.
                if (localDB.existImageLibraryItemById(itemId)) {
                    // The open network stream and the server hash are handed to ImageLibraryItem.
                    // The stream is not closed in this method.
                    localDB.updateImageLibraryItem(new ImageLibraryItem(itemId, localInputStream, streamImageHashMD5), true);
                } else {
                    localDB.insertImageLibraryItem(new ImageLibraryItem(itemId, localInputStream, streamImageHashMD5));
                }
                Log.d(TAG, "*** STORING image DONE***");
                res = ResSyncImageEnum.OK;
            }
        } else {
            // MD5 returned from server
            // phase 3: determine if MD5 returned from server is the same of locally store md5

            if (!localDB.queryImageHashMD5ById(itemId).equals(streamImageHashMD5)) {
                // DIFFERENT MD5 ON DEVICE: download image
                Log.d(TAG, "*** DOWNLOADING image ***");
                // Reached only when the hash is non-empty and an image with that hash already
                // exists on the device. The download happens only if the hash stored for this item
                // id differs; when they are equal nothing is fetched and the failure value is
                // returned.
                localInputStream = getItemIconOrImageFromNetworkStream(itemId);
                Log.d(TAG, "*** DOWNLOAD image DONE ***");
                if (localInputStream != null) {
                    // OK
                    Log.d(TAG, "*** UPDATING image ***");
                    if (localDB.existImageLibraryItemById(itemId)) {
                        // Same update-or-insert choice as the first branch, so the stored row
                        // always ends up carrying the new server hash.
                        localDB.updateImageLibraryItem(new ImageLibraryItem(itemId, localInputStream, streamImageHashMD5), true);
                    } else {
                        localDB.insertImageLibraryItem(new ImageLibraryItem(itemId, localInputStream, streamImageHashMD5));
                    }
                    Log.d(TAG, "*** UPDATING image DONE***");
                    res = ResSyncImageEnum.OK;
                }
            }
        }

        return res;
    }

    /**
     * Asks the stream port for an item's image hash and reads the string under the key
     * "GetItemImageHashMD5Result". Every failure (bad URL, non-ok result, null body, invalid JSON,
     * missing key) yields "", which syncImage treats as a reason to download.
     */
    private String getItemImageHashMD5FromNetwork(int itemId) {
        String strURL = mServerURL + String.format(":%d",
                mStreamPort)
                + String.format(URL_SYNC_IMAGEHASH_BYID, itemId);
        URI uri = null;
        // Starting from "" means that any step that fails below leaves the empty string as the
        // result.
        String hashMD5 = "";
        try {
            uri = new URL(strURL).toURI();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if (uri != null) {
            RestResponse restResponse = HttpLibrary.callRestGETMethodJSON(uri, mConnTimeoutMilliseconds,
                    mReadTimeoutMilliseconds);
            if (restResponse.getResult() == RestResponse.ResultEnum.ok) {
                if (restResponse.getBody() != null) {
                    String body = restResponse.getBody().toString();
                    JSONObject json = null;
                    try {
                        json = new JSONObject(body);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (json != null) {
                        try {
                            // getString throws JSONException when the key is absent; the exception
                            // is caught and hashMD5 stays "".
                            hashMD5 = json.getString("GetItemImageHashMD5Result");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The "OK" log means only that a body arrived. A body whose JSON could not be
                    // parsed still logs OK and returns "".
                    Log.d(TAG, "GetItemImageHashMD5 OK");
                } else {
                    Log.d(TAG, "GetItemImageHashMD5 FAILED");
                }
            }
        }
        return hashMD5;
    }

    /**
     * Builds the image URL on the stream port from the item id: item 42 gives mServerURL + ":" +
     * stream port + "/itemimage/lists/42.json". It returns the open stream, or null.
     */
    private InputStream getItemIconOrImageFromNetworkStream(int itemId) {
        return getImageFromNetworkStream(itemId, mServerURL + String.format(":%d", mStreamPort)
                + String.format(URL_SYNC_IMAGE_BYID, itemId));
    }

    /**
     * Opens the given URL with the stored timeouts. Every exception is logged and swallowed, so a
     * connect timeout, a read error or an HTTP error surfaced by getInputStream all come back as
     * null. Callers only need a null check.
     */
    private InputStream getImageFromNetworkStream(int itemId, String imageUrl) {
        InputStream stream = null;

        try {
            String URLstring = imageUrl;
            Log.v(TAG, "URLstring: " + URLstring);
            // A null or empty URL is logged as an error and returns null without any network call.
            if (URLstring != null && URLstring.length() != 0) {
                stream = getImageInputStream(URLstring, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds);
            } else {
                Log.e(TAG, "URLstring is empty");
            }
        } catch (Exception e) {
            Log.e(TAG, "error: " + e.getMessage(), e);
        }
        return stream;
    }

    /**
     * Reads the stream to its end and returns all its bytes. The stream is not closed here, so the
     * caller still owns it.
     */
    public byte[] readBytes(InputStream inputStream) throws IOException {
        // this dynamically extends to take the bytes you read
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        // this is storage overwritten on each iteration with bytes
        int bufferSize = 4096;
        // 4096 bytes is only the chunk size. The output buffer grows to hold any total length,
        // limited by available memory.
        byte[] buffer = new byte[bufferSize];

        // we need to know how may bytes were read to write them to the byteBuffer
        int len = 0;
        // read returns how many bytes it filled, which can be fewer than 4096, and -1 at end of
        // stream. Only the first len bytes are copied, so a 10000-byte stream read in full chunks
        // is copied as 4096, 4096 and 1808 bytes.
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }

        // and then we can return your byte array.
        return byteBuffer.toByteArray();
    }


    /**
     * Same result as readBytes, but it reads one byte per call through a BufferedInputStream,
     * which cuts down calls on the underlying stream. The ByteArrayBuffer starts at 50 bytes and
     * grows as bytes are appended. The input stream is not closed here.
     */
    public byte[] readBytesNew(InputStream inputStream) throws IOException {
        BufferedInputStream bis = new BufferedInputStream(inputStream);
        ByteArrayBuffer baf = new ByteArrayBuffer(50);

        int current = 0;
        // read() returns 0 to 255 for a byte and -1 at end of stream, so -1 can never be mistaken
        // for a data byte.
        while ((current = bis.read()) != -1) {
            // The cast keeps the low eight bits: 200 becomes the byte -56, which holds the same
            // bit pattern.
            baf.append((byte) current);
        }
        return baf.toByteArray();
    }

    /**
     * Opens a connection and returns its input stream, or null when the string is not an http or
     * https URL. Connection and read failures propagate as IOException to the caller, which here
     * is getImageFromNetworkStream.
     */
    private InputStream getImageInputStream(String MediaURLString, int timeoutConnection,
                                            int timeoutRead) throws IOException {
        InputStream in;

        // URLUtil.isNetworkUrl accepts only http and https URLs, so any other scheme returns null
        // without contacting anything.
        if (!URLUtil.isNetworkUrl(MediaURLString)) {
            return null;
        }

        final URL url = new URL(MediaURLString);
        final URLConnection conn = url.openConnection();
        // Both timeouts are in milliseconds. A value of 0 makes the connection wait without limit.
        conn.setConnectTimeout(timeoutConnection);
        conn.setReadTimeout(timeoutRead);
        // connect throws on a connect timeout or refused connection, so such errors surface here,
        // before getInputStream is reached.
        conn.connect();
        in = conn.getInputStream();

        return in;
    }
}

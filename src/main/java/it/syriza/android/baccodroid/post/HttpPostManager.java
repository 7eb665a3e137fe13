package it.syriza.android.baccodroid.post;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import it.syriza.android.library.Device;
import it.syriza.android.library.HttpLibrary;
import it.syriza.android.library.NetworkUtils;
import it.syriza.android.library.RestResponse;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Manages HTTP POST requests.
 *
 */
public class HttpPostManager {

    /**
     * URL for calling POST method for sending go preparation notes
     */
    private final String  URL_POST_GOPREPARATIONNOTES = "/preparationnotes/dispatch";

    /**
     * URL for calling POST method for saving order details to server
     */
    private final String  URL_POST_ORDERS = "/orders/post";

    /**
     * URL for calling POST method for retrieving order details from server
     */
    private final String  URL_POST_ORDER_DETAIL = "/orders/get";

    /**
     * URL for calling POST method for retrieving hotel bills information from server
     */
    private final String URL_POST_HOTELBILLS_INFO = "/hotelbills/getinfo";



    /**
     * URL for calling POST method for retrieving hotel guests information from server
     */
    private final String URL_POST_HOTELGUESTS_INFO = "/hotelguests/getinfo";


    /**
     * URL for calling POST method for managing hotel guests
     */
    private final String URL_POST_MANAGEGUEST = "/hotelguests/manage";



    /**
     * URL for calling POST method for locking table
     */
    private final String  URL_POST_LOCKTABLE  = "/tables/lock";

    /**
     * URL for calling POST method for unlocking table
     */
    private final String  URL_POST_UNLOCKTABLE = "/tables/unlock";

    /**
     * URL for calling POST method for retrieving maximum number of order of a table
     */
    private final String  URL_POST_GETMAXNUMTABLE = "/tables/getmaxnumvoce";

    /**
     * URL for calling POST method for logging off the device
     */
    private final String  URL_POST_LOGOFF = "/device/logoff";

    /**
     * URL for calling POST method for logging on the device
     */
    private final String  URL_POST_LOGON = "/device/logOn";

    /**
     * URL for calling POST method for retrieving tables status
     */
    private final String  URL_POST_TABLESTATUS = "/tables/status";

    /**
     * URL for calling POST method for printing the waiter report
     */
    private final String  URL_POST_PRINTWAITERREPORT = "/waiters/printreport";

    /**
     * URL for calling POST method for the table inctav request
     */
    private final String  URL_POST_GETASKINCTAV = "/tables/inctavrequest";

    /**
     * URL for calling POST method for confirming the table inctav request
     */
    private final String  URL_POST_GETASKINCTAV_GO = "/tables/inctavrequestgo";

    /**
     * URL for calling POST method for retrieving tavolo status
     */
    private final String  URL_POST_TAVOLOSTATUS = "/tables/tavolostatus";

    /**
     * URL for calling POST method for retrieving ProductList Giacenze
     */
    private final String  URL_POST_GETPRODUCTLISTGIACENZE = "/tables/ProductListGiacenzeList";

    /**
     * URL for calling POST method for spliting table payment
     */
    private final String  URL_POST_ORDERSSEPBILLPOST = "/orders/sepbillpost";

    /**
     * URL for calling POST method for getting totale conto (total amount) of a table
     */
    private final String  URL_POST_GETTOTALECONTO = "/orders/richieditotale";

    /**
     * URL for calling POST method for getting table opening status (if the table was opened)
     */
    private final String  URL_POST_TABLEOPENSTATUS = "/tables/tableOpenStatus";

    /**
     * URL for calling POST method for retrieving TableOrderList (riepilogo comande del tavolo), used as table status
     */
    private final String  URL_POST_GETRIEPILOGO = "/tables/getRiepilogo";

    /**
     * URL for calling POST method for transferring orders of a table to another table
     */
    private final String  URL_POST_TRASFTABLE = "/tables/TrasfTable";

    /**
     * URL for calling POST method for retrieving tessere conto of a table
     */
    private final String  URL_POST_GETTESSERECONTOTAVOLO ="/tables/tessereconto";

    /**
     * URL for calling POST method for sending info messages to a table
     */
    private final String  URL_POST_SETMESSAGGIALTAVOLO = "/tables/SendInfoMessage";

    /**
     * URL for calling POST method for retrieving intestazione conto of a table
     */
    private final String  URL_POST_GETINTESTAZIONECONTOTAVOLO = "/tables/intestazioneconto";

    /**
     * URL for calling POST method for Satispay createpayment
     */
    private final String URL_POST_SATISPAYCREATEPAYMENT = "/payments/satispay/createpayment";


    /**
     * URL for calling POST method for Satispay getpayment
     */
    private final String URL_POST_SATISPAYGETPAYMENT = "/payments/satispay/getpayment";


    /**
     * URL for calling POST method for Satispay getpayments
     */
    private final String URL_POST_SATISPAYGETPAYMENTS = "/payments/satispay/getpayments";

    /**
     * URL for calling POST method for Satispay updatepayments
     */
    private final String URL_POST_SATISPAYUPDATEPAYMENTS = "/payments/satispay/updatepayments";

    /**
     * Server URL address for the HTTP request
     */
    private String mServerURL;

    /**
     * Server port
     */
    private int mJsonPort;

    /**
     * Application context
     */
    private Context mContext;

    /**
     * Timeout in milliseconds for the connection
     */
    private int mConnTimeoutMilliseconds;

    /**
     * Timeout in milliseconds for the read
     */
    private int mReadTimeoutMilliseconds;


    /**
     * Constructor
     *
     * @param server                HTTP server address
     * @param port                  HTTP server port
     * @param connTimeoutSeconds    Timeout in seconds for the connection
     * @param readTimeoutSeconds    Timeout in seconds for the read
     * @param c                     Application Context
     *
     */
    public HttpPostManager(String  server, int port, int connTimeoutSeconds, int readTimeoutSeconds, Context c){

        // Check if server address is an IP V6
        if (NetworkUtils.IsIPV6Address(server))
            mServerURL = "http://[" + server + "]";
        else
            mServerURL = "http://" + server;
        mJsonPort = port;
        mContext = c;
        // Seconds are turned into milliseconds once, here, so every call uses the same values: 30
        // s becomes 30000 ms. The product is an int, so anything above 2147483 seconds overflows.
        // Zero and negative values are not checked and are passed on as they are.
        mConnTimeoutMilliseconds = connTimeoutSeconds*1000;
        mReadTimeoutMilliseconds = readTimeoutSeconds*1000;
    }

    /**
     * Calling POST method of HTTP server to insert order details
     *
     * @param order Order
     * @return RestResponse containing RPC server response
     */
    public RestResponse postOrder(Order order){

        // Stays null when either exception below is thrown. Those failures are only printed and
        // are never returned or rethrown, so the method goes on and passes the null to
        // HttpLibrary. The caller learns about it only through the RestResponse it gets back.
        URI targetURI = null;
        try {
            String ServerAddress = mServerURL + String.format(":%d", mJsonPort) + URL_POST_ORDERS;
            URL orderRequest = new URL(ServerAddress);

            // toURI can still reject a URL that new URL accepted, for example one with a space in
            // it. That is why URISyntaxException is caught separately from MalformedURLException.
            targetURI = orderRequest.toURI();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        /**
         * Create JSON object Gson
         */
        Gson gsonObject = new Gson();
        /**
         * Serialize Order object into JSON object
         */
        String orderDetail =  gsonObject.toJson(order);
        // Gson writes each backslash inside a string value as \\, so a value holding \/ is
        // serialized as \\/. This replace turns every \\/ back into \/, which a JSON reader
        // decodes as a plain slash. For example, the field a\/b is written by Gson as "a\\/b",
        // rewritten here to "a\/b", and read by the server as a/b. A value that really holds a
        // backslash before a slash therefore reaches the server without that backslash. Every
        // method in this class applies the same rewrite, so all bodies follow this rule.
        orderDetail = orderDetail.replace("\\\\/", "\\/");
        // Logged at debug level before the request, so this line appears even when building the
        // URI failed above.
        Log.d("BaccoDroid.HttpPostManager", "calling postOrder() ...");
        return HttpLibrary.callRestPOSTMethodJSON(targetURI, orderDetail, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds, false);
    }

    /**
     * Calling POST method of HTTP server to insert order details for splitting table payment
     *
     * @param order Order
     * @return RestResponse containing RPC server response
     */
    public RestResponse PostTableSepBill(Order order){

        URI targetURI = null;
        try {
            // Same host and port as postOrder; only the path differs. The Order is serialized with
            // the same default Gson and the same slash rewrite, so for one Order both methods send
            // the same body.
            String ServerAddress = mServerURL + String.format(":%d", mJsonPort) + URL_POST_ORDERSSEPBILLPOST;
            URL orderRequest = new URL(ServerAddress);

            targetURI = orderRequest.toURI();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        /**
         * Create JSON object Gson
         */
        Gson gsonObject = new Gson();
        /**
         * Serialize Order object into JSON object
         */
        String orderDetail =  gsonObject.toJson(order);
        orderDetail = orderDetail.replace("\\\\/", "\\/");
        Log.d("BaccoDroid.HttpPostManager", "calling PostTableSepBill() ...");
        return HttpLibrary.callRestPOSTMethodJSON(targetURI, orderDetail, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds, false);
    }

    /**
     * Calling POST method of HTTP server to send go preparation notes
     *
     * @param Request SendGoPreparationNotesRequest
     * @return RestResponse containing RPC server response
     */
    public RestResponse postGoPreparationNotes(SendGoPreparationNotesRequest Request){

        URI targetURI = null;
        try {
            // The request object goes through the same serialization as an Order in postOrder;
            // only its type and the path differ.
            String ServerAddress = mServerURL + String.format(":%d", mJsonPort) + URL_POST_GOPREPARATIONNOTES;
            URL orderRequest = new URL(ServerAddress);

            targetURI = orderRequest.toURI();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        /**
         * Create JSON object Gson
         */
        Gson gsonObject = new Gson();
        /**
         * Serialize Request object into JSON object
         */
        String orderDetail =  gsonObject.toJson(Request);
        orderDetail = orderDetail.replace("\\\\/", "\\/");
        Log.d("BaccoDroid.HttpPostManager", "calling postSendGoPreparationNotes() ...");
        return HttpLibrary.callRestPOSTMethodJSON(targetURI, orderDetail, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds, false);
    }

    /**
     * Calling POST method of HTTP server to get hotel bills information
     *
     * @param Request GetHotelBillsInfoRequest
     * @return RestResponse containing RPC server response
     */
    public RestResponse postGetHotelBillsInfo(GetHotelBillsInfoRequest Request){

        URI targetURI = null;
        try {
            String serverAddress = mServerURL + String.format(":%d", mJsonPort) + URL_POST_HOTELBILLS_INFO;
            URL orderRequest = new URL(serverAddress);

            targetURI = orderRequest.toURI();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        /**
         * Create JSON object Gson
         */
        Gson gsonObject = new Gson();
        /**
         * Serialize Request object into JSON object
         */
        String orderDetail =  gsonObject.toJson(Request);
        orderDetail = orderDetail.replace("\\\\/", "\\/");
        Log.d("BaccoDroid.HttpPostManager", "calling GetHotelBillsInfo() ...");
        return HttpLibrary.callRestPOSTMethodJSON(targetURI, orderDetail, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds, false);
    }



    /**
     * Calling POST method of HTTP server to get hotel guests information
     *
     * @param Request GetHotelGuestsInfoRequest
     * @return RestResponse containing RPC server response
     */
    public RestResponse postGetHotelGuestsInfo(GetHotelGuestsInfoRequest Request){

        URI targetURI = null;
        try {
            String serverAddress = mServerURL + String.format(":%d", mJsonPort) + URL_POST_HOTELGUESTS_INFO;
            URL orderRequest = new URL(serverAddress);

            targetURI = orderRequest.toURI();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        /**
         * Create JSON object Gson
         */
        Gson gsonObject = new Gson();
        /**
         * Serialize object into JSON object
         */
        String jsonRequest =  gsonObject.toJson(Request);
        jsonRequest = jsonRequest.replace("\\\\/", "\\/");
        Log.d("BaccoDroid.HttpPostManager", "calling GetHotelGuestsInfo() ...");
        return HttpLibrary.callRestPOSTMethodJSON(targetURI, jsonRequest, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds, false);
    }

    /**
     * Calling POST method of HTTP server for Checkin/Checkout guests
     *
     * @param Request ManageHotelGuestRequest
     * @return RestResponse containing RPC server response
     */
    public RestResponse postManageHotelGuest(ManageHotelGuestRequest Request){

        URI targetURI = null;
        try {
            String serverAddress = mServerURL + String.format(":%d", mJsonPort) + URL_POST_MANAGEGUEST;
            URL orderRequest = new URL(serverAddress);

            targetURI = orderRequest.toURI();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        /**
         * Create JSON object Gson
         */
        Gson gsonObject = new Gson();
        /**
         * Serialize object into JSON object
         */
        String jsonRequest =  gsonObject.toJson(Request);
        jsonRequest = jsonRequest.replace("\\\\/", "\\/");
        Log.d("BaccoDroid.HttpPostManager", "calling ManageHotelGuest() ...");
        return HttpLibrary.callRestPOSTMethodJSON(targetURI, jsonRequest, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds, false);
    }


    /**
     * Calling POST method of HTTP server for retrieving order detail
     *
     * @param Request GetTableOrderRequest object
     *
     * @return RestResponse containing RPC server response
     *
     */
    public RestResponse postGetTableOrderDetail(GetTableOrderRequest Request){

        URI targetURI = null;
        try {
            String ServerAddress = mServerURL + String.format(":%d", mJsonPort) + URL_POST_ORDER_DETAIL;
            URL orderRequest = new URL(ServerAddress);

            targetURI = orderRequest.toURI();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        /**
         * Create JSON object Gson
         */
        Gson gsonObject = new Gson();
        /**
         * Serialize Request object into JSON object
         */
        String orderDetail =  gsonObject.toJson(Request);
        orderDetail = orderDetail.replace("\\\\/", "\\/");
        Log.d("BaccoDroid.HttpPostManager", "calling getOrderDetail() ...");
        return HttpLibrary.callRestPOSTMethodJSON(targetURI, orderDetail, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds, false);
    }

    /**
     * Calling POST method of HTTP server for locking table
     *
     * @param Request LockTableRequest object
     *
     * @return RestResponse containing RPC server response
     *
     */
    public RestResponse postLockTable(LockTableRequest Request){

        URI targetURI = null;
        try {
            // Lock and unlock use separate paths but share the base URL. Both therefore reach the
            // server and port this instance was built with.
            String ServerAddress = mServerURL + String.format(":%d", mJsonPort) + URL_POST_LOCKTABLE;
            URL requestURL = new URL(ServerAddress);

            targetURI = requestURL.toURI();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        /**
         * Create JSON object Gson
         */
        Gson gsonObject = new Gson();
        /**
         * Serialize Request object into JSON object
         */
        String lockTableRequest =  gsonObject.toJson(Request);
        lockTableRequest = lockTableRequest.replace("\\\\/", "\\/");
        Log.d("BaccoDroid.HttpPostManager", "calling postLockTable() ...");
        return HttpLibrary.callRestPOSTMethodJSON(targetURI, lockTableRequest, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds, false);
    }

    /**
     * Calling POST method of HTTP server for unlocking table
     *
     * @param Request UnlockTableRequest object
     *
     * @return RestResponse containing RPC server response
     *
     */
    public RestResponse postUnlockTable(UnlockTableRequest Request){

        URI targetURI = null;
        try {
            // Same base URL as postLockTable; only the path and the request type differ.
            String ServerAddress = mServerURL + String.format(":%d", mJsonPort) + URL_POST_UNLOCKTABLE;
            URL orderRequest = new URL(ServerAddress);

            targetURI = orderRequest.toURI();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        /**
         * Create JSON object Gson
         */
        Gson gsonObject = new Gson();
        /**
         * Serialize Request object into JSON object
         */
        String unlockTableRequest =  gsonObject.toJson(Request);
        unlockTableRequest = unlockTableRequest.replace("\\\\/", "\\/");
        Log.d("BaccoDroid.HttpPostManager", "calling postUnlockTable() ...");
        return HttpLibrary.callRestPOSTMethodJSON(targetURI, unlockTableRequest, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds, false);
    }

    /**
     * Calling POST method of HTTP server for transferring orders of a table to another table
     *
     * @param Request TableTrasfRequest object
     *
     * @return RestResponse containing RPC server response
     *
     */
    public RestResponse postTrasfTable(TableTrasfRequest Request){

        URI targetURI = null;
        try {
            // The transfer request is serialized whole, with null fields omitted by Gson's
            // defaults.
            String ServerAddress = mServerURL + String.format(":%d", mJsonPort) + URL_POST_TRASFTABLE;
            URL orderRequest = new URL(ServerAddress);

            targetURI = orderRequest.toURI();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        /**
         * Create JSON object Gson
         */
        Gson gsonObject = new Gson();
        /**
         * Serialize Request object into JSON object
         */
        String tableTrasfRequest =  gsonObject.toJson(Request);
        tableTrasfRequest = tableTrasfRequest.replace("\\\\/", "\\/");
        Log.d("BaccoDroid.HttpPostManager", "calling postTrasfTable() ...");
        return HttpLibrary.callRestPOSTMethodJSON(targetURI, tableTrasfRequest, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds, false);
    }

    /**
     * Calling POST method of HTTP server for retrieving maximum number of orders of a table
     *
     * @param Request GetMaxNumVoceTableRequest object
     *
     * @return RestResponse containing RPC server response
     *
     */
    public RestResponse postGetMaxNumVoceTable(GetMaxNumVoceTableRequest Request){

        URI targetURI = null;
        try {
            // The path constant is appended as is; unlike some getters below, it does not pass
            // through String.format.
            String ServerAddress = mServerURL + String.format(":%d", mJsonPort) + URL_POST_GETMAXNUMTABLE;
            URL requestURL = new URL(ServerAddress);

            targetURI = requestURL.toURI();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        /**
         * Create JSON object Gson
         */
        Gson gsonObject = new Gson();
        /**
         * Serialize Request object into JSON object
         */
        String getMaxNumVoceTable =  gsonObject.toJson(Request);
        getMaxNumVoceTable = getMaxNumVoceTable.replace("\\\\/", "\\/");
        Log.d("BaccoDroid.HttpPostManager", "calling postGetMaxNumVoceTable() ...");
        return HttpLibrary.callRestPOSTMethodJSON(targetURI, getMaxNumVoceTable, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds, false);
    }

    /**
     * Calling POST method of HTTP server for retrieving ProductList Giacenze
     *
     * @param Request GetProductListGiacenzeRequest object
     *
     * @return RestResponse containing RPC server response
     *
     */
    public RestResponse postGetProductListGiacenze(GetProductListGiacenzeRequest Request){

        URI targetURI = null;
        try {
            // The request body is built with the same default Gson and slash rewrite as
            // postGetMaxNumVoceTable above.
            String ServerAddress = mServerURL + String.format(":%d", mJsonPort) + URL_POST_GETPRODUCTLISTGIACENZE;
            URL requestURL = new URL(ServerAddress);

            targetURI = requestURL.toURI();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        /**
         * Create JSON object Gson
         */
        Gson gsonObject = new Gson();
        /**
         * Serialize Request object into JSON object
         */
        String getMaxNumVoceTable =  gsonObject.toJson(Request);
        getMaxNumVoceTable = getMaxNumVoceTable.replace("\\\\/", "\\/");
        Log.d("BaccoDroid.HttpPostManager", "calling postGetMaxNumVoceTable() ...");
        return HttpLibrary.callRestPOSTMethodJSON(targetURI, getMaxNumVoceTable, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds, false);
    }

    /**
     * Calling POST method of HTTP server for retrieving totale conto (total amount) of a table
     *
     * @param Request GetTotaleContoRequest object
     *
     * @return RestResponse containing RPC server response
     *
     */
    public RestResponse postGetTotaleConto(GetTotaleContoRequest Request){

        URI targetURI = null;
        try {
            // Posts to /orders/richieditotale on the same base URL as the other order calls.
            String ServerAddress = mServerURL + String.format(":%d", mJsonPort) + URL_POST_GETTOTALECONTO;
            URL orderRequest = new URL(ServerAddress);

            targetURI = orderRequest.toURI();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        /**
         * Create JSON object Gson
         */
        Gson gsonObject = new Gson();
        /**
         * Serialize Request object into JSON object
         */
        String getTotaleConto =  gsonObject.toJson(Request);
        getTotaleConto = getTotaleConto.replace("\\\\/", "\\/");
        Log.d("BaccoDroid.HttpPostManager", "calling postGetTotaleConto() ...");
        return HttpLibrary.callRestPOSTMethodJSON(targetURI, getTotaleConto, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds, false);
    }

    /**
     * Calling POST method of HTTP server for logging off the device
     *
     * @param device Device class
     *
     * @return RestResponse containing RPC server response
     *
     */
    public RestResponse postLogOff(Device device){

        URI targetURI = null;
        try {
            String ServerAddress = mServerURL + String.format(":%d", mJsonPort) + URL_POST_LOGOFF;
            URL requestURL = new URL(ServerAddress);

            targetURI = requestURL.toURI();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        /**
         * Create JSON object Gson
         */
        Gson gsonObject = new Gson();
        /**
         * Serialize Device object into JSON object
         */
        String deviceRequest =  gsonObject.toJson(device);
        deviceRequest = deviceRequest.replace("\\\\/", "\\/");
        Log.d("BaccoDroid.HttpPostManager", "calling postLogOff() ...");
        return HttpLibrary.callRestPOSTMethodJSON(targetURI, deviceRequest, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds, false);
    }


    /**
     * Calling POST method of HTTP server for logging on the device
     *
     * @param device Device class
     *
     * @return RestResponse containing RPC server response
     *
     */
    public RestResponse postLogOn(Device device){

        URI targetURI = null;
        try {
            // The path is sent exactly as written, with the capital O. The log-off path is all
            // lower case, so the two do not differ in the last word alone.
            String ServerAddress = mServerURL + String.format(":%d", mJsonPort) + URL_POST_LOGON;
            URL requestURL = new URL(ServerAddress);

            targetURI = requestURL.toURI();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        /**
         * Create JSON object Gson
         */
        Gson gsonObject = new Gson();
        /**
         * Serialize Device object into JSON object
         */
        String deviceRequest =  gsonObject.toJson(device);
        deviceRequest = deviceRequest.replace("\\\\/", "\\/");
        Log.d("BaccoDroid.HttpPostManager", "calling postLogOn() ...");
        // Log-on and log-off send the same serialized Device; only the path tells the server which
        // one is meant.
        return HttpLibrary.callRestPOSTMethodJSON(targetURI, deviceRequest, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds, false);
    }

    /**
     * Get tables status
     *
     * @param request TableStatusRequest object
     *
     * @return RestResponse containing RPC server response
     *
     */

    public RestResponse  getTablesStatus(TableStatusRequest request) {
        URI targetURI = null;
        try {
            // Despite the get prefix, this sends a POST with a JSON body, like every method in
            // this class.
            String ServerAddress = mServerURL + String.format(":%d", mJsonPort) + URL_POST_TABLESTATUS;
            URL requestURL = new URL(ServerAddress);
            targetURI = requestURL.toURI();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        /**
         * Create JSON object Gson
         */
        Gson gsonObject = new Gson();
        /**
         * Serialize to JSON object
         */
        String requestJson =  gsonObject.toJson(request);
        requestJson = requestJson.replace("\\\\/", "\\/");
        Log.d("BaccoDroid.HttpPostManager", "calling getTablesStatus() ...");
        return HttpLibrary.callRestPOSTMethodJSON(targetURI, requestJson, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds, false);
    }
    /**
     * Get tables OPEN status (table opened or not)
     *
     * @param request TavoloOpenStatusRequest object
     *
     * @return RestResponse containing RPC server response
     *
     */

    public RestResponse  getTablesOpenStatus(TavoloOpenStatusRequest request) {
        URI targetURI = null;
        try {
            // The path is passed to String.format as the format string, with no arguments. It
            // comes back unchanged only while it holds no % sign. A %d or %s would throw for the
            // missing argument, and %% would collapse to a single %. The same rule applies to
            // every path passed through String.format below.
            String ServerAddress = mServerURL + String.format(":%d", mJsonPort) + String.format(URL_POST_TABLEOPENSTATUS);
            URL requestURL = new URL(ServerAddress);
            targetURI = requestURL.toURI();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        /**
         * Create JSON object Gson
         */
        Gson gsonObject = new Gson();
        /**
         * Serialize to JSON object
         */
        String requestJson =  gsonObject.toJson(request);
        requestJson = requestJson.replace("\\\\/", "\\/");
        Log.d("BaccoDroid.HttpPostManager", "calling getTablesOpenStatus() ...");
        return HttpLibrary.callRestPOSTMethodJSON(targetURI, requestJson, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds, false);
    }

    /**
     * Get TESSERE CONTO Tavolo
     *
     * @param request tavololoiconto
     *
     * @return RestResponse containing RPC server response
     *
     */

    public RestResponse  getTessereContoTavoloStatus(String  request) {
        URI targetURI = null;
        try {
            // The path passes through String.format under the same % rule described in
            // getTablesOpenStatus.
            String ServerAddress = mServerURL + String.format(":%d", mJsonPort) + String.format(URL_POST_GETTESSERECONTOTAVOLO);
            URL requestURL = new URL(ServerAddress);
            targetURI = requestURL.toURI();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        /**
         * Create JSON object Gson
         */
        Gson gsonObject = new Gson();
        /**
         * Serialize to JSON object
         */
        String requestJson =  gsonObject.toJson(request);
        // request is a plain String, so Gson emits it as a quoted JSON string, not an object. The
        // value 12 is sent as "12" with the quotes, and any quote or backslash inside it is
        // escaped first. A null request is sent as the bare word null.
        requestJson = requestJson.replace("\\\\/", "\\/");
        Log.d("BaccoDroid.HttpPostManager", "calling getTessereContoTavoloStatus() ...");
        return HttpLibrary.callRestPOSTMethodJSON(targetURI, requestJson, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds, false);
    }


    /**
     * Get intestazione conto tavolo
     *
     * @param request tavololoiconto
     *
     * @return RestResponse containing RPC server response
     *
     */

    public RestResponse  getIntestazioneContoTavolo(String  request) {
        URI targetURI = null;
        try {
            // The path passes through String.format under the same % rule described in
            // getTablesOpenStatus.
            String ServerAddress = mServerURL + String.format(":%d", mJsonPort) + String.format(URL_POST_GETINTESTAZIONECONTOTAVOLO);
            URL requestURL = new URL(ServerAddress);
            targetURI = requestURL.toURI();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        /**
         * Create JSON object Gson
         */
        Gson gsonObject = new Gson();
        /**
         * Serialize to JSON object
         */
        String requestJson =  gsonObject.toJson(request);
        // As in getTessereContoTavoloStatus, the String is sent as a quoted JSON string rather
        // than an object, for example 12 as "12", and null as null.
        requestJson = requestJson.replace("\\\\/", "\\/");
        Log.d("BaccoDroid.HttpPostManager", "calling getIntestazioneContoTavolo() ...");
        return HttpLibrary.callRestPOSTMethodJSON(targetURI, requestJson, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds, false);
    }


    /**
     * Sattispay CreatePayment
     *
     * @param request request
     *
     * @return RestResponse containing RPC server response
     *
     */

    public RestResponse  SatispayCreatePayment(SatispayCreatePaymentRequest request) {

        URI targetURI = null;
        try {
            // The payment request is posted to this server's /payments/satispay path and built
            // like every other URL here. This class itself contacts no other host.
            String ServerAddress = mServerURL + String.format(":%d", mJsonPort) + String.format(URL_POST_SATISPAYCREATEPAYMENT);
            URL requestURL = new URL(ServerAddress);
            targetURI = requestURL.toURI();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        /**
         * Create JSON object Gson
         */
        Gson gsonObject = new Gson();
        /**
         * Serialize to JSON object
         */
        String requestJson =  gsonObject.toJson(request);
        requestJson = requestJson.replace("\\\\/", "\\/");
        Log.d("BaccoDroid.HttpPostManager", "calling SatispayCreatePayment() ...");
        return HttpLibrary.callRestPOSTMethodJSON(targetURI, requestJson, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds, false);
    }

    /**
     * Sattispay GetPayment
     *
     * @param request request
     *
     * @return RestResponse containing RPC server response
     *
     */

    public RestResponse  SatispayGetPayment(SatispayGetPaymentRequest request) {

        URI targetURI = null;
        try {
            // Same base URL, serialization and slash rewrite as SatispayCreatePayment; only the
            // path and the request type differ.
            String ServerAddress = mServerURL + String.format(":%d", mJsonPort) + String.format(URL_POST_SATISPAYGETPAYMENT);
            URL requestURL = new URL(ServerAddress);
            targetURI = requestURL.toURI();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        /**
         * Create JSON object Gson
         */
        Gson gsonObject = new Gson();
        /**
         * Serialize to JSON object
         */
        String requestJson =  gsonObject.toJson(request);
        requestJson = requestJson.replace("\\\\/", "\\/");
        Log.d("BaccoDroid.HttpPostManager", "calling SatispayGetPayment() ...");
        return HttpLibrary.callRestPOSTMethodJSON(targetURI, requestJson, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds, false);
    }

    /**
     * Sattispay GetPayments
     *
     * @param request request
     *
     * @return RestResponse containing RPC server response
     *
     */

    public RestResponse  SatispayGetPayments(SatispayGetPaymentsRequest request) {

        URI targetURI = null;
        try {
            // Same base URL, serialization and slash rewrite as SatispayCreatePayment; only the
            // path and the request type differ.
            String ServerAddress = mServerURL + String.format(":%d", mJsonPort) + String.format(URL_POST_SATISPAYGETPAYMENTS);
            URL requestURL = new URL(ServerAddress);
            targetURI = requestURL.toURI();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        /**
         * Create JSON object Gson
         */
        Gson gsonObject = new Gson();
        /**
         * Serialize to JSON object
         */
        String requestJson =  gsonObject.toJson(request);
        requestJson = requestJson.replace("\\\\/", "\\/");
        Log.d("BaccoDroid.HttpPostManager", "calling SatispayGetPayments() ...");
        return HttpLibrary.callRestPOSTMethodJSON(targetURI, requestJson, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds, false);
    }

    /**
     * Sattispay UpdatePayments
     *
     * @param request request
     *
     * @return RestResponse containing RPC server response
     *
     */

    public RestResponse  SatispayUpdatePayments(SatispayUpdatePaymentsRequest request) {

        URI targetURI = null;
        try {
            // Same base URL, serialization and slash rewrite as SatispayCreatePayment; only the
            // path and the request type differ.
            String ServerAddress = mServerURL + String.format(":%d", mJsonPort) + String.format(URL_POST_SATISPAYUPDATEPAYMENTS);
            URL requestURL = new URL(ServerAddress);
            targetURI = requestURL.toURI();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        /**
         * Create JSON object Gson
         */
        Gson gsonObject = new Gson();
        /**
         * Serialize to JSON object
         */
        String requestJson =  gsonObject.toJson(request);
        requestJson = requestJson.replace("\\\\/", "\\/");
        Log.d("BaccoDroid.HttpPostManager", "calling SatispayUpdatePayments() ...");
        return HttpLibrary.callRestPOSTMethodJSON(targetURI, requestJson, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds, false);
    }

    /**
     * Set Messaggi al Tavolo List
     *
     * @param request MessaggioAlTavoloRequest object
     *
     * @return RestResponse containing RPC server response
     *
     */

    public RestResponse  setMessaggiAlTavoloList(MessaggioAlTavoloRequest request) {

        URI targetURI = null;
        try {
            // The path passes through String.format under the same % rule described in
            // getTablesOpenStatus.
            String ServerAddress = mServerURL + String.format(":%d", mJsonPort) + String.format(URL_POST_SETMESSAGGIALTAVOLO);
            URL requestURL = new URL(ServerAddress);
            targetURI = requestURL.toURI();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        /**
         * Create JSON object Gson
         */
        Gson gsonObject = new Gson();
        /**
         * Serialize to JSON object
         */
        String requestJson =  gsonObject.toJson(request);
        requestJson = requestJson.replace("\\\\/", "\\/");
        Log.d("BaccoDroid.HttpPostManager", "calling setMessaggiAlTavoloList() ...");
        return HttpLibrary.callRestPOSTMethodJSON(targetURI, requestJson, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds, false);
    }

    /**
     * Get TableOrderList (riepilogo comande del tavolo)
     *
     * @param request OrderListRequest object
     *
     * @return RestResponse containing RPC server response
     *
     */

    public RestResponse  getRiepilgoTableStatus(OrderListRequest request) {
        URI targetURI = null;
        try {
            // Despite the get prefix, this is a POST; the path also passes through String.format
            // under the % rule described in getTablesOpenStatus.
            String ServerAddress = mServerURL + String.format(":%d", mJsonPort) + String.format(URL_POST_GETRIEPILOGO);
            URL requestURL = new URL(ServerAddress);
            targetURI = requestURL.toURI();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        /**
         * Create JSON object Gson
         */
        Gson gsonObject = new Gson();
        /**
         * Serialize to JSON object
         */
        String requestJson =  gsonObject.toJson(request);
        requestJson = requestJson.replace("\\\\/", "\\/");
        Log.d("BaccoDroid.HttpPostManager", "calling getRiepilgoTableStatus() ...");
        return HttpLibrary.callRestPOSTMethodJSON(targetURI, requestJson, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds, false);
    }

    /**
     * Get tavolo status
     *
     * @param request TavoloStatusRequest object
     *
     * @return RestResponse containing RPC server response
     *
     */

    public RestResponse  getTavoloStatus(TavoloStatusRequest request) {
        URI targetURI = null;
        try {
            // The path constant is appended directly, without String.format, so the % rule of the
            // neighbouring getters does not apply here.
            String ServerAddress = mServerURL + String.format(":%d", mJsonPort) + URL_POST_TAVOLOSTATUS;
            URL requestURL = new URL(ServerAddress);
            targetURI = requestURL.toURI();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        /**
         * Create JSON object Gson
         */
        Gson gsonObject = new Gson();
        /**
         * Serialize to JSON object
         */
        String requestJson =  gsonObject.toJson(request);
        requestJson = requestJson.replace("\\\\/", "\\/");
        Log.d("BaccoDroid.HttpPostManager", "calling getTavoloStatus() ...");
        return HttpLibrary.callRestPOSTMethodJSON(targetURI, requestJson, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds, false);
    }

    /**
     * Get TavoloRequest
     *
     * @param request AskIncTableRequest object
     *
     * @return RestResponse containing RPC server response
     *
     */

    public RestResponse  getAskIncTableRequest(AskIncTableRequest request) {

        URI targetURI = null;
        try {
            // Posts to /tables/inctavrequest. getAskIncTableGoRequest builds its URL the same way
            // and differs only in its path, /tables/inctavrequestgo, and its request type.
            String ServerAddress = mServerURL + String.format(":%d", mJsonPort) + URL_POST_GETASKINCTAV;
            URL requestURL = new URL(ServerAddress);
            targetURI = requestURL.toURI();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        /**
         * Create JSON object Gson
         */
        Gson gsonObject = new Gson();
        /**
         * Serialize to JSON object
         */
        String requestJson =  gsonObject.toJson(request);
        requestJson = requestJson.replace("\\\\/", "\\/");
        Log.d("BaccoDroid.HttpPostManager", "calling getAskIncTableRequest() ...");
        return HttpLibrary.callRestPOSTMethodJSON(targetURI, requestJson, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds, false);
    }

    /**
     * Get TavoloRequest (conferma con tavolo)
     *
     * @param request AskIncTableGoRequest object
     *
     * @return RestResponse containing RPC server response
     *
     */

    public RestResponse  getAskIncTableGoRequest(AskIncTableGoRequest request) {

        URI targetURI = null;
        try {
            String ServerAddress = mServerURL + String.format(":%d", mJsonPort) + URL_POST_GETASKINCTAV_GO;
            URL requestURL = new URL(ServerAddress);
            targetURI = requestURL.toURI();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        /**
         * Create JSON object Gson
         */
        Gson gsonObject = new Gson();
        /**
         * Serialize to JSON object
         */
        String requestJson =  gsonObject.toJson(request);
        requestJson = requestJson.replace("\\\\/", "\\/");
        Log.d("BaccoDroid.HttpPostManager", "calling getAskIncTableGoRequest() ...");
        return HttpLibrary.callRestPOSTMethodJSON(targetURI, requestJson, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds, false);
    }

    /**
     * Calling POST method of HTTP server for printing the waiter report
     *
     * @param request WaiterReportPrintingRequest class
     *
     * @return RestResponse containing RPC server response
     *
     */
    public RestResponse postPrintWaiterReport(WaiterReportPrintingRequest request){

        URI targetURI = null;
        try {
            // Posts to /waiters/printreport; the request is serialized with the same defaults and
            // slash rewrite as every other call here.
            String ServerAddress = mServerURL + String.format(":%d", mJsonPort) + URL_POST_PRINTWAITERREPORT;
            URL requestURL = new URL(ServerAddress);

            targetURI = requestURL.toURI();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        /**
         * Create JSON object Gson
         */
        Gson gsonObject = new Gson();
        /**
         * Serialize Request object into JSON object
         */
        String wRequest =  gsonObject.toJson(request);
        wRequest = wRequest.replace("\\\\/", "\\/");
        Log.d("BaccoDroid.HttpPostManager", "calling postPrintWaiterReport() ...");
        return HttpLibrary.callRestPOSTMethodJSON(targetURI, wRequest, mConnTimeoutMilliseconds, mReadTimeoutMilliseconds, false);
    }

}

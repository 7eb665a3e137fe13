package it.syriza.android.library;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.conn.params.ConnRoutePNames;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpParams;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.SocketException;
import java.net.URI;
import java.net.UnknownHostException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;

/**
 * Synchronous JSON REST calls. Each call creates its own client and shuts it down before
 * returning, and blocks until the body is read or a timeout expires.
 */
public class HttpLibrary {

    // ==================== GET ====================
    /**
     * Chiamata REST con il metodo GET
     * @param URI Url
     * @param connectTimeout Timeout connessione in millisecondi
     * @param readTimeout Timeout ricezione in millisecondi
     * @return RestResponse
     */
    public static final RestResponse callRestGETMethodJSON(URI URI, int connectTimeout, int readTimeout) {
        return getResponseGET(URI, connectTimeout, readTimeout, null);
    }

    /**
     * Chiamata REST con il metodo GET
     * @param URI Url
     * @param connectTimeout Timeout connessione in millisecondi
     * @param readTimeout Timeout ricezione in millisecondi
     * @param additionalHeaders Dizionario headers. Nel caso sia null viene ignorato.
     * @return RestResponse
     */
    public static final RestResponse callRestGETMethodJSON(URI URI, int connectTimeout, int readTimeout, HashMap<String, String> additionalHeaders) {
        return getResponseGET(URI, connectTimeout, readTimeout, additionalHeaders);
    }

    /**
     * I/O failures are reported through the RestResponse result, not thrown. No response gives
     * ko_executing_request, a non-2xx status gives ko_response, a body stream that cannot be
     * opened gives ko_receivetimeout, a failed read gives ko_reading_response, and success gives
     * ok with the body.
     */
    private static RestResponse getResponseGET(URI URI, int connectTimeout, int readTimeout, HashMap<String, String> additionalHeaders) {
        // When this becomes false the request is never sent, and the result is
        // ko_executing_request with an empty error text.
        boolean connected = true;

        HttpParams paramsClient = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(paramsClient, connectTimeout); // Timeout server non raggiungibile
        HttpConnectionParams.setSoTimeout(paramsClient, readTimeout); // Timeout server irraggiungibile dopo invio comando

        // Nel caso sia definito il device IPV6Interface significa che abbiamo richiesto la chiamata su IPV6
        if (!NetworkUtils.DeviceIPAddress.isEmpty() && !NetworkUtils.DeviceIPV6Interface.isEmpty()) {
            try {
                // Controllo che l'IPAddress sia diverso da "::" altrimenti non posso settare il local IP
                if (!NetworkUtils.DeviceIPAddress.equals("::")) {
                    // Se il DeviceIPAddress è un indirizzo valido allora forzo la connessione con l'IPAddress indicato
                    if (NetworkUtils.IsIPV6Address(NetworkUtils.DeviceIPAddress))
                        paramsClient.setParameter(ConnRoutePNames.LOCAL_ADDRESS, Inet6Address.getByName(NetworkUtils.DeviceIPAddress));
                }
                else
                    connected = false;
            } catch (UnknownHostException e) {
                e.printStackTrace();
                // Effettuo tentativo di chiamata dal momento che mi viene indicato il device ma comunque l'IPAddress non è un indirizzo valido
            }
        }
        else if (!NetworkUtils.DeviceIPAddress.isEmpty() && !NetworkUtils.DeviceIPV4Interface.isEmpty()) {
            // Nel caso sia definito il device IPV4Interface significa che abbiamo richiesto la chiamata su IPV4
            try {
                // Controllo che l'IPAddress sia diverso da "0.0.0.0" altrimenti non posso settare il local IP
                if (!NetworkUtils.DeviceIPAddress.equals("0.0.0.0")) {
                    // Se il DeviceIPAddress è un indirizzo valido allora forzo la connessione con l'IPAddress indicato
                    if (!NetworkUtils.IsIPV6Address(NetworkUtils.DeviceIPAddress))
                        paramsClient.setParameter(ConnRoutePNames.LOCAL_ADDRESS, Inet4Address.getByName(NetworkUtils.DeviceIPAddress));
                }
                else
                    connected = false;
            } catch (UnknownHostException e) {
                e.printStackTrace();
                // Effettuo tentativo di chiamata dal momento che mi viene indicato il device ma comunque l'IPAddress non è un indirizzo valido
            }
        }

        // Preparazione chiamata
        HttpClient httpClient = new DefaultHttpClient(paramsClient);
        HttpGet httpGet = new HttpGet(URI);
        httpGet.setHeader("Accept", "application/json");
        httpGet.setHeader("Content-Type", "application/json");
        // Eventuale gestione parametri custom da inviare in header
        if (additionalHeaders != null) {
            // Custom headers are set after the defaults, so a key "Accept" or "Content-Type"
            // replaces the default value, since setHeader overwrites.
            for(String key : additionalHeaders.keySet())
                httpGet.setHeader(key, additionalHeaders.get(key));
        }

        // Correzione per indirizzamento ip6:
        String host = URI.getHost();
        // Controllo con Regular Expression se host è di tipo IPV6
        Boolean ipV6HostAddress = NetworkUtils.IsIPV6Address(host);
        // For an IPv6 literal host the Host header is built explicitly, in brackets, with the port
        // only when the URI has one. E.g. host fe80::1 with port 8080 gives "[fe80::1]:8080", and
        // without a port gives "[fe80::1]". Set after the custom headers, it overrides any custom
        // Host.
        if (ipV6HostAddress) {
            // l'ipv6HostAddress deve essere tra parentesi quadre
            host = NetworkUtils.GetIPV6HostAddressWithoutInterface(host);
            String hostHeader = "[" + host + "]";
            // se nell'URL è presente un valore nella direttiva Port allora viene utilizzato altrimenti ignorato
            if (URI.getPort() != -1)
                hostHeader += ":" + String.format("%d", URI.getPort());
            httpGet.setHeader("Host", hostHeader);
        }

        HttpResponse responseHTTP = null;
        String errorHTTP = "";
        // Connessione abilitata?
        if (connected) {
            try {
                responseHTTP = httpClient.execute(httpGet);
            } catch (IOException e) {
                e.printStackTrace();
                errorHTTP = e.getMessage();
            }
        }

        RestResponse response;
        // Valorizzazione response
        if (responseHTTP == null) {
            // Errore esecuzione request
            response = new RestResponse(RestResponse.ResultEnum.ko_executing_request, null, errorHTTP);
        }
        else {
            // Integer division groups status codes by hundreds: 204/100 = 2 is success, while
            // 302/100 = 3 is ko_response and its body is discarded.
            if ((responseHTTP.getStatusLine().getStatusCode() / 100) != 2) {
                // Errore di response (status code diverso da 2xx)
                response = new RestResponse(RestResponse.ResultEnum.ko_response, null, "Response KO " + responseHTTP.getStatusLine().getStatusCode());
            }
            else {
                // OK
                // Recupero la response
                BufferedReader rd = null;
                try {
                    // The body is always decoded as UTF-8, whatever charset the response declares.
                    rd = new BufferedReader(responseHTTP.getEntity() == null ? new StringReader("") : new InputStreamReader(responseHTTP.getEntity().getContent(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    errorHTTP = e.getMessage();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    errorHTTP = e.getMessage();
                } catch (IOException e) {
                    e.printStackTrace();
                    errorHTTP = e.getMessage();
                }

                // Any failure opening the body stream is reported as ko_receivetimeout, whatever
                // the cause.
                if (rd == null) {
                    // Errore ricezione response (timeout ricezione)
                    response = new RestResponse(RestResponse.ResultEnum.ko_receivetimeout, null, errorHTTP);
                }
                else {
                    StringBuilder responseBuilder = new StringBuilder();

                    String line;
                    boolean ok = false;
                    try {
                        // readLine() drops line terminators, so a multi-line body is joined
                        // without newlines. JSON is unaffected, since newlines between tokens
                        // carry no meaning.
                        while ((line = rd.readLine()) != null) {
                            responseBuilder.append(line);
                        }
                        ok = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                        errorHTTP = e.getMessage();
                    }

                    if (ok) {
                        response = new RestResponse(RestResponse.ResultEnum.ok, responseBuilder, "");
                    }
                    else {
                        // Errore lettura response
                        response = new RestResponse(RestResponse.ResultEnum.ko_reading_response, null, errorHTTP);
                    }
                }
            }
        }

        // Shutting down releases the connection and its body stream. It must stay after the body
        // has been fully read.
        httpClient.getConnectionManager().shutdown();

        return response;
    }


    // ==================== POST ====================
    /**
     * Chiamata REST con il metodo POST. Utilizza un "content-type": "application/json".
     * @param URI Url
     * @param content Contenuto del body del messaggio con la classica stringa json: { "attributo": "valore" }
     * @param connectTimeout Timeout connessione in millisecondi
     * @param readTimeout Timeout ricezione in millisecondi
     * @param catchSoketEx Nel caso si verifichi una Exception del tipo SocketException allora restituisce un RestResponse con esito ko_socketexception.
     * @return RestResponse
     */
    public static final RestResponse callRestPOSTMethodJSON(URI URI, String content, int connectTimeout, int readTimeout, boolean catchSoketEx) {
        return getResponsePOST(URI, content, connectTimeout, readTimeout, null, catchSoketEx);
    }

    /**
     * Chiamata REST con il metodo POST. Utilizza un "content-type": "application/json".
     * @param URI Url
     * @param content Contenuto del body del messaggio con la classica stringa json: { "attributo": "valore" }
     * @param connectTimeout Timeout connessione in millisecondi
     * @param readTimeout Timeout ricezione in millisecondi
     * @param additionalHeaders Dizionario headers. Nel caso sia null viene ignorato.
     * @param catchSoketEx Nel caso si verifichi una Exception del tipo SocketException allora restituisce un RestResponse con esito ko_socketexception.
     * @return RestResponse
     */
    public static final RestResponse callRestPOSTMethodJSON(URI URI, String content, int connectTimeout, int readTimeout, HashMap<String, String> additionalHeaders, boolean catchSoketEx) {
        return getResponsePOST(URI, content, connectTimeout, readTimeout, additionalHeaders, catchSoketEx);
    }

    /**
     * Same flow as the GET call. It adds ko_unsupported_encoding when the body cannot be built,
     * and ko_socketexception when catchSoketEx is set and the I/O error is a SocketException.
     */
    private static RestResponse getResponsePOST(URI URI, String content, int connectTimeout, int readTimeout, HashMap<String, String> additionalHeaders, boolean catchSoketEx) {
        boolean connected = true;

        HttpParams paramsClient = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(paramsClient, connectTimeout); // Timeout server non raggiungibile
        HttpConnectionParams.setSoTimeout(paramsClient, readTimeout); // Timeout server irraggiungibile dopo invio comando

        // Nel caso sia definito il device IPV6Interface significa che abbiamo richiesto la chiamata su IPV6
        if (!NetworkUtils.DeviceIPAddress.isEmpty() && !NetworkUtils.DeviceIPV6Interface.isEmpty()) {
            try {
                // Controllo che l'IPAddress sia diverso da "::" altrimenti non posso settare il local IP
                if (!NetworkUtils.DeviceIPAddress.equals("::")) {
                    // Se il DeviceIPAddress è un indirizzo valido allora forzo la connessione con l'IPAddress indicato
                    if (NetworkUtils.IsIPV6Address(NetworkUtils.DeviceIPAddress))
                        paramsClient.setParameter(ConnRoutePNames.LOCAL_ADDRESS, Inet6Address.getByName(NetworkUtils.DeviceIPAddress));
                }
                else
                    connected = false;
            } catch (UnknownHostException e) {
                e.printStackTrace();
                // Effettuo tentativo di chiamata dal momento che mi viene indicato il device ma comunque l'IPAddress non è un indirizzo valido
            }
        }
        else if (!NetworkUtils.DeviceIPAddress.isEmpty() && !NetworkUtils.DeviceIPV4Interface.isEmpty()) {
            // Nel caso sia definito il device IPV4Interface significa che abbiamo richiesto la chiamata su IPV4
            try {
                // Controllo che l'IPAddress sia diverso da "0.0.0.0" altrimenti non posso settare il local IP
                if (!NetworkUtils.DeviceIPAddress.equals("0.0.0.0")) {
                    // Se il DeviceIPAddress è un indirizzo valido allora forzo la connessione con l'IPAddress indicato
                    if (!NetworkUtils.IsIPV6Address(NetworkUtils.DeviceIPAddress))
                        paramsClient.setParameter(ConnRoutePNames.LOCAL_ADDRESS, Inet4Address.getByName(NetworkUtils.DeviceIPAddress));
                }
                else
                    connected = false;
            } catch (UnknownHostException e) {
                e.printStackTrace();
                // Effettuo tentativo di chiamata dal momento che mi viene indicato il device ma comunque l'IPAddress non è un indirizzo valido
            }
        }

        // Preparazione chiamata
        DefaultHttpClient httpClient = new DefaultHttpClient(paramsClient);
        HttpPost httpPost = new HttpPost();
        httpPost.setURI(URI);
        httpPost.setHeader("Accept", "application/json");
        httpPost.setHeader("Content-Type", "application/json");
        // Eventuale gestione parametri custom da inviare in header
        if (additionalHeaders != null) {
            for(String key : additionalHeaders.keySet())
                httpPost.setHeader(key, additionalHeaders.get(key));
        }

        // Correzione per indirizzamento ip6:
        String host = URI.getHost();
        // Controllo con Regular Expression se host è di tipo IPV6
        Boolean ipV6HostAddress = NetworkUtils.IsIPV6Address(host);
        if (ipV6HostAddress) {
            // l'ipv6HostAddress deve essere tra parentesi quadre
            host = NetworkUtils.GetIPV6HostAddressWithoutInterface(host);
            String hostHeader = "[" + host + "]";
            // se nell'URL è presente un valore nella direttiva Port allora viene utilizzato altrimenti ignorato
            if (URI.getPort() != -1)
                hostHeader += ":" + String.format("%d", URI.getPort());
            httpPost.setHeader("Host", hostHeader);
        }

        StringEntity entity = null;
        String errorHTTP = "";
        try {
            // The body is always sent encoded as UTF-8.
            entity = new StringEntity(content, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
            errorHTTP = e.getMessage();
        }

        RestResponse response;
        // When the body cannot be built, no request is sent at all.
        if (entity == null) {
            response = new RestResponse(RestResponse.ResultEnum.ko_unsupported_encoding, null, errorHTTP);
        }
        else {
            httpPost.setEntity(entity);

            HttpResponse responseHTTP = null;

            // Connessione abilitata?
            boolean catchSocketExFound = false;
            if (connected) {
                try {
                    responseHTTP = httpClient.execute(httpPost);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    errorHTTP = e.getMessage();
                } catch (IOException e) {
                    // Without the flag, a SocketException is reported as ko_executing_request like
                    // any other I/O failure.
                    catchSocketExFound = catchSoketEx && (e instanceof SocketException);

                    e.printStackTrace();
                    errorHTTP = e.getMessage();
                }
            }

            // Valorizzazione response
            if (responseHTTP == null) {
                // Errore esecuzione request
                RestResponse.ResultEnum result = catchSocketExFound ? RestResponse.ResultEnum.ko_socketexception : RestResponse.ResultEnum.ko_executing_request;
                response = new RestResponse(result, null, errorHTTP);
            }
            else {
                if ((responseHTTP.getStatusLine().getStatusCode() / 100) != 2) {
                    // Errore di response (status code diverso da 2xx)
                    response = new RestResponse(RestResponse.ResultEnum.ko_response, null, "Response KO " + responseHTTP.getStatusLine().getStatusCode());
                }
                else {
                    // OK
                    // Recupero la response
                    BufferedReader reader = null;
                    try {
                        reader = new BufferedReader(responseHTTP.getEntity() == null ? new StringReader("") : new InputStreamReader(responseHTTP.getEntity().getContent(), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        errorHTTP = e.getMessage();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        errorHTTP = e.getMessage();
                    } catch (IOException e) {
                        e.printStackTrace();
                        errorHTTP = e.getMessage();
                    }

                    if (reader == null) {
                        // Errore ricezione response (timeout ricezione)
                        response = new RestResponse(RestResponse.ResultEnum.ko_receivetimeout, null, errorHTTP);
                    }
                    else {
                        StringBuilder responseBuilder = new StringBuilder();

                        String line;
                        boolean ok = false;
                        try {
                            while ((line = reader.readLine()) != null) {
                                responseBuilder.append(line);
                            }
                            ok = true;
                        } catch (IOException e) {
                            e.printStackTrace();
                            errorHTTP = e.getMessage();
                        }

                        if (ok) {
                            response = new RestResponse(RestResponse.ResultEnum.ok, responseBuilder, "");
                        }
                        else {
                            // Errore lettura response
                            response = new RestResponse(RestResponse.ResultEnum.ko_reading_response, null, errorHTTP);
                        }
                    }
                }
            }
        }

        // Must stay after the body is read, as in the GET call, because shutting down closes the
        // connection.
        httpClient.getConnectionManager().shutdown();

        return response;
    }
}

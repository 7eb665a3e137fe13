// Stand-in for the restaurant's back-office server, which can't be had here. It answers the
// app's HTTP calls (paths, methods and JSON field names as the app's own classes send and read
// them, see ../shared/docs/PROTOCOL.md) from the data in stubs/server/backoffice.json and from the
// state it keeps while it runs: table locks, order lines, documents, deferred payments, hotel
// links, Satispay payments. It listens on 127.0.0.1 only.
// The same program also holds plain stand-ins for three services that are not rebuilt either:
// the POS card terminal service, the Satispay service behind the back office, and the hotel
// server; each is marked where it starts below.
// Start: java -cp <classes>:<gson jar> backoffice.BackOfficeServer <port>   (0 = any free port)
package backoffice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class BackOfficeServer {

    /** Lists the app's sync fetches with GET /x/lists.json, each served from data key x (waiters, groups, products are POSTs). */
    private static final Set<String> GET_LISTS = Set.of("fiscaldocuments", "configprinter", "listsPrinter", "diningrooms", "tables",
            "preparationnotes", "variations", "productvariations", "groupvariations", "macrogroup", "macrogroupdetail",
            "causaliscontimaggiorazioni", "percentualiscontiservizi", "tiposervizi", "messaggialtavolo", "defchargelists", "chargelists",
            "defscheduledchargelists", "scheduledchargelists", "subarticoli", "gruppisceltasubarticoli", "pocketbar", "pocketbardetail");
    /** Key under which a stored line keeps the hotel bill (RoomLinkID) it was ordered on; not sent to the app. */
    private static final String ROOM = "_RoomLinkID";

    private final HttpServer server;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject data;
    private final Path apk;

    /** State of one table. */
    private static class Tavolo {
        final List<JsonObject> righe = new ArrayList<>();
        final Map<String, JsonObject> ordini = new HashMap<>();  // OrdineID -> answer already given
        int numVoce;                 // highest line number given on the open bill
        String lockMac, lockName;    // device holding the lock
        boolean preconto;            // pre-bill (type E) printed and nothing ordered since
        double scontoApplicato;      // discount of that pre-bill
        String intestazione;         // IntestazioneConto of the last order that sent one
        int cameriere;
        long aperto, aggiornato;
        JsonObject sospeso;          // document issued without payment: {Totale, Coperti}
        String incassoMac;           // device collecting the deferred payment
    }

    private final Map<String, Tavolo> tavoli = new TreeMap<>();
    private final Map<String, List<JsonElement>> ricevuti = new LinkedHashMap<>();
    private final List<JsonObject> documenti = new ArrayList<>();
    private final Set<String> connessi = new HashSet<>();
    private final Map<String, JsonObject> satispay = new LinkedHashMap<>();
    private final Map<String, JsonObject> collegamenti = new LinkedHashMap<>();  // GuestId -> {RoomLinkId, TableNumber}
    private int prossimoCollegamento = 1, stan;

    private BackOfficeServer(int port) throws IOException {
        Path file = Paths.get(System.getProperty("backoffice.data", "stubs/server/backoffice.json"));
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        try {
            data = JsonParser.parseString(text.replace("{port}", String.valueOf(port()))).getAsJsonObject();
        } catch (RuntimeException e) {
            server.stop(0);
            throw e;
        }
        apk = file.toAbsolutePath().getParent().resolve(s(data, "apk"));
        for (JsonElement p : arr(data, "satispayPayments")) satispay.put(s(p.getAsJsonObject(), "Id"), p.getAsJsonObject());
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "backoffice"); t.setDaemon(true); return t; }));
        server.start();
    }

    /** Starts the stand-in on 127.0.0.1:port (0 = any free port). */
    public static BackOfficeServer start(int port) throws IOException {
        return new BackOfficeServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        ((ExecutorService) server.getExecutor()).shutdown();
    }

    public static void main(String[] args) throws IOException {
        BackOfficeServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("BackOfficeServer listening on http://127.0.0.1:" + s.port());
    }

    // ---- accessors for tests ----

    /** The lines stored on a table, as /orders/get sends them. */
    public synchronized List<JsonObject> lines(String table) {
        List<JsonObject> l = new ArrayList<>();
        Tavolo t = tavoli.get(table);
        if (t != null) for (JsonObject r : t.righe) l.add(pubblica(r));
        return l;
    }

    /** MAC of the device holding the table's lock, or null. */
    public synchronized String lockOwner(String table) {
        Tavolo t = tavoli.get(table);
        return t == null ? null : t.lockMac;
    }

    /** Status as /tables/status computes it. */
    public synchronized int tableStatus(String table) {
        return stato(table, false);
    }

    /** Request bodies received on the paths starting with the given one, oldest first. */
    public synchronized List<JsonElement> received(String path) {
        List<JsonElement> l = new ArrayList<>();
        ricevuti.forEach((p, v) -> { if (p.startsWith(path)) l.addAll(v); });
        return l;
    }

    /** Documents issued through /orders/post and /orders/sepbillpost, and deferred payments collected. */
    public synchronized List<JsonObject> documents() {
        return new ArrayList<>(documenti);
    }

    /** Live data of the given key of backoffice.json (e.g. "profile"), which a test may change before the app reads it. */
    public synchronized JsonElement data(String key) {
        return data.get(key);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object r;
            synchronized (this) {
                r = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(), body,
                        ex.getRequestHeaders().getFirst("Authorization"));
                if (r instanceof JsonElement) r = gson.toJson((JsonElement) r).getBytes(StandardCharsets.UTF_8);
                else if (r instanceof String) {
                    type = ((String) r).startsWith("<") ? "text/xml; charset=utf-8" : "text/plain; charset=utf-8";
                    r = ((String) r).getBytes(StandardCharsets.UTF_8);
                }
            }
            if (r == null) {
                code = 404;
                type = "text/plain; charset=utf-8";
                out = "not found".getBytes(StandardCharsets.UTF_8);
            } else if (r instanceof Integer) {
                code = (Integer) r;
                out = new byte[0];
            } else {
                out = (byte[]) r;
            }
        } catch (Exception e) {
            code = e instanceof RuntimeException ? 400 : 500;
            type = "text/plain; charset=utf-8";
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Answer: JsonElement, String (bare text / XML), byte[] (the APK), Integer (status without body), null (404). */
    private Object route(String method, String path, String query, String body, String auth) throws IOException {
        Matcher m;
        if (path.equals("/hotel")) return hotel(query);
        if ((m = Pattern.compile("/api/Ingenico17/(Payment|PaymentLight)/([^/]+)").matcher(path)).matches() && method.equals("POST")) {
            JsonObject q = JsonParser.parseString(body).getAsJsonObject();
            registra(path, q);
            return pos(m.group(1), Double.parseDouble(m.group(2)), q, auth);
        }
        if (method.equals("GET")) {
            if (path.equals("/version.json")) return data.get("version");
            if (path.equals("/posconfig.json")) {
                JsonArray a = new JsonArray();
                a.add(data.get("posConfig"));
                return a;
            }
            if (path.equals("/downloads/file/BaccoDroid/BaccoDroid/APK.json")) return Files.readAllBytes(apk);  // raw bytes
            if (path.matches("/devices/profiles/[^/]+\\.json")) return data.get("profile");
            if (path.matches("/listTipoPagamenti/[^/]+\\.json")) return data.get("paymentTypes");
            if ((m = Pattern.compile("/satispay/pay/([^/]+)").matcher(path)).matches()) return satispayPaga(m.group(1), query);
            if ((m = Pattern.compile("/([A-Za-z]+)/lists\\.json").matcher(path)).matches() && GET_LISTS.contains(m.group(1)))
                return data.get(m.group(1));
            return null;
        }
        if (!method.equals("POST")) return null;
        JsonElement req = JsonParser.parseString(body.isEmpty() ? "null" : body);
        registra(path, req);
        JsonObject q = req.isJsonObject() ? req.getAsJsonObject() : new JsonObject();
        switch (path) {
            case "/device/checklicense":
                // Licence server: every device is refused. Nothing makes it answer otherwise.
                return "-1";
            case "/device/logOn":
                connessi.add(s(q, "MAC"));
                return new JsonObject();
            case "/device/logoff":
                connessi.remove(s(q, "MAC"));
                return new JsonObject();
            case "/waiters/lists.json": {
                JsonArray a = new JsonArray();
                for (JsonElement w : arr(data, "waiters"))
                    if (s(q, "WaitersFilter").isEmpty() || inLista(s(q, "WaitersFilter"), s(w.getAsJsonObject(), "Code"))) a.add(w);
                return a;
            }
            case "/groups/lists.json": {
                // MacroGroupsFilter is the profile's exclusion list: groups of those macro groups are left out.
                Set<String> esclusi = new HashSet<>();
                for (JsonElement e : arr(data, "macrogroupdetail"))
                    if (inLista(s(q, "MacroGroupsFilter"), s(e.getAsJsonObject(), "CodMacroGruppo")))
                        esclusi.add(s(e.getAsJsonObject(), "CodGruppo"));
                JsonArray a = new JsonArray();
                for (JsonElement g : arr(data, "groups")) if (!esclusi.contains(s(g.getAsJsonObject(), "Code"))) a.add(g);
                return a;
            }
            case "/products/lists.json":
            case "/products/lists/without_group.json": {
                int gruppo = path.endsWith("without_group.json") ? 0 : i(q, "GroupCode");
                JsonArray a = new JsonArray();
                for (JsonElement p : arr(data, "products"))
                    if (i(p.getAsJsonObject(), "GrApp") == gruppo && i(p.getAsJsonObject(), "Pagina") == i(q, "Pagina")) a.add(p);
                return a;
            }
            case "/tables/lock":
                return blocca(q);
            case "/tables/unlock": {
                Tavolo t = tavoli.get(s(q, "TableNumber"));
                if (t != null && mac(q, "Device").equals(t.lockMac)) t.lockMac = t.lockName = null;
                return "1";
            }
            case "/orders/get": {
                JsonArray a = new JsonArray();
                int camera = i(q, "RoomLinkID");
                for (JsonObject r : tavolo(s(q, "TableNumber")).righe)
                    if (camera == 0 || i(r, ROOM) == camera) a.add(pubblica(r));
                return obj("TableNumber", s(q, "TableNumber"), "OrderItems", a);
            }
            case "/tables/getmaxnumvoce":
                return String.valueOf(tavolo(s(q, "TableNumber")).numVoce);
            case "/orders/post":
                return ordina(q, false);
            case "/orders/sepbillpost":
                return ordina(q, true);
            case "/orders/richieditotale":
                return totaleConto(q);
            case "/tables/status":
                return statoTavoli(q);
            case "/tables/TrasfTable":
                return obj("Result", trasferisci(q));
            case "/tables/tavolostatus":
                return obj("StatusTavolo", stato(s(q, "TableNumber"), false));
            case "/tables/inctavrequest":
                return incasso(q);
            case "/tables/inctavrequestgo":
                return incassoConferma(q);
            case "/tables/tableOpenStatus":
                return tavoliAperti(q);
            case "/tables/tessereconto": {
                Set<String> tessere = new java.util.LinkedHashSet<>();
                for (JsonObject r : tavolo(req.getAsString()).righe) if (!s(r, "CodiceTessera").isEmpty()) tessere.add(s(r, "CodiceTessera"));
                JsonArray a = new JsonArray();
                for (String c : tessere) a.add(obj("NumTessera", c));
                return a;
            }
            case "/tables/intestazioneconto": {
                JsonArray a = new JsonArray();
                String x = tavolo(req.getAsString()).intestazione;
                if (x != null && !x.isEmpty()) a.add(obj("Intestazione", x));
                return a;
            }
            case "/tables/SendInfoMessage":
                // 6 = terminal not registered: the device has not logged on (or has logged off).
                return obj("Result", connessi.contains(mac(q, "Device")) ? 1 : 6);
            case "/tables/ProductListGiacenzeList":
                return data.get("stock");
            case "/waiters/printreport":
                // the print job is the recorded request (see received)
                return "1";
            case "/preparationnotes/dispatch": {
                Tavolo t = tavolo(s(q, "TableNumber"));
                long ora = System.currentTimeMillis() / 1000;
                for (JsonElement e : arr(q, "PrepNoteCode_LockIDSequence"))
                    for (String id : s(e.getAsJsonObject(), "Value").split(","))
                        for (JsonObject r : t.righe)
                            if (String.valueOf(i(r, "LockID")).equals(id.trim()) && s(r, "PreparationNoteCode").equals(s(e.getAsJsonObject(), "Key")))
                                r.addProperty("DispatchingPreparationNoteTimeFromEpoch", ora);
                return new JsonObject();
            }
            case "/hotelbills/getinfo":
                return contiHotel(s(q, "TableNumber"));
            case "/hotelguests/getinfo":
                return ospiti(s(q, "SearchType"), s(q, "SearchPattern"));
            case "/hotelguests/manage":
                return gestisciOspite(s(q, "Action"), oggetto(q, "HotelGuestInfo") == null ? new JsonObject() : oggetto(q, "HotelGuestInfo"));
            case "/payments/satispay/createpayment":
            case "/payments/satispay/getpayment":
            case "/payments/satispay/getpayments":
            case "/payments/satispay/updatepayments":
                return satispay(path.substring(path.lastIndexOf('/') + 1), q);
            default:
                return null;
        }
    }

    // ---- tables and orders ----

    private JsonObject blocca(JsonObject q) {
        String n = s(q, "TableNumber");
        Tavolo t = tavolo(n);
        String mac = mac(q, "Device");
        JsonObject r = obj("TableNumber", n);
        if (t.lockMac != null && !t.lockMac.equals(mac)) {
            r.addProperty("Result", 2);
            r.addProperty("DescriptionTermUsingTheTable", t.lockName);
            return r;
        }
        t.lockMac = mac;
        t.lockName = s(oggetto(q, "Device"), "Name");
        r.addProperty("Result", 1);
        r.addProperty("CoversNumber", coperti(t.righe));
        r.addProperty("MaxNumVoce", t.numVoce);
        r.add("ServerVersion", data.get("version"));
        return r;
    }

    /** /orders/post (sep false) and /orders/sepbillpost (sep true). */
    private JsonObject ordina(JsonObject o, boolean sep) {
        String n = s(o, "TableNumber");
        Tavolo t = tavolo(n);
        if (t.lockMac == null) return risultato(n, 9);
        if (!t.lockMac.equals(mac(o, "PostingDevice"))) return risultato(n, 10);
        String id = s(o, "OrdineID");
        if (!id.isEmpty() && t.ordini.containsKey(id)) return t.ordini.get(id);
        JsonObject doc = i(o, "FiscalDocumentCode") > 0 ? trova(arr(data, "fiscaldocuments"), "Code", i(o, "FiscalDocumentCode")) : null;
        if (i(o, "FiscalDocumentCode") > 0 && doc == null) return risultato(n, 8);
        for (JsonElement e : arr(o, "OrderItems")) {
            JsonObject it = e.getAsJsonObject();
            if (i(it, "LockID") == 0 && i(it, "Quantity") > 0 && b(it, "hasWeightFlag") && d(it, "Weight") <= 0) return risultato(n, 12);
        }
        int conto = i(o, "BillSepID");
        List<JsonObject> esito = new ArrayList<>(), nuove = new ArrayList<>();
        boolean cambiato = false;
        for (JsonElement e : arr(o, "OrderItems")) {
            JsonObject it = e.getAsJsonObject().deepCopy();
            int q = i(it, "Quantity");
            JsonObject vecchia = riga(t, i(it, "LockID"));
            if (vecchia == null && i(it, "LockID") == 0 && q > 0) {
                it.addProperty("LockID", ++t.numVoce);
                it.addProperty("Printed", true);
                it.addProperty(ROOM, i(o, "RoomLinkID"));
                if (s(it, "CodiceTessera").isEmpty()) it.addProperty("CodiceTessera", s(o, "CodiceTessera"));
                if (sep) it.addProperty("ContoSepID", conto);
                t.righe.add(it);
                giacenza(it, -1);
                nuove.add(it);
                cambiato = true;
            } else if (vecchia != null && sep && q > 0) {
                // split bill: the posted quantity of the line goes to sub-bill BillSepID
                if (i(vecchia, "Quantity") > q) {
                    vecchia.addProperty("Quantity", i(vecchia, "Quantity") - q);
                    it = vecchia.deepCopy();
                    it.addProperty("Quantity", q);
                    it.addProperty("LockID", ++t.numVoce);
                    t.righe.add(t.righe.indexOf(vecchia) + 1, it);
                }
                else it = vecchia;
                it.addProperty("ContoSepID", conto);
            } else if (vecchia != null && !sep) {
                giacenza(vecchia, +1);
                if (q == 0) t.righe.remove(vecchia);
                else {
                    if (l(it, "DispatchingPreparationNoteTimeFromEpoch") == 0) it.add("DispatchingPreparationNoteTimeFromEpoch", vecchia.get("DispatchingPreparationNoteTimeFromEpoch"));
                    if (s(it, "CodiceTessera").isEmpty()) it.addProperty("CodiceTessera", s(vecchia, "CodiceTessera"));
                    it.addProperty("Printed", true);
                    it.add(ROOM, vecchia.get(ROOM));
                    t.righe.set(t.righe.indexOf(vecchia), it);
                    giacenza(it, -1);
                }
                cambiato = true;
            }
            esito.add(it);
        }
        // a new menu and its sub-articles share a negative MasterNumVoce: it becomes the menu line's number
        Map<Integer, Integer> menu = new HashMap<>();
        for (JsonObject it : nuove)
            if (i(it, "MasterNumVoce") < 0 && (b(it, "ArticoloConSubArticoliFlag") || !menu.containsKey(i(it, "MasterNumVoce"))))
                menu.put(i(it, "MasterNumVoce"), i(it, "LockID"));
        for (JsonObject it : nuove) if (i(it, "MasterNumVoce") < 0) it.addProperty("MasterNumVoce", menu.get(i(it, "MasterNumVoce")));
        JsonArray risposta = new JsonArray();
        for (JsonObject it : esito) risposta.add(pubblica(it));
        if (cambiato && doc == null) t.preconto = false;
        if (o.has("IntestazioneConto")) t.intestazione = s(o, "IntestazioneConto");
        t.cameriere = i(o, "WaiterCode");
        t.aggiornato = System.currentTimeMillis();
        if (t.aperto == 0) t.aperto = t.aggiornato;
        if (doc != null) emetti(n, t, o, doc, sep);
        JsonObject r = risultato(n, 1);
        r.addProperty("MaxNumVoce", t.numVoce);
        r.add("OrderItems", risposta);
        if (!id.isEmpty()) t.ordini.put(id, r);
        return r;
    }

    /** Issues the order's fiscal document: a pre-bill (E) marks the table; any other type closes the lines it bills. */
    private void emetti(String n, Tavolo t, JsonObject o, JsonObject doc, boolean sep) {
        int camera = i(o, "RoomLinkID"), conto = i(o, "BillSepID");
        List<JsonObject> righe = new ArrayList<>();
        for (JsonObject r : t.righe)
            if ((!sep || i(r, "ContoSepID") == conto) && (camera == 0 || i(r, ROOM) == camera)) righe.add(r);
        double lordo = totale(righe), sconto = sconto(lordo, o);
        JsonObject d = obj("TableNumber", n, "FiscalDocumentCode", i(doc, "Code"), "Type", s(doc, "Type"), "BillSepID", sep ? conto : 0,
                "Totale", arrotonda(lordo - sconto), "Coperti", coperti(righe), "WaiterCode", i(o, "WaiterCode"),
                "HotelChargeable", b(o, "HotelChargeable"), "TypePayment", o.has("TypePayment") ? o.get("TypePayment") : new JsonArray());
        documenti.add(d);
        if (s(doc, "Type").equals("E")) {
            t.preconto = true;
            t.scontoApplicato = sconto;
            return;
        }
        // issued without any payment and not charged to a room: the table waits for a deferred payment (status 3)
        if (arr(o, "TypePayment").size() == 0 && !b(o, "HotelChargeable")) {
            if (t.sospeso == null) t.sospeso = obj("Totale", 0.0, "Coperti", 0);
            t.sospeso.addProperty("Totale", arrotonda(d(t.sospeso, "Totale") + d(d, "Totale")));
            t.sospeso.addProperty("Coperti", i(t.sospeso, "Coperti") + i(d, "Coperti"));
        }
        t.righe.removeAll(righe);
        if (t.righe.isEmpty()) chiudi(t);
    }

    private void chiudi(Tavolo t) {
        t.numVoce = 0;
        t.preconto = false;
        t.scontoApplicato = 0;
        t.intestazione = null;
        t.aperto = 0;
    }

    private JsonObject totaleConto(JsonObject q) {
        Tavolo t = tavolo(s(q, "TableNumber"));
        List<JsonObject> righe = new ArrayList<>();
        for (JsonObject r : t.righe)
            if ((i(q, "ContoSepID") == 0 || i(r, "ContoSepID") == i(q, "ContoSepID"))
                    && (i(q, "IDAssociazioneCamera") == 0 || i(r, ROOM) == i(q, "IDAssociazioneCamera"))) righe.add(r);
        double lordo = totale(righe);
        return obj("ValoreScontoGiaApplicato", b(q, "ConsideraScontoPrecedente") ? arrotonda(t.scontoApplicato) : 0.0, "Result", 1,
                "TotaleConto", arrotonda(lordo - sconto(lordo, q)), "TableNumber", s(q, "TableNumber"));
    }

    /** Discount (negative for a surcharge cause, Flag "M") asked with DocumentExtensionFlag: DiscountVal, else DiscountPerc of the total. */
    private double sconto(double totale, JsonObject o) {
        if (!b(o, "DocumentExtensionFlag")) return 0;
        double v = d(o, "DiscountVal") > 0 ? d(o, "DiscountVal") : arrotonda(totale * d(o, "DiscountPerc") / 100);
        JsonObject causale = trova(arr(data, "causaliscontimaggiorazioni"), "Codice", i(o, "DiscountCode"));
        return causale != null && s(causale, "Flag").equals("M") ? -v : v;
    }

    private JsonArray statoTavoli(JsonObject q) {
        JsonArray a = new JsonArray();
        for (JsonElement e : arr(data, "tables")) {
            JsonObject tab = e.getAsJsonObject().deepCopy();
            String n = s(tab, "Number");
            if ((i(q, "DiningRoomCode") != 0 && i(tab, "DiningRoomCode") != i(q, "DiningRoomCode"))
                    || (!s(q, "TableNumber").isEmpty() && !n.equals(s(q, "TableNumber")))) continue;
            Tavolo t = tavolo(n);
            tab.addProperty("Status", stato(n, b(q, "EnablePreparationNotesDispatching")));
            boolean sosp = t.righe.isEmpty() && t.sospeso != null;
            tab.addProperty("Total", (float) (sosp ? d(t.sospeso, "Totale") : arrotonda(totale(t.righe))));
            tab.addProperty("Covers", sosp ? i(t.sospeso, "Coperti") : coperti(t.righe));
            a.add(tab);
        }
        return a;
    }

    /** 2 locked, 3 deferred payment pending, 4 pre-bill, 5 courses to dispatch (when asked), 7 lines in more than one sub-bill, 1 has lines, 0 free. */
    private int stato(String n, boolean commenti) {
        Tavolo t = tavoli.get(n);
        if (t == null) return 0;
        if (t.lockMac != null) return 2;
        if (t.sospeso != null) return 3;
        if (t.preconto) return 4;
        if (t.righe.isEmpty()) return 0;
        if (commenti && t.righe.stream().anyMatch(r -> i(r, "PreparationNoteCode") != 0 && l(r, "DispatchingPreparationNoteTimeFromEpoch") == 0)) return 5;
        if (t.righe.stream().map(r -> i(r, "ContoSepID")).filter(c -> c > 0).distinct().count() > 1) return 7;
        return 1;
    }

    private int trasferisci(JsonObject q) {
        String da = s(q, "SourceTableNumber"), a = s(q, "DestTableNumber"), mac = mac(q, "Device");
        if (!esiste(da)) return 6;
        if (!esiste(a)) return 7;
        Tavolo o = tavolo(da), dest = tavolo(a);
        if (o.lockMac != null && !o.lockMac.equals(mac)) return 8;
        if (dest.lockMac != null && !dest.lockMac.equals(mac)) return 9;
        if (trova(arr(data, "waiters"), "Code", i(q, "CodCam")) == null) return 12;
        int camera = i(q, "SourceIDAssociazioneCamera");
        Map<Integer, Integer> numeri = new HashMap<>();
        List<JsonObject> spostate = new ArrayList<>();
        for (JsonObject r : o.righe) {
            if (camera != 0 && i(r, ROOM) != camera) continue;
            numeri.put(i(r, "LockID"), ++dest.numVoce);
            r.addProperty("LockID", dest.numVoce);
            r.addProperty(ROOM, i(q, "DestIDAssociazioneCamera"));
            spostate.add(r);
        }
        for (JsonObject r : spostate)
            if (numeri.containsKey(i(r, "MasterNumVoce"))) r.addProperty("MasterNumVoce", numeri.get(i(r, "MasterNumVoce")));
        o.righe.removeAll(spostate);
        dest.righe.addAll(spostate);
        if (dest.intestazione == null) dest.intestazione = o.intestazione;
        dest.aggiornato = System.currentTimeMillis();
        if (dest.aperto == 0) dest.aperto = o.aperto != 0 ? o.aperto : dest.aggiornato;
        dest.cameriere = i(q, "CodCam");
        if (o.righe.isEmpty()) chiudi(o);
        return 1;
    }

    // deferred payment collection

    private JsonObject incasso(JsonObject q) {
        Tavolo t = tavolo(s(q, "TableNumber"));
        String mac = mac(q, "Device");
        JsonObject cam = trova(arr(data, "waiters"), "Code", i(q, "WaiterCode"));
        int r;
        if (cam == null || b(cam, "DenyBillCash")) r = 8;
        else if (t.lockMac != null && !t.lockMac.equals(mac)) r = 6;
        else if (t.sospeso == null) r = t.righe.isEmpty() ? 5 : 7;
        else if (t.incassoMac != null && !t.incassoMac.equals(mac)) r = 5;
        else {
            t.incassoMac = mac;
            return obj("TotalValue", d(t.sospeso, "Totale"), "Covers", i(t.sospeso, "Coperti"), "Result", 1);
        }
        return obj("TotalValue", 0.0, "Covers", 0, "Result", r);
    }

    private JsonObject incassoConferma(JsonObject q) {
        Tavolo t = tavolo(s(q, "TableNumber"));
        if (t.sospeso == null) return obj("Result", 5);
        if (b(q, "ConfirmOperation")) {
            documenti.add(obj("TableNumber", s(q, "TableNumber"), "Type", "INCASSO", "Totale", d(t.sospeso, "Totale"),
                    "Coperti", i(t.sospeso, "Coperti"), "WaiterCode", i(q, "WaiterCode"), "WithPrinting", b(q, "WithPrinting")));
            t.sospeso = null;
            if (t.righe.isEmpty()) chiudi(t);
        }
        t.incassoMac = null;
        return obj("Result", 1);
    }

    private JsonArray tavoliAperti(JsonObject q) {
        JsonArray a = new JsonArray();
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ITALY);
        boolean evasi = b(q, "blnCommentiEvasi");
        int id = 0;
        for (Map.Entry<String, Tavolo> e : tavoli.entrySet()) {
            Tavolo t = e.getValue();
            if (t.righe.isEmpty() && t.sospeso == null) continue;
            JsonObject tab = trova(arr(data, "tables"), "Number", e.getKey());
            String sala = tab == null ? "" : s(tab, "DiningRoomCode");
            // the course still waiting (lowest preparation note not dispatched; dispatched ones too when blnCommentiEvasi)
            int commento = 0;
            for (JsonObject r : t.righe) {
                int c = i(r, "PreparationNoteCode");
                if (c != 0 && (evasi || l(r, "DispatchingPreparationNoteTimeFromEpoch") == 0) && (commento == 0 || c < commento)) commento = c;
            }
            final int cc = commento;
            if ((!s(q, "IDSalaSel").isEmpty() && !s(q, "IDSalaSel").equals(sala))
                    || (!s(q, "IDCameriereSel").isEmpty() && !s(q, "IDCameriereSel").equals(String.valueOf(t.cameriere)))
                    || (!s(q, "IDPreparNoteSel").isEmpty() && t.righe.stream().noneMatch(r -> s(r, "PreparationNoteCode").equals(s(q, "IDPreparNoteSel"))
                    && (evasi || l(r, "DispatchingPreparationNoteTimeFromEpoch") == 0)))) continue;
            JsonObject nota = trova(arr(data, "preparationnotes"), "Code", cc);
            String tessera = t.righe.stream().map(r -> s(r, "CodiceTessera")).filter(x -> !x.isEmpty()).findFirst().orElse("");
            long minuti = t.aperto == 0 ? 0 : (System.currentTimeMillis() - t.aperto) / 60000;
            double tot = t.righe.isEmpty() ? d(t.sospeso, "Totale") : arrotonda(totale(t.righe));
            a.add(obj("ID", ++id, "Tavolo", e.getKey(), "CodCam", String.valueOf(t.cameriere),
                    "Gruppo", t.sospeso != null ? "DA INCASSARE" : nota == null ? "" : s(nota, "Description1"),
                    "Coperti", String.valueOf(t.righe.isEmpty() ? i(t.sospeso, "Coperti") : coperti(t.righe)), "NumTessera", tessera,
                    "DataUltiAgg", t.aggiornato == 0 ? "" : f.format(new Date(t.aggiornato)), "Totale", String.format(Locale.US, "%.2f", tot),
                    "Tempo", String.format("%d:%02d", minuti / 60, minuti % 60), "Sala", sala, "CodCommento", cc));
        }
        return a;
    }

    // ---- Stand-in for the hotel server (third-party, not rebuilt): URLBaccoHotelServer of the profile points at /hotel ----

    private String hotel(String query) {
        Map<String, String> p = new HashMap<>();
        if (query != null)
            for (String kv : query.split("&")) {
                String[] x = kv.split("=", 2);
                p.put(x[0], x.length > 1 ? URLDecoder.decode(x[1], StandardCharsets.UTF_8) : "");
            }
        StringBuilder sb = new StringBuilder();
        // no whitespace between elements: the app counts child nodes as elements
        if ("getlistacamerecheckin".equals(p.get("method"))) {
            sb.append("<CAMERE>");
            for (JsonElement c : arr(data, "hotelRooms")) sb.append("<CAMERA NumeroCamera=\"").append(xml(s(c.getAsJsonObject(), "NumeroCamera"))).append("\"/>");
            return sb.append("</CAMERE>").toString();
        }
        if ("getassociazionecamerahotel".equals(p.get("method"))) {
            sb.append("<ASSOCIATIONS>");
            for (JsonElement e : arr(data, "hotelGuests")) {
                JsonObject g = e.getAsJsonObject();
                if (!s(g, "Camera").equals(p.get("camera"))) continue;
                sb.append("<ITEM");
                for (String k : new String[]{"ID", "Camera", "IDIntestatario", "DescrIntestatario", "DataArrivo", "DataPartenza", "Trattamento"})
                    sb.append(' ').append(k).append("=\"").append(xml(s(g, k))).append('"');
                sb.append("/>");
            }
            return sb.append("</ASSOCIATIONS>").toString();
        }
        return null;
    }

    // hotel guests linked to tables (through the back office)

    private JsonObject infoOspite(JsonObject g) {
        JsonObject c = collegamenti.get(s(g, "IDIntestatario"));
        return obj("RoomLinkId", c == null ? 0 : i(c, "RoomLinkId"), "RoomNumber", s(g, "Camera"), "GuestId", s(g, "IDIntestatario"),
                "GuestDescription", s(g, "DescrIntestatario"), "GuestArrangement", s(g, "Trattamento"),
                "TableNumber", c == null ? "" : s(c, "TableNumber"));
    }

    private JsonArray ospiti(String tipo, String testo) {
        JsonArray a = new JsonArray();
        for (JsonElement e : arr(data, "hotelGuests")) {
            JsonObject info = infoOspite(e.getAsJsonObject());
            boolean ok;
            if (tipo.equals("HOTEL_SEARCH_TYPE_ROOM")) ok = s(info, "RoomNumber").startsWith(testo);
            else if (tipo.equals("HOTEL_SEARCH_TYPE_TABLE")) ok = testo.isEmpty() ? !s(info, "TableNumber").isEmpty() : s(info, "TableNumber").equals(testo);
            else ok = s(info, "GuestDescription").toLowerCase(Locale.ROOT).contains(testo.toLowerCase(Locale.ROOT));
            if (ok) a.add(info);
        }
        return a;
    }

    private JsonArray contiHotel(String n) {
        JsonArray a = new JsonArray();
        for (JsonElement e : arr(data, "hotelGuests")) {
            JsonObject info = infoOspite(e.getAsJsonObject());
            if (i(info, "RoomLinkId") > 0 && s(info, "TableNumber").equals(n))
                a.add(obj("TableNumber", n, "RoomNumber", s(info, "RoomNumber"), "RoomLinkId", i(info, "RoomLinkId"),
                        "GuestId", s(info, "GuestId"), "GuestDescription", s(info, "GuestDescription")));
        }
        // walk-in bills: the negative bill numbers the app gave to lines ordered on this table
        Set<Integer> passanti = new java.util.TreeSet<>();
        for (JsonObject r : tavolo(n).righe) if (i(r, ROOM) < 0) passanti.add(i(r, ROOM));
        for (int id : passanti) a.add(obj("TableNumber", n, "RoomNumber", "", "RoomLinkId", id, "GuestId", "", "GuestDescription", ""));
        return a;
    }

    private JsonObject gestisciOspite(String azione, JsonObject info) {
        JsonObject g = null;
        for (JsonElement e : arr(data, "hotelGuests")) {
            JsonObject x = e.getAsJsonObject();
            if (azione.equals("CHECKIN_TEST") ? collegamenti.containsKey(s(x, "IDIntestatario"))
                    && i(collegamenti.get(s(x, "IDIntestatario")), "RoomLinkId") == i(info, "RoomLinkId")
                    : s(x, "IDIntestatario").equals(s(info, "GuestId"))) g = x;
        }
        if (g == null) {
            JsonObject r = info.deepCopy();
            r.addProperty("RoomLinkId", 0);
            return r;
        }
        String ospite = s(g, "IDIntestatario");
        if (azione.equals("LINK") && !collegamenti.containsKey(ospite))
            collegamenti.put(ospite, obj("RoomLinkId", prossimoCollegamento++, "TableNumber", s(info, "TableNumber")));
        if (azione.equals("UNLINK") && collegamenti.containsKey(ospite)) {
            JsonObject c = collegamenti.get(ospite);
            // a bill with lines stays linked: the answer keeps its RoomLinkId
            if (tavolo(s(c, "TableNumber")).righe.stream().noneMatch(r -> i(r, ROOM) == i(c, "RoomLinkId"))) collegamenti.remove(ospite);
        }
        return infoOspite(g);
    }

    // ---- Stand-in for the Satispay service (not rebuilt), reached through the back office's /payments/satispay paths ----

    private JsonElement satispay(String op, JsonObject q) {
        switch (op) {
            case "createpayment": {
                String id = UUID.randomUUID().toString();
                SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ITALY);
                long ora = System.currentTimeMillis();
                // Expire_Date is only recorded here: this stub never changes the status when that
                // time passes, whereas Satispay cancels a payment that is still pending when it
                // expires.
                JsonObject p = obj("Id", id, "Amount", d(q, "PaymentAmount"), "Status", "PENDING", "Insert_Date", f.format(new Date(ora)),
                        "Expire_Date", f.format(new Date(ora + 300000)), "Sender_Name", "");
                satispay.put(id, p);
                // the QR code the customer scans: opening it (GET) is the customer paying, see satispayPaga
                return obj("CodeIdentifier", "http://127.0.0.1:" + port() + "/satispay/pay/" + id, "Payment", p);
            }
            case "getpayment":
                return satispay.get(s(q, "Id"));
            case "getpayments": {
                JsonArray a = new JsonArray();
                for (JsonObject p : satispay.values()) if (s(q, "Status").isEmpty() || s(p, "Status").equals(s(q, "Status"))) a.add(p);
                return a;
            }
            default: {  // updatepayments
                JsonArray a = new JsonArray();
                for (JsonElement id : arr(q, "PaymentIds")) {
                    JsonObject p = satispay.get(id.getAsString());
                    if (p == null) continue;
                    // Only ACCEPT on a PENDING payment changes anything in this stub, and any
                    // other Action leaves the payment as it is, unlike Satispay, whose payment
                    // update also accepts CANCEL for a pending payment.
                    if (s(q, "Action").equals("ACCEPT") && s(p, "Status").equals("PENDING")) p.addProperty("Status", "ACCEPTED");
                    a.add(p);
                }
                return a;
            }
        }
    }

    /** The customer side: paying the payment request shown as QR code (?name=sender). */
    private JsonElement satispayPaga(String id, String query) {
        JsonObject p = satispay.get(id);
        if (p == null) return null;
        if (s(p, "Status").equals("PENDING")) {
            p.addProperty("Status", "ACCEPTED");
            p.addProperty("Sender_Name", query != null && query.startsWith("name=") ? URLDecoder.decode(query.substring(5), StandardCharsets.UTF_8) : "Cliente");
        }
        return p;
    }

    // ---- Stand-in for the POS card terminal service (not rebuilt): BuffettiPayServiceUrl of the POS config points here ----

    private Object pos(String tipo, double importo, JsonObject q, String auth) {
        if (auth == null || !auth.startsWith("Basic ")) return 401;
        boolean terminale = false;
        try {
            NodeList l = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(s(data, "posConfig")))).getElementsByTagName("Device");
            for (int k = 0; k < l.getLength(); k++) {
                Element e = (Element) l.item(k);
                terminale |= e.getAttribute("TerminalID").equals(s(q, "terminalId")) && e.getAttribute("IPAddress").equals(s(q, "iPAddress"))
                        && e.getAttribute("Port").equals(s(q, "port"));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        JsonObject r = obj("paymentTransactionSuccess", false, "terminalId", s(q, "terminalId"), "transactionType", tipo);
        if (!terminale) r.addProperty("koDescription", "Terminale POS non configurato");
        else if (importo <= 0) r.addProperty("koDescription", "Importo non valido");
        else {
            String numero = String.format("%06d", ++stan), aut = String.format("A%05d", stan);
            String importoStr = String.format(Locale.US, "%.2f", importo);
            r = obj("paymentTransactionSuccess", true, "terminalId", s(q, "terminalId"), "transactionType", tipo, "transactionResult", "OK",
                    "cardType", "2", "acquirerId", "", "stan", numero, "authorizationCode", aut, "amountAuth", importoStr,
                    "resultTicketXml", "<Ticket Terminal=\"" + xml(s(q, "terminalId")) + "\" Amount=\"" + importoStr + "\" Stan=\"" + numero
                            + "\" Auth=\"" + aut + "\" PrintedOnECR=\"" + b(q, "printToECR") + "\"/>");
        }
        return r;
    }

    // ---- helpers ----

    private Tavolo tavolo(String n) {
        return tavoli.computeIfAbsent(n, k -> new Tavolo());
    }

    private boolean esiste(String n) {
        return trova(arr(data, "tables"), "Number", n) != null || (tavoli.containsKey(n) && !tavoli.get(n).righe.isEmpty());
    }

    private JsonObject riga(Tavolo t, int lockId) {
        if (lockId <= 0) return null;
        for (JsonObject r : t.righe) if (i(r, "LockID") == lockId) return r;
        return null;
    }

    /** Quantity × (price + modifier prices), as the app sums a bill. */
    private static double totale(List<JsonObject> righe) {
        double tot = 0;
        for (JsonObject r : righe) {
            double p = d(r, "Price");
            for (JsonElement m : arr(r, "Modifiers")) p += d(m.getAsJsonObject(), "Price");
            tot += i(r, "Quantity") * p;
        }
        return tot;
    }

    /** Covers: quantity of the lines whose product has CopertoFlag. */
    private int coperti(List<JsonObject> righe) {
        int n = 0;
        for (JsonObject r : righe) {
            JsonObject p = trova(arr(data, "products"), "Code", i(r, "Code"));
            if (p != null && b(p, "CopertoFlag")) n += i(r, "Quantity");
        }
        return n;
    }

    /** Stock: an ordered line takes its quantity from the product's "P" row and its variations' "V" rows (sign -1), a removed one gives it back. */
    private void giacenza(JsonObject r, int segno) {
        for (JsonElement e : arr(data, "stock")) {
            JsonObject g = e.getAsJsonObject();
            boolean tocca = s(g, "Tipo").equals("P") && i(g, "Code") == i(r, "Code");
            for (JsonElement m : arr(r, "Modifiers")) tocca |= s(g, "Tipo").equals("V") && i(g, "Code") == i(m.getAsJsonObject(), "Code");
            if (tocca) g.addProperty("Giacenza", i(g, "Giacenza") + segno * i(r, "Quantity"));
        }
    }

    private JsonObject risultato(String n, int r) {
        return obj("TableNumber", n, "Result", r, "MaxNumVoce", tavolo(n).numVoce, "OrderItems", new JsonArray());
    }

    private static JsonObject pubblica(JsonObject r) {
        JsonObject c = r.deepCopy();
        c.remove(ROOM);
        return c;
    }

    private void registra(String path, JsonElement body) {
        ricevuti.computeIfAbsent(path, k -> new ArrayList<>()).add(body);
    }

    private static boolean inLista(String lista, String valore) {
        for (String x : lista.split(",")) if (x.trim().equals(valore)) return true;
        return false;
    }

    private static JsonObject trova(JsonArray a, String campo, Object valore) {
        for (JsonElement e : a) if (s(e.getAsJsonObject(), campo).equals(String.valueOf(valore))) return e.getAsJsonObject();
        return null;
    }

    private static String mac(JsonObject o, String device) {
        return s(oggetto(o, device), "MAC");
    }

    private static JsonObject oggetto(JsonObject o, String k) {
        JsonElement e = get(o, k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static double arrotonda(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String xml(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            if (v instanceof JsonElement) o.add((String) kv[k], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[k], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[k], (Boolean) v);
            else o.addProperty((String) kv[k], (String) v);
        }
        return o;
    }

    private static JsonElement get(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e instanceof JsonNull ? null : e;
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = get(o, k);
        return e == null ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int i(JsonObject o, String k) {
        JsonElement e = get(o, k);
        return e == null ? 0 : e.getAsInt();
    }

    private static long l(JsonObject o, String k) {
        JsonElement e = get(o, k);
        return e == null ? 0 : e.getAsLong();
    }

    private static double d(JsonObject o, String k) {
        JsonElement e = get(o, k);
        return e == null ? 0 : e.getAsDouble();
    }

    private static boolean b(JsonObject o, String k) {
        JsonElement e = get(o, k);
        return e != null && e.getAsBoolean();
    }

    private static JsonArray arr(JsonObject o, String k) {
        JsonElement e = get(o, k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }
}

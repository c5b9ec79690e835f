// Stand-in for the app's two online services, which can't be reached from here:
// the Laravel backend (LaravelApiRequest.url, UrlRichieste) under /api/ and newsapi.org under /v2/.
// Plain Java (com.sun.net.httpserver + org.json), everything in memory, bound to 127.0.0.1.
// The app is pointed at it with -Dapi.url=http://127.0.0.1:PORT/api/ -Dnews.url=http://127.0.0.1:PORT/v2/
// The news come from articoli.json, next to this class on the (test) classpath.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StubServer {

    static final List<String> RISORSE = Arrays.asList("allergia", "esame", "visita", "intervento", "pressione",
            "vaccino", "glicemia", "contattoemergenza", "promemoria");
    static final String LINK_ACCETTA = "https://backend.example/accettamonitoraggio";
    static final DateTimeFormatter FORMATO_DATA_ORA = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static final Map<Integer, StubServer> avviati = new HashMap<>();

    final HttpServer server;
    final String base;
    final JSONArray articoli;

    final Map<Integer, JSONObject> utenti = new LinkedHashMap<>();
    final Map<String, Integer> token = new HashMap<>();
    final Map<String, Integer> conferme = new HashMap<>();
    // risorsa -> id -> record; anche "monitoraggio" e "notifica"
    final Map<String, Map<Integer, JSONObject>> tabelle = new HashMap<>();
    final Map<String, Integer> ultimiId = new HashMap<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
        StubServer s = avvia(port);
        System.out.println("Backend: " + s.base + "api/");
        System.out.println("News:    " + s.base + "v2/");
    }

    // avvia il server sulla porta (una volta sola: se già avviato restituisce quello in esecuzione)
    public static synchronized StubServer avvia(int port) throws Exception {
        StubServer s = avviati.get(port);
        if (s == null) {
            s = new StubServer(port);
            avviati.put(port, s);
        }
        return s;
    }

    private StubServer(int port) throws Exception {
        try (InputStream in = StubServer.class.getResourceAsStream("articoli.json")) {
            articoli = new JSONArray(new String(leggi(in), StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/api/", this::gestisci);
        server.createContext("/v2/", this::gestisci);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void gestisci(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/v2/"))
                news(ex, path.substring(4));
            else
                api(ex, ex.getRequestMethod(), path.substring(5).split("/"));
        } catch (Exception e) {
            e.printStackTrace();
            invia(ex, 500, "application/json; charset=utf-8", "{\"message\":" + JSONObject.quote(e.toString()) + "}");
        }
    }

    // ---------------------------------------------------------------- Laravel API

    private void api(HttpExchange ex, String metodo, String[] p) throws Exception {
        String primo = p[0];
        if (primo.equals("login") && metodo.equals("POST")) {
            login(ex, form(new String(leggi(ex.getRequestBody()), StandardCharsets.UTF_8)));
            return;
        }
        if (primo.equals("register") && metodo.equals("POST")) {
            registra(ex, corpo(ex));
            return;
        }
        if (primo.equals("verifica") && p.length == 2 && metodo.equals("GET")) {
            Integer id = conferme.remove(p[1]);
            if (id == null) {
                rispondiTesto(ex, 404, "Link di conferma non valido o già usato");
            } else {
                utenti.get(id).put("confermato", true);
                rispondiTesto(ex, 200, "Indirizzo email confermato: ora puoi accedere dall'app.");
            }
            return;
        }

        JSONObject utente = utenteDelToken(ex);
        if (utente == null) {
            rispondi(ex, 401, new JSONObject().put("message", "Unauthenticated."));
            return;
        }
        int io = utente.getInt("id");

        if (primo.equals("me") && p.length == 1 && metodo.equals("GET")) {
            rispondi(ex, 200, pubblico(utente));
        } else if (primo.equals("accettamonitoraggio") && p.length == 2 && metodo.equals("POST")) {
            JSONObject m = tabella("monitoraggio").get(numero(p[1]));
            if (m == null) {
                rispondi(ex, 404, new JSONObject().put("message", "Monitoraggio non trovato"));
            } else if (m.getInt("fk_monitorato") != io) {
                rispondi(ex, 403, new JSONObject().put("message", "La richiesta non è rivolta a questo utente"));
            } else {
                m.put("accettato", true);
                rispondi(ex, 200, m);
            }
        } else if (primo.equals("monitoraggio") && p.length == 2 && metodo.equals("POST")) {
            richiestaMonitoraggio(ex, numero(p[1]), corpo(ex));
        } else if (primo.equals("monitoraggio") && p.length == 2 && metodo.equals("GET")) {
            // i monitoraggi accettati in cui l'utente è il monitorante (AlarmReceiverMonitoring)
            JSONArray monitorati = new JSONArray();
            for (JSONObject m : tabella("monitoraggio").values())
                if (m.getInt("fk_monitorante") == numero(p[1]) && m.getBoolean("accettato"))
                    monitorati.put(m);
            rispondi(ex, 200, new JSONObject().put("monitorati", monitorati));
        } else if (primo.equals("monitoraggi") && p.length == 2 && metodo.equals("GET")) {
            // l'elenco di CollegamentoActivity, anche le richieste non ancora accettate
            JSONArray elenco = new JSONArray();
            for (JSONObject m : tabella("monitoraggio").values()) {
                if (m.getInt("fk_monitorante") != numero(p[1]))
                    continue;
                JSONObject monitorato = utenti.get(m.getInt("fk_monitorato"));
                elenco.put(new JSONObject()
                        .put("id_monitoraggio", m.getInt("id"))
                        .put("fk_monitorato", m.getInt("fk_monitorato"))
                        .put("nome_monitorato", monitorato.getString("name"))
                        .put("cognome_monitorato", monitorato.getString("cognome"))
                        .put("accettato", m.getBoolean("accettato")));
            }
            rispondi(ex, 200, new JSONObject().put("response", elenco));
        } else if (primo.equals("monitoraggio") && p.length == 3 && metodo.equals("DELETE")) {
            JSONObject m = tabella("monitoraggio").get(numero(p[2]));
            if (m == null || m.getInt("fk_monitorante") != numero(p[1])) {
                rispondi(ex, 404, new JSONObject().put("message", "Monitoraggio non trovato"));
            } else {
                tabella("monitoraggio").remove(m.getInt("id"));
                rispondi(ex, 200, m);
            }
        } else if (primo.equals("notifiche") && p.length == 2 && metodo.equals("GET")) {
            // le notifiche del monitorato p[1] destinate all'utente loggato
            JSONArray elenco = new JSONArray();
            for (JSONObject n : tabella("notifica").values())
                if (n.getInt("fk_utente") == numero(p[1]) && n.getInt("fk_monitorante") == io)
                    elenco.put(n);
            rispondi(ex, 200, elenco);
        } else if (primo.equals("notifica") && p.length == 3 && (metodo.equals("GET") || metodo.equals("DELETE"))) {
            JSONObject n = tabella("notifica").get(numero(p[2]));
            if (n == null || n.getInt("fk_monitorante") != numero(p[1])) {
                rispondi(ex, 404, new JSONObject().put("message", "Notifica non trovata"));
            } else {
                if (metodo.equals("DELETE"))
                    tabella("notifica").remove(n.getInt("id"));
                rispondi(ex, 200, n);
            }
        } else if (RISORSE.contains(primo) && p.length == 1) {
            if (metodo.equals("GET")) {
                JSONArray elenco = new JSONArray();
                for (JSONObject r : tabella(primo).values())
                    if (r.getInt("fk_utente") == io)
                        elenco.put(r);
                rispondi(ex, 200, elenco);
            } else if (metodo.equals("POST")) {
                JSONObject r = corpo(ex);
                if (primo.equals("promemoria"))
                    r.put("data_ora", dataOra(r.getString("data_ora")));
                r.put("fk_utente", io);
                rispondi(ex, 201, inserisci(primo, r));
            } else {
                rispondi(ex, 405, new JSONObject().put("message", "Metodo non ammesso"));
            }
        } else if (RISORSE.contains(primo) && p.length == 2) {
            JSONObject r = tabella(primo).get(numero(p[1]));
            if (r == null || r.getInt("fk_utente") != io) {
                rispondi(ex, 404, new JSONObject().put("message", "Non trovato"));
            } else if (metodo.equals("GET")) {
                rispondi(ex, 200, r);
            } else if (metodo.equals("PUT")) {
                JSONObject nuovo = corpo(ex);
                String vecchiaDataOra = r.optString("data_ora");
                for (Iterator<String> chiavi = nuovo.keys(); chiavi.hasNext(); ) {
                    String k = chiavi.next();
                    if (!k.equals("id") && !k.equals("fk_utente"))
                        r.put(k, nuovo.get(k));
                }
                if (primo.equals("promemoria") && nuovo.has("data_ora")) {
                    r.put("data_ora", dataOra(nuovo.getString("data_ora")));
                    long minuti = Duration.between(LocalDateTime.parse(vecchiaDataOra, FORMATO_DATA_ORA),
                            LocalDateTime.parse(r.getString("data_ora"), FORMATO_DATA_ORA)).toMinutes();
                    notificaMonitoranti(utente, r, vecchiaDataOra, "POSTICIPA", minuti);
                }
                rispondi(ex, 200, r);
            } else if (metodo.equals("DELETE")) {
                tabella(primo).remove(r.getInt("id"));
                if (primo.equals("promemoria"))
                    notificaMonitoranti(utente, r, r.getString("data_ora"), "CONFERMA", 0);
                rispondi(ex, 200, r);
            } else {
                rispondi(ex, 405, new JSONObject().put("message", "Metodo non ammesso"));
            }
        } else {
            rispondi(ex, 404, new JSONObject().put("message", "Not Found"));
        }
    }

    private void login(HttpExchange ex, Map<String, String> dati) throws Exception {
        JSONObject utente = utentePerEmail(dati.get("email"));
        JSONObject risposta = new JSONObject();
        if (utente == null || !utente.getString("password").equals(dati.get("password"))) {
            risposta.put("status_code", 500).put("message", "Credenziali errate");
        } else if (!utente.getBoolean("confermato")) {
            risposta.put("status_code", 403).put("message", "Indirizzo email non confermato");
        } else {
            String t = UUID.randomUUID().toString().replace("-", "");
            token.put(t, utente.getInt("id"));
            risposta.put("status_code", 200).put("access_token", t).put("token_type", "Bearer");
        }
        rispondi(ex, 200, risposta);
    }

    private void registra(HttpExchange ex, JSONObject dati) throws Exception {
        if (utentePerEmail(dati.optString("email")) != null) {
            rispondi(ex, 200, new JSONObject().put("status_code", 500)
                    .put("message", "L'indirizzo email è già registrato"));
            return;
        }
        JSONObject utente = new JSONObject()
                .put("name", dati.getString("name"))
                .put("cognome", dati.getString("cognome"))
                .put("email", dati.getString("email"))
                .put("password", dati.getString("password"))
                .put("confermato", false);
        for (String campo : new String[]{"data_di_nascita", "codice_fiscale", "nazionalita", "altezza", "peso", "gruppo_sanguigno"})
            utente.put(campo, JSONObject.NULL);
        int id = nuovoId("utente");
        utente.put("id", id);
        utenti.put(id, utente);
        String codice = UUID.randomUUID().toString();
        conferme.put(codice, id);
        System.out.println("Link di conferma per " + utente.getString("email") + ": " + base + "api/verifica/" + codice);
        rispondi(ex, 201, new JSONObject().put("status_code", 201)
                .put("message", "Registrazione completata: conferma l'indirizzo dal link inviato per email"));
    }

    private void richiestaMonitoraggio(HttpExchange ex, int idMonitorante, JSONObject dati) throws Exception {
        // fk_monitorato arriva come email dell'utente da monitorare
        JSONObject monitorato = utentePerEmail(dati.optString("fk_monitorato"));
        if (monitorato == null) {
            rispondi(ex, 404, new JSONObject().put("message", "Nessun utente registrato con questa email"));
            return;
        }
        JSONObject m = inserisci("monitoraggio", new JSONObject()
                .put("fk_monitorante", idMonitorante)
                .put("fk_monitorato", monitorato.getInt("id"))
                .put("tipo", dati.optString("tipo", "NOTIFICA"))
                .put("accettato", false));
        System.out.println("Link per accettare il monitoraggio (per " + monitorato.getString("email") + "): "
                + LINK_ACCETTA + "?id=" + m.getInt("id") + "&monitorato=" + monitorato.getInt("id"));
        rispondi(ex, 201, m);
    }

    // una notifica per ogni utente che monitora (con richiesta accettata) chi ha confermato o posticipato
    private void notificaMonitoranti(JSONObject utente, JSONObject promemoria, String data, String feedback, long minuti) throws Exception {
        for (JSONObject m : tabella("monitoraggio").values()) {
            if (m.getInt("fk_monitorato") != utente.getInt("id") || !m.getBoolean("accettato"))
                continue;
            inserisci("notifica", new JSONObject()
                    .put("fk_monitorante", m.getInt("fk_monitorante"))
                    .put("fk_utente", utente.getInt("id"))
                    .put("fk_utente_nome", utente.getString("name"))
                    .put("fk_utente_cognome", utente.getString("cognome"))
                    .put("fk_farmaco", promemoria.optString("nome_farmaco"))
                    .put("data", data)
                    .put("feedback", feedback)
                    .put("delay_posticipa", String.valueOf(minuti)));
        }
    }

    // ---------------------------------------------------------------- news API

    private void news(HttpExchange ex, String endpoint) throws Exception {
        // Only top-headlines is served here. Other newsapi.org endpoints, such as everything or
        // top-headlines/sources, get a 404 error body.
        if (!endpoint.equals("top-headlines")) {
            rispondi(ex, 404, new JSONObject().put("status", "error").put("message", "Not Found"));
            return;
        }
        // Only country and category filter the bundled articles, case-insensitively. newsapi.org
        // requires apiKey and answers with an error when it is missing, but here it is not
        // checked. q, sources, pageSize and page are ignored, so every matching article comes back
        // in one response.
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        JSONArray trovati = new JSONArray();
        for (int i = 0; i < articoli.length(); i++) {
            JSONObject a = articoli.getJSONObject(i);
            if (q.containsKey("country") && !a.getString("country").equalsIgnoreCase(q.get("country")))
                continue;
            if (q.containsKey("category") && !a.getString("category").equalsIgnoreCase(q.get("category")))
                continue;
            JSONObject articolo = new JSONObject(a.toString());
            articolo.remove("country");
            articolo.remove("category");
            trovati.put(articolo);
        }
        rispondi(ex, 200, new JSONObject().put("status", "ok").put("totalResults", trovati.length()).put("articles", trovati));
    }

    // ---------------------------------------------------------------- supporto

    private Map<Integer, JSONObject> tabella(String nome) {
        return tabelle.computeIfAbsent(nome, k -> new LinkedHashMap<>());
    }

    private int nuovoId(String nome) {
        return ultimiId.merge(nome, 1, Integer::sum);
    }

    private JSONObject inserisci(String nome, JSONObject r) throws Exception {
        int id = nuovoId(nome);
        r.put("id", id);
        tabella(nome).put(id, r);
        return r;
    }

    private JSONObject utenteDelToken(HttpExchange ex) throws Exception {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer "))
            return null;
        Integer id = token.get(auth.substring(7));
        return id == null ? null : utenti.get(id);
    }

    private JSONObject utentePerEmail(String email) throws Exception {
        for (JSONObject u : utenti.values())
            if (u.getString("email").equalsIgnoreCase(email))
                return u;
        return null;
    }

    private static JSONObject pubblico(JSONObject utente) throws Exception {
        JSONObject u = new JSONObject(utente.toString());
        u.remove("password");
        u.remove("confermato");
        return u;
    }

    // "yyyy-MM-dd HH:mm" (come lo manda l'app) -> "yyyy-MM-dd HH:mm:ss"
    private static String dataOra(String s) {
        return s.length() == 16 ? s + ":00" : s;
    }

    private static int numero(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JSONObject corpo(HttpExchange ex) throws Exception {
        String s = new String(leggi(ex.getRequestBody()), StandardCharsets.UTF_8);
        return s.trim().isEmpty() ? new JSONObject() : new JSONObject(s);
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty())
            return m;
        for (String coppia : s.split("&")) {
            String[] kv = coppia.split("=", 2);
            m.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return m;
    }

    private static byte[] leggi(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void rispondi(HttpExchange ex, int stato, Object json) throws Exception {
        invia(ex, stato, "application/json; charset=utf-8", json.toString());
    }

    private static void rispondiTesto(HttpExchange ex, int stato, String testo) throws Exception {
        invia(ex, stato, "text/plain; charset=utf-8", testo + "\n");
    }

    private static void invia(HttpExchange ex, int stato, String tipo, String testo) throws IOException {
        byte[] b = testo.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(stato, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}

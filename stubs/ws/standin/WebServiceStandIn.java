/*
 * Stand-in for the app's XML web service (ModelXML.URL_TO_WS + "<script>.php"), for tests and the local start.
 * Every answer is computed from the small data set in stubs/ws/data (tab-separated files, resolved from the
 * current directory, or from the system property standin.data) plus what was posted since the start (kept in
 * memory). Pictures are served from stubs/ws/img (or standin.img) at http://<host>/img/<name>.
 * Data format: one UTF-8 .tsv file per table, first line = column names, "\n" in a cell = a line break, picture
 * cells = names of files in img/ (comma-separated for an ad's photos); img/*.png are plain placeholder pictures.
 * Listens on 127.0.0.1 only. Plain JDK (com.sun.net.httpserver), no other dependency.
 *
 *   java stubs/ws/standin/WebServiceStandIn.java [port]      (default 8080; prints the base URL)
 *   WebServiceStandIn ws = WebServiceStandIn.start(0); ... ws.baseUrl() ... ws.received("email_envoi.php") ... ws.stop();
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Collator;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class WebServiceStandIn {

    private static final String SCRIPTS = "/script/xml/";
    private static final String[] AD_FIELDS = {"categorie", "marque", "serie", "finition", "energie", "transmission",
            "km", "prix", "puissance_din", "puissance_fisc", "co2", "nb_portes", "couleur_ext", "couleur_int",
            "garantie", "descriptif"};
    private static final String[] LOGIN_FIELDS = {"key", "email_conn", "mdp_conn", "email_insc", "mdp_insc",
            "mdpbis_insc", "nom", "cp", "ville", "tel1", "departement", "email"};

    /** A reply text that ends the handling of a POST (e.g. "0" for a failed login). */
    private static class Reply extends RuntimeException {
        private static final long serialVersionUID = 1L;
        Reply(String text) { super(text, null, false, false); }
    }

    private final HttpServer server;
    private final Path imgDir;
    private final List<Map<String, String>> marques, series, categories, energies, departements, clients,
            annonces, actualites, autopromo, comptes;
    private final List<Map<String, String>> alertes = new ArrayList<>(), recherches = new ArrayList<>(),
            messages = new ArrayList<>();
    private final Map<String, Integer> stats = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private int nextAdId, nextClientId, nextAlertId = 1;

    private WebServiceStandIn(int port) throws IOException {
        Path data = Paths.get(System.getProperty("standin.data", "stubs/ws/data")).toAbsolutePath();
        if (!Files.isDirectory(data))
            throw new IOException("data directory not found: " + data
                    + " (run from the repository root or set -Dstandin.data=...)");
        String img = System.getProperty("standin.img");
        imgDir = img != null ? Paths.get(img) : data.resolveSibling("img");
        marques = load(data, "marques.tsv");
        series = load(data, "series.tsv");
        categories = load(data, "categories.tsv");
        energies = load(data, "energies.tsv");
        departements = load(data, "departements.tsv");
        clients = load(data, "clients.tsv");
        annonces = load(data, "annonces.tsv");
        actualites = load(data, "actualites.tsv");
        autopromo = load(data, "autopromo.tsv");
        comptes = load(data, "comptes.tsv");
        nextAdId = maxId(annonces) + 1;
        nextClientId = maxId(clients) + 1;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a stand-in on 127.0.0.1:port (0 = a free port). */
    public static WebServiceStandIn start(int port) throws IOException {
        WebServiceStandIn ws = new WebServiceStandIn(port);
        ws.server.start();
        return ws;
    }

    /** What ModelXML.URL_TO_WS is to be set to. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + SCRIPTS;
    }

    public void stop() {
        server.stop(0);
    }

    /** Every POST received by that script, in order: its form fields / multipart text parts (a file part as its byte length). */
    public synchronized List<Map<String, String>> received(String script) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : received.getOrDefault(script, Collections.emptyList()))
            out.add(Collections.unmodifiableMap(new LinkedHashMap<>(m)));
        return out;
    }

    public static void main(String[] args) throws IOException {
        WebServiceStandIn ws = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(ws.baseUrl());
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                image(ex, path.substring(5));
                return;
            }
            if (!path.startsWith(SCRIPTS)) {
                send(ex, 404, "text/plain; charset=UTF-8", "Not found".getBytes(UTF_8));
                return;
            }
            String script = path.substring(SCRIPTS.length());
            Map<String, String> p = form(ex.getRequestURI().getRawQuery(), UTF_8);
            Map<String, byte[]> files = new HashMap<>();
            boolean post = "POST".equalsIgnoreCase(ex.getRequestMethod());
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null || host.isEmpty()) host = "127.0.0.1:" + server.getAddress().getPort();
            Map<String, String> body = post ? body(ex, files) : null;
            String answer;
            synchronized (this) {
                if (post) {
                    received.computeIfAbsent(script, k -> new ArrayList<>()).add(body);
                    p.putAll(body);
                }
                try {
                    answer = answer(script, p, files, "http://" + host + "/img/");
                } catch (Reply r) {
                    answer = r.getMessage();
                }
            }
            if (answer == null)
                send(ex, 404, "text/plain; charset=UTF-8", ("Unknown script " + script).getBytes(UTF_8));
            else
                send(ex, 200, (answer.startsWith("<?xml") ? "text/xml" : "text/plain") + "; charset=UTF-8",
                        answer.getBytes(UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private void image(HttpExchange ex, String name) throws IOException {
        byte[] b;
        synchronized (this) {
            b = uploads.get(name);
        }
        if (b == null && name.matches("[A-Za-z0-9._-]+") && Files.isRegularFile(imgDir.resolve(name)))
            b = Files.readAllBytes(imgDir.resolve(name));
        if (b == null)
            send(ex, 404, "text/plain; charset=UTF-8", "Not found".getBytes(UTF_8));
        else
            send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", b);
    }

    /** Form fields of a POST body: x-www-form-urlencoded (ISO-8859-1 unless told) or multipart/form-data. */
    private static Map<String, String> body(HttpExchange ex, Map<String, byte[]> files) throws IOException {
        byte[] raw = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        Matcher b = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(type);
        if (type.toLowerCase(Locale.ROOT).startsWith("multipart/") && b.find())
            return multipart(raw, b.group(1).trim(), files);
        Charset cs = charset(type, ISO_8859_1);
        return form(new String(raw, cs), cs);
    }

    private static Map<String, String> form(String s, Charset cs) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, cs), URLDecoder.decode(v, cs));
        }
        return m;
    }

    /** multipart/form-data as httpmime's BROWSER_COMPATIBLE mode writes it (text parts ISO-8859-1 unless a charset is given). */
    private static Map<String, String> multipart(byte[] raw, String boundary, Map<String, byte[]> files) {
        String s = new String(raw, ISO_8859_1), delim = "--" + boundary;
        Map<String, String> m = new LinkedHashMap<>();
        int pos = s.indexOf(delim);
        while (pos >= 0 && !s.startsWith("--", pos + delim.length())) {
            int start = pos + delim.length(), next = s.indexOf("\r\n" + delim, start);
            if (next < 0) break;
            String part = s.substring(start, next);
            int h = part.indexOf("\r\n\r\n");
            if (h >= 0) {
                String headers = part.substring(0, h), content = part.substring(h + 4);
                Matcher name = Pattern.compile("(?i);\\s*name=\"([^\"]*)\"").matcher(headers);
                if (name.find()) {
                    if (headers.toLowerCase(Locale.ROOT).contains("filename=")) {
                        files.put(name.group(1), content.getBytes(ISO_8859_1));
                        m.put(name.group(1), String.valueOf(content.length()));
                    } else {
                        m.put(name.group(1), new String(content.getBytes(ISO_8859_1), charset(headers, ISO_8859_1)));
                    }
                }
            }
            pos = next + 2;
        }
        return m;
    }

    private static Charset charset(String header, Charset dflt) {
        Matcher c = Pattern.compile("(?i)charset=\"?([\\w.:-]+)").matcher(header);
        try {
            return c.find() ? Charset.forName(c.group(1)) : dflt;
        } catch (IllegalArgumentException e) {
            return dflt;
        }
    }

    // ------------------------------------------------------------------ scripts

    /** The answer of a script, or null for an unknown script. Called under the instance lock. */
    private String answer(String script, Map<String, String> p, Map<String, byte[]> files, String img) {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        switch (script) {
            case "marques.php": {
                boolean all = "true".equals(p.get("all"));
                x.append("<marques>");
                for (Map<String, String> m : marques)
                    if (all || annonces.stream().anyMatch(a -> m.get("id").equals(a.get("marque"))))
                        idNom(x, "marque", m);
                return x.append("</marques>").toString();
            }
            case "series.php":
                x.append("<series>");
                for (Map<String, String> s : series)
                    if (s.get("marque").equals(p.get("marque"))) idNom(x, "serie", s);
                return x.append("</series>").toString();
            case "categories.php":
                x.append("<categories>");
                categories.forEach(c -> idNom(x, "categorie", c));
                return x.append("</categories>").toString();
            case "energies.php":
                x.append("<energies>");
                energies.forEach(e -> idNom(x, "energie", e));
                return x.append("</energies>").toString();
            case "departements.php":
                x.append("<departements>");
                for (Map<String, String> d : departements) {
                    x.append("<departement>");
                    el(x, "id", d.get("id"));
                    el(x, "num", d.get("num"));
                    el(x, "nom", d.get("nom"));
                    x.append("</departement>");
                }
                return x.append("</departements>").toString();
            case "dernieres-annonces.php": {
                List<Map<String, String>> l = search(Collections.emptyMap());
                x.append("<annonces>");
                l.subList(0, Math.min(10, l.size())).forEach(a -> adItem(x, a, img));
                return x.append("</annonces>").toString();
            }
            case "annonces.php": {
                List<Map<String, String>> l = search(p);
                if ("count".equals(p.get("mode")))
                    return x.append("<annonces>").append(l.size()).append("</annonces>").toString();
                x.append("<annonces>");
                page(l, p).forEach(a -> adItem(x, a, img));
                return x.append("</annonces>").toString();
            }
            case "annonce.php":
                return adDetail(x, find(annonces, p.get("annonce")), img);
            case "clients.php": {
                List<Map<String, String>> l = new ArrayList<>();
                for (Map<String, String> c : clients)
                    if ("1".equals(c.get("pro")) && (!has(p, "departement") || p.get("departement").equals(c.get("departement"))))
                        l.add(c);
                Collator fr = Collator.getInstance(Locale.FRENCH);
                l.sort((a, b) -> fr.compare(a.get("nom"), b.get("nom")));
                x.append("<clients>");
                page(l, p).forEach(c -> client(x.append("<client>"), c, img, false).append("</client>"));
                return x.append("</clients>").toString();
            }
            case "client.php":
                return client(x.append("<clients><client>"), find(clients, p.get("client")), img, true)
                        .append("</client></clients>").toString();
            case "actualites.php": {
                List<Map<String, String>> l = new ArrayList<>(actualites);
                l.sort(Comparator.comparing((Map<String, String> a) -> a.get("date"))
                        .thenComparingLong(a -> num(a.get("id"), 0)).reversed());
                x.append("<actualites>");
                page(l, p).forEach(a -> news(x, a, img, false));
                return x.append("</actualites>").toString();
            }
            case "actualite.php":
                return news(x.append("<actualites>"), find(actualites, p.get("actualite")), img, true)
                        .append("</actualites>").toString();
            case "autopromo.php":
                x.append("<autopromos>");
                for (Map<String, String> a : autopromo) {
                    x.append("<autopromo>");
                    el(x, "image_320x568", url(img, a.get("image_320x568")));
                    el(x, "image_320x480", url(img, a.get("image_320x480")));
                    el(x, "lien", a.get("lien"));
                    x.append("</autopromo>");
                }
                return x.append("</autopromos>").toString();
            case "alertes.php":
                x.append("<alertes>");
                for (Map<String, String> a : alertes)
                    if (a.get("jeton").equals(p.getOrDefault("jeton", ""))) {
                        x.append("<alerte>");
                        el(x, "id", a.get("id"));
                        el(x, "marque", nom(marques, a.get("marque")));
                        el(x, "serie", nom(series, a.get("serie")));
                        el(x, "energie", nom(energies, a.get("energie")));
                        el(x, "categorie", nom(categories, a.get("categorie")));
                        el(x, "km_max", a.get("km"));
                        el(x, "annee_min", a.get("annee"));
                        el(x, "prix_max", a.get("budget"));
                        x.append("</alerte>");
                    }
                return x.append("</alertes>").toString();

            case "alerte_insertion.php": {
                Map<String, String> s = find(series, p.get("serie"));
                if (find(marques, p.get("marque")) == null || s == null || !s.get("marque").equals(p.get("marque")))
                    return "0";
                Map<String, String> a = new LinkedHashMap<>();
                a.put("id", String.valueOf(nextAlertId++));
                a.put("jeton", p.getOrDefault("jeton", ""));
                for (String k : new String[]{"marque", "serie", "categorie", "energie", "km", "annee", "budget"})
                    a.put(k, p.getOrDefault(k, ""));
                alertes.add(a);
                return "1";
            }
            case "alerte_suppression.php":
                return alertes.removeIf(a -> a.get("id").equals(p.get("alerte"))
                        && a.get("jeton").equals(p.getOrDefault("jeton", ""))) ? "1" : "0";
            case "email_envoi.php":
            case "email_envoi_client.php":
                if (!has(p, "nom") || !has(p, "email") || !has(p, "message")) return "0";
                Map<String, String> msg = new LinkedHashMap<>(p);
                msg.put("script", script);
                messages.add(msg);
                return "1";
            case "annonce_stats_tel.php":
            case "annonce_stats_email.php":
                stats.merge(script + ":" + p.get("annonce"), 1, Integer::sum);
                return "1";
            case "annonce_insertion.php":
                return postAd(login(p), typed(p), files);
            case "recherche_insertion.php": {
                String client = login(p);
                Map<String, String> r = typed(p);
                r.keySet().removeAll(Arrays.asList(LOGIN_FIELDS));
                r.put("client", client);
                recherches.add(r);
                return "1";
            }
            case "mdp.php": {
                String email = p.getOrDefault("email", "").trim();
                if (email.isEmpty()) return "Veuillez saisir votre adresse e-mail.";
                return account(email) != null
                        ? "Un nouveau mot de passe vous a été envoyé à l'adresse " + email + "."
                        : "L'adresse e-mail " + email + " est inconnue.";
            }
            default:
                return null;
        }
    }

    /** Ads matching the search keys the app sends, newest first unless order/order_option say otherwise. */
    private List<Map<String, String>> search(Map<String, String> q) {
        Set<String> deps = null;
        if (has(q, "departement")) {
            deps = new HashSet<>();
            deps.add(q.get("departement"));
            Map<String, String> d = find(departements, q.get("departement"));
            if (d != null && "true".equals(q.get("departement_limitrophe")))
                deps.addAll(Arrays.asList(d.get("voisins").split(",")));
        }
        List<Map<String, String>> r = new ArrayList<>();
        for (Map<String, String> a : annonces) {
            boolean ok = deps == null || deps.contains(a.get("departement"));
            for (String k : new String[]{"categorie", "marque", "serie", "energie", "client", "nb_portes"})
                ok &= !has(q, k) || q.get(k).trim().equals(a.get(k));
            ok &= !has(q, "transmission") || plain(q.get("transmission")).equals(plain(a.get("transmission")));
            ok &= within(a.get("annee"), q.get("annee_min"), q.get("annee_max"))
                    && within(a.get("km"), null, q.get("km"))
                    && within(a.get("prix"), q.get("prix_min"), q.get("prix_max"));
            if (ok) r.add(a);
        }
        String order = q.get("order");
        Comparator<Map<String, String>> c;
        if ("prix".equals(order) || "km".equals(order) || "annee".equals(order)) {
            c = Comparator.comparingLong(a -> num(a.get(order), 0));
            if ("desc".equalsIgnoreCase(q.get("order_option"))) c = c.reversed();
        } else {
            c = Comparator.comparing((Map<String, String> a) -> a.get("date"))
                    .thenComparingLong(a -> num(a.get("id"), 0)).reversed();
        }
        r.sort(c);
        return r;
    }

    private String postAd(String client, Map<String, String> p, Map<String, byte[]> files) {
        List<String> bad = new ArrayList<>();
        Map<String, String> s = find(series, p.get("serie"));
        if (find(marques, p.get("marque")) == null) bad.add("marque");
        if (s == null || !s.get("marque").equals(p.get("marque"))) bad.add("serie");
        if (find(categories, p.get("categorie")) == null) bad.add("categorie");
        if (find(energies, p.get("energie")) == null) bad.add("energie");
        for (String k : new String[]{"km", "prix"})
            if (!p.getOrDefault(k, "").trim().matches("\\d+")) bad.add(k);
        if (!bad.isEmpty())
            return "Votre annonce n'a pas été enregistrée, champs manquants ou invalides : " + String.join(", ", bad);
        Map<String, String> a = blank(annonces);
        String id = String.valueOf(nextAdId++);
        a.put("id", id);
        a.put("client", client);
        a.put("date", LocalDate.now().toString());
        a.put("departement", find(clients, client).get("departement"));
        for (String k : AD_FIELDS) a.put(k, p.getOrDefault(k, "").trim());
        a.put("annee", p.getOrDefault("mise_circulation_annee", "").trim());
        a.put("reference", "VO-" + id);
        byte[] image = files.get("image");
        if (image != null && image.length > 0) {
            String name = "annonce-" + id + (image.length > 3 && image[1] == 'P' && image[2] == 'N' ? ".png" : ".jpg");
            uploads.put(name, image);
            a.put("photos", name);
        }
        annonces.add(a);
        return "1";
    }

    /**
     * The request with the values typed in the app's input dialog as typed: the dialog (OuvrirModale) stores them
     * URL-encoded as UTF-8, and the sell form and the Autothèque post them so. Of those fields "finition" is the one
     * free text; the others are digits, which the encoding leaves as they are.
     */
    private static Map<String, String> typed(Map<String, String> p) {
        Map<String, String> m = new LinkedHashMap<>(p);
        m.computeIfPresent("finition", (k, v) -> URLDecoder.decode(v, UTF_8));
        return m;
    }

    /** The client id of the account that logs in (email_conn + MD5 in mdp_conn) or registers (email_insc ...). */
    private String login(Map<String, String> p) {
        if (has(p, "email_insc")) {
            String email = p.get("email_insc").trim();
            if (!has(p, "mdp_insc") || !p.get("mdp_insc").equalsIgnoreCase(p.getOrDefault("mdpbis_insc", "")))
                throw new Reply("Les deux mots de passe ne sont pas identiques.");
            if (!has(p, "nom") || !has(p, "tel1"))
                throw new Reply("Inscription incomplète : le nom et le téléphone sont requis.");
            if (find(departements, p.get("departement")) == null)
                throw new Reply("Département inconnu : " + p.getOrDefault("departement", ""));
            if (account(email) != null)
                throw new Reply("Un compte existe déjà pour l'adresse " + email + ".");
            Map<String, String> c = blank(clients);
            c.put("id", String.valueOf(nextClientId++));
            for (String k : new String[]{"nom", "cp", "ville", "tel1", "departement"}) c.put(k, p.get(k) == null ? "" : p.get(k).trim());
            c.put("email", email);
            c.put("pro", "0");
            clients.add(c);
            Map<String, String> acc = new LinkedHashMap<>();
            acc.put("email", email);
            acc.put("mdp_md5", p.get("mdp_insc").toLowerCase(Locale.ROOT));
            acc.put("client", c.get("id"));
            comptes.add(acc);
            return c.get("id");
        }
        Map<String, String> acc = has(p, "email_conn") ? account(p.get("email_conn").trim()) : null;
        if (acc == null || !acc.get("mdp_md5").equalsIgnoreCase(p.getOrDefault("mdp_conn", "").trim()))
            throw new Reply("0");
        return acc.get("client");
    }

    private Map<String, String> account(String email) {
        for (Map<String, String> a : comptes)
            if (a.get("email").equalsIgnoreCase(email)) return a;
        return null;
    }

    // ------------------------------------------------------------------ XML pieces

    private void adItem(StringBuilder x, Map<String, String> a, String img) {
        Map<String, String> d = find(departements, a.get("departement"));
        x.append("<annonce>");
        el(x, "id", a.get("id"));
        el(x, "categorie", nom(categories, a.get("categorie")));
        el(x, "marque", nom(marques, a.get("marque")));
        el(x, "serie", nom(series, a.get("serie")));
        el(x, "finition", a.get("finition"));
        el(x, "energie", nom(energies, a.get("energie")));
        el(x, "annee", a.get("annee"));
        el(x, "km", a.get("km"));
        el(x, "prix", a.get("prix"));
        el(x, "departement", d == null ? "" : d.get("nom"));
        el(x, "departement_num", d == null ? "" : d.get("num"));
        el(x, "photo", url(img, a.get("photos").split(",")[0]));
        x.append("</annonce>");
    }

    /** One ad with photos and seller; an unknown ad still gives one item (empty id, empty client) as the app expects. */
    private String adDetail(StringBuilder x, Map<String, String> a, String img) {
        x.append("<annonces><annonce>");
        if (a == null) return x.append("<id/><client/><photos/></annonce></annonces>").toString();
        el(x, "id", a.get("id"));
        for (String k : AD_FIELDS) {
            String v = a.get(k);
            if (k.equals("categorie")) v = nom(categories, v);
            if (k.equals("marque")) v = nom(marques, v);
            if (k.equals("serie")) v = nom(series, v);
            if (k.equals("energie")) v = nom(energies, v);
            if (k.equals("garantie") && v.matches("\\d+")) v = v + " mois";
            el(x, k, v);
        }
        el(x, "annee", a.get("annee"));
        el(x, "reference", a.get("reference"));
        x.append("<photos>\n"); // one photo a line, as a service that writes its XML line by line does
        for (String ph : a.get("photos").split(","))
            if (!ph.isEmpty()) {
                el(x.append("  "), "photo", url(img, ph));
                x.append("\n");
            }
        x.append("</photos><client>");
        client(x, find(clients, a.get("client")), img, false);
        return x.append("</client></annonce></annonces>").toString();
    }

    /** The seller's fields (inside a <client> written by the caller); all empty for an unknown client. */
    private StringBuilder client(StringBuilder x, Map<String, String> c, String img, boolean detail) {
        Map<String, String> none = Collections.emptyMap(), cl = c == null ? none : c;
        Map<String, String> d = c == null ? null : find(departements, c.get("departement"));
        for (String k : new String[]{"id", "nom", "adresse", "cp", "ville", "tel1", "tel2", "email", "contact"})
            el(x, k, cl.get(k));
        el(x, "departement", d == null ? "" : d.get("nom"));
        el(x, "departement_num", d == null ? "" : d.get("num"));
        el(x, "image", url(img, cl.get("image")));
        if (detail)
            for (String k : new String[]{"horaires", "services", "distributeur"}) el(x, k, cl.get(k));
        return x;
    }

    private StringBuilder news(StringBuilder x, Map<String, String> a, String img, boolean detail) {
        Map<String, String> n = a == null ? Collections.emptyMap() : a;
        String date = n.getOrDefault("date", "");
        x.append("<actualite>");
        el(x, "id", n.get("id"));
        el(x, "titre", n.get("titre"));
        el(x, "texte", n.get("texte"));
        el(x, "tags", n.get("tags"));
        el(x, "date", date.matches("\\d{4}-\\d\\d-\\d\\d")
                ? date.substring(8) + "/" + date.substring(5, 7) + "/" + date.substring(0, 4) : date);
        el(x, "photo", url(img, n.get("photo")));
        if (detail) el(x, "video", n.get("video"));
        el(x, "categorie", n.get("categorie"));
        return x.append("</actualite>");
    }

    private static void idNom(StringBuilder x, String tag, Map<String, String> row) {
        x.append('<').append(tag).append('>');
        el(x, "id", row.get("id"));
        el(x, "nom", row.get("nom"));
        x.append("</").append(tag).append('>');
    }

    /** One element, compact; text with markup characters goes in CDATA so it stays a single child node. */
    private static void el(StringBuilder x, String tag, String v) {
        v = v == null ? "" : v.replaceAll("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F\\uFFFE\\uFFFF]", "");
        if (v.isEmpty()) {
            x.append('<').append(tag).append("/>");
            return;
        }
        x.append('<').append(tag).append('>');
        if (v.matches("(?s).*[<>&].*") && !v.contains("]]>"))
            x.append("<![CDATA[").append(v).append("]]>");
        else
            x.append(v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        x.append("</").append(tag).append('>');
    }

    // ------------------------------------------------------------------ data helpers

    private static List<Map<String, String>> load(Path dir, String file) throws IOException {
        List<String> lines = Files.readAllLines(dir.resolve(file), UTF_8);
        String[] head = lines.get(0).split("\t", -1);
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            if (line.trim().isEmpty()) continue;
            String[] cells = line.split("\t", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < head.length; i++)
                row.put(head[i], i < cells.length ? cells[i].replace("\\n", "\n") : "");
            rows.add(row);
        }
        return rows;
    }

    private static Map<String, String> blank(List<Map<String, String>> table) {
        Map<String, String> row = new LinkedHashMap<>();
        for (String k : table.get(0).keySet()) row.put(k, "");
        return row;
    }

    private static Map<String, String> find(List<Map<String, String>> table, String id) {
        if (id == null) return null;
        for (Map<String, String> row : table)
            if (row.get("id").equals(id.trim())) return row;
        return null;
    }

    private static String nom(List<Map<String, String>> table, String id) {
        Map<String, String> row = find(table, id);
        return row == null ? "" : row.get("nom");
    }

    private static String url(String img, String name) {
        return name == null || name.isEmpty() || name.contains("://") ? name : img + name;
    }

    private static boolean has(Map<String, String> m, String k) {
        return m.get(k) != null && !m.get(k).trim().isEmpty();
    }

    private static long num(String s, long dflt) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    /** True when value lies within [min, max]; a bound that is absent or not a number does not filter. */
    private static boolean within(String value, String min, String max) {
        long v = num(value, Long.MIN_VALUE), lo = num(min, Long.MIN_VALUE), hi = num(max, Long.MAX_VALUE);
        return v == Long.MIN_VALUE ? lo == Long.MIN_VALUE && hi == Long.MAX_VALUE : v >= lo && v <= hi;
    }

    /** Lower case without accents, so "Mecanique" (what the app sends) matches "Mécanique". */
    private static String plain(String s) {
        return java.text.Normalizer.normalize(s.trim(), java.text.Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private static <T> List<T> page(List<T> l, Map<String, String> q) {
        int from = (int) Math.min(l.size(), Math.max(0, num(q.get("limit_from"), 0)));
        int to = (int) Math.min(l.size(), from + Math.max(0, num(q.get("limit"), l.size())));
        return l.subList(from, to);
    }

    private static int maxId(List<Map<String, String>> table) {
        int max = 0;
        for (Map<String, String> row : table) max = Math.max(max, (int) num(row.get("id"), 0));
        return max;
    }
}

/*
 * A small working replacement of the exam portal's server, for tests and local runs; not the real
 * server.
 *
 * It answers the app's calls from in-memory accounts and from its data folder:
 * catalogue/<Category>/<Subcategory>/<Medium>/<Exam>/<Set>/ (config.xml, images, etype and an
 * optional Explanation folder), help.html, tandc.html, packages.txt and reg_fee.txt (the fee added
 * to an order while the account's registration fee is unpaid). Messages are not sent but
 * printed and kept (see lastSent); billing always answers unpaid, and addTransaction is the only
 * way to record a payment.
 */
package portal;

import com.drarito.test.utility.Cryptography;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class PortalServer {

	private static final String PAID_MESSAGE = "This is a Paid Test. Purchase Tests to give all exams.";

	private final File dataDir;
	private final String version;
	private HttpServer server;
	private ExecutorService pool;

	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>(); // by mobile
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, String> sent = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private int txnCount;

	private static class Account {
		String name, email, contact, pincode, password, androidId;
		String flag = "new";
		String regFee = "false";
		final List<String[]> txns = new ArrayList<String[]>(); // txnid, date, title, testallowed, amount
		final Set<String> usedPaid = new HashSet<String>(); // set folder paths
	}

	/** A catalogue folder; depth 1 to 5 = category, subcategory, medium, exam, set. */
	private static class Node {
		final String name, id;
		final File dir;
		final int depth;
		final List<Node> children = new ArrayList<Node>();
		int sets;

		Node(String name, String id, File dir, int depth) {
			this.name = name;
			this.id = id;
			this.dir = dir;
			this.depth = depth;
		}
	}

	public PortalServer(File dataDir, String version) {
		this.dataDir = dataDir;
		this.version = version;
	}

	public PortalServer(File dataDir) {
		this(dataDir, manifestVersion(new File("src/main/AndroidManifest.xml")));
	}

	public void start(int port) {
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "portal");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			pool.shutdownNow();
			server = null;
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String base() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public synchronized String lastSent(String contact) {
		return sent.get(contact);
	}

	public synchronized void addTransaction(String email, String title, int testallowed, String amount) {
		Account a = byEmail(email);
		if (a == null)
			throw new IllegalArgumentException("No account with email " + email);
		String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		a.txns.add(new String[] { "TXN" + (++txnCount), date, title, String.valueOf(testallowed), amount });
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		File data = new File(args.length > 1 ? args[1] : "stubs/portal/data");
		PortalServer s = new PortalServer(data);
		s.start(port);
		System.out.println("Portal replacement at " + s.base());
	}

	static String manifestVersion(File manifest) {
		try {
			String text = new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8);
			Matcher name = Pattern.compile("android:versionName\\s*=\\s*\"([^\"]*)\"").matcher(text);
			Matcher code = Pattern.compile("android:versionCode\\s*=\\s*\"([^\"]*)\"").matcher(text);
			if (name.find() && code.find())
				return name.group(1) + ":" + code.group(1);
		} catch (IOException e) {
			// no manifest: default below
		}
		return "1.0:1";
	}

	// ---- HTTP ----

	private static class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private static Reply text(String s) {
		return new Reply(200, "text/html; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply r;
		try {
			String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
			String method = ex.getRequestMethod();
			if (method.equals("POST") && path.equals("test/preprocessorder.php"))
				r = preprocessOrder(parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
			else if (method.equals("GET") || method.equals("HEAD"))
				r = get(path, parse(ex.getRequestURI().getRawQuery()));
			else
				r = null;
			if (r == null)
				r = new Reply(404, "text/plain; charset=UTF-8", "Not found".getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			r = new Reply(500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		try {
			ex.getResponseHeaders().set("Content-Type", r.type);
			boolean head = ex.getRequestMethod().equals("HEAD");
			ex.sendResponseHeaders(r.status, head ? -1 : r.body.length == 0 ? -1 : r.body.length);
			if (!head && r.body.length > 0) {
				OutputStream out = ex.getResponseBody();
				out.write(r.body);
				out.close();
			}
		} finally {
			ex.close();
		}
	}

	private Reply get(String path, Map<String, String> q) throws Exception {
		String action = q.get("action");
		if (path.equals("test/backend/repository/UserAccount.php")) {
			String s = account(action == null ? "" : action, q);
			return s == null ? null : text(s);
		}
		if (path.equals("test/backend/repository/Categories.php")) {
			if ("getcategories".equals(action))
				return text(list(find(), "categoryid"));
			if ("getsubcategories".equals(action))
				return text(list(find(q.get("category")), "subcategoryid"));
			return null;
		}
		if (path.equals("test/backend/repository/Mediums.php") && "getmediums".equals(action))
			return text(list(find(q.get("category"), q.get("subcategory")), "mediumid"));
		if (path.equals("test/backend/repository/Exams.php")) {
			if ("getexams".equals(action))
				return text(list(find(q.get("category"), q.get("subcategory"), q.get("medium")), "examid"));
			if ("getset".equals(action))
				return text(sets(find(q.get("category"), q.get("subcategory"), q.get("medium"), q.get("exam"))));
			return null;
		}
		if (path.equals("test/backend/repository/Tests.php") && "getMobileSingleTestDetails".equals(action))
			return text(explanationDetails(named(q)));
		if (path.equals("versioninfo.php"))
			return text(version);
		if (path.equals("help.php") || path.equals("tandc.php")) {
			File f = new File(dataDir, path.replace(".php", ".html"));
			return f.isFile() ? new Reply(200, "text/html; charset=UTF-8", Files.readAllBytes(f.toPath())) : null;
		}
		if (path.equals("test/api/mobile/payment.php"))
			return text(paymentPage(q.get("contact")));
		Matcher m = Pattern.compile("test/(sets|explanations)/(\\d+)\\.zip").matcher(path);
		if (m.matches()) {
			Node set = setById(scan(), m.group(2));
			if (set == null)
				return null;
			File dir = m.group(1).equals("sets") ? set.dir : new File(set.dir, "Explanation");
			if (!new File(dir, "config.xml").isFile())
				return null;
			return new Reply(200, "application/zip", zip(dir, set.name));
		}
		return null;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> map = new HashMap<String, String>();
		if (query == null)
			return map;
		for (String pair : query.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(decode(k), decode(v));
		}
		return map;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	// ---- accounts ----

	private Account byEmail(String email) {
		for (Account a : accounts.values())
			if (a.email.equals(email))
				return a;
		return null;
	}

	private void send(String contact, String text) {
		System.out.println("SMS to " + contact + ": " + text);
		sent.put(contact, text);
	}

	private synchronized String account(String action, Map<String, String> q) {
		String contact = q.get("contact");
		Account a = contact == null ? null : accounts.get(contact);
		if (action.equals("registerUser")) {
			for (String k : new String[] { "name", "email", "contact", "pincode", "password", "android_id" })
				if (q.get(k) == null || q.get(k).trim().isEmpty())
					return "Missing details!";
			if (a != null)
				return "Mobile already registered!";
			a = new Account();
			a.name = q.get("name");
			a.email = q.get("email");
			a.contact = contact;
			a.pincode = q.get("pincode");
			a.password = q.get("password");
			a.androidId = q.get("android_id");
			accounts.put(contact, a);
			return "success";
		}
		if (action.equals("loginUser")) {
			if (a == null || !a.password.equals(q.get("password")) || !a.androidId.equals(q.get("android_id")))
				return "null";
			return "[" + object("name", a.name, "email", a.email, "contact", a.contact, "pincode", a.pincode,
					"password", a.password, "flag", a.flag, "reg_fee", a.regFee) + "]";
		}
		if (action.equals("resetDevice")) {
			if (a == null || !a.password.equals(q.get("password")) || q.get("android_id") == null)
				return "Invalid mobile or password!";
			a.androidId = q.get("android_id");
			return "success";
		}
		if (action.equals("forgotPassword")) {
			if (a == null)
				return "null";
			send(a.contact, a.password);
			return "sent";
		}
		if (action.equals("getVerificationCode")) {
			if (a == null)
				return "null";
			String code = String.valueOf(100000 + random.nextInt(900000));
			codes.put(a.contact, code);
			send(a.contact, code);
			return "sent";
		}
		if (action.equals("verifyMobile")) {
			if (a == null || q.get("code") == null || !q.get("code").equals(codes.get(a.contact)))
				return "null";
			a.flag = "active";
			return "verified";
		}
		if (action.equals("changeMobilePassword")) {
			Account e = byEmail(q.get("email"));
			if (e == null || !e.password.equals(q.get("current")) || q.get("new") == null || q.get("new").isEmpty())
				return "null";
			e.password = q.get("new");
			return "changed";
		}
		if (action.equals("getAccountDetails")) {
			Account e = byEmail(q.get("id"));
			if (e == null || e.txns.isEmpty())
				return "null";
			List<String> rows = new ArrayList<String>();
			for (String[] t : e.txns)
				rows.add(object("txnstatus", "success", "testallowed", t[3], "txndate", t[1], "title", t[2],
						"actualpaid", t[4], "txnid", t[0]));
			return array(rows);
		}
		if (action.equals("getMobileTestAccessDetails")) {
			Account e = byEmail(q.get("id"));
			if (e == null)
				return "User not found. Please login again.";
			Node set = named(q);
			if (set == null)
				return "Test not found.";
			if (!isPaid(set))
				return "allow_access";
			String key = set.dir.getAbsolutePath();
			if (e.usedPaid.contains(key))
				return "allow_access";
			int left = -e.usedPaid.size();
			for (String[] t : e.txns)
				left += Integer.parseInt(t[3]);
			if (left <= 0)
				return PAID_MESSAGE;
			e.usedPaid.add(key);
			return "allow_access";
		}
		return null;
	}

	// ---- catalogue ----

	private Node scan() {
		Node root = new Node("", "0", new File(dataDir, "catalogue"), 0);
		fill(root, new int[] { 1 });
		return root;
	}

	private static void fill(Node n, int[] next) {
		if (n.depth == 5) {
			n.sets = 1;
			return;
		}
		File[] dirs = n.dir.listFiles(File::isDirectory);
		if (dirs == null)
			return;
		Arrays.sort(dirs, (x, y) -> x.getName().compareTo(y.getName()));
		for (File d : dirs) {
			if (n.depth == 4 && !new File(d, "config.xml").isFile())
				continue;
			Node c = new Node(d.getName(), String.valueOf(next[0]++), d, n.depth + 1);
			fill(c, next);
			n.sets += c.sets;
			n.children.add(c);
		}
	}

	/** The node reached from the root through children with these ids, or null. */
	private Node find(String... ids) {
		Node n = scan();
		for (String id : ids) {
			Node hit = null;
			for (Node c : n.children)
				if (c.id.equals(id))
					hit = c;
			if (hit == null)
				return null;
			n = hit;
		}
		return n;
	}

	/** The set named by the query's category, subcategory, medium, exam and set, or null. */
	private Node named(Map<String, String> q) {
		Node n = scan();
		for (String k : new String[] { "category", "subcategory", "medium", "exam", "set" }) {
			Node hit = null;
			for (Node c : n.children)
				if (c.name.equals(q.get(k)))
					hit = c;
			if (hit == null)
				return null;
			n = hit;
		}
		return n;
	}

	private static Node setById(Node n, String id) {
		for (Node c : n.children) {
			Node hit = c.depth == 5 ? (c.id.equals(id) ? c : null) : setById(c, id);
			if (hit != null)
				return hit;
		}
		return null;
	}

	private static boolean isPaid(Node set) {
		File f = new File(set.dir, "etype");
		try {
			return f.isFile() && new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim()
					.equalsIgnoreCase("paid");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static String list(Node parent, String idKey) {
		if (parent == null || parent.children.isEmpty())
			return "null";
		List<String> rows = new ArrayList<String>();
		for (Node c : parent.children)
			rows.add(object("title", c.name, "count", String.valueOf(c.sets), idKey, c.id));
		return array(rows);
	}

	private String sets(Node exam) throws Exception {
		if (exam == null || exam.children.isEmpty())
			return "null";
		List<String> rows = new ArrayList<String>();
		for (Node s : exam.children) {
			int questions = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(s.dir, "config.xml")).getElementsByTagName("question").getLength();
			rows.add(object("title", s.name, "count", String.valueOf(questions), "setid", s.id, "path",
					base() + "test/sets/" + s.id + ".zip", "etype", isPaid(s) ? "paid" : "free", "fsize",
					String.valueOf(zip(s.dir, s.name).length)));
		}
		return array(rows);
	}

	private String explanationDetails(Node set) throws IOException {
		if (set == null)
			return "null";
		File dir = new File(set.dir, "Explanation");
		if (!new File(dir, "config.xml").isFile())
			return "null";
		return "[" + object("explanation_path", base() + "test/explanations/" + set.id + ".zip", "explanationsize",
				String.valueOf(zip(dir, set.name).length)) + "]";
	}

	/**
	 * The folder's images plus "config" (its config.xml encrypted under the key), all stored
	 * uncompressed so that the size does not depend on the random nonce.
	 */
	private static byte[] zip(File dir, String key) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		File[] files = dir.listFiles();
		Arrays.sort(files);
		for (File f : files)
			if (f.isFile() && f.getName().toLowerCase().matches(".*\\.(png|jpg|jpeg|gif)"))
				put(zip, f.getName(), Files.readAllBytes(f.toPath()));
		byte[] config = new Cryptography().EncryptConfig(new File(dir, "config.xml").getPath(), key);
		if (config == null)
			throw new IOException("Cannot encrypt " + dir + "/config.xml");
		put(zip, "config", config);
		zip.close();
		return bytes.toByteArray();
	}

	private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
		ZipEntry e = new ZipEntry(name);
		CRC32 crc = new CRC32();
		crc.update(data);
		e.setMethod(ZipEntry.STORED);
		e.setSize(data.length);
		e.setCompressedSize(data.length);
		e.setCrc(crc.getValue());
		zip.putNextEntry(e);
		zip.write(data);
		zip.closeEntry();
	}

	// ---- pages ----

	private String paymentPage(String contact) throws IOException {
		String fee = "0";
		synchronized (this) {
			if (contact == null || !accounts.containsKey(contact))
				return page("Packages", "<p>User not registered</p>");
			File feeFile = new File(dataDir, "reg_fee.txt");
			if (!Boolean.parseBoolean(accounts.get(contact).regFee) && feeFile.isFile())
				fee = new String(Files.readAllBytes(feeFile.toPath()), StandardCharsets.UTF_8).trim();
		}
		StringBuilder b = new StringBuilder("<table border=\"1\">\n<tr><th>Package</th><th>Tests</th><th>Price</th><th></th></tr>\n");
		File f = new File(dataDir, "packages.txt");
		List<String> lines = f.isFile() ? Files.readAllLines(f.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
		for (String line : lines) {
			String[] p = line.split("\\|");
			if (p.length < 6)
				continue;
			b.append("<tr><td>").append(html(p[1].trim())).append("</td><td>").append(html(p[2].trim()))
					.append("</td><td>Rs. ").append(html(p[3].trim())).append("</td><td><button onclick=\"activity.BuyMethod(");
			for (int i = 0; i < 6; i++)
				b.append(html("'" + js(p[i].trim()) + "',"));
			b.append(html("'1','" + js(fee) + "'")).append(")\">Buy</button></td></tr>\n");
		}
		String note = fee.equals("0") ? "" : "<p>A registration fee of Rs. " + html(fee) + " is added to the order.</p>\n";
		return page("Packages", note + b.append("</table>").toString());
	}

	private Reply preprocessOrder(Map<String, String> form) {
		String title = form.get("title") != null ? form.get("title") : form.get("productinfo");
		title = title == null ? "" : title;
		String amount = form.get("amount") == null ? "" : form.get("amount");
		String message = "Payment failed: " + title + " for Rs. " + amount + " was not charged.";
		return text(page("Order", "<p>Package: " + html(title) + "</p>\n<p>Amount: Rs. " + html(amount)
				+ "</p>\n<p>Payment failed.</p>\n<script>activity.FailureMethod('" + js(message) + "');</script>"));
	}

	private static String page(String title, String body) {
		return "<html>\n<head><title>" + html(title) + "</title></head>\n<body>\n<h3>" + html(title) + "</h3>\n" + body
				+ "\n</body>\n</html>\n";
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}

	private static String js(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '\\' || c == '\'' || c == '"')
				b.append('\\').append(c);
			else if (c < 0x20 || c == '<' || c == '>' || c == '&')
				b.append(String.format("\\u%04x", (int) c));
			else
				b.append(c);
		}
		return b.toString();
	}

	// ---- JSON ----

	private static String object(String... keyValues) {
		StringBuilder b = new StringBuilder("{");
		for (int i = 0; i < keyValues.length; i += 2) {
			if (i > 0)
				b.append(',');
			b.append(quote(keyValues[i])).append(':').append(quote(keyValues[i + 1]));
		}
		return b.append('}').toString();
	}

	private static String array(List<String> objects) {
		StringBuilder b = new StringBuilder("[");
		for (int i = 0; i < objects.size(); i++)
			b.append(i > 0 ? "," : "").append(objects.get(i));
		return b.append(']').toString();
	}

	private static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : (s == null ? "" : s).toCharArray()) {
			switch (c) {
			case '"': b.append("\\\""); break;
			case '\\': b.append("\\\\"); break;
			case '\n': b.append("\\n"); break;
			case '\r': b.append("\\r"); break;
			case '\t': b.append("\\t"); break;
			default:
				if (c < 0x20)
					b.append(String.format("\\u%04x", (int) c));
				else
					b.append(c);
			}
		}
		return b.append('"').toString();
	}
}

/*
 * Serves in-memory rows for the contacts, call log, SMS and media authorities through one provider
 * instance. query maps the URI to a table, folds filter and phone_lookup paths into the selection,
 * keeps the rows that pass matches and copies the projected columns into a MatrixCursor. Rows come
 * only from add and contact; the write methods leave the tables unchanged.
 */
package com.sytedor.iris;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * The phone's contacts, call log, SMS inbox and media store for the tests: rows per table, read
 * with selections of "column op value" terms joined by AND/OR (taken left to right, with one level of parentheses).
 */
public class DeviceRows extends ContentProvider {
	final Map<String, List<Map<String, Object>>> tables = new HashMap<>();

	static DeviceRows install() {
		DeviceRows p = new DeviceRows();
		for (String a : new String[] { "com.android.contacts", "call_log", "sms", "media" })
			ShadowContentResolver.registerProviderInternal(a, p);
		return p;
	}

	/** table: contacts, data (phones), call_log, sms or media; then column, value pairs. */
	DeviceRows add(String table, Object... cv) {
		Map<String, Object> row = new LinkedHashMap<>();
		for (int i = 0; i < cv.length; i += 2)
			row.put((String) cv[i], cv[i + 1]);
		tables.computeIfAbsent(table, t -> new ArrayList<>()).add(row);
		return this;
	}

	DeviceRows contact(long id, String name, String number) {
		add("contacts", "_id", id, "display_name", name, "has_phone_number", 1);
		return add("data", "contact_id", id, "display_name", name, "data1", number);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
		List<String> seg = uri.getPathSegments();
		// Authorities with a dot keep the table in the first path segment, so authority
		// com.android.contacts with path data gives table data; dotless authorities name the table
		// themselves, so authority sms with path inbox gives sms.
		String table = uri.getAuthority().contains(".") ? seg.get(0) : uri.getAuthority();
		// Mutable so that filter and lookup values can be appended after the caller's own, in the
		// order the ? marks are read.
		List<String> a = new ArrayList<>(args == null ? List.of() : Arrays.asList(args));
		if (seg.size() > 2 && seg.get(1).equals("filter")) {
			sel = (sel == null ? "" : sel + " AND ") + "display_name LIKE ?";
			a.add(seg.get(2));
		}
		// A phone_lookup path drops any given selection for an exact data1 match on the number in
		// the second segment.
		if (table.equals("phone_lookup")) {
			table = "data";
			sel = "data1 = ?";
			a.add(seg.get(1));
		}
		List<Map<String, Object>> rows = tables.getOrDefault(table, List.of());
		// With no projection, an empty table yields _id alone; a row lacking a projected column
		// gets null there.
		String[] cols = projection != null ? projection
				: rows.isEmpty() ? new String[] { "_id" } : rows.get(0).keySet().toArray(new String[0]);
		MatrixCursor c = new MatrixCursor(cols);
		for (Map<String, Object> row : rows)
			if (matches(row, sel, a)) {
				Object[] values = new Object[cols.length];
				for (int i = 0; i < cols.length; i++)
					values[i] = row.get(cols[i]);
				c.addRow(values);
			}
		return c;
	}

	/**
	 * Terms combine strictly left to right, without precedence: a = 1 OR b = 2 AND c = 3 means (a
	 * OR b) AND c. A null selection keeps every row.
	 */
	private static boolean matches(Map<String, Object> row, String sel, List<String> args) {
		if (sel == null)
			return true;
		Matcher m = Pattern.compile("(\\(?)(\\w+) (>=|!=|=|LIKE) ([^\\s)]+)(\\)?)\\s*(AND|OR)?").matcher(sel);
		boolean ok = true, and = true, outer = true, outerAnd = true;
		String dangling = null;
		for (int k = 0; m.find();) {
			// An open parenthesis saves the running result and connective; the closing one folds
			// the group back into them.
			if (!m.group(1).isEmpty()) { // one level of parentheses
				outer = ok;
				outerAnd = and;
				ok = and = true;
			}
			// Values are compared as text, so an absent column reads as null; each ? takes the
			// next argument.
			String v = String.valueOf(row.get(m.group(2))), x = m.group(4).equals("?") ? args.get(k++) : m.group(4);
			// LIKE ignores every % and tests for a case-insensitive substring; >= parses both
			// sides as doubles.
			boolean t = m.group(3).equals("LIKE") ? v.toLowerCase().contains(x.replace("%", "").toLowerCase())
					: m.group(3).equals(">=") ? Double.parseDouble(v) >= Double.parseDouble(x)
					: v.equals(x) == m.group(3).equals("=");
			ok = and ? ok && t : ok || t;
			if (!m.group(5).isEmpty())
				ok = outerAnd ? outer && ok : outer || ok;
			and = !"OR".equals(dangling = m.group(6));
		}
		if (dangling != null) // as SQLite refuses a selection that ends in AND or OR
			throw new IllegalArgumentException("syntax error in " + sel);
		return ok;
	}

	public boolean onCreate() { return true; }
	public String getType(Uri uri) { return null; }
	public Uri insert(Uri uri, ContentValues values) { return null; }
	public int delete(Uri uri, String s, String[] a) { return 0; }
	public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}

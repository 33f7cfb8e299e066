// A stand-in for the app's backend web service, which can't be had here: runs its procedures.
// Most are plain parameterised SQL from procedures.sql; the few that need logic are written out below.
package com.pelvevo.service;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Procedures {
    /** Parameter names whose values are dates: stored as yyyy-MM-dd whatever form they come in. */
    static final Set<String> DATE_NAMES = Set.of("Date", "TourDate", "FromDate", "ReturnDate", "DateOfAdmit",
            "BirthDate", "MedicalDate", "CHospitalOpenDate", "TodayDate");

    /** The columns storeA_UpdateDoctor changes when their names are sent (callers send different sets). */
    private static final List<String> DOCTOR_FIELDS = Arrays.asList("Suffix", "FirstName", "LastName", "SurName",
            "Gender", "SplId", "QuaId", "Address", "CityId", "AreaId", "MobileNo", "Pincode", "EmailId", "RegNo",
            "BirthDate", "MedicalDate", "CHospitalName", "CHospitalNo", "CHospitalAddress", "CHospitalOpenDate",
            "Ethical", "ImagePath", "CategoryId", "RefPotential", "RefIntitution", "RefReason", "BusinessName",
            "Remarks");

    /** The 17 "$"-joined lists of storeA_SaveDailyAllCall, each "X_L" giving the call's value X. */
    private static final List<String> CALL_FIELDS = Arrays.asList("UID", "RootId", "AreaId", "WorkWithId",
            "TravelType", "Station", "Remark", "NightStation", "DocId", "TodayDate", "IsMissed", "Place", "Time",
            "Latitude", "Longitude", "RemarkRef", "Discussion");

    /** Thrown for a request the service refuses; its message is the answer. */
    static final class Refused extends Exception {
        Refused(String answer) {
            super(answer);
        }
    }

    /** One entry of procedures.sql. */
    private static final class Proc {
        final String sql;          // with ? for each :Name
        final List<String> names;  // the :Name of each ?, in order
        final String none;         // query: the answer when no row, or null
        final String done;         // change: the answer when a row changed, or null for a query

        Proc(String text, String none, String done) {
            this.none = none;
            this.done = done;
            this.names = new ArrayList<>();
            this.sql = toJdbc(text, names);
        }
    }

    private final Connection db;
    private final Map<String, Proc> procs = new HashMap<>();

    Procedures(Connection db, String procText) {
        this.db = db;
        String name = null;
        String options = "";
        StringBuilder body = new StringBuilder();
        for (String line : (procText + "\n@").split("\n")) {
            String t = line.trim();
            if (t.startsWith("--")) {
                continue;
            }
            if (t.startsWith("@")) {
                if (name != null) {
                    String none = null, done = null;
                    if (options.startsWith("none=")) {
                        none = options.substring(5).trim();
                    } else if (options.startsWith("done=")) {
                        done = options.substring(5).trim();
                    } else if (!options.isEmpty()) {
                        throw new IllegalArgumentException("procedures.sql: bad options for " + name + ": " + options);
                    }
                    if (procs.put(name, new Proc(body.toString(), none, done)) != null) {
                        throw new IllegalArgumentException("procedures.sql: " + name + " twice");
                    }
                }
                String[] head = t.substring(1).trim().split("\\s+", 2);
                name = head[0];
                options = head.length > 1 ? head[1].trim() : "";
                body.setLength(0);
            } else if (name != null) {
                body.append(line).append('\n');
            }
        }
    }

    /** The answer text for procedure name called with Para's values. */
    synchronized String call(String name, Map<String, String> para) {
        try {
            db.setAutoCommit(false);
            try {
                String answer = dispatch(name, para);
                db.commit();
                return answer;
            } catch (Exception e) {
                db.rollback();
                throw e;
            } finally {
                db.setAutoCommit(true);
            }
        } catch (Refused r) {
            return r.getMessage();
        } catch (Exception e) {
            System.err.println("[service] " + name + " " + para + " failed: " + e);
            return "error: the request could not be done";
        }
    }

    private String dispatch(String name, Map<String, String> para) throws Exception {
        switch (name) {
            case "storeA_SaveDailyAllCall":
                return saveDailyAllCall(para);
            case "storeA_SaveDoctor":
                return saveDoctor(para, false);
            case "storeA_UpdateDoctor":
                return saveDoctor(para, true);
            case "storeA_SaveTour":
                return saveTour(para);
            default:
                Proc p = name.startsWith("_") ? null : procs.get(name);
                if (p == null) {
                    throw new Refused("error: unknown procedure " + name);
                }
                if (p.done == null) {
                    List<Map<String, String>> rows = query(p, para);
                    return rows.isEmpty() && p.none != null ? p.none : Json.ecount(rows);
                }
                if (change(p, para) == 0) {
                    throw new Refused("error: nothing was changed");
                }
                return p.done;
        }
    }

    // ----- the procedures that need logic -----

    /**
     * Calls uploaded from the phone: each of the 17 "X_L" values holds one value per call, joined with "$".
     * Stores them under one new upload and answers its id as {"ECOUNT":[{"Result":"TID:<id>"}]}.
     */
    private String saveDailyAllCall(Map<String, String> para) throws Exception {
        Map<String, String[]> lists = new HashMap<>();
        int count = -1;
        for (String f : CALL_FIELDS) {
            String joined = para.get(f + "_L");
            String[] values = joined == null ? new String[0] : joined.split("\\$", -1);
            if (count >= 0 && values.length != count) {
                throw new Refused("error: the lists hold different numbers of calls");
            }
            count = values.length;
            lists.put(f, values);
        }
        if (count <= 0) {
            throw new Refused("error: no calls were sent");
        }
        long transId = insert(procs.get("_newCallUpload"), Map.of());
        for (int n = 0; n < count; n++) {
            Map<String, String> call = new HashMap<>();
            for (String f : CALL_FIELDS) {
                call.put(f, lists.get(f)[n]);
            }
            if (isBlank(call.get("UID")) || isBlank(call.get("TodayDate"))) {
                throw new Refused("error: a call has no user or no date");
            }
            call.put("TransId", String.valueOf(transId));
            change(procs.get("_insertDailyCall"), call);
        }
        Map<String, String> row = new LinkedHashMap<>();
        row.put("Result", "TID:" + transId);
        return Json.ecount(List.of(row));
    }

    /**
     * storeA_SaveDoctor (DocId "0") and storeA_UpdateDoctor, Type "Doc" or "NonDoc". Another doctor of the same
     * Type with the same mobile number answers "Already Existing User"; otherwise {"ECOUNT":[{"DocId":"<id>"}]}.
     * An update changes only the fields that were sent.
     */
    private String saveDoctor(Map<String, String> para, boolean update) throws Exception {
        String type = para.get("Type");
        if (!"Doc".equals(type) && !"NonDoc".equals(type)) {
            throw new Refused("error: Type must be Doc or NonDoc");
        }
        if (value("MobileNo", para.get("MobileNo")) != null
                && firstNumber(query(procs.get("_doctorMobileTaken"), para)) > 0) {
            throw new Refused("Already Existing User");
        }
        long docId;
        if (!update) {
            docId = insert(procs.get("_insertDoctor"), para);
        } else {
            StringBuilder sql = new StringBuilder("UPDATE Doctor SET DocId = DocId");
            List<String> names = new ArrayList<>();
            for (String f : DOCTOR_FIELDS) {
                if (para.containsKey(f)) {
                    sql.append(", ").append(f).append(" = ?");
                    names.add(f);
                }
            }
            sql.append(" WHERE DocId = ? AND Type = ?");
            names.add("DocId");
            names.add("Type");
            try (PreparedStatement ps = db.prepareStatement(sql.toString())) {
                bind(ps, names, para);
                if (ps.executeUpdate() == 0) {
                    throw new Refused("error: no such doctor");
                }
            }
            docId = Long.parseLong(para.get("DocId").trim());
        }
        Map<String, String> row = new LinkedHashMap<>();
        row.put("DocId", String.valueOf(docId));
        return Json.ecount(List.of(row));
    }

    /**
     * A day of the tour plan: TourId "0" (or not sent) adds it, another TourId changes that day while it is not
     * approved. One day per user and date when a TourId is sent (the monthly plan); the tour calendar sends none and may
     * add several tours to a day. Answers "success".
     */
    private String saveTour(Map<String, String> para) throws Exception {
        if (value("TourDate", para.get("TourDate")) == null) {
            throw new Refused("error: no tour date");
        }
        if (firstNumber(query(procs.get("_tourDateTaken"), para)) > 0) {
            throw new Refused("error: a tour is already planned for that day");
        }
        String tourId = value("TourId", para.get("TourId"));
        if (tourId == null || tourId.trim().equals("0")) {
            insert(procs.get("_insertTour"), para);
        } else if (change(procs.get("_updateTour"), para) == 0) {
            throw new Refused("error: that tour can't be changed");
        }
        return "success";
    }

    // ----- running SQL -----

    private List<Map<String, String>> query(Proc p, Map<String, String> para) throws SQLException {
        List<Map<String, String>> rows = new ArrayList<>();
        try (PreparedStatement ps = db.prepareStatement(p.sql)) {
            bind(ps, p.names, para);
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    Map<String, String> row = new LinkedHashMap<>();
                    for (int c = 1; c <= md.getColumnCount(); c++) {
                        row.put(md.getColumnLabel(c), text(rs.getObject(c)));
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    private int change(Proc p, Map<String, String> para) throws SQLException {
        try (PreparedStatement ps = db.prepareStatement(p.sql)) {
            bind(ps, p.names, para);
            return ps.executeUpdate();
        }
    }

    /** Runs an INSERT and answers the new row's id. */
    private long insert(Proc p, Map<String, String> para) throws Exception {
        try (PreparedStatement ps = db.prepareStatement(p.sql, Statement.RETURN_GENERATED_KEYS)) {
            bind(ps, p.names, para);
            if (ps.executeUpdate() == 0) {
                throw new Refused("error: nothing was saved");
            }
            try (ResultSet keys = ps.getGeneratedKeys()) {
                keys.next();
                return keys.getLong(1);
            }
        }
    }

    private static void bind(PreparedStatement ps, List<String> names, Map<String, String> para) throws SQLException {
        for (int k = 0; k < names.size(); k++) {
            String v = value(names.get(k), para.get(names.get(k)));
            if (v == null) {
                ps.setNull(k + 1, Types.VARCHAR);
            } else {
                ps.setString(k + 1, v);
            }
        }
    }

    /** A sent value as bound to SQL: null when missing, "" or "null"; dates made yyyy-MM-dd. */
    static String value(String name, String raw) {
        if (raw == null || raw.trim().isEmpty() || raw.trim().equals("null")) {
            return null;
        }
        return DATE_NAMES.contains(name) ? normaliseDate(raw) : raw;
    }

    /**
     * yyyy-M-d, d-M-yyyy (also with '/', and with a time part after 'T' or ' ') to yyyy-MM-dd. Text that
     * is not such a date is left as it is (the database then refuses it).
     */
    static String normaliseDate(String raw) {
        String t = raw.trim();
        int cut = t.indexOf('T') > 0 ? t.indexOf('T') : t.indexOf(' ');
        if (cut > 0) {
            t = t.substring(0, cut);
        }
        String[] p = t.split("[-/]");
        if (p.length == 3) {
            try {
                int a = Integer.parseInt(p[0]), b = Integer.parseInt(p[1]), c = Integer.parseInt(p[2]);
                if (p[0].length() == 4) {
                    return LocalDate.of(a, b, c).toString();
                }
                if (p[2].length() == 4) {
                    return LocalDate.of(c, b, a).toString();
                }
            } catch (RuntimeException e) {
                // not a date
            }
        }
        return raw;
    }

    /** Every answer value is text: "" for NULL, "true"/"false", 12.5 not 12.50, dates yyyy-MM-dd. */
    private static String text(Object v) {
        if (v == null) {
            return "";
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? "true" : "false";
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).stripTrailingZeros().toPlainString();
        }
        return v.toString();
    }

    private static long firstNumber(List<Map<String, String>> rows) {
        return rows.isEmpty() ? 0 : Long.parseLong(rows.get(0).values().iterator().next());
    }

    private static boolean isBlank(String v) {
        return value("", v) == null;
    }

    /** Turns each :Name (outside quotes) into ?, noting the names in order. */
    private static String toJdbc(String text, List<String> names) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '\'' || c == '"') {
                int end = text.indexOf(c, i + 1);
                end = end < 0 ? text.length() : end + 1;
                out.append(text, i, end);
                i = end;
            } else if (c == ':' && i + 1 < text.length() && Character.isLetter(text.charAt(i + 1))) {
                int end = i + 1;
                while (end < text.length() && (Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_')) {
                    end++;
                }
                names.add(text.substring(i + 1, end));
                out.append('?');
                i = end;
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString().trim();
    }
}

/* Stand-in for the store's server: the endpoints of one part of the app (see StubServer).
 * This part: a customer's follow-up jobs. Service records (T2BaseLinkGet, T2BaseLinkB, T2BaseLinkE, the LinkDisLst
 * and Linkdis pages) and their photos (/WeVgserver/ImgUpload.ashx), plans (T2BasePlanGet, T2BasePlan), intentions
 * (T2BaseAddGet, T2BaseAdd), tasks (T2BaseworkGet, T2Basework), family members (T2BaseHomeGet, T2basehome),
 * referrals (T2baseintroGet, T2baseintro, T2baserela) and SMS notices (T2BaseSms).
 * The pick lists are rows of cus_item (kinds 20 to 24); a screen sends a list position, 0 being its added "无". */
package stub;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.Base64;
import java.util.List;

import static stub.StubServer.list;
import static stub.StubServer.reply;
import static stub.T2FileApi.col;
import static stub.T2FileApi.esc;
import static stub.T2FileApi.items;

class T2LinkApi {
    static final int LINK_TYPE = 20, LINK_CAPTION = 21, PLAN_TYPE = 22, ADD_TYPE = 23, RELATION = 24;

    static void register(StubServer s) {
        // service records: [0 the record types, [4 the captions of its three extra fields
        s.on("T2BaseLinkGet", r -> "{[0," + String.join(",", items(r, LINK_TYPE)) + "];[4,"
                + String.join(",", items(r, LINK_CAPTION)) + "]}");
        // saves a new record (FID 0) or the one just saved; replies its id, which T2baselink keeps in SEL
        s.on("T2BaseLinkB", r -> {
            int fid = num(r.p("FID"));
            Date day = date(r.p("FDAT"));
            if (day == null || r.p("FMS").isEmpty() || customer(r, r.p("KID")) == null) return reply("");
            Object[] v = {day, item(r, LINK_TYPE, r.p("FTYP")), r.p("FMS"), r.p("FUSE"), r.p("FCPRO"), r.p("KHPJ")};
            if (fid > 0) {
                int n = r.exec("UPDATE link SET ldate=?, ltype=?, memo=?, fuse=?, fcpro=?, khpj=? WHERE id=? AND dcode=? AND khbh=?",
                        v[0], v[1], v[2], v[3], v[4], v[5], fid, r.dcode(), r.p("KID"));
                return reply(n == 1 ? "" + fid : "");
            }
            return reply(r.value("SELECT id FROM FINAL TABLE (INSERT INTO link(dcode, khbh, uid, ldate, ltype, memo, fuse,"
                    + " fcpro, khpj, altm, rid, pid) VALUES(?,?,?,?,?,?,?,?,?,?,?,?))", r.dcode(), r.p("KID"), r.uid(),
                    v[0], v[1], v[2], v[3], v[4], v[5], r.p("ALTM"), num(r.p("RID")), num(r.p("AID"))));
        });
        s.on("T2BaseLinkE", r -> reply(r.exec("UPDATE link SET memo=?, fuse=?, fcpro=? WHERE id=? AND dcode=? AND khbh=?",
                r.p("FMS"), r.p("FUSE"), r.p("FCPRO"), num(r.p("FID")), r.dcode(), r.p("KID")) == 1 ? r.p("FID") : ""));
        s.on("LinkDisLst", r -> {
            String[] c = customer(r, r.p("KHBH"));
            return page(c == null ? "" : c[0] + "(" + r.p("KHBH") + ")的服务记录", links(r, "l.khbh=?", r.p("KHBH")));
        });
        s.on("Linkdis", r -> page("服务记录", links(r, "l.id=?", num(r.p("FID")))));
        // T2photoadd posts img=<Base64 JPEG> for the record FID of customer KHBH; no session is sent
        s.page("/WeVgserver/ImgUpload.ashx", r -> {
            String img = r.p("img").replaceAll("\\s", "");
            String dcode = r.value("SELECT dcode FROM link WHERE id=? AND khbh=?", num(r.p("FID")), r.p("KHBH"));
            if (dcode.isEmpty() || img.isEmpty()) return "FAIL";
            try {
                Base64.getDecoder().decode(img);
            } catch (IllegalArgumentException notBase64) {
                return "FAIL";
            }
            r.exec("INSERT INTO photo(dcode, khbh, fid, name, data) VALUES(?,?,?,?,?)", dcode, r.p("KHBH"), num(r.p("FID")),
                    "link" + r.p("FID") + "_" + System.currentTimeMillis() + ".jpg", img);
            return "OK";
        });

        s.on("T2BasePlanGet", r -> reply(String.join(",", items(r, PLAN_TYPE))));
        s.on("T2BasePlan", r -> {
            Date day = date(r.p("PDAT"));
            if (day == null || r.p("PAID").isEmpty() || customer(r, r.p("KID")) == null) return reply("9");
            r.exec("INSERT INTO plan(dcode, khbh, uid, pdate, ptype, goal, memo) VALUES(?,?,?,?,?,?,?)", r.dcode(), r.p("KID"),
                    r.uid(), day, item(r, PLAN_TYPE, r.p("PTYP")), r.p("PAID"), r.p("PMS"));
            return reply("2");
        });

        // intentions: [0 types, [1 the running events as hdbh_name (T2baseadd takes the part before "_"), [2 the staff
        s.on("T2BaseAddGet", r -> {
            List<String> events = col(r.rows("SELECT hdbh || '_' || name FROM activity WHERE dcode=? AND (end_date IS NULL"
                    + " OR end_date>=CURRENT_DATE) ORDER BY start_date DESC", r.dcode()));
            events.add(0, "0_无");
            return "{[0," + String.join(",", items(r, ADD_TYPE)) + "];[1," + String.join(",", events) + "];[2," + staff(r) + "]}";
        });
        s.on("T2BaseAdd", r -> {
            Date day = date(r.p("ADAT"));
            if (day == null || customer(r, r.p("PKHBH")) == null || !isStaff(r, r.p("KID"))) return reply("9");
            r.exec("INSERT INTO intention(dcode, khbh, uid, adate, atype, memo, hdbh) VALUES(?,?,?,?,?,?,?)", r.dcode(),
                    r.p("PKHBH"), r.p("KID"), day, item(r, ADD_TYPE, r.p("ATYP")), r.p("AMS"),
                    r.p("HID").equals("0") ? "" : r.p("HID"));
            return reply("2");
        });

        // tasks: the staff as name_uid, the caller first; MSG=1 puts the task among the staff member's messages (a 任务
        // row, which the message poll pops up), SMS=1 records a 短信 to them there too
        s.on("T2BaseworkGet", r -> reply(staff(r)));
        s.on("T2Basework", r -> {
            String[] c = customer(r, r.p("KID"));
            if (c == null || r.p("CITM").isEmpty() || !isStaff(r, r.p("CPLY"))) return reply("9");
            String id = r.value("SELECT id FROM FINAL TABLE (INSERT INTO task(dcode, khbh, from_uid, to_uid, memo)"
                    + " VALUES(?,?,?,?,?))", r.dcode(), r.p("KID"), r.uid(), r.p("CPLY"), r.p("CITM"));
            for (String[] m : new String[][]{{"MSG", "任务"}, {"SMS", "短信"}})
                if (r.p(m[0]).equals("1")) r.exec("INSERT INTO message(dcode, uid, mtype, title, rid) VALUES(?,?,?,?,?)",
                        r.dcode(), r.p("CPLY"), m[1], c[0] + "(" + r.p("KID") + ")：" + r.p("CITM"), num(id));
            return reply("2");
        });

        // family: the relations joined by "$", then name$phone$mobile$address of the customer ("无" when empty)
        s.on("T2BaseHomeGet", r -> {
            String[] c = customer(r, r.p("KHBH"));
            return c == null ? reply("") : reply(String.join("$", items(r, RELATION)) + ";" + c[0] + "$" + c[1] + "$"
                    + or无(c[2]) + "$" + or无(c[3]));
        });
        // a family member (HRCON 1) or relative (0) becomes a customer of the caller related to PBH
        s.on("T2basehome", r -> {
            if (customer(r, r.p("PBH")) == null || r.p("PNAM").isEmpty()) return reply("9");
            String khbh = String.format("KH%08d", num(r.value("SELECT MAX(CAST(SUBSTRING(khbh, 3) AS INT)) FROM customer"
                    + " WHERE REGEXP_LIKE(khbh, '^KH[0-9]+$')")) + 1);
            r.exec("INSERT INTO customer(khbh, dcode, name, sex, byear, idcard, birthday, lunar, phone, mobile, relate,"
                    + " relation, cardno, address, household, owner) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", khbh, r.dcode(),
                    r.p("PNAM"), r.p("PSEX").equals("1") ? "女" : "男", r.p("PYEAR"), r.p("PIDC"), date(r.p("PBIRTH")),
                    r.p("PYL"), r.p("PPHO"), r.p("PMOB"), r.p("PBH"), item(r, RELATION, r.p("PRELA")), r.p("PCARD"),
                    r.p("PADDR"), r.p("HRCON").equals("1"), r.uid());
            return reply("2");
        });

        // referrals: find customers by every given criterion, as name_khbh
        s.on("T2baseintroGet", r -> {
            String nam = r.p("NAM"), cad = r.p("CAD"), pho = r.p("PHO"), key = r.p("EKEY");
            return (nam + cad + pho + key).isEmpty() ? reply("") : list(r.rows("SELECT name || '_' || khbh FROM customer"
                    + " WHERE dcode=? AND (?='' OR name LIKE ?) AND (?='' OR idcard=?) AND (?='' OR phone=? OR mobile=?)"
                    + " AND (?='' OR khbh=?) ORDER BY khbh", r.dcode(), nam, "%" + nam + "%", cad, cad, pho, pho, pho, key, key));
        });
        s.on("T2baseintro", r -> reply(pair(r) && r.exec("UPDATE customer SET referrer=? WHERE khbh=? AND dcode=?",
                r.p("KHBH"), r.p("PKHBH"), r.dcode()) == 1 ? "2" : "9"));
        s.on("T2baserela", r -> reply(pair(r) && r.exec("UPDATE customer SET relate=?, relation=? WHERE khbh=? AND dcode=?",
                r.p("PKHBH"), item(r, RELATION, r.p("RRELA")), r.p("KHBH"), r.dcode()) == 1 ? "2" : "9"));

        // SMS notice: PDAT is the date, with $H:M:S after it when timed (TSET 1); untimed it goes now
        s.on("T2BaseSms", r -> {
            String[] at = r.p("PDAT").split("\\$");
            Date day = date(at[0]);
            boolean timed = r.p("TSET").equals("1");
            if (customer(r, r.p("KID")) == null || r.p("PMS").isEmpty() || day == null || timed && at.length < 2) return reply("9");
            String[] hm = timed ? at[1].split(":") : new String[0];
            Timestamp send = timed ? Timestamp.valueOf(day.toLocalDate().atStartOfDay().plusHours(num(hm[0]))
                    .plusMinutes(num(hm[1]))) : new Timestamp(System.currentTimeMillis());
            String[] targets = {"无", "负责人", "地区"};
            r.exec("INSERT INTO sms(dcode, khbh, uid, target, memo, timed, send_at) VALUES(?,?,?,?,?,?,?)", r.dcode(),
                    r.p("KID"), r.uid(), targets[Math.min(num(r.p("PTYP")), 2)], r.p("PMS"), timed, send);
            return reply("2");
        });
    }

    /** The name at a list position the screen sent; "无" for 0 (the screens' first entry) or a position not in the list. */
    static String item(StubServer.Req r, int kind, String pos) throws Exception {
        List<String> all = items(r, kind);
        int i = num(pos);
        return i >= 1 && i <= all.size() ? all.get(i - 1) : "无";
    }

    /** name, phone, mobile, address of a customer of the caller's store, or null. */
    static String[] customer(StubServer.Req r, String khbh) throws Exception {
        return r.one("SELECT name, phone, mobile, address FROM customer WHERE khbh=? AND dcode=?", khbh, r.dcode());
    }

    /** PKHBH and KHBH: two different customers of the store. */
    static boolean pair(StubServer.Req r) throws Exception {
        return !r.p("KHBH").equals(r.p("PKHBH")) && customer(r, r.p("KHBH")) != null && customer(r, r.p("PKHBH")) != null;
    }

    static boolean isStaff(StubServer.Req r, String uid) throws Exception {
        return r.one("SELECT uid FROM staff WHERE dcode=? AND uid=?", r.dcode(), uid) != null;
    }

    /** The store's staff as name_uid, joined by ",", the caller first. */
    static String staff(StubServer.Req r) throws Exception {
        return String.join(",", col(r.rows("SELECT name || '_' || uid FROM staff WHERE dcode=? ORDER BY uid<>?, uid", r.dcode(), r.uid())));
    }

    /** The service records matching a condition, as an HTML table. */
    static String links(StubServer.Req r, String where, Object arg) throws Exception {
        List<String> cap = items(r, LINK_CAPTION);
        while (cap.size() < 3) cap.add("");
        StringBuilder t = new StringBuilder("<table border=1 cellspacing=0 cellpadding=3><tr><th>日期</th><th>类型</th><th>内容</th><th>"
                + String.join("</th><th>", cap.subList(0, 3)) + "</th><th>员工</th><th>照片</th></tr>");
        List<String[]> rows = r.rows("SELECT l.ldate, l.ltype, l.memo, l.fuse, l.fcpro, l.khpj, s.name,"
                + " (SELECT COUNT(*) FROM photo p WHERE p.fid=l.id) FROM link l LEFT JOIN staff s ON s.dcode=l.dcode AND s.uid=l.uid"
                + " WHERE l.dcode=? AND " + where + " ORDER BY l.ldate DESC, l.id DESC", r.dcode(), arg);
        for (String[] row : rows) {
            t.append("<tr>");
            for (String f : row) t.append("<td>").append(esc(f)).append("</td>");
            t.append("</tr>");
        }
        return rows.isEmpty() ? "<p>无记录</p>" : t.append("</table>").toString();
    }

    static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>"
                + body + "</body></html>";
    }

    static String or无(String s) { return s.isEmpty() ? "无" : s; }

    static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A date as the screens write it (yyyy-M-d), or null. */
    static Date date(String s) {
        try {
            return Date.valueOf(LocalDate.parse(s.trim(), java.time.format.DateTimeFormatter.ofPattern("yyyy-M-d")));
        } catch (RuntimeException e) {
            return null;
        }
    }
}

/* Stand-in for the store's server: the endpoints of one part of the app (see StubServer).
 * This part is the events tab (T3): the event list and page, editing an event, participants registered by card,
 * the event's customers and their states, gifts and gift records, the QR page, scan devices and scans. */
package stub;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

class T3Api {
    /** Participation classes, in the order T3actcus saves them (the query lists put 全部 first). */
    static final String[] CLASSES = {"意向参与", "实际参与", "实际购买", "购买退货"};
    /** T3actzpro's 连续N天参与 choices, from position 1. */
    static final int[] DAYS = {2, 3, 4, 5, 6, 7, 14, 21, 28};
    static final String[] GIFT_DAYS = {"全部", "本日", "昨日", "本周", "上周", "本月", "上月"};
    static final String[] SCAN_DAYS = {"今天", "昨天", "本周", "上周", "本月", "上月"};

    static void register(StubServer s) {
        s.on("T3List", T3Api::list);
        s.on("T3ActDis", T3Api::dis);
        s.on("T3ActGet", r -> {
            String[] a = r.one("SELECT name, start_date, end_date, mode, state, memo FROM activity WHERE dcode=? AND hdbh=?", r.dcode(), r.p("HDBH"));
            return StubServer.reply(a == null ? "" : String.join(",", a));
        });
        s.on("T3ActEdit", T3Api::edit);
        s.on("T3ActCardChk", r -> ok(card(r, r.p("CID")) != null));
        s.on("T3ActCard", T3Api::cards);
        s.on("T3ActCusHD", r -> StubServer.list(r.rows("SELECT name || '_' || hdbh FROM activity WHERE dcode=? AND hdbh<>? AND state<>'已结束' ORDER BY start_date DESC", r.dcode(), r.p("HDBH"))));
        s.on("T3ActCusGet", T3Api::customers);
        s.on("T3ActCus", r -> ok(may(r, 16) && posIn(r.p("HPG"), CLASSES.length)
                && eachId(r, "UPDATE act_cus SET state=?, handled=TRUE, memo=? WHERE id=? AND hdbh=?", CLASSES[Integer.parseInt(r.p("HPG"))], r.p("HMS")) > 0));
        s.on("T3ActCusSet", r -> ok(may(r, 16) && eachId(r, "UPDATE act_cus SET state='已登记', handled=FALSE, memo='' WHERE id=? AND hdbh=?") > 0));
        s.on("T3ActCusAct", T3Api::moveCustomers);
        s.on("T3ActQrcode", T3Api::qrcode);
        s.on("T3ActZpro", r -> StubServer.reply(join(r.rows("SELECT name FROM gift WHERE hdbh=? ORDER BY name", r.p("HDBH")))));
        s.on("T3ActSetZpro", T3Api::giveGifts);
        s.on("T3ActZPListGet", r -> giftList(r, ""));
        s.on("T3CusZPListGet", r -> giftList(r, r.p("KHBH")));
        s.on("T3ActZproDel", T3Api::deleteGifts);
        s.on("T3scanset", r -> StubServer.list(r.rows("SELECT d.devid, COALESCE(a.name, '无'), CASEWHEN(d.memo='', '无', d.memo) FROM scan_dev d"
                + " LEFT JOIN activity a ON a.hdbh=d.hdbh WHERE d.dcode=? ORDER BY d.devid", r.dcode())));
        s.on("T3ScanHD", r -> StubServer.list(r.rows("SELECT name || '_' || hdbh FROM activity WHERE dcode=? ORDER BY start_date DESC", r.dcode())));
        s.on("T3ScanDevid", r -> StubServer.list(r.rows("SELECT name || '_' || devid FROM scan_dev WHERE dcode=? ORDER BY devid", r.dcode())));
        s.on("T3scansetall", r -> ok(may(r, 29) && event(r, r.p("HDBH")) != null
                && r.exec("UPDATE scan_dev SET hdbh=? WHERE dcode=?", r.p("HDBH"), r.dcode()) > 0));
        s.on("T3scansetedt", r -> ok(may(r, 29) && event(r, r.p("HDBH")) != null
                && r.exec("UPDATE scan_dev SET hdbh=? WHERE dcode=? AND devid=?", r.p("HDBH"), r.dcode(), r.p("DID")) == 1));
        s.on("T3ActTime", T3Api::scanState);
        s.on("T3scanlist", T3Api::scans);
        s.on("T3scanlistdel", r -> ok(may(r, 31) && r.exec("DELETE FROM scan WHERE dcode=? AND sid=?", r.dcode(), r.p("SID")) == 1));
        s.on("T3scanlistudp", T3Api::moveScans);
        s.on("T3ScanZpro", r -> {
            Set<String> gifts = new LinkedHashSet<>();
            for (String sid : r.p("HLST").split("\\$"))
                for (String[] g : r.rows("SELECT g.name FROM gift g JOIN scan s ON s.hdbh=g.hdbh WHERE s.dcode=? AND s.sid=? ORDER BY g.name", r.dcode(), sid)) gifts.add(g[0]);
            return StubServer.reply(String.join(",", gifts));
        });
        s.on("T3scanlistzpro", T3Api::scanGifts);
    }

    // ---- the event list, page and editing

    /** UION: 0 全部, 1 本月, 2 上月, 3 下月 (events that overlap that month); UITW: 0 进行中, 1 准备中, 2 全部. */
    static String list(StubServer.Req r) throws Exception {
        Q q = new Q("SELECT hdbh, name, start_date, end_date, mode, state FROM activity WHERE dcode=?", r.dcode());
        int month = num(r.p("UION"));
        if (month >= 1 && month <= 3) {
            LocalDate from = LocalDate.now().withDayOfMonth(1).plusMonths(month == 1 ? 0 : month == 2 ? -1 : 1);
            q.and("start_date < ? AND end_date >= ?", from.plusMonths(1), from);
        }
        int state = num(r.p("UITW"));
        if (state == 0 || state == 1) q.and("state=?", state == 0 ? "进行中" : "准备中");
        return StubServer.list(q.rows(r, " ORDER BY start_date DESC, hdbh"));
    }

    static String dis(StubServer.Req r) throws Exception {
        String[] a = event(r, r.p("HDBH"));
        if (a == null) return page("活动明细", "没有这个活动");
        List<String> lines = new ArrayList<>(Arrays.asList("活动编号：" + a[0], "活动时间：" + a[2] + " 至 " + a[3],
                "活动类型：" + a[4], "活动状态：" + a[5], "活动描述：" + a[6],
                "参与顾客：" + r.value("SELECT COUNT(*) FROM act_cus WHERE hdbh=?", a[0]) + " 人"));
        for (String[] c : r.rows("SELECT state, COUNT(*) FROM act_cus WHERE hdbh=? GROUP BY state ORDER BY state", a[0]))
            lines.add("　" + c[0] + "：" + c[1] + " 人");
        lines.add("赠品发放：" + r.value("SELECT COALESCE(SUM(qty), 0) FROM gift_rec WHERE hdbh=?", a[0]) + " 件");
        lines.add("扫码次数：" + r.value("SELECT COUNT(*) FROM scan WHERE hdbh=?", a[0]));
        return page(a[1], lines.toArray(new String[0]));
    }

    /** T3ActEdit: HDBH, HNAM, HBEG and HEND (y-M-d), HMOD, HZT (state), HMS. The end may not come before the start. */
    static String edit(StubServer.Req r) throws Exception {
        if (!may(r, 15) || r.p("HNAM").isEmpty()) return ok(false);
        LocalDate beg, end;
        try {
            beg = LocalDate.parse(r.p("HBEG"), YMD);
            end = LocalDate.parse(r.p("HEND"), YMD);
        } catch (Exception bad) {
            return ok(false);
        }
        return ok(!end.isBefore(beg) && r.exec("UPDATE activity SET name=?, start_date=?, end_date=?, mode=?, state=?, memo=? WHERE dcode=? AND hdbh=?",
                r.p("HNAM"), beg, end, r.p("HMOD"), r.p("HZT"), r.p("HMS"), r.dcode(), r.p("HDBH")) == 1);
    }

    // ---- participants and the event's customers

    /** T3ActCard: HLST cards joined by $, registered to HDBH; HJF=1 gives each newly registered customer a point. */
    static String cards(StubServer.Req r) throws Exception {
        String hdbh = r.p("HDBH");
        if (!may(r, 17) || event(r, hdbh) == null) return ok(false);
        int known = 0;
        for (String cid : r.p("HLST").split("\\$")) {
            String khbh = card(r, cid);
            if (khbh == null) continue;
            known++;
            if (r.one("SELECT id FROM act_cus WHERE hdbh=? AND khbh=?", hdbh, khbh) != null) continue;
            r.exec("INSERT INTO act_cus(hdbh, khbh, card_no) VALUES(?,?,?)", hdbh, khbh, cid);
            if (r.p("HJF").equals("1")) r.exec("UPDATE customer SET points=points+1 WHERE khbh=?", khbh);
        }
        return ok(known > 0);
    }

    /** Rows KHBH$name$class$已处理|未处理$memo$phone (* for another staff member's customer)$record id.
     * HCL 0 全部, 1 已处理, 2 未处理; HPG 0 全部, else CLASSES[HPG-1]; DSEL 0 全部, else at least DAYS[DSEL-1] days in a row. */
    static String customers(StubServer.Req r) throws Exception {
        String hdbh = r.p("HDBH");
        Q q = new Q("SELECT a.khbh, c.name, a.state, CASEWHEN(a.handled, '已处理', '未处理'), CASEWHEN(a.memo='', '无', a.memo),"
                + " CASEWHEN(c.owner<>'' AND c.owner<>?, '*', c.mobile), a.id FROM act_cus a JOIN customer c ON c.khbh=a.khbh WHERE a.hdbh=?", r.uid(), hdbh);
        int cl = num(r.p("HCL")), pg = num(r.p("HPG")), ds = num(r.p("DSEL"));
        if (cl == 1 || cl == 2) q.and("a.handled=?", cl == 1);
        if (pg >= 1 && pg <= CLASSES.length) q.and("a.state=?", CLASSES[pg - 1]);
        List<String[]> rows = q.rows(r, " ORDER BY a.id");
        if (ds >= 1 && ds <= DAYS.length) rows.removeIf(row -> {
            try {
                return daysInARow(r, hdbh, row[0]) < DAYS[ds - 1];
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return StubServer.list(rows);
    }

    /** The longest run of consecutive days the customer took part: registered or scanned at the event. */
    static int daysInARow(StubServer.Req r, String hdbh, String khbh) throws Exception {
        TreeSet<LocalDate> days = new TreeSet<>();
        for (String[] d : r.rows("SELECT CAST(created AS DATE) FROM act_cus WHERE hdbh=? AND khbh=?"
                + " UNION SELECT CAST(stime AS DATE) FROM scan WHERE hdbh=? AND khbh=?", hdbh, khbh, hdbh, khbh)) days.add(LocalDate.parse(d[0]));
        int best = 0, run = 0;
        LocalDate last = null;
        for (LocalDate d : days) {
            run = last != null && last.plusDays(1).equals(d) ? run + 1 : 1;
            best = Math.max(best, run);
            last = d;
        }
        return best;
    }

    /** T3ActCusAct: the customers of the records HLST (of HDBH) also take part in event PHDBH. */
    static String moveCustomers(StubServer.Req r) throws Exception {
        String to = r.p("PHDBH");
        if (!may(r, 16) || event(r, to) == null) return ok(false);
        int n = 0;
        for (String id : r.p("HLST").split("\\$")) {
            String[] c = r.one("SELECT khbh, card_no FROM act_cus WHERE id=? AND hdbh=?", id, r.p("HDBH"));
            if (c == null) continue;
            n++;
            if (r.one("SELECT id FROM act_cus WHERE hdbh=? AND khbh=?", to, c[0]) == null)
                r.exec("INSERT INTO act_cus(hdbh, khbh, card_no) VALUES(?,?,?)", to, c[0], c[1]);
        }
        return ok(n > 0);
    }

    /** The page behind the event's QR code: what it is and the code a visitor's phone signs in with. */
    static String qrcode(StubServer.Req r) throws Exception {
        String[] a = event(r, r.p("HDBH"));
        if (a == null) return page("活动二维码", "没有这个活动");
        return page(a[1], "活动时间：" + a[2] + " 至 " + a[3], "活动状态：" + a[5],
                "签到码：" + r.dcode() + "-" + a[0], "已登记顾客：" + r.value("SELECT COUNT(*) FROM act_cus WHERE hdbh=?", a[0]) + " 人")
                .replace("</body>", T2FileApi.qr("HD$" + r.dcode() + "$" + a[0]) + "</body>");
    }

    // ---- gifts

    /** T3ActSetZpro: gift ZPRO (one of the event's), NUM of it, to each record in HLST. */
    static String giveGifts(StubServer.Req r) throws Exception {
        String hdbh = r.p("HDBH");
        int num = num(r.p("NUM"));
        if (!may(r, 16) || num <= 0 || r.one("SELECT name FROM gift WHERE hdbh=? AND name=?", hdbh, r.p("ZPRO")) == null) return ok(false);
        int n = 0;
        for (String id : r.p("HLST").split("\\$")) {
            String khbh = r.value("SELECT khbh FROM act_cus WHERE id=? AND hdbh=?", id, hdbh);
            if (!khbh.isEmpty()) n += r.exec("INSERT INTO gift_rec(dcode, hdbh, khbh, gift, qty, uid) VALUES(?,?,?,?,?,?)",
                    r.dcode(), hdbh, khbh, r.p("ZPRO"), num, r.uid());
        }
        return ok(n > 0);
    }

    /** Rows KHBH$name$date$gift$qty$document no. (无 until documented)$record id; ZPRO 无 means every gift. */
    static String giftList(StubServer.Req r, String khbh) throws Exception {
        Q q = new Q("SELECT g.khbh, c.name, FORMATDATETIME(g.gdate, 'yyyy-MM-dd'), g.gift, g.qty, g.djbh, g.id"
                + " FROM gift_rec g JOIN customer c ON c.khbh=g.khbh WHERE g.dcode=? AND g.hdbh=?", r.dcode(), r.p("HDBH"));
        if (!khbh.isEmpty()) q.and("g.khbh=?", khbh);
        if (!r.p("ZPRO").isEmpty() && !r.p("ZPRO").equals("无")) q.and("g.gift=?", r.p("ZPRO"));
        q.during("g.gdate", GIFT_DAYS, r.p("DSEL"));
        return StubServer.list(q.rows(r, " ORDER BY g.gdate DESC, g.id DESC"));
    }

    /** T3ActZproDel: HLST is id_gift joined by $; only records not yet documented go. */
    static String deleteGifts(StubServer.Req r) throws Exception {
        if (!may(r, 16)) return ok(false);
        int n = 0;
        for (String item : r.p("HLST").split("\\$")) {
            int cut = item.indexOf('_');
            if (cut > 0) n += r.exec("DELETE FROM gift_rec WHERE dcode=? AND hdbh=? AND id=? AND gift=? AND djbh='无'",
                    r.dcode(), r.p("HDBH"), item.substring(0, cut), item.substring(cut + 1));
        }
        return ok(n > 0);
    }

    // ---- scans

    /** Rows SID$KHBH$result$device$name$time$event name (无 when none)$type$gift.
     * DSEL indexes SCAN_DAYS; TSEL a type or 全部; HDBH, DEVID and UDEP (the owner's department code) "" for all. */
    static String scans(StubServer.Req r) throws Exception {
        Q q = new Q("SELECT s.sid, s.khbh, s.result, s.devid, c.name, FORMATDATETIME(s.stime, 'yyyy-MM-dd HH:mm'), COALESCE(a.name, '无'),"
                + " s.stype, s.zpro FROM scan s JOIN customer c ON c.khbh=s.khbh LEFT JOIN activity a ON a.hdbh=s.hdbh WHERE s.dcode=?", r.dcode());
        q.during("s.stime", SCAN_DAYS, r.p("DSEL"));
        if (!r.p("TSEL").isEmpty() && !r.p("TSEL").equals("全部")) q.and("s.stype=?", r.p("TSEL"));
        if (!r.p("HDBH").isEmpty()) q.and("s.hdbh=?", r.p("HDBH"));
        if (!r.p("DEVID").isEmpty()) q.and("s.devid=?", r.p("DEVID"));
        if (!r.p("UDEP").isEmpty()) q.and("c.owner IN (SELECT s.uid FROM staff s JOIN dept d ON d.dcode=s.dcode AND d.name=s.dept WHERE s.dcode=? AND d.code=?)",
                r.dcode(), r.p("UDEP"));
        return StubServer.list(q.rows(r, " ORDER BY s.stime DESC, s.sid DESC"));
    }

    /** The event's scan state: the devices bound to it and its scans day by day. */
    static String scanState(StubServer.Req r) throws Exception {
        String[] a = event(r, r.p("HDBH"));
        if (a == null) return page("扫描状态", "没有这个活动");
        List<String> lines = new ArrayList<>();
        List<String[]> devs = r.rows("SELECT name, devid FROM scan_dev WHERE dcode=? AND hdbh=? ORDER BY devid", r.dcode(), a[0]);
        lines.add("对应扫描设备：" + (devs.isEmpty() ? "无" : ""));
        for (String[] d : devs) lines.add("　" + d[0] + "（" + d[1] + "）");
        lines.add("扫码合计：" + r.value("SELECT COUNT(*) FROM scan WHERE hdbh=?", a[0]) + " 次，"
                + r.value("SELECT COUNT(DISTINCT khbh) FROM scan WHERE hdbh=?", a[0]) + " 人");
        for (String[] d : r.rows("SELECT CAST(stime AS DATE) d, COUNT(*), COUNT(DISTINCT khbh), SUM(CASEWHEN(zpro<>'无', 1, 0))"
                + " FROM scan WHERE hdbh=? GROUP BY d ORDER BY d DESC", a[0]))
            lines.add(d[0] + "：扫码 " + d[1] + " 次，" + d[2] + " 人，发放赠品 " + d[3] + " 次");
        return page(a[1] + " 扫描状态", lines.toArray(new String[0]));
    }

    static String moveScans(StubServer.Req r) throws Exception {
        if (!may(r, 32) || event(r, r.p("HDBH")) == null) return ok(false);
        int n = 0;
        for (String sid : r.p("HLST").split("\\$")) n += r.exec("UPDATE scan SET hdbh=? WHERE dcode=? AND sid=?", r.p("HDBH"), r.dcode(), sid);
        return ok(n > 0);
    }

    /** T3scanlistzpro: gift ZPRO for each scan in HLST whose event hands it out; each becomes a gift record. */
    static String scanGifts(StubServer.Req r) throws Exception {
        if (!may(r, 32)) return ok(false);
        int n = 0;
        for (String sid : r.p("HLST").split("\\$")) {
            String[] s = r.one("SELECT s.hdbh, s.khbh FROM scan s JOIN gift g ON g.hdbh=s.hdbh AND g.name=? WHERE s.dcode=? AND s.sid=?",
                    r.p("ZPRO"), r.dcode(), sid);
            if (s == null) continue;
            n += r.exec("UPDATE scan SET zpro=? WHERE sid=?", r.p("ZPRO"), sid);
            r.exec("INSERT INTO gift_rec(dcode, hdbh, khbh, gift, qty, uid) VALUES(?,?,?,?,1,?)", r.dcode(), s[0], s[1], r.p("ZPRO"), r.uid());
        }
        return ok(n > 0);
    }

    // ---- helpers

    static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("y-M-d");

    static String ok(boolean done) { return StubServer.reply(done ? "2" : "9"); }

    /** Whether the caller's permission string allows position i. */
    static boolean may(StubServer.Req r, int i) throws Exception {
        String con = r.con();
        return con.length() > i && con.charAt(i) == '1';
    }

    /** hdbh, name, start, end, mode, state, memo of one of the store's events, or null. */
    static String[] event(StubServer.Req r, String hdbh) throws Exception {
        return r.one("SELECT hdbh, name, start_date, end_date, mode, state, memo FROM activity WHERE dcode=? AND hdbh=?", r.dcode(), hdbh);
    }

    /** The customer a card of the store belongs to, or null. */
    static String card(StubServer.Req r, String cid) throws Exception {
        String[] c = r.one("SELECT khbh FROM card WHERE dcode=? AND card_no=? AND khbh<>''", r.dcode(), cid);
        return c == null ? null : c[0];
    }

    /** Runs sql (ending "WHERE id=? AND hdbh=?") for each record id in HLST; the rows changed. */
    static int eachId(StubServer.Req r, String sql, Object... first) throws Exception {
        int n = 0;
        for (String id : r.p("HLST").split("\\$")) {
            Object[] args = Arrays.copyOf(first, first.length + 2);
            args[first.length] = id.trim();
            args[first.length + 1] = r.p("HDBH");
            n += r.exec(sql, args);
        }
        return n;
    }

    static boolean posIn(String pos, int n) { int i = num(pos); return i >= 0 && i < n; }

    static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static String join(List<String[]> rows) {
        List<String> out = new ArrayList<>();
        for (String[] row : rows) out.add(row[0]);
        return String.join(",", out);
    }

    /** A plain page for the WebView screens. */
    static String page(String title, String... lines) {
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head><body><h3>")
                .append(esc(title)).append("</h3>");
        for (String line : lines) sb.append("<p>").append(esc(line)).append("</p>");
        return sb.append("</body></html>").toString();
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    /** A query with conditions added as the parameters ask. */
    static class Q {
        final StringBuilder sql;
        final List<Object> args = new ArrayList<>();

        Q(String select, Object... a) { sql = new StringBuilder(select); args.addAll(Arrays.asList(a)); }

        void and(String cond, Object... a) { sql.append(" AND ").append(cond); args.addAll(Arrays.asList(a)); }

        /** The period names[pos] (全部 or a bad position: no condition) on a date or time column. */
        void during(String col, String[] names, String pos) {
            int i = num(pos);
            if (i < 0 || i >= names.length) return;
            LocalDate t = LocalDate.now(), week = t.minusDays(t.getDayOfWeek().getValue() - 1), month = t.withDayOfMonth(1);
            switch (names[i]) {
                case "今天": case "本日": and(col + " >= ? AND " + col + " < ?", t, t.plusDays(1)); break;
                case "昨天": case "昨日": and(col + " >= ? AND " + col + " < ?", t.minusDays(1), t); break;
                case "本周": and(col + " >= ? AND " + col + " < ?", week, week.plusDays(7)); break;
                case "上周": and(col + " >= ? AND " + col + " < ?", week.minusDays(7), week); break;
                case "本月": and(col + " >= ? AND " + col + " < ?", month, month.plusMonths(1)); break;
                case "上月": and(col + " >= ? AND " + col + " < ?", month.minusMonths(1), month); break;
                default:
            }
        }

        List<String[]> rows(StubServer.Req r, String order) throws Exception { return r.rows(sql + order, args.toArray()); }
    }
}

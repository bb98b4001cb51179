/*
 * Stand-in for the store's server: the endpoints of the statistics tab (see StubServer). The department and staff
 * pickers (T1TolWorkGet), the work summary (T1TolWork), the work check list (T1TolCheck), the staff sign-in monitor
 * (T1TolSign), the pick lists (ProTolGet, GetTolGet, T6ActGet) and the report pages the WebView screens load (ProTol,
 * CusTol, ConsTol, RuleTol, LinkTol, GetTol, ActSignle, ActRep, ScanSign): HTML tables computed from the stored data
 * for the period, department, staff member, grouping and measure chosen.
 */
package stub;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;

class T6Api {
    /** The screens' period lists; UDAT is a position in one of them (T6totalchk and T6mon use P8, the rest P9). */
    static final String P9 = "今天,本周,上周,本月,上月,本季度,上季度,本年度,上年度";
    static final String P8 = "今天,昨日,本周,上周,本月,上月,本季度,上季度";
    /** The groupings (UITM) of the product and customer reports. */
    static final String[] ITEMS = "地区,负责人,客户类型,会员级别,月份,季度,年份".split(",");
    /** Order lines: 0 owner, 1 ctype, 2 vip, 3 date, 4 khbh, 5 order, 6 qty, 7 amount, 8 seller, 9 product type,
     *  10 product code, 11 product, 12 customer, 13 picked up, 14 owed on the order, 15 given free, 16 last picked up. */
    static final String LINES = "SELECT c.owner, c.ctype, c.vip, o.cdate, o.khbh, o.cid, l.qty, l.amount, o.uid, "
            + "COALESCE(p.ptype, ''), l.pid, l.name, c.name, l.got, o.total - o.paid, l.gift, "
            + "CASE WHEN l.got>0 THEN COALESCE(l.got_date, o.cdate) END FROM cons o "
            + "JOIN cons_line l ON l.cid=o.cid JOIN customer c ON c.khbh=o.khbh LEFT JOIN product p ON p.pid=l.pid "
            + "WHERE o.dcode=? AND NOT o.cancelled AND o.cdate BETWEEN ? AND ? ORDER BY o.cdate, o.cid, l.id";

    static void register(StubServer s) {
        // UCON=0: departments name_code; UCON=1: the staff of department USEL, name_uid
        s.on("T1TolWorkGet", r -> pick(r.p("UCON").equals("0")
                ? r.rows("SELECT name, code FROM dept WHERE dcode=? ORDER BY code", r.dcode())
                : r.rows("SELECT s.name, s.uid FROM staff s JOIN dept d ON d.dcode=s.dcode AND d.name=s.dept "
                        + "WHERE s.dcode=? AND d.code=? ORDER BY s.uid", r.dcode(), r.p("USEL"))));
        s.on("T1TolWork", T6Api::work);
        s.on("T1TolCheck", T6Api::check);
        s.on("T1TolSign", T6Api::sign);
        s.on("ProTolGet", r -> StubServer.reply(String.join(",", "全部", String.join(",", types(r)))));
        s.on("GetTolGet", r -> pick(r.rows("SELECT name, pid FROM product WHERE dcode=? AND (?='' OR ptype=?) ORDER BY pid",
                r.dcode(), r.p("STYPE"), r.p("STYPE"))));
        s.on("T6ActGet", r -> pick(r.rows("SELECT name, hdbh FROM activity WHERE dcode=? ORDER BY start_date DESC, hdbh", r.dcode())));
        s.on("ProTol", T6Api::proTol);
        s.on("CusTol", T6Api::cusTol);
        s.on("ConsTol", T6Api::consTol);
        s.on("RuleTol", T6Api::ruleTol);
        s.on("LinkTol", T6Api::linkTol);
        s.on("GetTol", T6Api::getTol);
        s.on("ActSignle", T6Api::actSignle);
        s.on("ActRep", T6Api::actRep);
        s.on("ScanSign", T6Api::scanSign);
    }

    // ---- the rules the figures rest on ----

    /** The first and last day of the period at position udat of the list (weeks start on Monday). */
    static LocalDate[] period(String list, String udat) {
        String[] names = list.split(",");
        String p = names[Math.min(Math.max(num(udat), 0), names.length - 1)];
        LocalDate d = LocalDate.now(), from;
        int back = p.startsWith("上") || p.equals("昨日") ? 1 : 0;
        if (p.endsWith("天") || p.endsWith("日")) return new LocalDate[]{d.minusDays(back), d.minusDays(back)};
        if (p.endsWith("周")) from = d.with(DayOfWeek.MONDAY).minusWeeks(back);
        else if (p.endsWith("月")) from = d.withDayOfMonth(1).minusMonths(back);
        else if (p.contains("季")) from = d.withDayOfMonth(1).withMonth((d.getMonthValue() - 1) / 3 * 3 + 1).minusMonths(3L * back);
        else from = d.withDayOfYear(1).minusYears(back);
        LocalDate to = p.endsWith("周") ? from.plusWeeks(1) : p.endsWith("月") ? from.plusMonths(1) : p.contains("季") ? from.plusMonths(3) : from.plusYears(1);
        return new LocalDate[]{from, to.minusDays(1)};
    }

    /** Who a report covers: staff member UPLY, else the staff of department UDEP, else everybody; names and departments. */
    static class Scope {
        final Map<String, String> name = new HashMap<>(), dept = new HashMap<>();
        final String deptName;
        Set<String> who;

        Scope(StubServer.Req r, String dep, String ply) throws Exception {
            deptName = r.value("SELECT name FROM dept WHERE dcode=? AND code=?", r.dcode(), dep);
            for (String[] s : r.rows("SELECT uid, name, dept FROM staff WHERE dcode=? ORDER BY uid", r.dcode())) {
                name.put(s[0], s[1]);
                dept.put(s[0], s[2]);
            }
            if (!ply.isEmpty() && !ply.equals("0")) who = Set.of(ply);
            else if (!deptName.isEmpty()) {
                who = new HashSet<>();
                dept.forEach((u, d) -> { if (d.equals(deptName)) who.add(u); });
            }
        }

        boolean in(String uid) { return who == null || who.contains(uid); }

        String name(String uid) { return uid.isEmpty() ? "公共" : name.getOrDefault(uid, uid); }

        String dept(String uid) { return uid.isEmpty() ? "公共" : dept.getOrDefault(uid, ""); }

        String label() { return deptName.isEmpty() ? "全部" : deptName; }
    }

    /** The group of a customer's fact under grouping itm (ITEMS): by its owner's department or its owner, the
     *  customer's type or member level, or the month, quarter or year of the fact's date. */
    static String key(Scope sc, int itm, String owner, String ctype, String vip, String date) {
        switch (itm) {
            case 0: return sc.dept(owner);
            case 1: return sc.name(owner);
            case 2: return ctype;
            case 3: return vip;
            case 4: return date.substring(0, 7);
            case 5: return date.substring(0, 4) + "年第" + (num(date.substring(5, 7)) + 2) / 3 + "季度";
            default: return date.substring(0, 4) + "年";
        }
    }

    /** Measures over facts: "Dn" counts the distinct non-empty values of column n, "Sn" sums column n. */
    static double[] measure(List<String[]> facts, String... ms) {
        double[] v = new double[ms.length];
        for (int m = 0; m < ms.length; m++) {
            int c = num(ms[m].substring(1));
            Set<String> seen = new HashSet<>();
            for (String[] f : facts) {
                if (ms[m].charAt(0) == 'S') v[m] += dec(f[c]);
                else if (!f[c].isEmpty()) seen.add(f[c]);
            }
            if (ms[m].charAt(0) == 'D') v[m] = seen.size();
        }
        return v;
    }

    /** The facts grouped by key (in key order), each group measured. */
    static Map<String, double[]> group(List<String[]> facts, Function<String[], String> key, String... ms) {
        Map<String, List<String[]>> by = new TreeMap<>();
        for (String[] f : facts) by.computeIfAbsent(key.apply(f), k -> new ArrayList<>()).add(f);
        Map<String, double[]> out = new LinkedHashMap<>();
        by.forEach((k, fs) -> out.put(k, measure(fs, ms)));
        return out;
    }

    /** A value as shown: amounts (a measure named ...金额) with two decimals, counts whole. */
    static String fmt(String measure, double v) {
        return measure.contains("金额") ? String.format("%.2f", v) : String.valueOf(Math.round(v));
    }

    /** A group's share of the total, in percent with one decimal. */
    static String share(double v, double total) {
        return String.format("%.1f%%", total == 0 ? 0 : v * 100 / total);
    }

    /** A grouped report page. UDIS dis picks the columns: 0 every measure, k (1..n) the k-th measure, n+k the k-th
     *  measure with its share of the total. The last row is the total over all facts. */
    static String report(String title, String sub, String keyHead, String[] names, Map<String, double[]> groups,
                         double[] total, int dis) {
        int n = names.length;
        if (dis < 0 || dis > 2 * n) dis = 0;
        List<Integer> cols = new ArrayList<>();
        if (dis == 0) for (int i = 0; i < n; i++) cols.add(i);
        else cols.add((dis - 1) % n);
        boolean withShare = dis > n;
        List<String> head = new ArrayList<>(List.of(keyHead));
        for (int c : cols) head.add(names[c]);
        if (withShare) head.add(names[cols.get(0)] + "占比");
        List<String[]> rows = new ArrayList<>();
        Map<String, double[]> all = new LinkedHashMap<>(groups);
        all.put("合计", total);
        all.forEach((k, v) -> {
            List<String> row = new ArrayList<>(List.of(k));
            for (int c : cols) row.add(fmt(names[c], v[c]));
            if (withShare) row.add(share(v[cols.get(0)], total[cols.get(0)]));
            rows.add(row.toArray(new String[0]));
        });
        return html(title, sub, head.toArray(new String[0]), rows);
    }

    static String html(String title, String sub, String[] head, List<String[]> rows) {
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(title)
                .append("</title><style>table{border-collapse:collapse;width:100%}th,td{border:1px solid #999;"
                        + "padding:4px;text-align:center}</style></head><body><h3>").append(title).append("</h3><p>")
                .append(esc(sub)).append("</p><table><tr>");
        for (String h : head) b.append("<th>").append(esc(h)).append("</th>");
        b.append("</tr>");
        for (String[] row : rows) {
            b.append("<tr>");
            for (String c : row) b.append("<td>").append(esc(c)).append("</td>");
            b.append("</tr>");
        }
        if (rows.isEmpty()) b.append("<tr><td colspan=\"").append(head.length).append("\">没有数据</td></tr>");
        return b.append("</table></body></html>").toString();
    }

    /** The filter line of a page: the period with its dates, then label/value pairs. */
    static String sub(LocalDate[] p, String... pairs) {
        StringBuilder b = new StringBuilder("统计日期：" + p[0] + " 至 " + p[1]);
        for (int i = 0; i + 1 < pairs.length; i += 2) b.append("　").append(pairs[i]).append("：").append(pairs[i + 1]);
        return b.toString();
    }

    // ---- native lists ----

    /** T1TolWork?UDAT&UDEP&UPLY: new customers, new members, buyers, sales, collected, services, served customers,
     *  plans, plans done; customers and members by their owner, the rest by the staff member who made the record. */
    static String work(StubServer.Req r) throws Exception {
        LocalDate[] p = period(P9, r.p("UDAT"));
        Scope sc = new Scope(r, r.p("UDEP"), r.p("UPLY"));
        String d = r.dcode();
        List<String[]> cus = r.rows("SELECT khbh, owner FROM customer WHERE dcode=? AND created BETWEEN ? AND ?", d, p[0], p[1]);
        List<String[]> cards = r.rows("SELECT c.khbh, c.owner FROM card k JOIN customer c ON c.khbh=k.khbh "
                + "WHERE k.dcode=? AND k.created BETWEEN ? AND ?", d, p[0], p[1]);
        List<String[]> cons = r.rows("SELECT khbh, uid, total FROM cons WHERE dcode=? AND NOT cancelled AND cdate BETWEEN ? AND ?", d, p[0], p[1]);
        List<String[]> pay = r.rows("SELECT y.cid, y.uid, y.amount FROM payment y JOIN cons o ON o.cid=y.cid "
                + "WHERE o.dcode=? AND NOT o.cancelled AND y.pdate BETWEEN ? AND ?", d, p[0], p[1]);
        List<String[]> links = r.rows("SELECT khbh, uid FROM link WHERE dcode=? AND ldate BETWEEN ? AND ?", d, p[0], p[1]);
        List<String[]> plans = r.rows("SELECT id, uid, CASE WHEN done THEN '1' ELSE '' END FROM plan WHERE dcode=? AND pdate BETWEEN ? AND ?", d, p[0], p[1]);
        for (List<String[]> l : List.of(cus, cards, cons, pay, links, plans)) l.removeIf(f -> !sc.in(f[1]));
        double[] c = measure(cons, "D0", "S2");
        List<String[]> done = new ArrayList<>(plans);
        done.removeIf(f -> f[2].isEmpty());
        return StubServer.reply(String.join(",", fmt("", measure(cus, "D0")[0]), fmt("", measure(cards, "D0")[0]),
                fmt("", c[0]), fmt("金额", c[1]), fmt("金额", measure(pay, "S2")[0]), String.valueOf(links.size()),
                fmt("", measure(links, "D0")[0]), String.valueOf(plans.size()), String.valueOf(done.size())));
    }

    /** T1TolCheck?UDAT&UDEP&UPLY&UITM&USEL&UPX: the records of kind USEL made in the period, as
     *  {[0:explanation];[1:KHBH$name$staff$date$type$col5$col6$id,...]}. UITM 0 filters by the customer's owner,
     *  otherwise by the staff member who made the record; UPX 1 sorts by staff member, else newest first. */
    static String check(StubServer.Req r) throws Exception {
        LocalDate[] p = period(P8, r.p("UDAT"));
        Scope sc = new Scope(r, r.p("UDEP"), r.p("UPLY"));
        int sel = Math.min(Math.max(num(r.p("USEL")), 0), 5);
        // each: khbh, name, owner, date, type, col5, col6, record id, maker
        String[] sql = {
            "SELECT c.khbh, c.name, c.owner, c.created, c.ctype, c.vip, (SELECT COUNT(*) FROM photo f WHERE f.khbh=c.khbh), "
                + "c.khbh, c.owner FROM customer c WHERE c.dcode=? AND c.created BETWEEN ? AND ?",
            "SELECT c.khbh, c.name, c.owner, o.cdate, (SELECT LISTAGG(l.name, '、') WITHIN GROUP (ORDER BY l.id) FROM cons_line l WHERE l.cid=o.cid), "
                + "(SELECT SUM(l.qty) FROM cons_line l WHERE l.cid=o.cid), o.total, o.cid, o.uid FROM cons o "
                + "JOIN customer c ON c.khbh=o.khbh WHERE o.dcode=? AND NOT o.cancelled AND o.cdate BETWEEN ? AND ?",
            "SELECT c.khbh, c.name, c.owner, k.ldate, k.ltype, k.uid, (SELECT COUNT(*) FROM photo f WHERE f.fid=k.id), "
                + "k.id, k.uid FROM link k JOIN customer c ON c.khbh=k.khbh WHERE k.dcode=? AND k.ldate BETWEEN ? AND ?",
            "SELECT c.khbh, c.name, c.owner, p.pdate, p.pclass, CASE WHEN p.done THEN '是' ELSE '否' END, p.ptype, p.id, "
                + "p.uid FROM plan p JOIN customer c ON c.khbh=p.khbh WHERE p.dcode=? AND p.pdate BETWEEN ? AND ?",
            "SELECT c.khbh, c.name, c.owner, i.adate, i.atype, CASE WHEN i.handled THEN '已处理' ELSE '未处理' END, "
                + "COALESCE((SELECT a.name FROM activity a WHERE a.hdbh=i.hdbh), '无'), i.id, i.uid FROM intention i "
                + "JOIN customer c ON c.khbh=i.khbh WHERE i.dcode=? AND i.adate BETWEEN ? AND ?",
            "SELECT c.khbh, c.name, c.owner, s.created, '共享', s.uid, c.vip, c.khbh, s.uid FROM share_cus s "
                + "JOIN customer c ON c.khbh=s.khbh WHERE c.dcode=? AND s.created BETWEEN ? AND ?"};
        boolean byOwner = r.p("UITM").equals("0");
        List<String[]> rows = new ArrayList<>();
        for (String[] f : r.rows(sql[sel], r.dcode(), p[0], p[1])) {
            String who = byOwner ? f[2] : f[8];
            if (!sc.in(who)) continue;
            String staff = sc.name(sel == 1 ? f[8] : f[2]);
            String col5 = sel == 2 || sel == 5 ? sc.name(f[5]) : f[5];
            rows.add(new String[]{f[0], f[1], staff, f[3], f[4], col5, f[6], f[7], who});
        }
        Comparator<String[]> newest = Comparator.comparing((String[] f) -> f[3]).reversed();
        rows.sort((r.p("UPX").equals("1") ? Comparator.comparing((String[] f) -> f[8]).thenComparing(newest) : newest)
                .thenComparing(f -> f[7]));
        List<String[]> out = new ArrayList<>();
        for (String[] f : rows) out.add(Arrays.copyOf(f, 8));
        String kind = "新增基本资料,新增购买记录,新增服务记录,服务计划,客户意向,资源分配转移".split(",")[sel];
        String text = P8.split(",")[Math.min(Math.max(num(r.p("UDAT")), 0), 7)] + "（" + p[0] + "至" + p[1] + "）" + kind
                + "共" + out.size() + "条";
        String list = StubServer.list(cells(out));
        return "{[0:" + text + "];[1:" + list.substring(2, list.length() - 2) + "]}";
    }

    /** T1TolSign?UDAT&UDEP&UPLY&USEL: USEL 0 one row per staff member, uid$name$plans$follow-ups$sign-ins in the period;
     *  USEL 1 each sign-in, id$name$time$place$customer visited$kind. */
    static String sign(StubServer.Req r) throws Exception {
        LocalDate[] p = period(P8, r.p("UDAT"));
        Scope sc = new Scope(r, r.p("UDEP"), r.p("UPLY"));
        List<String[]> out = new ArrayList<>();
        if (r.p("USEL").equals("1")) {
            for (String[] g : r.rows("SELECT g.id, g.uid, FORMATDATETIME(g.stime, 'yyyy-MM-dd HH:mm'), g.addr, "
                    + "COALESCE(c.name || ' ' || c.address, '无'), g.stype FROM sign_in g LEFT JOIN customer c ON c.khbh=g.khbh "
                    + "WHERE g.dcode=? AND CAST(g.stime AS DATE) BETWEEN ? AND ? ORDER BY g.stime, g.id", r.dcode(), p[0], p[1])) {
                if (!sc.in(g[1])) continue;
                g[1] = sc.name(g[1]);
                out.add(g);
            }
        } else {
            Map<String, String> plans = counts(r, "SELECT uid, COUNT(*) FROM plan WHERE dcode=? AND pdate BETWEEN ? AND ? GROUP BY uid", p);
            Map<String, String> links = counts(r, "SELECT uid, COUNT(*) FROM link WHERE dcode=? AND ldate BETWEEN ? AND ? GROUP BY uid", p);
            Map<String, String> signs = counts(r, "SELECT uid, COUNT(*) FROM sign_in WHERE dcode=? AND CAST(stime AS DATE) "
                    + "BETWEEN ? AND ? GROUP BY uid", p);
            for (String uid : new TreeMap<>(sc.name).keySet())
                if (sc.in(uid)) out.add(new String[]{uid, sc.name(uid), plans.getOrDefault(uid, "0"),
                        links.getOrDefault(uid, "0"), signs.getOrDefault(uid, "0")});
        }
        return StubServer.list(cells(out));
    }

    // ---- report pages ----

    /** ProTol?UDAT&UUNT(product type, 全部 for all)&UITM&UDIS: purchases of the type by grouping UITM. */
    static String proTol(StubServer.Req r) throws Exception {
        LocalDate[] p = period(P9, r.p("UDAT"));
        Scope sc = new Scope(r, "", "");
        String type = r.p("UUNT").equals("全部") ? "" : r.p("UUNT");
        int itm = Math.min(Math.max(num(r.p("UITM")), 0), 6);
        List<String[]> facts = r.rows(LINES, r.dcode(), p[0], p[1]);
        facts.removeIf(f -> !type.isEmpty() && !f[9].equals(type));
        String[] ms = {"D4", "D5", "S6", "S7"};
        return report("产品统计", sub(p, "产品类型", type.isEmpty() ? "全部" : type, "分组", ITEMS[itm]), ITEMS[itm],
                new String[]{"客户数量", "购买单数", "购买数量", "购买金额"},
                group(facts, f -> key(sc, itm, f[0], f[1], f[2], f[3]), ms), measure(facts, ms), num(r.p("UDIS")));
    }

    /** CusTol?UDAT&UUNT(department)&UITM&UDIS: the department's customers by grouping UITM: customers added, members
     *  added (cards issued) and purchases in the period. */
    static String cusTol(StubServer.Req r) throws Exception {
        LocalDate[] p = period(P9, r.p("UDAT"));
        Scope sc = new Scope(r, r.p("UUNT"), "");
        int itm = Math.min(Math.max(num(r.p("UITM")), 0), 6);
        // facts: owner, ctype, vip, date, new customer, new member, amount
        String d = r.dcode();
        List<String[]> facts = r.rows("SELECT owner, ctype, vip, created, khbh, '', '0' FROM customer WHERE dcode=? "
                + "AND created BETWEEN ? AND ?", d, p[0], p[1]);
        facts.addAll(r.rows("SELECT c.owner, c.ctype, c.vip, k.created, '', c.khbh, '0' FROM card k JOIN customer c "
                + "ON c.khbh=k.khbh WHERE k.dcode=? AND k.created BETWEEN ? AND ?", d, p[0], p[1]));
        facts.addAll(r.rows("SELECT c.owner, c.ctype, c.vip, o.cdate, '', '', o.total FROM cons o JOIN customer c "
                + "ON c.khbh=o.khbh WHERE o.dcode=? AND NOT o.cancelled AND o.cdate BETWEEN ? AND ?", d, p[0], p[1]));
        facts.removeIf(f -> !sc.in(f[0]));
        String[] ms = {"D4", "D5", "S6"};
        return report("客户统计", sub(p, "部门", sc.label(), "分组", ITEMS[itm]), ITEMS[itm],
                new String[]{"客户数量", "会员数量", "购买金额"},
                group(facts, f -> key(sc, itm, f[0], f[1], f[2], f[3]), ms), measure(facts, ms), num(r.p("UDIS")));
    }

    /** ConsTol?UDAT&UUNT(product code)&UTYPE(position in the product types)&UDIS: purchases by product. */
    static String consTol(StubServer.Req r) throws Exception {
        LocalDate[] p = period(P9, r.p("UDAT"));
        List<String[]> facts = r.rows(LINES, r.dcode(), p[0], p[1]);
        String type = type(r);
        facts.removeIf(f -> !r.p("UUNT").isEmpty() && !f[10].equals(r.p("UUNT")) || !type.isEmpty() && !f[9].equals(type));
        String[] ms = {"D5", "S6", "S7"};
        return report("消费统计", sub(p, "产品类型", type.isEmpty() ? "全部" : type, "产品", product(r)), "产品",
                new String[]{"购买单数", "购买数量", "购买金额"}, group(facts, f -> f[11], ms), measure(facts, ms), num(r.p("UDIS")));
    }

    /** RuleTol?UDAT&UDEP&UITM(0 staff, 1 customers, 2 products)&UDIS(0 amount, 1 orders, 2 quantity): a ranking of
     *  the sales the department's staff made. */
    static String ruleTol(StubServer.Req r) throws Exception {
        LocalDate[] p = period(P9, r.p("UDAT"));
        Scope sc = new Scope(r, r.p("UDEP"), "");
        int itm = Math.min(Math.max(num(r.p("UITM")), 0), 2), dis = Math.min(Math.max(num(r.p("UDIS")), 0), 2);
        List<String[]> facts = r.rows(LINES, r.dcode(), p[0], p[1]);
        facts.removeIf(f -> !sc.in(f[8]));
        String[] what = {"员工", "客户", "产品"}, names = {"购买金额", "购买单数", "购买数量"}, ms = {"S7", "D5", "S6"};
        Map<String, double[]> g = group(facts, f -> itm == 0 ? sc.name(f[8]) : itm == 1 ? f[12] : f[11], ms[dis]);
        double total = measure(facts, ms[dis])[0];
        List<Map.Entry<String, double[]>> ranked = new ArrayList<>(g.entrySet());
        ranked.sort((a, b) -> Double.compare(b.getValue()[0], a.getValue()[0]));
        List<String[]> rows = new ArrayList<>();
        for (Map.Entry<String, double[]> e : ranked)
            rows.add(new String[]{String.valueOf(rows.size() + 1), e.getKey(), fmt(names[dis], e.getValue()[0]), share(e.getValue()[0], total)});
        if (!rows.isEmpty()) rows.add(new String[]{"", "合计", fmt(names[dis], total), share(total, total)});
        return html("排名统计", sub(p, "部门", sc.label(), "排名", what[itm], "依据", names[dis]),
                new String[]{"名次", what[itm], names[dis], "占比"}, rows);
    }

    /** LinkTol?UDAT&UUNT(department)&UDIS: by follow-up staff member, the customers followed up in the period and
     *  what those customers bought in the period. */
    static String linkTol(StubServer.Req r) throws Exception {
        LocalDate[] p = period(P9, r.p("UDAT"));
        Scope sc = new Scope(r, r.p("UUNT"), "");
        Map<String, String> bought = new HashMap<>();
        for (String[] o : r.rows("SELECT khbh, SUM(total) FROM cons WHERE dcode=? AND NOT cancelled AND cdate BETWEEN ? AND ? "
                + "GROUP BY khbh", r.dcode(), p[0], p[1])) bought.put(o[0], o[1]);
        // facts: staff, customer, what the customer bought (once per staff member and customer)
        List<String[]> facts = new ArrayList<>();
        for (String[] k : r.rows("SELECT DISTINCT uid, khbh FROM link WHERE dcode=? AND ldate BETWEEN ? AND ?", r.dcode(), p[0], p[1]))
            if (sc.in(k[0])) facts.add(new String[]{sc.name(k[0]), k[1], bought.getOrDefault(k[1], "0")});
        String[] ms = {"D1", "S2"};
        Map<String, double[]> g = group(facts, f -> f[0], ms);
        double[] total = measure(facts, ms);
        Set<String> once = new HashSet<>();
        total[1] = 0;
        for (String[] f : facts) if (once.add(f[1])) total[1] += dec(f[2]);
        return report("跟踪统计", sub(p, "部门", sc.label()), "跟踪人", new String[]{"客户数量", "购买金额"}, g, total, num(r.p("UDIS")));
    }

    /** GetTol?UDAT&UUNT(product code)&UITM(1 owed only)&USEL&UTYPE: the order lines of the period and what of them
     *  has been picked up. */
    static String getTol(StubServer.Req r) throws Exception {
        LocalDate[] p = period(P9, r.p("UDAT"));
        Scope sc = new Scope(r, "", "");
        String type = type(r);
        int sel = Math.min(Math.max(num(r.p("USEL")), 0), 5);
        List<String[]> rows = new ArrayList<>();
        double[] sum = new double[4];
        for (String[] f : r.rows(LINES, r.dcode(), p[0], p[1])) {
            if (!r.p("UUNT").isEmpty() && !f[10].equals(r.p("UUNT")) || !type.isEmpty() && !f[9].equals(type)) continue;
            if (r.p("UITM").equals("1") && dec(f[14]) <= 0) continue;
            double left = dec(f[6]) + dec(f[15]) - dec(f[13]);
            if (!picked(sel, left, f[3], f[16])) continue;
            rows.add(new String[]{f[12], sc.name(f[0]), f[3], f[11], f[6], f[15], f[13], fmt("", left), fmt("金额", dec(f[14]))});
            double[] add = {dec(f[6]), dec(f[15]), dec(f[13]), left};
            for (int i = 0; i < 4; i++) sum[i] += add[i];
        }
        if (!rows.isEmpty()) rows.add(new String[]{"合计", "", "", "", fmt("", sum[0]), fmt("", sum[1]), fmt("", sum[2]), fmt("", sum[3]), ""});
        String[] sels = "全部,本月领取,上月领取,本月未领取,3个月未领取,6个月未领取".split(",");
        return html("领取统计", sub(p, "产品类型", type.isEmpty() ? "全部" : type, "产品", product(r), "领取", sels[sel],
                "条件", r.p("UITM").equals("1") ? "有欠款" : "全部"),
                new String[]{"客户", "负责人", "购买日期", "产品", "购买数量", "赠送", "已领取", "未领取", "订单欠款"}, rows);
    }

    /** Whether an order line fits pick-up choice sel by the day it was last picked up (cons_line.got_date, the order's
     *  day when it was picked up without one): 1 picked up this month, 2 last month, 3 something left and nothing
     *  picked up this month, 4/5 something left and nothing picked up (nor bought) for 3/6 months. */
    static boolean picked(int sel, double left, String bought, String last) {
        LocalDate month = LocalDate.now().withDayOfMonth(1);
        LocalDate at = last.isEmpty() ? null : LocalDate.parse(last.substring(0, 10));
        switch (sel) {
            case 1: return at != null && !at.isBefore(month);
            case 2: return at != null && at.isBefore(month) && !at.isBefore(month.minusMonths(1));
            case 3: return left > 0 && (at == null || at.isBefore(month));
            case 4: case 5:
                LocalDate since = LocalDate.now().minusMonths(sel == 4 ? 3 : 6);
                return left > 0 && (at == null ? LocalDate.parse(bought) : at).isBefore(since);
            default: return true;
        }
    }

    /** T6ActGet lists the activities; ActSignle?UDAT&UDEP&UHDBH: one activity's customers by owner. */
    static String actSignle(StubServer.Req r) throws Exception {
        LocalDate[] p = period(P9, r.p("UDAT"));
        Scope sc = new Scope(r, r.p("UDEP"), "");
        String[] a = r.one("SELECT name, start_date, end_date FROM activity WHERE dcode=? AND hdbh=?", r.dcode(), r.p("UHDBH"));
        if (a == null) return html("活动统计", "没有这个活动", new String[]{"负责人"}, List.of());
        // facts: owner, customer registered, taking part, scanned in, gifts given
        String h = r.p("UHDBH");
        List<String[]> facts = r.rows("SELECT c.owner, c.khbh, CASE WHEN a.state IN ('实际参与', '实际购买') THEN c.khbh ELSE '' END, "
                + "'', '0' FROM act_cus a JOIN customer c ON c.khbh=a.khbh WHERE a.hdbh=? AND CAST(a.created AS DATE) BETWEEN ? AND ?", h, p[0], p[1]);
        facts.addAll(r.rows("SELECT COALESCE(c.owner, ''), '', '', s.khbh, '0' FROM scan s LEFT JOIN customer c ON c.khbh=s.khbh "
                + "WHERE s.hdbh=? AND CAST(s.stime AS DATE) BETWEEN ? AND ?", h, p[0], p[1]));
        facts.addAll(r.rows("SELECT COALESCE(c.owner, ''), '', '', '', g.qty FROM gift_rec g LEFT JOIN customer c ON c.khbh=g.khbh "
                + "WHERE g.hdbh=? AND CAST(g.gdate AS DATE) BETWEEN ? AND ?", h, p[0], p[1]));
        facts.removeIf(f -> !sc.in(f[0]));
        String[] ms = {"D1", "D2", "D3", "S4"};
        return report("活动统计：" + a[0], sub(p, "活动日期", a[1] + "至" + a[2], "部门", sc.label()), "负责人",
                new String[]{"登记客户", "参与客户", "扫码客户", "赠品数量"}, group(facts, f -> sc.name(f[0]), ms), measure(facts, ms), 0);
    }

    /** ActRep?UDAT&UDEP: the activities held in the period, with their customers (of the department's staff) and what
     *  those customers bought during the activity. */
    static String actRep(StubServer.Req r) throws Exception {
        LocalDate[] p = period(P9, r.p("UDAT"));
        Scope sc = new Scope(r, r.p("UDEP"), "");
        List<String[]> rows = new ArrayList<>();
        for (String[] a : r.rows("SELECT hdbh, name, start_date, end_date, state FROM activity WHERE dcode=? AND start_date<=? "
                + "AND end_date>=? ORDER BY start_date, hdbh", r.dcode(), p[1], p[0])) {
            List<String[]> cus = r.rows("SELECT DISTINCT c.khbh, c.owner FROM act_cus x JOIN customer c ON c.khbh=x.khbh WHERE x.hdbh=?", a[0]);
            cus.removeIf(f -> !sc.in(f[1]));
            List<String[]> cons = r.rows("SELECT o.khbh, o.uid, o.total FROM cons o WHERE o.dcode=? AND NOT o.cancelled AND o.cdate "
                    + "BETWEEN ? AND ? AND o.khbh IN (SELECT khbh FROM act_cus WHERE hdbh=?)", r.dcode(), a[2], a[3], a[0]);
            Set<String> mine = new HashSet<>();
            for (String[] c : cus) mine.add(c[0]);
            cons.removeIf(f -> !mine.contains(f[0]));
            double[] m = measure(cons, "D0", "S2");
            rows.add(new String[]{a[1], a[2] + "至" + a[3], a[4], String.valueOf(cus.size()), fmt("", m[0]), fmt("金额", m[1])});
        }
        return html("活动报表", sub(p, "部门", sc.label()), new String[]{"活动", "日期", "状态", "登记客户", "购买客户", "购买金额"}, rows);
    }

    /** ScanSign?UDAT&UCMP(0 by region, 1 by date)&UMON(0 day, 1 month, 2 quarter)&UDEP&UHDBH: scan sign-ins. */
    static String scanSign(StubServer.Req r) throws Exception {
        LocalDate[] p = period(P9, r.p("UDAT"));
        Scope sc = new Scope(r, r.p("UDEP"), "");
        boolean byDate = r.p("UCMP").equals("1");
        int mon = Math.min(Math.max(num(r.p("UMON")), 0), 2);
        String h = r.p("UHDBH");
        // facts: owner, day, scan, customer, successful scan
        List<String[]> facts = r.rows("SELECT COALESCE(c.owner, ''), CAST(CAST(s.stime AS DATE) AS VARCHAR), s.sid, s.khbh, "
                + "CASE WHEN s.result='签到成功' THEN CAST(s.sid AS VARCHAR) ELSE '' END FROM scan s LEFT JOIN customer c ON c.khbh=s.khbh "
                + "WHERE s.dcode=? AND CAST(s.stime AS DATE) BETWEEN ? AND ? AND (?='' OR s.hdbh=?)", r.dcode(), p[0], p[1], h, h);
        facts.removeIf(f -> !sc.in(f[0]));
        String[] ms = {"D2", "D3", "D4"}, mons = {"天", "月", "季度"};
        String head = byDate ? "日期（按" + mons[mon] + "）" : "地区";
        String act = h.isEmpty() ? "全部" : r.value("SELECT name FROM activity WHERE hdbh=?", h);
        return report("扫码签到统计", sub(p, "部门", sc.label(), "活动", act), head, new String[]{"扫码次数", "签到客户", "签到成功"},
                group(facts, f -> !byDate ? sc.dept(f[0]) : mon == 0 ? f[1] : key(sc, mon + 3, "", "", "", f[1]), ms), measure(facts, ms), 0);
    }

    // ---- small helpers ----

    /** The product types, in the order T2BaseconsGet gives them to T6totalget and T6totalcons (UTYPE is a position). */
    static List<String> types(StubServer.Req r) throws Exception {
        List<String> out = new ArrayList<>();
        for (String[] t : r.rows("SELECT DISTINCT ptype FROM product WHERE dcode=? ORDER BY ptype", r.dcode())) out.add(t[0]);
        return out;
    }

    /** The product type at position UTYPE of types(), "" for all. */
    static String type(StubServer.Req r) throws Exception {
        List<String> t = types(r);
        int i = r.p("UTYPE").isEmpty() ? -1 : num(r.p("UTYPE"));
        return i >= 0 && i < t.size() ? t.get(i) : "";
    }

    static String product(StubServer.Req r) throws Exception {
        return r.p("UUNT").isEmpty() ? "全部" : r.value("SELECT name FROM product WHERE pid=?", r.p("UUNT"));
    }

    static Map<String, String> counts(StubServer.Req r, String sql, LocalDate[] p) throws Exception {
        Map<String, String> out = new HashMap<>();
        for (String[] c : r.rows(sql, r.dcode(), p[0], p[1])) out.put(c[0], c[1]);
        return out;
    }

    /** {[name_code,...]} */
    static String pick(List<String[]> rows) {
        List<String> items = new ArrayList<>();
        for (String[] row : rows) items.add(row[0] + "_" + row[1]);
        return StubServer.reply(String.join(",", items));
    }

    /** Rows safe to slice: no separators inside a field, and " " for an empty one (split drops trailing empties). */
    static List<String[]> cells(List<String[]> rows) {
        for (String[] row : rows)
            for (int i = 0; i < row.length; i++) row[i] = row[i].isEmpty() ? " " : row[i].replaceAll("[,$;]", " ");
        return rows;
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    static int num(String s) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    static double dec(String s) {
        try { return Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return 0; }
    }
}

/* Stand-in for the store's server: the endpoints of one part of the app (see StubServer): the home tab.
 * Its figures (T1List), reminder lists and their handling (T1AltCus, T1ACusRw), reminder settings (T1SetupGet,
 * T1Setup), business notices (T1BdcList, the T1BdcDis page), messages (T1AltMsg), pending intentions (T1AltAdd, the
 * T1AAddDis page, T1AAddEdit), tasks (T1AltWork, the T1AWorkDis page, T1AWorkEdit), plans (T1AltPlan, T4PlanDis, the
 * T4PlanDisLst page, T4PlanDue, T4ListGet, T4PlanEdit), this month's lists (T1MonthCus, T1MCusRw, T1MonthCons,
 * T1MonthLink, T1MonthShare), use management (T5ListGet, T5List, T5UseEditGet, T5UseEdit), the password (T1UdpPwd)
 * and the public pool (T2Basepub, T2basepublink).
 * A reminder (altm 0 birthday, 1 product about to run out, 2 used up, 3 use ending, 4 use ended) is "current" while
 * its date is in the window the user's settings give and "lapsed" up to 30 days after; DSEL 0 current, 1 lapsed, 2 both.
 * The home figures count the same lists the screens show. */
package stub;

import java.math.BigDecimal;
import java.sql.Date;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static stub.StubServer.list;
import static stub.StubServer.reply;

/**
 * Registers one handler per endpoint name on a StubServer; each reads request parameters through
 * Req.p, runs SQL scoped to the caller's store code and user id, and answers with reply, list or
 * an HTML page built by page. The reminders, plans, intentions, tasks and month builders serve
 * both their own list endpoints and home. Marking rows goes through handle, which writes alt_done
 * rows keyed by list, row id and key date. done turns those rows back into "altm|rid|date"
 * strings, which reminders uses to drop handled rows and month uses to label them, and keyDate
 * moves a birthday more than 30 days past to next year so the key matches the date reminders used.
 * Every date window is measured from LocalDate.now(), so the same data gives different lists on
 * different days. Bad ids fall back to 0 through num and unparseable dates to null through date,
 * and most write endpoints answer "2" on success and "9" on refusal.
 */
class T1Api {
    static final int LAPSE = 30;
    static final String[] ALT_TITLE = {"生日关怀", "产品将用完", "产品已用完", "使用将到期", "使用已到期"};
    static final String PHONE = "COALESCE(NULLIF(c.mobile,''),NULLIF(c.phone,''),'无')";

    static void register(StubServer s) {
        s.on("T1List", T1Api::home);
        s.on("T1AltCus", r -> list(reminders(r, r.p("UALT"), r.p("DSEL"))));
        s.on("T1ACusRw", r -> handle(r, r.p("ALTM"), reminders(r, r.p("ALTM"), "2")));
        s.on("T1MonthCus", r -> list(month(r, r.p("UALT"))));
        s.on("T1MCusRw", r -> handle(r, "M" + r.p("ALTM"), month(r, r.p("ALTM"))));
        s.on("T1SetupGet", r -> {
            int[] v = settings(r);
            return reply(v[0] + "," + v[1] + "," + v[2] + "," + v[3]);
        });
        s.on("T1Setup", r -> {
            for (String k : new String[]{"SBIR", "SPRO", "SUSE", "SPLN"}) if (!r.p(k).matches("\\d{1,3}")) return reply("9");
            r.exec("MERGE INTO alt_set KEY(dcode, uid) VALUES(?,?,?,?,?,?)", r.dcode(), r.uid(), Integer.parseInt(r.p("SBIR")),
                    Integer.parseInt(r.p("SPRO")), Integer.parseInt(r.p("SUSE")), Integer.parseInt(r.p("SPLN")));
            return reply("2");
        });

        s.on("T1BdcList", r -> list(notices(r, r.p("UION"))));
        s.on("T1BdcDis", r -> {
            String[] n = r.one("SELECT title, ndate, body FROM notice WHERE id=? AND dcode=?", num(r.p("AID")), r.dcode());
            return n == null ? page("通知不存在") : page(n[0], "日期：" + n[1], n[2]);
        });
        // the user's unread messages: id$type：title$date$type
        s.on("T1AltMsg", r -> list(inRange(r.rows("SELECT id, mtype||'：'||title, FORMATDATETIME(mdate,'yyyy-MM-dd'), mtype"
                + " FROM message WHERE dcode=? AND uid=? AND NOT is_read ORDER BY mdate DESC, id DESC", r.dcode(), r.uid()), 2, r.p("UION"))));

        s.on("T1AltAdd", r -> list(inRange(intentions(r), 4, r.p("UION"))));
        s.on("T1AAddDis", r -> {
            String[] a = r.one("SELECT c.name, a.khbh, a.adate, a.atype, a.memo, a.result FROM intention a JOIN customer c ON"
                    + " c.khbh=a.khbh WHERE a.id=? AND a.dcode=?", num(r.p("AID")), r.dcode());
            return a == null ? page("意向不存在") : page("客户意向", "客户：" + a[0] + "(" + a[1] + ")", "日期：" + a[2],
                    "类别：" + a[3], "内容：" + a[4], "处理结果：" + (a[5].isEmpty() ? "未处理" : a[5]));
        });
        s.on("T1AAddEdit", r -> reply(r.exec("UPDATE intention SET handled=TRUE, result=? WHERE id=? AND dcode=? AND uid=?"
                + " AND NOT handled", r.p("HMS"), num(r.p("AID")), r.dcode(), r.uid()) == 1 ? "2" : "9"));

        s.on("T1AltWork", r -> list(inRange(tasks(r), 4, r.p("UION"))));
        s.on("T1AWorkDis", r -> {
            String[] w = r.one("SELECT c.name, w.khbh, f.name, w.wdate, w.memo, w.reply FROM task w JOIN customer c ON c.khbh=w.khbh"
                    + " LEFT JOIN staff f ON f.dcode=w.dcode AND f.uid=w.from_uid WHERE w.id=? AND w.dcode=?", num(r.p("RID")), r.dcode());
            return w == null ? page("任务不存在") : page("客户任务", "客户：" + w[0] + "(" + w[1] + ")", "交办人：" + w[2],
                    "日期：" + w[3], "任务：" + w[4], "回复：" + (w[5].isEmpty() ? "未回复" : w[5]));
        });
        // the reply closes the task; MSG and SMS notify the one who gave it
        s.on("T1AWorkEdit", r -> {
            String[] w = r.one("SELECT from_uid, khbh FROM task WHERE id=? AND dcode=? AND to_uid=?", num(r.p("RID")), r.dcode(), r.uid());
            if (w == null || r.p("HMS").isEmpty()) return reply("9");
            r.exec("UPDATE task SET reply=?, done=TRUE WHERE id=?", r.p("HMS"), num(r.p("RID")));
            for (String[] m : new String[][]{{"MSG", "消息"}, {"SMS", "短信"}})
                if (r.p(m[0]).equals("1")) r.exec("INSERT INTO message(dcode, uid, mtype, title, rid) VALUES(?,?,?,?,?)",
                        r.dcode(), w[0], m[1], "任务回复(" + w[1] + ")：" + r.p("HMS"), num(r.p("RID")));
            return reply("2");
        });

        s.on("T1AltPlan", r -> list(plans(r, r.p("DSEL"))));
        // one plan for the editor: id,KHBH,name,owner,type,date,text
        s.on("T4PlanDis", r -> {
            String[] p = plan(r);
            if (p == null) return reply("");
            for (int i = 0; i < p.length; i++) p[i] = p[i].replace(",", "，");
            return reply(String.join(",", p));
        });
        s.on("T4PlanDisLst", r -> {
            String[] p = plan(r);
            return p == null ? page("计划不存在") : page("服务计划", "客户：" + p[2] + "(" + p[1] + ")", "类型：" + p[4],
                    "日期：" + p[5], "内容：" + p[6], "状态：" + (p[7].equals("TRUE") ? "已执行" : "未执行"));
        });
        // carrying a plan out closes it and records the follow-up against it
        s.on("T4PlanDue", r -> {
            String[] p = plan(r);
            if (p == null || p[7].equals("TRUE")) return reply("9");
            r.exec("UPDATE plan SET done=TRUE WHERE id=?", num(r.p("AID")));
            r.exec("INSERT INTO link(dcode, khbh, uid, ltype, memo, pid) VALUES(?,?,?,?,?,?)", r.dcode(), p[1], r.uid(),
                    p[4], r.p("CMS").isEmpty() ? "执行计划" : r.p("CMS"), num(r.p("AID")));
            return reply("2");
        });
        s.on("T4ListGet", r -> reply(String.join(",", T2FileApi.items(r, T2LinkApi.PLAN_TYPE))));
        // PTYP is the position in "无," + T4ListGet
        s.on("T4PlanEdit", r -> {
            Date day = date(r.p("PDAT"));
            List<String> types = T2FileApi.items(r, T2LinkApi.PLAN_TYPE);
            int t = num(r.p("PTYP"));
            if (day == null || t > types.size()) return reply("9");
            return reply(r.exec("UPDATE plan SET ptype=?, pdate=?, memo=? WHERE id=? AND dcode=? AND uid=?", t == 0 ? "无" : types.get(t - 1),
                    day, r.p("PMS"), num(r.p("AID")), r.dcode(), r.uid()) == 1 ? "2" : "9");
        });

        s.on("T1MonthCons", r -> list(sales(r)));
        s.on("T1MonthLink", r -> list(links(r)));
        s.on("T1MonthShare", r -> list(shares(r)));

        s.on("T5ListGet", r -> reply(String.join(",", col(r.rows("SELECT name||'_'||pid FROM product WHERE dcode=? ORDER BY pid", r.dcode())))));
        s.on("T5List", T1Api::uses);
        s.on("T5UseEditGet", r -> reply(String.join(",", col(r.rows("SELECT COALESCE(p.name,u.pid)||'_'||u.pid FROM use_rec u"
                + " LEFT JOIN product p ON p.pid=u.pid WHERE u.dcode=? AND u.khbh=? ORDER BY u.pid", r.dcode(), r.p("KHBH"))))));
        s.on("T5UseEdit", r -> {
            Date day = date(r.p("PDAT"));
            if (day == null || !r.p("SYL").matches("\\d+") || r.one("SELECT pid FROM product WHERE pid=? AND dcode=?", r.p("PCODE"), r.dcode()) == null
                    || r.one("SELECT khbh FROM customer WHERE khbh=? AND dcode=?", r.p("KHBH"), r.dcode()) == null) return reply("9");
            Object[] v = {Integer.parseInt(r.p("SYL")), day, r.p("PMS"), r.dcode(), r.p("KHBH"), r.p("PCODE")};
            if (r.exec("UPDATE use_rec SET qty=?, end_date=?, memo=?, updated=CURRENT_DATE WHERE dcode=? AND khbh=? AND pid=?", v) == 0)
                r.exec("INSERT INTO use_rec(qty, end_date, memo, dcode, khbh, pid) VALUES(?,?,?,?,?,?)", v);
            return reply("2");
        });

        // POLD and PNEW come encoded as the app stores them
        s.on("T1UdpPwd", r -> {
            if (r.p("PNEW").isEmpty()) return reply("");
            return reply(r.exec("UPDATE staff SET pwd=? WHERE dcode=? AND uid=? AND pwd=?", r.p("PNEW"), r.dcode(), r.uid(),
                    r.p("POLD")) == 1 ? "2" : "9");
        });

        // the public pool: customers with no owner, searched as the customer tab searches
        s.on("T2Basepub", r -> {
            StringBuilder sql = new StringBuilder("SELECT khbh, name, ctype, " + PHONE + " FROM customer c WHERE dcode=? AND owner=''");
            List<Object> args = new ArrayList<>(List.of(r.dcode()));
            int itm = r.p("UITM").matches("[0-6]") ? Integer.parseInt(r.p("UITM")) : 0;
            String val = r.p("UVAL").trim();
            if (!val.isEmpty()) {
                if (itm == 3 || itm == 4) {
                    if (!val.matches("\\d+(\\.\\d+)?")) return reply("");
                    args.add(new BigDecimal(val));
                } else for (int i = 0; i < (itm == 6 ? 2 : 1); i++) args.add("%" + val + "%");
                sql.append(" AND ").append(T2FileApi.SEARCH[itm]);
            }
            return list(r.rows(sql + " ORDER BY khbh", args.toArray()));
        });
        // claims the listed pool customers for the user
        s.on("T2basepublink", r -> {
            int n = 0;
            for (String k : r.p("KLST").split("\\$"))
                n += r.exec("UPDATE customer SET owner=? WHERE dcode=? AND khbh=? AND owner=''", r.uid(), r.dcode(), k);
            return reply(n > 0 ? "2" : "9");
        });
    }

    /** {[0,notice];[1,8 reminder counts];[2,6 month figures];[4,messages]} */
    static String home(StubServer.Req r) throws Exception {
        List<String> alarm = new ArrayList<>();
        for (String a : new String[]{"0", "1", "2", "A", "W", "P", "3", "4"})
            alarm.add("" + (a.equals("A") ? intentions(r) : a.equals("W") ? tasks(r) : a.equals("P") ? plans(r, "0")
                    : reminders(r, a, "0")).size());
        BigDecimal sum = new BigDecimal("0.00");
        for (String[] c : sales(r)) sum = sum.add(new BigDecimal(c[6]));
        String[] notice = r.one("SELECT title, ndate FROM notice WHERE dcode=? ORDER BY ndate DESC, id DESC", r.dcode());
        String unread = r.value("SELECT COUNT(*) FROM message WHERE dcode=? AND uid=? AND NOT is_read", r.dcode(), r.uid());
        return "{[0," + (notice == null ? "暂无业务通知" : "最新通知：" + notice[0] + "（" + notice[1] + "）") + "];[1,"
                + String.join(",", alarm) + "];[2," + month(r, "0").size() + "," + month(r, "1").size() + "," + sum + ","
                + month(r, "2").size() + "," + links(r).size() + "," + shares(r).size() + "];[4,您有" + unread + "条未读消息]}";
    }

    /** The reminders of list altm for the user's customers: id$KHBH$name$date$phone$what$when, handled ones left out. */
    static List<String[]> reminders(StubServer.Req r, String altm, String dsel) throws Exception {
        int[] set = settings(r);
        LocalDate t = LocalDate.now();
        Set<String> done = done(r);
        List<String[]> out = new ArrayList<>();
        boolean bir = altm.equals("0");
        for (String[] c : r.rows(bir ? "SELECT c.khbh, c.khbh, c.name, c.birthday, " + PHONE + ", c.ctype, -1 FROM customer c"
                + " WHERE c.dcode=? AND c.owner=? AND c.birthday IS NOT NULL ORDER BY c.khbh"
                : "SELECT u.id, c.khbh, c.name, u.end_date, " + PHONE + ", COALESCE(p.name,u.pid)||'×'||u.qty, u.qty FROM use_rec u"
                + " JOIN customer c ON c.khbh=u.khbh AND c.dcode=u.dcode LEFT JOIN product p ON p.pid=u.pid"
                + " WHERE u.dcode=? AND c.owner=? ORDER BY u.end_date, u.id", r.dcode(), r.uid())) {
            LocalDate k = c[3].isEmpty() ? null : LocalDate.parse(c[3]);
            if (bir) {
                k = k.withYear(t.getYear());
                if (k.isBefore(t.minusDays(LAPSE))) k = k.plusYears(1);
            }
            int qty = Integer.parseInt(c[6]);
            long d = k == null ? 0 : ChronoUnit.DAYS.between(t, k);
            boolean cur, lapsed;
            switch (altm) {
                case "0": cur = d >= 0 && d <= set[0]; lapsed = d < 0; break;
                case "1": case "2":
                    if (altm.equals("1") ? qty < 1 || qty > set[1] : qty != 0) continue;
                    cur = d >= 0; lapsed = d < 0 && d >= -LAPSE; break;
                case "3": cur = k != null && d >= 0 && d <= set[2]; lapsed = k != null && d < 0 && d >= -LAPSE; break;
                case "4": cur = k != null && d < 0 && d >= -LAPSE; lapsed = k != null && d < -LAPSE; break;
                default: continue;
            }
            if (!(dsel.equals("0") ? cur : dsel.equals("1") ? lapsed : cur || lapsed)) continue;
            if (done.contains(altm + "|" + c[0] + "|" + k)) continue;
            out.add(new String[]{c[0], c[1], c[2], c[3].isEmpty() ? "无" : c[3], c[4], c[5], when(d, k)});
        }
        return out;
    }

    /** This month's customers of list m (0 new, 1 new members, 2 who bought from the user): KHBH$KHBH$name$date$phone$what$state */
    static List<String[]> month(StubServer.Req r, String m) throws Exception {
        LocalDate[] mon = range("3");
        Object[] a = {r.dcode(), r.uid(), Date.valueOf(mon[0]), Date.valueOf(mon[1])};
        String sql = m.equals("0") ? "SELECT c.khbh, c.khbh, c.name, c.created, " + PHONE + ", c.ctype FROM customer c"
                + " WHERE c.dcode=? AND c.owner=? AND c.created BETWEEN ? AND ? ORDER BY c.created, c.khbh"
                : m.equals("1") ? "SELECT c.khbh, c.khbh, c.name, MIN(k.created), " + PHONE + ", MIN(k.ctype||k.card_no) FROM customer c"
                + " JOIN card k ON k.khbh=c.khbh WHERE c.dcode=? AND c.owner=? AND k.created BETWEEN ? AND ?"
                + " GROUP BY c.khbh, c.name, c.mobile, c.phone ORDER BY 4, 1"
                : "SELECT c.khbh, c.khbh, c.name, MAX(o.cdate), " + PHONE + ", COUNT(*)||'笔￥'||SUM(o.total) FROM customer c"
                + " JOIN cons o ON o.khbh=c.khbh WHERE c.dcode=? AND o.uid=? AND o.cdate BETWEEN ? AND ? AND NOT o.cancelled"
                + " GROUP BY c.khbh, c.name, c.mobile, c.phone ORDER BY 4 DESC, 1";
        Set<String> done = done(r);
        List<String[]> out = new ArrayList<>();
        for (String[] c : r.rows(sql, a)) {
            String key = "M" + m + "|" + c[0] + "|" + mon[0];
            out.add(new String[]{c[0], c[1], c[2], c[3], c[4], c[5], done.contains(key + "|1") ? "已计划" : done.contains(key + "|0") ? "已处理" : " "});
        }
        return out;
    }

    /** Marks the listed rows (HLST, ids of the list shown) handled (RWPL 0) or turned into plans for today (RWPL 1). */
    static String handle(StubServer.Req r, String altm, List<String[]> shown) throws Exception {
        String rwpl = r.p("RWPL");
        if (!rwpl.matches("[01]")) return reply("9");
        Set<String> ids = new HashSet<>(Arrays.asList(r.p("HLST").split("\\$")));
        String kind = altm.startsWith("M") ? "回访" : ALT_TITLE[Integer.parseInt(altm)];
        int n = 0;
        for (String[] c : shown) {
            if (!ids.contains(c[0])) continue;
            LocalDate k = altm.startsWith("M") ? range("3")[0] : c[3].equals("无") ? null : keyDate(altm, c[3]);
            r.exec("INSERT INTO alt_done(dcode, uid, altm, rid, kdate, rwpl) VALUES(?,?,?,?,?,?)", r.dcode(), r.uid(), altm, c[0],
                    k == null ? null : Date.valueOf(k), rwpl);
            if (rwpl.equals("1")) r.exec("INSERT INTO plan(dcode, khbh, uid, pdate, ptype, memo) VALUES(?,?,?,CURRENT_DATE,?,?)",
                    r.dcode(), c[1], r.uid(), kind, kind + "：" + c[3] + " " + c[5]);
            n++;
        }
        return reply(n > 0 ? "2" : "9");
    }

    static LocalDate keyDate(String altm, String date) {
        LocalDate t = LocalDate.now(), k = LocalDate.parse(date);
        if (!altm.equals("0")) return k;
        k = k.withYear(t.getYear());
        return k.isBefore(t.minusDays(LAPSE)) ? k.plusYears(1) : k;
    }

    static Set<String> done(StubServer.Req r) throws Exception {
        Set<String> out = new HashSet<>();
        for (String[] d : r.rows("SELECT altm, rid, kdate, rwpl FROM alt_done WHERE dcode=? AND uid=?", r.dcode(), r.uid())) {
            out.add(d[0] + "|" + d[1] + "|" + (d[2].isEmpty() ? "null" : d[2]));
            out.add(d[0] + "|" + d[1] + "|" + d[2] + "|" + d[3]);
        }
        return out;
    }

    /** bir, pro, use, plan: days ahead for birthdays, the quantity left that warns, days ahead for use ends and plans */
    static int[] settings(StubServer.Req r) throws Exception {
        String[] v = r.one("SELECT bir, pro, use_days, plan_days FROM alt_set WHERE dcode=? AND uid=?", r.dcode(), r.uid());
        if (v == null) return new int[]{0, 2, 7, 3};
        int[] out = new int[4];
        for (int i = 0; i < 4; i++) out[i] = Integer.parseInt(v[i]);
        return out;
    }

    static String when(long d, LocalDate k) {
        return k == null ? "无" : d == 0 ? "今天" : d > 0 ? d + "天后" : "过期" + -d + "天";
    }

    /** The user's pending intentions: id$KHBH$name$text$date$type */
    static List<String[]> intentions(StubServer.Req r) throws Exception {
        return r.rows("SELECT a.id, a.khbh, c.name, a.memo, a.adate, a.atype FROM intention a JOIN customer c ON c.khbh=a.khbh"
                + " WHERE a.dcode=? AND a.uid=? AND NOT a.handled ORDER BY a.adate DESC, a.id", r.dcode(), r.uid());
    }

    /** The tasks given to the user and not answered: id$KHBH$name$from$date$text$state */
    static List<String[]> tasks(StubServer.Req r) throws Exception {
        return r.rows("SELECT w.id, w.khbh, c.name, COALESCE(f.name,w.from_uid), w.wdate, w.memo, '待回复' FROM task w"
                + " JOIN customer c ON c.khbh=w.khbh LEFT JOIN staff f ON f.dcode=w.dcode AND f.uid=w.from_uid"
                + " WHERE w.dcode=? AND w.to_uid=? AND NOT w.done ORDER BY w.wdate DESC, w.id", r.dcode(), r.uid());
    }

    /** The user's open plans, dsel 0 due within the settings' days, 1 overdue, 2 all: id$KHBH$name$type$date$text$when */
    static List<String[]> plans(StubServer.Req r, String dsel) throws Exception {
        LocalDate t = LocalDate.now();
        int ahead = settings(r)[3];
        List<String[]> out = new ArrayList<>();
        for (String[] p : r.rows("SELECT p.id, p.khbh, c.name, p.ptype, p.pdate, p.memo FROM plan p JOIN customer c ON c.khbh=p.khbh"
                + " WHERE p.dcode=? AND p.uid=? AND NOT p.done ORDER BY p.pdate, p.id", r.dcode(), r.uid())) {
            long d = ChronoUnit.DAYS.between(t, LocalDate.parse(p[4]));
            if (dsel.equals("0") ? d < 0 || d > ahead : dsel.equals("1") && d >= 0) continue;
            out.add(new String[]{p[0], p[1], p[2], p[3], p[4], p[5].isEmpty() ? " " : p[5], when(d, t)});
        }
        return out;
    }

    /** id, KHBH, name, owner, type, date, text, done of plan AID */
    static String[] plan(StubServer.Req r) throws Exception {
        return r.one("SELECT p.id, p.khbh, c.name, p.uid, p.ptype, p.pdate, p.memo, p.done FROM plan p JOIN customer c ON c.khbh=p.khbh"
                + " WHERE p.id=? AND p.dcode=?", num(r.p("AID")), r.dcode());
    }

    /** This month's orders the user took: cid$KHBH$name$products$date$memo$total */
    static List<String[]> sales(StubServer.Req r) throws Exception {
        LocalDate[] mon = range("3");
        return r.rows("SELECT o.cid, o.khbh, c.name, COALESCE((SELECT GROUP_CONCAT(l.name||'×'||l.qty SEPARATOR '、') FROM cons_line l"
                + " WHERE l.cid=o.cid),'无'), o.cdate, COALESCE(NULLIF(o.memo,''),' '), o.total FROM cons o JOIN customer c ON c.khbh=o.khbh"
                + " WHERE o.dcode=? AND o.uid=? AND NOT o.cancelled AND o.cdate BETWEEN ? AND ? ORDER BY o.cdate DESC, o.cid",
                r.dcode(), r.uid(), Date.valueOf(mon[0]), Date.valueOf(mon[1]));
    }

    /** This month's follow-ups by the user: id$KHBH$name$type$date$text$staff */
    static List<String[]> links(StubServer.Req r) throws Exception {
        LocalDate[] mon = range("3");
        return r.rows("SELECT l.id, l.khbh, c.name, COALESCE(l.ltype,'无'), l.ldate, l.memo, COALESCE(f.name,l.uid) FROM link l"
                + " JOIN customer c ON c.khbh=l.khbh LEFT JOIN staff f ON f.dcode=l.dcode AND f.uid=l.uid"
                + " WHERE l.dcode=? AND l.uid=? AND l.ldate BETWEEN ? AND ? ORDER BY l.ldate DESC, l.id DESC",
                r.dcode(), r.uid(), Date.valueOf(mon[0]), Date.valueOf(mon[1]));
    }

    /** This month's sharing of the user's customers, or with the user: KHBH$name$type$owner$shared with */
    static List<String[]> shares(StubServer.Req r) throws Exception {
        LocalDate[] mon = range("3");
        return r.rows("SELECT c.khbh, c.name, c.ctype, COALESCE(o.name,'无'), COALESCE(w.name,h.uid) FROM share_cus h"
                + " JOIN customer c ON c.khbh=h.khbh LEFT JOIN staff o ON o.dcode=c.dcode AND o.uid=c.owner"
                + " LEFT JOIN staff w ON w.dcode=c.dcode AND w.uid=h.uid WHERE c.dcode=? AND (c.owner=? OR h.uid=?)"
                + " AND h.created BETWEEN ? AND ? ORDER BY h.created DESC, c.khbh",
                r.dcode(), r.uid(), r.uid(), Date.valueOf(mon[0]), Date.valueOf(mon[1]));
    }

    /** The store's notices in UION's range: id$title$date */
    static List<String[]> notices(StubServer.Req r, String ui) throws Exception {
        return inRange(r.rows("SELECT id, title, ndate FROM notice WHERE dcode=? ORDER BY ndate DESC, id DESC", r.dcode()), 2, ui);
    }

    /** T5List?UION(product code or 0)&UITW(0 any end, 1 today, 2 in 7, 3 in 15, 4 in 30 days)&UIZE(field)&ZEVA:
     * the use records of the user's customers, KHBH$product code$name$product$end date$quantity */
    static String uses(StubServer.Req r) throws Exception {
        String[] field = {"c.name", PHONE, "(SELECT GROUP_CONCAT(k.card_no) FROM card k WHERE k.khbh=c.khbh)", "c.khbh", "c.vip"};
        StringBuilder sql = new StringBuilder("SELECT c.khbh, u.pid, c.name, COALESCE(p.name,u.pid), COALESCE(CAST(u.end_date AS VARCHAR),'无'),"
                + " u.qty FROM use_rec u JOIN customer c ON c.khbh=u.khbh AND c.dcode=u.dcode LEFT JOIN product p ON p.pid=u.pid"
                + " WHERE u.dcode=? AND c.owner=?");
        List<Object> args = new ArrayList<>(List.of(r.dcode(), r.uid()));
        if (!r.p("UION").equals("0") && !r.p("UION").isEmpty()) { sql.append(" AND u.pid=?"); args.add(r.p("UION")); }
        int tw = r.p("UITW").matches("[1-4]") ? Integer.parseInt(r.p("UITW")) : 0;
        if (tw > 0) {
            sql.append(" AND u.end_date BETWEEN CURRENT_DATE AND ?");
            args.add(Date.valueOf(LocalDate.now().plusDays(new int[]{0, 0, 7, 15, 30}[tw])));
        }
        if (!r.p("ZEVA").trim().isEmpty()) {
            sql.append(" AND ").append(field[r.p("UIZE").matches("[0-4]") ? Integer.parseInt(r.p("UIZE")) : 0]).append(" LIKE ?");
            args.add("%" + r.p("ZEVA").trim() + "%");
        }
        return list(r.rows(sql + " ORDER BY u.end_date, c.khbh", args.toArray()));
    }

    /** UION: 0 all, 1 today, 2 this week, 3 this month */
    static LocalDate[] range(String ui) {
        LocalDate t = LocalDate.now();
        switch (ui) {
            case "1": return new LocalDate[]{t, t};
            case "2": return new LocalDate[]{t.with(DayOfWeek.MONDAY), t.with(DayOfWeek.SUNDAY)};
            case "3": return new LocalDate[]{t.withDayOfMonth(1), t.withDayOfMonth(t.lengthOfMonth())};
            default: return null;
        }
    }

    /** The rows whose date (field f) is in UION's range. */
    static List<String[]> inRange(List<String[]> rows, int f, String ui) {
        LocalDate[] g = range(ui);
        if (g == null) return rows;
        List<String[]> out = new ArrayList<>();
        for (String[] row : rows) {
            LocalDate d = LocalDate.parse(row[f].substring(0, 10));
            if (!d.isBefore(g[0]) && !d.isAfter(g[1])) out.add(row);
        }
        return out;
    }

    static List<String> col(List<String[]> rows) {
        List<String> out = new ArrayList<>();
        for (String[] row : rows) out.add(row[0]);
        return out;
    }

    static String page(String title, String... lines) {
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "</head><body style=\"font-family:sans-serif\"><h3>" + T2FileApi.esc(title) + "</h3>");
        for (String l : lines) b.append("<p>").append(T2FileApi.esc(l)).append("</p>");
        return b.append("</body></html>").toString();
    }

    static int num(String s) { return s.matches("\\d{1,9}") ? Integer.parseInt(s) : 0; }

    /** yyyy-M-d as the date pickers write it */
    static Date date(String s) {
        String[] f = s.trim().split("-");
        try {
            return f.length == 3 ? Date.valueOf(LocalDate.of(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]))) : null;
        } catch (RuntimeException bad) {
            return null;
        }
    }
}

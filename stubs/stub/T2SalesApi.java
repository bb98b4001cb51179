/* Stand-in for the store's server: the endpoints of the customer sales screens (see StubServer): membership
 * cards (T2basecard), orders and packages (T2basecons, T2baseconsctype), order details and cancelling (T2consdis),
 * payments and coupons (T2consmon, T2conponsel, T2basemoney), pick-ups and their check codes (T2baseget,
 * T2getchk, T2gtccode) and consultations (T2basedian). What is owed on an order is cons.total - cons.paid, what
 * remains to pick up on a line is qty + gift - got. */
package stub;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import static stub.StubServer.list;
import static stub.StubServer.reply;

class T2SalesApi {
    /** the receive types of T2basecons, by position (STYPE); 1 and 3 are paid from the stored value */
    private static final String[] STYPES = {"现金", "储值卡", "银联卡", "现金券", "网上支付"};
    private static final String LEFT = "(l.qty+l.gift-l.got)";

    static void register(StubServer s) {
        s.on("T2Para", r -> list(r.rows("SELECT name FROM para WHERE dcode=? AND utype=? ORDER BY pos", r.dcode(), r.p("UTYPE"))));
        s.on("T2BaseCard", T2SalesApi::card);
        s.on("T2BaseconsGet", r -> "{[1," + products(r, "%") + "];[2,"
                + join(",", r.rows("SELECT DISTINCT ptype FROM product WHERE dcode=? ORDER BY ptype", r.dcode())) + "]}");
        s.on("T2BaseconstypeGet", r -> reply(products(r, r.p("STYPE"))));
        s.on("T2BaseconspriGet", r -> {
            String[] c = r.one("SELECT c.stored, COALESCE((SELECT MIN(rate) FROM para WHERE dcode=c.dcode AND utype=2 AND name=c.vip), 100)"
                    + " FROM customer c WHERE c.khbh=? AND c.dcode=?", r.p("KHBH"), r.dcode());
            String base = r.value("SELECT price FROM product WHERE pid=? AND dcode=?", r.p("PCODE"), r.dcode());
            if (c == null || base.isEmpty()) return reply("");
            BigDecimal price = dec(base).multiply(dec(c[1])).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
            return reply(price + "," + base + "," + c[0]);
        });
        s.on("T2BaseconsctypeGet", r -> r.p("PCON").equals("0")
                ? list(r.rows("SELECT name || '_' || pkid FROM pack WHERE dcode=? ORDER BY pkid", r.dcode()))
                : list(r.rows("SELECT p.name, l.qty, l.rate, p.pid, p.price, p.points FROM pack_line l JOIN product p ON p.pid=l.pid"
                        + " WHERE l.pkid=? ORDER BY l.pid", r.p("CTYPE"))));
        s.on("T2BaseCons", T2SalesApi::order);
        s.on("T2ConsDis", r -> {
            String[] o = r.one("SELECT c.cid, c.cdate, s.dept, s.name, c.khbh, u.address, u.mobile,"
                    + " (SELECT ptype FROM payment WHERE cid=c.cid ORDER BY id LIMIT 1), c.total, c.stored, c.paid, c.total-c.paid, c.memo,"
                    + " '自提', '无', CASE WHEN c.cancelled THEN '已撤销' ELSE '未审核' END FROM cons c"
                    + " LEFT JOIN staff s ON s.dcode=c.dcode AND s.uid=c.uid LEFT JOIN customer u ON u.khbh=c.khbh"
                    + " WHERE c.cid=? AND c.dcode=?", r.p("RENXH"), r.dcode());
            if (o == null) return reply("");
            for (int i = 0; i < o.length; i++) o[i] = o[i].isEmpty() ? "无" : o[i].replace(",", "，");
            return "{[0," + String.join(",", o) + "]}";
        });
        s.on("ConsDisLst", r -> page("订单" + r.p("RENXH"), new String[]{"产品", "数量", "赠送", "单价", "金额", "已领"},
                r.rows("SELECT l.name, l.qty, l.gift, l.price, l.amount, l.got FROM cons_line l JOIN cons c ON c.cid=l.cid"
                        + " WHERE l.cid=? AND c.dcode=? ORDER BY l.id", r.p("RENXH"), r.dcode())));
        s.on("T2ConsCancel", r -> {
            if (!T2FileApi.may(r, 2)) return reply("0");
            String cid = r.p("RENXH");
            if (r.exec("UPDATE cons SET cancelled=TRUE WHERE cid=? AND khbh=? AND dcode=? AND NOT cancelled", cid, r.p("KHBH"), r.dcode()) == 0)
                return reply("9");
            r.exec("UPDATE customer SET stored=stored+(SELECT stored FROM cons WHERE cid=?), points=points-(SELECT COALESCE(SUM(l.qty*p.points),0)"
                    + " FROM cons_line l JOIN product p ON p.pid=l.pid WHERE l.cid=?) WHERE khbh=?", cid, cid, r.p("KHBH"));
            r.exec("UPDATE coupon SET state=0, cid='' WHERE cid=?", cid);
            return reply("2");
        });
        s.on("T2ConsMonGet", r -> {
            String[] o = r.one("SELECT c.cid, c.cdate, c.total, c.paid, c.total-c.paid, u.stored FROM cons c JOIN customer u ON u.khbh=c.khbh"
                    + " WHERE c.cid=? AND c.khbh=? AND c.dcode=?", r.p("RENXH"), r.p("KHBH"), r.dcode());
            return reply(o == null ? "" : String.join(",", o));
        });
        s.on("T2conmontype", r -> list(r.rows("SELECT name FROM para WHERE dcode=? AND utype=3 ORDER BY pos", r.dcode())));
        s.on("T2Conponsel", r -> {
            List<String> items = new ArrayList<>();
            for (String[] c : r.rows("SELECT name, amount, CASE WHEN joint THEN '可联合' ELSE '不可联合' END, id FROM coupon"
                    + " WHERE khbh=? AND dcode=? AND state<2 ORDER BY id", r.p("KHBH"), r.dcode())) items.add(String.join("_", c));
            return reply(String.join("$", items));
        });
        s.on("T2Conponset", r -> {
            String[] ids = r.p("KID").split("_");
            for (String id : ids)
                if (r.one("SELECT id FROM coupon WHERE id=? AND khbh=? AND dcode=? AND state<2", id, r.p("KHBH"), r.dcode()) == null) return reply("9");
            r.exec("UPDATE coupon SET state=0 WHERE khbh=? AND state=1", r.p("KHBH"));
            for (String id : ids) r.exec("UPDATE coupon SET state=1 WHERE id=?", id);
            return reply("2");
        });
        s.on("T2ConsMonSet", T2SalesApi::pay);
        s.on("T2BaseMoneyGet", r -> list(r.rows("SELECT cid FROM cons WHERE khbh=? AND dcode=? AND NOT cancelled AND total>paid ORDER BY cid",
                r.p("KHBH"), r.dcode())));
        s.on("T2BaseGetGet", r -> {
            String khbh = r.p("KHBH"), cid = r.p("RENXH");
            if (r.p("PCON").equals("0")) {
                List<String[]> o = r.rows("SELECT DISTINCT l.cid FROM cons_line l JOIN cons c ON c.cid=l.cid WHERE c.khbh=? AND c.dcode=?"
                        + " AND NOT c.cancelled AND " + LEFT + ">0 ORDER BY l.cid", khbh, r.dcode());
                return reply("待领取订单" + o.size() + "个$" + (o.isEmpty() ? "无" : join(",", o)));
            }
            if (r.p("PCON").equals("1")) {
                String p = join(",", r.rows("SELECT DISTINCT l.name || '_' || l.pid FROM cons_line l JOIN cons c ON c.cid=l.cid"
                        + " WHERE l.cid=? AND c.khbh=? AND " + LEFT + ">0", cid, khbh));
                return reply(p.isEmpty() ? "无" : p);
            }
            String sum = "SELECT COALESCE(SUM" + LEFT + ",0) FROM cons_line l JOIN cons c ON c.cid=l.cid WHERE c.khbh=? AND NOT c.cancelled AND l.pid=?";
            return reply(r.value(sum + " AND l.cid=?", khbh, r.p("PCODE"), cid) + "," + r.value(sum, khbh, r.p("PCODE")));
        });
        s.on("T2BaseGet", r -> {
            int n = (int) Double.parseDouble(r.p("KNUM").isEmpty() ? "0" : r.p("KNUM"));
            List<String[]> lines = r.rows("SELECT l.id, " + LEFT + " FROM cons_line l JOIN cons c ON c.cid=l.cid WHERE l.cid=? AND c.khbh=?"
                    + " AND c.dcode=? AND NOT c.cancelled AND l.pid=? AND " + LEFT + ">0 ORDER BY l.id", r.p("KREN"), r.p("KID"), r.dcode(), r.p("KCODE"));
            int left = 0;
            for (String[] l : lines) left += Integer.parseInt(l[1]);
            if (n <= 0 || n > left) return reply("9");
            for (String[] l : lines) {
                int take = Math.min(n, Integer.parseInt(l[1]));
                r.exec("UPDATE cons_line SET got=got+?, got_date=CURRENT_DATE WHERE id=?", take, l[0]);
                n -= take;
            }
            return reply("2");
        });
        s.on("T2GetChk", r -> {
            if (r.p("SDH").isEmpty()) {
                String o = join(",", r.rows("SELECT DISTINCT l.cid FROM cons_line l JOIN cons c ON c.cid=l.cid WHERE c.khbh=? AND c.dcode=?"
                        + " AND NOT c.cancelled AND " + LEFT + ">0 ORDER BY l.cid", r.p("KHBH"), r.dcode()));
                return reply(o.isEmpty() ? "无" : o);
            }
            String[] o = pickup(r, r.p("SDH"));
            return reply(o == null ? "" : String.join(",", o[0], o[1], o[2], o[3]));
        });
        // the pick-up check code page: what is still to pick up, and a QR of LQ$store$order
        s.on("T2GetChkQrcode", r -> {
            String[] o = pickup(r, r.p("SDH"));
            if (o == null) return page("领取码", new String[]{"无此订单"}, new ArrayList<>());
            List<String[]> rows = new ArrayList<>();
            rows.add(new String[]{"客户", o[4]});
            rows.add(new String[]{"订单", o[0]});
            rows.add(new String[]{"待领产品", o[1]});
            rows.add(new String[]{"待领数量", o[2]});
            return page("领取码", new String[]{"项目", "内容"}, rows).replace("</body>", T2FileApi.qr("LQ$" + r.dcode() + "$" + o[0]) + "</body>");
        });
        s.on("T2BasedianGet", r -> "{[0," + join(",", r.rows("SELECT name FROM para WHERE dcode=? AND utype=4 ORDER BY pos", r.dcode()))
                + "];[1," + join(",", r.rows("SELECT name FROM para WHERE dcode=? AND utype=5 ORDER BY pos", r.dcode())) + "]}");
        s.on("T2BaseDian", r -> {
            if (r.p("PHO").isEmpty() || r.p("PMS").isEmpty() || r.one("SELECT khbh FROM customer WHERE khbh=? AND dcode=?", r.p("KID"), r.dcode()) == null)
                return reply("0");
            r.exec("INSERT INTO dian(dcode, khbh, uid, dtype, zgroup, phone, question, memo, reply, urgent) VALUES(?,?,?,?,?,?,?,?,?,?)",
                    r.dcode(), r.p("KID"), r.uid(), r.p("STYP").equals("1") ? "客户投诉" : "客户咨询", para(r, 5, r.p("ZTYP")), r.p("PHO"),
                    r.p("PMS"), r.p("PCMS"), para(r, 4, r.p("FBA")), r.p("FJJ").equals("1"));
            return reply("2");
        });
    }

    /** T2BaseCard: KID CID CTY (card type position) CYX (validity 1,2,3,5,10 years by position) CMM; "9" when the number is taken */
    private static String card(StubServer.Req r) throws Exception {
        String type = para(r, 2, r.p("CTY"));
        if (r.p("CID").isEmpty() || type.isEmpty() || r.one("SELECT khbh FROM customer WHERE khbh=? AND dcode=?", r.p("KID"), r.dcode()) == null)
            return reply("0");
        if (r.one("SELECT card_no FROM card WHERE card_no=?", r.p("CID")) != null) return reply("9");
        int years = new int[]{1, 2, 3, 5, 10}[Integer.parseInt(r.p("CYX"))];
        r.exec("INSERT INTO card(card_no, dcode, khbh, ctype, expires, pwd) VALUES(?,?,?,?,DATEADD('YEAR', ?, CURRENT_DATE),?)",
                r.p("CID"), r.dcode(), r.p("KID"), type, years, r.p("CMM"));
        r.exec("UPDATE customer SET vip=? WHERE khbh=?", type, r.p("KID"));
        return reply("2");
    }

    /** T2BaseCons: GLST lines "code$qty$price$gift$receivable$picked up$amount" joined by "$$"; the total is the sum of the
     *  amounts, PMON is paid now (from the stored value when STYPE is 1 or 3), each product's points times the qty are earned */
    private static String order(StubServer.Req r) throws Exception {
        String khbh = r.p("KID");
        String stored = r.value("SELECT stored FROM customer WHERE khbh=? AND dcode=?", khbh, r.dcode());
        if (stored.isEmpty() || r.p("GLST").isEmpty()) return reply("0");
        List<String[]> lines = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        int points = 0;
        for (String item : r.p("GLST").split("\\$\\$")) {
            String[] f = item.split("\\$");
            String[] p = r.one("SELECT name, points FROM product WHERE pid=? AND dcode=?", f[0], r.dcode());
            if (p == null || f.length < 7) return reply("0");
            lines.add(new String[]{f[0], p[0], num(f[1]), f[2], f[6], num(f[3]), f[4], num(f[5])});
            total = total.add(dec(f[6]));
            points += Integer.parseInt(num(f[1])) * Integer.parseInt(p[1]);
        }
        BigDecimal paid = dec(r.p("PMON"));
        int stype = Integer.parseInt(r.p("STYPE"));
        BigDecimal fromStored = stype == 1 || stype == 3 ? paid : BigDecimal.ZERO;
        if (paid.signum() < 0 || paid.compareTo(total) > 0 || fromStored.compareTo(dec(stored)) > 0) return reply("0");
        int n = Integer.parseInt(r.value("SELECT COUNT(*) FROM cons"));
        String cid;
        do cid = String.format("XS%04d", ++n); while (r.one("SELECT cid FROM cons WHERE cid=?", cid) != null);
        java.sql.Date day = new java.sql.Date(new SimpleDateFormat("yyyy-M-d").parse(r.p("GMDAT")).getTime());
        r.exec("INSERT INTO cons(cid, dcode, khbh, uid, cdate, total, paid, stored, memo) VALUES(?,?,?,?,?,?,?,?,?)",
                cid, r.dcode(), khbh, r.uid(), day, total, paid, fromStored, r.p("PMS"));
        for (String[] l : lines)
            r.exec("INSERT INTO cons_line(cid, pid, name, qty, price, amount, gift, receivable, got) VALUES(?,?,?,?,?,?,?,?,?)",
                    cid, l[0], l[1], l[2], l[3], l[4], l[5], l[6], l[7]);
        if (paid.signum() > 0) r.exec("INSERT INTO payment(cid, amount, ptype, uid) VALUES(?,?,?,?)", cid, paid, STYPES[stype], r.uid());
        r.exec("UPDATE customer SET stored=stored-?, points=points+? WHERE khbh=?", fromStored, points, khbh);
        return reply("2");
    }

    /** T2ConsMonSet: INMONEY (cash, of pay type ZFTYPE) + DMONEY (stored value) + FMONEY (the coupons chosen through
     *  T2Conponset, which are then spent) is taken off what the order owes */
    private static String pay(StubServer.Req r) throws Exception {
        String cid = r.p("RENXH"), khbh = r.p("KHBH");
        String[] o = r.one("SELECT c.total-c.paid, u.stored, (SELECT COALESCE(SUM(amount),0) FROM coupon WHERE khbh=c.khbh AND state=1),"
                + " (SELECT COUNT(*) FROM coupon WHERE khbh=c.khbh AND state=1) FROM cons c JOIN customer u ON u.khbh=c.khbh"
                + " WHERE c.cid=? AND c.khbh=? AND c.dcode=? AND NOT c.cancelled", cid, khbh, r.dcode());
        BigDecimal in = dec(r.p("INMONEY")), d = dec(r.p("DMONEY")), f = dec(r.p("FMONEY")), sum = in.add(d).add(f);
        if (!T2FileApi.may(r, 26) || o == null || in.signum() < 0 || d.signum() < 0 || sum.signum() <= 0 || sum.compareTo(dec(o[0])) > 0
                || d.compareTo(dec(o[1])) > 0 || (f.signum() > 0 && f.compareTo(dec(o[2])) != 0)) return reply("0");
        String ins = "INSERT INTO payment(cid, amount, ptype, uid, coupon) VALUES(?,?,?,?,?)";
        if (in.signum() > 0) r.exec(ins, cid, in, r.p("ZFTYPE"), r.uid(), 0);
        if (d.signum() > 0) r.exec(ins, cid, d, "储值", r.uid(), 0);
        if (f.signum() > 0) {
            r.exec(ins, cid, f, "优惠券", r.uid(), o[3]);
            r.exec("UPDATE coupon SET state=2, cid=? WHERE khbh=? AND state=1", cid, khbh);
        }
        r.exec("UPDATE cons SET paid=paid+?, stored=stored+? WHERE cid=?", sum, d, cid);
        r.exec("UPDATE customer SET stored=stored-? WHERE khbh=?", d, khbh);
        return reply("2");
    }

    /** order, the products still to pick up ("name×n、..."), how many, the date, the customer's name */
    private static String[] pickup(StubServer.Req r, String cid) throws Exception {
        String[] o = r.one("SELECT c.cid, c.cdate, u.name FROM cons c JOIN customer u ON u.khbh=c.khbh WHERE c.cid=? AND c.dcode=?"
                + " AND NOT c.cancelled", cid, r.dcode());
        if (o == null) return null;
        List<String> names = new ArrayList<>();
        int n = 0;
        for (String[] l : r.rows("SELECT l.name, " + LEFT + " FROM cons_line l WHERE l.cid=? AND " + LEFT + ">0 ORDER BY l.id", cid)) {
            names.add(l[0] + "×" + l[1]);
            n += Integer.parseInt(l[1]);
        }
        return new String[]{o[0], names.isEmpty() ? "无" : String.join("、", names), Integer.toString(n), o[1], o[2]};
    }

    private static String products(StubServer.Req r, String ptype) throws Exception {
        return join(",", r.rows("SELECT name || '_' || pid FROM product WHERE dcode=? AND ptype LIKE ? ORDER BY pid", r.dcode(), ptype));
    }

    private static String para(StubServer.Req r, int utype, String pos) throws Exception {
        return r.value("SELECT name FROM para WHERE dcode=? AND utype=? AND pos=?", r.dcode(), utype, pos.isEmpty() ? "-1" : pos);
    }

    private static BigDecimal dec(String v) { return v.isEmpty() ? BigDecimal.ZERO : new BigDecimal(v); }

    private static String num(String v) { return Integer.toString((int) Double.parseDouble(v.isEmpty() ? "0" : v)); }

    private static String join(String sep, List<String[]> rows) {
        List<String> out = new ArrayList<>();
        for (String[] row : rows) out.add(row[0]);
        return String.join(sep, out);
    }

    private static String page(String title, String[] head, List<String[]> rows) {
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>" + title.replace("<", "&lt;") + "</h3><table border=\"1\"><tr>");
        for (String h : head) b.append("<th>").append(h).append("</th>");
        for (String[] row : rows) {
            b.append("</tr><tr>");
            for (String v : row) b.append("<td>").append(v.replace("<", "&lt;")).append("</td>");
        }
        return b.append("</tr></table></body></html>").toString();
    }
}

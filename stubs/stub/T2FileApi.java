/* Stand-in for the store's server: the endpoints of one part of the app (see StubServer): the customer file
 * (T2List, the customer tab's list; T2BaseDis details; T2BasequeryGet filter options; T2Baseitemsel pick lists;
 * T2BaseEdit; T2BaseExtend release; T2ShareSel, T2baseshare and T2SharedCancel sharing; T2BaseWx WeChat messages;
 * T2LinkList relatives) and its pages (T2CusQrcode WeChat binding code, T2IcQrcode scan code, T2Photodis photos). */
package stub;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stub.StubServer.list;
import static stub.StubServer.reply;

class T2FileApi {
    /** The 16 groups of T2basequery's MEVAL, in its order: the section tag of their options and what they narrow. */
    static final String[][] GROUPS = {{"[1", "sex"}, {"[2", "ctype"}, {"[3", "stage"}, {"[D", "reason"}, {"[4", "vip"},
            {"[5", "source"}, {"[6", "unit"}, {"[7", "workstate"}, {"[8", "result"}, {"[9", "CAST(YEAR(created) AS VARCHAR)"},
            {"[A", "CAST(MONTH(birthday) AS VARCHAR)"}, {"[B", "(SELECT s.name FROM staff s WHERE s.dcode=c.dcode AND s.uid=c.owner)"},
            {"[C", "CASE WHEN wx='无' THEN '未绑定' ELSE '已绑定' END"}, {"[E", "aihao"}, {"[F", "jibing"}, {"[G", "usems"}};
    /** T2basepub's search items (客户类型,客户来源,发展阶段,消费总额,累计积分,客户姓名,联系电话): the condition on UVAL. */
    static final String[] SEARCH = {"ctype LIKE ?", "source LIKE ?", "stage LIKE ?", "(SELECT COALESCE(SUM(total),0) FROM cons o"
            + " WHERE o.khbh=c.khbh AND NOT o.cancelled) >= ?", "points >= ?", "name LIKE ?", "(phone LIKE ? OR mobile LIKE ?)"};
    static final String SPENT = "(SELECT COALESCE(SUM(total),0) FROM cons o WHERE o.khbh=c.khbh AND NOT o.cancelled)";

    static void register(StubServer s) {
        // the user's own customers and those shared with the user: KHBH$name$type$phone ("*" for another's)
        s.on("T2List", r -> {
            StringBuilder sql = new StringBuilder("SELECT khbh, name, ctype, owner, COALESCE(NULLIF(mobile,''), phone) FROM customer c"
                    + " WHERE dcode=? AND (owner=? OR khbh IN (SELECT khbh FROM share_cus WHERE uid=?))");
            List<Object> args = new ArrayList<>(List.of(r.dcode(), r.uid(), r.uid()));
            int itm = r.p("UITM").matches("[0-6]") ? Integer.parseInt(r.p("UITM")) : 0;
            String val = r.p("UVAL").trim();
            if (!val.isEmpty()) {
                if (itm == 3 || itm == 4) {
                    if (!val.matches("\\d+(\\.\\d+)?")) return reply("");
                    args.add(new java.math.BigDecimal(val));
                } else for (int i = 0; i < (itm == 6 ? 2 : 1); i++) args.add("%" + val + "%");
                sql.append(" AND ").append(SEARCH[itm]);
            }
            String[] mev = r.p("UMEV").split("\\$", -1);
            for (int g = 0; g < GROUPS.length && g < mev.length; g++) {
                if (mev[g].isEmpty()) continue;
                List<String> or = new ArrayList<>();
                for (String v : mev[g].split("_")) {
                    or.add(g >= 13 ? "('、'||" + GROUPS[g][1] + "||'、') LIKE ?" : GROUPS[g][1] + "=?");
                    args.add(g >= 13 ? "%、" + v + "、%" : v);
                }
                sql.append(" AND (").append(String.join(" OR ", or)).append(")");
            }
            List<String[]> out = new ArrayList<>();
            for (String[] c : r.rows(sql + " ORDER BY khbh", args.toArray()))
                out.add(filled(c[0], c[1], c[2], other(r, c[3]) ? "*" : c[4]));
            return list(out);
        });
        s.on("T2BaseDis", r -> {
            String[] c = r.one("SELECT khbh, name, phone, mobile, vip, sex, ctype, " + SPENT + ", stage, address, unit, workstate,"
                    + " aihao, jibing, usems, result, COALESCE((SELECT s.name FROM staff s WHERE s.dcode=c.dcode AND s.uid=c.owner),'无'),"
                    + " COALESCE(NULLIF(wx,''),'无'), (SELECT COUNT(*) FROM photo p WHERE p.khbh=c.khbh),"
                    + " (SELECT COUNT(*) FROM share_cus h WHERE h.khbh=c.khbh), owner,"
                    + " (SELECT COUNT(*) FROM share_cus h WHERE h.khbh=c.khbh AND h.uid=?) FROM customer c WHERE dcode=? AND khbh=?",
                    r.uid(), r.dcode(), r.p("KHBH"));
            if (c == null) return reply("");
            if (other(r, c[20])) c[2] = "*";
            if (other(r, c[20]) && c[21].equals("0")) c[3] = "*";
            c[7] = String.format("%.2f", Double.parseDouble(c[7]));
            for (int i = 18; i < 20; i++) if (c[i].equals("0")) c[i] = "无";
            String[] f = new String[20];
            for (int i = 0; i < 20; i++) f[i] = c[i].replace(",", "、");
            return "{[0," + String.join(",", f) + "];[4," + String.join(",", items(r, 9)) + "]}";
        });
        // the 12 captions, then one section per option of each filter group
        s.on("T2BasequeryGet", r -> {
            StringBuilder b = new StringBuilder("{[0," + String.join(",", items(r, 9)) + "]");
            for (int g = 0; g < GROUPS.length; g++) {
                List<String> opts = g >= 13 ? items(r, g - 13) : col(r.rows("SELECT DISTINCT " + GROUPS[g][1] + " v FROM customer c"
                        + " WHERE dcode=? AND " + GROUPS[g][1] + " <> '' ORDER BY v", r.dcode()));
                for (String v : opts) b.append(";").append(GROUPS[g][0]).append(":").append(v).append("]");
            }
            return b.append("}").toString();
        });
        s.on("T2Baseitemsel", r -> reply(String.join(",", items(r, Integer.parseInt(r.p("PCON").matches("[012]") ? r.p("PCON") : "2")))));
        // only the customer's own staff member, with CON position 0 (修改信息), may edit it
        s.on("T2BaseEdit", r -> {
            if (!mine(r, r.p("KID")) || !may(r, 0) || r.p("PNAM").isEmpty()) return reply("9");
            r.exec("UPDATE customer SET name=?, sex=?, phone=?, mobile=?, ctype=?, stage=?, address=?, unit=?, workstate=?, aihao=?,"
                    + " jibing=?, usems=? WHERE khbh=?", r.p("PNAM"), r.p("PSEX"), r.p("PPHO"), r.p("PMOB"), r.p("PTYP"), r.p("PSTA"),
                    r.p("PADDR"), r.p("PUNIT"), r.p("PWORK"), r.p("PAIHAO"), r.p("PJIBING"), r.p("PUSEMS"), r.p("KID"));
            return reply("2");
        });
        // release to the public pool (CON 12): refused ("9") while goods of an order are not yet picked up
        s.on("T2BaseExtend", r -> {
            if (!mine(r, r.p("KHBH")) || !may(r, 12)) return reply("0");
            if (!r.value("SELECT COUNT(*) FROM cons_line l JOIN cons o ON o.cid=l.cid WHERE o.khbh=? AND NOT o.cancelled"
                    + " AND l.got < l.qty", r.p("KHBH")).equals("0")) return reply("9");
            r.exec("UPDATE customer SET owner='', extended=CURRENT_DATE WHERE khbh=?", r.p("KHBH"));
            r.exec("DELETE FROM share_cus WHERE khbh=?", r.p("KHBH"));
            return reply("2");
        });
        // UCON 0: departments name_n (n counts from 1); UCON 1: the staff of department USEL, name_uid
        s.on("T2ShareSel", r -> {
            List<String> deps = col(r.rows("SELECT DISTINCT dept FROM staff WHERE dcode=? ORDER BY dept", r.dcode()));
            List<String> out = new ArrayList<>();
            if (r.p("UCON").equals("0")) for (int i = 0; i < deps.size(); i++) out.add(deps.get(i) + "_" + (i + 1));
            else if (r.p("USEL").matches("\\d+") && Integer.parseInt(r.p("USEL")) - 1 < deps.size())
                out = col(r.rows("SELECT name || '_' || uid FROM staff WHERE dcode=? AND dept=? ORDER BY uid", r.dcode(),
                        deps.get(Integer.parseInt(r.p("USEL")) - 1)));
            return reply(String.join(",", out));
        });
        // the owner shares a customer with another staff member of the store (CON 35)
        s.on("T2baseshare", r -> {
            String to = r.p("PCODE");
            if (!mine(r, r.p("KHBH")) || !may(r, 35) || to.equals(r.uid())
                    || r.one("SELECT uid FROM staff WHERE dcode=? AND uid=?", r.dcode(), to) == null) return reply("0");
            if (r.one("SELECT uid FROM share_cus WHERE khbh=? AND uid=?", r.p("KHBH"), to) == null)
                r.exec("INSERT INTO share_cus(khbh, uid) VALUES(?,?)", r.p("KHBH"), to);
            return reply("2");
        });
        // the owner ends every share of the customer, a staff member it was shared with ends theirs
        s.on("T2SharedCancel", r -> {
            if (!may(r, 35)) return reply("0");
            int n = mine(r, r.p("KHBH")) ? r.exec("DELETE FROM share_cus WHERE khbh=?", r.p("KHBH"))
                    : r.exec("DELETE FROM share_cus WHERE khbh=? AND uid=?", r.p("KHBH"), r.uid());
            return reply(n > 0 ? "2" : "0");
        });
        // a message to the customer's bound WeChat (OPENID must be the customer's), kept with the customer
        s.on("T2BaseWx", r -> {
            String wx = r.value("SELECT wx FROM customer WHERE dcode=? AND khbh=?", r.dcode(), r.p("KHBH"));
            if (wx.isEmpty() || wx.equals("无") || !wx.equals(r.p("OPENID")) || r.p("WMS").trim().isEmpty()) return reply("0");
            r.exec("INSERT INTO wx_msg(dcode, khbh, uid, openid, msg) VALUES(?,?,?,?,?)", r.dcode(), r.p("KHBH"), r.uid(), wx, r.p("WMS"));
            return reply("2");
        });
        // the customers related to KHBH (relate = KHBH) and the one KHBH is related to: KHBH$name$relation$phone
        s.on("T2LinkList", r -> {
            String k = r.p("KHBH");
            List<String[]> out = new ArrayList<>();
            for (String[] c : r.rows("SELECT khbh, name, CASE WHEN relate=? THEN relation ELSE (SELECT relation FROM customer"
                    + " WHERE khbh=?) END, owner, COALESCE(NULLIF(mobile,''), phone) FROM customer WHERE dcode=? AND khbh<>?"
                    + " AND (relate=? OR khbh=(SELECT relate FROM customer WHERE khbh=?)) ORDER BY khbh", k, k, r.dcode(), k, k, k))
                out.add(filled(c[0], c[1], c[2], other(r, c[3]) ? "*" : c[4]));
            return list(out);
        });
        // WeChat binding code: the QR encodes WX$store$KHBH
        s.on("T2CusQrcode", r -> {
            String[] c = r.one("SELECT name FROM customer WHERE dcode=? AND khbh=?", r.dcode(), r.p("KHBH"));
            return c == null ? page("无此客户", "") : page(esc(c[0]) + "(" + esc(r.p("KHBH")) + ")",
                    qr("WX$" + r.dcode() + "$" + r.p("KHBH")) + "<p>请客户用微信扫码绑定</p>");
        });
        // the customer's code to scan at the counter and at events: the newest card's number, else KHBH
        s.on("T2IcQrcode", r -> {
            String[] c = r.one("SELECT name, COALESCE((SELECT card_no FROM card d WHERE d.khbh=c.khbh ORDER BY created DESC,"
                    + " card_no DESC LIMIT 1), khbh) FROM customer c WHERE dcode=? AND khbh=?", r.dcode(), r.p("KHBH"));
            return c == null ? page("无此客户", "") : page(esc(c[0]) + "(" + esc(r.p("KHBH")) + ")",
                    qr(c[1]) + "<p>客户码：" + esc(c[1]) + "</p>");
        });
        s.on("T2Photodis", r -> {
            String[] c = r.one("SELECT name FROM customer WHERE dcode=? AND khbh=?", r.dcode(), r.p("KHBH"));
            if (c == null) return page("无此客户", "");
            StringBuilder b = new StringBuilder();
            List<String[]> ph = r.rows("SELECT data, FORMATDATETIME(created, 'yyyy-MM-dd') FROM photo WHERE dcode=? AND khbh=?"
                    + " ORDER BY id", r.dcode(), r.p("KHBH"));
            for (String[] p : ph)
                b.append("<p><img style=\"max-width:100%\" src=\"data:image/jpeg;base64,").append(p[0]).append("\"><br>").append(p[1]).append("</p>");
            return page(esc(c[0]) + "(" + esc(r.p("KHBH")) + ")的照片 " + ph.size() + "张", ph.isEmpty() ? "<p>无照片</p>" : b.toString());
        });
    }

    /** The store's pick list of a kind (0 hobbies, 1 illnesses, 2 products in use, 9 captions), in order. */
    static List<String> items(StubServer.Req r, int kind) throws Exception {
        return col(r.rows("SELECT name FROM cus_item WHERE dcode=? AND kind=? ORDER BY pos", r.dcode(), kind));
    }

    static List<String> col(List<String[]> rows) {
        List<String> out = new ArrayList<>();
        for (String[] row : rows) out.add(row[0]);
        return out;
    }

    /** A list row's fields, "无" for an empty one (the screens split rows with "$" and read every field). */
    static String[] filled(String... f) {
        for (int i = 0; i < f.length; i++) if (f[i].isEmpty()) f[i] = "无";
        return f;
    }

    /** Whether a customer of this owner belongs to another staff member (not the caller's, not in the public pool). */
    static boolean other(StubServer.Req r, String owner) { return !owner.isEmpty() && !owner.equals(r.uid()); }

    static boolean mine(StubServer.Req r, String khbh) throws Exception {
        return r.one("SELECT khbh FROM customer WHERE dcode=? AND khbh=? AND owner=?", r.dcode(), khbh, r.uid()) != null;
    }

    static boolean may(StubServer.Req r, int pos) throws Exception {
        String con = r.con();
        return con.length() > pos && con.charAt(pos) == '1';
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head>"
                + "<body style=\"font-family:sans-serif;text-align:center\"><h3>" + title + "</h3>" + body + "</body></html>";
    }

    /** The QR code of text as an SVG, one "Mx yh1v1h-1z" square a dark module. */
    static String qr(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0,
                Map.of(EncodeHintType.CHARACTER_SET, "UTF-8", EncodeHintType.MARGIN, 0));
        StringBuilder d = new StringBuilder();
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++) if (m.get(x, y)) d.append("M").append(x).append(" ").append(y).append("h1v1h-1z");
        int n = m.getWidth();
        return "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"240\" height=\"240\" viewBox=\"-4 -4 " + (n + 8) + " " + (n + 8)
                + "\" shape-rendering=\"crispEdges\"><rect x=\"-4\" y=\"-4\" width=\"" + (n + 8) + "\" height=\"" + (n + 8)
                + "\" fill=\"#fff\"/><path d=\"" + d + "\"/></svg>";
    }
}

/* Stand-in for the store's server: the main window's message poll (Mymain, Tmmesg). Sign-in (T1Login) and
 * sign-out (T1Exit) are in StubServer; the tabs' lists are in T1Api, T2FileApi and T3Api. */
package stub;

class ShellApi {
    static void register(StubServer s) {
        // the user's unread messages and tasks: {[id$type$title$date,...]}, type "消息" or "任务"
        s.on("TMMesg", r -> StubServer.list(r.rows(
                "SELECT id, mtype, title, FORMATDATETIME(mdate, 'yyyy-MM-dd HH:mm') FROM message"
                        + " WHERE dcode=? AND uid=? AND NOT is_read ORDER BY mdate, id", r.dcode(), r.uid())));
        // marks one of them read (RID its id, USEL 1 for a task, 0 for a message): {[2]}, or {[9]} when none matches
        s.on("TMMesgSet", r -> StubServer.reply(r.p("RID").matches("\\d+") && r.exec("UPDATE message SET is_read=TRUE"
                + " WHERE id=? AND dcode=? AND uid=? AND (mtype='任务')=?", Integer.parseInt(r.p("RID")), r.dcode(), r.uid(),
                "1".equals(r.p("USEL"))) == 1 ? "2" : "9"));
    }
}

package com.garlabex.activity.vehicle;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The stand-in server's database, for what no endpoint shows or does: the call and WhatsApp counts
 * a vehicle gets, and the team's approval of a new vehicle. Values go as parameters.
 */
public final class StubDb {

    private static final String RUN = "import sqlite3, sys\n"
            + "db = sqlite3.connect(sys.argv[1], timeout=20)\n"
            + "rows = db.execute(sys.argv[2], sys.argv[3:]).fetchall()\n"
            + "db.commit()\n"
            + "print('\\n'.join('|'.join(str(v) for v in row) for row in rows))\n";

    /** Runs one statement; returns its rows as "a|b|c" lines. */
    public static List<String> sql(String statement, String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("python3", "-c", RUN, "target/stub/stub.db", statement));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            in.transferTo(out);
        }
        String text = out.toString(StandardCharsets.UTF_8.name()).trim();
        if (process.waitFor() != 0) throw new IllegalStateException(text);
        return text.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(text.split("\n")));
    }

    /** The team approves every vehicle of a user. */
    public static void approveVehiclesOf(String profileId) throws Exception {
        sql("UPDATE vehicles SET isApproved='1' WHERE user_id=?", profileId);
    }

    /** "vehicle|call|whatsapp" for each contact a profile made, sorted: requests sent together may arrive in any order. */
    public static List<String> contactsBy(String profileId) throws Exception {
        return sql("SELECT vehicle_id, call_count, whatsapp_count FROM vehicle_contacts WHERE profile_id=? ORDER BY vehicle_id, call_count, whatsapp_count", profileId);
    }
}

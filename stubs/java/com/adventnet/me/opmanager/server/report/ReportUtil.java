// Stand-in for the host server's report helper: formats a time as the reports show it.
package com.adventnet.me.opmanager.server.report;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReportUtil {
    private static final ReportUtil instance = new ReportUtil();

    public static ReportUtil getInstance() {
        return instance;
    }

    public String formatDefaultTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }
}

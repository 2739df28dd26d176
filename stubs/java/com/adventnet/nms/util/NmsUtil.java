// Stand-in for the host server's global state: no special edition, a standalone server
// (role 0), the database and the topology API.
package com.adventnet.nms.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nms.topodb.TopoAPI;

public class NmsUtil {
    public static boolean isMSPEdition = false;
    public static boolean isOPMLiteEdition = false;
    public static boolean isOPMPLUS = false;
    public static boolean isFreeEdition = false;
    public static boolean isRMMEdition = false;
    public static boolean isOPMStandardEdition = false;
    public static RelationalAPI relapi = RelationalAPI.getInstance();
    private static TopoAPI topoAPI = new TopoAPI();

    public static int getServerRole() {
        return 0;
    }

    public static Object getAPI(String name) {
        return "TopoAPI".equals(name) ? topoAPI : null;
    }

    public static String GetString(String key) {
        return key;
    }
}

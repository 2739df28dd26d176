// Stand-in for the host server's poller interface: collects the data of a set of poll data.
package com.adventnet.nms.poll;

import java.util.Vector;

public interface ProtocolProvider {
    void collectData(Vector pds);
}

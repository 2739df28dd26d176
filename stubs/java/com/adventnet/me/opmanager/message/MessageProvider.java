// Stand-in for the host server's web client messages: remembers the hidden ones.
package com.adventnet.me.opmanager.message;

import java.util.HashSet;
import java.util.Set;

public class MessageProvider {
    private static MessageProvider instance = new MessageProvider();
    private Set<String> hidden = new HashSet<>();

    public static MessageProvider getInstance() {
        return instance;
    }

    public void hideMessageForAction(String action) {
        hidden.add(action);
    }
}

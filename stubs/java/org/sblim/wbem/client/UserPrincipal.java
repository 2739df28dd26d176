// Stand-in for the SBLIM CIM client's user name of a connection.
package org.sblim.wbem.client;

import java.security.Principal;

public class UserPrincipal implements Principal {

    private final String userName;

    public UserPrincipal(String userName) {
        this.userName = userName;
    }

    public String getName() {
        return userName;
    }
}

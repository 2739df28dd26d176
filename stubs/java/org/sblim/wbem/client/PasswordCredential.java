// Stand-in for the SBLIM CIM client's password of a connection.
package org.sblim.wbem.client;

public class PasswordCredential {

    private final char[] userPassword;

    public PasswordCredential(char[] userPassword) {
        this.userPassword = userPassword;
    }

    public char[] getUserPassword() {
        return userPassword;
    }
}

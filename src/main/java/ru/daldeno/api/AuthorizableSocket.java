/*
 * A TCP socket that connects as soon as it is built, waiting at most 40 seconds, and carries two
 * synchronized flags. One flag records whether the link is authorized. The other records whether a
 * caller holds the socket; SocketPool reads it to find a free connection.
 */
package ru.daldeno.api;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import ru.daldeno.KrvdApplication;
import ru.daldeno.R;

class AuthorizableSocket extends Socket {
    boolean mAuthorized = false;
    private boolean mIsUsed = false;

    public AuthorizableSocket(InetAddress address, int port) throws IOException {
        super();

        InetSocketAddress sockaddr;
        try {
            sockaddr = new InetSocketAddress(address, port);
            this.connect(sockaddr, 40000);
        } catch (IOException e) {
            // The cause is dropped, so callers see only the localized cannot-connect text.
            throw new IOException(KrvdApplication.getInstance().getResources().getString(R.string.txt_api_cant_connect));
        }
    }

    public synchronized void setAuthorized(boolean isAuthorized) {
        mAuthorized = isAuthorized;
    }

    public synchronized boolean isAuthorized() {
        return mAuthorized;
    }

    public synchronized boolean isUsed() {
        return mIsUsed;
    }

    public synchronized void setUsed(boolean isUsed) {
        mIsUsed = isUsed;
    }
}

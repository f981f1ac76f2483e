/*
 * Keeps a list of connections to one fixed host and port. It hands out the first open one not
 * flagged as used, and opens and registers a new one when none is free. Every method is
 * synchronized on the pool, so pruning, lookup and adding never interleave. getConnection does not
 * set the used flag itself, so the caller must mark the returned socket or later calls can hand it
 * out again.
 */
package ru.daldeno.api;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.daldeno.KrvdApplication;
import ru.daldeno.R;
import ru.daldeno.util.AppLog;

class SocketPool {
    private static final String TAG = "SocketPool";
    private static final String ADDRESS =  "api-server.example";
    private static final int PORT = 7053;

    List<AuthorizableSocket> mSockets = new ArrayList<AuthorizableSocket>();
    private int mMaxSocketCount;

    public SocketPool(int maxSocketCount) {
        mMaxSocketCount = maxSocketCount;
    }

    /**
     * Closes every socket, then empties the list. If a close throws, the loop stops and the list
     * keeps all entries, including those already closed.
     */
    public synchronized void killConnection() throws IOException {
        for (Socket s: mSockets) {
            s.close();
        }
        mSockets.clear();
    }

    /**
     * Resolves the host on every call, connects, and sets a 20-second read timeout before adding
     * the socket to the list. A lookup failure becomes an IOException with the localized message.
     */
    private synchronized AuthorizableSocket newConnection() throws IOException {
        AppLog.d(TAG, "SocketPool newConnection");
        AuthorizableSocket s;
        try {
            AppLog.d(TAG, "SocketPool newConnection getByName");
            InetAddress address = InetAddress.getByName(ADDRESS);
            AppLog.d(TAG, "SocketPool newConnection creating socket");
            s = new AuthorizableSocket(address, PORT);
            s.setSoTimeout(20000);
            mSockets.add(s);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            throw new IOException(KrvdApplication.getInstance().getResources().getString(R.string.txt_api_cant_connect));
        } finally {
            AppLog.d(TAG, "SocketPool newConnection done");
        }
        return s;
    }

    public synchronized AuthorizableSocket getConnection() throws IOException {
        AppLog.d(TAG, "SocketPool getConnection");
        // Dead sockets are collected first and removed afterwards, because removing inside the
        // for-each loop would throw ConcurrentModificationException.
        List<Socket> socketsToDelete = new ArrayList<Socket>();
        for (AuthorizableSocket s : mSockets) {
            if (s.isClosed() || !s.isConnected()) {
                socketsToDelete.add(s);
            }
        }
        AppLog.d(TAG, "SocketPool getConnection deleting " + socketsToDelete.size());
        mSockets.removeAll(socketsToDelete);

        AuthorizableSocket socket;
        for (Iterator<AuthorizableSocket> iterator = mSockets.iterator(); iterator.hasNext(); ) {
            socket = iterator.next();
            if (!socket.isUsed()) {
                AppLog.d(TAG, "SocketPool getConnection returning " + mSockets.indexOf(socket) + " of " + mSockets.size());
                return socket;
            }
        }

        AppLog.d(TAG, "SocketPool getConnection returning new connection");
        // no free sockets left, open a new one
        socket = newConnection();
        return socket;
    }
}

/*
 * Stand-in for the app's backend server (what ru.daldeno.api.Api talks to at api-server.example).
 * Speaks the client's protocol on 127.0.0.1:7053: frames of a 4-byte big-endian length and a
 * ru.daldeno.proto.Packet, one response per request, in order, on the same socket. It keeps what
 * clients send in memory; the world (objects, posts, quizzes, quests, colours, names, addresses)
 * comes from /server/seed.txt on the class path. Photos are served on 127.0.0.1:7054 as
 * http://api-server.example:7054/media/<id>.jpeg (also <id>@1..3.jpeg, the same bytes).
 * In a run: ApiServer.start() (once per JVM, returns at once). Standalone:
 *   java -Djdk.net.hosts.file=<file mapping api-server.example to 127.0.0.1> \
 *        -cp <classes>:wire-runtime-1.3.3.jar:stubs/server/resources server.ApiServer
 * E-mailed confirmation codes are printed and returned by ApiServer.lastCode(email).
 */
package server;

import com.squareup.wire.Wire;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.daldeno.proto.Packet;

public class ApiServer {

    public static final int PORT = 7053;
    public static final int MEDIA_PORT = 7054;
    private static final int MAX_FRAME = 64 * 1024 * 1024;

    private static ApiServer sInstance;

    private final World mWorld = new World();
    private final Dispatcher mDispatcher = new Dispatcher(mWorld);
    private final Wire mWire = new Wire();
    private ServerSocket mServerSocket;
    private Thread mAcceptThread;
    private InetAddress mLocal;
    private final java.util.Set<Socket> mOpen = java.util.Collections.synchronizedSet(new java.util.HashSet<Socket>());
    private boolean mHeld;

    /**
     * Starts the server once per JVM; later calls do nothing. A copy of this class loaded by
     * another class loader (Robolectric's sandbox) hands the call to the system class loader's
     * copy, so there is one server and one state per JVM.
     */
    public static void start() {
        Class<?> home = home();
        if (home != ApiServer.class) {
            call(home, "start", null);
            return;
        }
        synchronized (ApiServer.class) {
            if (sInstance != null) {
                return;
            }
            ApiServer server = new ApiServer();
            try {
                server.open();
            } catch (IOException e) {
                throw new IllegalStateException("server could not start: " + e, e);
            }
            sInstance = server;
        }
    }

    /** The last confirmation code "mailed" to an e-mail address, or null. */
    public static String lastCode(String email) {
        Class<?> home = home();
        if (home != ApiServer.class) {
            return (String) call(home, "lastCode", email);
        }
        ApiServer server;
        synchronized (ApiServer.class) {
            server = sInstance;
        }
        if (server == null || email == null) {
            return null;
        }
        synchronized (server.mWorld) {
            return server.mWorld.lastCodes.get(email.trim().toLowerCase());
        }
    }

    /**
     * A control for tests: unreachable, the server refuses connections and drops those open (the
     * client's calls fail as with no network); reachable again, it listens as before.
     */
    public static void setReachable(boolean reachable) {
        Class<?> home = home();
        if (home != ApiServer.class) {
            call(home, "setReachable", reachable);
            return;
        }
        ApiServer server;
        synchronized (ApiServer.class) {
            server = sInstance;
        }
        try {
            if (!reachable && !server.mServerSocket.isClosed()) {
                server.mServerSocket.close();
                synchronized (server.mOpen) {
                    for (Socket s : server.mOpen) s.close();
                }
            } else if (reachable && server.mServerSocket.isClosed()) {
                server.listen();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A control for tests: while held, requests are read but answered only once released. */
    public static void hold(boolean held) {
        Class<?> home = home();
        if (home != ApiServer.class) {
            call(home, "hold", held);
            return;
        }
        ApiServer server;
        synchronized (ApiServer.class) {
            server = sInstance;
        }
        synchronized (server) {
            server.mHeld = held;
            server.notifyAll();
        }
    }

    /** This class as the system class loader has it, or this copy if that loader cannot see it. */
    private static Class<?> home() {
        try {
            return Class.forName(ApiServer.class.getName(), true, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException e) {
            return ApiServer.class;
        }
    }

    private static void call(Class<?> home, String method, boolean on) {
        try {
            home.getMethod(method, boolean.class).invoke(null, on);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("server." + method + " failed: " + e, e);
        }
    }

    private static Object call(Class<?> home, String method, String email) {
        try {
            if (method.equals("start")) {
                return home.getMethod("start").invoke(null);
            }
            return home.getMethod(method, String.class).invoke(null, email);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("server." + method + " failed: " + e, e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("[server] listening on 127.0.0.1:" + PORT + ", media on 127.0.0.1:" + MEDIA_PORT);
        sInstance.mAcceptThread.join();
    }

    private void open() throws IOException {
        InputStream seed = ApiServer.class.getResourceAsStream("/server/seed.txt");
        InputStream jpeg = ApiServer.class.getResourceAsStream("/server/placeholder.jpg");
        if (seed == null || jpeg == null) {
            throw new IOException("/server/seed.txt or /server/placeholder.jpg not on the class path");
        }
        try {
            mWorld.load(seed, jpeg);
        } finally {
            seed.close();
            jpeg.close();
        }

        // The address that the run's hosts setting gives the client's host name: 127.0.0.1 in
        // build/hosts (another loopback address keeps two runs on one machine apart).
        InetAddress local = InetAddress.getByName("api-server.example");
        mLocal = local;
        final HttpServer http = HttpServer.create(new InetSocketAddress(local, MEDIA_PORT), 0);
        http.createContext("/media/", new MediaHandler());
        // The HTTP dispatcher thread takes the daemon flag of the thread that starts it; a daemon
        // keeps the server from holding the JVM open after the run.
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                http.start();
            }
        }, "api-server-media");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        listen();
    }

    private void listen() throws IOException {
        mServerSocket = new ServerSocket();
        mServerSocket.setReuseAddress(true);
        mServerSocket.bind(new InetSocketAddress(mLocal, PORT));
        final ServerSocket serverSocket = mServerSocket;
        mAcceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop(serverSocket);
            }
        }, "api-server-accept");
        mAcceptThread.setDaemon(true);
        mAcceptThread.start();
    }

    private void acceptLoop(ServerSocket serverSocket) {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "api-server-" + socket.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!serverSocket.isClosed()) System.out.println("[server] accept failed: " + e);
            }
        }
    }

    /** One connection: frames in, frames out, until the client closes it. */
    private void serve(Socket socket) {
        Dispatcher.Session session = new Dispatcher.Session();
        mOpen.add(socket);
        try {
            socket.setTcpNoDelay(true);
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                int size;
                try {
                    size = in.readInt();
                } catch (EOFException e) {
                    break;
                }
                if (size < 0 || size > MAX_FRAME) {
                    System.out.println("[server] bad frame size " + size + ", closing");
                    break;
                }
                byte[] data = new byte[size];
                in.readFully(data);
                synchronized (this) {
                    while (mHeld) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
                Packet response;
                try {
                    Packet request = mWire.parseFrom(data, Packet.class);
                    synchronized (mWorld) {
                        response = mDispatcher.answer(session, request);
                    }
                } catch (Exception e) {
                    System.out.println("[server] undecodable packet: " + e);
                    response = Dispatcher.error("invalid params");
                }
                byte[] bytes = response.toByteArray();
                out.writeInt(bytes.length);
                out.write(bytes);
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            mOpen.remove(socket);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** GET /media/<id>.jpeg and /media/<id>@<n>.jpeg: the photo's bytes, any size the same. */
    private class MediaHandler implements HttpHandler {
        private final Pattern mPath = Pattern.compile("/media/(\\d+)(@\\d)?\\.jpeg");

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            byte[] body = null;
            Matcher m = mPath.matcher(exchange.getRequestURI().getPath());
            if (m.matches()) {
                synchronized (mWorld) {
                    World.Photo photo = mWorld.photos.get(Integer.parseInt(m.group(1)));
                    if (photo != null) {
                        body = photo.bytes != null ? photo.bytes : mWorld.placeholder;
                    }
                }
            }
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
                exchange.sendResponseHeaders(200, head ? -1 : body.length);
                if (!head) {
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                }
            }
            exchange.close();
        }
    }
}

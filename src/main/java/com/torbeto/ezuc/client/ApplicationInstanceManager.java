package com.torbeto.ezuc.client;

import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.util.AppConstUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Keeps one running instance per user: the first start listens on a local socket, a later start
 * finds it there, tells it to come to the front and gives up.
 */
public class ApplicationInstanceManager {

    /**
     * The local port the first instance listens on; the system property ezcustomer.instance.port
     * may move it.
     */
    private static final int SINGLE_INSTANCE_NETWORK_SOCKET = Integer.getInteger("ezcustomer.instance.port", 44331);

    private static ApplicationInstanceListener subListener;

    private static ServerSocket socket;

    /**
     * True when this is the first instance (it now listens for later ones), false when another
     * instance already runs and has been told. If the port can be neither bound nor reached, the
     * check is given up and the start goes on.
     */
    public static boolean registerInstance() {
        try {
            socket = new ServerSocket(SINGLE_INSTANCE_NETWORK_SOCKET, 10, InetAddress.getLoopbackAddress());
            Log.d(ApplicationInstanceManager.class.getSimpleName(), "Listening for application instances on socket " + SINGLE_INSTANCE_NETWORK_SOCKET);
            Thread instanceListenerThread = new Thread(new Runnable() {
                public void run() {
                    while (!socket.isClosed()) {
                        try (Socket client = socket.accept();
                                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8))) {
                            String message = in.readLine();
                            if (AppConstUtil.SINGLE_INSTANCE_SHARED_KEY.equals(message + "\n")) {
                                Log.d(ApplicationInstanceManager.class.getSimpleName(), "Shared key matched - new application instance found");
                                fireNewInstance();
                            }
                        } catch (IOException e) {
                            if (!socket.isClosed()) {
                                Log.e(ApplicationInstanceManager.class.getSimpleName(), "Shared key error.", e);
                            }
                        }
                    }
                }
            }, "ApplicationInstanceListener");
            instanceListenerThread.setDaemon(true);
            instanceListenerThread.start();
            return true;
        } catch (IOException e) {
            Log.d(ApplicationInstanceManager.class.getSimpleName(), "Port is already taken.  Notifying first instance.");
            try (Socket clientSocket = new Socket(InetAddress.getLoopbackAddress(), SINGLE_INSTANCE_NETWORK_SOCKET)) {
                OutputStream out = clientSocket.getOutputStream();
                out.write(AppConstUtil.SINGLE_INSTANCE_SHARED_KEY.getBytes(StandardCharsets.UTF_8));
                out.flush();
                Log.d(ApplicationInstanceManager.class.getSimpleName(), "Successfully notified first instance.");
                return false;
            } catch (IOException e1) {
                Log.e(ApplicationInstanceManager.class.getSimpleName(), "Error connecting to local port for single instance notification", e1);
                return true;
            }
        }
    }

    public static void setApplicationInstanceListener(ApplicationInstanceListener listener) {
        subListener = listener;
    }

    private static void fireNewInstance() {
        if (subListener != null) {
            subListener.newInstanceCreated();
        }
    }
}

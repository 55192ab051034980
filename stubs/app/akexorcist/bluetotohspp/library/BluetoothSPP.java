// Stand-in for the BluetoothSPP library (akexorcist): an RFCOMM link to a device's serial port service.
package app.akexorcist.bluetotohspp.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

public class BluetoothSPP {

    private static final UUID UUID_SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public interface BluetoothConnectionListener {
        void onDeviceConnected(String name, String address);

        void onDeviceDisconnected();

        void onDeviceConnectionFailed();
    }

    public interface OnDataReceivedListener {
        void onDataReceived(byte[] data, String message);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile BluetoothConnectionListener connectionListener;
    private volatile OnDataReceivedListener dataReceivedListener;

    // Guarded by this: the socket being connected or in use, and the address once connected.
    private BluetoothSocket socket;
    private String connectedAddress;
    private boolean closed;

    public BluetoothSPP(Context context) {
    }

    // This stand-in only connects out to the device; there is no listening service to set up or start.
    public void setupService() {
    }

    public void startService(boolean isAndroid) {
    }

    public void setBluetoothConnectionListener(BluetoothConnectionListener listener) {
        connectionListener = listener;
    }

    public void setOnDataReceivedListener(OnDataReceivedListener listener) {
        dataReceivedListener = listener;
    }

    public synchronized String getConnectedDeviceAddress() {
        return connectedAddress;
    }

    /**
     * Connects on a worker thread, which then stays on as the read loop. Every callback is posted
     * to the main thread and reads the listener current at that time.
     */
    public void connect(final String address) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                runConnection(address);
            }
        }, "BluetoothSPP " + address);
        worker.setDaemon(true);
        worker.start();
    }

    private void runConnection(final String address) {
        BluetoothSocket s = null;
        final String name;
        InputStream in;
        try {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            name = device.getName();
            s = device.createRfcommSocketToServiceRecord(UUID_SPP);
            synchronized (this) {
                if (closed) {
                    throw new IOException("closed before connecting");
                }
                socket = s;
            }
            s.connect();
            in = s.getInputStream();
            synchronized (this) {
                if (closed) {
                    throw new IOException("closed while connecting");
                }
                connectedAddress = address;
            }
        } catch (IOException | RuntimeException e) {
            closeQuietly(s);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BluetoothConnectionListener listener = connectionListener;
                    if (listener != null) {
                        listener.onDeviceConnectionFailed();
                    }
                }
            });
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BluetoothConnectionListener listener = connectionListener;
                if (listener != null) {
                    listener.onDeviceConnected(name, address);
                }
            }
        });

        byte[] buffer = new byte[1024];
        try {
            int count;
            while ((count = in.read(buffer)) > 0 && isCurrent(s)) {
                final byte[] data = Arrays.copyOf(buffer, count);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        OnDataReceivedListener listener = dataReceivedListener;
                        if (listener != null) {
                            listener.onDataReceived(data, new String(data));
                        }
                    }
                });
            }
        } catch (IOException e) {
            // The link is gone; reported below.
        }
        if (isCurrent(s)) {
            close();
        }
    }

    private synchronized boolean isCurrent(BluetoothSocket s) {
        return !closed && socket == s;
    }

    /**
     * Writes on the calling thread; does nothing while not connected. A failed write is left to
     * the read loop, which sees the same broken link.
     */
    public void send(byte[] data, boolean CRLF) {
        BluetoothSocket s;
        synchronized (this) {
            s = connectedAddress != null ? socket : null;
        }
        if (s == null) {
            return;
        }
        byte[] out = data;
        if (CRLF) {
            out = Arrays.copyOf(data, data.length + 2);
            out[data.length] = 0x0D;
            out[data.length + 1] = 0x0A;
        }
        try {
            s.getOutputStream().write(out);
        } catch (IOException e) {
            // see above
        }
    }

    public void disconnect() {
        close();
    }

    public void stopService() {
        close();
    }

    /**
     * Closes the socket. onDeviceDisconnected is posted once, and only if the link had been
     * connected; closing during a connect makes that attempt fail instead.
     */
    private void close() {
        BluetoothSocket s;
        boolean wasConnected;
        synchronized (this) {
            closed = true;
            s = socket;
            socket = null;
            wasConnected = connectedAddress != null;
            connectedAddress = null;
        }
        closeQuietly(s);
        if (wasConnected) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BluetoothConnectionListener listener = connectionListener;
                    if (listener != null) {
                        listener.onDeviceDisconnected();
                    }
                }
            });
        }
    }

    private static void closeQuietly(BluetoothSocket s) {
        if (s == null) {
            return;
        }
        try {
            s.close();
        } catch (IOException e) {
            // already closed
        }
    }
}

// Stand-in for the BluetoothKit library (com.inuker.bluetooth.library).
package com.inuker.bluetooth.library.connect.options;

/**
 * Times are in milliseconds. BluetoothClient honours the two timeouts and makes a single attempt,
 * so the retry counts are accepted and not used.
 */
public class BleConnectOptions {
    private final int connectTimeout;
    private final int serviceDiscoverTimeout;

    private BleConnectOptions(Builder builder) {
        connectTimeout = builder.connectTimeout;
        serviceDiscoverTimeout = builder.serviceDiscoverTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getServiceDiscoverTimeout() {
        return serviceDiscoverTimeout;
    }

    public static class Builder {
        private int connectTimeout = 30000;
        private int serviceDiscoverTimeout = 30000;

        public Builder setConnectRetry(int retry) {
            return this;
        }

        public Builder setConnectTimeout(int timeout) {
            connectTimeout = timeout;
            return this;
        }

        public Builder setServiceDiscoverRetry(int retry) {
            return this;
        }

        public Builder setServiceDiscoverTimeout(int timeout) {
            serviceDiscoverTimeout = timeout;
            return this;
        }

        public BleConnectOptions build() {
            return new BleConnectOptions(this);
        }
    }
}

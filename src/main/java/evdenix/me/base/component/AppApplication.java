package evdenix.me.base.component;

import android.app.Application;
import android.content.Context;

import com.evlezo.bluetooth.BluetoothHelper;
import com.evlezo.bluetooth.data.LightData;
import com.inuker.bluetooth.library.BluetoothClient;
import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;

/**
 * The application. It opens the database and holds the objects every screen shares; the static
 * getters reach them through the application of the given context.
 */
public class AppApplication extends Application {

    private BluetoothHelper btHelper;
    private BluetoothClient bluetoothClient;
    private LightData lightData;

    @Override
    public void onCreate() {
        super.onCreate();
        FlowManager.init(new FlowConfig.Builder(this).build());
    }

    private static AppApplication from(Context context) {
        return (AppApplication) context.getApplicationContext();
    }

    public static BluetoothHelper getBtHelper(Context context) {
        AppApplication app = from(context);
        if (app.btHelper == null) {
            app.btHelper = new BluetoothHelper(context.getApplicationContext());
        }
        return app.btHelper;
    }

    // Kept apart from getBtHelper: building the BluetoothHelper asks for this client.
    public static BluetoothClient getBluetoothClient(Context context) {
        AppApplication app = from(context);
        if (app.bluetoothClient == null) {
            app.bluetoothClient = new BluetoothClient(app);
        }
        return app.bluetoothClient;
    }

    public static LightData getLightData(Context context) {
        AppApplication app = from(context);
        if (app.lightData == null) {
            app.lightData = new LightData();
        }
        return app.lightData;
    }
}

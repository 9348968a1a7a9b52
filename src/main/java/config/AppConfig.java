/*
 * Holds the app-wide settings in static fields that any class reads directly. The single, eagerly
 * built instance only serves to run init, which fills in the server addresses and the data root.
 */
package config;

import android.content.Context;
import android.view.ViewGroup;

/**
 * The app's shared state: the data root, the logged-in user and the server addresses. Static
 * fields, set up once by MyApplication through getInstance().init(context).
 */
public class AppConfig {

    /** Default addresses; the system properties printer.server and printer.oss replace them. */
    public static final String DEFAULT_SERVER = "http://203.0.113.10";
    public static final String DEFAULT_OSS_ENDPOINT = "http://oss-cn-shenzhen.aliyuncs.com";

    private static final AppConfig instance = new AppConfig();

    /** The server's base URL, without a trailing slash. */
    public static String server = DEFAULT_SERVER;
    /** The cloud store's endpoint. */
    public static String ossEndpoint = DEFAULT_OSS_ENDPOINT;

    /** The app's data root: the parent of its external files folder. */
    public static String rootPath;
    /** The logged-in user's name, null when nobody is logged in. */
    public static String username;
    /** 0 for a privileged account, 1 for everyone else. */
    public static int userType = 1;
    /** The editor's property panels, one child per element type. */
    public static ViewGroup controllerLayout;
    /** Whether the editor's elements are locked against moving. */
    public static boolean locked;

    public static AppConfig getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Each property replaces its default only when it is set. Calling init again resets to the
        // defaults.
        server = System.getProperty("printer.server", DEFAULT_SERVER);
        ossEndpoint = System.getProperty("printer.oss", DEFAULT_OSS_ENDPOINT);
        // The parent of the app's external files folder; BitmapUtil appends folder names to this
        // path.
        rootPath = context.getExternalFilesDir(null).getParent();
    }
}

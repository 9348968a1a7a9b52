// Stand-in for the printer SDK's USB device lookup.
package device;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class PrinterDeviceRepo {
    private PrinterDeviceRepo() {
    }

    /** Device paths (e.g. /dev/bus/usb/001/002), the keys PrinterBinder.connectUsb takes. */
    public static List<String> getDevices(Context context) {
        return new ArrayList<>(devices(context).keySet());
    }

    /** Product names, in the order of getDevices; the path where a device has no name. */
    public static List<String> getNames(Context context) {
        List<String> names = new ArrayList<>();
        for (UsbDevice d : devices(context).values()) {
            names.add(d.getProductName() != null ? d.getProductName() : d.getDeviceName());
        }
        return names;
    }

    private static Map<String, UsbDevice> devices(Context context) {
        return new TreeMap<>(((UsbManager) context.getSystemService(Context.USB_SERVICE)).getDeviceList());
    }
}

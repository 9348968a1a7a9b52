/*
 * Keeps the label settings in fields and converts them to and from one JSON object, whose keys
 * partly differ from the field names. The constructor reads each key with the field's current
 * value as fallback, so keys missing from older text keep their defaults. A string that is not
 * JSON at all leaves every default in place. toString writes the same keys back and nests the
 * connection under printerInfo, so the two form a round trip.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The label settings that FileUtils saves: toString() is the saved JSON and LabelSettings(json)
 * reads it back (null or unreadable text gives the defaults).
 */
public class LabelSettings {

    /** 0 Chinese, 1 English, 2 Russian. */
    public int languageIndex;
    /**
     * Saved as "flagOne"; the next field is saved as "flagTwo".
     */
    public boolean printWithBarcode;
    public boolean printWithDashLine;
    /** The printer connection, saved as "printerInfo". */
    public Connection connection = new Connection();
    /** Label size and gap in mm, print density and speed (used by the print service). */
    public int width;
    public int height;
    public int gap;
    /**
     * A new object prints at density 5 and speed 3; width, height and gap start at 0.
     */
    public int density = 5;
    public int speed = 3;
    /** Where labels are saved: 0 local, 1 the user's cloud folder, 2 the system folders. */
    private int savedLocation;
    /**
     * Saved as "userLogin"; it only has a setter in this class.
     */
    private boolean loggedIn;
    /**
     * Neither saved nor read, and never changed in this class, so isZoomBgAllowed returns true.
     */
    private boolean zoomBgAllowed = true;

    public LabelSettings() {
    }

    public LabelSettings(String json) {
        if (json == null) {
            return;
        }
        try {
            // The only step here that can throw; the optX reads below never do, so bad text leaves
            // every field at its default.
            JSONObject o = new JSONObject(json);
            languageIndex = o.optInt("language", languageIndex);
            savedLocation = o.optInt("savedLocation", savedLocation);
            loggedIn = o.optBoolean("userLogin", loggedIn);
            printWithBarcode = o.optBoolean("flagOne", printWithBarcode);
            printWithDashLine = o.optBoolean("flagTwo", printWithDashLine);
            width = o.optInt("width", width);
            height = o.optInt("height", height);
            gap = o.optInt("gap", gap);
            density = o.optInt("density", density);
            speed = o.optInt("speed", speed);
            JSONObject printer = o.optJSONObject("printerInfo");
            if (printer != null) {
                connection.mode = printer.optInt("port", connection.mode);
                // With no "printerKey" the address becomes null. toString then leaves the key out,
                // because JSONObject.put drops a null value.
                connection.address = printer.optString("printerKey", null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getLanguageIndex() {
        return languageIndex;
    }

    public void setLanguageIndex(int languageIndex) {
        this.languageIndex = languageIndex;
    }

    public void setPrintWithBarcode(boolean printWithBarcode) {
        this.printWithBarcode = printWithBarcode;
    }

    public void setPrintWithDashLine(boolean printWithDashLine) {
        this.printWithDashLine = printWithDashLine;
    }

    /** The save location (the settings menu's "paper size" list). */
    public void setSavedLocation(int savedLocation) {
        this.savedLocation = savedLocation;
    }

    public int getSavedLocation() {
        return savedLocation;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isZoomBgAllowed() {
        return zoomBgAllowed;
    }

    @Override
    public String toString() {
        try {
            JSONObject printer = new JSONObject();
            printer.put("port", connection.mode);
            printer.put("printerKey", connection.address);
            JSONObject o = new JSONObject();
            o.put("language", languageIndex);
            o.put("savedLocation", savedLocation);
            o.put("userLogin", loggedIn);
            o.put("flagOne", printWithBarcode);
            o.put("flagTwo", printWithDashLine);
            o.put("printerInfo", printer);
            o.put("width", width);
            o.put("height", height);
            o.put("gap", gap);
            o.put("density", density);
            o.put("speed", speed);
            return o.toString();
        } catch (JSONException e) {
            // The checked JSONException is wrapped because toString cannot declare it.
            throw new IllegalStateException(e);
        }
    }

    /** The chosen printer: mode 0 Bluetooth (address = MAC), 1 USB, 2 network (address = IP). */
    public static class Connection {
        private int mode;
        private String address;

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        /** The text the settings screen shows for the printer. */
        public CharSequence getPrinterInfo() {
            // The address as display text; null when no printer is saved.
            return address;
        }
    }
}

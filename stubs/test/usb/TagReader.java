// Stand-in for the USB tag reader (product id 6) and the tag on it, for tests and examples on a
// machine with no USB host. With the shadows beside it, it answers the SDK's request frames as the
// reader would; the tag's pages are kept as the SDK wrote them, still encrypted.
package usb;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.shadow.api.Shadow;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TagReader {

    static final int REPORT_SIZE = 16;
    private static final int HEADER = 0x5A;
    private static final int REQUEST_HEADER = 0xA5;
    private static final int READ = 0;
    private static final int WRITE = 1;
    private static final int TAG_EVENT = 3;
    private static final int DONE = 0;
    private static final int REQUEST_ERROR = 1;
    private static final int NO_TAG = 2;
    /** Three pages and the head and crc of a read answer fill a report. */
    private static final int MAX_PAGES = 3;

    private static final Map<String, TagReader> PLUGGED = new HashMap<String, TagReader>();
    /** Each reader gets its own device address, as a newly plugged device does. */
    private static int addresses;

    private final UsbDevice device;
    private final Map<Integer, byte[]> pages = new HashMap<Integer, byte[]>();
    private final ArrayDeque<byte[]> reports = new ArrayDeque<byte[]>();
    private final Set<UsbDeviceConnectionShadow> connections = new HashSet<UsbDeviceConnectionShadow>();
    private UsbRequestShadow waitingIn;
    private boolean tagOn;

    public TagReader() {
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, REPORT_SIZE, 1);
        UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_INT, REPORT_SIZE, 1);
        UsbInterface usbInterface = new UsbInterface(0, 0, "tag reader", UsbConstants.USB_CLASS_HID, 0, 0);
        usbInterface.setEndpoints(new Parcelable[] {in, out});
        UsbConfiguration configuration = new UsbConfiguration(1, "tag reader", 0x80, 50);
        configuration.setInterfaces(new Parcelable[] {usbInterface});
        device = new UsbDevice.Builder("/dev/bus/usb/001/" + (++addresses), 1, 6, 0, 0, 0, "reader maker",
                "tag reader", "1.0", new UsbConfiguration[] {configuration}, "0001",
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    // The serial is returned to any package, with no permission check. On Android
                    // 10 and later, UsbDevice.getSerialNumber instead throws SecurityException for
                    // an app that has not yet been granted access to the device.
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
    }

    public UsbDevice getDevice() {
        return device;
    }

    static TagReader of(UsbDevice device) {
        synchronized (PLUGGED) {
            return PLUGGED.get(device.getDeviceName());
        }
    }

    public void plugIn(Context context) {
        synchronized (PLUGGED) {
            PLUGGED.put(device.getDeviceName(), this);
        }
        usbManager(context).addOrUpdateUsbDevice(device, false);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    public void unplug(Context context) {
        synchronized (PLUGGED) {
            PLUGGED.remove(device.getDeviceName());
        }
        synchronized (this) {
            for (UsbDeviceConnectionShadow connection : connections) {
                connection.deviceGone();
            }
            connections.clear();
            reports.clear();
            waitingIn = null;
        }
        usbManager(context).removeUsbDevice(device);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    public synchronized void placeTag() {
        tagOn = true;
        send(tagReport(1));
    }

    public synchronized void removeTag() {
        tagOn = false;
        send(tagReport(0));
    }

    /** A request frame from the OUT endpoint: the answer goes out as the next report. */
    synchronized void receive(UsbDeviceConnectionShadow connection, byte[] frame) {
        connections.add(connection);
        send(answer(frame));
    }

    /** An IN request: it completes with the next report. */
    synchronized void waitForReport(UsbDeviceConnectionShadow connection, UsbRequestShadow in) {
        connections.add(connection);
        if (reports.isEmpty()) {
            waitingIn = in;
        } else {
            in.complete(reports.poll());
        }
    }

    /** Whether the IN request was waiting for a report: it waits no more. */
    synchronized boolean cancel(UsbRequestShadow in) {
        if (waitingIn != in) {
            return false;
        }
        waitingIn = null;
        return true;
    }

    private void send(byte[] report) {
        if (waitingIn == null) {
            reports.add(report);
        } else {
            waitingIn.complete(report);
            waitingIn = null;
        }
    }

    private byte[] answer(byte[] frame) {
        int id = frame.length > 1 ? frame[1] : READ;
        if (frame.length < 5 || (frame[0] & 0xFF) != REQUEST_HEADER
                || crc(frame, 1, frame.length - 1) != frame[frame.length - 1]) {
            return status(id, REQUEST_ERROR);
        }
        int start = frame[2] & 0xFF;
        int count = (frame[3] & 0xFF) - start + 1;
        boolean fits = count >= 1 && count <= MAX_PAGES;
        if (id == READ && fits && frame.length == 5) {
            if (!tagOn) {
                return status(id, NO_TAG);
            }
            byte[] report = new byte[REPORT_SIZE];
            report[0] = (byte) HEADER;
            report[1] = READ;
            report[2] = (byte) (count * 4);
            for (int i = 0; i < count; i++) {
                byte[] page = pages.get(start + i);
                if (page != null) {
                    System.arraycopy(page, 0, report, 3 + i * 4, 4);
                }
            }
            report[3 + count * 4] = crc(report, 1, 3 + count * 4);
            return report;
        }
        if (id == WRITE && fits && frame.length == 5 + count * 4) {
            if (!tagOn) {
                return status(id, NO_TAG);
            }
            for (int i = 0; i < count; i++) {
                byte[] page = new byte[4];
                System.arraycopy(frame, 4 + i * 4, page, 0, 4);
                pages.put(start + i, page);
            }
            return status(id, DONE);
        }
        return status(id, REQUEST_ERROR);
    }

    private static byte[] status(int id, int status) {
        byte[] report = new byte[REPORT_SIZE];
        report[0] = (byte) HEADER;
        report[1] = (byte) id;
        report[2] = (byte) status;
        report[3] = (byte) (id + status);
        return report;
    }

    private static byte[] tagReport(int on) {
        byte[] report = new byte[REPORT_SIZE];
        report[0] = (byte) HEADER;
        report[1] = TAG_EVENT;
        report[9] = (byte) on;
        return report;
    }

    /** The sum of bytes from (inclusive) to (exclusive), as one byte. */
    private static byte crc(byte[] data, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += data[i];
        }
        return (byte) sum;
    }

    private static UsbManagerShadow usbManager(Context context) {
        return Shadow.extract(context.getSystemService(Context.USB_SERVICE));
    }
}

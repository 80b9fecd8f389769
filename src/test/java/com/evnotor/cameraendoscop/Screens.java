package com.evnotor.cameraendoscop;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;

import androidx.appcompat.app.AppCompatDelegate;

import com.evnotor.cameraendoscop.utils.PermissionHelper;
import com.evnotor.cameraendoscop.utils.PrefsManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Runs the app's screens as Android joins them: from the manifest's launcher, intent by intent. */
public final class Screens {

    /** Night mode is static across tests, and App sets it at start. */
    public static void reset() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        controllers.clear();
    }

    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
            controllers.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen comes back to the front, as after Back from the screen it opened. */
    public static void resume(Activity activity) {
        controllers.get(activity).pause().stop().restart().start().resume();
    }

    public static void destroy(Activity activity) {
        controllers.remove(activity).pause().stop().destroy();
    }

    public static UsbManager usb() {
        return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }

    /**
     * A UVC camera as the USB host stack describes it: class 14, a control interface, and a
     * streaming interface (subclass 2) whose alt settings 1 and 2 each have an isochronous IN
     * endpoint, the larger one in alt setting 2.
     */
    public static UsbDevice camera() {
        UsbInterface control = new UsbInterface(0, 0, "VC", 14, 1, 0);
        UsbInterface stream0 = new UsbInterface(1, 0, "VS", 14, 2, 0);
        UsbInterface stream1 = new UsbInterface(1, 1, "VS", 14, 2, 0);
        UsbInterface stream2 = new UsbInterface(1, 2, "VS", 14, 2, 0);
        stream0.setEndpoints(new Parcelable[0]);
        control.setEndpoints(new Parcelable[0]);
        stream1.setEndpoints(new Parcelable[]{new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_ISOC | 4, 0x0080, 1)});
        stream2.setEndpoints(new Parcelable[]{new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_ISOC | 4, 0x1400, 1)});
        return device("/dev/bus/usb/001/002", 14, control, stream0, stream1, stream2);
    }

    public static UsbDevice device(String name, int deviceClass, UsbInterface... interfaces) {
        UsbConfiguration config = new UsbConfiguration(1, "C", 0x80, 250);
        config.setInterfaces(interfaces);
        return new UsbDevice.Builder(name, 0x1234, 0x5678, deviceClass, 2, 1, "Maker", "Device",
                "1.0", new UsbConfiguration[]{config}, "1", false, false, false, false, true).build(new IUsbSerialReader.Stub() {
                    @Override public String getSerial(String packageName) { return "1"; }
                });
    }

    /** Plugs the device in: the host stack lists it, then broadcasts the attach. */
    public static void attach(UsbDevice device, boolean granted) {
        shadowOf(usb()).addOrUpdateUsbDevice(device, granted);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        idle(0);
    }

    public static void detach(UsbDevice device) {
        shadowOf(usb()).removeUsbDevice(device);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        idle(0);
    }

    public static Activity launch() {
        return open(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    /** The screen that this one started last, opened. */
    public static <T extends Activity> T follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        return open(next);
    }

    /** A returning user's start: a language is chosen, so the splash opens onboarding. */
    public static <T extends Activity> T onboarding() {
        new PrefsManager(RuntimeEnvironment.getApplication()).setLanguageSelected(true);
        Activity splash = launch();
        idle(2600);
        return follow(splash);
    }

    /** Onboarding's Skip leads to the paywall. */
    public static <T extends Activity> T paywall() {
        Activity onboarding = onboarding();
        onboarding.findViewById(R.id.btnSkip).performClick();
        return follow(onboarding);
    }

    /** The paywall's close button, shown after 4 s, leads home (permissions granted here). */
    public static <T extends Activity> T home() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.getRequired());
        Activity paywall = paywall();
        if (!paywall.isFinishing()) { // premium users pass straight through
            idle(4000);
            paywall.findViewById(R.id.btnClose).performClick();
        }
        return follow(paywall);
    }

    /** The class name of the screen that this one started last, or null. */
    public static String nextName(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}

package com.SmartHome.zhongnan.misc;

import android.app.Activity;
import android.hardware.Camera;
import android.widget.PopupMenu;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.view.Activity.ZxingActivity;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import host.AppHost;

import static org.robolectric.Shadows.shadowOf;

/** Holds a code up to the app's scanner (Main → "+" → 扫一扫) as camera preview frames. */
public class Scanner {

    /** Opens the scanner from the "+" menu of the main screen. */
    public static ZxingActivity open(Activity main) {
        main.findViewById(R.id.ivPlus).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        return Robolectric.buildActivity(ZxingActivity.class, shadowOf(main).peekNextStartedActivity()).setup().get();
    }

    static Camera camera(ZxingActivity scanner) throws Exception {
        Field field = ZxingActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(scanner);
    }

    /** Shows the scanner one preview frame; once it has finished, hands its result to main. */
    public static void show(Activity main, ZxingActivity scanner, byte[] nv21) throws Exception {
        shadowOf(camera(scanner)).invokePreviewCallback(nv21);
        if (!scanner.isFinishing())
            return;
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ShadowActivity result = shadowOf(scanner);
        shadowOf(main).receiveResult(started.intent, result.getResultCode(), result.getResultIntent());
        AppHost.settle();
    }

    /** Scans a QR code holding text from the main screen. */
    public static void scan(Activity main, String text) throws Exception {
        ZxingActivity scanner = open(main);
        show(main, scanner, frame(scanner, text, false));
    }

    /**
     * A preview frame (NV21, of the camera's preview size) showing a QR code of text, or nothing
     * when text is null; damaged inverts the code's data area beyond its finder patterns.
     */
    public static byte[] frame(ZxingActivity scanner, String text, boolean damaged) throws Exception {
        Camera.Size size = camera(scanner).getParameters().getPreviewSize();
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
        if (text == null)
            return nv21;
        ByteMatrix code = Encoder.encode(text, ErrorCorrectionLevel.L,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8")).getMatrix();
        int n = code.getWidth(), module = Math.min(size.width, size.height) / (n + 8);
        int left = (size.width - n * module) / 2, top = (size.height - n * module) / 2;
        for (int y = 0; y < n * module; y++)
            for (int x = 0; x < n * module; x++) {
                int mx = x / module, my = y / module;
                boolean dark = code.get(mx, my) == 1 ^ (damaged && mx > 8 && my > 8);
                nv21[(top + y) * size.width + left + x] = (byte) (dark ? 0 : 255);
            }
        return nv21;
    }
}

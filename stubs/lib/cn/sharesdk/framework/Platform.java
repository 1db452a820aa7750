// Stand-in for a third-party sign-in platform (not rebuilt): showUser signs in the platform's one
// fixed user and reports it to the listener on the main thread; the user's picture is served on
// this machine.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;

import javax.imageio.ImageIO;

public class Platform {
    public static final int ACTION_USER_INFOR = 1;

    private static HttpServer pictures;
    private final String name;
    private final PlatformDb db;
    private PlatformActionListener listener;
    private boolean authorized;

    Platform(String name) {
        this.name = name;
        db = new PlatformDb(name + "-user", name + " user", picture(name));
    }

    /** The address of the platform's picture of its user: a square of one colour for each platform, as PNG. */
    private static synchronized String picture(String name) {
        try {
            if (pictures == null) {
                pictures = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                pictures.createContext("/", exchange -> {
                    BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                    int[] pixels = new int[64 * 64];
                    Arrays.fill(pixels, exchange.getRequestURI().getPath().hashCode() & 0xFFFFFF);
                    image.setRGB(0, 0, 64, 64, pixels, 0, 64);
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    ImageIO.write(image, "png", png);
                    exchange.getResponseHeaders().set("Content-Type", "image/png");
                    exchange.sendResponseHeaders(200, png.size());
                    try (OutputStream out = exchange.getResponseBody()) {
                        png.writeTo(out);
                    }
                });
                pictures.start();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return "http://127.0.0.1:" + pictures.getAddress().getPort() + "/" + name + ".png";
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    /** Always true: the stand-in acts as if each platform's app were installed. */
    public boolean isClientValid() {
        return true;
    }

    public boolean isAuthValid() {
        return authorized;
    }

    /**
     * Only clears the flag that isAuthValid reads, and getDb keeps the same user; ShareSDK's
     * removeAccount also drops the stored account.
     */
    public void removeAccount(boolean removeCookie) {
        authorized = false;
    }

    /** The stand-in has no separate app and web sign-in, so this changes nothing. */
    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** The user is read back through getDb(), so the info map passed on is empty. */
    public void showUser(String account) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                authorized = true;
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_USER_INFOR, new HashMap<String, Object>());
                }
            }
        });
    }
}

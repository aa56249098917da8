/*
 * Runs FtpActivity with its FtpServerService on a Wi-Fi shadowed to the loopback address and talks
 * to the server with Apache Commons Net's FTPClient. The first test logs in with a wrong and then
 * the right password, checks PWD and SYST replies, uploads a PNG into "input", starts batch
 * compress on it, and checks that leaving the screen stops the service and closes the port. The
 * others hold port 2121 to make the start fail, and try batch compress with nothing uploaded.
 * open() starts the screen and builds the service from the intent the screen started; the service
 * field is shared with @After, which destroys whatever is still running.
 */
package com.dravedex.imageking.ui.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import com.dravedex.imageking.R;
import com.dravedex.imageking.ui.compress.MultipleCompressActivity;
import com.dravedex.imageking.ui.ftp.FtpServerService;
import com.dravedex.imageking.utils.DeviceInfoUtils;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FtpActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<FtpActivity> screen;
    private ServiceController<FtpServerService> service;

    @After
    public void stopServer() {
        // The field is null when open() was never reached or when a test already destroyed the
        // service itself.
        if (service != null) {
            service.destroy();
        }
    }

    /** Opens the screen on a Wi-Fi whose address is this machine, and runs the service it starts. */
    private FtpActivity open() {
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        screen = Robolectric.buildActivity(FtpActivity.class).setup();
        // Robolectric only records started services, so the test takes the recorded intent and
        // builds and starts FtpServerService itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FtpServerService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(FtpServerService.class, started).create().startCommand(0, 1);
        // Idling the main looper runs work the service and screen posted, such as showing the
        // address or a failure toast, before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    private static String text(FtpActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pcUploadsIntoInputThenBatchCompressAndLeavingStopsTheServer() throws Exception {
        FtpActivity activity = open();
        assertTrue(FtpServerService.isRunning());
        Uri address = Uri.parse(text(activity, R.id.address));
        // The server listens on port 2121, the same port the busy-port test holds.
        assertEquals("ftp://127.0.0.1:2121", address.toString());
        String user = text(activity, R.id.name);
        String password = text(activity, R.id.pwd);
        assertEquals(4, password.length());

        FTPClient client = new FTPClient();
        client.connect(address.getHost(), address.getPort());
        try {
            // The wrong password is chosen to differ from the real one: "0000", or "1111" when the
            // real one is "0000". A refused login must give the FTP reply 530.
            assertFalse(client.login(user, password.equals("0000") ? "1111" : "0000"));
            assertEquals(530, client.getReplyCode());
            assertTrue(client.login(user, password));

            // the project's own commands answer PWD and SYST
            assertEquals("/", client.printWorkingDirectory());
            // The reply string is checked whole, line ending included.
            assertEquals("257 \"/\"\r\n", client.getReplyString());
            assertEquals("UNIX Type: L8", client.getSystemType());
            assertTrue(client.changeWorkingDirectory("input"));
            assertEquals("/input", client.printWorkingDirectory());

            // Passive mode has the server open the data port, and binary type keeps the PNG bytes
            // unchanged in transfer.
            client.enterLocalPassiveMode();
            client.setFileType(FTP.BINARY_FILE_TYPE);
            assertTrue(client.storeFile("photo.png", new ByteArrayInputStream(png())));
            client.logout();
        } finally {
            client.disconnect();
        }
        // An upload to /input lands in the DCIM folder's "input" subfolder.
        File uploaded = new File(DeviceInfoUtils.getDcimDirPath() + "input/photo.png");
        assertTrue(uploaded.isFile());

        // Batch compress starts MultipleCompressActivity with the paths of the files in input
        // (here the one upload) under "data" and "term_compress" set to "1".
        activity.findViewById(R.id.temManyCompressLy).performClick();
        Intent compress = shadowOf(app).getNextStartedActivity();
        assertEquals(MultipleCompressActivity.class.getName(), compress.getComponent().getClassName());
        assertEquals(new ArrayList<>(Collections.singletonList(uploaded.getPath())),
                compress.getStringArrayListExtra("data"));
        assertEquals("1", compress.getStringExtra("term_compress"));

        // Destroying the screen asks to stop the service, which Robolectric only records; the test
        // then destroys the service itself and clears the field so @After does not destroy it
        // again.
        screen.pause().stop().destroy();
        assertEquals(FtpServerService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        service = null;
        assertFalse(FtpServerService.isRunning());
        try {
            // Connecting after the stop must throw IOException, which shows the server no longer
            // listens.
            new FTPClient().connect(address.getHost(), address.getPort());
            fail("the server still answers");
        } catch (IOException expected) {
        }
    }

    @Test
    public void busyPortIsReportedOnTheScreen() throws Exception {
        // Holding port 2121 makes the service fail to start; try-with-resources frees the port
        // when the test ends.
        try (ServerSocket busy = new ServerSocket(2121)) {
            open();
            assertFalse(FtpServerService.isRunning());
            // On failure the serviceTag text stays empty and a toast reports it.
            assertEquals("", text(screen.get(), R.id.serviceTag));
            assertEquals("PC互传服务启动失败,请检测网络并退出页面重试!", ShadowToast.getTextOfLatestToast());
            // registered as API 34+ requires, else the failure would never arrive there
            int flags = -1;
            for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
                if (receiver.getIntentFilter().hasAction(FtpServerService.ACTION_FAILED_TO_START)) {
                    flags = receiver.flags;
                }
            }
            assertEquals(Context.RECEIVER_NOT_EXPORTED, flags);
        }
    }

    @Test
    public void batchCompressWithEmptyInputStartsNothing() {
        FtpActivity activity = open();
        activity.findViewById(R.id.temManyCompressLy).performClick();
        // With the input folder empty, no activity is started and only a toast is shown.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertEquals("未找到文件,请先复制文件到input文件夹!", ShadowToast.getTextOfLatestToast());
    }

    private static byte[] png() {
        // A 4 by 4 blue bitmap compressed to PNG gives a small, valid image to upload.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}

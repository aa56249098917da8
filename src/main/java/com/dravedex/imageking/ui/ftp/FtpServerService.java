/*
 * Runs an Apache FtpServer as a started service: onStartCommand builds and starts it unless one is
 * already listening, and onDestroy stops it. The single server lives in a static field, so
 * isRunning reflects it for any caller. createServer sets up one writable user rooted at the
 * configured directory, registers custom PWD and SYST handlers, and listens on the fixed port.
 */
package com.dravedex.imageking.ui.ftp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.dravedex.imageking.utils.DeviceInfoUtils;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.command.CommandFactoryFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.util.Collections;

/**
 * PC互传的FTP服务: 在FtpConfig.port端口上, 用FtpConfig.defaultUsername和FtpPrefs里的密码登录,
 * 提供FtpPrefs里的根目录(可写). PWD和SYST由FtpPathCommand和FtpSystCommand应答, 其余命令由Apache FtpServer处理.
 * 启动失败时发送广播 com.xwy.ftp.FTPSERVER_FAILEDTOSTART
 */
public class FtpServerService extends Service {

    private static final String TAG = FtpServerService.class.getSimpleName();

    public static final String ACTION_FAILED_TO_START = "com.xwy.ftp.FTPSERVER_FAILEDTOSTART";

    /**
     * Static, so it outlives any single service object. It is null when never started, after a
     * failed start and after onDestroy.
     */
    private static FtpServer server;

    /**
     * 服务是否正在监听
     */
    public static boolean isRunning() {
        return server != null && !server.isStopped();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start while the server is listening leaves it as it is.
        if (!isRunning()) {
            try {
                server = createServer();
                server.start();
            } catch (Exception e) {
                Log.e(TAG, "FTP server failed to start", e);
                // Clearing the field keeps isRunning false. setPackage limits the failure
                // broadcast to this app, and stopSelf ends the service.
                server = null;
                sendBroadcast(new Intent(ACTION_FAILED_TO_START).setPackage(getPackageName()));
                stopSelf();
            }
        }
        // Sticky, so the system may recreate the service after killing it and call onStartCommand
        // again.
        return START_STICKY;
    }

    private FtpServer createServer() throws FtpException {
        File root = new File(FtpPrefs.getString(this, "chrootDir", DeviceInfoUtils.getDcimDirPath()));
        // Creates the home directory so it exists before the server starts.
        root.mkdirs();
        BaseUser user = new BaseUser();
        user.setName(FtpConfig.defaultUsername);
        // The password check is on unless isNeedPassword is stored as false; when it is off, the
        // user is saved without a password.
        if (FtpPrefs.getBoolean(this, "isNeedPassword", true)) {
            user.setPassword(FtpPrefs.getString(this, "password", ""));
        }
        user.setHomeDirectory(root.getAbsolutePath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        FtpServerFactory serverFactory = new FtpServerFactory();
        serverFactory.getUserManager().save(user);

        // PWD和SYST交给项目自己的命令
        CommandFactoryFactory commands = new CommandFactoryFactory();
        commands.addCommand("PWD", (session, context, request) -> {
            // Both handlers reset the session state and then wrap the Apache session in
            // FtpSession, so the reply goes out through writeString. PWD passes the working
            // directory's absolute path.
            session.resetState();
            String path = session.getFileSystemView().getWorkingDirectory().getAbsolutePath();
            new FtpPathCommand(new FtpSession(session), path).run();
        });
        commands.addCommand("SYST", (session, context, request) -> {
            session.resetState();
            new FtpSystCommand(new FtpSession(session), request.getRequestLine()).run();
        });
        serverFactory.setCommandFactory(commands.createCommandFactory());

        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setPort(FtpConfig.port);
        serverFactory.addListener("default", listenerFactory.createListener());
        return serverFactory.createServer();
    }

    @Override
    public void onDestroy() {
        if (server != null) {
            server.stop();
            server = null;
        }
        super.onDestroy();
    }
}

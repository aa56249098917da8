/*
 * Gives each FTP command the session it answers on, so run can write replies through it.
 */
package com.dravedex.imageking.ui.ftp;

/**
 * FTP命令的基类: 每个命令是一个在所属会话上执行的Runnable
 */
public abstract class FtpCommandBase implements Runnable {

    protected FtpSession session;

    public FtpCommandBase(FtpSession session) {
        this.session = session;
    }

    /**
     * 按RFC 959给路径加上双引号, 路径里的双引号写成两个
     */
    public static String quotePath(String path) {
        return "\"" + path.replace("\"", "\"\"") + "\"";
    }
}

package com.dravedex.imageking.ui.ftp;

/**
 * PC互传FTP服务的固定配置
 */
public class FtpConfig {

    // 登录用的用户名
    public static String defaultUsername = "imageking";

    // 监听的端口
    public static final int port = 2121;
}

package cn.m4399.ad.request;

/**
 * The ad server's addresses, under the base address of the setting (system property)
 * "m4399ad.server".
 */
public class ApiUrls {
    public static String getUrl(String path) {
        return System.getProperty("m4399ad.server", "") + path;
    }
}

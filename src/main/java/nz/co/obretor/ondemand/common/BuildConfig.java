package nz.co.obretor.ondemand.common;

public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String LIBRARY_PACKAGE_NAME = "nz.co.obretor.ondemand.common";
    public static final String BUILD_TYPE = "debug";
    public static final String TVNZ_API_URL = "https://apis-public-prod.tech.broadcaster.example";
    public static final String TVNZ_IO_API_URL = "https://apis-public-prod.broadcaster-io.example";
    public static final String FLAVOR = "prod";
    public static final String YOUBORA_ENVIRONMENT = "prod";
    public static final String DOMAIN = "https://broadcaster.example";
};

package io.v.nutz.web.commons.base;

import org.nutz.ioc.impl.PropertiesProxy;
import org.nutz.lang.util.NutMap;

/**
 * Site-wide settings, read from the settings file at start ({@link #load}).
 */
public class Globals {

    /** The address the application is reached at. */
    public static String AppDomain = "";

    /** The address uploaded files are served from. */
    public static String AppFileDomain = "";

    /** The folder on the file server that uploads go to. */
    public static String FILE_SAVE_PATH = "/upload";

    /** Named settings, e.g. GxName (the school's name): the settings file's keys under "myconfig.". */
    public static NutMap MyConfig = new NutMap();

    public static void load(PropertiesProxy conf) {
        AppDomain = conf.get("app.domain", AppDomain);
        AppFileDomain = conf.get("app.file.domain", AppFileDomain);
        FILE_SAVE_PATH = conf.get("app.file.path", FILE_SAVE_PATH);
        for (String key : conf.getKeys()) {
            if (key.startsWith("myconfig.")) {
                MyConfig.put(key.substring("myconfig.".length()), conf.get(key));
            }
        }
    }
}

package io.v.nutz.base.utils;

import java.io.File;

import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Files;

/**
 * The Word (poi-tl) templates of the exports, kept as docTemplate/{name}.docx among the resources.
 */
@IocBean
public class OfficeTemplateUtil {

    /** The file path of a named template. */
    public String getPath(String name) {
        File file = Files.findFile("docTemplate/" + name + ".docx");
        if (file == null) {
            throw new IllegalArgumentException("no template " + name);
        }
        return file.getAbsolutePath();
    }
}

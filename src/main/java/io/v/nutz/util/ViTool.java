package io.v.nutz.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

/**
 * Small web helpers.
 */
public class ViTool {

    /** Makes the response a download of an office file under the given name. */
    public static void excelResponse(HttpServletResponse response, String fileName) {
        response.setContentType("application/octet-stream");
        response.setCharacterEncoding("UTF-8");
        response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName, StandardCharsets.UTF_8).replace("+", "%20"));
    }
}

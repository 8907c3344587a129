/*
 * Converts an office document to PDF by running LibreOffice headless in a fresh scratch folder
 * beside the destination. It waits at most two minutes, then moves the produced PDF onto the
 * destination path. Every outcome, failures included, ends as a boolean, and the scratch folder is
 * deleted afterwards.
 */
package io.v.nutz.base.utils;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.nutz.lang.Files;
import org.nutz.log.Log;
import org.nutz.log.Logs;

/**
 * Office documents to PDF with LibreOffice ({@code soffice --headless --convert-to pdf}).
 */
public class Office2Pdf {

    private static final Log log = Logs.get();

    /** Converts sourceFile into the PDF destFile; true when the PDF was made. */
    public static boolean officeToPDF(String sourceFile, String destFile) {
        File source = new File(sourceFile);
        File dest = new File(destFile);
        if (!source.isFile()) {
            return false;
        }
        // The nanoTime suffix keeps the scratch folders of separate calls apart.
        File outDir = new File(dest.getParentFile(), "soffice-" + System.nanoTime());
        try {
            Files.createDirIfNoExists(outDir);
            // The profile sits inside the scratch folder, so it is removed with it.
            Process p = new ProcessBuilder("soffice", "--headless", "-env:UserInstallation=file://" + outDir.getAbsolutePath() + "/profile",
                    "--convert-to", "pdf", "--outdir", outDir.getAbsolutePath(), source.getAbsolutePath())
                    .redirectErrorStream(true).redirectOutput(new File(outDir, "soffice.log")).start();
            if (!p.waitFor(120, TimeUnit.SECONDS)) {
                p.destroyForcibly();
                return false;
            }
            // soffice names its output after the source's base name, e.g. report.docx becomes
            // report.pdf.
            File pdf = new File(outDir, Files.getMajorName(source) + ".pdf");
            return pdf.isFile() && pdf.renameTo(dest);
        } catch (Exception e) {
            log.warn("officeToPDF " + sourceFile, e);
            return false;
        } finally {
            // This runs on every path, including a timeout or a failed rename.
            Files.deleteDir(outDir);
        }
    }
}

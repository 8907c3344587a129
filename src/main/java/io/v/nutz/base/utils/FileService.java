package io.v.nutz.base.utils;

import io.v.nutz.sys.models.Sys_file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.nutz.boot.starter.ftp.FtpService;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.lang.random.R;
import org.nutz.mvc.upload.TempFile;

/**
 * Files of a record: each upload goes to the FTP server under a new name and is noted as a Sys_file
 * row (reid = the record); a delete removes both.
 */
@IocBean
public class FileService {

    @Inject
    private FtpService ftpService;

    @Inject
    private Dao dao;

    /** Stores the file in the FTP folder dir (e.g. "/hd/hdca/") for the record reid. */
    public Sys_file upload(TempFile file, String reid, String dir) throws IOException {
        String name = file.getSubmittedFileName();
        String saveName = R.UU32() + (name.contains(".") ? name.substring(name.lastIndexOf(".")).toLowerCase() : "");
        try (InputStream in = file.getInputStream()) {
            if (!ftpService.upload(dir, saveName, in)) {
                throw new IOException("upload failed: " + name);
            }
        }
        Sys_file sysFile = new Sys_file();
        sysFile.setReid(reid);
        sysFile.setFilename(name);
        sysFile.setFilepath((dir.endsWith("/") ? dir : dir + "/") + saveName);
        return dao.insert(sysFile);
    }

    /** The local file, downloaded first from the FTP server's path when it is not there. */
    public File local(String path, File file) throws IOException {
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            ftpService.download(path, new FileOutputStream(file));
        }
        return file;
    }

    /** Deletes the Sys_file row given by its id, or else by its path, and its file on the FTP server. */
    public void delete(String id, String filepath) {
        Sys_file file = Strings.isNotBlank(id) ? dao.fetch(Sys_file.class, id) : dao.fetch(Sys_file.class, Cnd.where("filepath", "=", filepath));
        if (file != null) {
            ftpService.delete(file.getFilepath());
            dao.delete(file);
        }
    }
}

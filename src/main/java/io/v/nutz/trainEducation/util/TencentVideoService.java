/*
 * Wraps the cloud VOD SDK calls: upload to a class, delete by file id, and cover lookup for
 * several file ids. Each call builds a new client from the current myconfig values, so a changed
 * setting takes effect on the next call. getFileLength and getFileDuration read a local file
 * before or apart from upload, the latter by walking the MP4 box tree to the movie header.
 */
package io.v.nutz.trainEducation.util;

import com.qcloud.vod.VodUploadClient;
import com.qcloud.vod.model.VodUploadRequest;
import com.qcloud.vod.model.VodUploadResponse;
import com.tencentcloudapi.common.Credential;
import com.tencentcloudapi.common.exception.TencentCloudSDKException;
import com.tencentcloudapi.common.profile.ClientProfile;
import com.tencentcloudapi.common.profile.HttpProfile;
import com.tencentcloudapi.vod.v20180717.VodClient;
import com.tencentcloudapi.vod.v20180717.models.DeleteMediaRequest;
import com.tencentcloudapi.vod.v20180717.models.DeleteMediaResponse;
import com.tencentcloudapi.vod.v20180717.models.DescribeMediaInfosRequest;
import com.tencentcloudapi.vod.v20180717.models.MediaInfo;

import io.v.nutz.web.commons.base.Globals;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.nutz.lang.Strings;

/**
 * Tencent Cloud VOD (云点播) through its SDK, with the account, region, sub-application, class and, for a
 * stand-in, an HTTP proxy taken from the settings myconfig.vod*.
 */
public class TencentVideoService {

    /** 培训教育视频的分类id */
    public static Long trainEducationClassId = Globals.MyConfig.getLong("vodTrainEducationClassId");

    /** 点播子应用id */
    public static Long subAppId = Globals.MyConfig.getLong("vodSubAppId");

    /**
     * Reads one myconfig setting, e.g. vodRegion.
     */
    private static String conf(String key) {
        return Globals.MyConfig.getString(key);
    }

    /**
     * Without vodProxy the SDK's default HTTP profile is used.
     */
    private static HttpProfile httpProfile() {
        HttpProfile profile = new HttpProfile();
        String proxy = conf("vodProxy");
        // The value must have the form host:port; the host is the part before the colon, and the
        // port is parsed as an int.
        if (Strings.isNotBlank(proxy)) {
            profile.setProtocol(HttpProfile.REQ_HTTP);
            profile.setProxyHost(proxy.split(":")[0]);
            profile.setProxyPort(Integer.parseInt(proxy.split(":")[1]));
        }
        return profile;
    }

    /**
     * Signs requests with TC3-HMAC-SHA256, using the credentials and region from the settings.
     */
    private static VodClient client() {
        return new VodClient(new Credential(conf("vodSecretId"), conf("vodSecretKey")), conf("vodRegion"),
                new ClientProfile(ClientProfile.SIGN_TC3_256, httpProfile()));
    }

    /** 上传媒体文件到指定分类 */
    public static VodUploadResponse uploadFile(File file, Long classId) throws Exception {
        // The SDK uploads from the file's path, so the file must still be on disk.
        VodUploadRequest request = new VodUploadRequest(file.getPath());
        request.setClassId(classId);
        // Always the configured sub-application; the class comes from the caller.
        request.setSubAppId(subAppId);
        return new VodUploadClient(conf("vodSecretId"), conf("vodSecretKey"), httpProfile()).upload(conf("vodRegion"), request);
    }

    /**
     * The subAppId argument hides the static field, so the caller chooses the sub-application.
     */
    public static DeleteMediaResponse deleteFile(String fileId, Long subAppId) throws TencentCloudSDKException {
        DeleteMediaRequest request = new DeleteMediaRequest();
        request.setFileId(fileId);
        request.setSubAppId(subAppId);
        return client().DeleteMedia(request);
    }

    /** 各媒体文件的封面：fileId、coverUrl */
    public static List<HashMap<String, String>> getMediaCoverInfo(String[] fileIds) {
        List<HashMap<String, String>> list = new ArrayList<>();
        // An empty array returns an empty list without calling the service.
        if (fileIds.length == 0) {
            return list;
        }
        DescribeMediaInfosRequest request = new DescribeMediaInfosRequest();
        request.setFileIds(fileIds);
        // Only the basic info part is requested; it holds the cover URL.
        request.setFilters(new String[]{"basicInfo"});
        request.setSubAppId(subAppId);
        try {
            // One map per file the service returns; ids it doesn't know are not in the set, so the
            // list can be shorter than fileIds.
            for (MediaInfo info : client().DescribeMediaInfos(request).getMediaInfoSet()) {
                HashMap<String, String> map = new HashMap<>();
                map.put("fileId", info.getFileId());
                map.put("coverUrl", info.getBasicInfo().getCoverUrl());
                list.add(map);
            }
        } catch (TencentCloudSDKException e) {
            // SDK failures are rethrown unchecked, with their message kept.
            throw new IllegalStateException(e.getMessage(), e);
        }
        return list;
    }

    /** 文件大小（字节） */
    public static Long getFileLength(File file) {
        // File.length gives 0 when the file does not exist.
        return file.length();
    }

    /** MP4/MOV 的时长（秒，取自 moov/mvhd），读不出时为 null */
    public static Long getFileDuration(File file) throws IOException {
        // Walks MP4 boxes. Each box starts with a 4-byte big-endian size and a 4-byte type. The
        // scan skips sibling boxes, steps into moov, and reads mvhd.
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long pos = 0;
            long end = in.length();
            // Stops when fewer than 8 bytes remain before end, too few for a box header.
            while (pos + 8 <= end) {
                in.seek(pos);
                long size = in.readInt() & 0xffffffffL;
                String type = new String(new byte[]{in.readByte(), in.readByte(), in.readByte(), in.readByte()});
                long header = 8;
                // Size 1 means a 64-bit size follows, so the header is 16 bytes; size 0 means the
                // box runs to end.
                if (size == 1) {
                    size = in.readLong();
                    header = 16;
                } else if (size == 0) {
                    size = end - pos;
                }
                // A size smaller than its own header is a broken box; stopping here keeps the scan
                // from stepping backwards or standing still.
                if (size < header) {
                    return null;
                }
                // Entering moov narrows end to that box and moves to its first child, so the next
                // read is inside it.
                if (type.equals("moov")) {
                    end = pos + size;
                    pos += header;
                } else if (type.equals("mvhd")) {
                    int version = in.readUnsignedByte();
                    // Skips the 3 flag bytes and the creation and modification times: 8 bytes each
                    // in version 1, 4 each in version 0.
                    in.skipBytes(3 + (version == 1 ? 16 : 8));
                    long timescale = in.readInt() & 0xffffffffL;
                    long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                    // Integer division: timescale 1000 and duration 125500 give 125 seconds; a
                    // zero timescale gives null, not a division error.
                    return timescale == 0 ? null : duration / timescale;
                } else {
                    // Any other box is skipped whole.
                    pos += size;
                }
            }
        }
        // Reached when no mvhd is found inside moov.
        return null;
    }
}

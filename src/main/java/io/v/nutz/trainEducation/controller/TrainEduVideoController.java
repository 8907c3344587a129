/*
 * Serves the admin page and JSON endpoints for training videos, keeping train_edu_video rows in
 * step with media stored in Tencent Cloud VOD through TencentVideoService. doAdd uploads to VOD
 * first, then saves the returned file id and media URL together with size and duration. doEdit
 * with a new file uploads it and deletes the old media before saving. doDelete removes the VOD
 * media and only then the row. The listing endpoints read through Dao or BaseService, and
 * getVideoList adds cover URLs fetched from VOD by file id.
 */
package io.v.nutz.trainEducation.controller;

import cn.hutool.core.util.StrUtil;
import cn.wizzer.framework.base.Result;

import com.qcloud.vod.model.VodUploadResponse;
import com.tencentcloudapi.common.exception.TencentCloudSDKException;
import com.tencentcloudapi.vod.v20180717.models.DeleteMediaResponse;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.service.BaseService;
import io.v.nutz.base.utils.PageUtil;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.trainEducation.models.TrainEduVideo;
import io.v.nutz.trainEducation.util.TencentVideoService;

import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.json.Json;
import org.nutz.mvc.annotation.AdaptBy;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.POST;
import org.nutz.mvc.annotation.Param;
import org.nutz.mvc.upload.TempFile;
import org.nutz.mvc.upload.UploadAdaptor;

@IocBean
@At("/platform/trainEdu/video")
@Ok("json:full")
public class TrainEduVideoController {

    @Inject
    private Dao dao;

    @Inject
    private BaseService baseService;

    /**
     * Only renders the template; the permission check runs before it.
     */
    @At("")
    @Ok("beetl:/platform/trainEdu/video.html")
    @RequiresPermissions("trainEdu.video")
    public void index() {

    }

    @At
    @ViReturn
    @RequiresAuthentication
    public Object pageData(PageForm page, String albumId) {
        // $condition is replaced by the Cnd built below, which carries both WHERE and ORDER BY;
        // createdAt is divided by 1000 because FROM_UNIXTIME expects seconds, not milliseconds.
        Sql sql = Sqls.create(
                "SELECT\n" +
                "\ttev.*,\n" +
                "\ttea.title AS albumTitle,\n" +
                "\tu.username AS createUserName,\n" +
                "\tFROM_UNIXTIME(tev.createdAt/1000,'%Y-%m-%d %H:%i:%s') AS createTime\n" +
                "FROM\n" +
                "\ttrain_edu_video tev\n" +
                "\tLEFT JOIN train_edu_album tea ON tea.id = tev.albumId\n" +
                "\tLEFT JOIN sys_user u on u.id = tev.createdBy\n" +
                "$condition\n"
        );
        Cnd cnd = Cnd.NEW();
        // andEX drops the clause when albumId is empty, so a blank albumId lists videos from every
        // album.
        cnd.andEX("tev.albumId","=",albumId);
        // Search applies only when both name and keyword are non-blank and the name passes
        // isColumnName; the keyword then becomes a LIKE match on that column.
        if (StrUtil.isNotBlank(page.getSearchName()) && StrUtil.isNotBlank(page.getSearchKeyword()) && Vi.isColumnName(page.getSearchName())) {
            cnd.and(Cnd.likeEX(page.getSearchName(), page.getSearchKeyword()));
        }
        // Sorting applies only when both the column and the direction are given and the column
        // passes isColumnName.
        if (StrUtil.isAllNotBlank(page.getPageOrderName(), page.getPageOrderBy()) && Vi.isColumnName(page.getPageOrderName())) {
            cnd.orderBy(page.getPageOrderName(), PageUtil.getOrder(page.getPageOrderBy()));
        }
        sql.setCondition(cnd);
        return baseService.listPageMap(page.getPageNumber(), page.getPageSize(), sql);
    }

    @At
    @AdaptBy(type = UploadAdaptor.class, args = {"ioc:fileUpload"}) //文件上传
    @POST
    @ViReturn // 参数依次为 文件 json数据
    public Object doAdd(@Param("file") TempFile file, @Param("data") String data) {
        // data is the video metadata as JSON. A missing file throws inside the try, so it also
        // ends in Result.error().
        TrainEduVideo trainEduVideo = Json.fromJson(TrainEduVideo.class,data);
        try {
            // 上传到腾讯云
            VodUploadResponse response = TencentVideoService.uploadFile(
                    file.getFile(), // 文件
                    TencentVideoService.trainEducationClassId // 指定分类id
            );
            String fileId = response.getFileId();
            String mediaUrl = response.getMediaUrl();
            // Size and duration are read from the local temp file, not from VOD.
            trainEduVideo.setFileSize(TencentVideoService.getFileLength(file.getFile()));
            trainEduVideo.setFileDuration(TencentVideoService.getFileDuration(file.getFile()));
            trainEduVideo.setMediaUrl(mediaUrl);
            trainEduVideo.setFileId(fileId);
            // 保存
            dao.insert(trainEduVideo);
        } catch (Exception e) {
            e.printStackTrace();
            return Result.error();
        }

        // A null return marks success, while any failure in upload or insert returns
        // Result.error() after printing the trace.
        return null;
    }

    @At
    @AdaptBy(type = UploadAdaptor.class, args = {"ioc:fileUpload"}) //文件上传
    @POST
    @ViReturn // 参数依次为 文件 json数据
    public Object doEdit(@Param("file")TempFile file, @Param("data")String data) {
        TrainEduVideo trainEduVideo = Json.fromJson(TrainEduVideo.class,data);
        // Without a new file only the JSON fields are saved, and null fields keep their stored
        // values.
        if (file != null) {
            // 上传到腾讯云
            try {
                // The old fileId is read from the submitted JSON, not from the database, so it
                // must be sent in data; the upload comes first, so a failed upload leaves the old
                // media in place.
                VodUploadResponse uploadResponse = TencentVideoService.uploadFile(
                        file.getFile(), // 文件
                        TencentVideoService.trainEducationClassId // 指定分类id
                );
                // 删除旧文件
                TencentVideoService.deleteFile(trainEduVideo.getFileId(),TencentVideoService.subAppId);
                String fileId = uploadResponse.getFileId();
                String mediaUrl = uploadResponse.getMediaUrl();
                trainEduVideo.setFileSize(TencentVideoService.getFileLength(file.getFile()));
                trainEduVideo.setFileDuration(TencentVideoService.getFileDuration(file.getFile()));
                trainEduVideo.setMediaUrl(mediaUrl);
                trainEduVideo.setFileId(fileId);
                // 保存
                dao.updateIgnoreNull(trainEduVideo);
            } catch (Exception e) {
                e.printStackTrace();
                return Result.error();
            }

        }else{
            dao.updateIgnoreNull(trainEduVideo);
        }
        return null;
    }


    @At
    @ViReturn
    public Object doDelete(String id) {
        // The row is deleted only after VOD accepts the media delete; an SDK error returns
        // Result.error() and keeps the row.
        TrainEduVideo eduVideo = dao.fetch(TrainEduVideo.class, Cnd.where("id", "=", id));
        String fileId = eduVideo.getFileId();
        try {
            DeleteMediaResponse response = TencentVideoService.deleteFile(fileId, TencentVideoService.subAppId);
            System.out.println(response);
            dao.delete(eduVideo);
            return Result.success();
        } catch (TencentCloudSDKException e) {
            e.printStackTrace();
        }
        return Result.error();
    }


    @At
    @ViReturn
    @RequiresAuthentication
    public Object getVideoList(@Param("albumId")String albumId) {
        // Collects every fileId in the album and asks VOD for all covers in one call, then matches
        // each cover back by fileId; videos without a matching entry keep coverUrl unset.
        List<TrainEduVideo> list = dao.query(TrainEduVideo.class,Cnd.where("albumId","=",albumId));
        List<String> fileIdsList = list.stream().map(TrainEduVideo::getFileId).collect(Collectors.toList());
        String [] fileIdArray = fileIdsList.toArray(new String[fileIdsList.size()]);
        List<HashMap<String,String>> mediaCoverInfos = TencentVideoService.getMediaCoverInfo(fileIdArray);
        for (TrainEduVideo trainEduVideo:list){
            Optional<HashMap<String, String>> coverInfo = mediaCoverInfos.stream().filter(v -> v.get("fileId").equals(trainEduVideo.getFileId())).findFirst();
            coverInfo.ifPresent(info -> trainEduVideo.setCoverUrl(info.get("coverUrl")));
        }
        return list;
    }


    @At
    @ViReturn
    @RequiresAuthentication
    public Object getDescribeMediaInfos(@Param("fileId")String fileId){
        // Wraps the single id in an array and returns the cover info list unchanged.
        return TencentVideoService.getMediaCoverInfo(new String[]{fileId});
    }

}

/*
 * Maps the table cms_site with Nutz Dao annotations and Lombok accessors; Serializable lets
 * instances be stored by value.
 */
package io.v.nutz.cms.models;

import java.io.Serializable;

import lombok.Data;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

/**
 * A CMS site, looked up by its id (code).
 */
@Table("cms_site")
@Data
public class Cms_site implements Serializable {

    @Column
    @Name
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String id;

    @Column
    @Comment("站点名称")
    @ColDefine(type = ColType.VARCHAR, width = 200)
    private String site_name;

    @Column
    @Comment("站点域名")
    @ColDefine(type = ColType.VARCHAR, width = 200)
    private String site_domain;
}

package io.v.nutz.sys.models;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.One;
import org.nutz.dao.entity.annotation.Table;

/**
 * A person who can sign in: the login fields, the unit and union the person belongs to, and the
 * membership states; roles link through sys_user_role, menus are the roles' menus after sign-in.
 */
@Table("sys_user")
@Data
public class Sys_user implements Serializable {

    @Column
    @Name
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String id;

    @Column
    @Comment("登录名")
    @ColDefine(type = ColType.VARCHAR, width = 120)
    private String loginname;

    @Column
    @Comment("姓名")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String username;

    @Column
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String password;

    @Column
    @ColDefine(type = ColType.VARCHAR, width = 50)
    private String salt;

    @Column
    @Comment("是否禁用")
    private Boolean disabled;

    @Column
    @Comment("单位id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String unitid;

    @Column
    @Comment("工会id")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    private String unionid;

    @Column
    @ColDefine(type = ColType.VARCHAR, width = 255)
    private String loginIp;

    @Column
    private Long loginAt;

    @Column
    private Integer loginCount;

    @Column
    private Boolean userOnline;

    @Column
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String loginSessionId;

    @Column
    private Boolean loginPjax;

    @Column
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String menuTheme;

    @Column
    @Comment("会员状态")
    private Integer member;

    @Column
    private Integer welfareMember;

    @Column
    private Integer aidFundMember;

    @Column
    private Date memberJoinTime;

    @Column
    private Integer memberStatus;

    @Column
    private Integer memberOrigin;

    @Column
    @ColDefine(type = ColType.VARCHAR, width = 10)
    private String sex;

    @Column
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String mobile;

    @Column
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String email;

    @Column
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String birthday;

    @Column
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String idcard;

    @Column
    @Comment("人员类别")
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String personType;

    @Column
    @Comment("在职状态")
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String userState;

    @Column
    @ColDefine(type = ColType.VARCHAR, width = 50)
    private String bank_number;

    @Column
    private Date aidFundMemberJoinTime;

    @Column
    private Date aidFundMemberQuitTime;

    @One(field = "unionid")
    private Sys_union union;

    @One(field = "unitid")
    private Sys_unit unit;

    private List<Sys_menu> menus;
}

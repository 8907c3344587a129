/*
 * Maps table sys_user with Nutz annotations. Lombok's @Data with chained accessors makes each
 * setter return the object, so calls can be strung together as new
 * Sys_user().setLoginname(x).setUsername(y). The two @One fields link to the unit and the union
 * through the ids stored in unitid and unionid. The menus list is not mapped and is only carried
 * in memory.
 */
package io.v.nutz.sys.models;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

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
@Accessors(chain = true)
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

    /**
     * Kept beside salt as a plain string column; this class does no processing of either value.
     */
    @Column
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String password;

    @Column
    @ColDefine(type = ColType.VARCHAR, width = 50)
    private String salt;

    /**
     * Boxed Boolean, so null is a third state beside true and false.
     */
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

    /**
     * Held as a Long number, not as a date column type.
     */
    @Column
    private Long loginAt;

    /**
     * Boxed Integer, so it is null until some code writes a count.
     */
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

    /**
     * An Integer code whose values this class does not define.
     */
    @Column
    @Comment("会员状态")
    private Integer member;

    @Column
    private Integer welfareMember;

    @Column
    private Integer aidFundMember;

    /**
     * A real Date column, unlike birthday and schoolTime, which are stored as strings.
     */
    @Column
    private Date memberJoinTime;

    @Column
    private Integer memberStatus;

    @Column
    private Integer memberOrigin;

    @Column
    @Comment("手机号")
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String mobile;

    @Column
    @Comment("性别")
    @ColDefine(type = ColType.VARCHAR, width = 10)
    private String sex;

    @Column
    @Comment("邮箱")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String email;

    @Column
    @Comment("身份证号")
    @ColDefine(type = ColType.VARCHAR, width = 30)
    private String idcard;

    @Column
    @Comment("证件类型")
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String idType;

    /**
     * Held as a 20-character string, so date comparisons on it are text comparisons.
     */
    @Column
    @Comment("出生日期")
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String birthday;

    @Column
    @Comment("人员类别")
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String personType;

    @Column
    @Comment("人员状态")
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String userState;

    @Column
    @Comment("职务")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String zw;

    @Column
    @Comment("职称")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String zc;

    @Column
    @Comment("岗位")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String position;

    /**
     * Carries the same column comment as zc, but the two are separate columns.
     */
    @Column
    @Comment("职称")
    @ColDefine(type = ColType.VARCHAR, width = 100)
    private String jobTitle;

    @Column
    @Comment("民族")
    @ColDefine(type = ColType.VARCHAR, width = 50)
    private String nation;

    @Column
    @Comment("政治面貌")
    @ColDefine(type = ColType.VARCHAR, width = 50)
    private String political;

    @Column
    @Comment("学历")
    @ColDefine(type = ColType.VARCHAR, width = 50)
    private String education;

    @Column
    @Comment("学位")
    @ColDefine(type = ColType.VARCHAR, width = 50)
    private String academicDegree;

    @Column
    @Comment("婚姻状况")
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String marriage;

    @Column
    @Comment("户籍")
    @ColDefine(type = ColType.VARCHAR, width = 200)
    private String registeredResidence;

    @Column
    @Comment("家庭住址")
    @ColDefine(type = ColType.VARCHAR, width = 255)
    private String homeAddress;

    @Column
    @Comment("入校时间")
    @ColDefine(type = ColType.VARCHAR, width = 20)
    private String schoolTime;

    /**
     * TEXT, so the family details have no width limit.
     */
    @Column
    @Comment("家庭成员")
    @ColDefine(type = ColType.TEXT)
    private String family;

    @Column
    @Comment("特长")
    @ColDefine(type = ColType.VARCHAR, width = 255)
    private String specialSkill;

    /**
     * TEXT, so the résumé has no width limit.
     */
    @Column
    @Comment("简历")
    @ColDefine(type = ColType.TEXT)
    private String vita;

    @Column
    @Comment("银行卡号")
    @ColDefine(type = ColType.VARCHAR, width = 50)
    private String bank_number;

    /**
     * Stored as VARCHAR, so ordering by it is textual: "10" sorts before "9".
     */
    @Column
    @Comment("工会排序")
    @ColDefine(type = ColType.VARCHAR, width = 50)
    private String syrUnionSortCode;

    @Column
    @Comment("是否会员")
    private Integer sfhy;

    /**
     * Together with the quit time, this brackets the period recorded by aidFundMember.
     */
    @Column
    private Date aidFundMemberJoinTime;

    @Column
    private Date aidFundMemberQuitTime;

    /**
     * Nutz fills this only when the link is fetched, reading the Sys_unit whose key equals unitid;
     * a plain fetch leaves it null.
     */
    @One(field = "unitid")
    private Sys_unit unit;

    /**
     * Filled only on a link fetch, with the Sys_union whose key equals unionid; otherwise null.
     */
    @One(field = "unionid")
    private Sys_union union;

    private List<Sys_menu> menus;
}

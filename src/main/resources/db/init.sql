-- Tables and views that the code's SQL names and no model holds, then the seed rows. Run at every start.
CREATE TABLE IF NOT EXISTS sys_role_menu (
    roleId VARCHAR(32) NOT NULL,
    menuId VARCHAR(32) NOT NULL,
    PRIMARY KEY (roleId, menuId)
);

-- recuperation: the travel agencies of the lines, and the people travelling with an applicant
CREATE TABLE IF NOT EXISTS the_rapy_recuperation_travel_agency (
    id VARCHAR(32) NOT NULL PRIMARY KEY,
    travelAgencyName VARCHAR(100),
    contact VARCHAR(50),
    contactMobileNumber VARCHAR(20)
);
CREATE TABLE IF NOT EXISTS the_rapy_recuperation_enroll_companion (
    id VARCHAR(32) NOT NULL PRIMARY KEY,
    trreId VARCHAR(32),
    relation VARCHAR(20)
);
-- training videos' albums
CREATE TABLE IF NOT EXISTS train_edu_album (
    id VARCHAR(32) NOT NULL PRIMARY KEY,
    title VARCHAR(200)
);

-- The system administrator: every role the code checks, and every permission (Shiro's wildcard).
INSERT IGNORE INTO sys_menu (id, name, permission) VALUES ('menu_all', '全部权限', '*');
INSERT IGNORE INTO sys_role (id, name, code, disabled) VALUES
    ('role_sysadmin', '系统管理员', 'sysadmin', 0),
    ('role_A06', 'A06', 'A06', 0),
    ('role_H02', 'H02', 'H02', 0),
    ('role_H03', 'H03', 'H03', 0),
    ('role_H04', 'H04', 'H04', 0),
    ('role_H05', 'H05', 'H05', 0),
    ('role_R10', 'R10', 'R10', 0),
    ('role_T04', 'T04', 'T04', 0),
    ('role_gh01', 'gh01', 'gh01', 0),
    ('role_gh08', 'gh08', 'gh08', 0),
    ('role_siteManage', 'siteManage', 'siteManage', 0),
    ('role_tamange', 'tamange', 'tamange', 0);
INSERT IGNORE INTO sys_role_menu (roleId, menuId) VALUES ('role_sysadmin', 'menu_all');
INSERT IGNORE INTO sys_user (id, loginname, username, disabled, loginCount, member, welfareMember, aidFundMember)
    VALUES ('sysadmin', 'sysadmin', '系统管理员', 0, 0, 0, 0, 0);
INSERT INTO sys_user_role (userId, roleId)
    SELECT 'sysadmin', r.id FROM sys_role r
    WHERE r.id LIKE 'role\_%' AND NOT EXISTS (SELECT 1 FROM sys_user_role ur WHERE ur.userId = 'sysadmin' AND ur.roleId = r.id);

-- Users with their unit and union names; members; welfare members; units with their union.
CREATE OR REPLACE VIEW `user` AS
    SELECT u.*, un.name unitname, un.unitcode, un.welfareUnitId, gh.unionname, gh.unioncode
    FROM sys_user u LEFT JOIN sys_unit un ON un.id = u.unitid LEFT JOIN sys_union gh ON gh.id = u.unionid;
CREATE OR REPLACE VIEW member AS SELECT * FROM `user` WHERE member = 1;
CREATE OR REPLACE VIEW welfare_member AS SELECT * FROM `user` WHERE welfareMember = 1;
CREATE OR REPLACE VIEW unit_union AS
    SELECT un.*, gh.unionname, gh.unioncode FROM sys_unit un LEFT JOIN sys_union gh ON gh.id = un.unionid;
CREATE OR REPLACE VIEW hy_unioninfomgr AS SELECT id unioninfomgr_id, unionname, unioncode FROM sys_union;
-- Units pulled in from the source systems (SourceData.units)
CREATE TABLE IF NOT EXISTS unit_source LIKE sys_unit;
CREATE TABLE IF NOT EXISTS sys_dq (dq_id VARCHAR(32) PRIMARY KEY, dq_name VARCHAR(100));
CREATE TABLE IF NOT EXISTS ta_type (id VARCHAR(32) PRIMARY KEY, name VARCHAR(100), location INT);
CREATE TABLE IF NOT EXISTS jdh_db (id VARCHAR(32) PRIMARY KEY, jdhid VARCHAR(32), dbtid VARCHAR(32), dbid VARCHAR(32));
CREATE TABLE IF NOT EXISTS jdh_dbt_zcfgh (dbtid VARCHAR(32), fghid VARCHAR(32), PRIMARY KEY (dbtid, fghid));

-- The school, root of the unit tree
INSERT IGNORE INTO sys_unit (id, name, unitcode, parentId, unitlevel, hasChildren) VALUES ('0', '学校', '0', '', 1, 0);
-- and its copies in the activity and proposal parts, as SysActivityUnitListener and ProposalUnderTakeListener make them
INSERT IGNORE INTO activity_basic_unit (id, name, unitcode, parentId, unitlevel, location, hasChildren, unionid)
    SELECT id, name, unitcode, parentId, unitlevel, location, hasChildren, unionid FROM sys_unit WHERE id = '0';
INSERT IGNORE INTO proposal_undertake (id, unitCode, unitName) SELECT id, unitcode, name FROM sys_unit WHERE id = '0';
-- Roles the code names by id
INSERT IGNORE INTO sys_role (id, name, code, disabled) VALUES
    ('5d342e614e9a48288d50154bcdcc75d3', '部门工会负责人', 'H04', 0),
    ('c17d7a777dd24d36b4b268037b959faf', '社团负责人', 'H02', 0),
    ('bfd195fe366e4f308230259bbe3ca9b8', '福利单位负责人', 'H05', 0),
    ('dd35baa967f84bcca823ec7e72be2ec8', '单位负责人', 'dwfzr', 0),
    ('428969eb99ff4b76883d83f847ee96a5', '单位书记', 'dwsj', 0),
    ('dc72d1f4197146d5b7658682bc718bb6', '普通用户', 'public', 0),
    ('bf904e661ced4e909dea0fdccdc02b2d', '会员', 'member', 0);
-- Dictionary entries the code names by id or code
INSERT IGNORE INTO sys_dict (id, parentId, name, code, location, disabled) VALUES
    ('d5ef321774874cdbbfca9c6b8e3403f6', '', '届次', 'jc', 1, 0),
    ('66145d71bb7d4bb38ead4115d40be220', '', '基层干部角色', 'GrassrootsCadres', 2, 0),
    ('1f0e6322b28d4b718ff07bd65876fadc', '', '社团类型', 'clubType', 3, 0),
    ('ee99a74af42e4fe88ab7b1b414f792c1', '', '审批员角色', 'spyjs', 4, 0),
    ('25dd6e291d6442e8ab475c603ae7f16d', '', '工会', 'union', 5, 0),
    ('c8708f460bcc4fb6951cb3d613cb0296', '', '社团', 'club', 6, 0),
    ('9abd06610cdb4f7b886fcd4e8c88b5ce', '', '系统名称', 'systemName', 7, 0),
    ('3e99034eb1814891ba4ca7c7be429067', '', '文件类型', 'fileType', 8, 0),
    ('dict_SchoolRoles', '', '学校角色', 'SchoolRoles', 9, 0);
-- Care data (统计) sources that no model holds
CREATE TABLE IF NOT EXISTS member_his (id VARCHAR(32) PRIMARY KEY, `year` INT, unionid VARCHAR(32), userid VARCHAR(32));
CREATE TABLE IF NOT EXISTS jf_club (id VARCHAR(32) PRIMARY KEY, club_id VARCHAR(32), `year` INT, total_quota DECIMAL(12, 2), used_quota DECIMAL(12, 2));
CREATE TABLE IF NOT EXISTS zgfw_knbfsq (sq_id VARCHAR(32) PRIMARY KEY, sq_sqr VARCHAR(32), sq_sqsj DATETIME, sq_bzje DECIMAL(12, 2), sq_sqzt INT);
CREATE TABLE IF NOT EXISTS zgfw_knbf (id VARCHAR(32) PRIMARY KEY, sqr VARCHAR(32), sqsj DATETIME, zt INT);
CREATE TABLE IF NOT EXISTS fw_rxdj (dj_id VARCHAR(32) PRIMARY KEY, dj_jzgid VARCHAR(32), dj_year VARCHAR(4), dj_djlx INT, dj_sqxx VARCHAR(100), dj_tbrq DATETIME);

-- Training sign-up: the sign-ins of each course time; the class reminder's courses, daily at 07:00
CREATE TABLE IF NOT EXISTS train_sign_up_user_course (
    id VARCHAR(32) NOT NULL PRIMARY KEY,
    courseId VARCHAR(32),
    userId VARCHAR(32),
    courseStartTime VARCHAR(20),
    courseEndTime VARCHAR(20),
    isAttend TINYINT(1),
    attendTime VARCHAR(20)
);
CREATE TABLE IF NOT EXISTS fellowship_activity (id VARCHAR(32) NOT NULL PRIMARY KEY, isDisabled TINYINT(1) DEFAULT 0);
CREATE TABLE IF NOT EXISTS fellowship_course (id VARCHAR(32) NOT NULL PRIMARY KEY, courseName VARCHAR(200));
CREATE TABLE IF NOT EXISTS fellowship_user_course (
    id VARCHAR(32) NOT NULL PRIMARY KEY,
    userid VARCHAR(32),
    courseId VARCHAR(32),
    activityId VARCHAR(32),
    courseStartTime VARCHAR(20),
    notice TINYINT(1) DEFAULT 1
);
INSERT IGNORE INTO sys_task (id, name, jobClass, cron, note, disabled) VALUES ('trainSignUpSendMsgBeforeClass', '培训课前提醒',
    'io.v.nutz.task.job.trainSingUp.SendMsgBeforeClassJob', '0 0 7 * * ?', '当天有课的报名人收到上课提醒', 0);

-- Staff condolence applications (fw_wwj) under the names the review list and the downloads read; their attachments
CREATE OR REPLACE VIEW zgfw_zgwwsq AS
    SELECT w.id wwsq_id, w.sqr wwsq_sqr, w.wwuserid wwsq_bwwr, w.sqsj wwsq_sqsj, w.status wwsq_zt, w.wwlx wwsq_wwlx,
        w.wwje wwsq_wwje, w.bz wwsq_bz, w.fghshyj wwsq_fghshyj, LEFT(w.fghshsj, 10) wwsq_fghshsj, w.fghqz wwsq_fghshqm,
        (SELECT u.id FROM sys_user u WHERE u.username = w.fghshrname LIMIT 1) wwsq_fghshr,
        w.xghshyj wwsq_xghshyj, LEFT(w.xghshsj, 10) wwsq_xghshsj, w.xghqz wwsq_xghshqm,
        (SELECT u.id FROM sys_user u WHERE u.username = w.xghshrname LIMIT 1) wwsq_xghshr
    FROM fw_wwj w;
CREATE OR REPLACE VIEW zgfw_zgwwsq_fj AS SELECT reid fj_wwid, filepath fj_url FROM sys_file;
-- the union administrators who review staff condolence applications: sys_user_role rows of this role name their union
INSERT IGNORE INTO sys_role (id, name, code, disabled) VALUES ('6adbd523443143d094e79a270d9e0b27', '分工会管理员', 'fgh', 0);

-- activity: who may join an activity, site types, the audit states of a site reservation and their reviewers
CREATE TABLE IF NOT EXISTS activity_user_scope (
    groupId VARCHAR(32) NOT NULL,
    userId VARCHAR(32) NOT NULL,
    PRIMARY KEY (groupId, userId)
);
CREATE TABLE IF NOT EXISTS activity_type (
    id VARCHAR(32) PRIMARY KEY,
    moduleName VARCHAR(50)
);
CREATE TABLE IF NOT EXISTS audit_state (
    stateId INT PRIMARY KEY,
    stateName VARCHAR(50),
    stateColor VARCHAR(20),
    stateAuditType INT,
    module VARCHAR(50)
);
CREATE TABLE IF NOT EXISTS audit_state_user (
    stateId INT NOT NULL,
    userId VARCHAR(32) NOT NULL,
    PRIMARY KEY (stateId, userId)
);
-- the states a site reservation passes (0 awaiting review, 3 approved, 1 refused: 40 is the refusal the clash check skips)
INSERT IGNORE INTO audit_state (stateId, stateName, stateColor, stateAuditType, module) VALUES
    (10, '待审核', 'orange', 0, 'infantRoom'),
    (30, '审核通过', 'green', 3, 'infantRoom'),
    (40, '审核驳回', 'red', 1, 'infantRoom');
-- the setting groups the activity code names by id
INSERT IGNORE INTO activity_basic_settings (id, parentId, name, code) VALUES
    ('f708d6343c9542b791d32532f860d120', '', '运动项目', 'exerciseType'),
    ('60f9c36cadce493494a2373cc64d216f', '', '重点组别', 'competitionCategory'),
    ('d6d9196e87184729abd0dca1bd5df984', '', '赛事距离', 'distance');

-- Proposals, member applications and reviews (issue 6)
CREATE TABLE IF NOT EXISTS proposal_state (
    stateCode INT PRIMARY KEY,
    stateName VARCHAR(32),
    stateColor VARCHAR(16)
);
INSERT IGNORE INTO proposal_state (stateCode, stateName, stateColor) VALUES
    (100, '未提交', 'gray'), (200, '征集附议', 'blue'), (300, '代表团审核', 'blue'), (400, '立案审核', 'blue'),
    (500, '承办单位答复', 'orange'), (600, '分管领导审核', 'orange'), (700, '办案核查', 'orange'),
    (800, '反馈评分', 'green'), (900, '办结', 'green');
CREATE TABLE IF NOT EXISTS proposal_conjoin (
    id VARCHAR(32) PRIMARY KEY,
    proposalIds JSON
);
CREATE TABLE IF NOT EXISTS proposal_seconded (
    id VARCHAR(32) PRIMARY KEY,
    proposalId VARCHAR(32),
    isAgree TINYINT(1)
);
-- the data board's SQL names the undertake table as proposal_underTake
CREATE OR REPLACE VIEW proposal_underTake AS SELECT * FROM proposal_undertake;
-- the mobile proposal pages read a type's name as proposal_type.name
ALTER TABLE proposal_type ADD COLUMN IF NOT EXISTS name VARCHAR(100) AS (typeName) VIRTUAL;
CREATE TABLE IF NOT EXISTS ta_state (
    id INT PRIMARY KEY,
    name VARCHAR(32)
);
INSERT IGNORE INTO ta_state (id, name) VALUES (1, '征集附议'), (2, '待团长审核');
CREATE TABLE IF NOT EXISTS ta_xx (
    id VARCHAR(32) PRIMARY KEY,
    code VARCHAR(32),
    name VARCHAR(255),
    state_id INT,
    user_id VARCHAR(32),
    type_id VARCHAR(32),
    jdh_id VARCHAR(32),
    dbt_id VARCHAR(32),
    create_time DATETIME
);
CREATE TABLE IF NOT EXISTS ta_fy (
    id VARCHAR(32) PRIMARY KEY,
    ta_id VARCHAR(32),
    fyr_id VARCHAR(32),
    is_agree TINYINT(1),
    yq_time DATETIME,
    fy_time VARCHAR(32),
    delFlag TINYINT(1) DEFAULT 0
);
-- (audit_state: see the activity lines above; 10 and 30 are shared with them)
INSERT IGNORE INTO audit_state (stateId, stateName, stateColor) VALUES
    (15, '部门工会驳回', 'red'), (20, '待校工会审核', 'orange'), (25, '校工会驳回', 'red'), (1400, '已退回', 'red'), (1500, '待单位审核', 'orange'), (1550, '单位驳回', 'red'),
    (1600, '待部门工会审核', 'orange'), (1650, '部门工会驳回', 'red'), (1700, '待院级党组织审核', 'orange'),
    (1750, '院级党组织驳回', 'red'), (1800, '待学校审核', 'orange'), (1850, '学校驳回', 'red'), (1900, '审核通过', 'green');
CREATE TABLE IF NOT EXISTS member_change_record (
    id VARCHAR(32) PRIMARY KEY,
    userId VARCHAR(32),
    stateId INT,
    recordMode INT
);
CREATE TABLE IF NOT EXISTS honor_basic_settings (
    id VARCHAR(32) PRIMARY KEY,
    name VARCHAR(100)
);
CREATE TABLE IF NOT EXISTS syr_state (
    id INT PRIMARY KEY,
    name VARCHAR(32)
);
CREATE TABLE IF NOT EXISTS syr_xx (
    id VARCHAR(32) PRIMARY KEY,
    userid VARCHAR(32),
    ghid VARCHAR(32),
    dwid VARCHAR(32),
    dwname VARCHAR(100),
    xmmc VARCHAR(255),
    sbrq DATE,
    state INT,
    isgood TINYINT(1)
);
-- the menus that the agendas link to (an agenda shows only the items whose menu the user holds)
INSERT IGNORE INTO sys_menu (id, name, href) VALUES
    ('menu_oa_union', '建言献策校工会审核', '/platform/offerAdvice/schoolUnionAudit'),
    ('menu_oa_leader', '建言献策分管校领导审核', '/platform/offerAdvice/leaderAudit'),
    ('menu_ma_union', '部门工会入会审核', '/platform/member/apply/audit/union'),
    ('menu_ma_school', '校工会入会审核', '/platform/member/apply/audit/school'),
    ('menu_mc_union', '部门工会变更审核', '/platform/member/change/audit/union'),
    ('menu_mc_school', '校工会变更审核', '/platform/member/change/audit/school'),
    ('menu_ghkh_xghsh', '工会考核校工会审核', '/platform/ghkh/xghsh');
INSERT IGNORE INTO sys_role_menu (roleId, menuId) VALUES ('role_sysadmin', 'menu_oa_union'), ('role_sysadmin', 'menu_oa_leader'),
    ('role_sysadmin', 'menu_ma_union'), ('role_sysadmin', 'menu_ma_school'), ('role_sysadmin', 'menu_mc_union'),
    ('role_sysadmin', 'menu_mc_school'), ('role_sysadmin', 'menu_ghkh_xghsh');

-- welfare and aid: blessing groups are named; the audit states of aid fund members and reimbursements; medical aid states
ALTER TABLE activity_user_scope ADD COLUMN IF NOT EXISTS groupName VARCHAR(100);
INSERT IGNORE INTO audit_state (stateId, stateName, stateColor) VALUES
    (3005, '待修改', 'orange'), (3010, '待审核确认', 'blue'),
    (3020, '待审核', 'blue'), (3025, '不通过', 'red'), (3030, '通过', 'green'),
    (3090, '待常务副理事长审核', 'blue'), (3095, '常务副理事长不通过', 'red'), (3100, '报销成功', 'green');
CREATE TABLE IF NOT EXISTS state (
    state_id VARCHAR(10) PRIMARY KEY,
    state_name VARCHAR(50),
    state_color VARCHAR(20)
);
INSERT IGNORE INTO state (state_id, state_name, state_color) VALUES
    ('400', '待副会长审批', 'blue'), ('450', '副会长驳回', 'red'),
    ('500', '待会长审批', 'blue'), ('550', '会长驳回', 'red'), ('600', '审批通过', 'green');
-- hd: likes of check-ins
CREATE TABLE IF NOT EXISTS hd_checkin_zan (
    id VARCHAR(32) NOT NULL PRIMARY KEY,
    hdid VARCHAR(32),
    contentId VARCHAR(32),
    userid VARCHAR(32)
);
-- money columns as the models define them, on a database whose tables an earlier start made (Nutz changes no column's type)
ALTER TABLE fw_knbf MODIFY sq_bzje DECIMAL(12, 2) COMMENT '申请帮扶金额';
ALTER TABLE fw_wwj MODIFY wwje DECIMAL(12, 2) COMMENT '慰问金额';
ALTER TABLE condolence MODIFY money DECIMAL(12, 2) COMMENT '慰问金额';
ALTER TABLE medicalaid MODIFY total_grant DECIMAL(12, 2) COMMENT '补助合计';
ALTER TABLE medicalaid_user_year MODIFY total DECIMAL(12, 2) COMMENT '费用合计';
ALTER TABLE jf_yjgh MODIFY totalQuota DECIMAL(12, 2) COMMENT '总额度', MODIFY usedQuota DECIMAL(12, 2) COMMENT '已用额度';
ALTER TABLE reimbursement_new MODIFY money DECIMAL(12, 2) COMMENT '金额';

-- Tables and views that the code's SQL names and no model holds, then the seed rows. Run at every start.
CREATE TABLE IF NOT EXISTS sys_role_menu (
    roleId VARCHAR(32) NOT NULL,
    menuId VARCHAR(32) NOT NULL,
    PRIMARY KEY (roleId, menuId)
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
CREATE TABLE IF NOT EXISTS fw_rxdj (dj_id VARCHAR(32) PRIMARY KEY, dj_jzgid VARCHAR(32), dj_year VARCHAR(4), dj_djlx INT, dj_sqxx VARCHAR(100), dj_tbrq DATETIME);

-- hd: likes of check-ins
CREATE TABLE IF NOT EXISTS hd_checkin_zan (
    id VARCHAR(32) NOT NULL PRIMARY KEY,
    hdid VARCHAR(32),
    contentId VARCHAR(32),
    userid VARCHAR(32)
);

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

-- activity: people as the activity SQL reads them (with unit and union names), members, scopes, site types and audit states
CREATE OR REPLACE VIEW `user` AS
    SELECT u.id, u.loginname, u.username, u.sex, u.mobile, u.birthday, u.member, u.unitid, un.name unitname,
           u.unionid, gh.unionname
    FROM sys_user u LEFT JOIN sys_unit un ON un.id = u.unitid LEFT JOIN sys_union gh ON gh.id = u.unionid;
CREATE OR REPLACE VIEW member AS SELECT * FROM `user` WHERE member = 1;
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
CREATE TABLE IF NOT EXISTS sys_club (
    id VARCHAR(32) PRIMARY KEY,
    name VARCHAR(100)
);
-- the states a site reservation passes (0 awaiting review, 3 approved, 1 refused: 40 is the refusal the clash check skips)
INSERT IGNORE INTO audit_state (stateId, stateName, stateColor, stateAuditType, module) VALUES
    (10, '待审核', 'orange', 0, 'infantRoom'),
    (30, '审核通过', 'green', 3, 'infantRoom'),
    (40, '审核驳回', 'red', 1, 'infantRoom');
-- the roles, dictionary groups and setting groups the activity code names by id or code
INSERT IGNORE INTO sys_role (id, name, code, disabled) VALUES
    ('5d342e614e9a48288d50154bcdcc75d3', '工会负责人', 'ghfzr', 0),
    ('dd35baa967f84bcca823ec7e72be2ec8', '单位负责人', 'dwfzr', 0);
INSERT IGNORE INTO sys_dict (id, parentId, name, code) VALUES
    ('dict_SchoolRoles', '', '学校工会角色', 'SchoolRoles'),
    ('dict_GrassrootsCadres', '', '基层工会角色', 'GrassrootsCadres'),
    ('ee99a74af42e4fe88ab7b1b414f792c1', '', '基层工会管理角色', 'spy'),
    ('25dd6e291d6442e8ab475c603ae7f16d', '', '基层学会', 'activityUnion');
INSERT IGNORE INTO activity_basic_settings (id, parentId, name, code) VALUES
    ('f708d6343c9542b791d32532f860d120', '', '运动项目', 'exerciseType'),
    ('60f9c36cadce493494a2373cc64d216f', '', '重点组别', 'competitionCategory'),
    ('d6d9196e87184729abd0dca1bd5df984', '', '赛事距离', 'distance');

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

-- welfare and aid (blessing, clothing, medical aid, aid fund, reimbursement)
CREATE TABLE IF NOT EXISTS activity_user_scope (
    groupId VARCHAR(32) NOT NULL,
    groupName VARCHAR(100),
    userId VARCHAR(32) NOT NULL,
    PRIMARY KEY (groupId, userId)
);
CREATE TABLE IF NOT EXISTS audit_state (
    stateId INT PRIMARY KEY,
    stateName VARCHAR(50),
    stateColor VARCHAR(20)
);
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
CREATE OR REPLACE VIEW `user` AS
    SELECT u.*, un.unionname, unit.name AS unitname
    FROM sys_user u LEFT JOIN sys_union un ON un.id = u.unionid LEFT JOIN sys_unit unit ON unit.id = u.unitid;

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

-- hd: likes of check-ins
CREATE TABLE IF NOT EXISTS hd_checkin_zan (
    id VARCHAR(32) NOT NULL PRIMARY KEY,
    hdid VARCHAR(32),
    contentId VARCHAR(32),
    userid VARCHAR(32)
);

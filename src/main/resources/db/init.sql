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
CREATE TABLE IF NOT EXISTS audit_state (
    stateId INT PRIMARY KEY,
    stateName VARCHAR(32),
    stateColor VARCHAR(16)
);
INSERT IGNORE INTO audit_state (stateId, stateName, stateColor) VALUES
    (10, '待部门工会审核', 'orange'), (15, '部门工会驳回', 'red'), (20, '待校工会审核', 'orange'), (25, '校工会驳回', 'red'),
    (30, '审核通过', 'green'), (1400, '已退回', 'red'), (1500, '待单位审核', 'orange'), (1550, '单位驳回', 'red'),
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

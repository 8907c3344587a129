/*
 * Static helpers, reached through the shared Ioc container, that manage users, their role rows in
 * sys_user_role and their member flag. Each method fetches SysUserService from the container on
 * every call. Role grants delete the matching row before inserting it, so granting the same role
 * again leaves only one row. The member methods update the user's member columns, then change the
 * member role row, then evict the cached user (per id) or clear the whole cache (batch).
 * removeUser builds on removeMemberRole and also clears the user's apply and change records.
 */
package io.v.nutz.member;

import io.v.nutz.diseaseaid.mode.AidFundMemberMode;
import io.v.nutz.member.constant.MemberOrigin;
import io.v.nutz.member.constant.MemberStatus;
import io.v.nutz.sys.models.Sys_user;
import io.v.nutz.sys.models.Sys_user_role;
import io.v.nutz.sys.services.SysUserService;
import io.v.nutz.util.ViResource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.shiro.crypto.hash.Sha256Hash;
import org.apache.shiro.util.ByteSource;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.ioc.Ioc;
import org.nutz.lang.random.R;

public interface UserMode {

	/**
	 * Interface fields are implicitly public static final, so the container is read from
	 * ViResource once, when the interface is first initialized.
	 */
	Ioc ioc = ViResource.ioc;

	static void addRole(String userId, String roleId) {
		SysUserService sysUserService = ioc.getByType(SysUserService.class);
		sysUserService.insert("sys_user_role", Chain.make("userid", userId).add("roleId", roleId));
	}

	/**
	 * Builds one Sys_user_role per id, all with the same role, and inserts the whole list through
	 * the dao in one call; an id that appears twice in userIds yields two rows.
	 */
	static void addRole(String[] userIds, String roleId) {
		SysUserService sysUserService = ioc.getByType(SysUserService.class);
		List<Sys_user_role> sysUserRoles = new ArrayList<Sys_user_role>();
		for (String userId : userIds) {
			Sys_user_role sysUserRole = new Sys_user_role();
			sysUserRole.setUserId(userId);
			sysUserRole.setRoleId(roleId);
			sysUserRoles.add(sysUserRole);
		}
		sysUserService.dao().insert(sysUserRoles);
	}

	/**
	 * Deletes any existing row for this user and role before inserting, so two calls in a row
	 * still leave a single row instead of a duplicate.
	 */
	static void addRoleAndFlush(String userId, String roleId) {
		UserMode.removeRole(userId, roleId);
		UserMode.addRole(userId, roleId);
	}

	static void addRoleAndFlush(String[] userIds, String roleId) {
		UserMode.removeRole(userIds, roleId);
		UserMode.addRole(userIds, roleId);
	}

	static void removeRole(String userId, String roleId) {
		SysUserService sysUserService = ioc.getByType(SysUserService.class);
		sysUserService.clear("sys_user_role", Cnd.where("userid", "=", userId).and("roleId", "=", roleId));
	}

	/**
	 * One delete with an "in" condition covers every id in the array.
	 */
	static void removeRole(String[] userIds, String roleId) {
		SysUserService sysUserService = ioc.getByType(SysUserService.class);
		sysUserService.clear("sys_user_role", Cnd.where("userid", "in", userIds).and("roleId", "=", roleId));
	}

	/**
	 * Fills the defaults through initUser, then inserts; the object returned by insert is
	 * returned.
	 */
	static <E extends Sys_user> E initUserPush(E user) {
		SysUserService sysUserService = ioc.getByType(SysUserService.class);
		return sysUserService.insert(initUser(user));
	}

	/**
	 * Overwrites id, salt and password and sets fixed defaults, while every other field set by the
	 * caller is kept. The id and the salt are two separate random UU32 values.
	 */
	static <E extends Sys_user> E initUser(E user) {
		String salt = R.UU32();
		user.setId(R.UU32());
		user.setSalt(salt);
		user.setPassword(R.UU16());
		// The random UU16 plaintext is replaced by its salted SHA-256 hex digest with 1024
		// iterations, and the plaintext is not kept anywhere; a login check must hash with the
		// same salt and iteration count to match.
		user.setPassword(new Sha256Hash(user.getPassword(), ByteSource.Util.bytes(salt), 1024).toHex());
		user.setLoginPjax(true);
		user.setMenuTheme("left");
		user.setLoginCount(0);
		user.setMember(MemberMode.NONE.getCode());
		user.setWelfareMember(0);
		user.setAidFundMember(AidFundMemberMode.NONE.getCode());
		return user;
	}

	/**
	 * Cache eviction follows the role flush so the next read of this user reloads their roles.
	 */
	static void addPublicRole(String userid) {
		SysUserService sysUserService = ioc.getByType(SysUserService.class);
		UserMode.addRoleAndFlush(userid, "dc72d1f4197146d5b7658682bc718bb6");
		sysUserService.deleteCache(userid);
	}

	/**
	 * removeMemberRole runs first so the member flag and role row are cleared, then the user row,
	 * then the user's apply and change records, and finally the cache entry.
	 */
	static void removeUser(String userid) {
		SysUserService sysUserService = ioc.getByType(SysUserService.class);
		Dao dao = sysUserService.dao();
		UserMode.removeMemberRole(userid);
		sysUserService.delete(userid);

		// 移除工会相关模块记录
		dao.clear("member_apply_record", Cnd.where("userid", "=", userid));
		dao.clear("member_change_record", Cnd.where("userid", "=", userid));
		sysUserService.deleteCache(userid);
	}

	/**
	 * Marks the user as a NORMAL member with the join time set to now and status NORMAL, then
	 * flushes the member role row.
	 */
	static void addMemberRole(String userid) {
		SysUserService sysUserService = ioc.getByType(SysUserService.class);
		sysUserService.update(Chain.make("member", MemberMode.NORMAL.getCode())
				.add("memberJoinTime", new Date())
				.add("memberStatus", MemberStatus.NORMAL.getCode()),
				Cnd.where("id", "=", userid));
		UserMode.addRoleAndFlush(userid, "bf904e661ced4e909dea0fdccdc02b2d");
		sysUserService.deleteCache(userid);
	}

	/**
	 * Batch form: it also sets memberOrigin to BATCH, and clears the whole user cache instead of
	 * evicting each id.
	 */
	static void addMemberRole(String[] userids) {
		SysUserService sysUserService = ioc.getByType(SysUserService.class);
		sysUserService.update(Chain.make("member", MemberMode.NORMAL.getCode())
				.add("memberJoinTime", new Date()).add("memberStatus", MemberStatus.NORMAL.getCode())
				.add("memberOrigin", MemberOrigin.BATCH.getCode()),
				Cnd.where("id", "in", userids));
		UserMode.addRoleAndFlush(userids, "bf904e661ced4e909dea0fdccdc02b2d");
		sysUserService.clearCache();
	}

	/**
	 * Only the member column is reset; memberJoinTime and memberStatus keep their values.
	 */
	static void removeMemberRole(String userid) {
		SysUserService sysUserService = ioc.getByType(SysUserService.class);
		sysUserService.update(Chain.make("member", MemberMode.NONE.getCode()),
				Cnd.where("id", "=", userid));
		UserMode.removeRole(userid, "bf904e661ced4e909dea0fdccdc02b2d");
		sysUserService.deleteCache(userid);
	}

	static void removeMemberRole(String[] userids) {
		SysUserService sysUserService = ioc.getByType(SysUserService.class);
		sysUserService.update(Chain.make("member", MemberMode.NONE.getCode()),
				Cnd.where("id", "in", userids));
		UserMode.removeRole(userids, "bf904e661ced4e909dea0fdccdc02b2d");
		sysUserService.clearCache();
	}
}

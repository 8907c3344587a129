package io.v.nutz.reimbursement.constants;

/**
 * @Description: 报销单状态，取值为 audit_state 的 stateId
 */
public class ReimbursementState {
    /** 待修改 */
    public static final Integer MODIFY = 3005;
    /** 待审核确认 */
    public static final Integer AUDIT_CONFIRM = 3010;
    /** 待常务副理事长审核 */
    public static final Integer STANDING_VICE_CHAIRMAN = 3090;
    /** 常务副理事长不通过 */
    public static final Integer STANDING_VICE_CHAIRMAN_FAIL = 3095;
    /** 报销成功 */
    public static final Integer SUCCESSFUL_REIMBURSEMENT = 3100;
}

/*
 * Enum marked @SelectEnum that declares no constants, so it offers no options.
 */
package io.v.nutz.userFilter.constant;

import io.v.nutz.annontation.SelectEnum;

@SelectEnum
public enum userFilterEnum {;
	
}

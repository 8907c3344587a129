package io.v.nutz.base.result;

/**
 * The project's name for wk-framework's result shape (code, msg, data).
 */
public class Result extends cn.wizzer.framework.base.Result {
}

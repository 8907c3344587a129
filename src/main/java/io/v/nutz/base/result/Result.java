package io.v.nutz.base.result;

/**
 * wk-framework's Result under the project's name (its static success/error calls come with it).
 */
public class Result extends cn.wizzer.framework.base.Result {
}

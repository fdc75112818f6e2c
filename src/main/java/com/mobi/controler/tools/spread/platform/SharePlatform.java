/*
 * Lists the share targets; only the system chooser exists.
 */
package com.mobi.controler.tools.spread.platform;

public enum SharePlatform {
    DEFAULT // 系统的分享选择器
}

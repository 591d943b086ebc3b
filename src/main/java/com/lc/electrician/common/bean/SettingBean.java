/*
 * Plain data holder with title, desc, an int style and a canClick flag.
 */
package com.lc.electrician.common.bean;

public class SettingBean {
    public String title;
    public String desc;
    public int style;
    public boolean canClick;
}

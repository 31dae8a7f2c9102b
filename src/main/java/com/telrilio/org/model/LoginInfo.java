/*
 * Plain holder for one account's organisation id, username and password, the three values
 * AccountDao reads and writes; every field starts null.
 */
package com.telrilio.org.model;

/**
 * <p>
 *     登录账号：机构编号、用户名、服务器返回的密码
 *</p>
 *
 */
public class LoginInfo {

    private String orgId;
    private String username;
    private String password;

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}

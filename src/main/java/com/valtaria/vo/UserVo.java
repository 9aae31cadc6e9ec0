/*
 * Holds the user the server returns, readable only through getters; Gson fills its fields, parsing
 * createDate with HttpUtil's date pattern.
 */
package com.valtaria.vo;

import java.util.Date;

public class UserVo {
    private long id;
    private String nickname;
    private String avatar;
    private Date createDate;

    public long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public Date getCreateDate() {
        return createDate;
    }
}
